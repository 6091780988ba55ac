/*
 * Runs an automated blackjack session for one observing player. It places a table near the
 * observer, waits for a dealer entity to appear, creates four players from generated profiles on
 * in-memory connections, funds each one from the treasury account, and plays a set number of
 * rounds through BlackjackGame calls. Each instance sits in the static ACTIVE map under the
 * observer's id, and tickAll advances every instance once per call. Progress is a SimPhase state
 * machine paced by the actionDelay tick counter. Teardown cancels the game, returns leftover
 * balances to the treasury and removes the table.
 */
package com.wallet.blackjack;

import com.mojang.authlib.GameProfile;
import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Runs a multi-round blackjack simulation with 4 fake players using different strategies.
 * Uses direct {@link BlackjackGame} API calls (no packets).
 */
public class BlackjackSimController {

    /**
     * Holds at most one simulation per observer, keyed by the id that start() reads from the
     * observer; start refuses a second run for the same key.
     */
    static final Map<UUID, BlackjackSimController> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Advances every simulation one step and drops it from the map in the same pass once its phase
     * is DONE, so tick paths that end a run only need to set DONE.
     */
    public static void tickAll() {
        ACTIVE.values().removeIf(sim -> {
            sim.tick();
            return sim.simPhase == SimPhase.DONE;
        });
    }

    /**
     * The controller's own progress, kept apart from the game's BlackjackPhase; tickRoundActive
     * watches the game phase to decide when to move from ROUND_ACTIVE to ROUND_COMPLETE.
     */
    enum SimPhase {
        SETUP, JOINING, BETTING, ROUND_ACTIVE, ROUND_COMPLETE, DONE
    }

    /**
     * The description is shown to the observer when seats are announced; the hit thresholds and
     * double ranges themselves live in playTurn and shouldDouble.
     */
    enum Strategy {
        CONSERVATIVE("Conservative — stands on 13+"),
        BASIC("Basic — hit <17, double 10-11"),
        AGGRESSIVE("Aggressive — hit to 18, double 9-11"),
        SPLITTER("Splitter — splits pairs, else basic");

        final String description;

        Strategy(String description) {
            this.description = description;
        }
    }

    /**
     * Indexed by seat number 0 to 3, in parallel with PLAYER_STRATEGIES, fakeUuids, fakePlayers
     * and the statistics arrays.
     */
    private static final String[] PLAYER_NAMES = {"Sim_Carl", "Sim_Bob", "Sim_Alice", "Sim_Sam"};
    private static final Strategy[] PLAYER_STRATEGIES = {
        Strategy.CONSERVATIVE, Strategy.BASIC, Strategy.AGGRESSIVE, Strategy.SPLITTER
    };
    /**
     * Matches the table minimum set in placeTable, so each round's bet is the smallest allowed.
     */
    private static final long BET_AMOUNT = 100;
    /**
     * Each player starts with 10000 and bets 100 a round, so it could lose a main bet in 100
     * rounds straight before running dry, not counting doubles and splits.
     */
    private static final long STARTING_BALANCE = 10000;

    private final class_3218 level;
    private final class_3222 observer;
    private final class_2338 tablePos;
    private final class_2350 facing;
    /**
     * Compared with roundsPlayed only once a round reaches ROUND_COMPLETE, so a value of zero or
     * less still lets one round finish before the run stops.
     */
    private final int maxRounds;

    private SimPhase simPhase = SimPhase.SETUP;
    @Nullable
    private BlackjackDealerEntity dealer;
    @Nullable
    private BlackjackGame game;
    /**
     * Null at the start and again after each rejoin, so the first phase seen in a round always
     * counts as a change and gets announced.
     */
    private BlackjackPhase lastGamePhase;

    // Fake players
    private final class_3222[] fakePlayers = new class_3222[4];
    /**
     * Generated fresh for each simulation, so each run gets and funds its own wallet accounts.
     */
    private final UUID[] fakeUuids = new UUID[4];

    // Simulation state
    private int roundsPlayed;
    /**
     * Counts setup ticks spent waiting for the dealer; past 200 the run aborts, which at the 20 Hz
     * tick rate is about ten seconds.
     */
    private int setupWaitTicks;
    private int joinIndex;
    /**
     * Number of upcoming ticks to skip; tick() returns early while it is above zero, which paces
     * seat joins and player actions for the observer.
     */
    private int actionDelay;
    /**
     * Makes sure bets are placed only once per BETTING phase even though tickBetting runs again
     * after the delay.
     */
    private boolean betPlacedThisRound;

    // Statistics
    private final long[] totalWagered = new long[4];
    /**
     * Overwritten from the wallet balance in recordRoundResults instead of being summed from
     * payouts.
     */
    private final long[] totalWon = new long[4];
    private final int[] handsWon = new int[4];
    private final int[] handsLost = new int[4];
    private final int[] handsPushed = new int[4];

    /**
     * Only stores the settings and generates ids; nothing is placed or spawned until start() calls
     * placeTable and later ticks run.
     */
    BlackjackSimController(class_3218 level, class_3222 observer, class_2338 tablePos,
                           class_2350 facing, int maxRounds) {
        this.level = level;
        this.observer = observer;
        this.tablePos = tablePos;
        this.facing = facing;
        this.maxRounds = maxRounds;

        for (int i = 0; i < 4; i++) {
            this.fakeUuids[i] = UUID.randomUUID();
        }
    }

    /**
     * Returns false with no side effects when the observer already has a run or its level is not a
     * class_3218. It returns false after messaging when the space check fails; otherwise it
     * registers the run.
     */
    static boolean start(class_3222 observer, int rounds) {
        if (ACTIVE.containsKey(observer.method_5667())) return false;
        if (!(observer.method_51469() instanceof class_3218 level)) return false;

        // The table goes four steps from the observer's position along method_5735(), and its
        // facing is derived from that same direction through method_10153().
        class_2338 tablePos = observer.method_24515().method_10079(observer.method_5735(), 4);
        class_2350 facing = observer.method_5735().method_10153();
        BlackjackSimController sim = new BlackjackSimController(level, observer, tablePos, facing, rounds);
        // The table is placed before the run is registered, so a failed space check leaves nothing
        // in ACTIVE.
        if (!sim.placeTable()) {
            observer.method_64398(formatMsg("Not enough space to place the table. Stand in an open area.", class_124.field_1061));
            return false;
        }
        ACTIVE.put(observer.method_5667(), sim);
        observer.method_64398(formatMsg("Blackjack simulation starting (" + rounds + " rounds)...", class_124.field_1060));
        return true;
    }

    /**
     * Removes the run before tearing it down, so tickAll never ticks it again.
     */
    static boolean stop(UUID observerUuid) {
        BlackjackSimController sim = ACTIVE.remove(observerUuid);
        if (sim == null) return false;
        sim.teardown();
        return true;
    }

    @Nullable
    static BlackjackSimController get(UUID observerUuid) {
        return ACTIVE.get(observerUuid);
    }

    // ── Initialization ──

    private boolean placeTable() {
        // The block state is built first but is only written after both space checks pass, so a
        // failed check changes nothing in the world.
        class_2680 tableState = BlackjackRegistry.TABLE_BLOCK.method_9564()
                .method_11657(BlackjackTableBlock.FACING, facing);
        // The anchor position is checked here; canAssembleMultiblock applies the same method_45474
        // test to the surrounding cells.
        if (!level.method_8320(tablePos).method_45474()) return false;
        if (!canAssembleMultiblock()) return false;
        // Multiblock assembly runs after the anchor block exists, because tryAssemble works from
        // tablePos.
        level.method_8652(tablePos, tableState, 3);
        BlackjackTableMultiblock.tryAssemble(level, tablePos, facing);
        class_2586 be = level.method_8321(tablePos);
        // Owner and bet limits are set only if the block entity at the position is a table entity;
        // otherwise placement still reports success.
        if (be instanceof BlackjackTableBlockEntity tableBe) {
            tableBe.setOwner(observer.method_5667());
            tableBe.setMinBet(100);
            tableBe.setMaxBet(1000);
        }
        return true;
    }

    /**
     * Walks a 3 by 3 local grid around the anchor, rotated by facing through rotateLocalOffset,
     * and needs every visited cell to pass the same test as the anchor.
     */
    private boolean canAssembleMultiblock() {
        for (int localX = -1; localX <= 1; localX++) {
            for (int localZ = -1; localZ <= 1; localZ++) {
                // Skips local (0,0), which is the anchor that placeTable checks itself, and local
                // (0,-1), leaving seven cells to test.
                if (localX == 0 && (localZ == 0 || localZ == -1)) continue;
                BlackjackTableMultiblock.Offset offset =
                        BlackjackTableMultiblock.rotateLocalOffset(localX, localZ, facing);
                class_2338 target = tablePos.method_10069(offset.x(), 0, offset.z());
                if (!level.method_8320(target).method_45474()) return false;
            }
        }
        return true;
    }

    /**
     * Runs once, after the dealer is found. Any early false makes tickSetup tear the run down, and
     * teardown then drains whatever players were already created.
     */
    private boolean createFakePlayers() {
        MinecraftServer server = level.method_8503();
        SqliteWalletService service = WalletMod.getService();
        Currency currency = service.getPrimaryCurrency();
        // Both the currency and the treasury are checked before any player is created, so a
        // missing one aborts with no players and no postings.
        if (currency == null) {
            msg("No primary currency configured. Run /wallet setup first.", class_124.field_1061);
            return false;
        }

        // Get treasury for funding
        AccountRef treasury = service.getSystemAccount("treasury");
        if (treasury == null) {
            msg("Treasury not found. Run /wallet setup first.", class_124.field_1061);
            return false;
        }

        // For each seat the player is built, placed and funded in turn; a funding failure at seat
        // i returns at once, leaving seats before it created and funded.
        for (int i = 0; i < 4; i++) {
            GameProfile profile = new GameProfile(fakeUuids[i], PLAYER_NAMES[i]);
            class_8792 cookie = class_8792.method_53824(profile, false);
            class_3222 player = new class_3222(server, level, profile, cookie.comp_1961());
            // The connection is handed to a Netty EmbeddedChannel, an in-memory channel, so it has
            // a channel without a network socket before being passed to method_14570 with the
            // player.
            class_2535 connection = new class_2535(class_2598.field_11941);
            new EmbeddedChannel(connection);
            server.method_3760().method_14570(connection, player, cookie);

            // Position player at seat, facing table
            class_243 anchor = BlackjackTableLayout.getPatronSeatAnchor(tablePos, facing, i);
            class_243 tableCenter = BlackjackTableLayout.getTableFloorCenter(tablePos);
            // Yaw is atan2(-dx, dz) in degrees, where dx and dz run from the seat anchor to the
            // table centre; for example dx = 1, dz = 0 gives atan2(-1, 0) = -90 degrees.
            float yaw = (float) (Math.atan2(
                    -(tableCenter.field_1352 - anchor.field_1352),
                    tableCenter.field_1350 - anchor.field_1350) * (180.0 / Math.PI));
            player.method_5814(anchor.field_1352, anchor.field_1351, anchor.field_1350);
            player.method_36456(yaw);
            player.method_5847(yaw);

            fakePlayers[i] = player;

            // Fund the fake player
            AccountRef account = service.getOrCreatePlayerAccount(fakeUuids[i]);
            // The two legs sum to zero, 10000 out of the treasury and 10000 into the player
            // account, so funding moves money without creating it.
            List<LedgerLeg> legs = List.of(
                    new LedgerLeg(treasury, -STARTING_BALANCE, "sim fund source"),
                    new LedgerLeg(account, STARTING_BALANCE, "Blackjack sim starting balance")
            );
            // The posting is attributed to the observer's id as actor; the cleanup posting in
            // drainFakePlayerBalance passes null there instead.
            LedgerPostRequest req = new LedgerPostRequest(currency.currencyId(), observer.method_5667(),
                    "ADJUST", "Blackjack sim fund " + PLAYER_NAMES[i], null, legs);
            var result = service.post(req);
            if (!result.success()) {
                msg("Failed to fund " + PLAYER_NAMES[i] + ": " + result.message(), class_124.field_1061);
                return false;
            }
        }
        msg("4 simulated players created and funded (" + STARTING_BALANCE + " each).", class_124.field_1075);
        for (int i = 0; i < 4; i++) {
            msg("  Seat " + (i + 1) + ": " + PLAYER_NAMES[i] + " — " + PLAYER_STRATEGIES[i].description,
                    class_124.field_1080);
        }
        return true;
    }

    // ── Tick (20 Hz) ──

    void tick() {
        // A DONE run stays in the map until tickAll removes it, so this guard stops work on a run
        // that has already been torn down.
        if (simPhase == SimPhase.DONE) return;
        // If the observer fails either check, the run is torn down at once, whatever phase it is
        // in.
        if (!observer.method_5805() || observer.method_14239()) {
            teardown();
            simPhase = SimPhase.DONE;
            return;
        }

        // The countdown happens before the phase switch, so one call spends the tick either
        // waiting or acting, never both.
        if (actionDelay > 0) {
            actionDelay--;
            return;
        }

        switch (simPhase) {
            case SETUP -> tickSetup();
            case JOINING -> tickJoining();
            case BETTING -> tickBetting();
            case ROUND_ACTIVE -> tickRoundActive();
            case ROUND_COMPLETE -> tickRoundComplete();
            default -> {}
        }
    }

    /**
     * Polls each tick for a live dealer entity tied to this table; once found, the dealer's game
     * is captured, the players are created, and the state moves to JOINING after a 10-tick delay.
     */
    private void tickSetup() {
        setupWaitTicks++;
        if (dealer == null) {
            // Searches a box around the table grown by 4.0, keeping only living dealers whose
            // table position equals this one.
            List<BlackjackDealerEntity> dealers = level.method_8390(
                    BlackjackDealerEntity.class,
                    new class_238(tablePos).method_1014(4.0),
                    e -> tablePos.equals(e.getTablePos()) && e.method_5805());
            if (!dealers.isEmpty()) {
                dealer = dealers.getFirst();
                game = dealer.getGame();
                msg("Dealer spawned. Creating simulated players...", class_124.field_1075);
                if (!createFakePlayers()) {
                    teardown();
                    simPhase = SimPhase.DONE;
                    return;
                }
                simPhase = SimPhase.JOINING;
                joinIndex = 0;
                actionDelay = 10;
            } else if (setupWaitTicks > 200) {
                msg("Dealer failed to spawn. Aborting.", class_124.field_1061);
                teardown();
                simPhase = SimPhase.DONE;
            }
            return;
        }
    }

    /**
     * Seats one player per pass, 5 ticks apart. Once all four have interacted, it waits for the
     * game to reach BETTING, nudging it from WAITING_FOR_PLAYERS with another interaction by seat
     * 0's player.
     */
    private void tickJoining() {
        if (game == null) return;
        // joinIndex is raised even when a player is null or fails the check, so the loop always
        // moves on after four passes.
        if (joinIndex < 4) {
            class_3222 player = fakePlayers[joinIndex];
            if (player != null && !player.method_14239()) {
                game.onPlayerInteract(player);
                msg(PLAYER_NAMES[joinIndex] + " sits down at Seat " + (joinIndex + 1) + ".",
                        class_124.field_1054);
            }
            joinIndex++;
            actionDelay = 5;
        } else if (game.getPhase() == BlackjackPhase.BETTING) {
            simPhase = SimPhase.BETTING;
            betPlacedThisRound = false;
            actionDelay = 10;
        } else if (game.getPhase() == BlackjackPhase.WAITING_FOR_PLAYERS) {
            // Start round
            if (fakePlayers[0] != null) {
                game.onPlayerInteract(fakePlayers[0]);
            }
            actionDelay = 5;
        }
    }

    private void tickBetting() {
        // If the game has already left BETTING, or there is no game, the controller moves on to
        // ROUND_ACTIVE and lets the phase watcher there take over.
        if (game == null || game.getPhase() != BlackjackPhase.BETTING) {
            simPhase = SimPhase.ROUND_ACTIVE;
            return;
        }

        // Each player's seat is found by id, since seat order in the game need not match join
        // order. Seats with no bet get BET_AMOUNT, and side bets are locked so the game can leave
        // BETTING.
        if (!betPlacedThisRound) {
            BlackjackSeat[] seats = game.getSeats();
            for (int i = 0; i < 4; i++) {
                BlackjackSeat seat = findSeatForUuid(seats, fakeUuids[i]);
                // A seat that already holds a positive bet is skipped, so a repeat pass in the
                // same round does not bet twice; totalWagered grows only when the game accepts the
                // bet.
                if (seat != null && seat.getBet() <= 0) {
                    var result = game.placeMainBet(seat, BET_AMOUNT);
                    if (result.success()) {
                        totalWagered[i] += BET_AMOUNT;
                        msg(PLAYER_NAMES[i] + " bets " + BET_AMOUNT + ".", class_124.field_1065);
                    } else {
                        msg(PLAYER_NAMES[i] + " cannot bet: " + result.message(), class_124.field_1061);
                    }
                }
                // Lock side bets (players have none for simplicity)
                if (seat != null && !seat.isBettingComplete()) {
                    // Done for every found seat whose betting is not complete, even when the main
                    // bet was rejected just above.
                    game.lockSideBets(seat);
                }
            }
            // The actual move to ROUND_ACTIVE happens on the next pass after the 5-tick delay,
            // through the final line of this method.
            betPlacedThisRound = true;
            actionDelay = 5;
            return;
        }

        simPhase = SimPhase.ROUND_ACTIVE;
    }

    /**
     * Announces each game phase once when it changes. At ROUND_COOLDOWN it records results and
     * counts the round; during PLAYER_TURNS it makes one move per pass for whichever simulated
     * player is active.
     */
    private void tickRoundActive() {
        if (game == null) return;
        BlackjackPhase phase = game.getPhase();

        // The switch runs only on a change, so a phase that lasts many ticks triggers its message
        // and action once.
        if (phase != lastGamePhase) {
            lastGamePhase = phase;
            switch (phase) {
                case DEALING -> msg("Dealing cards...", class_124.field_1075);
                // Insurance is declined by setting a zero insurance bet on occupied seats that
                // have not yet decided.
                case INSURANCE -> {
                    msg("Insurance offered.", class_124.field_1075);
                    // Decline insurance for occupied seats
                    for (int i = 0; i < PLAYER_NAMES.length; i++) {
                        BlackjackSeat seat = game.getSeats()[i];
                        if (seat.isOccupied() && !seat.isInsuranceDecisionMade()) {
                            game.setInsuranceBet(seat, 0);
                        }
                    }
                }
                case PLAYER_TURNS -> msg("Player turns begin.", class_124.field_1075);
                case DEALER_TURN -> msg("Dealer's turn.", class_124.field_1075);
                case PAYOUT -> msg("Resolving payouts...", class_124.field_1075);
                // This is the only place roundsPlayed grows, so a round that reaches
                // WAITING_FOR_PLAYERS without passing through ROUND_COOLDOWN is not counted.
                case ROUND_COOLDOWN -> {
                    // Record results from this round
                    recordRoundResults();
                    roundsPlayed++;
                    msg("Round " + roundsPlayed + "/" + maxRounds + " complete.", class_124.field_1060);
                    simPhase = SimPhase.ROUND_COMPLETE;
                    actionDelay = 20;
                    return;
                }
                // Also moves to ROUND_COMPLETE, which then rejoins for the next round, in case the
                // game goes back to waiting without the cooldown being seen.
                case WAITING_FOR_PLAYERS -> {
                    // Round ended, waiting for next
                    simPhase = SimPhase.ROUND_COMPLETE;
                    return;
                }
                default -> {}
            }
        }

        // Play automated player turns
        if (phase == BlackjackPhase.PLAYER_TURNS) {
            // The index is checked against 0 to 3 before the seat array is read; any other value
            // means no seat is played this pass.
            int activeIdx = game.getActivePlayerIndex();
            if (activeIdx >= 0 && activeIdx < 4) {
                BlackjackSeat activeSeat = game.getSeats()[activeIdx];
                class_3222 activePlayer = activeSeat.getPlayer();
                // Seats held by anyone other than the four simulated players are left for that
                // player to act on.
                if (activePlayer != null && isFakePlayer(activePlayer)) {
                    int fakeIdx = getFakePlayerIndex(activePlayer);
                    if (fakeIdx >= 0) {
                        // One action per pass with a 5-tick gap. After a hit below threshold, the
                        // same hand is looked at again on the next pass and may hit once more.
                        playTurn(fakeIdx, activePlayer, activeSeat, PLAYER_STRATEGIES[fakeIdx]);
                        actionDelay = 5;
                    }
                }
            }
        }
    }

    /**
     * Ends the run once the round count is reached. Otherwise it waits for the game to return to
     * WAITING_FOR_PLAYERS and restarts the join and bet cycle.
     */
    private void tickRoundComplete() {
        if (game == null) return;
        // Checked before the game phase, so the last round's results are reported as soon as the
        // controller reaches ROUND_COMPLETE.
        if (roundsPlayed >= maxRounds) {
            // Done with simulation
            reportFinalStats();
            teardown();
            simPhase = SimPhase.DONE;
            return;
        }

        // Check if game is ready for next round
        BlackjackPhase phase = game.getPhase();
        if (phase == BlackjackPhase.WAITING_FOR_PLAYERS) {
            // Re-join for next round
            simPhase = SimPhase.JOINING;
            joinIndex = 0;
            // Cleared so the next round's first phase is announced again, even if it matches the
            // last phase seen.
            lastGamePhase = null;
            betPlacedThisRound = false;
            actionDelay = 10;
        }
    }

    // ── Action handling ──

    private void playTurn(int playerIdx, class_3222 player, BlackjackSeat seat, Strategy strategy) {
        // Find which hand is active (could be split hands)
        BlackjackHandState hand = seat.getActiveHand();
        // A missing or finished hand is left alone; the game is expected to move on to the next
        // hand or seat.
        if (hand == null || hand.isTurnDone()) return;

        int value = hand.handValue();
        int cardCount = hand.getCards().size();
        // Doubling is allowed only on the first two cards of a hand that did not come from split
        // aces.
        boolean canDouble = cardCount == 2 && !hand.isSplitAces();

        String name = PLAYER_NAMES[playerIdx];

        // Moves are tried in this order: split, then double, then hit or stand. A rejected split
        // or double falls through to the next option on the same pass.
        if (strategy == Strategy.SPLITTER && seat.canSplit()) {
            BlackjackActionResult result = game.playerSplit(player);
            if (result != BlackjackActionResult.REJECTED) {
                totalWagered[playerIdx] += hand.getBet(); // track extra split bet
                msg(name + " splits!", class_124.field_1076);
                return;
            }
        }

        // For example, BASIC with a two-card 11 doubles, while AGGRESSIVE also doubles a two-card
        // 9; CONSERVATIVE never doubles.
        if (canDouble && shouldDouble(strategy, value)) {
            BlackjackActionResult result = game.playerDoubleDown(player);
            if (result != BlackjackActionResult.REJECTED) {
                totalWagered[playerIdx] += hand.getBet() / 2; // original bet again (the hand now holds twice it)
                msg(name + " doubles down! (" + hand.handValue() + ")", class_124.field_1076);
                return;
            }
        }

        // The player hits while the hand value is below the threshold; BASIC hits 16 and stands on
        // 17, and CONSERVATIVE hits 12 and stands on 13.
        int threshold = switch (strategy) {
            case CONSERVATIVE -> 13;
            case BASIC, SPLITTER -> 17;
            case AGGRESSIVE -> 18;
        };

        // value was read before the action; the hit message rereads handValue to show the new
        // total and whether the hand busted.
        if (value < threshold) {
            BlackjackActionResult result = game.playerHit(player);
            if (result != BlackjackActionResult.REJECTED) {
                msg(name + " hits → " + hand.handValue() + (hand.isBusted() ? " BUST" : ""),
                        class_124.field_1054);
            }
        } else {
            // The stand message uses the value read before the call, which is unchanged because
            // standing adds no card.
            BlackjackActionResult result = game.playerStand(player);
            if (result != BlackjackActionResult.REJECTED) {
                msg(name + " stands at " + value + ".", class_124.field_1054);
            }
        }
    }

    /**
     * Inclusive ranges: 10 to 11 for BASIC and SPLITTER, 9 to 11 for AGGRESSIVE, and never for
     * CONSERVATIVE.
     */
    private boolean shouldDouble(Strategy strategy, int value) {
        return switch (strategy) {
            case CONSERVATIVE -> false;
            case BASIC, SPLITTER -> value >= 10 && value <= 11;
            case AGGRESSIVE -> value >= 9 && value <= 11;
        };
    }

    // ── Reporting ──

    private void recordRoundResults() {
        // Called once per counted round, at ROUND_COOLDOWN. It reads each account's wallet balance
        // and uses it to rebuild the players' totals.
        if (game == null) return;
        SqliteWalletService service = WalletMod.getService();
        Currency currency = service.getPrimaryCurrency();

        for (int i = 0; i < 4; i++) {
            AccountRef account = service.getOrCreatePlayerAccount(fakeUuids[i]);
            // Falls back to the currency id "coins" when no primary currency is configured.
            long balance = service.getBalance(account, currency != null ? currency.currencyId() : "coins");
            long expectedIfNoChange = STARTING_BALANCE - totalWagered[i] + totalWon[i];
            // Net P&L is derived from the balance relative to the starting balance
            long netPnl = balance - STARTING_BALANCE;
            // Rebuilds totalWon as wagered plus net result; for example 300 wagered with a balance
            // of 9900 gives a net of -100 and totalWon of 200.
            totalWon[i] = totalWagered[i] + netPnl;
        }
    }

    /**
     * Final figures come straight from wallet balances, read before teardown drains the accounts
     * back to the treasury.
     */
    private void reportFinalStats() {
        SqliteWalletService service = WalletMod.getService();
        Currency currency = service.getPrimaryCurrency();

        msg("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", class_124.field_1077);
        msg("  BLACKJACK SIMULATION RESULTS", class_124.field_1060);
        msg("  Rounds played: " + roundsPlayed, class_124.field_1060);
        msg("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", class_124.field_1077);

        for (int i = 0; i < 4; i++) {
            AccountRef account = service.getOrCreatePlayerAccount(fakeUuids[i]);
            long balance = service.getBalance(account, currency != null ? currency.currencyId() : "coins");
            long netPnl = balance - STARTING_BALANCE;
            // Only zero or positive results get an explicit "+" prefix; negative values rely on
            // the sign produced by formatAmount.
            String pnlStr = (netPnl >= 0 ? "+" : "") + formatAmount(netPnl, currency);
            // Picks one of three styles for positive, negative and zero results.
            class_124 pnlColor = netPnl > 0 ? class_124.field_1060 : (netPnl < 0 ? class_124.field_1061 : class_124.field_1054);

            msg("  " + PLAYER_NAMES[i] + " (" + PLAYER_STRATEGIES[i].name() + ")",
                    class_124.field_1075);
            msg("    Wagered: " + formatAmount(totalWagered[i], currency) +
                    "  |  Balance: " + formatAmount(balance, currency) +
                    "  |  P&L: " + pnlStr, pnlColor);
        }
        msg("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", class_124.field_1077);
    }

    /**
     * Reads live balances on each call, so it can be used at any point during a run without
     * changing any state.
     */
    void reportStatus() {
        SqliteWalletService service = WalletMod.getService();
        Currency currency = service.getPrimaryCurrency();

        msg("Blackjack Simulation Status", class_124.field_1060);
        msg("  Phase: " + simPhase + " | Game: " + (game != null ? game.getPhase() : "N/A"),
                class_124.field_1075);
        msg("  Round: " + roundsPlayed + "/" + maxRounds, class_124.field_1075);

        for (int i = 0; i < 4; i++) {
            AccountRef account = service.getOrCreatePlayerAccount(fakeUuids[i]);
            long balance = service.getBalance(account, currency != null ? currency.currencyId() : "coins");
            msg("  " + PLAYER_NAMES[i] + ": balance=" + formatAmount(balance, currency) +
                    " wagered=" + formatAmount(totalWagered[i], currency), class_124.field_1080);
        }
    }

    // Use PlayerCommands.formatBalance for public-facing amounts

    private String formatAmount(long amount, Currency currency) {
        // Without a primary currency, the amount is shown as a plain number.
        return currency != null ? PlayerCommands.formatBalance(amount, currency) : Long.toString(amount);
    }

    // ── Cleanup ──

    private void teardown() {
        // The game is cancelled first, so no round is still in progress when balances are drained.
        if (game != null) {
            game.cancelGame();
        }
        MinecraftServer server = level.method_8503();
        // Only created players are handled; their slots are nulled afterwards, so a second
        // teardown does not drain or disconnect them twice.
        for (int i = 0; i < 4; i++) {
            if (fakePlayers[i] != null) {
                // Drain balances
                drainFakePlayerBalance(i);
                // The connection field is checked for null before method_52396 is called on it
                // with the "Simulation ended" text.
                if (fakePlayers[i].field_13987 != null) {
                    fakePlayers[i].field_13987.method_52396(class_2561.method_43470("Simulation ended"));
                }
                fakePlayers[i] = null;
            }
        }
        // The table is removed even if no players were ever created, for example when the dealer
        // never appeared.
        BlackjackTableMultiblock.disassemble(level, tablePos, null, true);
        msg("Simulation ended and cleaned up.", class_124.field_1060);
    }

    /**
     * Moves any positive balance back to the treasury in one zero-sum posting. It returns without
     * posting when the currency or treasury is missing or the balance is zero or negative.
     */
    private void drainFakePlayerBalance(int idx) {
        SqliteWalletService service = WalletMod.getService();
        Currency currency = service.getPrimaryCurrency();
        if (currency == null) return;

        AccountRef account = service.getOrCreatePlayerAccount(fakeUuids[idx]);
        long balance = service.getBalance(account, currency.currencyId());
        if (balance <= 0) return;

        AccountRef treasury = service.getSystemAccount("treasury");
        if (treasury == null) return;

        List<LedgerLeg> legs = List.of(
                new LedgerLeg(account, -balance, "sim drain"),
                new LedgerLeg(treasury, balance, "sim cleanup return")
        );
        LedgerPostRequest req = new LedgerPostRequest(currency.currencyId(), null,
                "ADJUST", "Blackjack sim cleanup " + PLAYER_NAMES[idx], null, legs);
        // The posting result is not checked, so a failed drain leaves the balance where it was
        // without telling the observer.
        service.post(req);
    }

    // ── Helper methods ──

    @Nullable
    private BlackjackSeat findSeatForUuid(BlackjackSeat[] seats, UUID uuid) {
        // Returns the first occupied seat whose player id matches, or null, in which case
        // tickBetting skips that player.
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && uuid.equals(seat.getPlayerUuid())) return seat;
        }
        return null;
    }

    /**
     * A linear scan over the four generated ids; a player never seen by this run is always
     * reported false.
     */
    private boolean isFakePlayer(class_3222 player) {
        UUID uuid = player.method_5667();
        for (UUID fakeUuid : fakeUuids) {
            if (uuid.equals(fakeUuid)) return true;
        }
        return false;
    }

    private int getFakePlayerIndex(class_3222 player) {
        UUID uuid = player.method_5667();
        for (int i = 0; i < 4; i++) {
            if (uuid.equals(fakeUuids[i])) return i;
        }
        // -1 marks a player who is not one of this run's four; tickRoundActive checks for it
        // before indexing.
        return -1;
    }

    /**
     * Messages go nowhere when the observer fails the method_14239 check, so teardown messages
     * after the observer leaves are dropped.
     */
    private void msg(String text, class_124 color) {
        if (observer != null && !observer.method_14239()) {
            observer.method_64398(formatMsg(text, color));
        }
    }

    /**
     * Prefixes every line with "[BJ Sim] " in its own style ahead of the caller's text in the
     * given color; start() uses it directly, before any instance exists.
     */
    static class_2561 formatMsg(String text, class_124 color) {
        return class_2561.method_43470("[BJ Sim] ").method_27692(class_124.field_1064)
                .method_10852(class_2561.method_43470(text).method_27692(color));
    }
}
