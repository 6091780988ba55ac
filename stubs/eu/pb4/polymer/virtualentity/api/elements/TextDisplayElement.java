// Replacement for Polymer's TextDisplayElement: only what this mod calls.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.class_2561;

/** A virtual text display entity. */
public class TextDisplayElement extends DisplayElement {
    private class_2561 text = class_2561.method_43473();
    /**
     * The background is 0 here, while a vanilla text display starts with a translucent black
     * background.
     */
    private int background;
    private boolean shadow;

    public void setText(class_2561 text) {
        this.text = text;
        markDirty();
    }

    public class_2561 getText() {
        return text;
    }

    public void setBackground(int background) {
        this.background = background;
        markDirty();
    }

    public int getBackground() {
        return background;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        markDirty();
    }

    public boolean getShadow() {
        return shadow;
    }
}
