// Stand-in for Minecraft's NetworkSide (class_2598): only what this mod calls.
package net.minecraft;

public enum class_2598 {
    /** Packets sent to the server: the side a server-held connection reads. */
    field_11941,
    /** Packets sent to the client. */
    field_11942
}
