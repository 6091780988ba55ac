// Stand-in for Minecraft's TradedItem (class_9306): an item and count a trade asks for (any components accepted).
package net.minecraft;

public record class_9306(class_1792 item, int count) {
    public class_9306(class_1935 item) {
        this(item.method_8389(), 1);
    }

    public class_9306(class_1935 item, int count) {
        this(item.method_8389(), count);
    }

    public class_1799 itemStack() {
        return new class_1799(item, count);
    }

    /** The given stack is of the asked item (its components do not matter). */
    public boolean matches(class_1799 stack) {
        return stack.method_31574(item);
    }
}
