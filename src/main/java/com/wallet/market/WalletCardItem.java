/*
 * Defines the wallet card that money offers at market stalls ask for as a token cost. Polymer
 * sends it to clients as class_1802.field_8687 with the model "wallet:wallet_card".
 */
package com.wallet.market;

import eu.pb4.polymer.core.api.item.PolymerItem;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_9334;

import xyz.nucleoid.packettweaker.PacketContext;

@SuppressWarnings("UnstableApiUsage")
public final class WalletCardItem extends class_1792 implements PolymerItem {

    public WalletCardItem(class_1792.class_1793 properties) { super(properties); }

    @Override public class_1792 getPolymerItem(class_1799 stack, PacketContext context) { return class_1802.field_8687; }
    @Override public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
        return class_2960.method_60655("wallet", "wallet_card");
    }

    /**
     * The name is set on the stack Polymer sends to clients, as "✦ Wallet Card" in colour 0x55FF55
     * with italics turned off.
     */
    @Override
    public void modifyBasePolymerItemStack(class_1799 base, class_1799 original, PacketContext context) {
        // Green, non-italic display name
        base.method_57379(class_9334.field_50239, class_2561.method_43470("\u2726 Wallet Card")
            .method_27694(s -> s.method_36139(0x55FF55).method_10978(false)));
    }
}
