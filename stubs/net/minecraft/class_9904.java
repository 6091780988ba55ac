// Stand-in for Minecraft's WireOrientation (class_9904): only what this mod calls (passed along, never read).
package net.minecraft;

public final class class_9904 {
    private class_9904() {
    }
}
