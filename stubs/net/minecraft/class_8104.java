// Stand-in for Minecraft's Brightness (class_8104): only what this mod calls.
package net.minecraft;

/** Block and sky light levels a display entity is drawn with. */
public record class_8104(int block, int sky) {
    public static final class_8104 field_42264 = new class_8104(15, 15);
}
