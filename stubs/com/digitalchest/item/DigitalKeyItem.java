// Stand-in for Digital Chest's DigitalKeyItem: only what this mod calls.
package com.digitalchest.item;

import net.minecraft.class_1792;

/** The key item that links things to a digital storage channel. */
public class DigitalKeyItem extends class_1792 {
    public DigitalKeyItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
