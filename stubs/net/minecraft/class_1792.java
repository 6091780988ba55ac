// Stand-in for Minecraft's Item (class_1792): only what this mod calls.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_5321<class_1792> registryKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.registryKey = settings.registryKey;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int method_7882() {
        return maxCount;
    }

    /** "item.namespace.path" from the settings' registry key (or, failing that, the registered id). */
    public String method_7876() {
        // Falls back to the registered id; Minecraft's Item throws when its settings carry no
        // registry key.
        class_2960 id = registryKey != null ? registryKey.method_29177() : class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** Using the item on a block does nothing unless a subclass says otherwise. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id != null ? id.toString() : super.toString();
    }

    public static class class_1793 {
        private int maxCount = 64;
        private class_5321<class_1792> registryKey;

        public class_1793 method_7889(int maxCount) {
            if (maxCount < 1 || maxCount > 99) {
                throw new IllegalArgumentException("Item max count must be within 1-99, got " + maxCount);
            }
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> registryKey) {
            this.registryKey = registryKey;
            return this;
        }
    }
}
