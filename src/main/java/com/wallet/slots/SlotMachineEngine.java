package com.wallet.slots;

import com.wallet.api.TransactionResult;
import com.wallet.cash.CasinoChipHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * State machine managing one slot machine's gameplay.
 * <p>
 * Timeline:
 * <pre>
 *   T=0              player pulls handle, bet collected, all three stop points predetermined, reels accelerate
 *   T=SPIN_UP_TICKS  reels at full speed
 *   T=REEL_1_STOP    reel 0 stops (snap to predetermined symbol)
 *   T=REEL_2_STOP    reel 1 stops — player sees first two symbols
 *   T=REEL_3_STOP    reel 2 stops — player sees the outcome
 *   [evaluate]       payout fires
 *   T=REEL_3_STOP+RESULT_DISPLAY_TICKS  result displayed, machine resets
 * </pre>
 *
 * <h3>Payline tier</h3>
 * The player can cycle through {@link PaylineTier} options before spinning.
 * Higher tiers multiply the bet cost ({@link #totalSpinCost(long)}) and evaluate
 * more lines for payouts:
 * <ul>
 *   <li>{@code SINGLE} — center row only (1× cost)</li>
 *   <li>{@code LINES} — all three rows (3× cost)</li>
 *   <li>{@code ALL} — all five paylines (5× cost)</li>
 * </ul>
 *
 * <h3>Predetermined landing</h3>
 * At the moment the handle is pulled, each stop position is sampled uniformly
 * from its own {@link ReelStrip}.  The reels
 * roll visually but snap to those symbols when they stop.  The bet is
 * collected up-front; payout is awarded immediately when the third reel
 * stops and the result resolved.
 */
public class SlotMachineEngine {

    public enum Phase { IDLE, SPINNING, RESULT }

    // ── Payline system ──────────────────────────────────────────────────

    /**
     * A payline describes which row each of the three reels lands on.
     * <p>
     * The 5 classic lines of a 3×3 grid (rows per reel, 0=top, 1=center, 2=bottom):
     * <pre>
     *   Center:         [1, 1, 1]
     *   Top:            [0, 0, 0]
     *   Bottom:         [2, 2, 2]
     *   Diagonal ↘:     [0, 1, 2]  — top-left → center → bottom-right
     *   Diagonal ↗:     [2, 1, 0]  — bottom-left → center → top-right
     * </pre>
     */
    public enum Payline {
        CENTER( 1,  1,  1),
        TOP(    0,  0,  0),
        BOTTOM( 2,  2,  2),
        DIAG_DOWN( 0,  1,  2),
        DIAG_UP(   2,  1,  0);

        /** Row that each reel lands on (0=top, 1=center, 2=bottom). */
        public final int r0, r1, r2;
        Payline(int r0, int r1, int r2) { this.r0 = r0; this.r1 = r1; this.r2 = r2; }
    }

    /**
     * How many lines are evaluated for payouts — and what it costs.
     * <ul>
     *   <li>{@code SINGLE} — center line only (bet × 1)</li>
     *   <li>{@code LINES} — top + center + bottom horizontal (bet × 3)</li>
     *   <li>{@code ALL} — all 5 paylines (bet × 5)</li>
     * </ul>
     */
    public enum PaylineTier {
        SINGLE( 1, new Payline[]{ Payline.CENTER }),
        LINES(  3, new Payline[]{ Payline.CENTER, Payline.TOP, Payline.BOTTOM }),
        /**
         * ALL uses every Payline, so adding a Payline constant also adds it to this tier without
         * changing its cost.
         */
        ALL(    5, Payline.values());

        /** Cost multiplier applied to the bet. */
        public final int costMultiplier;
        /** Payline configurations to evaluate. */
        public final Payline[] activeLines;
        PaylineTier(int costMultiplier, Payline[] activeLines) {
            this.costMultiplier = costMultiplier;
            this.activeLines = activeLines;
        }
        /** Returns the next tier in cycle order (wraps around). */
        public PaylineTier next() {
            PaylineTier[] vals = values();
            // Wraps from ALL back to SINGLE, following enum declaration order.
            return vals[(ordinal() + 1) % vals.length];
        }
        public String displayName() {
            return switch (this) {
                case SINGLE -> "1 Line (Center)";
                case LINES  -> "3 Lines (Rows)";
                case ALL    -> "5 Lines (All)";
            };
        }
    }

    private static final int SPIN_UP_TICKS        = 10;
    // Reels stop at staggered intervals.
    private static final int FULL_SPEED_TICKS_1   = 10;
    private static final int FULL_SPEED_TICKS_2   = 25;
    private static final int FULL_SPEED_TICKS_3   = 40;
    private static final int DECEL_TICKS          = 12;
    private static final int REEL_1_STOP          = 32;
    private static final int REEL_2_STOP          = 47;
    private static final int REEL_3_STOP          = 62;
    private static final int RESULT_DISPLAY_TICKS = 60;
    private static final int FASTEST_INTERVAL     = 2;
    private static final int SLOWEST_INTERVAL     = 8;

    private final SlotMachineTheme theme;
    private final String currencyId;
    private final SlotRewardMode rewardMode;
    private final class_5819 random;

    private Phase phase = Phase.IDLE;
    private int stateTimer;
    private long currentBet;
    private PaylineTier paylineTier = PaylineTier.SINGLE; // default: center line only

    private final SlotSymbol[] finalSymbols     = new SlotSymbol[3];
    private final int[] finalStopPositions       = new int[3];
    private final int[] cycleOffsets             = new int[3];
    private final int[] cycleCooldown            = new int[3];
    private final boolean[] reelStopped          = new boolean[3];

    @Nullable private SpinResult lastResult;
    @Nullable private class_3222 activePlayer;

    private final SlotMachineWalletHelper walletHelper;

    public SlotMachineEngine(SlotMachineTheme theme, String currencyId, SlotRewardMode rewardMode) {
        this(theme, currencyId, rewardMode, new SlotMachineWalletHelper());
    }

    /**
     * Constructor that injects a custom {@link SlotMachineWalletHelper}.
     */
    public SlotMachineEngine(SlotMachineTheme theme, String currencyId, SlotRewardMode rewardMode,
                              SlotMachineWalletHelper walletHelper) {
        this.theme = theme;
        this.currencyId = currencyId;
        this.rewardMode = rewardMode;
        this.walletHelper = walletHelper;
        this.random = class_5819.method_43047();
    }

    // ── Public API ──────────────────────────────────────────────────────

    public Phase getPhase() { return phase; }
    public int getStateTimer() { return stateTimer; }
    public SlotMachineTheme getTheme() { return theme; }
    public String getCurrencyId() { return currencyId; }
    public long getCurrentBet() { return currentBet; }
    public SlotRewardMode getRewardMode() { return rewardMode; }
    public PaylineTier getPaylineTier() { return paylineTier; }
    @Nullable public SpinResult getLastResult() { return lastResult; }
    @Nullable public class_3222 getActivePlayer() { return activePlayer; }

    /**
     * Cycles to the next payline tier.  Only meaningful in the IDLE phase.
     * The tier change is immediate; the bet cost updates accordingly.
     */
    public void cyclePaylineTier() {
        if (phase == Phase.IDLE) {
            paylineTier = paylineTier.next();
        }
    }

    /** Sets the payline tier directly. Only meaningful in the IDLE phase. */
    public void setPaylineTier(PaylineTier tier) {
        if (phase == Phase.IDLE && tier != null) {
            paylineTier = tier;
        }
    }

    /** Returns the total bet cost (bet × payline tier multiplier) in currency. */
    public long totalSpinCost(long bet) {
        // With a bet of 10, SINGLE costs 10, LINES 30 and ALL 50.
        return bet * paylineTier.costMultiplier;
    }

    /** Returns the total item cost (configured count × payline tier multiplier). */
    public int totalItemCost() {
        return theme.spinCostCount() * paylineTier.costMultiplier;
    }

    @Nullable public SlotSymbol getFinalSymbol(int reel) {
        return (reel >= 0 && reel < 3 && reelStopped[reel]) ? finalSymbols[reel] : null;
    }

    public int getStopPosition(int reel) {
        return (reel >= 0 && reel < 3 && reelStopped[reel]) ? finalStopPositions[reel] : -1;
    }

    public int getCycleOffset(int reel) {
        return reel >= 0 && reel < 3 ? cycleOffsets[reel] : 0;
    }

    public int getCurrentCycleInterval(int reel) {
        if (reel >= 0 && reel < 3 && !reelStopped[reel]) return computeCycleInterval(reel);
        return 0;
    }

    public boolean isReelStopped(int reel) {
        return reel >= 0 && reel < 3 && reelStopped[reel];
    }

    @Nullable
    public String tryStartSpin(class_3222 player, long bet) {
        if (phase != Phase.IDLE) return "Machine is busy.";

        if (rewardMode.usesValueStake()) {
            if (bet <= 0) return "Bet must be positive.";
            long totalCost = totalSpinCost(bet);
            String error = collectBet(player, totalCost);
            if (error != null) return error;
            // currentBet stores the per-line bet; the collected amount is that bet times the tier
            // multiplier.
            currentBet = bet;
        } else {
            if (theme.spinCostItem() == null) {
                return "This theme has no item cost configured.";
            }
            int needed = totalItemCost();
            // Counts are checked across the whole inventory before any removal, so removeItems is
            // never asked for more than the player holds.
            if (!hasItems(player, theme.spinCostItem(), needed)) {
                String itemName = new class_1799(theme.spinCostItem()).method_7964().getString();
                return "Need " + needed + "x " + itemName + ".";
            }
            removeItems(player, theme.spinCostItem(), needed);
            currentBet = 0;
        }

        activePlayer = player;
        stateTimer = 0;
        phase = Phase.SPINNING;

        for (int i = 0; i < 3; i++) {
            finalSymbols[i] = null;
            finalStopPositions[i] = -1;
            cycleOffsets[i] = 0;
            // Starting the cooldown at SLOWEST_INTERVAL means the first symbol advance comes after
            // eight ticks, matching the slow end of the spin-up ramp.
            cycleCooldown[i] = SLOWEST_INTERVAL;
            reelStopped[i] = false;
        }

        // All three stops are drawn here, before any reel moves; the tick loop only animates, so
        // the outcome is fixed the moment the bet is taken.
        for (int i = 0; i < 3; i++) {
            ReelStrip strip = theme.strip(i);
            int pos = random.method_43048(strip.length());
            finalStopPositions[i] = pos;
            finalSymbols[i] = strip.at(pos);
        }

        return null;
    }

    public void tick() {
        switch (phase) {
            case SPINNING -> tickSpinning();
            case RESULT -> tickResult();
            default -> {}
        }
    }

    /**
     * Refunds only during SPINNING; once the last reel stops the result is already paid, so cancel
     * in RESULT just resets.
     */
    public void cancel() {
        if (phase == Phase.SPINNING && activePlayer != null) {
            if (rewardMode.usesValueStake()) {
                if (currentBet > 0) {
                    // The refund uses the current tier, which cannot change mid-spin because tier
                    // setters only act in IDLE.
                    payPlayer(activePlayer, totalSpinCost(currentBet), "Slot machine refund");
                }
            } else {
                if (theme.spinCostItem() != null) {
                    int refundCount = totalItemCost();
                    if (refundCount > 0) {
                        class_1799 refund = new class_1799(theme.spinCostItem(), refundCount);
                        // If the inventory cannot take the refund, it is dropped at the player
                        // instead of being lost.
                        if (!activePlayer.method_31548().method_7394(refund)) {
                            activePlayer.method_7328(refund, false);
                        }
                    }
                }
            }
        }
        resetToIdle();
    }

    /**
     * Starts a spin without a player, e.g. from a redstone signal. Succeeds only
     * when the machine is idle. No player, no bet, no win, no refund. Same
     * three-stop behaviour as a real spin (reads the theme's strips directly),
     * reusing the normal spin timeline.
     */
    public boolean startRedstoneSpin() {
        if (phase != Phase.IDLE) return false;

        activePlayer = null;
        currentBet = 0L;
        stateTimer = 0;
        phase = Phase.SPINNING;

        for (int i = 0; i < 3; i++) {
            finalSymbols[i] = null;
            finalStopPositions[i] = -1;
            cycleOffsets[i] = 0;
            cycleCooldown[i] = SLOWEST_INTERVAL;
            reelStopped[i] = false;
        }

        for (int i = 0; i < 3; i++) {
            ReelStrip strip = theme.strip(i);
            int pos = random.method_43048(strip.length());
            finalStopPositions[i] = pos;
            finalSymbols[i] = strip.at(pos);
        }
        return true;
    }

    // ── Tick logic ──────────────────────────────────────────────────────

    private void tickSpinning() {
        stateTimer++;

        for (int i = 0; i < 3; i++) {
            if (!reelStopped[i]) {
                cycleCooldown[i]--;
                if (cycleCooldown[i] <= 0) {
                    cycleOffsets[i]++;
                    cycleCooldown[i] = computeCycleInterval(i);
                }
            }
        }

        // Exact equality is used, so stateTimer must be advanced by one per tick; jumping past a
        // stop tick would leave that reel spinning.
        if (stateTimer == REEL_1_STOP) reelStopped[0] = true;
        if (stateTimer == REEL_2_STOP) reelStopped[1] = true;
        // Evaluation and payout happen on the same tick the last reel stops; the phase moves to
        // RESULT only after the award, so tick() never evaluates twice.
        if (stateTimer == REEL_3_STOP) {
            reelStopped[2] = true;
            lastResult = evaluate();
            awardResult(lastResult);
            phase = Phase.RESULT;
            stateTimer = 0;
        }
    }

    private int computeCycleInterval(int reel) {
        int reelStop = switch (reel) {
            case 0 -> REEL_1_STOP;
            case 1 -> REEL_2_STOP;
            default -> REEL_3_STOP;
        };
        // The stop ticks here must match the REEL_n_STOP checks in tickSpinning, or a reel would
        // slow down at a different tick than it halts.
        int decelStart = reelStop - DECEL_TICKS;
        // Spin-up ramp: at timer 0 the interval is 8, at 5 it is round(8 - 6*0.5) = 5, and at 10
        // it reaches FASTEST_INTERVAL of 2.
        if (stateTimer <= SPIN_UP_TICKS) {
            float progress = stateTimer / (float) SPIN_UP_TICKS;
            return Math.round(SLOWEST_INTERVAL + (FASTEST_INTERVAL - SLOWEST_INTERVAL) * progress);
        }
        // Deceleration starts DECEL_TICKS before each reel's own stop, so reel 0 slows from tick
        // 20, reel 1 from 35 and reel 2 from 50, each reaching 8 at its stop.
        if (stateTimer >= decelStart) {
            float progress = (stateTimer - decelStart) / (float) DECEL_TICKS;
            return Math.round(FASTEST_INTERVAL + (SLOWEST_INTERVAL - FASTEST_INTERVAL) * progress);
        }
        return FASTEST_INTERVAL;
    }

    private void tickResult() {
        stateTimer++;
        if (stateTimer >= RESULT_DISPLAY_TICKS) {
            resetToIdle();
        }
    }

    private void resetToIdle() {
        phase = Phase.IDLE;
        stateTimer = 0;
        activePlayer = null;
        currentBet = 0;
    }

    // ── Win evaluation ──────────────────────────────────────────────────

    /**
     * Builds a 3×3 display grid ({@code grid[row][reel]}) from the three
     * reel stop positions.  For reel {@code r}, the view window is
     * {@code [stop−1, stop, stop+1]} — so {@code grid[0][r]} is the symbol
     * above the center, {@code grid[1][r]} is the center, and {@code grid[2][r]}
     * is the symbol below.
     */
    public SlotSymbol[][] buildGrid() {
        SlotSymbol[][] grid = new SlotSymbol[3][3];
        for (int reel = 0; reel < 3; reel++) {
            ReelStrip strip = theme.strip(reel);
            int stop = finalStopPositions[reel];
            // The view window relies on strip.at accepting stop-1 and stop+1, including -1 and
            // length when the stop is at either end of the strip.
            grid[0][reel] = strip.at(stop - 1); // top row
            grid[1][reel] = strip.at(stop);     // center row (classic line)
            grid[2][reel] = strip.at(stop + 1); // bottom row
        }
        return grid;
    }

    private SpinResult evaluate() {
        return evaluateGrid(buildGrid());
    }

    /**
     * Evaluates a 3×3 symbol grid against all active paylines using the given bet.
     * <p>
     * For each payline in the current {@link PaylineTier}, reads the three
     * symbols at that line's row offsets ({@code grid[row][reelIndex]}),
     * finds contiguous matching runs (left-to-right) and applies wild symbol
     * rules.  The result includes the best single payline's
     * outcome and total payout across all winning lines.
     */
    SpinResult evaluateGridForTesting(SlotSymbol[][] grid, long bet) {
        // Overwrites the live bet field, so this must not be called while a spin is in progress.
        this.currentBet = bet; // set for payout calculation
        return evaluateGrid(grid);
    }

    private SpinResult evaluateGrid(SlotSymbol[][] grid) {
        long spinCost = rewardMode.usesValueStake() ? totalSpinCost(currentBet) : 0;

        if (rewardMode.usesValueStake()) {
            // Track the best-payout match across all active paylines.
            List<SpinResult.LineResult> winningLines = new ArrayList<>();
            long totalPayout = 0;

            // The "primary" line — the one with the highest outcome,
            // breaking ties by payout then match count.
            SpinResult.Outcome bestOutcome = SpinResult.Outcome.LOSS;
            SlotSymbol bestSymbol = null;
            int bestMatchCount = 0;
            Payline primaryLine = null;
            long bestPayout = 0;
            for (Payline line : paylineTier.activeLines) {
                SlotSymbol s0 = grid[line.r0][0];
                SlotSymbol s1 = grid[line.r1][1];
                SlotSymbol s2 = grid[line.r2][2];

                SpinResult.LineResult lineResult = evaluateLine(s0, s1, s2, line);
                if (lineResult != null) {
                    winningLines.add(lineResult);
                    totalPayout += lineResult.payout();
                    // Track best line for summary fields
                    if (isBetterPrimaryLine(lineResult, bestOutcome, bestPayout, bestMatchCount)) {
                        bestOutcome = lineResult.outcome();
                        bestSymbol = lineResult.matchedSymbol();
                        bestMatchCount = lineResult.matchCount();
                        primaryLine = lineResult.payline();
                        bestPayout = lineResult.payout();
                    }
                }
            }

            // netDelta is negative when the summed line payouts are below the tier-scaled cost,
            // even if some lines won.
            long netDelta = totalPayout - spinCost;
            if (!winningLines.isEmpty()) {
                return new SpinResult(bestOutcome, bestSymbol, bestMatchCount,
                    List.of(), spinCost, totalPayout, netDelta, winningLines.size(),
                    List.copyOf(winningLines), primaryLine);
            }
            return new SpinResult(SpinResult.Outcome.LOSS, null, 0,
                List.of(), spinCost, 0, -spinCost, 0, List.of(), null);

        } else {
            // Item-reward mode: evaluate each active line for loot.
            List<class_1799> allRewards = new ArrayList<>();
            List<SpinResult.LineResult> winningLines = new ArrayList<>();

            SpinResult.Outcome bestOutcome = SpinResult.Outcome.LOSS;
            SlotSymbol bestSymbol = null;
            int bestMatchCount = 0;
            Payline primaryLine = null;

            for (Payline line : paylineTier.activeLines) {
                SlotSymbol s0 = grid[line.r0][0];
                SlotSymbol s1 = grid[line.r1][1];
                SlotSymbol s2 = grid[line.r2][2];

                SpinResult.LineResult lineResult = evaluateLine(s0, s1, s2, line);
                if (lineResult != null) {
                    winningLines.add(lineResult);
                    allRewards.addAll(lineResult.itemRewards());

                    // Loot lines carry zero payout, so passing 0 makes ties fall through to match
                    // count.
                    if (isBetterPrimaryLine(lineResult, bestOutcome, 0, bestMatchCount)) {
                        bestOutcome = lineResult.outcome();
                        bestSymbol = lineResult.matchedSymbol();
                        bestMatchCount = lineResult.matchCount();
                        primaryLine = lineResult.payline();
                    }
                }
            }

            if (!allRewards.isEmpty()) {
                return new SpinResult(bestOutcome, bestSymbol, bestMatchCount,
                    List.copyOf(allRewards), 0, 0, 0, winningLines.size(),
                    List.copyOf(winningLines), primaryLine);
            }
            return new SpinResult(SpinResult.Outcome.LOSS, null, 0,
                List.of(), 0, 0, 0, 0, List.of(), null);
        }
    }

    /**
     * Evaluates a single payline's symbols and returns its result, or null
     * if no match was found.
     * <p>
     * Reads the three symbols at columns 0–2, finds contiguous runs, and
     * applies wild-match rules.  The longest run of 3 that starts from
     * column 0 takes priority; if no 3-run exists, a 2-run at columns
     * 0–1 is accepted (classic behavior: reel 0 and reel 1 must match).
     */
    @Nullable
    private SpinResult.LineResult evaluateLine(SlotSymbol s0, SlotSymbol s1, SlotSymbol s2, Payline line) {
        // All three pairs are checked because a wild in the middle would match two different outer
        // symbols; s0 against s2 rejects that case.
        if (symbolsMatch(s0, s1) && symbolsMatch(s1, s2) && symbolsMatch(s0, s2)) {
            SlotSymbol resolved = resolveNonWild(s0, s1, s2);
            return resolveReward(resolved, 3, line);
        }
        // A two-symbol win only counts on reels 0 and 1; a pair on reels 1 and 2 pays nothing.
        if (symbolsMatch(s0, s1)) {
            return resolveReward(resolveNonWild(s0, s1), 2, line);
        }
        return null;
    }

    private static boolean symbolsMatch(SlotSymbol a, SlotSymbol b) {
        return a == b || a.wild() || b.wild();
    }

    private SlotSymbol resolveNonWild(SlotSymbol s0, SlotSymbol s1, SlotSymbol s2) {
        if (!s0.wild()) return s0;
        if (!s1.wild()) return s1;
        if (!s2.wild()) return s2;
        return firstNonWild();
    }

    private SlotSymbol resolveNonWild(SlotSymbol a, SlotSymbol b) {
        if (!a.wild()) return a;
        if (!b.wild()) return b;
        return firstNonWild();
    }

    /**
     * When every symbol on the line is wild, the line is paid as this symbol, which is also the
     * one treated as the jackpot symbol.
     */
    private SlotSymbol firstNonWild() {
        for (SlotSymbol s : theme.symbols()) {
            if (!s.wild()) return s;
        }
        // Fallback when the theme has only wild symbols; it assumes symbols() is non-empty.
        return theme.symbols().getFirst();
    }

    @Nullable
    private SpinResult.LineResult resolveReward(SlotSymbol matched, int matchCount, Payline line) {
        // Converting a wild here makes an all-wild line pay and classify as the jackpot symbol.
        if (matched.wild()) matched = firstNonWild();

        if (rewardMode.usesValueStake()) {
            // ── Value-stake reward mode ──
            // Getting 2 of a symbol on a line pays its two-match multiplier.
            // Getting 3 of a symbol on a line pays its three-match multiplier.
            // firstNonWild is the jackpot symbol.
            int multiplier = matchCount == 3 ? matched.threeMatchMultiplier() : matched.twoMatchMultiplier();
            if (multiplier <= 0) return null;

            // currentBet is the per-line bet, not the tier total; with a bet of 10 and a
            // multiplier of 5, each winning line pays 50 before scaling, and lines add together.
            long rawPayout = currentBet * multiplier;
            long payout = SlotMachineBalanceManager.scalePayout(theme, rawPayout);
            // A line whose scaled payout is zero is treated as no win, so it does not appear in
            // winningLines.
            if (payout <= 0) return null;

            SpinResult.Outcome outcome;
            if (matchCount == 3 && matched == firstNonWild()) {
                outcome = SpinResult.Outcome.JACKPOT;
            } else if (matchCount == 3) {
                outcome = SpinResult.Outcome.BIG_WIN;
            } else {
                outcome = SpinResult.Outcome.SMALL_WIN;
            }
            return new SpinResult.LineResult(line, matched, matchCount, List.of(), payout, outcome);
        } else {
            // Loot reward mode — only fires on 3-of-a-kind.
            if (matchCount < 3) return null;

            List<LootEntry> pool = theme.lootPools().get(matched);
            if (pool == null || pool.isEmpty()) return null;

            LootEntry entry = weightedRandomLoot(pool);
            // The count is drawn between minCount and maxCount as given by the entry.
            int count = random.method_39332(entry.minCount(), entry.maxCount());

            class_1799 reward;
            // The factory needs the player's server registries, so with no player (a redstone
            // spin) the plain item path is used instead.
            if (entry.stackFactory() != null && activePlayer != null) {
                // Per-stack customizable loot — pass the server's registry access so the
                // factory can resolve data-driven registries (e.g. potion entries with custom
                // effects/colors, enchantments, firework explosions).
                reward = entry.stackFactory().apply(activePlayer.method_51469().method_30349());
                reward.method_7939(count);
            } else {
                reward = new class_1799(entry.item(), count);
            }

            // The first non-wild symbol is the jackpot symbol.
            boolean isJackpot = (matched == firstNonWild());
            return new SpinResult.LineResult(line, matched, matchCount, List.of(reward), 0,
                isJackpot ? SpinResult.Outcome.JACKPOT : SpinResult.Outcome.LOOT_WIN);
        }
    }

    // ── Award ───────────────────────────────────────────────────────────

    private void awardResult(SpinResult result) {
        // Redstone spins have no player, so their results are evaluated for display but never
        // paid.
        if (activePlayer == null) return;
        if (result.grossPayout() > 0) {
            payPlayer(activePlayer, result.grossPayout(),
                "Slot machine win: " + result.matchCount() + "x " +
                    (result.matchedSymbol() != null ? result.matchedSymbol().displayName() : ""));
        }
        for (class_1799 reward : result.itemRewards()) {
            if (!reward.method_7960()) {
                // A copy is handed to the inventory because inserting can consume the stack, and
                // the result record keeps its own reward list.
                class_1799 copy = reward.method_7972();
                if (!activePlayer.method_31548().method_7394(copy)) {
                    activePlayer.method_7328(copy, false);
                }
            }
        }
    }

    // ── Wallet helpers ──────────────────────────────────────────────────

    @Nullable
    private String collectBet(class_3222 player, long amount) {
        if (rewardMode.usesChips()) {
            TransactionResult result = CasinoChipHelper.collectValue(player, amount);
            return result.success() ? null : result.message();
        }
        TransactionResult result = walletHelper.collectBet(
            player.method_5667(), currencyId, amount,
            "Slot machine spin (" + theme.displayName() + ")");
        return result.success() ? null : result.message();
    }

    private void payPlayer(class_3222 player, long amount, String memo) {
        // Zero and negative amounts are ignored, so no wallet or chip call is made for them.
        if (amount <= 0) return;
        if (rewardMode.usesChips()) {
            CasinoChipHelper.giveValue(player, amount, null);
            return;
        }
        walletHelper.payPlayer(player.method_5667(), currencyId, amount, memo, null);
    }

    // ── Item helpers ────────────────────────────────────────────────────

    private static boolean hasItems(class_3222 player, class_1792 item, int count) {
        int found = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) {
                found += stack.method_7947();
                if (found >= count) return true;
            }
        }
        return false;
    }

    private static void removeItems(class_3222 player, class_1792 item, int count) {
        int remaining = count;
        // Stops as soon as the required count is taken, leaving later stacks untouched.
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) {
                int take = Math.min(remaining, stack.method_7947());
                stack.method_7934(take);
                remaining -= take;
            }
        }
    }

    // ── Weighted loot ───────────────────────────────────────────────────

    private LootEntry weightedRandomLoot(List<LootEntry> pool) {
        int totalWeight = 0;
        for (LootEntry e : pool) totalWeight += e.weight();
        // Rolls in [0, totalWeight) and subtracts weights in order; with weights 3 and 1, rolls
        // 0–2 give the first entry and 3 gives the second.
        int roll = random.method_43048(totalWeight);
        for (LootEntry e : pool) {
            roll -= e.weight();
            if (roll < 0) return e;
        }
        // Reached only when the loop finds no entry, so the last entry is returned.
        return pool.getLast();
    }

    // ── Best-line selection ────────────────────────────────────────────

    /**
     * Returns {@code true} if the candidate {@link SpinResult.LineResult}
     * should replace the current best when choosing the "primary" line
     * for summary display.
     * <p>
     * Ordering: higher outcome ordinal wins (LOOT_WIN > JACKPOT > BIG_WIN > SMALL_WIN > LOSS).
     * Ties broken by payout, then match count.
     */
    private static boolean isBetterPrimaryLine(SpinResult.LineResult candidate,
                                               SpinResult.Outcome bestOutcome,
                                               long bestPayout,
                                               int bestMatchCount) {
        // Comparison is by enum ordinal, so reordering Outcome changes which line is reported as
        // primary.
        if (candidate.outcome().ordinal() != bestOutcome.ordinal()) {
            return candidate.outcome().ordinal() > bestOutcome.ordinal();
        }
        // Same outcome tier — compare payout (currency mode) or match count (loot mode).
        if (candidate.payout() != bestPayout) {
            return candidate.payout() > bestPayout;
        }
        return candidate.matchCount() > bestMatchCount;
    }

    // ── Result record ───────────────────────────────────────────────────

    /**
     * Result of a single spin — carries both per-line details and aggregate totals.
     * <p>
     * The summary fields ({@code outcome}, {@code matchCount}, {@code matchedSymbol},
     * etc.) reflect the <b>best</b> single payline result (highest tier or payout).
     * The {@code winningLines}
     * list holds every active payline that individually paid out, and
     * {@code grossPayout} is the <b>sum</b> across all winning lines.
     */
    public record SpinResult(
        SpinResult.Outcome outcome,
        @Nullable SlotSymbol matchedSymbol,
        int matchCount,
        List<class_1799> itemRewards,
        long spinCost,
        long grossPayout,
        long netDelta,
        // Per-line payline results (one entry per winning line)
        int winningLineCount,
        List<SpinResult.LineResult> winningLines,
        @Nullable Payline primaryLine
    ) {
        public SpinResult {
            // Both lists are copied so the record cannot be changed through the lists it was built
            // from.
            itemRewards = List.copyOf(itemRewards);
            winningLines = List.copyOf(winningLines);
        }

        /** Matched symbol of the best winning line. */
        @Nullable public SlotSymbol matchedSymbol() { return matchedSymbol; }
        @Nullable public Payline primaryLine() { return primaryLine; }

        /**
         * Detailed result for a single payline.
         */
        public record LineResult(
            Payline payline,
            @Nullable SlotSymbol matchedSymbol,
            int matchCount,
            List<class_1799> itemRewards,
            long payout,
            Outcome outcome
        ) {
            public LineResult {
                itemRewards = List.copyOf(itemRewards);
            }
            @Nullable public SlotSymbol matchedSymbol() { return matchedSymbol; }
        }
        public enum Outcome {
            LOSS,
            SMALL_WIN,  // 2-match: small payout
            BIG_WIN,   // 3-match of any non-jackpot symbol
            JACKPOT,   // 3-match of the jackpot symbol
            LOOT_WIN    // 3-match of any symbol in item-reward mode
        }
    }
}
