// Stand-in for Minecraft's EntityType (class_1299): only what this mod calls.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /**
     * Built with a null factory, so method_5883 gives null for this type in this stub, whereas
     * Minecraft's villager type creates a villager.
     */
    public static final class_1299<class_1297> field_6077 =
            class_1300.<class_1297>method_5903(null, class_1311.field_17715).method_17687(0.6F, 1.95F).method_27299(10)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", "villager")));

    public static final class_1299<class_1542> field_6052 =
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F).method_27299(6)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", "item")));

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final float width;
    private final float height;
    private final int maxTrackingRange;
    private final class_5321<class_1299<?>> registryKey;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, float width, float height, int maxTrackingRange,
                      class_5321<class_1299<?>> registryKey) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.width = width;
        this.height = height;
        this.maxTrackingRange = maxTrackingRange;
        this.registryKey = registryKey;
    }

    /** Makes a new entity of this type in the world, or null when the type has no factory here. */
    public T method_5883(class_1937 world) {
        // Null here comes only from a missing factory, whereas Minecraft's EntityType also gives
        // null when the type's feature is not enabled in the world.
        return factory == null ? null : factory.create(this, world);
    }

    public float method_18386() {
        return height;
    }

    public String method_5882() {
        if (registryKey == null) {
            return "entity.unregistered";
        }
        return "entity." + registryKey.method_29177().toString().replace(':', '.');
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(method_5882());
    }

    @Override
    public String toString() {
        return registryKey == null ? "EntityType[?]" : "EntityType[" + registryKey.method_29177() + "]";
    }

    /** EntityType.EntityFactory: makes an entity of the given type in a world. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** EntityType.Builder. */
    public static class class_1300<T extends class_1297> {
        public static final class_1299<class_1542> field_6052 =
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F).method_27299(6)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", "item")));

    private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6F;
        private float height = 1.8F;
        private int maxTrackingRange = 5;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int maxTrackingRange) {
            this.maxTrackingRange = maxTrackingRange;
            return this;
        }

        public class_1299<T> method_5905(class_5321<class_1299<?>> registryKey) {
            return new class_1299<>(factory, spawnGroup, width, height, maxTrackingRange, registryKey);
        }
    }
}
