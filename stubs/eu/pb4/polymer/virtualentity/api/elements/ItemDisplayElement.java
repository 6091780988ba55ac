// Replacement for Polymer's ItemDisplayElement: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.class_1799;
import net.minecraft.class_811;

/** A virtual item display entity. */
public class ItemDisplayElement extends DisplayElement {
    private class_1799 item = class_1799.field_8037;
    private class_811 itemDisplayContext;

    public void setItem(class_1799 item) {
        this.item = item.method_7972();
        markDirty();
    }

    public class_1799 getItem() {
        return item;
    }

    public void setItemDisplayContext(class_811 context) {
        this.itemDisplayContext = context;
        markDirty();
    }

    public class_811 getItemDisplayContext() {
        return itemDisplayContext;
    }
}
