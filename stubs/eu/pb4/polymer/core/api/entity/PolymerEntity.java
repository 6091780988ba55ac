// Replacement for Polymer's PolymerEntity: only what this mod calls.
package eu.pb4.polymer.core.api.entity;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

import xyz.nucleoid.packettweaker.PacketContext;

/** A server-side entity that clients see as a vanilla entity type. */
public interface PolymerEntity {
    /** The vanilla entity type clients are sent in place of this one. */
    class_1299<?> getPolymerEntityType(PacketContext context);

    /** Adjusts the tracked data sent to a player; nothing by default. */
    default void modifyRawTrackedData(List<class_2945.class_7834<?>> data, class_3222 player, boolean initial) {
    }
}
