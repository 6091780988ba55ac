// Replacement for Polymer's ElementHolder: only what this mod calls.
package eu.pb4.polymer.virtualentity.api;

import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.VirtualElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/** A group of virtual elements shown to the players watching it, placed in the world by an attachment. */
public class ElementHolder {
    private final List<VirtualElement> elements = new ArrayList<>();
    private final Set<class_3222> watching = new LinkedHashSet<>();
    @Nullable
    private HolderAttachment attachment;

    public boolean addElement(VirtualElement element) {
        if (elements.contains(element)) {
            return false;
        }
        elements.add(element);
        element.setHolder(this);
        return true;
    }

    public boolean removeElement(VirtualElement element) {
        if (!elements.remove(element)) {
            return false;
        }
        element.setHolder(null);
        return true;
    }

    public List<VirtualElement> getElements() {
        return List.copyOf(elements);
    }

    /**
     * Only records the player; Polymer's holder also sends every element's spawn packets to it.
     */
    public boolean startWatching(class_3222 player) {
        return watching.add(player);
    }

    public boolean stopWatching(class_3222 player) {
        return watching.remove(player);
    }

    public Set<class_3222> getWatchingPlayers() {
        return Set.copyOf(watching);
    }

    @Nullable
    public HolderAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(@Nullable HolderAttachment attachment) {
        this.attachment = attachment;
    }

    /** Ticks every element (sending what changed to the watchers). */
    public void tick() {
        onTick();
        for (VirtualElement element : List.copyOf(elements)) {
            element.tick();
        }
    }

    protected void onTick() {
    }

    /** Stops showing the elements to everyone and detaches from the attachment. */
    public void destroy() {
        watching.clear();
        HolderAttachment current = attachment;
        attachment = null;
        if (current != null) {
            current.destroy();
        }
    }
}
