// Stand-in for Minecraft's GameMode (class_1934): only what this mod calls.
package net.minecraft;

public enum class_1934 {
    field_9215,
    field_9220,
    field_9219
}
