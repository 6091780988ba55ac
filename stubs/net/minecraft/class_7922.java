// Stand-in for Minecraft's DefaultedRegistry (class_7922): get(id) falls back to the default entry (minecraft:air for items).
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
    class_2960 method_10137();
}
