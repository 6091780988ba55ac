/*
 * Drives a config screen over 36 named slots for one CasinoConfigurable. Every click callback
 * changes the configurable, calls onConfigChanged and then redraw, which rebuilds every slot from
 * current state. The lock flag is read once per redraw and captured by the callbacks, so a button
 * drawn locked stays inert until the next redraw. An optional GameToggle supplies labels, amount
 * formatting, mode cycling and extra slots, and it runs after the base slots so it can overwrite
 * them. Currencies come from the wallet service on every redraw and every cycle.
 */
package com.wallet.common;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Shared GUI for configuring casino game blocks.
 * Edits Min Bet, Max Bet, and Currency at runtime.
 */
public final class CasinoConfigGui extends SimpleGui {
    /**
     * Indexed 0 to 3 by both stepper rows in drawAmountEditors: large down, small down, small up,
     * large up.
     */
    private static final long[] STEPPER_DELTAS = {-10, -1, 1, 10};
    /**
     * Same indices as the extra_top and extra_bottom layout keys; GameToggle.extraSlots hands out
     * a copy, so callers cannot alter this array.
     */
    private static final int[] EXTRA_SLOTS = {24, 25, 26, 33, 34, 35};

    /**
     * The builder rejects out-of-range indices and duplicate keys, so a bad edit fails when the
     * class initializes. Indices not named here keep the filler pane placed by fill.
     */
    static final CasinoGuiFrame.Layout LAYOUT = CasinoGuiFrame.layout(36)
            .slot("header", 4)
            .slot("lock_status", 6)
            .slot("close", 8)
            .slot("currency_prev", 9)
            .slot("currency_card", 10)
            .slot("currency_next", 11)
            .slot("toggle", 13)
            .slot("unit_info", 15)
            .slot("hint", 17)
            .slot("min_label", 18)
            .slot("min_down_large", 19)
            .slot("min_down_small", 20)
            .slot("min_up_small", 21)
            .slot("min_up_large", 22)
            .slot("extra_top_0", 24)
            .slot("extra_top_1", 25)
            .slot("extra_top_2", 26)
            .slot("max_label", 27)
            .slot("max_down_large", 28)
            .slot("max_down_small", 29)
            .slot("max_up_small", 30)
            .slot("max_up_large", 31)
            .slot("extra_bottom_0", 33)
            .slot("extra_bottom_1", 34)
            .slot("extra_bottom_2", 35)
            .build();

    private final CasinoConfigurable configurable;
    private final SqliteWalletService wallet;
    /**
     * Null means no mode toggle: the labels are Min Bet and Max Bet, the currency arrows may be
     * used, and no extra slots are populated.
     */
    private final GameToggle gameToggle;

    /**
     * Optional per-game mode toggle.
     * When non-null, the GUI shows {@code display()} in the toggle slot and
     * calls {@code onClick(ClickType)} to change the state.
     */
    public interface GameToggle {
        /** Text describing the current mode. */
        class_2561 display();
        /** Flip / cycle the toggle state based on the click. */
        void onClick(ClickType click);
        /** True if the shared currency controls apply to this mode. */
        default boolean usesCurrencySelection() {
            return true;
        }
        /** Format a limit amount for this toggle's staking mode. */
        default String formatAmount(long amount, Currency currency) {
            // Without a known currency the raw number is shown, e.g. 250 becomes "250".
            return currency != null ? PlayerCommands.formatBalance(amount, currency) : Long.toString(amount);
        }
        /** Lore line describing the stake unit. */
        default class_2561 infoLine(Currency currency, String currencyId) {
            // Falls back to the bare stored id when the wallet does not know the currency.
            String unit = currency != null ? currency.displayName() + " (" + currency.currencyId() + ")" : currencyId;
            return class_2561.method_43470("Stake Unit: " + unit).method_27692(class_124.field_1080);
        }
        /** Label for the minimum-bet card. */
        default String minAmountLabel() {
            return "Min Bet";
        }
        /** Label for the maximum-bet card. */
        default String maxAmountLabel() {
            return "Max Bet";
        }
        /** Slot indices reserved for game extras. */
        default int[] extraSlots() {
            return EXTRA_SLOTS.clone();
        }
        /** Optional full re-population hook for any reserved slots beyond the base bet rows. */
        default void populateExtraSlots(SimpleGui gui, boolean locked, Runnable redraw) {
        }
    }

    /**
     * All slots are drawn here, before the caller opens the screen, so redraw uses the wallet
     * service immediately.
     */
    public CasinoConfigGui(class_3222 player, CasinoConfigurable configurable, GameToggle gameToggle) {
        // Passing false leaves the player's own inventory slots outside this GUI's control.
        super(class_3917.field_18666, player, false);
        this.configurable = configurable;
        this.wallet = WalletMod.getService();
        this.gameToggle = gameToggle;
        this.setTitle(class_2561.method_43470("Configure: " + configurable.getConfigDisplayName()));
        redraw();
    }

    public CasinoConfigGui(class_3222 player, CasinoConfigurable configurable) {
        this(player, configurable, null);
    }

    static CasinoGuiFrame.Layout layout() {
        return LAYOUT;
    }

    /**
     * Returns a copy so callers cannot change the deltas the steppers use.
     */
    static long[] stepperDeltas() {
        return STEPPER_DELTAS.clone();
    }

    /**
     * Rebuilds the whole screen after each change made through it, so labels, lock state and
     * button enablement reflect the configurable at that moment.
     */
    private void redraw() {
        boolean locked = this.configurable.isConfigLocked();
        List<Currency> currencies = this.getCurrencies();
        Currency currency = this.wallet.getCurrency(this.configurable.getCurrencyId());
        // When the wallet returns null for the stored id and currencies exist, the first listed
        // currency replaces it and the change is saved through onConfigChanged. With an empty list
        // the id is kept and currency stays null, so the default formatting prints raw numbers.
        if (currency == null && !currencies.isEmpty()) {
            this.configurable.setCurrencyId(currencies.getFirst().currencyId());
            this.configurable.onConfigChanged();
            currency = this.wallet.getCurrency(this.configurable.getCurrencyId());
        }
        // Without a toggle the currency controls always apply.
        boolean usesCurrencySelection = this.gameToggle == null || this.gameToggle.usesCurrencySelection();

        // Filler goes down first so any slot that later steps do not set still shows a blank pane.
        CasinoGuiFrame.fill(this, LAYOUT.size());
        CasinoGuiFrame.accent(this,
                LAYOUT.slot("header"),
                LAYOUT.slot("lock_status"),
                LAYOUT.slot("currency_card"),
                LAYOUT.slot("toggle"),
                LAYOUT.slot("unit_info"),
                LAYOUT.slot("hint"),
                LAYOUT.slot("min_label"),
                LAYOUT.slot("max_label"));

        // The header repeats mode, stake unit, both limits and lock state in one tooltip, using
        // the toggle's labels and formatting when a toggle is present.
        this.setSlot(LAYOUT.slot("header"), CasinoGuiFrame.card(class_1802.field_8529, this.configurable.getConfigDisplayName(), CasinoGuiFrame.Tone.SUMMARY,
                this.gameToggle != null ? this.gameToggle.display() : CasinoGuiFrame.line("Standard table config", class_124.field_1080),
                this.gameToggle != null ? this.gameToggle.infoLine(currency, this.configurable.getCurrencyId()) : CasinoGuiFrame.line("Currency: " + this.configurable.getCurrencyId(), class_124.field_1080),
                CasinoGuiFrame.line((this.gameToggle != null ? this.gameToggle.minAmountLabel() : "Min Bet") + ": " + this.formatAmount(this.configurable.getMinBet(), currency), class_124.field_1080),
                CasinoGuiFrame.line((this.gameToggle != null ? this.gameToggle.maxAmountLabel() : "Max Bet") + ": " + this.formatAmount(this.configurable.getMaxBet(), currency), class_124.field_1080),
                locked ? CasinoGuiFrame.line("Table in use: editing locked", class_124.field_1061) : CasinoGuiFrame.line("Use the stepper buttons below to tune limits", class_124.field_1063)));
        this.setSlot(LAYOUT.slot("lock_status"), CasinoGuiFrame.card(locked ? class_1802.field_8076 : class_1802.field_8557, locked ? "Locked" : "Editable",
                locked ? CasinoGuiFrame.Tone.DESTRUCTIVE : CasinoGuiFrame.Tone.PRIMARY,
                CasinoGuiFrame.line(locked ? "Players or a live round are using this table" : "Changes apply immediately to this table", class_124.field_1080)));
        this.setSlot(LAYOUT.slot("close"), CasinoGuiFrame.action(class_1802.field_8077, "Close", CasinoGuiFrame.Tone.DESTRUCTIVE, true,
                CasinoGuiFrame.line("Exit configuration", class_124.field_1080))
                .setCallback((idx, click, action, gui) -> this.close()));

        this.drawCurrencyControls(currencies, currency, locked, usesCurrencySelection);
        this.drawToggleControl(currency, locked);
        this.drawAmountEditors(currency, locked);
        this.setSlot(LAYOUT.slot("hint"), CasinoGuiFrame.card(class_1802.field_8251, "Editing", CasinoGuiFrame.Tone.NAVIGATION,
                CasinoGuiFrame.line("Left side edits the minimum", class_124.field_1080),
                CasinoGuiFrame.line("Bottom side edits the maximum", class_124.field_1080),
                CasinoGuiFrame.line("Reserved slots on the right stay stable for game extras", class_124.field_1063)));
        // Extras run last, so the toggle may overwrite any slot. It receives redraw so its own
        // callbacks can rebuild the screen after changing state.
        if (this.gameToggle != null) {
            this.gameToggle.populateExtraSlots(this, locked, this::redraw);
        }
    }

    private void drawCurrencyControls(List<Currency> currencies, Currency currency, boolean locked, boolean usesCurrencySelection) {
        String currentLabel = currency != null ? currency.displayName() : this.configurable.getCurrencyId();
        this.setSlot(LAYOUT.slot("currency_card"), CasinoGuiFrame.card(class_1802.field_17525, "Currency",
                usesCurrencySelection ? CasinoGuiFrame.Tone.NAVIGATION : CasinoGuiFrame.Tone.DISABLED,
                CasinoGuiFrame.line(currentLabel + " (" + this.configurable.getCurrencyId() + ")", usesCurrencySelection ? class_124.field_1054 : class_124.field_1080),
                CasinoGuiFrame.line(usesCurrencySelection ? "Use the arrows to browse available currencies" : "Current mode does not use wallet currencies", class_124.field_1080)));

        // Cycling needs an unlocked table, a mode that uses currencies, and at least two
        // currencies; with only one, the arrows would land on the same id.
        boolean canCycle = !locked && usesCurrencySelection && currencies.size() > 1;
        this.setSlot(LAYOUT.slot("currency_prev"), CasinoGuiFrame.action(class_1802.field_8236, "Previous", CasinoGuiFrame.Tone.NAVIGATION, canCycle,
                CasinoGuiFrame.line(canCycle ? "Switch to the previous currency" : "Unavailable right now", class_124.field_1080))
                .setCallback((idx, click, action, gui) -> {
                    // The flag is checked again at click time because the callback is attached
                    // even when the button is drawn disabled.
                    if (canCycle) this.cycleCurrency(true);
                }));
        this.setSlot(LAYOUT.slot("currency_next"), CasinoGuiFrame.action(class_1802.field_8107, "Next", CasinoGuiFrame.Tone.NAVIGATION, canCycle,
                CasinoGuiFrame.line(canCycle ? "Switch to the next currency" : "Unavailable right now", class_124.field_1080))
                .setCallback((idx, click, action, gui) -> {
                    if (canCycle) this.cycleCurrency(false);
                }));
    }

    private void drawToggleControl(Currency currency, boolean locked) {
        if (this.gameToggle == null) {
            this.setSlot(LAYOUT.slot("toggle"), CasinoGuiFrame.card(class_1802.field_8619, "Mode", CasinoGuiFrame.Tone.DISABLED,
                    CasinoGuiFrame.line("This table does not expose a mode toggle", class_124.field_1080)));
            this.setSlot(LAYOUT.slot("unit_info"), CasinoGuiFrame.card(class_1802.field_8407, "Stake Unit", CasinoGuiFrame.Tone.SECONDARY,
                    CasinoGuiFrame.line("Currency: " + this.configurable.getCurrencyId(), class_124.field_1080)));
            return;
        }

        this.setSlot(LAYOUT.slot("toggle"), CasinoGuiFrame.action(class_1802.field_8857, "Mode", CasinoGuiFrame.Tone.SECONDARY, !locked,
                this.gameToggle.display(),
                CasinoGuiFrame.line(!locked ? "Click to cycle the table mode" : "Locked while the table is in use", class_124.field_1080))
                .setCallback((idx, click, action, gui) -> {
                    // Order matters: apply the click, report the change, then redraw so the header
                    // and mode card show the new mode.
                    if (!locked) {
                        this.gameToggle.onClick(click);
                        this.configurable.onConfigChanged();
                        this.redraw();
                    }
                }));
        this.setSlot(LAYOUT.slot("unit_info"), CasinoGuiFrame.card(class_1802.field_8407, "Stake Unit", CasinoGuiFrame.Tone.SECONDARY,
                this.gameToggle.infoLine(currency, this.configurable.getCurrencyId())));
    }

    private void drawAmountEditors(Currency currency, boolean locked) {
        this.setSlot(LAYOUT.slot("min_label"), CasinoGuiFrame.card(class_1802.field_8397, this.gameToggle != null ? this.gameToggle.minAmountLabel() : "Min Bet", CasinoGuiFrame.Tone.SUMMARY,
                CasinoGuiFrame.line("Current: " + this.formatAmount(this.configurable.getMinBet(), currency), class_124.field_1065)));
        this.setSlot(LAYOUT.slot("max_label"), CasinoGuiFrame.card(class_1802.field_8695, this.gameToggle != null ? this.gameToggle.maxAmountLabel() : "Max Bet", CasinoGuiFrame.Tone.SUMMARY,
                CasinoGuiFrame.line("Current: " + this.formatAmount(this.configurable.getMaxBet(), currency), class_124.field_1065)));
        // Each row runs large-down, small-down, small-up, large-up to match STEPPER_DELTAS. The
        // "-10"/"+1" label strings are written separately and must be kept in step with those
        // values.
        this.drawStepper(LAYOUT.slot("min_down_large"), "-10", STEPPER_DELTAS[0], true, locked);
        this.drawStepper(LAYOUT.slot("min_down_small"), "-1", STEPPER_DELTAS[1], true, locked);
        this.drawStepper(LAYOUT.slot("min_up_small"), "+1", STEPPER_DELTAS[2], true, locked);
        this.drawStepper(LAYOUT.slot("min_up_large"), "+10", STEPPER_DELTAS[3], true, locked);
        this.drawStepper(LAYOUT.slot("max_down_large"), "-10", STEPPER_DELTAS[0], false, locked);
        this.drawStepper(LAYOUT.slot("max_down_small"), "-1", STEPPER_DELTAS[1], false, locked);
        this.drawStepper(LAYOUT.slot("max_up_small"), "+1", STEPPER_DELTAS[2], false, locked);
        this.drawStepper(LAYOUT.slot("max_up_large"), "+10", STEPPER_DELTAS[3], false, locked);
    }

    /**
     * Positive deltas get the raise icon and PRIMARY tone, negative ones the lower icon and
     * DESTRUCTIVE tone. The tooltip uses the absolute value, e.g. delta -10 reads "Lower Min Bet
     * by 10".
     */
    private void drawStepper(int slot, String label, long delta, boolean isMin, boolean locked) {
        String target = isMin ? (this.gameToggle != null ? this.gameToggle.minAmountLabel() : "Min Bet") : (this.gameToggle != null ? this.gameToggle.maxAmountLabel() : "Max Bet");
        this.setSlot(slot, CasinoGuiFrame.action(delta > 0 ? class_1802.field_8839 : class_1802.field_8197,
                label, delta > 0 ? CasinoGuiFrame.Tone.PRIMARY : CasinoGuiFrame.Tone.DESTRUCTIVE, !locked,
                CasinoGuiFrame.line((delta > 0 ? "Raise " : "Lower ") + target + " by " + Math.abs(delta), class_124.field_1080))
                .setCallback((idx, click, action, gui) -> {
                    if (!locked) this.adjustAmount(isMin, delta);
                }));
    }

    /**
     * Each limit is floored at 1 on its own, e.g. min 5 with -10 becomes 1. Nothing here compares
     * min with max; BettingConfig.load is where max is raised to at least min.
     */
    private void adjustAmount(boolean isMin, long delta) {
        if (isMin) {
            this.configurable.setMinBet(Math.max(1L, this.configurable.getMinBet() + delta));
        } else {
            this.configurable.setMaxBet(Math.max(1L, this.configurable.getMaxBet() + delta));
        }
        this.configurable.onConfigChanged();
        this.redraw();
    }

    /**
     * Looks up the current id in a freshly fetched list and steps with wrap-around. For example,
     * with 3 currencies, reverse from index 0 gives (0 - 1 + 3) % 3 = 2, and forward from index 2
     * gives 0. An id not found in the list jumps to index 0.
     */
    private void cycleCurrency(boolean reverse) {
        List<Currency> currencies = this.getCurrencies();
        // With no currencies the stored id is left untouched and nothing is redrawn.
        if (currencies.isEmpty()) return;
        int currentIdx = -1;
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).currencyId().equals(this.configurable.getCurrencyId())) {
                currentIdx = i;
                break;
            }
        }
        int nextIdx;
        if (currentIdx < 0) {
            nextIdx = 0;
        } else if (reverse) {
            nextIdx = (currentIdx - 1 + currencies.size()) % currencies.size();
        } else {
            nextIdx = (currentIdx + 1) % currencies.size();
        }
        this.configurable.setCurrencyId(currencies.get(nextIdx).currencyId());
        this.configurable.onConfigChanged();
        this.redraw();
    }

    private List<Currency> getCurrencies() {
        return this.wallet.listCurrencies();
    }

    /**
     * The toggle's formatter takes precedence; otherwise wallet formatting is used when the
     * currency is known, and the raw number when it is not.
     */
    private String formatAmount(long amount, Currency currency) {
        return this.gameToggle != null ? this.gameToggle.formatAmount(amount, currency)
                : currency != null ? PlayerCommands.formatBalance(amount, currency) : Long.toString(amount);
    }

    /**
     * The constructor has already drawn the slots, so opening shows a complete screen.
     */
    public static void open(class_3222 player, CasinoConfigurable configurable) {
        new CasinoConfigGui(player, configurable).open();
    }

    public static void open(class_3222 player, CasinoConfigurable configurable, GameToggle gameToggle) {
        new CasinoConfigGui(player, configurable, gameToggle).open();
    }
}
