// Stand-in for Minecraft's SimpleInventory (class_1277): a fixed number of stack slots.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            stacks.set(slot, class_1799.field_8037);
        }
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        stacks.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        int limit = Math.min(method_5444(), stack.method_7914());
        if (!stack.method_7960() && stack.method_7947() > limit) {
            stack.method_7939(limit);
        }
        method_5431();
    }

    /**
     * Empty in this stub, whereas Minecraft's SimpleInventory notifies its registered listeners
     * here, so changes made through the methods above reach no one.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        stacks.clear();
        method_5431();
    }
}
