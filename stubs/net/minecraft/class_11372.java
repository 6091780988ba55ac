// Stand-in for Minecraft's WriteView (class_11372): only what this mod calls; MemoryDataView is the implementation.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_11372 {
    void method_71465(String key, int value);

    void method_71466(String key, long value);

    void method_71469(String key, String value);

    void method_71472(String key, boolean value);

    void method_71473(String key, int[] value);

    <T> void method_71468(String key, Codec<T> codec, T value);
}
