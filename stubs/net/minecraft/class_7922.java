// Stand-in for Minecraft's DefaultedRegistry (class_7922): a registry whose get(id) falls back to a default entry (minecraft:air for items).
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
