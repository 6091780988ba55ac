// Stand-in for Minecraft's ReadView (class_11368): only what this mod calls; MemoryDataView is the implementation.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface class_11368 {
    int method_71424(String key, int fallback);

    long method_71425(String key, long fallback);

    String method_71428(String key, String fallback);

    boolean method_71433(String key, boolean fallback);

    Optional<int[]> method_71442(String key);

    <T> Optional<T> method_71426(String key, Codec<T> codec);
}
