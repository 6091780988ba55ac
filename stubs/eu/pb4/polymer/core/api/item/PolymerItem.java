// Replacement for Polymer's PolymerItem: only what this mod calls.
package eu.pb4.polymer.core.api.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/** A server-side item that clients see as a vanilla item. */
public interface PolymerItem {
    /** The vanilla item clients are sent in place of this one. */
    class_1792 getPolymerItem(class_1799 stack, PacketContext context);

    /** The item model clients use for the stack; null keeps the vanilla item's model. */
    @Nullable
    default class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
        return null;
    }

    /** Adjusts the client stack made from the server stack; nothing by default. */
    default void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
    }
}
