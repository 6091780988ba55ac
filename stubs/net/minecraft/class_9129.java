// Stand-in for Minecraft's RegistryByteBuf (class_9129): only what this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** A packet buffer that also carries the registries the codecs may look things up in. */
public class class_9129 extends class_2540 {
    private final class_5455 registryManager;

    public class_9129(ByteBuf parent, class_5455 registryManager) {
        super(parent);
        this.registryManager = registryManager;
    }
}
