// Stand-in for Minecraft's ScoreHolder (class_9015): only what this mod calls.
package net.minecraft;

public interface class_9015 {
    /** The name scores are kept under. */
    String method_5820();
}
