// Stand-in for Minecraft's SoundCategory (class_3419): only what this mod calls.
package net.minecraft;

/**
 * Minecraft has more sound categories; this stub has three.
 */
public enum class_3419 {
    field_15250,
    field_15245,
    field_15254
}
