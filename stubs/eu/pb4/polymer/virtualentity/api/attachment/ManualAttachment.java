// Replacement for Polymer's ManualAttachment: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import java.util.function.Supplier;

import net.minecraft.class_243;
import net.minecraft.class_3218;

/** Attaches a holder at a position read from a supplier; its owner ticks it by hand. */
public class ManualAttachment implements HolderAttachment {
    private final ElementHolder holder;
    private final class_3218 world;
    private final Supplier<class_243> pos;
    private boolean destroyed;

    public ManualAttachment(ElementHolder holder, class_3218 world, Supplier<class_243> pos) {
        this.holder = holder;
        this.world = world;
        this.pos = pos;
        holder.setAttachment(this);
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
        return pos.get();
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
        if (holder.getAttachment() == this) {
            holder.setAttachment(null);
        }
    }
}
