// Replacement for Polymer's PolymerBlock: only what this mod calls.
package eu.pb4.polymer.core.api.block;

import net.minecraft.class_2680;

import xyz.nucleoid.packettweaker.PacketContext;

/** A server-side block that clients see as a vanilla block state. */
public interface PolymerBlock {
    /** The state clients are sent in place of this block's state. */
    class_2680 getPolymerBlockState(class_2680 state, PacketContext context);

    /** The state clients see while the block is being broken; the client state by default. */
    default class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return getPolymerBlockState(state, context);
    }
}
