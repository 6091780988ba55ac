/*
 * Creates and registers the poker content under the wallet namespace: the table block, its shell
 * block, the table's block-entity type, the dealer entity type and the table item. register() must
 * run before any of the public fields are read, because they stay null until then. The block must
 * exist before the block-entity type and the item, since both are built from TABLE_BLOCK. The
 * block-entity type and the dealer type are also registered with Polymer, and the dealer gets its
 * default attributes through Fabric's attribute registry.
 */
package com.wallet.poker;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;
import eu.pb4.polymer.core.api.entity.PolymerEntityUtils;
import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import xyz.nucleoid.packettweaker.PacketContext;

public final class PokerRegistry {
    /**
     * The table block, its block-entity type and its item all register under this one id.
     */
    private static final class_2960 TABLE_BLOCK_ID = class_2960.method_60655("wallet", "poker_table");
    private static final class_2960 TABLE_SHELL_BLOCK_ID = class_2960.method_60655("wallet", "poker_table_shell");
    private static final class_2960 DEALER_ID = class_2960.method_60655("wallet", "poker_dealer");

    public static PokerTableBlock TABLE_BLOCK;
    public static PokerTableShellBlock TABLE_SHELL_BLOCK;
    public static class_2591<PokerTableBlockEntity> TABLE_BLOCK_ENTITY;
    public static class_1299<PokerDealerEntity> DEALER_ENTITY_TYPE;
    public static class_1792 TABLE_ITEM;

    private PokerRegistry() {
    }

    public static void register() {
        // The registry key passed into each settings object is built from the same id that the
        // following registration uses.
        TABLE_BLOCK = new PokerTableBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
                .method_9632(2.5f)
                .method_22488()
                .method_63500(class_5321.method_29179(class_7924.field_41254, TABLE_BLOCK_ID)));
        class_2378.method_10230(class_7923.field_41175, TABLE_BLOCK_ID, TABLE_BLOCK);

        // Same settings as the table block, plus one extra method_42327() call.
        TABLE_SHELL_BLOCK = new PokerTableShellBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
                .method_9632(2.5f)
                .method_42327()
                .method_22488()
                .method_63500(class_5321.method_29179(class_7924.field_41254, TABLE_SHELL_BLOCK_ID)));
        class_2378.method_10230(class_7923.field_41175, TABLE_SHELL_BLOCK_ID, TABLE_SHELL_BLOCK);

        // The builder ties this type to TABLE_BLOCK alone, so the shell block is not linked to
        // this block-entity type.
        TABLE_BLOCK_ENTITY = class_2378.method_10230(
                class_7923.field_41181,
                TABLE_BLOCK_ID,
                FabricBlockEntityTypeBuilder.create(PokerTableBlockEntity::new, TABLE_BLOCK).build()
        );
        PolymerBlockUtils.registerBlockEntity(TABLE_BLOCK_ENTITY);

        DEALER_ENTITY_TYPE = class_2378.method_10230(
                class_7923.field_41177,
                DEALER_ID,
                class_1299.class_1300.method_5903(PokerDealerEntity::new, class_1311.field_17715)
                        .method_17687(0.6f, 1.95f)
                        .method_27299(10)
                        .method_5905(class_5321.method_29179(class_7924.field_41266, DEALER_ID))
        );
        FabricDefaultAttributeRegistry.register(DEALER_ENTITY_TYPE, class_1308.method_26828());
        PolymerEntityUtils.registerType(DEALER_ENTITY_TYPE);

        TABLE_ITEM = class_2378.method_10230(
                class_7923.field_41178,
                TABLE_BLOCK_ID,
                new PolymerBlockItem(TABLE_BLOCK, new class_1792.class_1793().method_63686(
                        class_5321.method_29179(class_7924.field_41197, TABLE_BLOCK_ID)
                ), class_1802.field_8465) {
                    // The anonymous subclass only overrides the item model id sent through
                    // Polymer, pointing it at wallet:poker_table; class_1802.field_8465 is the
                    // item Polymer sends to clients.
                    @Override
                    public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
                        return class_2960.method_60655("wallet", "poker_table");
                    }
                }
        );
    }
}
