// Replacement for Polymer's BlockDisplayElement: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/** A virtual block display entity. */
public class BlockDisplayElement extends DisplayElement {
    private class_2680 blockState = class_2246.field_10124.method_9564();

    public void setBlockState(class_2680 blockState) {
        this.blockState = blockState;
        markDirty();
    }

    public class_2680 getBlockState() {
        return blockState;
    }
}
