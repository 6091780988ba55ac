// Replacement for Polymer's VirtualElement: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.elements;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import org.jetbrains.annotations.Nullable;

/** Something an ElementHolder shows to its watching players. */
public interface VirtualElement {
    @Nullable
    ElementHolder getHolder();

    void setHolder(@Nullable ElementHolder holder);

    void tick();
}
