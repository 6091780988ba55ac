// Stand-in for Minecraft's EntityAttributes (class_5134): only what this mod calls.
package net.minecraft;

/**
 * Plain direct entries with no registration and no clamping range, unlike Minecraft's attributes.
 */
public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("generic.max_health", 20.0);
    public static final class_6880<class_1320> field_23717 = of("generic.follow_range", 32.0);
    public static final class_6880<class_1320> field_23719 = of("generic.movement_speed", 0.7);

    private class_5134() {
    }

    private static class_6880<class_1320> of(String name, double fallback) {
        return class_6880.method_40223(new class_1320("attribute.name." + name, fallback));
    }
}
