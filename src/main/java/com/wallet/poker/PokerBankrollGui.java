/*
 * Builds a menu where a seated player manages their table stack: preset buy-ins, toggling sit-out,
 * cashing out or leaving the seat. Each button forwards to the dealer's PokerGame and sends the
 * result message to the player, green-style on success and error-colored on failure. A successful
 * cash-out or leave closes the menu; every other outcome redraws it, so labels reflect the new
 * stack and status. Amounts are formatted through the table's reward mode and the dealer's
 * currency.
 */
package com.wallet.poker;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class PokerBankrollGui extends SimpleGui {
    private final PokerDealerEntity dealer;
    private final PokerSeat seat;

    public PokerBankrollGui(class_3222 player, PokerDealerEntity dealer, PokerSeat seat) {
        super(class_3917.field_18666, player, false);
        this.dealer = dealer;
        this.seat = seat;
        this.setTitle(class_2561.method_43470("[Poker] Table Bankroll"));
        redraw();
    }

    /**
     * Clears the first 36 slots before rebuilding, so each redraw drops stale buttons and
     * recomputes every amount from the current config and seat.
     */
    private void redraw() {
        for (int i = 0; i < 36; i++) {
            this.clearSlot(i);
        }

        PokerTableConfig config = dealer.getConfig();
        this.setSlot(4, new GuiElementBuilder(class_1802.field_8529)
            .setName(class_2561.method_43470("Texas Hold'em").method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470("Blinds: " + config.rewardMode().formatAmount(config.smallBlind(), dealer.getCurrency()) + " / " + config.rewardMode().formatAmount(config.bigBlind(), dealer.getCurrency())).method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470("Stack: " + config.rewardMode().formatAmount(seat.getStack(), dealer.getCurrency())).method_27692(class_124.field_1075))
            .addLoreLine(class_2561.method_43470(seat.isSitOut() ? "Status: Sitting Out" : "Status: Active").method_27692(class_124.field_1080)));

        // The buy-in presets are the minimum buy-in, 50 and 100 big blinds, and whatever brings
        // the stack up to the maximum. With a big blind of 20, the middle two are 1000 and 2000.
        long minBuyIn = config.minBuyIn();
        long bigBlind = config.bigBlind();
        long fiftyBb = bigBlind * 50L;
        long hundredBb = bigBlind * 100L;
        // Clamped at zero. With a max of 2000 and a stack of 1500 the top-up is 500; a stack at or
        // above the max offers 0.
        long toMax = Math.max(0L, config.maxBuyIn() - seat.getStack());
        this.setSlot(10, buyInButton("Buy Min", minBuyIn, class_1802.field_27022));
        this.setSlot(11, buyInButton("Add 50 BB", fiftyBb, class_1802.field_8620));
        this.setSlot(12, buyInButton("Add 100 BB", hundredBb, class_1802.field_8695));
        this.setSlot(14, buyInButton("Top Up to Max", toMax, class_1802.field_8477));

        this.setSlot(21, new GuiElementBuilder(class_1802.field_8251)
            .setName(class_2561.method_43470(seat.isSitOut() ? "Sit Back In" : "Sit Out").method_27692(class_124.field_1054))
            .setCallback((index, type, action, gui) -> {
                PokerActionResult result = dealer.getGame().toggleSitOut(player);
                player.method_64398(class_2561.method_43470(result.message()).method_27692(result.success() ? class_124.field_1075 : class_124.field_1061));
                // Redrawn whatever the result, because the button label switches between "Sit Out"
                // and "Sit Back In".
                redraw();
            }));
        this.setSlot(23, new GuiElementBuilder(class_1802.field_8687)
            .setName(class_2561.method_43470("Cash Out").method_27692(class_124.field_1060))
            .addLoreLine(class_2561.method_43470(config.rewardMode().formatAmount(seat.getStack(), dealer.getCurrency())).method_27692(class_124.field_1080))
            .setCallback((index, type, action, gui) -> {
                PokerActionResult result = dealer.getGame().cashOut(player);
                player.method_64398(class_2561.method_43470(result.message()).method_27692(result.success() ? class_124.field_1075 : class_124.field_1061));
                // Closes only on success; a failed cash-out keeps the menu open and refreshes it.
                if (result.success()) {
                    this.close();
                } else {
                    redraw();
                }
            }));
        this.setSlot(31, new GuiElementBuilder(class_1802.field_8077)
            .setName(class_2561.method_43470("Leave Seat").method_27692(class_124.field_1061))
            .setCallback((index, type, action, gui) -> {
                PokerActionResult result = dealer.getGame().leaveSeat(player);
                player.method_64398(class_2561.method_43470(result.message()).method_27692(result.success() ? class_124.field_1075 : class_124.field_1061));
                if (result.success()) {
                    this.close();
                } else {
                    redraw();
                }
            }));
    }

    /**
     * The amount is captured when the button is built. The top-up value stays current only because
     * every buy-in click redraws and rebuilds the buttons from the new stack.
     */
    private GuiElementBuilder buyInButton(String label, long amount, class_1792 icon) {
        PokerTableConfig config = dealer.getConfig();
        return new GuiElementBuilder(icon)
            .setName(class_2561.method_43470(label).method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470(config.rewardMode().formatAmount(amount, dealer.getCurrency())).method_27692(class_124.field_1080))
            .setCallback((index, type, action, gui) -> {
                PokerActionResult result = dealer.getGame().buyIn(player, amount);
                player.method_64398(class_2561.method_43470(result.message()).method_27692(result.success() ? class_124.field_1075 : class_124.field_1061));
                redraw();
            });
    }
}
