/*
 * Adapts a poker table to the shared casino config menu. It reports and cycles the table's reward
 * mode, labels the min and max amounts as buy-ins, and adds three extra slots for reward mode and
 * the two blinds. Each change writes a new config to the PokerTableBlockEntity through its
 * with-methods, then calls onConfigChanged and the menu's redraw callback. When the menu is
 * locked, those slots show placeholders with no action instead.
 */
package com.wallet.poker;

import com.wallet.api.Currency;
import com.wallet.common.CasinoConfigGui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

public class PokerConfigToggle implements CasinoConfigGui.GameToggle {
    private final PokerTableBlockEntity table;

    public PokerConfigToggle(PokerTableBlockEntity table) {
        this.table = table;
    }

    @Override
    public class_2561 display() {
        return class_2561.method_43470("Reward: " + table.getConfig().rewardMode().displayName()).method_27692(class_124.field_1075);
    }

    @Override
    public void onClick(ClickType type) {
        // The click type is ignored, so any click advances the reward mode by exactly one step.
        table.setConfig(table.getConfig().withRewardMode(table.getConfig().rewardMode().next()));
    }

    @Override
    public boolean usesCurrencySelection() {
        // Currency choice is offered only for reward modes that use the wallet.
        return table.getConfig().rewardMode().usesWallet();
    }

    @Override
    public String formatAmount(long cents, Currency currency) {
        return table.getConfig().rewardMode().formatAmount(cents, currency);
    }

    @Override
    public class_2561 infoLine(Currency currency, String currencyId) {
        return class_2561.method_43470("Blinds: " + formatAmount(table.getConfig().smallBlind(), currency) + " / " + formatAmount(table.getConfig().bigBlind(), currency)).method_27692(class_124.field_1080);
    }

    @Override
    public String minAmountLabel() {
        return "Min Buy-In";
    }

    @Override
    public String maxAmountLabel() {
        return "Max Buy-In";
    }

    @Override
    public void populateExtraSlots(SimpleGui gui, boolean locked, Runnable redraw) {
        // Uses the first three indices from extraSlots(), in order: reward mode, small blind, big
        // blind.
        int[] extra = extraSlots();
        if (locked) {
            // Locked placeholders have no callback, so clicking them changes nothing.
            gui.setSlot(extra[0], new GuiElementBuilder(class_1802.field_8077).setName(class_2561.method_43470("Reward Mode Locked").method_27692(class_124.field_1061)));
            gui.setSlot(extra[1], new GuiElementBuilder(class_1802.field_8077).setName(class_2561.method_43470("Small Blind Locked").method_27692(class_124.field_1061)));
            gui.setSlot(extra[2], new GuiElementBuilder(class_1802.field_8077).setName(class_2561.method_43470("Big Blind Locked").method_27692(class_124.field_1061)));
            return;
        }

        gui.setSlot(extra[0], new GuiElementBuilder(class_1802.field_8857)
            .setName(class_2561.method_43470("Reward Mode").method_27692(class_124.field_1075))
            .addLoreLine(class_2561.method_43470(table.getConfig().rewardMode().displayName()).method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470("Click to cycle").method_27692(class_124.field_1080))
            .setCallback((index, type, action, slotGui) -> {
                // The config is updated first, then the table is notified, then the menu is
                // redrawn so the lore shows the new mode.
                onClick(type);
                table.onConfigChanged();
                redraw.run();
            }));

        gui.setSlot(extra[1], new GuiElementBuilder(class_1802.field_27022)
            .setName(class_2561.method_43470("Small Blind").method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470("Current: " + table.getConfig().smallBlind()).method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470("Left +1 | Right +5 | Shift subtract").method_27692(class_124.field_1080))
            .setCallback((index, type, action, slotGui) -> {
                // A right click steps by 5 and a left click by 1; shift negates the step, so
                // shift-right lowers the blind by 5. The sum is passed to withSmallBlind as is.
                long delta = type.isRight ? 5L : 1L;
                if (type == ClickType.MOUSE_LEFT_SHIFT || type == ClickType.MOUSE_RIGHT_SHIFT) {
                    delta = -delta;
                }
                table.setConfig(table.getConfig().withSmallBlind(table.getConfig().smallBlind() + delta));
                table.onConfigChanged();
                redraw.run();
            }));

        gui.setSlot(extra[2], new GuiElementBuilder(class_1802.field_8620)
            .setName(class_2561.method_43470("Big Blind").method_27692(class_124.field_1054))
            .addLoreLine(class_2561.method_43470("Current: " + table.getConfig().bigBlind()).method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470("Left +1 | Right +5 | Shift subtract").method_27692(class_124.field_1080))
            .setCallback((index, type, action, slotGui) -> {
                // Stepping matches the small blind. For example, a big blind of 20 becomes 25 on a
                // right click and 19 on a shift-left click.
                long delta = type.isRight ? 5L : 1L;
                if (type == ClickType.MOUSE_LEFT_SHIFT || type == ClickType.MOUSE_RIGHT_SHIFT) {
                    delta = -delta;
                }
                table.setConfig(table.getConfig().withBigBlind(table.getConfig().bigBlind() + delta));
                table.onConfigChanged();
                redraw.run();
            }));
    }
}
