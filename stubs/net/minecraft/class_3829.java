// Stand-in for Minecraft's Clearable (class_3829): something whose contents can be cleared.
package net.minecraft;

public interface class_3829 {
    void method_5448();
}
