/*
 * Builds a 45-slot chest dashboard where a seated player first picks a preset main wager and then
 * optional Perfect Pairs and 21+3 side bets. Each state change goes through the game object
 * (placeMainBet, setSideBetAmount, lockSideBets, playerLeave). A successful main bet or side-bet
 * change then calls redraw, which repaints every slot from the seat and the dealer limits. The
 * mainBetPlaced flag gates step two: side-bet buttons, Clear and Lock are drawn disabled, and
 * their callbacks do nothing, until it is true. Each tick closes the view once betting is over for
 * this seat, and closing with a main bet in place locks the side bets.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoGuiFrame;
import com.wallet.common.ItemSettlement;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class BlackjackBetGui extends SimpleGui {
    /**
     * Slots for the five main-bet presets, in the same order as the amounts, labels and icons
     * arrays in drawMainBetRow; they repeat main_min..main_max from LAYOUT, so moving a button
     * means changing both places.
     */
    private static final int[] MAIN_BET_SLOTS = {10, 11, 12, 13, 14};
    /**
     * Five slots per side-bet row; sideBetOptions yields at most five values, and any slot past
     * the option count is skipped when the row is drawn.
     */
    private static final int[] PERFECT_PAIRS_OPTION_SLOTS = {19, 20, 21, 22, 23};
    private static final int[] TWENTY_ONE_PLUS_THREE_OPTION_SLOTS = {28, 29, 30, 31, 32};

    /**
     * Named slot map for the 45-slot grid; redraw and the draw helpers look slots up here by name,
     * while the three arrays above hold the button rows by index.
     */
    static final CasinoGuiFrame.Layout LAYOUT = CasinoGuiFrame.layout(45)
        .slot("table_limits", 1)
        .slot("step_card", 4)
        .slot("balance", 7)
        .slot("close", 8)
        .slot("main_label", 9)
        .slot("main_min", 10)
        .slot("main_2x", 11)
        .slot("main_5x", 12)
        .slot("main_10x", 13)
        .slot("main_max", 14)
        .slot("main_status", 16)
        .slot("perfect_pairs_label", 18)
        .slot("perfect_pairs_off", 19)
        .slot("perfect_pairs_min", 20)
        .slot("perfect_pairs_2x", 21)
        .slot("perfect_pairs_5x", 22)
        .slot("perfect_pairs_max", 23)
        .slot("perfect_pairs_status", 25)
        .slot("twenty_one_plus_three_label", 27)
        .slot("twenty_one_plus_three_off", 28)
        .slot("twenty_one_plus_three_min", 29)
        .slot("twenty_one_plus_three_2x", 30)
        .slot("twenty_one_plus_three_5x", 31)
        .slot("twenty_one_plus_three_max", 32)
        .slot("twenty_one_plus_three_status", 34)
        .slot("clear", 36)
        .slot("footer_step", 38)
        .slot("lock", 40)
        .slot("footer_total", 42)
        .slot("leave", 44)
        .build();

    private final BlackjackGame game;
    private final BlackjackSeat seat;
    /**
     * Gates step two; starts from seat.getBet() so a dashboard reopened after a main bet goes
     * straight to side bets, and is otherwise set true only after a successful placeMainBet.
     */
    private boolean mainBetPlaced;

    public BlackjackBetGui(net.minecraft.class_3222 player, BlackjackGame game, BlackjackSeat seat) {
        super(net.minecraft.class_3917.field_18667, player, false);
        this.game = game;
        this.seat = seat;
        this.mainBetPlaced = seat.getBet() > 0;
        setTitle(net.minecraft.class_2561.method_43470("[21] Betting Dashboard"));
        // Draws every slot at construction time, so the first frame already reflects the seat's
        // bet state.
        redraw();
    }

    static com.wallet.common.CasinoGuiFrame.Layout layout() {
        return LAYOUT;
    }

    /**
     * Header for the step card, chosen only from the flag passed in.
     */
    static String phaseTitle(boolean mainBetPlaced) {
        return mainBetPlaced ? "Step 2 of 2: Side Bets" : "Step 1 of 2: Main Bet";
    }

    /**
     * Reads currency, table limits and balance once, fills the grid, accents the info cards, then
     * draws each row. Because button callbacks capture their enabled flag at draw time, redrawing
     * is also what rebinds them after the flag changes.
     */
    private void redraw() {
        Currency currency = getCurrency();
        long minBet = game.getDealer().getMinBet();
        long maxBet = game.getDealer().getMaxBet();
        long balance = getAvailableBalance();

        // Filled before any card is set, so the setSlot calls below overwrite it for their slots
        // and slots skipped in drawSideBetRow keep what this call placed.
        CasinoGuiFrame.fill(this, LAYOUT.size());
        CasinoGuiFrame.accent(this,
            LAYOUT.slot("table_limits"),
            LAYOUT.slot("step_card"),
            LAYOUT.slot("balance"),
            LAYOUT.slot("main_label"),
            LAYOUT.slot("main_status"),
            LAYOUT.slot("perfect_pairs_label"),
            LAYOUT.slot("perfect_pairs_status"),
            LAYOUT.slot("twenty_one_plus_three_label"),
            LAYOUT.slot("twenty_one_plus_three_status"),
            LAYOUT.slot("footer_step"),
            LAYOUT.slot("footer_total")
        );

        setSlot(LAYOUT.slot("table_limits"), CasinoGuiFrame.card(
            net.minecraft.class_1802.field_8529,
            "Table Limits",
            CasinoGuiFrame.Tone.SUMMARY,
            CasinoGuiFrame.line("Stake Unit: " + betUnitDisplay(currency), net.minecraft.class_124.field_1075),
            CasinoGuiFrame.line("Min: " + formatAmount(minBet, currency), net.minecraft.class_124.field_1080),
            CasinoGuiFrame.line("Max: " + formatAmount(maxBet, currency), net.minecraft.class_124.field_1080)
        ));

        setSlot(LAYOUT.slot("step_card"), CasinoGuiFrame.card(
            net.minecraft.class_1802.field_8557,
            phaseTitle(mainBetPlaced),
            mainBetPlaced ? CasinoGuiFrame.Tone.SECONDARY : CasinoGuiFrame.Tone.PRIMARY,
            CasinoGuiFrame.line(
                mainBetPlaced
                    ? "Main bet is locked in. Configure PP and 21+3 if you want them."
                    : "Choose your main wager first. Side bets stay visible but disabled until then.",
                net.minecraft.class_124.field_1080
            )
        ));

        GuiElementBuilder balanceCard = CasinoGuiFrame.card(
            net.minecraft.class_1802.field_8687,
            "Balance",
            CasinoGuiFrame.Tone.PRIMARY,
            CasinoGuiFrame.line(formatAmount(balance, currency), net.minecraft.class_124.field_1060)
        );
        // Chip mode adds a note because the balance shown is the summed chip value from
        // getAvailableBalance, not a wallet entry.
        if (game.getDealer().getRewardMode().usesChips()) {
            balanceCard.addLoreLine(CasinoGuiFrame.line(
                "Large chips are broken automatically for GUI bets.",
                net.minecraft.class_124.field_1063
            ));
        }
        setSlot(LAYOUT.slot("balance"), balanceCard);

        setSlot(LAYOUT.slot("close"), CasinoGuiFrame.action(
            net.minecraft.class_1802.field_8077,
            "Close",
            CasinoGuiFrame.Tone.DESTRUCTIVE,
            true,
            CasinoGuiFrame.line("Close this dashboard", net.minecraft.class_124.field_1080)
        ).setCallback((index, click, action, gui) -> close()));

        drawMainBetRow(currency, minBet, maxBet);
        drawSideBetRow(
            SideBetType.PERFECT_PAIRS,
            net.minecraft.class_1802.field_8477,
            net.minecraft.class_124.field_1076,
            LAYOUT.slot("perfect_pairs_label"),
            LAYOUT.slot("perfect_pairs_status"),
            PERFECT_PAIRS_OPTION_SLOTS
        );
        drawSideBetRow(
            SideBetType.TWENTY_ONE_PLUS_THREE,
            net.minecraft.class_1802.field_8687,
            net.minecraft.class_124.field_1060,
            LAYOUT.slot("twenty_one_plus_three_label"),
            LAYOUT.slot("twenty_one_plus_three_status"),
            TWENTY_ONE_PLUS_THREE_OPTION_SLOTS
        );
        drawFooter(currency);
    }

    /**
     * Draws the main-bet label, five preset buttons and a status card; presets are multiples of
     * the dealer minimum plus the maximum.
     */
    private void drawMainBetRow(Currency currency, long minBet, long maxBet) {
        long[] amounts = {minBet, minBet * 2L, minBet * 5L, minBet * 10L, maxBet};
        String[] labels = {"Min", "2x", "5x", "10x", "Max"};
        net.minecraft.class_1792[] icons = {
            net.minecraft.class_1802.field_27022,
            net.minecraft.class_1802.field_8620,
            net.minecraft.class_1802.field_8695,
            net.minecraft.class_1802.field_8477,
            net.minecraft.class_1802.field_22020
        };

        // The Current line reads seat.getBet() at draw time, so it shows the amount the game
        // recorded.
        setSlot(LAYOUT.slot("main_label"), CasinoGuiFrame.card(
            net.minecraft.class_1802.field_8695,
            "Main Bet",
            CasinoGuiFrame.Tone.SUMMARY,
            CasinoGuiFrame.line("This is required before the hand can start.", net.minecraft.class_124.field_1080),
            CasinoGuiFrame.line(
                mainBetPlaced ? "Current: " + formatAmount(seat.getBet(), currency) : "Choose one of the preset wagers to continue",
                mainBetPlaced ? net.minecraft.class_124.field_1065 : net.minecraft.class_124.field_1063
            )
        ));

        for (int i = 0; i < amounts.length; i++) {
            // Caps each preset at the table maximum: with min 10 and max 40 the buttons read 10,
            // 20, 40, 40, 40, and the repeats stay as separate buttons.
            long betAmount = Math.min(amounts[i], maxBet);
            // Captured by the callback, so a button drawn while no main bet existed stays
            // clickable until the next redraw replaces it; placeBet re-checks the seat for that
            // case.
            boolean enabled = !mainBetPlaced;
            setSlot(MAIN_BET_SLOTS[i], CasinoGuiFrame.action(
                icons[i],
                labels[i] + " " + formatAmount(betAmount, currency),
                CasinoGuiFrame.Tone.PRIMARY,
                enabled,
                CasinoGuiFrame.line(
                    enabled ? "Place this as your main wager" : "Main bet already chosen for this round",
                    net.minecraft.class_124.field_1080
                )
            ).setCallback((index, click, action, gui) -> {
                if (enabled) {
                    placeBet(betAmount);
                }
            }));
        }

        // Icon, tone and text here switch on mainBetPlaced, while the amount shown comes from the
        // seat.
        setSlot(LAYOUT.slot("main_status"), CasinoGuiFrame.card(
            mainBetPlaced ? net.minecraft.class_1802.field_8131 : net.minecraft.class_1802.field_8298,
            mainBetPlaced ? "Main Bet Ready" : "Waiting For Main Bet",
            mainBetPlaced ? CasinoGuiFrame.Tone.PRIMARY : CasinoGuiFrame.Tone.DISABLED,
            CasinoGuiFrame.line(
                mainBetPlaced ? "Current wager: " + formatAmount(seat.getBet(), currency) : "Place a main bet to unlock PP and 21+3",
                mainBetPlaced ? net.minecraft.class_124.field_1060 : net.minecraft.class_124.field_1080
            )
        ));
    }

    /**
     * Places the main wager through the game; a seat that already carries a bet gets an error
     * message and the view closes instead of placing a second bet.
     */
    private void placeBet(long amount) {
        if (seat.getBet() > 0L) {
            player.method_64398(formatMessage("You already placed a main bet.", net.minecraft.class_124.field_1061));
            close();
            return;
        }
        // Validation and debiting are left to game.placeMainBet; on success the chat message
        // echoes seat.getBet() rather than the requested amount.
        TransactionResult result = game.placeMainBet(seat, amount);
        if (result.success()) {
            player.method_64398(formatMessage(
                "Main bet placed: " + formatAmount(seat.getBet(), getCurrency()),
                net.minecraft.class_124.field_1065
            ));
            // Setting the flag before redraw unlocks the side-bet rows, Clear and Lock in the same
            // repaint.
            mainBetPlaced = true;
            redraw();
            return;
        }

        player.method_64398(formatMessage(result.message(), net.minecraft.class_124.field_1061));
        // Only these two failure codes close the view; any other failure shows its message and
        // leaves the dashboard open so another preset can be tried.
        if ("invalid_phase".equals(result.code()) || "seat_empty".equals(result.code())) {
            close();
        }
    }

    /**
     * Draws one side-bet row: a label card with three payout lines, up to five amount buttons from
     * sideBetOptions, and a status card with the current amount and the game's per-seat maximum.
     */
    private void drawSideBetRow(
        SideBetType type,
        net.minecraft.class_1792 icon,
        net.minecraft.class_124 color,
        int labelSlot,
        int statusSlot,
        int[] optionSlots
    ) {
        Currency currency = getCurrency();
        long currentAmount = seat.getSideBetAmount(type);
        // The maximum comes from the game for this seat rather than from the dealer's table
        // maximum; sideBetOptions and sideBetOptionLabel read it again.
        long maxSideBet = game.getMaxAllowedSideBet(seat);
        java.util.List<Long> options = sideBetOptions();
        // Side bets are editable only in step two; each button callback captures this flag.
        boolean enabled = mainBetPlaced;

        setSlot(labelSlot, CasinoGuiFrame.card(
            icon,
            type == SideBetType.PERFECT_PAIRS ? "PP" : "21+3",
            CasinoGuiFrame.Tone.SECONDARY,
            CasinoGuiFrame.line(type.displayName(), color),
            sideBetPayoutLine(type, 0),
            sideBetPayoutLine(type, 1),
            sideBetPayoutLine(type, 2)
        ));

        for (int i = 0; i < optionSlots.length; i++) {
            // Skips slots when fewer than five distinct options exist, e.g. only the Off option
            // when the allowed maximum is below the table minimum.
            if (i >= options.size()) {
                continue;
            }

            long amount = options.get(i);
            // Exact match against the seat's amount; a side bet holding a value not in the option
            // list highlights no button.
            boolean selected = amount == currentAmount;
            setSlot(optionSlots[i], CasinoGuiFrame.action(
                sideBetOptionIcon(amount, selected),
                sideBetOptionLabel(amount, type),
                selected ? CasinoGuiFrame.Tone.PRIMARY : CasinoGuiFrame.Tone.NAVIGATION,
                enabled,
                CasinoGuiFrame.line(
                    enabled
                        ? (selected ? "Selected" : "Set " + type.displayName() + " to this amount")
                        : "Place your main bet first",
                    selected && enabled ? net.minecraft.class_124.field_1060 : net.minecraft.class_124.field_1080
                )
            ).setCallback((index, click, action, gui) -> {
                if (enabled) {
                    setSideBetAmount(type, amount);
                }
            }));
        }

        setSlot(statusSlot, CasinoGuiFrame.card(
            currentAmount > 0L ? net.minecraft.class_1802.field_28408 : net.minecraft.class_1802.field_8143,
            "Status",
            enabled ? CasinoGuiFrame.Tone.SECONDARY : CasinoGuiFrame.Tone.DISABLED,
            CasinoGuiFrame.line(
                "Current: " + (currentAmount > 0L ? formatAmount(currentAmount, currency) : "Off"),
                currentAmount > 0L ? net.minecraft.class_124.field_1065 : net.minecraft.class_124.field_1080
            ),
            CasinoGuiFrame.line("Allowed: 0 to " + formatAmount(maxSideBet, currency), net.minecraft.class_124.field_1080),
            CasinoGuiFrame.line(
                enabled ? "Use the row of buttons to set or clear this side bet" : "This section unlocks after Step 1",
                net.minecraft.class_124.field_1063
            )
        ));
    }

    private net.minecraft.class_2561 sideBetPayoutLine(SideBetType type, int index) {
        return switch (type) {
            case PERFECT_PAIRS -> switch (index) {
                case 0 -> net.minecraft.class_2561.method_43470("Mixed 5:1").method_27692(net.minecraft.class_124.field_1080);
                case 1 -> net.minecraft.class_2561.method_43470("Coloured 12:1").method_27692(net.minecraft.class_124.field_1080);
                default -> net.minecraft.class_2561.method_43470("Perfect 25:1").method_27692(net.minecraft.class_124.field_1080);
            };
            case TWENTY_ONE_PLUS_THREE -> switch (index) {
                case 0 -> net.minecraft.class_2561.method_43470("Flush 5:1 | Straight 10:1").method_27692(net.minecraft.class_124.field_1080);
                case 1 -> net.minecraft.class_2561.method_43470("Trips 30:1 | St. Flush 40:1").method_27692(net.minecraft.class_124.field_1080);
                default -> net.minecraft.class_2561.method_43470("Suited Trips 100:1").method_27692(net.minecraft.class_124.field_1080);
            };
        };
    }

    /**
     * Builds distinct choices in insertion order: 0, then min, 2x and 5x each capped at the
     * allowed maximum, then the maximum. The LinkedHashSet drops repeats, so min 10 and max 25
     * give 0, 10, 20, 25 because 5x capped to 25 equals the maximum.
     */
    private java.util.List<Long> sideBetOptions() {
        long minBet = game.getDealer().getMinBet();
        long maxSideBet = game.getMaxAllowedSideBet(seat);
        LinkedHashSet<Long> values = new LinkedHashSet<>();
        values.add(0L);
        // When the allowed maximum is below the table minimum, only the Off option remains.
        if (maxSideBet >= minBet) {
            values.add(minBet);
            values.add(Math.min(minBet * 2L, maxSideBet));
            values.add(Math.min(minBet * 5L, maxSideBet));
            values.add(maxSideBet);
        }
        return new ArrayList<>(values);
    }

    /**
     * Zero gets an on/off icon, a selected non-zero amount gets its own icon, and any other amount
     * gets the icon of the first tier bound (min, 2x, 5x) that holds it, or the top icon above 5x.
     */
    private net.minecraft.class_1792 sideBetOptionIcon(long amount, boolean selected) {
        if (amount == 0L) {
            return selected ? net.minecraft.class_1802.field_8131 : net.minecraft.class_1802.field_8298;
        }
        if (selected) {
            return net.minecraft.class_1802.field_8581;
        }
        if (amount <= game.getDealer().getMinBet()) {
            return net.minecraft.class_1802.field_27022;
        }
        if (amount <= game.getDealer().getMinBet() * 2L) {
            return net.minecraft.class_1802.field_8620;
        }
        if (amount <= game.getDealer().getMinBet() * 5L) {
            return net.minecraft.class_1802.field_8695;
        }
        return net.minecraft.class_1802.field_8477;
    }

    /**
     * Label priority is Off for 0, then Max, then Min, so when the allowed maximum equals the
     * table minimum the button reads Max.
     */
    private String sideBetOptionLabel(long amount, SideBetType type) {
        long maxSideBet = game.getMaxAllowedSideBet(seat);
        long minBet = game.getDealer().getMinBet();
        Currency currency = getCurrency();
        if (amount == 0L) {
            return type == SideBetType.PERFECT_PAIRS ? "PP Off" : "21+3 Off";
        }
        if (amount == maxSideBet) {
            return "Max " + formatAmount(amount, currency);
        }
        if (amount == minBet) {
            return "Min " + formatAmount(amount, currency);
        }
        return formatAmount(amount, currency);
    }

    /**
     * The game returns false when it refuses the change; on success the chat confirms and the
     * dashboard redraws, on failure only a generic chat error is sent and the slots stay as drawn.
     */
    private void setSideBetAmount(SideBetType type, long amount) {
        if (game.setSideBetAmount(seat, type, amount)) {
            player.method_64398(formatMessage(
                amount > 0L
                    ? type.displayName() + " set to " + formatAmount(amount, getCurrency()) + "."
                    : type.displayName() + " cleared.",
                amount > 0L ? net.minecraft.class_124.field_1075 : net.minecraft.class_124.field_1080
            ));
            redraw();
            return;
        }

        player.method_64398(formatMessage(
            "Could not update " + type.displayName() + ". Check your balance or betting state.",
            net.minecraft.class_124.field_1061
        ));
    }

    /**
     * Sets each side bet to 0 through the game, ignoring each result, then redraws once.
     */
    private void clearAllSideBets() {
        for (SideBetType type : SideBetType.values()) {
            game.setSideBetAmount(seat, type, 0L);
        }
        redraw();
    }

    /**
     * Draws Clear, the step hint, Lock, the stake totals and Leave; Clear and Lock act only in
     * step two.
     */
    private void drawFooter(Currency currency) {
        boolean canManageSideBets = mainBetPlaced;

        setSlot(LAYOUT.slot("clear"), CasinoGuiFrame.action(
            net.minecraft.class_1802.field_8103,
            "Clear Side Bets",
            CasinoGuiFrame.Tone.DESTRUCTIVE,
            canManageSideBets,
            CasinoGuiFrame.line(
                canManageSideBets ? "Refund every pending PP and 21+3 wager" : "This becomes available in Step 2",
                net.minecraft.class_124.field_1080
            )
        ).setCallback((index, click, action, gui) -> {
            if (canManageSideBets) {
                clearAllSideBets();
            }
        }));

        setSlot(LAYOUT.slot("footer_step"), CasinoGuiFrame.card(
            net.minecraft.class_1802.field_8251,
            "Next",
            canManageSideBets ? CasinoGuiFrame.Tone.SECONDARY : CasinoGuiFrame.Tone.DISABLED,
            CasinoGuiFrame.line(
                canManageSideBets ? "Review your optional side bets, then lock the round." : "Place the main bet to move from Step 1 to Step 2.",
                net.minecraft.class_124.field_1080
            )
        ));

        setSlot(LAYOUT.slot("lock"), CasinoGuiFrame.action(
            net.minecraft.class_1802.field_8839,
            "Lock Bets",
            CasinoGuiFrame.Tone.PRIMARY,
            canManageSideBets,
            CasinoGuiFrame.line(
                canManageSideBets ? "Start the round with the current main and side bets" : "Main bet required first",
                net.minecraft.class_124.field_1080
            ),
            CasinoGuiFrame.line("Side total: " + formatAmount(seat.getTotalSideBetAmount(), currency), net.minecraft.class_124.field_1065)
        ).setCallback((index, click, action, gui) -> {
            // Closes only when the game accepts the lock; a refused lock leaves the view open with
            // no message.
            if (canManageSideBets && game.lockSideBets(seat)) {
                close();
            }
        }));

        // Total comes from seat.getOutstandingWagerAmount, not from adding the two lines above.
        setSlot(LAYOUT.slot("footer_total"), CasinoGuiFrame.card(
            net.minecraft.class_1802.field_8287,
            "Current Stake",
            CasinoGuiFrame.Tone.SUMMARY,
            CasinoGuiFrame.line("Main: " + formatAmount(seat.getBet(), currency), net.minecraft.class_124.field_1065),
            CasinoGuiFrame.line("Side Bets: " + formatAmount(seat.getTotalSideBetAmount(), currency), net.minecraft.class_124.field_1075),
            CasinoGuiFrame.line("Total: " + formatAmount(seat.getOutstandingWagerAmount(), currency), net.minecraft.class_124.field_1054)
        ));

        setSlot(LAYOUT.slot("leave"), CasinoGuiFrame.action(
            net.minecraft.class_1802.field_8077,
            "Leave Table",
            CasinoGuiFrame.Tone.DESTRUCTIVE,
            true,
            CasinoGuiFrame.line("Stand up and abandon this seat", net.minecraft.class_124.field_1080)
        ).setCallback((index, click, action, gui) -> {
            // Leave is enabled in both steps; close() then runs onClose, whose lock check reads
            // the seat after playerLeave has acted on it.
            game.playerLeave(player);
            close();
        }));
    }

    /**
     * Balance depends on reward mode: chip value held, count of the mode's item, or the wallet
     * balance in the dealer's currency via getOrCreatePlayerAccount. Any exception is shown as 0.
     */
    private long getAvailableBalance() {
        try {
            if (game.getDealer().getRewardMode().usesChips()) {
                return CasinoChipHelper.countChipValue(player);
            }
            if (game.getDealer().getRewardMode().usesDirectItem()) {
                return ItemSettlement.countItems(player, game.getDealer().getRewardMode().item());
            }
            SqliteWalletService wallet = WalletMod.getService();
            AccountRef account = wallet.getOrCreatePlayerAccount(player.method_5667());
            return wallet.getBalance(account, game.getDealer().getCurrencyId());
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Yields null when the lookup throws; the null is passed on as is to the reward mode's
     * formatAmount and unitLabel.
     */
    private Currency getCurrency() {
        try {
            return WalletMod.getService().getCurrency(game.getDealer().getCurrencyId());
        } catch (Exception ignored) {
            return null;
        }
    }

    private String betUnitDisplay(Currency currency) {
        return game.getDealer().getRewardMode().unitLabel(currency, game.getDealer().getCurrencyId());
    }

    private String formatAmount(long amount, Currency currency) {
        return game.getDealer().getRewardMode().formatAmount(amount, currency);
    }

    @Override
    public void onTick() {
        // Closes on the first tick after the game leaves BETTING, the seat empties or its betting
        // completes, so the dashboard does not outlive this seat's betting; super.onTick is
        // skipped on that tick.
        if (game.getPhase() != BlackjackPhase.BETTING || seat.isEmpty() || seat.isBettingComplete()) {
            close();
            return;
        }
        super.onTick();
    }

    @Override
    public void onClose() {
        // Closing with a main bet in place finalizes the seat's betting with the current side bets.
        if (mainBetPlaced && seat.getBet() > 0L && !seat.isBettingComplete()) {
            // The isBettingComplete guard means a close triggered by onTick after betting has
            // completed does not lock again.
            game.lockSideBets(seat);
        }
        super.onClose();
    }

    /**
     * Prefixes each chat message with a coloured [21] tag and appends the text in the given
     * colour.
     */
    private net.minecraft.class_2561 formatMessage(String message, net.minecraft.class_124 color) {
        return net.minecraft.class_2561.method_43470("[21] ")
            .method_27692(net.minecraft.class_124.field_1077)
            .method_10852(
                net.minecraft.class_2561.method_43470(message).method_27692(color)
            );
    }
}
