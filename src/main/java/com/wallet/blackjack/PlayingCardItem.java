package com.wallet.blackjack;

import eu.pb4.polymer.core.api.item.PolymerItem;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * PlayingCard item: a paper-based card with custom model data for card visuals.
 * Vanilla clients receive paper items with the correct model data so the
 * resource pack renders the card texture instead of vanilla paper.
 */
public class PlayingCardItem extends class_1792 implements PolymerItem {
    /**
     * Every card shares this one item model; the per-card look comes from the custom model data
     * string.
     */
    private static final class_2960 MODEL_ID = class_2960.method_60655("wallet", "playing_card");

    public PlayingCardItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, PacketContext context) {
        // Clients are sent a plain vanilla item, with the model id below telling the resource pack
        // how to draw it.
        return class_1802.field_8407;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, PacketContext context) {
        return MODEL_ID;
    }

    /**
     * Create an ItemStack for a card, face up or face down.
     * Uses the card's string ID (or the card back key when face down) as custom
     * model data so SelectItemModelProperty resolves the correct texture on the client.
     */
    public static class_1799 createCardStack(Card card, boolean faceUp) {
        return createCardStack(card, faceUp, false);
    }

    /**
     * Table cards use the "table_" keys, which the item definition maps to the flat table models
     * rather than the flat inventory sprite.
     */
    public static class_1799 createTableCardStack(Card card, boolean faceUp) {
        return createCardStack(card, faceUp, true);
    }

    private static class_1799 createCardStack(Card card, boolean faceUp, boolean tableVariant) {
        class_1799 stack = new class_1799(BlackjackRegistry.PLAYING_CARD_ITEM);

        String key;
        if (faceUp) {
            // These keys must match the "when" strings built in
            // BlackjackAssetBundle.cardItemDefinition, or the client shows the fallback card back.
            key = tableVariant ? "table_" + card.id() : card.id();
        } else {
            key = tableVariant ? "table_card_back" : "card_back";
        }
        // The key goes into the strings list, the third list, which the item definition reads at
        // index 0.
        stack.method_57379(class_9334.field_49637, new class_9280(
            List.of(), List.of(), List.of(key), List.of()
        ));

        // Face-down cards are named only "Card" so the name never reveals the hidden rank or suit.
        String name = faceUp
            ? card.rank().displayLabel() + card.suit().symbol
            : "Card";
        stack.method_57379(class_9334.field_50239, class_2561.method_43470(name)
            .method_27694(style -> style
                .method_36139(faceUp ? card.suit().color : 0xFF888888)
                .method_10978(false)
            )
        );

        return stack;
    }
}
