/*
 * Creates the overflow chest block and its block entity type under one shared id, registers both,
 * then hands the entity type to Polymer. The public fields stay null until register() runs, so it
 * must run before OverflowChestManager places any chest.
 */
package com.wallet.common;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Registers the OverflowChestBlock and its BlockEntity type.
 */
public final class OverflowChestRegistry {

    private static final class_2960 BLOCK_ID =
        class_2960.method_60655("wallet", "overflow_chest");

    /**
     * Assigned only in register(); fillChestAt reads it to place chests.
     */
    public static OverflowChestBlock OVERFLOW_CHEST_BLOCK;
    public static class_2591<OverflowChestBlockEntity> OVERFLOW_CHEST_BLOCK_ENTITY;

    private OverflowChestRegistry() {}

    public static void register() {
        // Copies the base block's settings with -1 hardness and 3.6e6 resistance; the registry key
        // must equal BLOCK_ID used below.
        OVERFLOW_CHEST_BLOCK = new OverflowChestBlock(
            class_4970.class_2251.method_9630(class_2246.field_10034)
                .method_9629(-1.0F, 3.6E06F)
                .method_42327()
                .method_63500(class_5321.method_29179(class_7924.field_41254, BLOCK_ID))
        );
        class_2378.method_10230(class_7923.field_41175, BLOCK_ID, OVERFLOW_CHEST_BLOCK);

        // The block must exist first, because the entity type is built bound to it.
        OVERFLOW_CHEST_BLOCK_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            BLOCK_ID,
            FabricBlockEntityTypeBuilder.create(
                OverflowChestBlockEntity::new,
                OVERFLOW_CHEST_BLOCK
            ).build()
        );

        PolymerBlockUtils.registerBlockEntity(OVERFLOW_CHEST_BLOCK_ENTITY);
    }
}
