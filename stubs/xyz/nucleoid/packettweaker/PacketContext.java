// Replacement for packet-tweaker's PacketContext: only what this mod calls.
package xyz.nucleoid.packettweaker;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/** Who a packet is being written for: the receiving player, or nobody (no client context). */
public final class PacketContext {
    private static final PacketContext EMPTY = new PacketContext(null);

    @Nullable
    private final class_3222 player;

    private PacketContext(@Nullable class_3222 player) {
        this.player = player;
    }

    /** A context with no receiving player. */
    public static PacketContext get() {
        // Always empty here; packet-tweaker returns the current context.
        return EMPTY;
    }

    public static PacketContext create(@Nullable class_3222 player) {
        return player == null ? EMPTY : new PacketContext(player);
    }

    @Nullable
    public class_3222 getPlayer() {
        return player;
    }
}
