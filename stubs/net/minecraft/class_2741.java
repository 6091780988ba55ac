// Stand-in for Minecraft's Properties (class_2741): only what this mod calls.
package net.minecraft;

public final class class_2741 {
    public static final class_2754<class_2350> field_12481 = class_2754.method_11850("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);

    private class_2741() {
    }
}
