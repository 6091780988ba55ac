// Stand-in for Minecraft's Explosion (class_1927): only what this mod calls (the stand-in world has no explosions).
package net.minecraft;

public interface class_1927 {
}
