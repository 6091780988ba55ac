/*
 * Shows the insurance choice for one seat in a 27-slot window built from named layout slots. Each
 * redraw reads the seat's main bet and game.getMaxInsuranceBet, then fills the info cards and
 * three actions: Decline, Take Insurance and Leave After Hand. Every action ends in
 * applyInsurance, which submits the amount to game.setInsuranceBet. On success the window closes.
 * On failure the player gets a message, and the window closes if the game has left the INSURANCE
 * phase or redraws if it has not. Closing the window during INSURANCE without a recorded decision
 * submits 0, so closing counts as declining.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.common.CasinoGuiFrame;

import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Insurance decision window shown when the dealer's up-card is an Ace.
 */
public class BlackjackInsuranceGui extends SimpleGui {

    /**
     * Named positions in the 27-slot grid. redraw looks every slot up by name, so moving an
     * element only needs a change here.
     */
    static final CasinoGuiFrame.Layout LAYOUT = CasinoGuiFrame.layout(27)
            .slot("header", 4)
            .slot("dealer", 9)
            .slot("main_bet", 11)
            .slot("coverage", 13)
            .slot("payout", 15)
            .slot("timer", 17)
            .slot("decline", 19)
            .slot("take", 22)
            .slot("leave_after_hand", 25)
            .build();

    private final BlackjackGame game;
    private final BlackjackSeat seat;

    public BlackjackInsuranceGui(class_3222 player, BlackjackGame game, BlackjackSeat seat) {
        super(class_3917.field_17326, player, false);
        this.game = game;
        this.seat = seat;
        this.setTitle(class_2561.method_43470("[21] Insurance"));
        // Builds every slot before the window is opened.
        redraw();
    }

    static CasinoGuiFrame.Layout layout() {
        return LAYOUT;
    }

    private void redraw() {
        // The currency is null if the lookup throws. formatAmount is given that null as it is.
        Currency currency = resolveCurrency();
        // This value is read once per redraw and captured by the Take callback, so a click uses
        // the amount that was shown.
        long maxInsurance = game.getMaxInsuranceBet(seat);
        // The whole frame is filled first, then the information slots are accented, and each slot
        // is then replaced with its card.
        CasinoGuiFrame.fill(this, LAYOUT.size());
        CasinoGuiFrame.accent(this,
                LAYOUT.slot("header"),
                LAYOUT.slot("dealer"),
                LAYOUT.slot("main_bet"),
                LAYOUT.slot("coverage"),
                LAYOUT.slot("payout"),
                LAYOUT.slot("timer"));

        setSlot(LAYOUT.slot("header"), CasinoGuiFrame.card(
                class_1802.field_27070,
                "Insurance Window",
                CasinoGuiFrame.Tone.SECONDARY,
                CasinoGuiFrame.line("The dealer shows an Ace.", class_124.field_1075),
                CasinoGuiFrame.line("Take insurance only if you want to hedge against dealer 21.", class_124.field_1080)));
        setSlot(LAYOUT.slot("dealer"), CasinoGuiFrame.card(
                class_1802.field_8407,
                "Dealer Up Card",
                CasinoGuiFrame.Tone.SECONDARY,
                CasinoGuiFrame.line("Ace showing", class_124.field_1061)));
        setSlot(LAYOUT.slot("main_bet"), CasinoGuiFrame.card(
                class_1802.field_8695,
                "Main Bet",
                CasinoGuiFrame.Tone.SUMMARY,
                CasinoGuiFrame.line(game.getDealer().getRewardMode().formatAmount(seat.getBet(), currency),
                        class_124.field_1065)));
        setSlot(LAYOUT.slot("coverage"), CasinoGuiFrame.card(
                class_1802.field_8196,
                "Insurance",
                CasinoGuiFrame.Tone.SECONDARY,
                CasinoGuiFrame.line("Half of main bet", class_124.field_1080),
                CasinoGuiFrame.line(game.getDealer().getRewardMode().formatAmount(maxInsurance, currency), class_124.field_1065)));
        setSlot(LAYOUT.slot("payout"), CasinoGuiFrame.card(
                class_1802.field_8687,
                "Payout",
                CasinoGuiFrame.Tone.PRIMARY,
                CasinoGuiFrame.line("Pays 2:1 if dealer has 21", class_124.field_1080)));
        setSlot(LAYOUT.slot("timer"), CasinoGuiFrame.card(
                class_1802.field_8557,
                "Decision",
                CasinoGuiFrame.Tone.NAVIGATION,
                CasinoGuiFrame.line("Choose Take Insurance or Decline before the window closes.", class_124.field_1080)));

        setSlot(LAYOUT.slot("decline"), CasinoGuiFrame.action(
                class_1802.field_8197,
                "Decline",
                CasinoGuiFrame.Tone.DESTRUCTIVE,
                true,
                CasinoGuiFrame.line("Continue the hand without the side wager", class_124.field_1080))
                .setCallback((index, click, action, gui) -> applyInsurance(0L)));
        // The button is shown disabled when there is nothing to insure. The callback checks
        // maxInsurance again, so a click on the disabled button still places no bet.
        setSlot(LAYOUT.slot("take"), CasinoGuiFrame.action(
                class_1802.field_8364,
                "Take Insurance",
                CasinoGuiFrame.Tone.SECONDARY,
                maxInsurance > 0L,
                CasinoGuiFrame.line("Cover " + game.getDealer().getRewardMode().formatAmount(maxInsurance, currency),
                        class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    if (maxInsurance <= 0L) return;
                    applyInsurance(maxInsurance);
                }));
        setSlot(LAYOUT.slot("leave_after_hand"), CasinoGuiFrame.action(
                class_1802.field_8077,
                "Leave After Hand",
                CasinoGuiFrame.Tone.NAVIGATION,
                true,
                CasinoGuiFrame.line("Auto-stand this hand and leave once the round settles.", class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    // The hands are stood and the leave flag is set before declining, so the seat
                    // leaves once the round settles.
                    seat.standAllHands();
                    seat.setLeaveAfterRound(true);
                    applyInsurance(0L);
                }));
    }

    /**
     * amount 0 means decline. A failed result whose phase is still INSURANCE keeps the window open
     * with fresh values.
     */
    private void applyInsurance(long amount) {
        TransactionResult result = game.setInsuranceBet(seat, amount);
        if (!result.success()) {
            player.method_64398(class_2561.method_43470("[21] " + result.message()).method_27692(class_124.field_1061));
            // Once the game has left INSURANCE, redrawing is pointless, so the window closes.
            if (game.getPhase() != BlackjackPhase.INSURANCE) {
                close();
            } else {
                redraw();
            }
            return;
        }

        close();
    }

    @Override
    public void onClose() {
        // All three conditions are needed: the insurance phase, an occupied seat, and no decision
        // yet. This stops a close after a successful choice, or after the seat is vacated, from
        // submitting a second decision.
        if (game.getPhase() == BlackjackPhase.INSURANCE
                && seat.isOccupied()
                && !seat.isInsuranceDecisionMade()) {
            // Closing without a decision declines insurance.
            game.setInsuranceBet(seat, 0L);
        }
        super.onClose();
    }

    private Currency resolveCurrency() {
        try {
            // Any exception from the wallet service becomes null, so the window still opens
            // without a resolved currency.
            return WalletMod.getService().getCurrency(game.getDealer().getCurrencyId());
        } catch (Exception ignored) {
            return null;
        }
    }
}
