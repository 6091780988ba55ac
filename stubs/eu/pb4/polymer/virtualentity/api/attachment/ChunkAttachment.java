// Replacement for Polymer's ChunkAttachment: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Attaches a holder to a fixed position in a world. A ticking attachment ticks its holder once per
 * server tick until it is destroyed.
 */
public class ChunkAttachment implements HolderAttachment {
    private static final List<ChunkAttachment> TICKING = new CopyOnWriteArrayList<>();
    private static boolean tickListenerRegistered;

    private final ElementHolder holder;
    private final class_3218 world;
    private final class_243 pos;
    private final boolean ticking;
    private boolean destroyed;

    public ChunkAttachment(ElementHolder holder, class_3218 world, class_243 pos, boolean ticking) {
        this.holder = holder;
        this.world = world;
        this.pos = pos;
        this.ticking = ticking;
        holder.setAttachment(this);
        if (ticking) {
            registerTickListener();
            TICKING.add(this);
        }
    }

    public static HolderAttachment ofTicking(ElementHolder holder, class_3218 world, class_243 pos) {
        return new ChunkAttachment(holder, world, pos, true);
    }

    private static synchronized void registerTickListener() {
        if (!tickListenerRegistered) {
            tickListenerRegistered = true;
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                for (ChunkAttachment attachment : TICKING) {
                    attachment.tick();
                }
            });
        }
    }

    @Override
    public ElementHolder holder() {
        return holder;
    }

    @Override
    public class_3218 getWorld() {
        return world;
    }

    @Override
    public class_243 getPos() {
        return pos;
    }

    @Override
    public void tick() {
        if (!destroyed) {
            holder.tick();
        }
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (ticking) {
            TICKING.remove(this);
        }
        if (holder.getAttachment() == this) {
            holder.setAttachment(null);
        }
    }
}
