// Stand-in for Minecraft's Registries (class_7923): the static registries, all held in the root registry field_41167.
package net.minecraft;

public final class class_7923 {
    /** The root registry: every registry below, keyed by its registry id (also enchantments, a dynamic registry in vanilla). */
    public static final class_2370<class_2378<?>> field_41167 =
            new class_2370<>(class_5321.method_29180(class_2960.method_60655("minecraft", "root")));

    public static final class_2378<class_3414> field_41172 = create(new class_2370<>(class_7924.field_41225));
    public static final class_7922<class_2248> field_41175 = create(new class_7921<>("minecraft:air", class_7924.field_41254));
    public static final class_7922<class_1299<?>> field_41177 = create(new class_7921<>("minecraft:pig", class_7924.field_41266));
    public static final class_7922<class_1792> field_41178 = create(new class_7921<>("minecraft:air", class_7924.field_41197));
    public static final class_2378<class_2591<?>> field_41181 = create(new class_2370<>(class_7924.field_41255));
    public static final class_2378<class_1761> field_44687 = create(new class_2370<>(class_7924.field_44688));

    static {
        create(new class_2370<>(class_7924.field_41265));
        // Items and enchantment keys register themselves when their holder classes load; load them
        // here so a lookup by id (e.g. minecraft:emerald) finds them before anything else touched them.
        bootstrap(class_1802.class);
        bootstrap(class_1893.class);
    }

    private class_7923() {
    }

    @SuppressWarnings("unchecked")
    private static <T, R extends class_2378<T>> R create(R registry) {
        class_5321<class_2378<?>> key = (class_5321<class_2378<?>>) (Object) registry.method_30517();
        field_41167.add(key, registry);
        return registry;
    }

    private static void bootstrap(Class<?> holder) {
        try {
            Class.forName(holder.getName(), true, holder.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
