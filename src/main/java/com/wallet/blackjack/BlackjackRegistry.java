/*
 * Creates and registers the blackjack table block, its shell block, the table's block entity type,
 * the dealer entity type and the table and playing-card items. Each registered object is kept in a
 * public static field that other code reads, such as BlackjackSimCommand reading TABLE_ITEM.
 * register() must run before any of those fields are read, because they stay null until then.
 * Inside it, TABLE_BLOCK must be created first, since both the block entity type and the table
 * item are built from it. registerCommands only passes the dispatcher on to BlackjackSimCommand.
 */
package com.wallet.blackjack;

import com.mojang.brigadier.CommandDispatcher;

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
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import xyz.nucleoid.packettweaker.PacketContext;

public final class BlackjackRegistry {
    /**
     * Holds only static state, so it is never instantiated.
     */
    private BlackjackRegistry() {}

    /**
     * All four ids share the "wallet" namespace. TABLE_BLOCK_ID is reused for the block entity
     * type, and register() builds the same id again for the table item.
     */
    private static final class_2960 TABLE_BLOCK_ID = class_2960.method_60655("wallet", "blackjack_table");
    private static final class_2960 TABLE_SHELL_BLOCK_ID = class_2960.method_60655("wallet", "blackjack_table_shell");
    private static final class_2960 DEALER_ID = class_2960.method_60655("wallet", "blackjack_dealer");
    private static final class_2960 CARD_ITEM_ID = class_2960.method_60655("wallet", "playing_card");

    /**
     * These fields are public, non-final and null until register() assigns them.
     */
    public static BlackjackTableBlock TABLE_BLOCK;
    public static BlackjackTableShellBlock TABLE_SHELL_BLOCK;
    public static class_2591<BlackjackTableBlockEntity> TABLE_BLOCK_ENTITY;
    public static class_1299<BlackjackDealerEntity> DEALER_ENTITY_TYPE;
    public static PlayingCardItem PLAYING_CARD_ITEM;
    public static class_1792 TABLE_ITEM;

    public static void register() {
        // The table and the shell start from the same base settings with strength 2.5f. The
        // registry key passed to method_63500 uses the same id as the registration call that
        // follows.
        TABLE_BLOCK = new BlackjackTableBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
                .method_9632(2.5f)
                .method_22488()
                .method_63500(class_5321.method_29179(class_7924.field_41254, TABLE_BLOCK_ID)));
        class_2378.method_10230(class_7923.field_41175, TABLE_BLOCK_ID, TABLE_BLOCK);

        // The shell's settings differ from the table's only by the extra method_42327 call.
        TABLE_SHELL_BLOCK = new BlackjackTableShellBlock(class_4970.class_2251.method_9630(class_2246.field_10161)
                .method_9632(2.5f)
                .method_42327()
                .method_22488()
                .method_63500(class_5321.method_29179(class_7924.field_41254, TABLE_SHELL_BLOCK_ID)));
        class_2378.method_10230(class_7923.field_41175, TABLE_SHELL_BLOCK_ID, TABLE_SHELL_BLOCK);

        // The block entity type is bound to TABLE_BLOCK only, not to the shell. The value returned
        // by the registry call is what gets handed to Polymer below.
        TABLE_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                TABLE_BLOCK_ID,
                FabricBlockEntityTypeBuilder.create(BlackjackTableBlockEntity::new, TABLE_BLOCK).build());
        PolymerBlockUtils.registerBlockEntity(TABLE_BLOCK_ENTITY);

        // The dealer is built with size 0.6 by 1.95 and method_27299(10). Its registry key uses
        // DEALER_ID, matching the registration id.
        DEALER_ENTITY_TYPE = class_2378.method_10230(class_7923.field_41177,
                DEALER_ID,
                class_1299.class_1300.method_5903(BlackjackDealerEntity::new, class_1311.field_17715)
                        .method_17687(0.6F, 1.95F)
                        .method_27299(10)
                        .method_5905(class_5321.method_29179(class_7924.field_41266, DEALER_ID)));
        // Default attributes come from class_1308.method_26828, and the type is then registered
        // with Polymer, after the game registry.
        FabricDefaultAttributeRegistry.register(DEALER_ENTITY_TYPE, class_1308.method_26828());
        PolymerEntityUtils.registerType(DEALER_ENTITY_TYPE);

        // The table item reuses the block's id string. PolymerBlockItem wraps TABLE_BLOCK with
        // class_1802.field_8465 as its third argument, and the anonymous subclass returns that
        // same id as the model for every stack and context.
        class_2960 tableItemId = class_2960.method_60655("wallet", "blackjack_table");
        TABLE_ITEM = class_2378.method_10230(class_7923.field_41178, tableItemId, new PolymerBlockItem(
                TABLE_BLOCK,
                new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, tableItemId)),
                class_1802.field_8465
        ) {
            @Override
            public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
                return class_2960.method_60655("wallet", "blackjack_table");
            }
        });

        // The playing card item is built with method_7889(1) and a key under CARD_ITEM_ID.
        PLAYING_CARD_ITEM = class_2378.method_10230(class_7923.field_41178,
                CARD_ITEM_ID,
                new PlayingCardItem(new class_1792.class_1793()
                        .method_7889(1)
                        .method_63686(class_5321.method_29179(class_7924.field_41197, CARD_ITEM_ID))));
    }

    public static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        BlackjackSimCommand.register(dispatcher);
    }
}
