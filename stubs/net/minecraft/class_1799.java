// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and a map of data components.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    /** Names the stack type for save views; the views keep copies of the stacks themselves. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
    };
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    /**
     * Starts empty: unlike Minecraft, the stack does not hold the item's default components.
     */
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public int method_7914() {
        // Reads the item's max count; Minecraft reads the stack's max stack size component, so an
        // override there is ignored.
        return method_7909().method_7882();
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int newCount) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = method_7972();
        copy.method_7939(newCount);
        return copy;
    }

    /** Takes up to amount off this stack and returns it as a new stack. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    /** Sets a component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** The custom name, else the item name component, else the item's translated name. */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        if (custom != null) {
            return custom;
        }
        class_2561 itemName = method_58694(class_9334.field_50239);
        if (itemName != null) {
            return itemName;
        }
        return class_2561.method_43471(method_7909().method_7876());
    }

    public static boolean method_7984(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909();
    }

    /** Same item and equal components; counts are not compared. */
    public static boolean method_31577(class_1799 left, class_1799 right) {
        if (left.method_7960() || right.method_7960()) {
            return left.method_7960() && right.method_7960();
        }
        return left.method_7909() == right.method_7909() && Objects.equals(left.components, right.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}
