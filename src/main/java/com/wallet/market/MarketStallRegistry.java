/*
 * Creates the market stall block, its block entity type, the stall villager entity type, the
 * stall's block item and the wallet card item, and registers each under the "wallet" namespace.
 * Each result is kept in a public static field, which stays null until register() has run, so
 * register() must be called once before any code reads these fields. The steps must run in order:
 * the block entity type and the block item are both built from MARKET_STALL_BLOCK. The block
 * entity type and the entity type are also handed to Polymer.
 */
package com.wallet.market;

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

public final class MarketStallRegistry {

    private static final class_2960 BLOCK_ID = class_2960.method_60655("wallet", "market_stall");
    private static final class_2960 ENTITY_ID = class_2960.method_60655("wallet", "stall_villager");

    /**
     * Assigned only by register(); these fields are not final, and reading them earlier yields
     * null.
     */
    public static MarketStallBlock MARKET_STALL_BLOCK;
    public static class_2591<MarketStallBlockEntity> MARKET_STALL_BLOCK_ENTITY;
    public static class_1299<StallVillagerEntity> STALL_VILLAGER;
    public static class_1792 MARKET_STALL_ITEM;
    public static WalletCardItem WALLET_CARD_ITEM;

    private MarketStallRegistry() {}

    public static void register() {
        // The block must exist first, because the block entity type builder and the
        // PolymerBlockItem below both take MARKET_STALL_BLOCK; its key is built from BLOCK_ID so
        // the block and its registry entry agree.
        MARKET_STALL_BLOCK = new MarketStallBlock(
            class_4970.class_2251.method_9630(class_2246.field_16328)
                .method_42327()
                .method_63500(class_5321.method_29179(class_7924.field_41254, BLOCK_ID))
        );
        class_2378.method_10230(class_7923.field_41175, BLOCK_ID, MARKET_STALL_BLOCK);

        MARKET_STALL_BLOCK_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("wallet", "market_stall"),
            FabricBlockEntityTypeBuilder.create(MarketStallBlockEntity::new, MARKET_STALL_BLOCK).build()
        );

        // Without this Polymer registration, the block entity type is registered only in the
        // vanilla registry.
        PolymerBlockUtils.registerBlockEntity(MARKET_STALL_BLOCK_ENTITY);

        STALL_VILLAGER = class_2378.method_10230(
            class_7923.field_41177,
            ENTITY_ID,
            class_1299.class_1300.<StallVillagerEntity>method_5903(StallVillagerEntity::new, class_1311.field_17715)
                .method_17687(0.6f, 1.95f)
                .method_27299(10)
                .method_5905(class_5321.method_29179(class_7924.field_41266, ENTITY_ID))
        );

        // FabricDefaultAttributeRegistry needs an attribute set for each living entity type, so
        // this must follow the type's registration and come before any stall villager is spawned.
        FabricDefaultAttributeRegistry.register(STALL_VILLAGER, class_1308.method_26828());
        PolymerEntityUtils.registerType(STALL_VILLAGER);

        class_2960 itemId = class_2960.method_60655("wallet", "market_stall");
        // The anonymous subclass captures itemId, so clients get the model id
        // "wallet:market_stall"; class_1802.field_16307 is passed as the Polymer base item.
        MARKET_STALL_ITEM = class_2378.method_10230(class_7923.field_41178, itemId,
            new PolymerBlockItem(MARKET_STALL_BLOCK,
                new class_1792.class_1793().method_63686(
                    class_5321.method_29179(class_7924.field_41197, itemId)),
                class_1802.field_16307) {
                @Override
                public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
                    return itemId;
                }
            });

        class_2960 cardId = class_2960.method_60655("wallet", "wallet_card");
        // Money offers in StallVillagerEntity use this item as their cost, and they check it by
        // identity, so that only this registered instance matches.
        WALLET_CARD_ITEM = class_2378.method_10230(class_7923.field_41178, cardId,
            new WalletCardItem(new class_1792.class_1793()
                .method_7889(64)
                .method_63686(class_5321.method_29179(class_7924.field_41197, cardId))));
    }
}
