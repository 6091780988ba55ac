// Stand-in for Minecraft's Enchantment (class_1887): only its id; levels and effects are not modelled.
package net.minecraft;

public final class class_1887 {
    private final class_2960 id;

    public class_1887(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + "]";
    }
}
