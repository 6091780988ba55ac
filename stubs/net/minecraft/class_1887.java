// Stand-in for Minecraft's Enchantment (class_1887): only its id and maximum level; effects are not modelled.
package net.minecraft;

public final class class_1887 {
    private final class_2960 id;
    private final int maxLevel;

    public class_1887(class_2960 id, int maxLevel) {
        this.id = id;
        this.maxLevel = maxLevel;
    }

    public int method_8183() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + "]";
    }
}
