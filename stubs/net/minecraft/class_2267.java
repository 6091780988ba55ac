// Stand-in for Minecraft's PosArgument (class_2267): only what this mod calls.
package net.minecraft;

/** Three typed coordinates, each absolute or relative to the source's position ({@code ~}). */
public record class_2267(double x, boolean relativeX, double y, boolean relativeY, double z, boolean relativeZ) {

    public class_2338 method_9704(class_2168 source) {
        class_243 origin = source.method_9222();
        double bx = relativeX ? origin.field_1352 + x : x;
        double by = relativeY ? origin.field_1351 + y : y;
        double bz = relativeZ ? origin.field_1350 + z : z;
        return new class_2338((int) Math.floor(bx), (int) Math.floor(by), (int) Math.floor(bz));
    }
}
