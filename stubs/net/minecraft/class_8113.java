// Stand-in for Minecraft's DisplayEntity (class_8113): only what this mod calls.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** DisplayEntity.BillboardMode: how a display turns toward the viewer. */
    public enum class_8114 {
        field_42406,
        field_42407,
        field_42408,
        field_42409
    }
}
