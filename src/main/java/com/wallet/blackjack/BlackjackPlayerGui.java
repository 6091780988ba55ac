/*
 * Shows one seated player's blackjack turn in a 27-slot menu and turns clicks into game actions.
 * redraw rebuilds every slot from BlackjackGame and BlackjackSeat state. Each action button calls
 * the matching game method and passes the result to applyActionResult. That method redraws while
 * shouldKeepPlayerTurnGuiOpen holds and closes the menu otherwise. onTick repeats that check on
 * every tick and redraws every 20 ticks. Closing the menu while the turn is still open makes the
 * player stand, except when closeWithoutAutoStand does the closing.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.common.CasinoGuiFrame;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public class BlackjackPlayerGui extends SimpleGui {
    /**
     * Top row holds dealer (1), current hand (4) and wager (7). Slots 9 and 17 flank the middle
     * row, which drawActiveHand fills from slot 10 onward. The four action buttons sit at 19, 21,
     * 23 and 25.
     */
    static final CasinoGuiFrame.Layout LAYOUT = CasinoGuiFrame.layout(27)
            .slot("dealer", 1)
            .slot("current_hand", 4)
            .slot("wager", 7)
            .slot("other_hand", 9)
            .slot("side_bets", 17)
            .slot("hit", 19)
            .slot("stand", 21)
            .slot("double", 23)
            .slot("split", 25)
            .build();

    private final BlackjackGame game;
    private final BlackjackSeat seat;
    /**
     * Counts onTick calls so that a full redraw happens only on every twentieth tick.
     */
    private int tickCounter;
    /**
     * True only while closeWithoutAutoStand is closing the menu, so that onClose skips the
     * automatic stand.
     */
    private boolean suppressAutoStandOnClose;

    public BlackjackPlayerGui(class_3222 player, BlackjackGame game, BlackjackSeat seat) {
        super(class_3917.field_17326, player, false);
        this.game = game;
        this.seat = seat;
        // Drawing in the constructor fills every slot before the menu is ever shown.
        redraw();
    }

    static CasinoGuiFrame.Layout layout() {
        return LAYOUT;
    }

    private void redraw() {
        setTitle(class_2561.method_43470(dashboardTitle()));
        // Filler and accents go down first, and each draw method then overwrites its own slot. A
        // section that returns early, such as the split summary with only one hand, leaves the
        // filler visible.
        CasinoGuiFrame.fill(this, LAYOUT.size());
        CasinoGuiFrame.accent(this, LAYOUT.slot("dealer"), LAYOUT.slot("current_hand"), LAYOUT.slot("wager"));

        drawDealerSummary();
        drawCurrentHandSummary();
        drawWagerSummary();
        drawOtherHandSummary();
        drawExtrasSummary();
        drawActiveHand();
        drawActionRow();
    }

    private void drawDealerSummary() {
        List<Card> dealerHand = this.game.getDealerHand();
        // With no dealer cards yet, the dealer slot keeps only the accent set in redraw.
        if (dealerHand.isEmpty()) {
            return;
        }

        Card upCard = dealerHand.getFirst();
        // Only the first card's name is shown; a second card is reported as hidden and its value
        // never reaches this menu.
        boolean holeCardVisible = dealerHand.size() > 1;
        GuiElementBuilder builder = new GuiElementBuilder(cardDisplayStack(upCard))
                .setName(class_2561.method_43470("Dealer").method_27692(class_124.field_1061))
                .addLoreLine(CasinoGuiFrame.line("Up Card: " + cardName(upCard), class_124.field_1061))
                .addLoreLine(CasinoGuiFrame.line(holeCardVisible ? "Hole Card: hidden" : "Hole Card: not dealt yet", class_124.field_1080))
                .hideDefaultTooltip();
        this.setSlot(LAYOUT.slot("dealer"), builder);
    }

    private void drawCurrentHandSummary() {
        BlackjackHandState hand = this.seat.getActiveHand();
        this.setSlot(LAYOUT.slot("current_hand"), CasinoGuiFrame.card(
                class_1802.field_8448,
                handHeader(),
                CasinoGuiFrame.Tone.PRIMARY,
                CasinoGuiFrame.line(handTotalLine(hand), class_124.field_1065),
                CasinoGuiFrame.line(handStatus(hand), handStatusColor(hand)),
                CasinoGuiFrame.line(handTurnLine(), class_124.field_1080)
        ));
    }

    private void drawWagerSummary() {
        long sideBets = this.seat.getTotalSideBetAmount();
        long insurance = this.seat.getInsuranceBet();
        GuiElementBuilder builder = CasinoGuiFrame.card(
                        class_1802.field_8695,
                        "Wager",
                        CasinoGuiFrame.Tone.SUMMARY,
                        CasinoGuiFrame.line("Main: " + formatAmount(this.seat.getActiveHand().getBet()), class_124.field_1065),
                        CasinoGuiFrame.line("Total at Risk: " + formatAmount(this.seat.getOutstandingWagerAmount()), class_124.field_1054)
                );
        // Side bet and insurance lines are added only for positive amounts, so a zero stake adds
        // no line.
        if (sideBets > 0L) {
            builder.addLoreLine(CasinoGuiFrame.line("Side Bets: " + formatAmount(sideBets), class_124.field_1075));
        }
        if (insurance > 0L) {
            builder.addLoreLine(CasinoGuiFrame.line("Insurance: " + formatAmount(insurance), class_124.field_1078));
        }
        this.setSlot(LAYOUT.slot("wager"), builder);
    }

    private void drawOtherHandSummary() {
        if (!showsSplitSummary(this.seat)) {
            return;
        }

        // Picks the opposite of the active index: active 0 shows hand 1 (index 1), and active 1
        // shows index 0. Any other active index also falls back to index 0.
        int otherIndex = this.seat.getActiveHandIndex() == 0 ? 1 : 0;
        BlackjackHandState hand = this.seat.getHands().get(otherIndex);
        this.setSlot(LAYOUT.slot("other_hand"), CasinoGuiFrame.card(
                class_1802.field_8364,
                "Hand " + (otherIndex + 1),
                CasinoGuiFrame.Tone.SECONDARY,
                CasinoGuiFrame.line(handTotalLine(hand), class_124.field_1075),
                CasinoGuiFrame.line("Bet: " + formatAmount(hand.getBet()), class_124.field_1065),
                CasinoGuiFrame.line(handStatus(hand), handStatusColor(hand))
        ));
    }

    private void drawExtrasSummary() {
        if (!showsExtrasSummary(this.seat)) {
            return;
        }

        GuiElementBuilder builder = CasinoGuiFrame.card(
                class_1802.field_27070,
                "Extras",
                CasinoGuiFrame.Tone.SECONDARY
        );

        // anyWin swaps the card's icon, and anyLine keeps the slot unset when no side bet or
        // insurance line was written.
        boolean anyWin = false;
        boolean anyLine = false;
        for (SideBetType type : SideBetType.values()) {
            long amount = this.seat.getSideBetAmount(type);
            SideBetResult result = this.seat.getSideBetResult(type);
            // A side bet type with no stake and no result is skipped entirely.
            if (amount <= 0L && result == null) {
                continue;
            }
            anyLine = true;
            // A result takes precedence over the stake. A winning result shows its name and
            // multiplier, such as "NAME 3:1", and a losing one shows "No Match". Without a result,
            // the line shows the stake as pending.
            if (result != null) {
                anyWin |= result.isWin();
                builder.addLoreLine(CasinoGuiFrame.line(
                        type.displayName() + ": " + (result.isWin() ? result.name() + " " + result.multiplier() + ":1" : "No Match"),
                        result.isWin() ? class_124.field_1060 : class_124.field_1061
                ));
            } else {
                builder.addLoreLine(CasinoGuiFrame.line(
                        type.displayName() + ": " + formatAmount(amount) + " pending",
                        class_124.field_1075
                ));
            }
        }

        if (this.seat.getInsuranceBet() > 0L) {
            anyLine = true;
            builder.addLoreLine(CasinoGuiFrame.line("Insurance: " + formatAmount(this.seat.getInsuranceBet()), class_124.field_1078));
        }

        // If nothing was listed, the extras slot keeps its filler even when showsExtrasSummary
        // returned true.
        if (!anyLine) {
            return;
        }

        if (anyWin) {
            builder.setItem(class_1802.field_8494);
        }

        this.setSlot(LAYOUT.slot("side_bets"), builder);
    }

    private void drawActiveHand() {
        BlackjackHandState hand = this.seat.getActiveHand();
        List<Card> cards = hand.getCards();
        // Shows at most seven cards and centres them. With 2 cards, (7-2)/2 = 2 gives slots 12 and
        // 13. With 7 cards, the offset is 0, giving slots 10 to 16. Cards past the seventh are not
        // drawn.
        int visibleCount = Math.min(cards.size(), 7);
        // Center up to seven cards in the middle row
        int startSlot = 10 + Math.max(0, (7 - visibleCount) / 2);
        for (int i = 0; i < visibleCount; i++) {
            this.setSlot(startSlot + i, activeCardElement(cards.get(i), hand.handValue()));
        }
    }

    private void drawActionRow() {
        BlackjackHandState hand = this.seat.getActiveHand();
        // canAct depends only on the seat's turn flag. Double also needs exactly two cards and no
        // split aces, while Split is left to the seat's canSplit.
        boolean canAct = !this.seat.isTurnDone();
        boolean canDouble = canAct && hand.getCards().size() == 2 && !hand.isSplitAces();
        boolean canSplit = canAct && this.seat.canSplit();

        // Every button sends its game call's result through applyActionResult, so the menu redraws
        // or closes after each click.
        this.setSlot(LAYOUT.slot("hit"), actionButton(class_1802.field_8839, "Hit", canAct, "Draw another card", CasinoGuiFrame.Tone.PRIMARY, () -> {
            applyActionResult(this.game.playerHit(this.player));
        }));
        this.setSlot(LAYOUT.slot("stand"), actionButton(class_1802.field_8771, "Stand", canAct, "Keep your current total", CasinoGuiFrame.Tone.NAVIGATION, () -> {
            applyActionResult(this.game.playerStand(this.player));
        }));
        this.setSlot(LAYOUT.slot("double"), actionButton(class_1802.field_8695, "Double", canDouble, "Double the bet, draw once, then stand", CasinoGuiFrame.Tone.SUMMARY, () -> {
            applyActionResult(this.game.playerDoubleDown(this.player));
        }));
        this.setSlot(LAYOUT.slot("split"), actionButton(class_1802.field_8364, "Split", canSplit, "Split this pair into two hands", CasinoGuiFrame.Tone.SECONDARY, () -> {
            applyActionResult(this.game.playerSplit(this.player));
        }));
    }

    /**
     * enabled is captured when the button is drawn. A disabled button gets the DISABLED tone and
     * the "Unavailable right now" text, and its click does nothing. An enabled click still relies
     * on the game method to check the current state.
     */
    private GuiElementBuilder actionButton(
            class_1792 item,
            String label,
            boolean enabled,
            String description,
            CasinoGuiFrame.Tone tone,
            Runnable callback
    ) {
        return CasinoGuiFrame.action(
                        item,
                        label,
                        enabled ? tone : CasinoGuiFrame.Tone.DISABLED,
                        enabled,
                        CasinoGuiFrame.line(enabled ? description : "Unavailable right now", class_124.field_1080)
                )
                .setCallback((index, clickType, action, gui) -> {
                    if (enabled) {
                        callback.run();
                    }
                });
    }

    /**
     * Static and package-visible, so the split-hand rule can be evaluated outside a menu instance.
     */
    static boolean showsSplitSummary(BlackjackSeat seat) {
        return seat.getHandCount() > 1;
    }

    /**
     * True when insurance is staked, any side bet is placed, or any side bet result exists.
     */
    static boolean showsExtrasSummary(BlackjackSeat seat) {
        return seat.getInsuranceBet() > 0L || seat.hasAnySideBets() || !seat.getSideBetResults().isEmpty();
    }

    /**
     * Each card element carries the whole hand's total in its lore, not that card's own value.
     */
    static GuiElementBuilder activeCardElement(Card card, int handTotal) {
        class_1799 stack = cardDisplayStack(card);
        return new GuiElementBuilder(stack)
                .addLoreLine(CasinoGuiFrame.line("Hand Total: " + handTotal, class_124.field_1065))
                .hideDefaultTooltip();
    }

    static class_1799 cardDisplayStack(Card card) {
        // When the playing card item is registered, the card stack comes from PlayingCardItem.
        // Otherwise the paper stack below stands in for it.
        if (BlackjackRegistry.PLAYING_CARD_ITEM != null) {
            return PlayingCardItem.createCardStack(card, true);
        }

        // Fallback: paper item with the card id as custom model data
        class_1799 stack = new class_1799(class_1802.field_8407);
        stack.method_57379(
                class_9334.field_49637,
                new class_9280(
                        List.of(),
                        List.of(),
                        List.of(card.id()),
                        List.of()
                )
        );
        stack.method_57379(
                class_9334.field_50239,
                class_2561.method_43470(cardName(card)).method_27694(style -> style.method_36139(card.suit().color).method_10978(false))
        );
        return stack;
    }

    /**
     * A finished turn takes precedence and shows "Waiting". Otherwise, a split seat shows its
     * position, for example "[21] Hand 2 of 2" when index 1 of two hands is active.
     */
    private String dashboardTitle() {
        if (this.seat.isTurnDone()) {
            return "[21] Waiting";
        }
        if (this.seat.getHandCount() > 1) {
            return "[21] Hand " + (this.seat.getActiveHandIndex() + 1) + " of " + this.seat.getHandCount();
        }
        return "[21] Your Turn";
    }

    private String handHeader() {
        return this.seat.getHandCount() > 1
                ? "Hand " + (this.seat.getActiveHandIndex() + 1) + " of " + this.seat.getHandCount()
                : "Current Hand";
    }

    private String handTurnLine() {
        if (this.seat.isTurnDone()) {
            return "Waiting";
        }
        return this.seat.getHandCount() > 1 ? "Play this hand, then continue" : "Choose one action below";
    }

    private String handTotalLine(BlackjackHandState hand) {
        String total = "Total: " + hand.handValue();
        // The soft marker is added only to a hand that has not busted.
        if (!hand.isBusted() && Card.isSoftHand(hand.getCards())) {
            return total + " (soft)";
        }
        return total;
    }

    /**
     * Checks run in order: blackjack first, then bust, then a finished turn. A hand that matches
     * none of them is still playable.
     */
    private String handStatus(BlackjackHandState hand) {
        if (hand.hasBlackjack()) {
            return "21";
        }
        if (hand.isBusted()) {
            return "Busted";
        }
        if (hand.isTurnDone()) {
            return "Standing";
        }
        return "Playable";
    }

    /**
     * Uses the same check order as handStatus, so each status label always gets its matching
     * colour.
     */
    private class_124 handStatusColor(BlackjackHandState hand) {
        if (hand.hasBlackjack()) {
            return class_124.field_1060;
        }
        if (hand.isBusted()) {
            return class_124.field_1061;
        }
        if (hand.isTurnDone()) {
            return class_124.field_1080;
        }
        return class_124.field_1075;
    }

    /**
     * Formatting is left to the dealer's reward mode, which may receive a null currency.
     */
    private String formatAmount(long amount) {
        return this.game.getDealer().getRewardMode().formatAmount(amount, resolveCurrency());
    }

    /**
     * Returns null when the reward mode does not use the wallet, or when the currency lookup
     * throws for any reason.
     */
    private Currency resolveCurrency() {
        if (!this.game.getDealer().getRewardMode().usesWallet()) {
            return null;
        }

        try {
            return WalletMod.getService().getCurrency(this.game.getDealer().getCurrencyId());
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void onTick() {
        this.tickCounter++;
        // Checked on every tick, so the menu closes without standing as soon as the game no longer
        // wants it open.
        if (!this.game.shouldKeepPlayerTurnGuiOpen(this.player, this.seat)) {
            closeWithoutAutoStand();
            return;
        }
        if (this.tickCounter % 20 == 0) {
            redraw();
        }
        super.onTick();
    }

    @Override
    public void onClose() {
        // A close from any other path while the turn is still open counts as a stand.
        // closeWithoutAutoStand sets the flag that skips this.
        if (!suppressAutoStandOnClose && this.game.shouldKeepPlayerTurnGuiOpen(this.player, this.seat)) {
            this.game.playerStand(this.player);
        }
        super.onClose();
    }

    /**
     * Rejected and accepted results take the same path: redraw if the game still wants the menu
     * open, close without standing if not.
     */
    void applyActionResult(BlackjackActionResult result) {
        if (result == BlackjackActionResult.REJECTED) {
            if (this.game.shouldKeepPlayerTurnGuiOpen(this.player, this.seat)) {
                redraw();
            } else {
                closeWithoutAutoStand();
            }
            return;
        }

        if (this.game.shouldKeepPlayerTurnGuiOpen(this.player, this.seat)) {
            redraw();
        } else {
            closeWithoutAutoStand();
        }
    }

    private void closeWithoutAutoStand() {
        // The flag is set before close so that onClose, if it runs during this call, sees it.
        // Resetting it in finally means a later ordinary close still makes the player stand.
        this.suppressAutoStandOnClose = true;
        try {
            this.close();
        } finally {
            this.suppressAutoStandOnClose = false;
        }
    }

    /**
     * Joins the rank's display label with the suit symbol; used for the dealer's up card and the
     * fallback stack name.
     */
    private static String cardName(Card card) {
        return card.rank().displayLabel() + card.suit().symbol;
    }
}
