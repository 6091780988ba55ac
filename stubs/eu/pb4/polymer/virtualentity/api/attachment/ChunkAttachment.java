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
public class ChunkAttachment extends ManualAttachment {
    private static final List<ChunkAttachment> TICKING = new CopyOnWriteArrayList<>();
    private static boolean tickListenerRegistered;

    public ChunkAttachment(ElementHolder holder, class_3218 world, class_243 pos, boolean ticking) {
        // Unlike Polymer's, no player tracking the chunk is made to watch the holder.
        super(holder, world, () -> pos);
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
    public void destroy() {
        TICKING.remove(this);
        super.destroy();
    }
}
