// Stand-in for the Digital Chest mod's initializer: registers its Digital Key item, the one item of that mod the market-stall link reacts to.
package com.digitalchest;

import com.digitalchest.item.DigitalKeyItem;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class DigitalChestMod implements ModInitializer {
    public static class_1792 DIGITAL_KEY;

    @Override
    public void onInitialize() {
        class_2960 id = class_2960.method_60655("digitalchest", "digital_key");
        DIGITAL_KEY = class_2378.method_10230(class_7923.field_41178, id, new DigitalKeyItem(new class_1792.class_1793()
                .method_7889(1).method_63686(class_5321.method_29179(class_7924.field_41197, id))));
    }
}
