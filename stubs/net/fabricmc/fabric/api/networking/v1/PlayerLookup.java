// Stand-in for Fabric API's PlayerLookup: only what this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    /** Players count as tracking a block when they are within this many chunks of it. */
    private static final int VIEW_DISTANCE_CHUNKS = 10;

    private PlayerLookup() {
    }

    /** The world's players whose chunk is within view distance of the block's chunk. */
    public static Collection<class_3222> tracking(class_3218 world, class_2338 pos) {
        int chunkX = pos.method_10263() >> 4;
        int chunkZ = pos.method_10260() >> 4;
        List<class_3222> result = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            class_2338 at = player.method_24515();
            // A fixed distance here; Fabric uses the players watching the block's chunk.
            if (Math.abs((at.method_10263() >> 4) - chunkX) <= VIEW_DISTANCE_CHUNKS
                    && Math.abs((at.method_10260() >> 4) - chunkZ) <= VIEW_DISTANCE_CHUNKS) {
                result.add(player);
            }
        }
        return result;
    }
}
