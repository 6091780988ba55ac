// Replacement for Polymer's PolymerBlockModel: only what this mod calls.
package eu.pb4.polymer.blocks.api;

import net.minecraft.class_2960;

/** A block model id with its x and y rotation in degrees, as in a blockstate file. */
public record PolymerBlockModel(class_2960 model, int x, int y) {
    public static PolymerBlockModel of(class_2960 model, int x, int y) {
        return new PolymerBlockModel(model, x, y);
    }
}
