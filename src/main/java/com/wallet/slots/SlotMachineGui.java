/*
 * Draws a three-reel slot machine in a 27-slot grid and turns clicks into engine calls. On each
 * onTick it updates the result-flash flag, plays sounds for the phase and reel-stop changes it
 * finds by comparing the engine with the previous tick, and then redraws every slot from engine
 * state. Decor and reel slots go through a per-slot cache, so unchanged stacks are not resent. The
 * control buttons are rebuilt on each redraw, so their callbacks capture the current phase. The
 * selected bet and the payline tier are written back to the machine after each change and before
 * every spin attempt.
 */
package com.wallet.slots;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoSound;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3917;

/**
 * Per-theme slot machine GUI with dynamic reel animation.
 * Uses flat slot indexing (0-26) with SimpleGui.
 */
public class SlotMachineGui extends SimpleGui {

    // Reel slot layout (flat indices)
    private static final int[] REEL_TOP    = {3, 4, 5};
    /**
     * A flat index is row * 9 + column, so the reels fill columns 3 to 5, and each array gives
     * that row's slot for reels 0, 1 and 2. For example, REEL_MID[2] = 14 is row 1, column 5.
     */
    private static final int[] REEL_MID    = {12, 13, 14};
    private static final int[] REEL_BOTTOM = {21, 22, 23};

    /**
     * The control slots lie outside the reel block: 1 is row 0, column 1; 10 and 16 flank the
     * reels in row 1; 19 and 25 sit in row 2 at columns 1 and 7.
     */
    private static final int SLOT_BET_DOWN = 10;
    private static final int SLOT_BET_UP   = 16;
    private static final int SLOT_PAYLINES = 1;
    private static final int SLOT_INFO     = 19;
    private static final int SLOT_SPIN     = 25;
    /**
     * This is measured in engine state-timer values: during RESULT the win glow flips whenever the
     * timer is a multiple of 5.
     */
    private static final int FLASH_INTERVAL = 5;

    private final SlotMachineEngine engine;
    private final SlotMachineBlockEntity machine;
    private final SlotMachineTheme theme;
    /**
     * The stake per line, kept within [minBet, maxBet] by adjustBet. The engine only receives it
     * when trySpin passes it to tryStartSpin.
     */
    private long selectedBet;
    private final long minBet;
    private final long maxBet;

    /**
     * The phase seen on the previous tick. Because it starts at IDLE, a GUI opened during RESULT
     * never plays the win sound, which needs a SPINNING-to-RESULT step.
     */
    private SlotMachineEngine.Phase prevPhase = SlotMachineEngine.Phase.IDLE;
    /**
     * Per-reel stop flags from the previous tick. A click sounds on a false-to-true change, so the
     * flags are cleared when the machine returns to IDLE.
     */
    private final boolean[] prevReelStopped = new boolean[3];
    /**
     * The last stack pushed for each slot index, null until that slot's first push. Only
     * setSlotIfChanged reads or writes it.
     */
    private final class_1799[] slotCache = new class_1799[27];
    private boolean flashGlowOn = true;

    /** When true, suppress all casino sounds (for past-result viewing) */
    private final boolean suppressSounds;

    /**
     * Opens with casino sounds enabled.
     */
    public SlotMachineGui(class_3222 player, SlotMachineEngine engine,
                           SlotMachineBlockEntity machine, long minBet, long maxBet) {
        this(player, engine, machine, minBet, maxBet, false);
    }

    public SlotMachineGui(class_3222 player, SlotMachineEngine engine,
                           SlotMachineBlockEntity machine, long minBet, long maxBet,
                           boolean suppressSounds) {
        super(class_3917.field_17326, player, false);
        this.engine = engine;
        this.machine = machine;
        this.theme = engine.getTheme();
        this.minBet = minBet;
        this.maxBet = maxBet;
        this.suppressSounds = suppressSounds;
        // An idle machine starts from the player's remembered preferred bet. Otherwise the bet
        // already in play is clamped: with min 10, max 100 and a current bet of 250, the selection
        // is 100.
        this.selectedBet = engine.getPhase() == SlotMachineEngine.Phase.IDLE
                ? machine.getPreferredBet(player.method_5667())
                : Math.max(minBet, Math.min(maxBet, engine.getCurrentBet()));
        this.setTitle(class_2561.method_43470("[" + theme.displayName() + "]"));
        // Stores the starting bet and the engine's current tier on the machine before the first
        // draw.
        syncRememberedSettings();

        // Fills all 27 slots so the grid is complete before the first tick.
        redraw();
    }

    @Override
    public void onTick() {
        if (engine.getPhase() == SlotMachineEngine.Phase.RESULT) {
            // With timer values 0, 5 and 10 the flag flips at each one, so glow and no-glow
            // alternate in stretches of five timer values. Outside RESULT the flag is held at
            // true.
            if (engine.getStateTimer() % FLASH_INTERVAL == 0) {
                flashGlowOn = !flashGlowOn;
            }
        } else {
            flashGlowOn = true;
        }
        // Sounds run before the redraw. They compare against prevPhase, which
        // playSoundsOnTransitions overwrites as its final step.
        playSoundsOnTransitions();
        redraw();
    }

    @Override
    public void onClose() {
        // Closing the GUI does not affect the engine state.
    }

    /**
     * Detects changes by comparing the engine's phase and reel stops with the prev* fields, then
     * stores the current values. The order matters: the reel-click check and the win check both
     * read prevPhase before the last line replaces it.
     */
    private void playSoundsOnTransitions() {
        SlotMachineEngine.Phase nowPhase = engine.getPhase();

        // Past-result viewing: only track state, don't play sounds
        if (suppressSounds) {
            // The muted path keeps prevPhase and the stop flags in step with the engine without
            // playing anything.
            if (nowPhase == SlotMachineEngine.Phase.IDLE && prevPhase != SlotMachineEngine.Phase.IDLE) {
                for (int i = 0; i < 3; i++) prevReelStopped[i] = false;
            }
            for (int i = 0; i < 3; i++) prevReelStopped[i] = engine.isReelStopped(i);
            prevPhase = nowPhase;
            return;
        }

        // Per-reel stop click sound -- during SPINNING and during RESULT
        if (nowPhase == SlotMachineEngine.Phase.SPINNING || nowPhase == SlotMachineEngine.Phase.RESULT) {
            // The flags start false, so a reel that is already stopped when the GUI first ticks in
            // SPINNING or RESULT still plays one click.
            for (int r = 0; r < 3; r++) {
                if (engine.isReelStopped(r) && !prevReelStopped[r]) {
                    CasinoSound.playToPlayer(player, theme.reelStopSound(),
                            class_3419.field_15250, 0.6f, 1.0f);
                }
                prevReelStopped[r] = engine.isReelStopped(r);
            }
        }

        // Win sound at RESULT start
        if (prevPhase == SlotMachineEngine.Phase.SPINNING
                && nowPhase == SlotMachineEngine.Phase.RESULT) {
            // This fires only on the tick that sees SPINNING followed by RESULT. A null result or
            // a LOSS plays nothing. JACKPOT plays the jackpot sound at volume 1.0, and any other
            // win plays the small-win sound at 0.7.
            SlotMachineEngine.SpinResult result = engine.getLastResult();
            if (result != null && result.outcome() != SlotMachineEngine.SpinResult.Outcome.LOSS) {
                boolean isJackpot = result.outcome() == SlotMachineEngine.SpinResult.Outcome.JACKPOT;
                CasinoSound.playToPlayer(player,
                        isJackpot ? theme.jackpotSound() : theme.smallWinSound(),
                        class_3419.field_15250, isJackpot ? 1.0f : 0.7f, 1.0f);
            }
        }

        // Detect return to IDLE
        if (nowPhase == SlotMachineEngine.Phase.IDLE && prevPhase != SlotMachineEngine.Phase.IDLE) {
            // Reset stopped tracking so next spin's reel stops are detected
            for (int r = 0; r < 3; r++) prevReelStopped[r] = false;
        }

        // Set last so that every check above compared against the previous tick's phase.
        prevPhase = nowPhase;
    }

    /**
     * Runs on every tick and after button actions. The decor glass is rebuilt each time, but the
     * cache keeps identical stacks from being resent.
     */
    private void redraw() {
        // Set all slots with cache
        for (int i = 0; i < 27; i++) {
            // Skips the nine reel slots and the five control slots, which leaves 13 decor slots.
            if (isReelSlot(i) || i == SLOT_BET_DOWN || i == SLOT_BET_UP
                    || i == SLOT_PAYLINES || i == SLOT_INFO || i == SLOT_SPIN) {
                continue; // handled below
            }
            class_1799 glass = new GuiElementBuilder(theme.decorGlass())
                    .setName(class_2561.method_43473())
                    .hideDefaultTooltip()
                    .build().getItemStack();
            setSlotIfChanged(i, glass);
        }

        // Reel columns
        drawReels();

        // Controls
        drawControls();
    }

    /**
     * Chooses a view for each reel. A spinning reel that has not stopped shows its cycle offset
     * with no glow. A stopped reel, or any reel once the phase is RESULT, shows its stop position
     * with possible win glow. Everything else shows the idle layout.
     */
    private void drawReels() {
        for (int reel = 0; reel < 3; reel++) {
            ReelStrip strip = theme.strip(reel);

            if (engine.getPhase() == SlotMachineEngine.Phase.SPINNING && !engine.isReelStopped(reel)) {
                // Spinning: show cycling symbols
                int offset = engine.getCycleOffset(reel);
                setReelColumn(reel, strip, offset, false);
            } else if (engine.isReelStopped(reel) || engine.getPhase() == SlotMachineEngine.Phase.RESULT) {
                // Stopped: show final position
                int stopPos = engine.getStopPosition(reel);
                // A negative stop position means none is set, so the reel falls back to the idle
                // layout.
                if (stopPos >= 0) {
                    setReelStopped(reel, strip, stopPos);
                } else {
                    // No stop position: show default position
                    setReelIdle(reel, strip);
                }
            } else {
                // IDLE: show default positions
                setReelIdle(reel, strip);
            }
        }
    }

    /**
     * The centre position goes in the middle row, with its neighbours above and below. At centre 0
     * the top row asks the strip for position -1, so how the strip ends are joined is left to
     * ReelStrip.at. drawReels always passes glow as false.
     */
    private void setReelColumn(int reel, ReelStrip strip, int centerPos, boolean glow) {
        SlotSymbol topSym = strip.at(centerPos - 1);
        SlotSymbol midSym = strip.at(centerPos);
        SlotSymbol botSym = strip.at(centerPos + 1);

        setSlotIfChanged(REEL_TOP[reel], symbolElement(topSym, false).build().getItemStack());
        setSlotIfChanged(REEL_MID[reel], symbolElement(midSym, glow).build().getItemStack());
        setSlotIfChanged(REEL_BOTTOM[reel], symbolElement(botSym, false).build().getItemStack());
    }

    private void setReelStopped(int reel, ReelStrip strip, int centerPos) {
        SlotSymbol topSym = strip.at(centerPos - 1);
        SlotSymbol midSym = strip.at(centerPos);
        SlotSymbol botSym = strip.at(centerPos + 1);

        // Glow on the row of the primary winning payline
        SlotMachineEngine.SpinResult last = engine.getLastResult();
        // Glow needs a result that is not a LOSS and that has a primary payline.
        boolean isWin = last != null && last.outcome() != SlotMachineEngine.SpinResult.Outcome.LOSS
                && last.primaryLine() != null;
        // Determine which row this reel is on in the winning payline
        int winRow = -1;
        if (isWin) {
            SlotMachineEngine.Payline line = last.primaryLine();
            // The payline's entry for this reel picks the row to light: 0 is the top, 1 the middle
            // and 2 the bottom. For example, an entry of 2 for reel 1 lights slot 22.
            winRow = switch (reel) {
                case 0 -> line.r0;
                case 1 -> line.r1;
                case 2 -> line.r2;
                default -> -1;
            };
        }
        // Tying glow to flashGlowOn makes the winning row blink for as long as RESULT lasts.
        boolean glowActive = isWin && flashGlowOn;
        setSlotIfChanged(REEL_TOP[reel],    symbolElement(topSym, winRow == 0 && glowActive).build().getItemStack());
        setSlotIfChanged(REEL_MID[reel],    symbolElement(midSym, winRow == 1 && glowActive).build().getItemStack());
        setSlotIfChanged(REEL_BOTTOM[reel], symbolElement(botSym, winRow == 2 && glowActive).build().getItemStack());
    }

    private void setReelIdle(int reel, ReelStrip strip) {
        // Show different default positions per reel to avoid identical appearance
        int baseOffset = (reel * 5) % strip.length();
        SlotSymbol topSym = strip.at(baseOffset - 1);
        SlotSymbol midSym = strip.at(baseOffset);
        SlotSymbol botSym = strip.at(baseOffset + 1);

        setSlotIfChanged(REEL_TOP[reel],    symbolElement(topSym, false).build().getItemStack());
        setSlotIfChanged(REEL_MID[reel],    symbolElement(midSym, false).build().getItemStack());
        setSlotIfChanged(REEL_BOTTOM[reel], symbolElement(botSym, false).build().getItemStack());
    }

    /**
     * Returns the unbuilt builder so each caller builds its own stack. Glow only adds the glint;
     * the name and the hidden tooltip are the same either way.
     */
    private GuiElementBuilder symbolElement(SlotSymbol symbol, boolean glow) {
        var builder = new GuiElementBuilder(symbol.item())
                .setName(class_2561.method_43470(symbol.displayName())
                        .method_27692(class_124.field_1068))
                .hideDefaultTooltip();
        if (glow) {
            builder.glow();
        }
        return builder;
    }

    private void drawControls() {
        // Value-stake modes get bet buttons, a balance and a payout table. Other modes get filler
        // glass and a loot listing instead.
        boolean usesValueStake = engine.getRewardMode().usesValueStake();

        // Paylines button
        SlotMachineEngine.PaylineTier tier = engine.getPaylineTier();
        // Captured when the button is drawn. Because redraw runs every tick, the callback sees a
        // phase at most one tick old.
        boolean canToggle = engine.getPhase() == SlotMachineEngine.Phase.IDLE;
        var paylineBtn = new GuiElementBuilder(class_1802.field_8251)
                .setName(class_2561.method_43470("Paylines: " + tier.displayName())
                        .method_27692(class_124.field_1054))
                .addLoreLine(class_2561.method_43470("Click to change")
                        .method_27692(class_124.field_1080))
                .addLoreLine(class_2561.method_43470(SlotMachinePresentation.costLabelText(engine, selectedBet))
                        .method_27692(usesValueStake ? class_124.field_1065 : class_124.field_1061))
                .hideDefaultTooltip();
        // Cycling saves the new tier and redraws at once rather than waiting for the next tick.
        paylineBtn.setCallback((idx, click, action, gui) -> {
            if (canToggle) { engine.cyclePaylineTier(); syncRememberedSettings(); redraw(); }
        });
        setSlot(SLOT_PAYLINES, paylineBtn.build());

        // Bet controls
        if (usesValueStake) {
            // The bet buttons go through setSlot directly, so they are resent on every redraw,
            // unlike the cached filler used in other modes.
            setSlot(SLOT_BET_DOWN, new GuiElementBuilder(class_1802.field_8197)
                    .setName(class_2561.method_43470("- Bet").method_27692(class_124.field_1061))
                    .addLoreLine(class_2561.method_43470("Current: "
                            + SlotMachinePresentation.formatAmount(engine, selectedBet)).method_27692(class_124.field_1080))
                    .hideDefaultTooltip()
                    .setCallback((idx, click, action, gui) -> adjustBet(-1))
                    .build());

            setSlot(SLOT_BET_UP, new GuiElementBuilder(class_1802.field_8839)
                    .setName(class_2561.method_43470("+ Bet").method_27692(class_124.field_1060))
                    .addLoreLine(class_2561.method_43470("Current: "
                            + SlotMachinePresentation.formatAmount(engine, selectedBet)).method_27692(class_124.field_1080))
                    .hideDefaultTooltip()
                    .setCallback((idx, click, action, gui) -> adjustBet(1))
                    .build());
        } else {
            class_1799 filler = new GuiElementBuilder(theme.decorGlass())
                    .setName(class_2561.method_43473())
                    .hideDefaultTooltip()
                    .build().getItemStack();
            setSlotIfChanged(SLOT_BET_DOWN, filler);
            setSlotIfChanged(SLOT_BET_UP, filler);
        }

        // Info panel with pattern names and payout summary
        var info = new GuiElementBuilder(class_1802.field_8407)
                .setName(class_2561.method_43470(theme.displayName()).method_27692(theme.accentColor()))
                .hideDefaultTooltip();
        if (usesValueStake) {
            // In value-stake mode the balance is read on every redraw, which means on every tick.
            long balance = getBalance();
            info.addLoreLine(class_2561.method_43470("Mode: " + SlotMachinePresentation.modeLabel(engine))
                    .method_27692(class_124.field_1075));
            info.addLoreLine(class_2561.method_43470("Balance: "
                    + SlotMachinePresentation.formatAmount(engine, balance)).method_27692(class_124.field_1060));
            info.addLoreLine(class_2561.method_43470("Bet: "
                    + SlotMachinePresentation.formatAmount(engine, selectedBet)
                    + " x " + engine.getPaylineTier().displayName()).method_27692(class_124.field_1065));
            // The total comes from engine.totalSpinCost for the selected bet and the current tier.
            info.addLoreLine(class_2561.method_43470("Total cost: "
                    + SlotMachinePresentation.formatAmount(engine, engine.totalSpinCost(selectedBet)))
                    .method_27692(class_124.field_1065));
            info.addLoreLine(class_2561.method_43470("Min: " + SlotMachinePresentation.formatAmount(engine, minBet)
                    + " | Max: " + SlotMachinePresentation.formatAmount(engine, maxBet))
                    .method_27692(class_124.field_1080));
        } else {
            info.addLoreLine(class_2561.method_43470("Mode: " + SlotMachinePresentation.modeLabel(engine))
                    .method_27692(class_124.field_1076));
            info.addLoreLine(class_2561.method_43470(SlotMachinePresentation.costLabelText(engine, selectedBet))
                    .method_27692(class_124.field_1061));
            info.addLoreLine(class_2561.method_43470("Paylines: " + engine.getPaylineTier().displayName())
                    .method_27692(class_124.field_1065));
        }

        // Result info
        SlotMachineEngine.SpinResult last = engine.getLastResult();
        // The summary of the last result stays listed until getLastResult changes, including while
        // the machine is idle.
        if (last != null) {
            SlotMachinePresentation.ResultSummary summary = SlotMachinePresentation.resultSummary(engine, last);
            info.addLoreLine(class_2561.method_43473());
            info.addLoreLine(class_2561.method_43470(summary.headline()).method_27692(summary.color()));
            for (String detail : summary.details()) {
                info.addLoreLine(class_2561.method_43470("  " + detail).method_27692(class_124.field_1080));
            }
        }

        // How to Play
        if (usesValueStake) {
            info.addLoreLine(class_2561.method_43473());
            info.addLoreLine(class_2561.method_43470(String.format("Target RTP: %.1f%%", SlotMachineBalanceManager.getTargetRtp() * 100.0)).method_27692(class_124.field_1077));
            info.addLoreLine(class_2561.method_43470("Wins pay left to right only.").method_27692(class_124.field_1063));
            info.addLoreLine(class_2561.method_43470("Lines cost 1x / 3x / 5x bet.").method_27692(class_124.field_1063));
            info.addLoreLine(class_2561.method_43470("Payouts").method_27692(class_124.field_1063));
            // Wild symbols are listed as substitutes. A non-wild symbol is listed only when its
            // three-match multiplier is positive, with the two-match value appended when that is
            // also positive. Both values pass through getDisplayedMultiplier before they are
            // shown.
            for (var sym : theme.symbols()) {
                if (sym.wild()) {
                    info.addLoreLine(class_2561.method_43470("\u2726 " + sym.displayName() + ": Substitutes any")
                            .method_27692(class_124.field_1076));
                } else if (sym.threeMatchMultiplier() > 0) {
                    double displayMult3 = SlotMachineBalanceManager.getDisplayedMultiplier(theme, sym.threeMatchMultiplier());
                    String line = String.format("3x %s: %.1fx", sym.displayName(), displayMult3);
                    if (sym.twoMatchMultiplier() > 0) {
                        double displayMult2 = SlotMachineBalanceManager.getDisplayedMultiplier(theme, sym.twoMatchMultiplier());
                        line += String.format(" (2x L->R: %.1fx)", displayMult2);
                    }
                    info.addLoreLine(class_2561.method_43470(line).method_27692(class_124.field_1080));
                }
            }
        } else {
            info.addLoreLine(class_2561.method_43473());
            info.addLoreLine(class_2561.method_43470("Loot Pool").method_27692(class_124.field_1063));
            // In loot mode a non-wild symbol is listed only when the theme's loot pools hold an
            // entry for it.
            for (var sym : theme.symbols()) {
                if (sym.wild()) {
                    info.addLoreLine(class_2561.method_43470("\u2726 " + sym.displayName() + ": Substitutes any")
                            .method_27692(class_124.field_1076));
                } else if (theme.lootPools().containsKey(sym)) {
                    info.addLoreLine(class_2561.method_43470("3x " + sym.displayName() + ": items!")
                            .method_27692(class_124.field_1080));
                }
            }
        }

        setSlot(SLOT_INFO, info.build());

        // Spin button
        boolean canSpin = engine.getPhase() == SlotMachineEngine.Phase.IDLE;
        // A spin can start only while IDLE. Otherwise the button shows a different item, name and
        // lore, and clicking it does nothing.
        String costLabel = canSpin
                ? SlotMachinePresentation.costLabelText(engine, selectedBet)
                : "Wait for reels...";
        setSlot(SLOT_SPIN, new GuiElementBuilder(canSpin ? class_1802.field_8865 : class_1802.field_8077)
                .setName(class_2561.method_43470(canSpin ? "SPIN!" : "Spinning...")
                        .method_27692(canSpin ? class_124.field_1060 : class_124.field_1080))
                .addLoreLine(class_2561.method_43470(costLabel).method_27692(class_124.field_1080))
                .hideDefaultTooltip()
                .setCallback((idx, click, action, gui) -> {
                    if (canSpin) trySpin();
                })
                .build());
    }

    /**
     * Saves the settings first, so the remembered bet and tier match this attempt even if it
     * fails. tryStartSpin returns null on success; otherwise it returns a message, which is sent
     * to the player in red after the theme name.
     */
    private void trySpin() {
        syncRememberedSettings();
        String error = engine.tryStartSpin(player, selectedBet);
        if (error != null) {
            player.method_64398(class_2561.method_43470("[" + theme.displayName() + "] ")
                    .method_27692(theme.accentColor())
                    .method_10852(class_2561.method_43470(error).method_27692(class_124.field_1061)));
        } else {
            // Spin start sound
            CasinoSound.playToPlayer(player, theme.spinTickSound(), class_3419.field_15250, 0.5f, 1.0f);
        }
    }

    /**
     * Clicks are ignored outside IDLE. The step is minBet, or 1 when minBet is below 1, and the
     * result is clamped. With min 10 and max 100, a bet of 30 goes up to 40 and a bet of 100 stays
     * 100. With min 0 the step is 1.
     */
    private void adjustBet(int direction) {
        if (engine.getPhase() != SlotMachineEngine.Phase.IDLE) return;
        long increment = Math.max(1L, minBet);
        selectedBet = Math.max(minBet, Math.min(maxBet, selectedBet + direction * increment));
        syncRememberedSettings();
        redraw();
    }

    /**
     * Stores the bet and the engine's current tier on the machine block entity, keyed by the
     * player's id.
     */
    private void syncRememberedSettings() {
        machine.rememberPlayerSettings(player.method_5667(), selectedBet, engine.getPaylineTier());
    }

    /**
     * Chip modes add up the value of the chips the player holds. Other modes read the player's
     * wallet account in the engine's currency, creating the account if needed. Any exception shows
     * a balance of 0.
     */
    private long getBalance() {
        if (engine.getRewardMode().usesChips()) {
            return CasinoChipHelper.countChipValue(player);
        }
        try {
            var svc = WalletMod.getService();
            AccountRef account = svc.getOrCreatePlayerAccount(player.method_5667());
            return svc.getBalance(account, engine.getCurrencyId());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Check if a flat slot index belongs to a reel column. */
    private boolean isReelSlot(int slot) {
        // A linear scan over nine indices, run for each decor candidate on every redraw.
        for (int s : REEL_TOP) if (s == slot) return true;
        for (int s : REEL_MID) if (s == slot) return true;
        for (int s : REEL_BOTTOM) if (s == slot) return true;
        return false;
    }

    /** Only push slot updates when the item stack actually changed. */
    private void setSlotIfChanged(int slot, class_1799 stack) {
        class_1799 prev = slotCache[slot];
        // Skips the push when the cached stack matches by method_31577 and has the same count. An
        // empty cache entry always pushes.
        if (prev != null && class_1799.method_31577(prev, stack) && prev.method_7947() == stack.method_7947()) return;
        slotCache[slot] = stack.method_7972();
        setSlot(slot, stack);
    }
}
