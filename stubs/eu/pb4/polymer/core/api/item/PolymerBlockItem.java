// Replacement for Polymer's PolymerBlockItem: only what this mod calls.
package eu.pb4.polymer.core.api.item;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;

import xyz.nucleoid.packettweaker.PacketContext;

/** A block item that clients see as the given vanilla item. */
public class PolymerBlockItem extends class_1747 implements PolymerItem {
    private final class_1792 polymerItem;

    public PolymerBlockItem(class_2248 block, class_1792.class_1793 settings, class_1792 polymerItem) {
        super(block, settings);
        this.polymerItem = polymerItem;
    }

    @Override
    public class_1792 getPolymerItem(class_1799 stack, PacketContext context) {
        return polymerItem;
    }
}
