/*
 * Runs a server-side casino patron that looks around a home position for blackjack dealers,
 * roulette tables, slot machines and poker dealers, walks to the best one, and plays through a
 * server player that it creates under its own control UUID. tickServer drives a per-tick state
 * machine that moves from IDLE through MOVING_TO_* and PLAYING_* states into COOLDOWN, and most
 * failure paths go through enterCooldown, which clears the target and delays the next scan. A
 * chip-mode game can first route through a cash clerk to buy chips with the wallet, then resume
 * the original game through Target.nextKind and resumeStake. The chip stash lives in chipCounts
 * and is mirrored into and out of the control player's inventory, so a sync call comes before each
 * read and an apply call after each write. Nearby gamblers' current targets are checked to spread
 * them across tables, to skip fixtures already reserved, and to decide which one yields a full
 * table to a human.
 */
package com.wallet.gambler;

import com.mojang.authlib.GameProfile;
import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.blackjack.BlackjackActionResult;
import com.wallet.blackjack.BlackjackDealerEntity;
import com.wallet.blackjack.BlackjackGame;
import com.wallet.blackjack.BlackjackHandState;
import com.wallet.blackjack.BlackjackPhase;
import com.wallet.blackjack.BlackjackRegistry;
import com.wallet.blackjack.BlackjackSeat;
import com.wallet.blackjack.BlackjackTableBlock;
import com.wallet.blackjack.BlackjackTableLayout;
import com.wallet.blackjack.Card;
import com.wallet.cash.CashClerkExchangeService;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.cash.CasinoChipItem;
import com.wallet.common.CasinoRewardMode;
import com.wallet.poker.PokerDealerEntity;
import com.wallet.poker.PokerGame;
import com.wallet.poker.PokerHandEvaluator;
import com.wallet.poker.PokerRoundPhase;
import com.wallet.poker.PokerSeat;
import com.wallet.poker.PokerTableConfig;
import com.wallet.poker.PokerTableLayout;
import com.wallet.roulette.RouletteBet;
import com.wallet.roulette.RouletteEngine;
import com.wallet.roulette.RouletteSessionManager;
import com.wallet.roulette.RouletteTableBlock;
import com.wallet.roulette.RouletteTableBlockEntity;
import com.wallet.roulette.RouletteTableGeometry;
import com.wallet.slots.SlotMachineBlock;
import com.wallet.slots.SlotMachineBlockEntity;
import com.wallet.slots.SlotMachineEngine;
import com.wallet.slots.SlotMachineGeometry;
import com.wallet.slots.SlotRewardMode;

import eu.pb4.polymer.core.api.entity.PolymerEntity;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7828;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Implements PolymerEntity, so getPolymerEntityType decides the type that clients are shown.
 * method_5773 returns early on the client side, so all target search, movement and play runs on
 * the server.
 */
public class GamblerEntity extends class_1314 implements PolymerEntity {
    /**
     * Horizontal search radius in blocks around homePos. setHome and method_5749 both raise any
     * value below 8 to 8, and scanBlocks always uses a fixed 4 blocks above and below.
     */
    private static final int DEFAULT_RADIUS = 32;
    /**
     * Minimum gap between target scans while idle. tickIdle moves nextScanTick forward even when a
     * scan finds nothing, so a fruitless search repeats at most once every 100 ticks.
     */
    private static final int SCAN_INTERVAL_TICKS = 100;
    /**
     * Length of a blacklist entry. The stored value is the tick at which it expires, and
     * isBlacklisted compares against the current time, so an entry stops counting even before
     * cleanupBlacklist prunes it.
     */
    private static final int BLACKLIST_TICKS = 400;
    /**
     * Path deadline. moveToward pushes it forward on each measurable progress step, so the gambler
     * gives up only after 200 ticks without getting closer, not 200 ticks after it starts.
     */
    private static final int PATH_TIMEOUT_TICKS = 200;
    private static final int PATH_RETRY_INTERVAL_TICKS = 10;
    /**
     * Ticks without progress after which moveToward stops the navigation and asks for a fresh path
     * on every tick until progress resumes.
     */
    private static final int PATH_STUCK_REPATH_TICKS = 40;
    private static final int TARGET_COOLDOWN_TICKS = 100;
    /**
     * Number of blackjack rounds per seat. A round counts when the phase changes into
     * ROUND_COOLDOWN.
     */
    private static final int MAX_BLACKJACK_HANDS = 3;
    /**
     * Distance in blocks. Callers compare squared distances against 3.0 * 3.0 = 9.0.
     */
    private static final double HUMAN_YIELD_RANGE = 3.0;
    /**
     * Score added for each other gambler already aimed at the same card table. It equals a 6-block
     * squared distance, so a table 4 blocks away with one other gambler scores 16 + 36 = 52 and
     * loses to a free table 6 blocks away at 36, variance aside.
     */
    private static final double SHARED_TABLE_SCORE_PENALTY = 36.0;

    /**
     * Squared arrival radii. 4.0 is 2 blocks at a card-table seat, 2.25 is 1.5 blocks at a clerk,
     * roulette table or slot machine, and 6.25 is the 2.5-block fallback that the isNear* checks
     * measure from the fixture centre.
     */
    private static final double ARRIVAL_DISTANCE_CARD_TABLE_SQR = 4.0;
    private static final double ARRIVAL_DISTANCE_SINGLE_FIXTURE_SQR = 2.25;
    private static final double ARRIVAL_DISTANCE_SINGLE_FIXTURE_FALLBACK_SQR = 6.25;

    /**
     * A new squared distance counts as progress only if it beats the best so far by more than this
     * margin, so jitter of a few hundredths does not keep extending the deadline.
     */
    private static final double PATH_PROGRESS_EPSILON_SQR = 0.2;

    /**
     * Stays null until the first server tick sets it to the current block position, unless setHome
     * or saved data supplies it. All four target finders return null while it is null.
     */
    @Nullable
    private class_2338 homePos;
    private int searchRadius = DEFAULT_RADIUS;
    /**
     * Identity that ties everything to one control player. It names the game profile, keys the
     * wallet account, the slot engine and the roulette session lookup, and is saved, so wallet
     * funds follow the entity across restarts.
     */
    private UUID controlUuid = UUID.randomUUID();
    /**
     * Chip count per denomination, index-aligned with CashClerkRegistry.CHIP_VALUES. It is the
     * saved copy of the stash. While a control player exists, that player's inventory is
     * authoritative, and syncChipStashFromControl copies it back here.
     */
    private final int[] chipCounts = new int[CashClerkRegistry.CHIP_VALUES.length];

    /**
     * Created lazily by ensureControlPlayer and dropped by disconnectControlPlayer. It is never
     * saved, so a reload builds a fresh player whose inventory is refilled from chipCounts.
     */
    @Nullable
    private transient class_3222 controlPlayer;
    @Nullable
    private transient class_1531 seatMount;
    @Nullable
    private transient Target currentTarget;
    /**
     * Every transient field below is runtime-only. method_5749 resets the relevant ones, so a
     * loaded gambler always starts IDLE with no target and an empty blacklist.
     */
    private transient GamblerState state = GamblerState.IDLE;
    private transient long nextScanTick;
    private transient long pathDeadlineTick;
    private transient long cooldownUntilTick;
    /**
     * Tick at which this gambler last took a card-table seat. isLatestGamblerAtTarget compares it
     * against other gamblers at the same table to pick which one yields.
     */
    private transient long seatedSinceTick;
    private transient long lastPathProgressTick;
    private transient long lastPathRetryTick;
    private transient int blackjackHandsPlayed;
    /**
     * Position in the four-step roulette betting cycle. It advances once per spin in
     * applyRouletteProfile and wraps at 4.
     */
    private transient int rouletteProfileIndex;
    /**
     * Phase seen on the previous blackjack tick. tickBlackjack compares it with the current phase
     * to count each entry into ROUND_COOLDOWN only once.
     */
    private transient BlackjackPhase lastBlackjackPhase = BlackjackPhase.WAITING_FOR_PLAYERS;
    @Nullable
    private transient String lastFailureReason;
    /**
     * Smallest squared distance to the current path goal so far. resetPathProgress reseeds it, and
     * moveToward lowers it only on real progress.
     */
    private transient double bestPathDistanceSqr = Double.MAX_VALUE;
    /**
     * Key is targetKey(kind, pos) and value is the expiry tick. A blacklisted fixture is skipped
     * by the finders and is not rejoined after a yield or failure until the entry expires.
     */
    private final transient Map<String, Long> targetBlacklist = new HashMap<>();
    private final transient CashClerkExchangeService exchangeService = new CashClerkExchangeService();

    public GamblerEntity(class_1299<? extends GamblerEntity> type, class_1937 level) {
        super(type, level);
        method_5971();
        // The display name comes from the random controlUuid chosen at field initialisation.
        // method_5749 regenerates it from the stored UUID when the current name is still a
        // placeholder.
        method_5665(GamblerNames.generatedDisplayName(controlUuid));
        method_5880(true);
    }

    public static class_5132.class_5133 createAttributes() {
        // Builds on the base attribute set from class_1308 and overrides three values. The 24.0 is
        // one of these attribute values and is separate from searchRadius.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0D)
                .method_26868(class_5134.field_23719, 0.3D)
                .method_26868(class_5134.field_23717, 24.0D);
    }

    @Override
    public class_1299<?> getPolymerEntityType(PacketContext context) {
        return class_1299.field_6077;
    }

    @Override
    protected void method_5959() {
        // Registers four goals at priorities 0 to 3 on field_6201. They run beside the state
        // machine, which steers navigation itself in moveToward and pins the entity in place while
        // it is seated.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(2, new class_1394(this, 0.9D));
        this.field_6201.method_6277(3, new class_1376(this));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Everything below changes shared game state and spawns players, so it must run only on
        // the server-side copy of the entity.
        if (this.method_73183().method_8608()) {
            return;
        }
        // A gambler placed without setHome treats its first tick position as home, which makes the
        // target finders usable from then on.
        if (this.homePos == null) {
            this.homePos = this.method_24515();
        }
        // The control player is moved onto this entity before the state machine runs, so game
        // actions taken this tick come from the gambler's current spot.
        syncControlPlayer();
        syncControlTabVisibility();
        tickServer();
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Leaves any mount and disconnects the control player before removal. The disconnect first
        // copies chips back from the player's inventory into chipCounts.
        teardownSeatMount();
        disconnectControlPlayer("Gambler removed");
        super.method_5650(reason);
    }

    @Override
    public void method_5652(class_11372 output) {
        super.method_5652(output);
        // Pulls the live inventory back into chipCounts first, so chips won or spent at a table
        // since the last sync are the ones that get saved.
        syncChipStashFromControl();
        // Home is written only when set. The reader treats a missing HomeX, read as
        // Integer.MIN_VALUE, as no home, so an unset home survives a save and load as null.
        if (homePos != null) {
            output.method_71465("HomeX", homePos.method_10263());
            output.method_71465("HomeY", homePos.method_10264());
            output.method_71465("HomeZ", homePos.method_10260());
        }
        output.method_71465("SearchRadius", searchRadius);
        output.method_71469("ControlUuid", controlUuid.toString());
        for (int i = 0; i < CashClerkRegistry.CHIP_VALUES.length; i++) {
            output.method_71465("ChipCount" + i, chipCounts[i]);
        }
    }

    @Override
    public void method_5749(class_11368 input) {
        super.method_5749(input);
        int storedHomeX = input.method_71424("HomeX", Integer.MIN_VALUE);
        if (storedHomeX != Integer.MIN_VALUE) {
            homePos = new class_2338(
                    storedHomeX,
                    input.method_71424("HomeY", 0),
                    input.method_71424("HomeZ", 0)
            );
        }
        // Values below 8 are raised to 8. For example, a stored 5 loads as 8, and a missing key
        // falls back to DEFAULT_RADIUS = 32.
        searchRadius = Math.max(8, input.method_71424("SearchRadius", DEFAULT_RADIUS));
        String uuidString = input.method_71428("ControlUuid", "");
        // A blank string keeps the random UUID from construction. An unparsable one is replaced by
        // a new random UUID, and because wallet accounts are keyed by controlUuid, that gambler
        // then reads a different, usually empty, account.
        if (!uuidString.isBlank()) {
            try {
                controlUuid = UUID.fromString(uuidString);
            } catch (IllegalArgumentException ignored) {
                controlUuid = UUID.randomUUID();
            }
        }
        for (int i = 0; i < CashClerkRegistry.CHIP_VALUES.length; i++) {
            // Negative stored counts are clamped to 0, so getChipStashValue can never come out
            // negative from saved data.
            chipCounts[i] = Math.max(0, input.method_71424("ChipCount" + i, 0));
        }
        if (GamblerNames.isPlaceholderName(method_5797())) {
            method_5665(GamblerNames.generatedDisplayName(controlUuid));
        }
        method_5880(true);
        // Targets, blacklist and path timing refer to the previous session, so they are cleared.
        // The gambler scans again on its first tick.
        currentTarget = null;
        state = GamblerState.IDLE;
        nextScanTick = 0L;
        cooldownUntilTick = 0L;
        blackjackHandsPlayed = 0;
        rouletteProfileIndex = 0;
        lastPathProgressTick = 0L;
        lastPathRetryTick = 0L;
        bestPathDistanceSqr = Double.MAX_VALUE;
        lastFailureReason = null;
        targetBlacklist.clear();
    }

    public UUID getControlUuid() {
        return controlUuid;
    }

    /**
     * Moves the search area and forces an immediate rescan by zeroing nextScanTick. A gambler in
     * COOLDOWN is released to IDLE at once, while a moving or playing gambler keeps its current
     * target.
     */
    public void setHome(class_2338 pos, int radius) {
        homePos = pos;
        searchRadius = Math.max(8, radius);
        nextScanTick = 0L;
        lastFailureReason = null;
        if (state == GamblerState.COOLDOWN) {
            currentTarget = null;
            cooldownUntilTick = 0L;
            state = GamblerState.IDLE;
        }
    }

    @Nullable
    public class_2338 getHomePos() {
        return homePos;
    }

    public int getSearchRadius() {
        return searchRadius;
    }

    /**
     * Sums denomination times count after syncing from the control player. For example, with
     * denominations 5 and 25 and counts 3 and 1, the result is 3 * 5 + 1 * 25 = 40. The multiply
     * is done in long because CHIP_VALUES entries are longs.
     */
    public long getChipStashValue() {
        syncChipStashFromControl();
        long total = 0L;
        for (int i = 0; i < CashClerkRegistry.CHIP_VALUES.length; i++) {
            total += CashClerkRegistry.CHIP_VALUES[i] * chipCounts[i];
        }
        return total;
    }

    /**
     * Replaces the whole stash rather than adding to it. Negative amounts become 0, and
     * CasinoChipHelper.decomposeValue splits the amount into stacks. Stacks whose denomination is
     * not in CHIP_VALUES are dropped, and if two stacks share a denomination the later count
     * overwrites the earlier one. The result is then pushed into the control player's inventory,
     * if one exists.
     */
    public void setChipStashValue(long amount) {
        long safeAmount = Math.max(0L, amount);
        for (int i = 0; i < chipCounts.length; i++) {
            chipCounts[i] = 0;
        }
        for (CasinoChipHelper.ChipStack stack : CasinoChipHelper.decomposeValue(safeAmount)) {
            int chipIndex = chipIndex(stack.denomination());
            if (chipIndex >= 0) {
                chipCounts[chipIndex] = stack.count();
            }
        }
        applyChipStashToControl();
    }

    /**
     * Builds a one-line diagnostic string. The wallet part reads the primary currency, which may
     * differ from the currency of the current target, and lastFailure is added only when a reason
     * was recorded.
     */
    public String statusSummary() {
        syncChipStashFromControl();
        String base = "state=" + state
                + ", home=" + (homePos != null ? homePos.method_23854() : "unset")
                + ", radius=" + searchRadius
                + ", wallet=" + primaryWalletBalance()
                + ", chips=$" + getChipStashValue()
                + ", target=" + (currentTarget != null ? currentTarget.kind + "@" + currentTarget.blockPos.method_23854() : "none");
        if (lastFailureReason != null && !lastFailureReason.isBlank()) {
            base += ", lastFailure=" + lastFailureReason;
        }
        return base;
    }

    /**
     * Puts the gambler into COOLDOWN for TARGET_COOLDOWN_TICKS and disconnects its control player.
     * Unlike enterCooldown it leaves nextScanTick and path progress alone, but tickIdle still
     * waits for cooldownUntilTick before scanning.
     */
    public void requestStop() {
        teardownSeatMount();
        currentTarget = null;
        state = GamblerState.COOLDOWN;
        cooldownUntilTick = gameTime() + TARGET_COOLDOWN_TICKS;
        disconnectControlPlayer("Gambler stopped");
    }

    /**
     * Single entry point for per-tick behaviour. Each state's handler is responsible for moving to
     * the next state, and no state is handled twice in one tick.
     */
    private void tickServer() {
        switch (state) {
            case IDLE -> tickIdle();
            case MOVING_TO_CLERK -> tickMovingToClerk();
            case MOVING_TO_BLACKJACK -> tickMovingToBlackjack();
            case PLAYING_BLACKJACK -> tickBlackjack();
            case MOVING_TO_POKER -> tickMovingToPoker();
            case PLAYING_POKER -> tickPoker();
            case MOVING_TO_ROULETTE -> tickMovingToRoulette();
            case PLAYING_ROULETTE -> tickRoulette();
            case MOVING_TO_SLOTS -> tickMovingToSlots();
            case PLAYING_SLOTS -> tickSlots();
            case COOLDOWN -> tickCooldown();
        }
    }

    private void tickIdle() {
        // Both gates must have passed. After enterCooldown they are the same tick, because
        // nextScanTick is set equal to cooldownUntilTick.
        if (gameTime() < cooldownUntilTick || gameTime() < nextScanTick) {
            return;
        }
        // Expired blacklist entries are pruned here, once per scan, so the map does not grow with
        // every fixture ever tried.
        cleanupBlacklist();
        Target target = findNextTarget();
        nextScanTick = gameTime() + SCAN_INTERVAL_TICKS;
        if (target != null) {
            beginTarget(target);
        }
    }

    private void tickCooldown() {
        if (gameTime() >= cooldownUntilTick) {
            currentTarget = null;
            state = GamblerState.IDLE;
        }
    }

    /**
     * Switches to a new destination. A control player must exist first, because every later step
     * uses it to act. Otherwise the gambler cools down without taking the target. The deadline and
     * progress tracking start fresh, and the first moveToward call issues a path at once.
     */
    private void beginTarget(Target target) {
        if (ensureControlPlayer() == null) {
            enterCooldown();
            return;
        }
        currentTarget = target;
        pathDeadlineTick = gameTime() + PATH_TIMEOUT_TICKS;
        // resetPathProgress zeroes lastPathRetryTick, so the moveToward call below always passes
        // the retry-interval test and requests a path on this same tick.
        resetPathProgress(initialTargetPosition(target));
        lastFailureReason = null;
        state = switch (target.kind) {
            case CASH_CLERK -> GamblerState.MOVING_TO_CLERK;
            case BLACKJACK -> GamblerState.MOVING_TO_BLACKJACK;
            case POKER -> GamblerState.MOVING_TO_POKER;
            case ROULETTE -> GamblerState.MOVING_TO_ROULETTE;
            case SLOTS -> GamblerState.MOVING_TO_SLOTS;
        };
        moveToward(initialTargetPosition(target));
    }

    /**
     * Returns true once within arrivalDistanceSqr of targetPos. Otherwise it tracks progress,
     * retries pathing and returns false. For example, with best 31.0 and a new distance of 30.5,
     * 30.5 + 0.2 < 31.0 counts as progress and moves the deadline to now + 200. A later 30.4 does
     * not count. On timeout it blacklists the target and calls enterCooldown, which nulls
     * currentTarget, so callers must check currentTarget after calling.
     */
    private boolean moveToward(class_243 targetPos) {
        long now = gameTime();
        double distance = this.method_5707(targetPos);
        if (distance <= arrivalDistanceSqr()) {
            this.method_5942().method_6340();
            return true;
        }
        if (distance + PATH_PROGRESS_EPSILON_SQR < bestPathDistanceSqr) {
            bestPathDistanceSqr = distance;
            lastPathProgressTick = now;
            pathDeadlineTick = now + PATH_TIMEOUT_TICKS;
        }
        if (now >= pathDeadlineTick) {
            if (currentTarget != null) {
                lastFailureReason = "Path timeout to " + currentTarget.kind + "@" + currentTarget.blockPos.method_23854();
                blacklist(currentTarget);
            }
            enterCooldown();
            return false;
        }

        // Once 40 ticks pass without progress, stalled stays true on every following tick until
        // progress is made, so the path is dropped and requested again each tick during that time.
        boolean stalled = now - lastPathProgressTick >= PATH_STUCK_REPATH_TICKS;
        if (stalled) {
            this.method_5942().method_6340();
        }
        // A path is requested every 10 ticks, whenever method_6357 on the navigation reports true,
        // or on any stalled tick. The 10-tick gap keeps the gambler from recomputing a path every
        // tick.
        if (now - lastPathRetryTick >= PATH_RETRY_INTERVAL_TICKS || this.method_5942().method_6357() || stalled) {
            this.method_5942().method_6337(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, 1.0D);
            lastPathRetryTick = now;
        }
        lookAtTarget(targetPos);
        return false;
    }

    /**
     * Turns the entity toward targetPos in the horizontal plane only, using yaw = atan2(-dx, dz)
     * in degrees. A target straight along +z gives 0, and one straight along -x gives 90.
     */
    private void lookAtTarget(class_243 targetPos) {
        class_243 delta = targetPos.method_1020(this.method_73189());
        float yaw = (float) (Math.atan2(-delta.field_1352, delta.field_1350) * (180D / Math.PI));
        this.method_36456(yaw);
        this.method_5847(yaw);
    }

    /**
     * Chooses where to walk for each kind. Card tables use a seat anchor from the table layout,
     * roulette and slots resolve a stand spot through GamblerApproachResolver, and the clerk uses
     * a generic block approach.
     */
    private class_243 initialTargetPosition(Target target) {
        return switch (target.kind) {
            case CASH_CLERK -> approachForBlock(target.blockPos);
            case BLACKJACK -> blackjackSeatAnchor(target);
            case POKER -> pokerSeatAnchor(target);
            case ROULETTE -> rouletteApproachAnchor(target);
            case SLOTS -> slotApproachAnchor(target);
        };
    }

    /**
     * Common failure and finish path. It leaves any mount, drops the target, and delays both
     * cooldown release and the next scan by TARGET_COOLDOWN_TICKS. Progress is reseeded at the
     * current position, so the stale best distance cannot leak into the next trip.
     */
    private void enterCooldown() {
        teardownSeatMount();
        currentTarget = null;
        state = GamblerState.COOLDOWN;
        cooldownUntilTick = gameTime() + TARGET_COOLDOWN_TICKS;
        nextScanTick = cooldownUntilTick;
        resetPathProgress(this.method_73189());
    }

    /**
     * Kinds are tried in a fixed order: blackjack, roulette, slots, then poker. A nearer table of
     * a later kind is never preferred over a usable earlier one. If the chosen kind cannot be
     * funded, maybeRouteThroughClerk returns null and this method returns null without trying the
     * next kind.
     */
    @Nullable
    private Target findNextTarget() {
        Target blackjack = findBestBlackjackTarget();
        if (blackjack != null) {
            return maybeRouteThroughClerk(blackjack);
        }
        Target roulette = findBestRouletteTarget();
        if (roulette != null) {
            return maybeRouteThroughClerk(roulette);
        }
        Target slots = findBestSlotTarget();
        if (slots != null) {
            return maybeRouteThroughClerk(slots);
        }
        Target poker = findBestPokerTarget();
        if (poker != null) {
            return maybeRouteThroughClerk(poker);
        }
        return null;
    }

    /**
     * Wallet-mode targets pass through unchanged. In chip mode the shortfall is requiredStake
     * minus the current stash. For example, a stake of 100 with 30 in chips gives a deficit of 70,
     * and the wallet must hold at least 70 and a clerk must exist in the scan area. The returned
     * clerk target remembers the game position, kind and full stake, so tickMovingToClerk can
     * resume the game after buying.
     */
    @Nullable
    private Target maybeRouteThroughClerk(Target target) {
        if (!target.chipMode()) {
            return target;
        }
        long deficit = Math.max(0L, target.requiredStake() - getChipStashValue());
        if (deficit <= 0L) {
            return target;
        }
        if (walletBalance(target.currencyId()) < deficit) {
            return null;
        }
        class_2338 clerkPos = findNearestCashClerk();
        if (clerkPos == null) {
            return null;
        }
        return new Target(
                TargetKind.CASH_CLERK,
                clerkPos,
                target.blockPos(),
                target.seatIndex(),
                deficit,
                true,
                target.currencyId(),
                target.kind(),
                target.resumeStake()
        );
    }

    private void cleanupBlacklist() {
        long now = gameTime();
        targetBlacklist.entrySet().removeIf(entry -> entry.getValue() <= now);
    }

    /**
     * Marks the target's kind and position for BLACKLIST_TICKS. Seat index is not part of the key,
     * so a card table is avoided as a whole.
     */
    private void blacklist(Target target) {
        targetBlacklist.put(targetKey(target.kind(), target.blockPos()), gameTime() + BLACKLIST_TICKS);
    }

    private boolean isBlacklisted(TargetKind kind, class_2338 blockPos) {
        Long until = targetBlacklist.get(targetKey(kind, blockPos));
        return until != null && until > gameTime();
    }

    /**
     * Combines the kind name with the long from method_10063, so a clerk and a game at the same
     * position get separate entries.
     */
    private String targetKey(TargetKind kind, class_2338 blockPos) {
        return kind.name() + ":" + blockPos.method_10063();
    }

    /**
     * Covers a box of plus or minus searchRadius horizontally and plus or minus 4 vertically
     * around home, or around the current position before home is set. At radius 32 that is 65 * 65
     * * 9 = 38025 positions per pass, and roulette, slots and clerk lookups each walk it in full.
     */
    private Iterable<class_2338> scanBlocks() {
        class_2338 origin = homePos != null ? homePos : this.method_24515();
        class_2338 min = origin.method_10069(-searchRadius, -4, -searchRadius);
        class_2338 max = origin.method_10069(searchRadius, 4, searchRadius);
        return class_2338.method_10097(min, max);
    }

    /**
     * Scans the home box for the block matching CashClerkRegistry.CASH_CLERK_BLOCK and keeps the
     * one nearest this entity by squared distance. Positions failing method_8477 are skipped, and
     * it returns null when there is no server level or no clerk.
     */
    @Nullable
    private class_2338 findNearestCashClerk() {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return null;
        }
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2338 pos : scanBlocks()) {
            if (!level.method_8477(pos)) {
                continue;
            }
            class_2680 state = level.method_8320(pos);
            if (!state.method_27852(CashClerkRegistry.CASH_CLERK_BLOCK)) {
                continue;
            }
            double distance = this.method_5707(pos.method_46558());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.method_10062();
            }
        }
        return best;
    }

    /**
     * A table is usable only if its reward mode pays through the wallet or through chips. A mode
     * with neither is skipped by the target finders.
     */
    private boolean supportsRewardMode(CasinoRewardMode rewardMode) {
        return rewardMode.usesWallet() || rewardMode.usesChips();
    }

    private boolean supportsRewardMode(SlotRewardMode rewardMode) {
        return rewardMode.usesWallet() || rewardMode.usesChips();
    }

    /**
     * In chip mode the wallet counts too, because a shortfall in chips can be bought at a clerk
     * first. For example, 20 in chips plus 80 in the wallet covers a stake of 100.
     */
    private boolean canAffordTarget(long requiredStake, String currencyId, boolean useChips) {
        if (useChips) {
            return getChipStashValue() + walletBalance(currencyId) >= requiredStake;
        }
        return walletBalance(currencyId) >= requiredStake;
    }

    /**
     * Reads the FACING property of the dealer's table block. It falls back to field_11035 when the
     * dealer has no table position or level, or when the block at that position is no longer the
     * blackjack table.
     */
    private class_2350 blackjackTableFacing(BlackjackDealerEntity dealer) {
        class_2338 tablePos = dealer.getTablePos();
        if (tablePos == null || dealer.method_73183() == null) {
            return class_2350.field_11035;
        }
        class_2680 tableState = dealer.method_73183().method_8320(tablePos);
        if (!tableState.method_27852(BlackjackRegistry.TABLE_BLOCK)) {
            return class_2350.field_11035;
        }
        return tableState.method_11654(BlackjackTableBlock.FACING);
    }

    /**
     * Bets twice the minimum, capped at the table maximum, when the wallet holds at least 50
     * minimum bets. Otherwise it bets the minimum. For example, with a minimum of 10 and max 100,
     * a balance of 600 bets 20 and a balance of 400 bets 10. The test uses the wallet balance even
     * for chip tables.
     */
    private long desiredBlackjackBet(BlackjackDealerEntity dealer) {
        long req = dealer.getMinBet();
        long balance = walletBalance(dealer.getCurrencyId());
        return balance >= req * 50L ? Math.min(dealer.getMaxBet(), req * 2L) : req;
    }

    /**
     * Starts from the same 50-times rule as blackjack. For the three-number profile 3, the chip is
     * capped at a third of the table maximum so three straight bets fit. For example, min 5, max
     * 24 and a rich wallet give 10, then a cap of 24 / 3 = 8, so the result is 8. The final clamp
     * keeps the chip within min and max.
     */
    private long desiredRouletteChip(RouletteTableBlockEntity table) {
        long min = table.getMinBet();
        long balance = walletBalance(table.getCurrencyId());
        long chip = balance >= min * 50L ? Math.min(table.getMaxBet(), min * 2L) : min;
        int profile = nextRouletteProfile();
        if (profile == 3) {
            long maxPerBet = table.getMaxBet() / 3L;
            if (maxPerBet >= min) {
                chip = Math.min(chip, maxPerBet);
            }
        }
        return Math.max(min, Math.min(chip, table.getMaxBet()));
    }

    /**
     * Total stake used for affordability and chip purchases. For example, a chip of 8 under
     * profile 3 with max 24 gives 8 * 3 = 24. It reads the profile without advancing it, so the
     * stake matches the bets applyRouletteProfile will place later.
     */
    private long desiredRouletteStake(RouletteTableBlockEntity table) {
        long chip = desiredRouletteChip(table);
        int betCount = rouletteBetCountFor(chip, table.getMaxBet());
        return chip * betCount;
    }

    private int nextRouletteProfile() {
        // floorMod keeps the result in 0..3 even if the index were negative.
        return Math.floorMod(rouletteProfileIndex, 4);
    }

    private int rouletteBetCountFor(long chip, long maxBet) {
        int profile = nextRouletteProfile();
        // Three bets only under profile 3 and only when three chips fit under maxBet. This mirrors
        // the branch test in applyRouletteProfile, which checks the engine's own maximum instead.
        return profile == 3 && chip * 3L <= maxBet ? 3 : 1;
    }

    /**
     * Aims for 50 big blinds but no less than the minimum buy-in, caps at the maximum, then caps
     * at the wallet. For example, min 100, big blind 5 and max 200 give max(100, 250) = 250,
     * capped to 200. A wallet of 150 brings it to 150. Callers drop the table when the result
     * falls below minBuyIn.
     */
    private long desiredPokerBuyIn(PokerTableConfig config, long walletBalance) {
        long target = Math.max(config.minBuyIn(), config.bigBlind() * 50L);
        target = Math.min(target, config.maxBuyIn());
        return Math.min(target, walletBalance);
    }

    /**
     * Looks only at dealers inside a box around homePos grown by searchRadius through method_1014.
     * A table qualifies only in a phase where a new player can still join. The score uses the
     * chosen seat's anchor distance plus the shared-table penalty, so several gamblers may pick
     * one table but spread out when they can.
     */
    @Nullable
    private Target findBestBlackjackTarget() {
        if (!(this.method_73183() instanceof class_3218 level) || homePos == null) {
            return null;
        }
        class_238 box = new class_238(homePos).method_1014(searchRadius);
        Target best = null;
        double bestScore = Double.MAX_VALUE;
        for (BlackjackDealerEntity dealer : level.method_18467(BlackjackDealerEntity.class, box)) {
            if (dealer.getTablePos() == null || isBlacklisted(TargetKind.BLACKJACK, dealer.getTablePos())) {
                continue;
            }
            BlackjackPhase phase = dealer.getGame().getPhase();
            if (phase != BlackjackPhase.WAITING_FOR_PLAYERS
                    && phase != BlackjackPhase.BETTING
                    && phase != BlackjackPhase.ROUND_COOLDOWN) {
                continue;
            }
            if (!supportsRewardMode(dealer.getRewardMode())) {
                continue;
            }
            int seat = firstAvailableBlackjackSeat(dealer.getGame(), dealer.getTablePos());
            if (seat < 0) {
                continue;
            }
            // The stake checked here becomes both requiredStake and resumeStake, so a clerk detour
            // buys exactly what the first bet needs.
            long desiredStake = desiredBlackjackBet(dealer);
            if (!canAffordTarget(desiredStake, dealer.getCurrencyId(), dealer.getRewardMode().usesChips())) {
                continue;
            }
            class_243 anchor = BlackjackTableLayout.getPatronSeatAnchor(dealer.getTablePos(),
                    blackjackTableFacing(dealer), seat);
            double score = sharedTargetScore(TargetKind.BLACKJACK, dealer.getTablePos(), this.method_5707(anchor));
            if (score < bestScore) {
                bestScore = score;
                best = new Target(
                        TargetKind.BLACKJACK,
                        dealer.getTablePos(),
                        dealer.getTablePos(),
                        seat,
                        desiredStake,
                        dealer.getRewardMode().usesChips(),
                        dealer.getCurrencyId(),
                        null,
                        desiredStake
                );
            }
        }
        return best;
    }

    /**
     * Same selection scheme as blackjack, plus one more rule. A table is chosen only if some seat
     * is already occupied and either funded or in a hand, so a gambler never sits alone at an
     * empty table.
     */
    @Nullable
    private Target findBestPokerTarget() {
        if (!(this.method_73183() instanceof class_3218 level) || homePos == null) {
            return null;
        }
        class_238 box = new class_238(homePos).method_1014(searchRadius);
        Target best = null;
        double bestScore = Double.MAX_VALUE;
        for (PokerDealerEntity dealer : level.method_18467(PokerDealerEntity.class, box)) {
            if (dealer.getTablePos() == null || isBlacklisted(TargetKind.POKER, dealer.getTablePos())) {
                continue;
            }
            PokerTableConfig config = dealer.getConfig();
            if (!supportsRewardMode(config.rewardMode())) {
                continue;
            }
            if (!hasOtherViablePokerParticipant(dealer.getGame())) {
                continue;
            }
            int seat = firstAvailablePokerSeat(dealer.getGame(), dealer.getTablePos());
            if (seat < 0) {
                continue;
            }
            // The buy-in depends on the wallet even for chip tables. A thin wallet can push it
            // below minBuyIn and exclude the table, although chips alone might cover it.
            long desiredBuyIn = desiredPokerBuyIn(config, walletBalance(config.currencyId()));
            if (desiredBuyIn < config.minBuyIn()) {
                continue;
            }
            if (!canAffordTarget(desiredBuyIn, config.currencyId(), config.rewardMode().usesChips())) {
                continue;
            }
            class_243 anchor = PokerTableLayout.getPatronSeatAnchor(dealer.getTablePos(), dealer.getTableFacing(), seat);
            double score = sharedTargetScore(TargetKind.POKER, dealer.getTablePos(), this.method_5707(anchor));
            if (score < bestScore) {
                bestScore = score;
                best = new Target(
                        TargetKind.POKER,
                        dealer.getTablePos(),
                        dealer.getTablePos(),
                        seat,
                        desiredBuyIn,
                        config.rewardMode().usesChips(),
                        config.currencyId(),
                        null,
                        desiredBuyIn
                );
            }
        }
        return best;
    }

    /**
     * Roulette is one gambler per table. Tables another gambler is heading to or using are
     * skipped, and exclusiveTargetScore adds only distance and variance. The stored position comes
     * from method_10062 rather than the loop variable.
     */
    @Nullable
    private Target findBestRouletteTarget() {
        if (!(this.method_73183() instanceof class_3218 level) || homePos == null) {
            return null;
        }
        Target best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_2338 pos : scanBlocks()) {
            if (!(level.method_8321(pos) instanceof RouletteTableBlockEntity table)) {
                continue;
            }
            if (isBlacklisted(TargetKind.ROULETTE, pos)) {
                continue;
            }
            if (!supportsRewardMode(table.getRewardMode())) {
                continue;
            }
            if (isReservedByOtherGambler(TargetKind.ROULETTE, pos, -1)) {
                continue;
            }
            long desiredStake = desiredRouletteStake(table);
            if (!canAffordTarget(desiredStake, table.getCurrencyId(), table.getRewardMode().usesChips())) {
                continue;
            }
            double score = exclusiveTargetScore(TargetKind.ROULETTE, pos, this.method_5707(pos.method_46558()));
            if (score < bestScore) {
                bestScore = score;
                best = new Target(TargetKind.ROULETTE, pos.method_10062(), pos.method_10062(), -1, desiredStake, table.getRewardMode().usesChips(), table.getCurrencyId(), null, desiredStake);
            }
        }
        return best;
    }

    /**
     * Slot machines are also one gambler per machine. A machine is usable when its active engine
     * is absent or IDLE, and the stake is always the machine minimum.
     */
    @Nullable
    private Target findBestSlotTarget() {
        if (!(this.method_73183() instanceof class_3218 level) || homePos == null) {
            return null;
        }
        Target best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_2338 pos : scanBlocks()) {
            if (!(level.method_8321(pos) instanceof SlotMachineBlockEntity machine)) {
                continue;
            }
            if (isBlacklisted(TargetKind.SLOTS, pos)) {
                continue;
            }
            if (!supportsRewardMode(machine.getRewardMode())) {
                continue;
            }
            if (isReservedByOtherGambler(TargetKind.SLOTS, pos, -1)) {
                continue;
            }
            SlotMachineEngine engine = machine.getActiveEngine();
            if (engine != null && engine.getPhase() != SlotMachineEngine.Phase.IDLE) {
                continue;
            }
            long desiredStake = machine.getMinBet();
            if (!canAffordTarget(desiredStake, machine.getCurrencyId(), machine.getRewardMode().usesChips())) {
                continue;
            }
            double score = exclusiveTargetScore(TargetKind.SLOTS, pos, this.method_5707(pos.method_46558()));
            if (score < bestScore) {
                bestScore = score;
                best = new Target(TargetKind.SLOTS, pos.method_10062(), pos.method_10062(), -1, desiredStake, machine.getRewardMode().usesChips(), machine.getCurrencyId(), null, desiredStake);
            }
        }
        return best;
    }

    /**
     * Finds the dealer bound to this table position among dealers within 4 blocks of it. It
     * returns null when the dealer has moved away, despawned or been rebound, and callers treat
     * that as the table being gone.
     */
    @Nullable
    private BlackjackDealerEntity findBlackjackDealer(class_2338 tablePos) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return null;
        }
        for (BlackjackDealerEntity dealer : level.method_18467(BlackjackDealerEntity.class,
                new class_238(tablePos).method_1014(4.0D))) {
            if (tablePos.equals(dealer.getTablePos())) {
                return dealer;
            }
        }
        return null;
    }

    /**
     * Same lookup as for blackjack, but with a 6-block search box for poker dealers.
     */
    @Nullable
    private PokerDealerEntity findPokerDealer(class_2338 tablePos) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return null;
        }
        for (PokerDealerEntity dealer : level.method_18467(PokerDealerEntity.class,
                new class_238(tablePos).method_1014(6.0D))) {
            if (tablePos.equals(dealer.getTablePos())) {
                return dealer;
            }
        }
        return null;
    }

    /**
     * Returns the roulette block entity only when the position passes method_8477 and still holds
     * one. Otherwise it returns null.
     */
    @Nullable
    private RouletteTableBlockEntity findRouletteTable(class_2338 tablePos) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return null;
        }
        return level.method_8477(tablePos) && level.method_8321(tablePos) instanceof RouletteTableBlockEntity table ? table : null;
    }

    @Nullable
    private SlotMachineBlockEntity findSlotMachine(class_2338 pos) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return null;
        }
        return level.method_8477(pos) && level.method_8321(pos) instanceof SlotMachineBlockEntity machine ? machine : null;
    }

    /**
     * Returns the lowest empty seat that no other gambler has claimed as its target seat, or -1
     * when the table is full. The yield checks use -1 to mean the table is full.
     */
    private int firstAvailableBlackjackSeat(BlackjackGame game, class_2338 tablePos) {
        BlackjackSeat[] seats = game.getSeats();
        for (int i = 0; i < seats.length; i++) {
            if (seats[i].isEmpty() && !isReservedByOtherGambler(TargetKind.BLACKJACK, tablePos, i)) {
                return i;
            }
        }
        return -1;
    }

    private int firstAvailablePokerSeat(PokerGame game, class_2338 tablePos) {
        PokerSeat[] seats = game.getSeats();
        for (int i = 0; i < seats.length; i++) {
            if (seats[i].isAvailable() && !isReservedByOtherGambler(TargetKind.POKER, tablePos, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True if any occupied seat has chips or is in the current hand. Once this gambler is seated
     * its own seat also counts, so it is used only before sitting down.
     */
    private boolean hasOtherViablePokerParticipant(PokerGame game) {
        for (PokerSeat seat : game.getSeats()) {
            if (!seat.isOccupied()) {
                continue;
            }
            if (seat.getStack() > 0L || seat.isInHand()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seat anchor from the table layout. Without a dealer it falls back to the table position from
     * method_46558, which then fails the seat-join step and ends in cooldown.
     */
    private class_243 blackjackSeatAnchor(Target target) {
        BlackjackDealerEntity dealer = findBlackjackDealer(target.blockPos());
        return dealer != null
                ? BlackjackTableLayout.getPatronSeatAnchor(dealer.getTablePos(), blackjackTableFacing(dealer), target.seatIndex())
                : target.blockPos().method_46558();
    }

    private class_243 pokerSeatAnchor(Target target) {
        PokerDealerEntity dealer = findPokerDealer(target.blockPos());
        return dealer != null
                ? PokerTableLayout.getPatronSeatAnchor(dealer.getTablePos(), dealer.getTableFacing(), target.seatIndex())
                : target.blockPos().method_46558();
    }

    /**
     * Picks a standing spot from the table's candidate positions for its facing, using
     * GamblerApproachResolver. If there is no server level or no table, it falls back to the
     * generic block approach.
     */
    private class_243 rouletteApproachAnchor(Target target) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return approachForBlock(target.blockPos());
        }
        RouletteTableBlockEntity table = findRouletteTable(target.blockPos());
        if (table == null) {
            return approachForBlock(target.blockPos());
        }
        class_2350 facing = table.method_11010().method_11654(RouletteTableBlock.FACING);
        return GamblerApproachResolver.resolveStandAnchor(
                level,
                this.method_73189(),
                target.blockPos(),
                RouletteTableGeometry.playerStandCandidates(table.method_11016(), facing)
        );
    }

    private class_243 slotApproachAnchor(Target target) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return approachForBlock(target.blockPos());
        }
        SlotMachineBlockEntity machine = findSlotMachine(target.blockPos());
        if (machine == null) {
            return approachForBlock(target.blockPos());
        }
        class_2350 facing = machine.method_11010().method_11654(SlotMachineBlock.FACING);
        return GamblerApproachResolver.resolveStandAnchor(
                level,
                this.method_73189(),
                target.blockPos(),
                SlotMachineGeometry.playerStandCandidates(machine.method_11016(), facing)
        );
    }

    private class_243 approachForBlock(class_2338 pos) {
        if (this.method_73183() instanceof class_3218 level) {
            return GamblerApproachResolver.approachForBlock(level, this.method_73189(), pos);
        }
        return pos.method_46558();
    }

    /**
     * Clears any mount first so the teleport in lockToCardTableSeat is not undone while riding.
     */
    private void seatAt(class_243 seatPos, class_2338 tablePos) {
        teardownSeatMount();
        lockToCardTableSeat(seatPos, tablePos);
    }

    /**
     * Walks to the clerk, which is recomputed each tick, then buys exactly requiredStake in chips,
     * the deficit computed earlier. A failed purchase blacklists that clerk. On success the saved
     * game becomes the new target with chipMode set and its full resumeStake, which starts a
     * second trip from the clerk to the table.
     */
    private void tickMovingToClerk() {
        if (currentTarget == null) {
            return;
        }
        if (!moveToward(approachForBlock(currentTarget.blockPos()))) {
            return;
        }
        class_3222 player = ensureControlPlayer();
        if (player == null) {
            enterCooldown();
            return;
        }
        TransactionResult result = exchangeService.buyChipsWithWallet(player, currentTarget.currencyId(), currentTarget.requiredStake());
        if (!result.success()) {
            blacklist(currentTarget);
            enterCooldown();
            return;
        }
        if (currentTarget.nextKind() != null && currentTarget.gamePos() != null) {
            beginTarget(new Target(
                    currentTarget.nextKind(),
                    currentTarget.gamePos(),
                    currentTarget.gamePos(),
                    currentTarget.seatIndex(),
                    currentTarget.resumeStake(),
                    true,
                    currentTarget.currencyId(),
                    null,
                    currentTarget.resumeStake()
            ));
            return;
        }
        enterCooldown();
    }

    private void tickMovingToBlackjack() {
        // Captured locally because moveToward can time out and null currentTarget. The check after
        // it stops the handler from continuing on a cancelled target.
        Target target = currentTarget;
        if (target == null) {
            return;
        }
        boolean arrived = moveToward(blackjackSeatAnchor(target));
        if (currentTarget == null) {
            return;
        }
        // Also accepts being within 2.5 blocks of the table floor centre, so a seat anchor that
        // cannot be reached exactly does not block joining.
        if (!arrived && !isNearBlackjackTable(target)) {
            return;
        }
        method_5942().method_6340();
        class_3222 player = ensureControlPlayer();
        BlackjackDealerEntity dealer = findBlackjackDealer(target.blockPos());
        if (player == null || dealer == null) {
            enterCooldown();
            return;
        }
        // Taking the seat can fail if someone took it during the walk. The table is then
        // blacklisted for 400 ticks, not only that seat.
        BlackjackSeat seat = dealer.getGame().joinSeat(player, target.seatIndex());
        if (seat == null) {
            blacklist(target);
            enterCooldown();
            return;
        }
        seatAt(BlackjackTableLayout.getPatronSeatAnchor(dealer.getTablePos(),
                blackjackTableFacing(dealer), target.seatIndex()), dealer.getTablePos());
        seatedSinceTick = gameTime();
        blackjackHandsPlayed = 0;
        lastBlackjackPhase = dealer.getGame().getPhase();
        state = GamblerState.PLAYING_BLACKJACK;
    }

    /**
     * Runs once per tick while seated. In order, it confirms the seat still belongs to the control
     * player, lets a human take the table if needed, re-pins the entity to the seat, counts
     * finished rounds, leaves after MAX_BLACKJACK_HANDS between rounds, and otherwise acts for the
     * current phase.
     */
    private void tickBlackjack() {
        if (currentTarget == null) {
            enterCooldown();
            return;
        }
        BlackjackDealerEntity dealer = findBlackjackDealer(currentTarget.blockPos());
        class_3222 player = ensureControlPlayer();
        if (dealer == null || player == null) {
            teardownSeatMount();
            enterCooldown();
            return;
        }
        BlackjackGame game = dealer.getGame();
        BlackjackSeat seat = resolveBlackjackSeat(game, player);
        int seatIndex = seat != null ? blackjackSeatIndex(game, seat) : -1;
        // Losing the seat, for example after being removed by the game, ends the session. Chips
        // are cashed back to the wallet before cooling down.
        if (seat == null || seatIndex < 0) {
            teardownSeatMount();
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
            return;
        }
        // Checked before re-pinning, so a gambler that yields is not snapped back to the seat on
        // the same tick.
        if (maybeYieldBlackjackToHumans(game, currentTarget, player)) {
            return;
        }
        lockToCardTableSeat(BlackjackTableLayout.getPatronSeatAnchor(dealer.getTablePos(),
                blackjackTableFacing(dealer), seatIndex), dealer.getTablePos());
        BlackjackPhase phase = game.getPhase();
        // Counts edges, not ticks. A sequence such as BETTING, PLAYER_TURNS, ROUND_COOLDOWN,
        // ROUND_COOLDOWN, BETTING adds exactly 1. lastBlackjackPhase is set to the phase at join,
        // so a round already cooling down at that moment is not counted.
        if (phase == BlackjackPhase.ROUND_COOLDOWN && lastBlackjackPhase != BlackjackPhase.ROUND_COOLDOWN) {
            blackjackHandsPlayed++;
        }
        lastBlackjackPhase = phase;
        // Leaves only between rounds, so a hand with a bet on it is never abandoned mid-play.
        if (blackjackHandsPlayed >= MAX_BLACKJACK_HANDS
                && (phase == BlackjackPhase.BETTING || phase == BlackjackPhase.ROUND_COOLDOWN || phase == BlackjackPhase.WAITING_FOR_PLAYERS)) {
            game.playerLeave(player);
            teardownSeatMount();
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
            return;
        }

        if (phase == BlackjackPhase.WAITING_FOR_PLAYERS) {
            // Starting the betting phase from the gambler's side means a table of gamblers only
            // can run without waiting for a human.
            game.startBettingIfNeeded();
            return;
        }
        // Bets once per round, while the seat has no confirmed bet. In chip mode, a stash below
        // the bet makes handleChipRefillNeed leave the table and go to a clerk. After a successful
        // main bet, side bets are locked at their current amounts. A failed bet in chip mode with
        // nothing on the table ends the session. Otherwise the bet is retried on the next tick.
        if (phase == BlackjackPhase.BETTING && !seat.hasConfirmedBet()) {
            long desiredBet = desiredBlackjackBet(dealer);
            long shortfall = Math.max(0L, desiredBet - seat.getBet());
            if (handleChipRefillNeed(currentTarget, dealer.getCurrencyId(), shortfall, () -> game.playerLeave(player))) {
                return;
            }
            TransactionResult betResult = game.placeMainBet(seat, desiredBet);
            if (betResult.success()) {
                game.lockSideBets(seat);
            } else if (currentTarget.chipMode() && seat.getBet() <= 0L) {
                game.playerLeave(player);
                teardownSeatMount();
                enterCooldown();
            }
            return;
        }
        if (phase == BlackjackPhase.INSURANCE && !seat.isInsuranceDecisionMade()) {
            // Always declines insurance by recording a zero insurance bet, which marks the
            // decision as made.
            game.setInsuranceBet(seat, 0L);
            return;
        }
        if (phase == BlackjackPhase.PLAYER_TURNS && game.getActivePlayerIndex() == seatIndex) {
            playBlackjackTurn(game, seat, player);
        }
    }

    /**
     * Mirrors tickMovingToBlackjack. It also re-checks just before claiming that someone else
     * still has chips at the table, because players may have left during the walk.
     */
    private void tickMovingToPoker() {
        Target target = currentTarget;
        if (target == null) {
            return;
        }
        boolean arrived = moveToward(pokerSeatAnchor(target));
        if (currentTarget == null) {
            return;
        }
        if (!arrived && !isNearPokerTable(target)) {
            return;
        }
        method_5942().method_6340();
        class_3222 player = ensureControlPlayer();
        PokerDealerEntity dealer = findPokerDealer(target.blockPos());
        if (player == null || dealer == null || !hasOtherViablePokerParticipant(dealer.getGame())) {
            enterCooldown();
            return;
        }
        var seatResult = dealer.getGame().claimSeat(player, target.seatIndex());
        if (!seatResult.success()) {
            blacklist(target);
            enterCooldown();
            return;
        }
        seatAt(PokerTableLayout.getPatronSeatAnchor(dealer.getTablePos(),
                dealer.getTableFacing(), target.seatIndex()), dealer.getTablePos());
        seatedSinceTick = gameTime();
        state = GamblerState.PLAYING_POKER;
    }

    /**
     * Runs each tick while seated at poker. It keeps the target seat index in sync with the real
     * seat, may yield to a human, re-pins to the seat, rebuys when bust, cashes out when no funded
     * opponent remains, and acts on its own turn. Bankroll steps run only in phases where
     * allowsBankrollChanges is true.
     */
    private void tickPoker() {
        if (currentTarget == null) {
            enterCooldown();
            return;
        }
        PokerDealerEntity dealer = findPokerDealer(currentTarget.blockPos());
        class_3222 player = ensureControlPlayer();
        if (dealer == null || player == null) {
            teardownSeatMount();
            enterCooldown();
            return;
        }
        PokerGame game = dealer.getGame();
        PokerSeat seat = game.getSeatForPlayer(player);
        if (seat == null) {
            teardownSeatMount();
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
            return;
        }
        int seatIndex = game.getSeatIndex(seat);
        // The game may seat the player at a different index than requested. Updating the target
        // keeps reservation checks by other gamblers pointing at the real seat.
        if (seatIndex >= 0 && seatIndex != currentTarget.seatIndex()) {
            updateCurrentTargetSeatIndex(seatIndex);
        }
        if (maybeYieldPokerToHumans(game, currentTarget, player, seatIndex)) {
            return;
        }
        lockToCardTableSeat(PokerTableLayout.getPatronSeatAnchor(dealer.getTablePos(),
                dealer.getTableFacing(), seatIndex), dealer.getTablePos());

        // Bust while the phase allows bankroll changes. The buy-in is recomputed from the wallet,
        // and the gambler leaves if that falls below minBuyIn. In chip mode, the full buy-in is
        // passed as the shortfall, and a stash below it sends the gambler to a clerk first.
        if (seat.getStack() <= 0L && game.getPhase().allowsBankrollChanges()) {
            long desired = desiredPokerBuyIn(dealer.getConfig(), walletBalance(dealer.getConfig().currencyId()));
            if (desired < dealer.getConfig().minBuyIn()) {
                game.leaveSeat(player);
                teardownSeatMount();
                enterCooldown();
                return;
            }
            if (handleChipRefillNeed(currentTarget, dealer.getConfig().currencyId(), desired, () -> game.leaveSeat(player))) {
                return;
            }
            var buyIn = game.buyIn(player, desired);
            if (!buyIn.success()) {
                game.leaveSeat(player);
                teardownSeatMount();
                maybeRedeemAfterChipGame(currentTarget);
                enterCooldown();
            }
            return;
        }
        // Cashes out when fewer than one other seat is occupied, funded and not sitting out, so
        // the gambler never waits alone at the table.
        if (game.getPhase().allowsBankrollChanges() && countOtherFundedPokerSeats(game, seatIndex) < 1) {
            game.cashOut(player);
            teardownSeatMount();
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
            return;
        }
        if (game.getCurrentActorSeat() == seatIndex && game.getPhase().isActiveHand()) {
            playPokerTurn(dealer, game, seat, player, seatIndex);
        }
    }

    /**
     * One roulette spin per visit. On arrival it opens a session for the control player, sets the
     * chip, clears leftover bets, places the current profile's bets and starts the spin. A refused
     * session or an error string from tryStartSpin blacklists the table, and the error is kept as
     * lastFailureReason.
     */
    private void tickMovingToRoulette() {
        Target target = currentTarget;
        if (target == null) {
            return;
        }
        boolean arrived = moveToward(rouletteApproachAnchor(target));
        if (currentTarget == null) {
            return;
        }
        if (!arrived && !isNearRouletteTable(target)) {
            return;
        }
        method_5942().method_6340();
        class_3222 player = ensureControlPlayer();
        RouletteTableBlockEntity table = findRouletteTable(target.blockPos());
        if (player == null || table == null) {
            lastFailureReason = "Roulette target or control player unavailable";
            enterCooldown();
            return;
        }
        RouletteSessionManager.SessionHandle handle = WalletMod.getRouletteSessionManager().openSession(player, table);
        if (handle == null) {
            lastFailureReason = "Roulette session open rejected";
            blacklist(target);
            enterCooldown();
            return;
        }
        long chip = desiredRouletteChip(table);
        handle.setSelectedChip(chip);
        handle.engine().clearBets();
        applyRouletteProfile(handle, chip);
        String error = handle.tryStartSpin(player);
        if (error != null) {
            lastFailureReason = error;
            blacklist(target);
            enterCooldown();
            return;
        }
        lastFailureReason = null;
        state = GamblerState.PLAYING_ROULETTE;
    }

    /**
     * Waits for the spin to finish. When the session disappears, is released, or its engine
     * returns to IDLE, the table is blacklisted for 400 ticks so the next scan looks elsewhere.
     * Chips are then redeemed. A human nearby only adds the blacklist entry, and the running spin
     * still plays out.
     */
    private void tickRoulette() {
        if (currentTarget == null) {
            enterCooldown();
            return;
        }
        maybeYieldSingleSeatToHumans(currentTarget.blockPos());
        RouletteTableBlockEntity table = findRouletteTable(currentTarget.blockPos());
        if (table == null) {
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
            return;
        }
        RouletteSessionManager.SessionHandle handle = WalletMod.getRouletteSessionManager().findSessionByTableAndPlayer(table.getTableId(), controlUuid);
        if (handle == null || handle.isReleased() || handle.engine().getPhase() == RouletteEngine.Phase.IDLE) {
            blacklist(currentTarget);
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
        }
    }

    /**
     * Takes or creates the slot engine keyed by controlUuid and starts a single spin at the
     * machine minimum. A missing engine or a start error blacklists the machine.
     */
    private void tickMovingToSlots() {
        Target target = currentTarget;
        if (target == null) {
            return;
        }
        boolean arrived = moveToward(slotApproachAnchor(target));
        if (currentTarget == null) {
            return;
        }
        if (!arrived && !isNearSlotMachine(target)) {
            return;
        }
        method_5942().method_6340();
        class_3222 player = ensureControlPlayer();
        SlotMachineBlockEntity machine = findSlotMachine(target.blockPos());
        if (player == null || machine == null) {
            enterCooldown();
            return;
        }
        SlotMachineEngine engine = machine.getOrCreateEngine(controlUuid);
        if (engine == null) {
            blacklist(target);
            enterCooldown();
            return;
        }
        String error = engine.tryStartSpin(player, machine.getMinBet());
        if (error != null) {
            blacklist(target);
            enterCooldown();
            return;
        }
        state = GamblerState.PLAYING_SLOTS;
    }

    /**
     * Waits for the spin to end, then blacklists, redeems and cools down, as tickRoulette does. A
     * missing machine also ends the session.
     */
    private void tickSlots() {
        if (currentTarget == null) {
            enterCooldown();
            return;
        }
        maybeYieldSingleSeatToHumans(currentTarget.blockPos());
        SlotMachineBlockEntity machine = findSlotMachine(currentTarget.blockPos());
        if (machine == null) {
            blacklist(currentTarget);
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
            return;
        }
        SlotMachineEngine engine = machine.getActiveEngine();
        if (engine == null || engine.getPhase() == SlotMachineEngine.Phase.IDLE) {
            blacklist(currentTarget);
            maybeRedeemAfterChipGame(currentTarget);
            enterCooldown();
        }
    }

    /**
     * Fixed strategy using the dealer's up card, where an ace counts as 11 and face cards as 10.
     * It splits eights and aces, doubles on 11, on 10 against 2 to 9 and on 9 against 3 to 6,
     * stands on soft 18 or more, hard 17 or more, 13 to 16 against 2 to 6 and 12 against 4 to 6,
     * and hits otherwise. For example, hard 12 against a 3 hits. A rejected double falls through
     * to the hit or stand rules.
     */
    private void playBlackjackTurn(BlackjackGame game, BlackjackSeat seat, class_3222 player) {
        BlackjackHandState hand = seat.getActiveHand();
        List<Card> cards = hand.getCards();
        int handValue = hand.handValue();
        int dealerUp = blackjackDealerUpValue(game);
        boolean soft = Card.isSoftHand(cards);
        if (seat.canSplit() && cards.size() == 2) {
            // The pair test reads only the first card's value, and relies on seat.canSplit to
            // confirm the pair. A value of 11 is an ace.
            int pairValue = cardRankValue(cards.getFirst());
            if (pairValue == 8 || pairValue == 11) {
                game.playerSplit(player);
                return;
            }
        }
        boolean canDouble = cards.size() == 2 && !hand.isSplitAces();
        if (canDouble && (handValue == 11 || (handValue == 10 && dealerUp <= 9) || (handValue == 9 && dealerUp >= 3 && dealerUp <= 6))) {
            if (game.playerDoubleDown(player) != BlackjackActionResult.REJECTED) {
                return;
            }
        }
        if (soft) {
            if (handValue >= 18) {
                game.playerStand(player);
            } else {
                game.playerHit(player);
            }
            return;
        }
        if (handValue >= 17) {
            game.playerStand(player);
            return;
        }
        if (handValue >= 13 && handValue <= 16) {
            if (dealerUp >= 2 && dealerUp <= 6) {
                game.playerStand(player);
            } else {
                game.playerHit(player);
            }
            return;
        }
        if (handValue == 12) {
            if (dealerUp >= 4 && dealerUp <= 6) {
                game.playerStand(player);
            } else {
                game.playerHit(player);
            }
            return;
        }
        game.playerHit(player);
    }

    /**
     * Preflop it acts by hand tier. Premium hands raise, or go all in with 5 big blinds or fewer,
     * medium hands call up to 2 big blinds, and weak hands only check. After the flop, two pair or
     * better plays like premium, one pair calls up to the larger of the big blind and a quarter of
     * the stack, and anything else check-folds. A failed raise falls back to check or call.
     */
    private void playPokerTurn(PokerDealerEntity dealer, PokerGame game, PokerSeat seat, class_3222 player, int seatIndex) {
        long callAmount = Math.max(0L, game.getCurrentBetToCall() - seat.getCommittedThisStreet());
        long bigBlind = Math.max(1L, dealer.getConfig().bigBlind());
        if (game.getPhase() == PokerRoundPhase.PREFLOP) {
            var tier = preflopTier(seat.getHoleCards());
            if (tier == PreflopTier.PREMIUM) {
                if (seat.getStack() <= bigBlind * 5L) {
                    game.allIn(player, seatIndex);
                    return;
                }
                // Opens at 3 big blinds into an unbet pot, or raises to the current bet plus the
                // minimum full raise. For example, a big blind of 10, a bet of 20, a minimum raise
                // of 10 and 10 already committed give a target of 30, so 20 more is staged.
                long target = game.getCurrentBetToCall() <= 0L
                        ? bigBlind * 3L
                        : game.getCurrentBetToCall() + game.getMinFullRaise();
                stageAdditional(game, player, seatIndex, seat, Math.max(0L, target - seat.getCommittedThisStreet()));
                if (!game.betOrRaise(player, seatIndex).success()) {
                    game.checkOrCall(player, seatIndex);
                }
                return;
            }
            if (tier == PreflopTier.MEDIUM) {
                if (callAmount <= bigBlind * 2L) {
                    game.checkOrCall(player, seatIndex);
                } else {
                    game.fold(player, seatIndex);
                }
                return;
            }
            if (callAmount <= 0L) {
                game.checkOrCall(player, seatIndex);
            } else {
                game.fold(player, seatIndex);
            }
            return;
        }

        PokerHandEvaluator.EvaluatedHand best = evaluatePokerSeat(game, seat);
        // Compares enum ordinals, so this relies on HandCategory listing stronger categories after
        // TWO_PAIR.
        boolean strong = best.category().ordinal() >= PokerHandEvaluator.HandCategory.TWO_PAIR.ordinal();
        boolean medium = best.category() == PokerHandEvaluator.HandCategory.ONE_PAIR;
        if (strong) {
            if (seat.getStack() <= bigBlind * 5L) {
                game.allIn(player, seatIndex);
                return;
            }
            long target = game.getCurrentBetToCall() <= 0L
                    ? bigBlind * 3L
                    : game.getCurrentBetToCall() + game.getMinFullRaise();
            stageAdditional(game, player, seatIndex, seat, Math.max(0L, target - seat.getCommittedThisStreet()));
            if (!game.betOrRaise(player, seatIndex).success()) {
                game.checkOrCall(player, seatIndex);
            }
            return;
        }
        if (medium) {
            if (callAmount == 0L || callAmount <= Math.max(bigBlind, seat.getStack() / 4L)) {
                game.checkOrCall(player, seatIndex);
            } else {
                game.fold(player, seatIndex);
            }
            return;
        }
        if (callAmount <= 0L) {
            game.checkOrCall(player, seatIndex);
        } else {
            game.fold(player, seatIndex);
        }
    }

    /**
     * Joins the hole cards with the community cards and asks for the best five-card hand. With
     * fewer than five cards it returns a HIGH_CARD placeholder, which the caller treats as a weak
     * hand.
     */
    private PokerHandEvaluator.EvaluatedHand evaluatePokerSeat(PokerGame game, PokerSeat seat) {
        ArrayList<Card> cards = new ArrayList<>(seat.getHoleCards());
        cards.addAll(game.getCommunityCards());
        if (cards.size() < 5) {
            return new PokerHandEvaluator.EvaluatedHand(PokerHandEvaluator.HandCategory.HIGH_CARD, List.of(0), List.of());
        }
        return PokerHandEvaluator.bestOfSeven(cards);
    }

    /**
     * Clears any earlier staging, then stages chip increments greedily from slot 3 down to slot 0
     * until the amount, capped at the stack, is covered. For example, with increments 1, 5, 25 and
     * 100, an amount of 37 stages 25, 5, 5, 1, 1. When even slot 0 exceeds the remainder, slot 0
     * is still staged once and the loop ends.
     */
    private void stageAdditional(PokerGame game, class_3222 player, int seatIndex, PokerSeat seat, long amount) {
        game.clearStagedWager(player, seatIndex);
        long remaining = Math.min(seat.getStack(), Math.max(0L, amount));
        while (remaining > 0L) {
            int slot = largestChipSlot(game, remaining);
            game.stageIncrement(player, seatIndex, slot);
            remaining -= game.chipIncrementForSlot(slot);
        }
    }

    /**
     * Returns the highest slot among 3..0 whose increment fits in remaining, or 0 when none fits.
     */
    private int largestChipSlot(PokerGame game, long remaining) {
        for (int i = 3; i >= 0; i--) {
            if (game.chipIncrementForSlot(i) <= remaining) {
                return i;
            }
        }
        return 0;
    }

    private int blackjackDealerUpValue(BlackjackGame game) {
        List<Card> dealerHand = game.getDealerHand();
        // An empty dealer hand is treated as a 10, the strongest non-ace up card.
        if (dealerHand.isEmpty()) {
            return 10;
        }
        return cardRankValue(dealerHand.getFirst());
    }

    private int cardRankValue(Card card) {
        return switch (card.rank()) {
            case ACE -> 11;
            case KING, QUEEN, JACK, TEN -> 10;
            case NINE -> 9;
            case EIGHT -> 8;
            case SEVEN -> 7;
            case SIX -> 6;
            case FIVE -> 5;
            case FOUR -> 4;
            case THREE -> 3;
            case TWO -> 2;
        };
    }

    private enum PreflopTier {
        PREMIUM,
        MEDIUM,
        WEAK
    }

    /**
     * Tiers use cardRankValue, so K, Q, J and T all rank as 10. A pair of tens or better is
     * premium, as is an ace with any ten-valued card. Pairs 6 to 9, suited hands with high at
     * least 10 and low at least 8, and an ace with a 9 are medium. Offsuit KQ has a high value of
     * 10, not 11, so it is weak.
     */
    private PreflopTier preflopTier(List<Card> cards) {
        if (cards.size() < 2) {
            return PreflopTier.WEAK;
        }
        Card a = cards.get(0);
        Card b = cards.get(1);
        int hi = Math.max(cardRankValue(a), cardRankValue(b));
        int lo = Math.min(cardRankValue(a), cardRankValue(b));
        boolean pair = a.rank() == b.rank();
        boolean suited = a.suit() == b.suit();
        if (pair && hi >= 10) {
            return PreflopTier.PREMIUM;
        }
        if (hi == 11 && lo >= 10) {
            return PreflopTier.PREMIUM;
        }
        if (pair && hi >= 6) {
            return PreflopTier.MEDIUM;
        }
        if (suited && hi >= 10 && lo >= 8) {
            return PreflopTier.MEDIUM;
        }
        if (hi >= 11 && lo >= 9) {
            return PreflopTier.MEDIUM;
        }
        return PreflopTier.WEAK;
    }

    /**
     * The profile comes from the old index, but the index is advanced before choosing the bet, so
     * the parity and modulo tests read the new value. Traced, profile 0 moves the index to 1 and
     * bets BLACK, profile 1 moves to 2 and bets EVEN, and profile 2 moves to 3 and bets DOZEN_1.
     * Profile 3 bets straight 17, 20 and 23 when three chips fit under the engine maximum, and
     * only 17 otherwise.
     */
    private void applyRouletteProfile(RouletteSessionManager.SessionHandle handle, long chip) {
        int profile = nextRouletteProfile();
        rouletteProfileIndex = (rouletteProfileIndex + 1) % 4;
        switch (profile) {
            case 0 -> handle.engine().addBet((rouletteProfileIndex & 1) == 0 ? RouletteBet.RED : RouletteBet.BLACK, chip);
            case 1 -> handle.engine().addBet((rouletteProfileIndex & 1) == 0 ? RouletteBet.EVEN : RouletteBet.ODD, chip);
            case 2 -> {
                RouletteEngine engine = handle.engine();
                RouletteBet bet = switch (rouletteProfileIndex % 3) {
                    case 1 -> RouletteBet.DOZEN_2;
                    case 2 -> RouletteBet.DOZEN_3;
                    default -> RouletteBet.DOZEN_1;
                };
                engine.addBet(bet, chip);
            }
            default -> {
                if (chip * 3L <= handle.engine().getMaxBet()) {
                    handle.engine().addBet(RouletteBet.straight(17), chip);
                    handle.engine().addBet(RouletteBet.straight(20), chip);
                    handle.engine().addBet(RouletteBet.straight(23), chip);
                } else {
                    handle.engine().addBet(RouletteBet.straight(17), chip);
                }
            }
        }
    }

    /**
     * After a chip-mode session, turns the whole stash back into wallet currency, but only when a
     * clerk exists somewhere in the scan area. The gambler does not walk to it, and the exchange
     * result is not checked.
     */
    private void maybeRedeemAfterChipGame(Target target) {
        if (!target.chipMode() || getChipStashValue() <= 0L) {
            return;
        }
        class_2338 clerkPos = findNearestCashClerk();
        class_3222 player = ensureControlPlayer();
        if (clerkPos == null || player == null) {
            return;
        }
        exchangeService.redeemChipsToWallet(player, target.currencyId(), getChipStashValue());
    }

    /**
     * Any real player, meaning one whose UUID is not a registered control UUID, within 3 blocks of
     * the fixture centre blacklists it. This only stops the gambler from returning, and the
     * current session runs to its end.
     */
    private void maybeYieldSingleSeatToHumans(class_2338 blockPos) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return;
        }
        class_243 center = blockPos.method_46558();
        for (class_3222 player : level.method_18456()) {
            if (GamblerRegistry.isControlUuid(player.method_5667())) {
                continue;
            }
            if (player.method_5707(center) <= HUMAN_YIELD_RANGE * HUMAN_YIELD_RANGE) {
                blacklist(currentTarget);
                return;
            }
        }
    }

    /**
     * Leaves the table for a real player within 3 blocks who is not already seated there. It does
     * so only when the table is full and this gambler took its seat most recently. Leaving
     * blacklists the table and redeems chips before cooling down.
     */
    private boolean maybeYieldBlackjackToHumans(BlackjackGame game, Target target, class_3222 player) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return false;
        }
        int freeSeat = firstAvailableBlackjackSeat(game, target.blockPos());
        // A gambler yields only when the table is full, and only the one that sat down most
        // recently. Older bots keep their seats, also while a yielded seat waits for the round's end.
        if (freeSeat >= 0 || !isLatestGamblerAtTarget(target)
                || Arrays.stream(game.getSeats()).anyMatch(BlackjackSeat::shouldLeaveAfterRound)) {
            return false;
        }
        Set<UUID> seated = occupiedBlackjackPlayers(game);
        for (class_3222 nearby : level.method_18456()) {
            if (GamblerRegistry.isControlUuid(nearby.method_5667())) {
                continue;
            }
            if (seated.contains(nearby.method_5667())) {
                continue;
            }
            if (nearby.method_5707(target.blockPos().method_46558()) <= HUMAN_YIELD_RANGE * HUMAN_YIELD_RANGE) {
                game.playerLeave(player);
                blacklist(target);
                teardownSeatMount();
                maybeRedeemAfterChipGame(target);
                enterCooldown();
                return true;
            }
        }
        return false;
    }

    /**
     * Poker version of the blackjack yield. It leaves through sitOutOrLeave, and waits while any
     * seat is already marked to leave after the hand.
     */
    private boolean maybeYieldPokerToHumans(PokerGame game, Target target, class_3222 player, int seatIndex) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return false;
        }
        int freeSeat = firstAvailablePokerSeat(game, target.blockPos());
        if (freeSeat >= 0 || !isLatestGamblerAtTarget(target)
                || Arrays.stream(game.getSeats()).anyMatch(PokerSeat::shouldLeaveAfterHand)) {
            return false;
        }
        Set<UUID> seated = occupiedPokerPlayers(game);
        for (class_3222 nearby : level.method_18456()) {
            if (GamblerRegistry.isControlUuid(nearby.method_5667())) {
                continue;
            }
            if (seated.contains(nearby.method_5667())) {
                continue;
            }
            if (nearby.method_5707(target.blockPos().method_46558()) <= HUMAN_YIELD_RANGE * HUMAN_YIELD_RANGE) {
                game.sitOutOrLeave(player, seatIndex);
                blacklist(target);
                teardownSeatMount();
                maybeRedeemAfterChipGame(target);
                enterCooldown();
                return true;
            }
        }
        return false;
    }

    /**
     * True when no other gambler aimed at the same table sat down later. Ties count as latest, so
     * two gamblers seated on the same tick can both yield. Without a server level it returns true.
     */
    private boolean isLatestGamblerAtTarget(Target target) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return true;
        }
        long newest = seatedSinceTick;
        for (GamblerEntity gambler : level.method_18467(GamblerEntity.class,
                new class_238(target.blockPos()).method_1014(10.0D))) {
            if (gambler == this || gambler.currentTarget == null) {
                continue;
            }
            if (gambler.currentTarget.kind() != target.kind()
                    || !gambler.currentTarget.blockPos().equals(target.blockPos())) {
                continue;
            }
            newest = Math.max(newest, gambler.seatedSinceTick);
        }
        return seatedSinceTick >= newest;
    }

    /**
     * Counts seats other than ownSeatIndex that are occupied, hold chips and are not sitting out.
     */
    private int countOtherFundedPokerSeats(PokerGame game, int ownSeatIndex) {
        int count = 0;
        PokerSeat[] seats = game.getSeats();
        for (int i = 0; i < seats.length; i++) {
            if (i == ownSeatIndex) {
                continue;
            }
            PokerSeat seat = seats[i];
            if (!seat.isOccupied() || seat.getStack() <= 0L || seat.isSitOut()) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * UUIDs of every seated blackjack player, gamblers included. The yield loops use it to ignore
     * humans who already have a seat.
     */
    private Set<UUID> occupiedBlackjackPlayers(BlackjackGame game) {
        Set<UUID> players = new HashSet<>();
        for (BlackjackSeat seat : game.getSeats()) {
            if (seat.getPlayerUuid() != null) {
                players.add(seat.getPlayerUuid());
            }
        }
        return players;
    }

    private Set<UUID> occupiedPokerPlayers(PokerGame game) {
        Set<UUID> players = new HashSet<>();
        for (PokerSeat seat : game.getSeats()) {
            if (seat.getPlayerUuid() != null) {
                players.add(seat.getPlayerUuid());
            }
        }
        return players;
    }

    /**
     * Each tick, copies this entity's position and rotation onto the control player and re-applies
     * the same five flag calls used at creation. Game code that reads the player's location then
     * sees the gambler's location.
     */
    private void syncControlPlayer() {
        if (controlPlayer == null || controlPlayer.method_31481()) {
            return;
        }
        controlPlayer.method_5814(this.method_23317(), this.method_23318(), this.method_23321());
        controlPlayer.method_36456(this.method_36454());
        controlPlayer.method_5847(this.method_36454());
        controlPlayer.method_36457(this.method_36455());
        controlPlayer.method_5648(true);
        controlPlayer.method_5684(true);
        controlPlayer.method_5875(true);
        controlPlayer.method_5803(true);
        controlPlayer.method_5880(false);
    }

    private void syncControlTabVisibility() {
        if (!(this.method_73183() instanceof class_3218 level) || controlPlayer == null) {
            return;
        }
        // The hide step is repeated only every 20 ticks, which also covers real players who joined
        // since the last send.
        if (gameTime() % 20L != 0L) {
            return;
        }
        hideControlFromRealPlayers(level);
    }

    /**
     * Sends a class_7828 carrying the control UUID to every player in the level except control
     * players.
     */
    private void hideControlFromRealPlayers(class_3218 level) {
        if (controlPlayer == null) {
            return;
        }
        class_7828 remove = new class_7828(List.of(controlPlayer.method_5667()));
        for (class_3222 viewer : level.method_18456()) {
            if (GamblerRegistry.isControlUuid(viewer.method_5667())) {
                continue;
            }
            viewer.field_13987.method_14364(remove);
        }
    }

    /**
     * Reuses the current control player while it passes both checks. Otherwise it builds a new
     * server player with the gambler's UUID and profile name, on a connection backed by an
     * in-memory channel, registers the UUID, and joins the player through the server's player
     * list. The player is then placed on the gambler and given chips from chipCounts, which
     * replace its inventory.
     */
    @Nullable
    private class_3222 ensureControlPlayer() {
        if (controlPlayer != null && !controlPlayer.method_31481() && !controlPlayer.method_14239()) {
            return controlPlayer;
        }
        if (!(this.method_73183() instanceof class_3218 level)) {
            return null;
        }
        MinecraftServer server = level.method_8503();
        GameProfile profile = new GameProfile(controlUuid, controlProfileName());
        class_8792 clientInfo = class_8792.method_53824(profile, false);
        class_3222 player = new class_3222(server, level, profile, clientInfo.comp_1961());
        class_2535 connection = new class_2535(class_2598.field_11941);
        // Back the fake connection with an in-memory channel
        new EmbeddedChannel(connection);
        // Registered before the join call, so the yield and hide loops skip this player from its
        // first tick.
        GamblerRegistry.registerControlUuid(controlUuid);
        server.method_3760().method_14570(connection, player, clientInfo);
        player.field_13974.method_30118(class_1934.field_9219);
        player.method_5814(this.method_23317(), this.method_23318(), this.method_23321());
        player.method_36456(this.method_36454());
        player.method_5847(this.method_36454());
        player.method_36457(this.method_36455());
        player.method_5648(true);
        player.method_5684(true);
        player.method_5875(true);
        player.method_5803(true);
        player.method_5880(false);
        controlPlayer = player;
        applyChipStashToControl();
        hideControlFromRealPlayers(level);
        return player;
    }

    /**
     * Copies chips back into chipCounts before the player goes away, because the inventory is the
     * live stash. It unregisters the UUID, then disconnects through the player's network handler
     * with the reason text, or calls method_31472 when there is no handler.
     */
    private void disconnectControlPlayer(String reason) {
        syncChipStashFromControl();
        if (controlPlayer == null) {
            return;
        }
        GamblerRegistry.unregisterControlUuid(controlUuid);
        if (controlPlayer.field_13987 != null) {
            controlPlayer.field_13987.method_52396(class_2561.method_43470(reason));
        } else {
            controlPlayer.method_31472();
        }
        controlPlayer = null;
    }

    /**
     * Keeps only ASCII letters, digits and underscores from the display name, falls back to Patron
     * when nothing is left, and appends the first four hex characters of the UUID, truncating the
     * result to 16 characters. For example, "Lucky Joe!" becomes LuckyJoe plus 4 characters, 12 in
     * total. A 17-character base loses the whole suffix.
     */
    private String controlProfileName() {
        String base = this.method_5797() != null ? this.method_5797().getString() : "Patron";
        base = base.replaceAll("[^A-Za-z0-9_]", "");
        if (base.isBlank()) {
            base = "Patron";
        }
        String suffix = controlUuid.toString().replace("-", "").substring(0, 4);
        String profile = base + suffix;
        return profile.length() > 16 ? profile.substring(0, 16) : profile;
    }

    /**
     * Rebuilds chipCounts from every inventory slot that holds a CasinoChipItem, summing stacks of
     * the same denomination. Chips of a denomination not listed in CHIP_VALUES are left out. With
     * no control player the saved counts stay as they are.
     */
    private void syncChipStashFromControl() {
        if (controlPlayer == null) {
            return;
        }
        for (int i = 0; i < chipCounts.length; i++) {
            chipCounts[i] = 0;
        }
        for (int slot = 0; slot < controlPlayer.method_31548().method_5439(); slot++) {
            class_1799 stack = controlPlayer.method_31548().method_5438(slot);
            if (!(stack.method_7909() instanceof CasinoChipItem chipItem)) {
                continue;
            }
            int chipIndex = chipIndex(chipItem.denomination());
            if (chipIndex >= 0) {
                chipCounts[chipIndex] += stack.method_7947();
            }
        }
    }

    /**
     * Calls method_5448 on the inventory, then inserts each denomination in stacks no larger than
     * method_7882 for that chip. For example, 150 chips with a stack limit of 64 go in as 64, 64
     * and 22. Anything else in the inventory is not restored.
     */
    private void applyChipStashToControl() {
        if (controlPlayer == null) {
            return;
        }
        controlPlayer.method_31548().method_5448();
        for (int i = 0; i < CashClerkRegistry.CHIP_VALUES.length; i++) {
            long denomination = CashClerkRegistry.CHIP_VALUES[i];
            int count = chipCounts[i];
            while (count > 0) {
                int stackSize = Math.min(count, CashClerkRegistry.chipItem(denomination).method_7882());
                controlPlayer.method_31548().method_7394(CashClerkRegistry.chipStack(denomination, stackSize));
                count -= stackSize;
            }
        }
    }

    /**
     * Linear lookup of a denomination in CHIP_VALUES. It returns -1 for an unknown value, which
     * callers use to skip those chips.
     */
    private int chipIndex(long denomination) {
        for (int i = 0; i < CashClerkRegistry.CHIP_VALUES.length; i++) {
            if (CashClerkRegistry.CHIP_VALUES[i] == denomination) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Balance of this gambler's own wallet account, created on first use. Any exception reads as
     * 0, so a service failure makes every wallet-funded target look unaffordable rather than
     * crashing the tick.
     */
    private long walletBalance(String currencyId) {
        try {
            AccountRef account = WalletMod.getService().getOrCreatePlayerAccount(controlUuid);
            return WalletMod.getService().getBalance(account, currencyId);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    private long primaryWalletBalance() {
        try {
            Currency primary = WalletMod.getService().getPrimaryCurrency();
            return primary != null ? walletBalance(primary.currencyId()) : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Dismounts if riding and discards any seat mount entity.
     */
    private void teardownSeatMount() {
        if (this.method_5765()) {
            this.method_5848();
        }
        if (seatMount != null) {
            seatMount.method_31472();
            seatMount = null;
        }
    }

    /**
     * Pins the entity to the seat anchor. It calls method_6340 on the navigation, zeroes velocity
     * through method_18799, teleports, and sets three yaw values toward the table floor centre.
     * Poker tables also use BlackjackTableLayout's floor centre for the facing.
     */
    private void lockToCardTableSeat(class_243 seatPos, class_2338 tablePos) {
        this.method_5942().method_6340();
        this.method_18799(class_243.field_1353);
        float yaw = yawToward(seatPos, BlackjackTableLayout.getTableFloorCenter(tablePos));
        this.method_5814(seatPos.field_1352, seatPos.field_1351, seatPos.field_1350);
        this.method_36456(yaw);
        this.method_5847(yaw);
        this.method_5636(yaw);
    }

    /**
     * Horizontal yaw from one point toward another. For example, a target 1 block along +x gives
     * atan2(-1, 0) = -90 degrees.
     */
    private static float yawToward(class_243 from, class_243 to) {
        class_243 delta = to.method_1020(from);
        return (float) (Math.atan2(-delta.field_1352, delta.field_1350) * (180D / Math.PI));
    }

    @Nullable
    private BlackjackSeat resolveBlackjackSeat(BlackjackGame game, class_3222 player) {
        return findBlackjackSeat(game, player);
    }

    /**
     * Matches by identity against the game's seat array, and returns -1 when the seat is no longer
     * in it.
     */
    private int blackjackSeatIndex(BlackjackGame game, BlackjackSeat target) {
        BlackjackSeat[] seats = game.getSeats();
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Target is a record, so changing the seat means rebuilding it with every other field copied.
     */
    private void updateCurrentTargetSeatIndex(int seatIndex) {
        if (currentTarget == null || seatIndex < 0 || seatIndex == currentTarget.seatIndex()) {
            return;
        }
        currentTarget = new Target(
                currentTarget.kind(),
                currentTarget.blockPos(),
                currentTarget.gamePos(),
                seatIndex,
                currentTarget.requiredStake(),
                currentTarget.chipMode(),
                currentTarget.currencyId(),
                currentTarget.nextKind(),
                currentTarget.resumeStake()
        );
    }

    /**
     * Returns true when it has taken over the gambler by leaving the game and heading to a clerk.
     * The caller must then stop acting this tick. For example, a shortfall of 50 with 20 in chips
     * gives a deficit of 30, which needs at least 30 in the wallet and a clerk. In every other
     * case it returns false and the caller tries to bet with what it has.
     */
    private boolean handleChipRefillNeed(Target target, String currencyId, long shortfall, Runnable disengage) {
        if (!target.chipMode() || shortfall <= 0L) {
            return false;
        }
        long stashValue = getChipStashValue();
        if (stashValue >= shortfall) {
            return false;
        }
        long deficit = shortfall - stashValue;
        if (walletBalance(currencyId) < deficit) {
            return false;
        }
        class_2338 clerkPos = findNearestCashClerk();
        if (clerkPos == null) {
            return false;
        }
        // The game-specific leave runs before dismounting, so the seat is released while the
        // gambler still holds it.
        disengage.run();
        teardownSeatMount();
        beginTarget(new Target(
                TargetKind.CASH_CLERK,
                clerkPos,
                target.blockPos(),
                target.seatIndex(),
                deficit,
                true,
                currencyId,
                target.kind(),
                target.resumeStake()
        ));
        return true;
    }

    /**
     * Also matches by UUID, because ensureControlPlayer may have replaced the player instance
     * while the seat still records the old one.
     */
    @Nullable
    private BlackjackSeat findBlackjackSeat(BlackjackGame game, class_3222 player) {
        for (BlackjackSeat seat : game.getSeats()) {
            if (seat.getPlayer() == player || (seat.getPlayerUuid() != null && seat.getPlayerUuid().equals(player.method_5667()))) {
                return seat;
            }
        }
        return null;
    }

    private long gameTime() {
        return this.method_73183().method_75260();
    }

    /**
     * Seeds the best distance with the current distance and restarts the stall timer. A retry tick
     * of 0 makes the next moveToward request a path at once.
     */
    private void resetPathProgress(class_243 targetPos) {
        bestPathDistanceSqr = this.method_5707(targetPos);
        lastPathProgressTick = gameTime();
        lastPathRetryTick = 0L;
    }

    /**
     * Card tables accept a 2-block radius around the seat anchor. Clerks, roulette and slots need
     * 1.5 blocks. With no target, the 1.5-block radius applies.
     */
    private double arrivalDistanceSqr() {
        if (currentTarget == null) {
            return ARRIVAL_DISTANCE_SINGLE_FIXTURE_SQR;
        }
        return switch (currentTarget.kind()) {
            case BLACKJACK, POKER -> ARRIVAL_DISTANCE_CARD_TABLE_SQR;
            case CASH_CLERK, ROULETTE, SLOTS -> ARRIVAL_DISTANCE_SINGLE_FIXTURE_SQR;
        };
    }

    /**
     * True when another gambler within 10 blocks has a current target with the same kind and
     * position. A seatIndex of -1 means any seat, and otherwise only that seat counts.
     */
    private boolean isReservedByOtherGambler(TargetKind kind, class_2338 blockPos, int seatIndex) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return false;
        }
        for (GamblerEntity gambler : level.method_18467(GamblerEntity.class,
                new class_238(blockPos).method_1014(10.0D))) {
            if (gambler == this || gambler.currentTarget == null) {
                continue;
            }
            if (gambler.currentTarget.kind() != kind || !gambler.currentTarget.blockPos().equals(blockPos)) {
                continue;
            }
            if (seatIndex >= 0 && gambler.currentTarget.seatIndex() != seatIndex) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Counts other gamblers within 10 blocks whose current target is this fixture, whatever their
     * seat.
     */
    private int reservedGamblerCount(TargetKind kind, class_2338 blockPos) {
        if (!(this.method_73183() instanceof class_3218 level)) {
            return 0;
        }
        int reserved = 0;
        for (GamblerEntity gambler : level.method_18467(GamblerEntity.class,
                new class_238(blockPos).method_1014(10.0D))) {
            if (gambler == this || gambler.currentTarget == null) {
                continue;
            }
            if (gambler.currentTarget.kind() == kind && gambler.currentTarget.blockPos().equals(blockPos)) {
                reserved++;
            }
        }
        return reserved;
    }

    private double sharedTargetScore(TargetKind kind, class_2338 blockPos, double distanceSqr) {
        return distanceSqr + reservedGamblerCount(kind, blockPos) * SHARED_TABLE_SCORE_PENALTY
                + targetVariance(blockPos);
    }

    /**
     * A fixture already reserved by another gambler scores Double.MAX_VALUE, so it can never win.
     * Roulette and slot finders also skip such fixtures earlier.
     */
    private double exclusiveTargetScore(TargetKind kind, class_2338 blockPos, double distanceSqr) {
        if (isReservedByOtherGambler(kind, blockPos, -1)) {
            return Double.MAX_VALUE;
        }
        return distanceSqr + targetVariance(blockPos);
    }

    /**
     * Gives a fixed tie-breaker per gambler and position, from 0 to 3.0 in steps of 0.25. It XORs
     * the UUID's low bits with the packed position, keeps the low 32 bits, and takes the result
     * mod 13, so two gamblers tend to rank equal-distance tables differently.
     */
    private double targetVariance(class_2338 blockPos) {
        long hash = controlUuid.getLeastSignificantBits() ^ blockPos.method_10063();
        return Math.floorMod((int) hash, 13) * 0.25D;
    }

    /**
     * Fallback arrival test, true within 2.5 blocks of the table floor centre. It lets the gambler
     * join when the exact seat anchor cannot be reached.
     */
    private boolean isNearBlackjackTable(Target target) {
        return this.method_5707(BlackjackTableLayout.getTableFloorCenter(target.blockPos()))
                <= ARRIVAL_DISTANCE_SINGLE_FIXTURE_FALLBACK_SQR;
    }

    private boolean isNearPokerTable(Target target) {
        return this.method_5707(PokerTableLayout.getTableFloorCenter(target.blockPos()))
                <= ARRIVAL_DISTANCE_SINGLE_FIXTURE_FALLBACK_SQR;
    }

    private boolean isNearRouletteTable(Target target) {
        return this.method_5707(target.blockPos().method_46558()) <= ARRIVAL_DISTANCE_SINGLE_FIXTURE_FALLBACK_SQR;
    }

    private boolean isNearSlotMachine(Target target) {
        return this.method_5707(target.blockPos().method_46558()) <= ARRIVAL_DISTANCE_SINGLE_FIXTURE_FALLBACK_SQR;
    }

    /**
     * Each kind maps to one MOVING_TO_* state in beginTarget and one arrival radius in
     * arrivalDistanceSqr. CASH_CLERK appears only as a detour created by maybeRouteThroughClerk or
     * handleChipRefillNeed.
     */
    private enum TargetKind {
        CASH_CLERK,
        BLACKJACK,
        POKER,
        ROULETTE,
        SLOTS
    }

    /**
     * Only the MOVING_TO_* and PLAYING_* states use currentTarget. IDLE scans and COOLDOWN waits
     * for cooldownUntilTick.
     */
    private enum GamblerState {
        IDLE,
        MOVING_TO_CLERK,
        MOVING_TO_BLACKJACK,
        PLAYING_BLACKJACK,
        MOVING_TO_POKER,
        PLAYING_POKER,
        MOVING_TO_ROULETTE,
        PLAYING_ROULETTE,
        MOVING_TO_SLOTS,
        PLAYING_SLOTS,
        COOLDOWN
    }

    /**
     * blockPos is the destination and gamePos is the game to return to. seatIndex is -1 for
     * roulette and slots. requiredStake is what this step needs, which is the chip deficit for a
     * clerk trip. nextKind is set only on clerk trips, and resumeStake is the full stake for the
     * game that follows.
     */
    private record Target(
            TargetKind kind,
            class_2338 blockPos,
            @Nullable class_2338 gamePos,
            int seatIndex,
            long requiredStake,
            boolean chipMode,
            String currencyId,
            @Nullable TargetKind nextKind,
            long resumeStake
    ) {
    }
}
