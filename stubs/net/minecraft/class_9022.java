// Stand-in for Minecraft's NumberFormat (class_9022): only what this mod calls.
package net.minecraft;

public interface class_9022 {
}
