// Replacement for Polymer's ContextByteBuf: only what this mod calls.
package eu.pb4.polymer.networking.api;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_5455;
import net.minecraft.class_9129;

import xyz.nucleoid.packettweaker.PacketContext;

/** A registry byte buffer that also knows which player the payload is written for. */
public class ContextByteBuf extends class_9129 {
    private final PacketContext context;

    public ContextByteBuf(ByteBuf parent, class_5455 registryManager, PacketContext context) {
        super(parent, registryManager);
        this.context = context;
    }

    public PacketContext getContext() {
        return context;
    }
}
