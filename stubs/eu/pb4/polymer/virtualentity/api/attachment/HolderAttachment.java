// Replacement for Polymer's HolderAttachment: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import net.minecraft.class_243;
import net.minecraft.class_3218;

/** Places an ElementHolder in a world at a position, and ends that when destroyed. */
public interface HolderAttachment {
    ElementHolder holder();

    class_3218 getWorld();

    class_243 getPos();

    void tick();

    void destroy();
}
