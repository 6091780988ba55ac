package com.wallet.roulette;

import com.wallet.common.CasinoRewardMode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * European roulette table: bets are placed, then one spin resolves all of them.
 *
 * <p>Spin timeline (80 ticks), as reported by {@link #getBallPhase()}:
 * <pre>
 *   [0..17]  Fast spin   (18 ticks)
 *   [18..37] Slow down   (20 ticks)
 *   [38..54] Ball drop   (17 ticks)
 *   [55..73] Bounce      (19 ticks): damped oscillation ±bounceAmplitude
 *   [74..79] Settled     ( 6 ticks): ball on winner
 * </pre>
 */
public class RouletteEngine {
    // ── Timeline constants ────────────────────────────────────────────────────
    private static final int SPIN_TICKS   = 80;
    /**
     * Number of ticks the RESULT phase lasts before the engine returns to IDLE.
     */
    private static final int RESULT_TICKS = 60;

    // Sub-phase end timestamps (exclusive).
    private static final int FAST_END   = 18; // 0.9 s fast spin
    private static final int SLOW_END   = 38; // 1 s deceleration
    private static final int SMOOTH_END = 55; // refined smooth drop
    private static final int BOUNCE_END = 74; // damped bounces onto winner
    // SETTLED  = BOUNCE_END … SPIN_TICKS  (0.3 s glued to winner)

    /**
     * Exponential decay constant for the bounce oscillation.
     * Each tick the bounce amplitude is scaled by e^(-0.14).
     */
    private static final double BOUNCE_DECAY = 0.14;

    /**
     * Angular frequency for the bounce (rad/tick).
     * One full oscillation period = 2π / this ≈ 9.1 ticks.
     */
    private static final double BOUNCE_FREQ = 0.6911503837897545;

    public enum Phase {
        IDLE,
        SPINNING,
        RESULT
    }

    /** Sub-phases visible to the renderer, used for animation/audio triggers. */
    public enum BallPhase {
        FAST_SPIN,  // ticks 0..17 – full-speed orbit
        SLOWING,    // ticks 18..37 – deceleration
        DROPPING,   // ticks 38..54 – smooth drop to track
        BOUNCING,   // ticks 55..73 – damped oscillation onto winner
        SETTLED     // ticks 74..79 – locked on winner
    }

    private final String currencyId;
    private final long minBet;
    private final long maxBet;
    private final CasinoRewardMode rewardMode;
    private final class_5819 random;

    private final LinkedHashMap<RouletteBet, Long> pendingBets = new LinkedHashMap<>();

    private Phase phase = Phase.IDLE;
    private int stateTimer;

    /** Pocket number currently under the ball. */
    private int trackedPocketNumber;

    @Nullable
    private Integer winningNumber;
    @Nullable
    private RouletteSpinResult lastResult;
    @Nullable
    private String lastSettlementError;

    /**
     * Per-tick pocket numbers for the entire 80-tick spin.
     * Non-null only during {@link Phase#SPINNING}.
     */
    private int @Nullable [] spinPath;

    public RouletteEngine(String currencyId, long minBet, long maxBet) {
        this(currencyId, minBet, maxBet, CasinoRewardMode.CURRENCY, class_5819.method_43047());
    }

    public RouletteEngine(String currencyId, long minBet, long maxBet, CasinoRewardMode rewardMode) {
        this(currencyId, minBet, maxBet, rewardMode, class_5819.method_43047());
    }

    public RouletteEngine(String currencyId, long minBet, long maxBet, CasinoRewardMode rewardMode, class_5819 random) {
        this.currencyId = currencyId;
        // minBet is at least 1 and maxBet is never below minBet, so the table range is never
        // empty.
        this.minBet = Math.max(1L, minBet);
        this.maxBet = Math.max(this.minBet, maxBet);
        this.rewardMode = rewardMode;
        this.random = random;
    }

    // ── Public queries ────────────────────────────────────────────────────────

    public Phase getPhase() {
        return phase;
    }

    public int getStateTimer() {
        return stateTimer;
    }

    public static int phaseDurationTicks(Phase phase) {
        return switch (phase) {
            case IDLE     -> 0;
            case SPINNING -> SPIN_TICKS;
            case RESULT   -> RESULT_TICKS;
        };
    }

    public static int phaseTicksRemaining(Phase phase, int stateTimer) {
        // A negative timer is treated as 0, so the result stays within [0, phase duration].
        return Math.max(0, phaseDurationTicks(phase) - Math.max(0, stateTimer));
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public long getMinBet() {
        return minBet;
    }

    public long getMaxBet() {
        return maxBet;
    }

    public CasinoRewardMode getRewardMode() {
        return rewardMode;
    }

    /**
     * The pocket number currently under the ball, or the winning number
     * once settled. Use this for wheel-texture highlighting.
     */
    public int getTrackedPocketNumber() {
        return trackedPocketNumber;
    }

    /**
     * Same as {@link #getTrackedPocketNumber()}.
     */
    public int getHighlightedNumber() {
        return getTrackedPocketNumber();
    }

    @Nullable
    public RouletteSpinResult getLastResult() {
        return lastResult;
    }

    @Nullable
    public String getLastSettlementError() {
        return lastSettlementError;
    }

    public void setLastSettlementError(@Nullable String lastSettlementError) {
        this.lastSettlementError = lastSettlementError;
    }

    /**
     * Returns the current animation sub-phase, or null when idle/result.
     * Useful for triggering audio cues or brief flash effects.
     */
    @Nullable
    public BallPhase getBallPhase() {
        // The renderer gets null outside SPINNING, so audio cues fire only during the 80 spin
        // ticks.
        if (phase != Phase.SPINNING) return null;
        if (stateTimer < FAST_END)   return BallPhase.FAST_SPIN;
        if (stateTimer < SLOW_END)   return BallPhase.SLOWING;
        if (stateTimer < SMOOTH_END) return BallPhase.DROPPING;
        if (stateTimer < BOUNCE_END) return BallPhase.BOUNCING;
        return BallPhase.SETTLED;
    }

    // ── Bet management ────────────────────────────────────────────────────────

    public Map<RouletteBet, Long> getPendingBets() {
        return Collections.unmodifiableMap(pendingBets);
    }

    public long getBetAmount(RouletteBet bet) {
        return pendingBets.getOrDefault(bet, 0L);
    }

    public long getTotalStake() {
        long total = 0;
        for (long stake : pendingBets.values()) {
            total += stake;
        }
        return total;
    }

    @Nullable
    public String addBet(RouletteBet bet, long amount) {
        if (phase != Phase.IDLE) {
            return "The wheel is already spinning.";
        }
        if (amount <= 0) {
            return "Bet amount must be positive.";
        }
        long newTotal = getTotalStake() + amount;
        // Only the running total is checked against maxBet here. minBet is enforced when the spin
        // starts, so small bets can be added one at a time.
        if (newTotal > maxBet) {
            return "Table max is " + maxBet + ".";
        }
        // Repeated bets on the same RouletteBet accumulate. LinkedHashMap keeps them in
        // first-placed order.
        pendingBets.merge(bet, amount, Long::sum);
        return null;
    }

    public void removeBet(RouletteBet bet, long amount) {
        if (phase != Phase.IDLE || amount <= 0) {
            return;
        }
        long existing = pendingBets.getOrDefault(bet, 0L);
        // Removing more than is staked drops the bet entirely instead of going negative.
        long updated = existing - amount;
        if (updated > 0) {
            pendingBets.put(bet, updated);
        } else {
            pendingBets.remove(bet);
        }
    }

    public void clearBets() {
        if (phase == Phase.IDLE) {
            pendingBets.clear();
        }
    }

    @Nullable
    public String validateSpinStart() {
        if (phase != Phase.IDLE) {
            return "The wheel is already spinning.";
        }
        long totalStake = getTotalStake();
        if (totalStake <= 0) {
            return "Place at least one bet.";
        }
        if (totalStake < minBet) {
            return "Minimum total bet is " + minBet + ".";
        }
        if (totalStake > maxBet) {
            return "Table max is " + maxBet + ".";
        }
        return null;
    }

    @Nullable
    public String startSpin() {
        String validation = validateSpinStart();
        if (validation != null) {
            return validation;
        }

        // The winner is drawn before the animation path is built. The path is built to land on it,
        // so the outcome never depends on the animation.
        winningNumber = random.method_43048(37);
        lastSettlementError = null;
        lastResult = null;
        stateTimer = 0;

        // Start the wheel at a random pocket so each spin looks different.
        int startWheelIdx = random.method_43048(37);

        // Pre-build the full per-tick path so the renderer has a single source of truth.
        spinPath = buildSpinPath(startWheelIdx, RouletteWheelColor.wheelIndexOf(winningNumber));

        // Open with the starting pocket under the ball.
        trackedPocketNumber = RouletteWheelColor.WHEEL_ORDER[startWheelIdx];
        phase = Phase.SPINNING;
        return null;
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    public void tick() {
        switch (phase) {
            case SPINNING -> tickSpinning();
            case RESULT   -> tickResult();
            default       -> {}
        }
    }

    public void cancel() {
        resetToIdle();
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private void tickSpinning() {
        stateTimer++;

        // Advance tracked pocket from the pre-built path.
        if (stateTimer < SPIN_TICKS && spinPath != null) {
            // Ticks 1..79 read from the path. When the timer reaches 80 the array would overflow,
            // so the branch below takes over.
            trackedPocketNumber = spinPath[stateTimer];
        }

        if (stateTimer >= SPIN_TICKS) {
            // The result is resolved against winningNumber rather than the last path entry. Both
            // match, because settled ticks hold the winner.
            trackedPocketNumber = winningNumber != null ? winningNumber : trackedPocketNumber;
            // Bets stay in pendingBets after resolution and are only cleared through clearBets.
            // resetToIdle leaves them in place.
            lastResult = RoulettePayoutCalculator.resolve(pendingBets, trackedPocketNumber);
            phase = Phase.RESULT;
            stateTimer = 0;
        }
    }

    /**
     * Builds a complete per-tick pocket-number array for the 80-tick spin.
     *
     * <ul>
     *   <li>Ticks 1–54: ease-out curve (2x - x²) covering 4 full rotations plus the
     *       distance to {@code winIdx + bounceAmplitude}, ending exactly there.</li>
     *   <li>Ticks 55–73 (bounce): damped cosine oscillates {@code ±bounceAmplitude} around
     *       {@code winIdx}.</li>
     *   <li>Ticks 74–79 (settled): showing the winner.</li>
     * </ul>
     */
    private int[] buildSpinPath(int startIdx, int winIdx) {
        int[] path = new int[SPIN_TICKS];
        path[0] = RouletteWheelColor.WHEEL_ORDER[startIdx];

        // Bounce amplitude: 3–5 pockets so the landing feels physical.
        int bounceAmplitude = 3 + random.method_43048(3); // [3, 5]
        // The smooth phase stops A pockets past the winner, so the bounce at t=0 (offset = A)
        // continues from that pocket without a jump. Example: winIdx 10, A 4 gives smoothTarget
        // 14; winIdx 35, A 4 wraps to 2.
        int smoothTarget = Math.floorMod(winIdx + bounceAmplitude, 37);

        // Total advances for the smooth sub-phase: 4 full rotations + distance to smoothTarget.
        int totalAdvances = 4 * 37
                + Math.floorMod(smoothTarget - startIdx, 37);

        // ── Smooth spin-down (ticks 1..54) ───────────────────────────────────
        // Advance profile: 2x - x² (ease-out) — fast start, slow end.
        // The final cumulative is forced to totalAdvances so the ball ends exactly on smoothTarget.
        int cumulative = 0;
        int currentIdx = startIdx;
        // Path slot 0 holds the start pocket, so the smooth curve fills slots 1..54 and the bounce
        // starts at slot 55 = SMOOTH_END.
        int smoothTicks = SMOOTH_END - 1; // 54
        for (int t = 0; t < smoothTicks; t++) {
            float x = (float)(t + 1) / smoothTicks;
            // The last tick is forced to totalAdvances because float rounding of the curve could
            // leave the ball a pocket short of or past smoothTarget.
            int targetCum = (t == smoothTicks - 1)
                    ? totalAdvances
                    : Math.round(totalAdvances * (2f * x - x * x));
            // step is never negative because 2x - x² rises monotonically on [0, 1], so the ball
            // only moves forward.
            int step = targetCum - cumulative;
            currentIdx = Math.floorMod(currentIdx + step, 37);
            cumulative = targetCum;
            path[t + 1] = RouletteWheelColor.WHEEL_ORDER[currentIdx];
        }

        // ── Bounce (BOUNCE_END - SMOOTH_END ticks) ───────────────────────────
        // Damped cosine: offset(t) = A * e^(-λt) * cos(ωt)
        //   • At t=0 → offset = A  (ball starts at smoothTarget = winIdx + A)
        //   • First trough → offset = -A * e^(-λt) (bounces back)
        //   • Final tick → offset ≈ 0 (settles on winIdx)
        int bounceTicks = BOUNCE_END - SMOOTH_END; // 19
        for (int t = 0; t < bounceTicks; t++) {
            double damped = bounceAmplitude * Math.exp(-BOUNCE_DECAY * t) * Math.cos(BOUNCE_FREQ * t);
            // At t=0 the offset is exactly A. By t=18 the envelope is A * e^(-2.52), about 0.4 for
            // A=5, so the rounded offset is usually 0 before the settled ticks.
            int offset = (int) Math.round(damped);
            int idx = Math.floorMod(winIdx + offset, 37);
            path[SMOOTH_END + t] = RouletteWheelColor.WHEEL_ORDER[idx];
        }

        // ── Settled (SPIN_TICKS - BOUNCE_END ticks) ──────────────────────────
        int winNumber = RouletteWheelColor.WHEEL_ORDER[winIdx];
        for (int t = BOUNCE_END; t < SPIN_TICKS; t++) {
            path[t] = winNumber;
        }

        return path;
    }

    private void tickResult() {
        stateTimer++;
        // After 60 result ticks the engine returns to IDLE. lastResult is kept so it can still be
        // read after the reset.
        if (stateTimer >= RESULT_TICKS) {
            resetToIdle();
        }
    }

    /**
     * lastResult and lastSettlementError are not cleared here. cancel() during a spin therefore
     * resolves nothing and keeps the previous round's result.
     */
    private void resetToIdle() {
        phase = Phase.IDLE;
        stateTimer = 0;
        winningNumber = null;
        spinPath = null;
    }
}
