// Stand-in for Minecraft's Enchantments (class_1893): the keys this mod uses; each registers its enchantment in the registry.
package net.minecraft;

public final class class_1893 {
    public static final class_5321<class_1887> field_9111 = of("protection");
    public static final class_5321<class_1887> field_9129 = of("feather_falling");
    public static final class_5321<class_1887> field_9127 = of("respiration");
    public static final class_5321<class_1887> field_9105 = of("aqua_affinity");
    public static final class_5321<class_1887> field_9097 = of("thorns");
    public static final class_5321<class_1887> field_9118 = of("sharpness");
    public static final class_5321<class_1887> field_9121 = of("knockback");
    public static final class_5321<class_1887> field_9124 = of("fire_aspect");
    public static final class_5321<class_1887> field_9110 = of("looting");
    public static final class_5321<class_1887> field_9115 = of("sweeping_edge");
    public static final class_5321<class_1887> field_9131 = of("efficiency");
    public static final class_5321<class_1887> field_9099 = of("silk_touch");
    public static final class_5321<class_1887> field_9119 = of("unbreaking");
    public static final class_5321<class_1887> field_9130 = of("fortune");
    public static final class_5321<class_1887> field_9103 = of("power");
    public static final class_5321<class_1887> field_9101 = of("mending");

    private class_1893() {
    }

    @SuppressWarnings("unchecked")
    private static class_5321<class_1887> of(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_5321<class_1887> key = class_5321.method_29179(class_7924.field_41265, id);
        class_2378<class_1887> registry = (class_2378<class_1887>) class_7923.field_41167.method_63535(class_7924.field_41265.method_29177());
        // Unlike vanilla, where these are only keys and enchantments are loaded from data packs
        // into a dynamic registry, this stub registers a bare enchantment under each key when the
        // class loads. It uses the registry that the root registry holds for the enchantment
        // registry key.
        class_2378.method_39197(registry, key, new class_1887(id));
        return key;
    }
}
