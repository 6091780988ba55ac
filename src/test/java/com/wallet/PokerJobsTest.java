/*
 * Tests the poker table through scripted console lines: placing and breaking, seat claims, the
 * bankroll GUI, betting by clicking points on the felt, a full hand to showdown and the owner's
 * blind settings. Every felt action is a use line with an exact hit point, kept in constants.
 * table and seatedAndBoughtIn build the shared start, and later steps rely on the seats, stacks
 * and hand state they leave, so the order of run calls matters. cents turns printed balances into
 * whole cents for exact arithmetic checks.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Poker jobs P1-P6 through the start. Alice places a south-facing table with its core at 0 63 3;
 * she plays seat 3 and Bob seat 4, clicking the felt at these points.
 */
class PokerJobsTest {
    /**
     * Each constant uses a block with a precise hit point after "up". The point, not only the
     * block, picks the seat arc or the betting control, which is why ALICE_SEAT, ALICE_RAISE,
     * ALICE_ALL_IN, BOB_FOLD and BOB_CALL all share block 0 63 4.
     */
    private static final String ALICE_SEAT = "Alice use 0 63 4 up 0.05 63.95 4.9";
    private static final String BOB_SEAT = "Bob use 0 63 4 up 0.95 63.95 4.9";
    private static final String ALICE_BB_CHIP = "Alice use -1 63 4 up -0.08 63.95 4.85";
    private static final String ALICE_CALL = "Alice use -1 63 4 up -0.21 63.95 4.31";
    private static final String ALICE_RAISE = "Alice use 0 63 4 up 0.05 63.95 4.31";
    private static final String ALICE_ALL_IN = "Alice use 0 63 4 up 0.31 63.95 4.31";
    private static final String BOB_FOLD = "Bob use 0 63 4 up 0.43 63.95 4.31";
    private static final String BOB_ALL_IN = "Bob use 1 63 4 up 1.21 63.95 4.31";
    private static final String BOB_CALL = "Bob use 0 63 4 up 0.69 63.95 4.31";
    /**
     * Starts with a space so it can be appended to either player's name. It hits the felt away
     * from any seat arc, which is what makes a non-owner get the seat-arc hint.
     */
    private static final String BARE_FELT = " use 0 63 3 up 0.5 63.95 3.2";

    /** Alice places the table, the dealer spawns, both players stand at their seats. */
    private static String table(ServerConsole console) {
        // Quickstart 5000 gives each player $50.00. Alice faces yaw 180 when placing, so the table
        // faces south, and the last teleports put each player where the seat and betting points
        // are clicked from.
        return console.run("join Alice op", "join Bob", "/wallet quickstart 5000",
                "Alice hold wallet:poker_table", "Alice tp 0.5 64 0.5 180", "Alice use 0 63 3 up", "tick 110",
                "Alice tp -0.15 64 5.7", "Bob tp 1.15 64 5.7");
    }

    /** Both claim their seats and buy in (Alice the minimum $2, Bob 100 big blinds, $10). */
    private static void seatedAndBoughtIn(ServerConsole console) {
        table(console);
        console.run(ALICE_SEAT, "Alice click 10", "Alice close", BOB_SEAT, "Bob click 12", "Bob close");
    }

    private static long cents(String out, String player) {
        // Reads the player's first Balance line: "Balance: $40.00" gives 40 × 100 + 0 = 4000. The
        // test fails if no such line was printed.
        Matcher m = Pattern.compile(player + " chat: Balance: \\$(\\d+)\\.(\\d\\d)").matcher(out);
        assertTrue(m.find(), out);
        return Long.parseLong(m.group(1)) * 100 + Long.parseLong(m.group(2));
    }

    @Test
    void p1BreakingAnEastFacingTableRemovesItsWholeShellAndNoNeighbour() {
        try (ServerConsole console = new ServerConsole()) {
            // An east-facing table at 0 63 3 (z 1..5) beside a south-facing one at 4 63 3 (x 2..6).
            console.run("join Alice op", "Alice hold wallet:poker_table", "Alice tp 0.5 64 -3 90", "Alice use 0 63 3 up",
                    "Alice hold wallet:poker_table", "Alice tp 4.5 64 0.5 180", "Alice use 4 63 3 up", "tick 110");
            assertTrue(console.run("Alice interact poker_dealer").contains("Claim a seat on the felt to join the game."));
            // Breaking only the core must clear the whole east-facing table, so the same spot
            // passes the clear-area check again.
            console.run("Alice break 0 63 3", "tick 1");
            // The spot is clear again, so the table fits once more.
            String again = console.run("Alice hold wallet:poker_table", "Alice tp 0.5 64 -3 90", "Alice use 0 63 3 up");
            assertFalse(again.contains("Need a clear 5x3 area"), again);
            // The neighbour's seat 1 lies on its shell at x 2, which is still there.
            console.run("tick 110", "Alice tp 2 64 3.6");
            // Claiming seat 1 of the south-facing table proves that its shell block at x 2
            // survived the neighbour's removal.
            assertTrue(console.run("Alice use 2 63 3 up 2.6 63.95 3.65").contains("Alice actionbar: Seat claimed."));
        }
    }

    @Test
    void p2ClaimingASeatOnTheFeltOpensTheBankroll() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            assertTrue(console.run("Bob interact poker_dealer").contains("Bob actionbar: Claim a seat on the felt to join the game."));
            String claim = console.run(ALICE_SEAT);
            assertTrue(claim.contains("Alice actionbar: Seat claimed."), claim);
            assertTrue(claim.contains("Alice screen: [Poker] Table Bankroll"), claim);
            // A second player clicking the same seat point must be turned away.
            assertTrue(console.run("Bob use 0 63 4 up 0.05 63.95 4.9").contains("Bob actionbar: That seat is already occupied."));
        }
    }

    @Test
    void p3BankrollGuiBuysInTopsUpSitsOutAndCashesOut() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            console.run(ALICE_SEAT);
            // A $2.00 buy-in plus an $8.00 top-up reaches the $10.00 maximum, so a third top-up is
            // refused and the wallet shows 5000 − 1000 = 4000 cents.
            assertTrue(console.run("Alice click 10").contains("Alice chat: Bought in for $2.00"));
            assertTrue(console.run("Alice click 14").contains("Alice chat: Bought in for $8.00"));
            assertTrue(console.run("Alice click 14").contains("Alice chat: Your stack is already at the table maximum."));
            assertEquals(4000, cents(console.run("Alice /wallet balance"), "Alice"));
            assertTrue(console.run("Alice click 21").contains("Status: Sitting Out"));
            String out = console.run("Alice click 23");
            assertTrue(out.contains("Alice chat: Seat cashed out.") && out.contains("Alice screen: closed"), out);
            // Cashing out returns the whole $10.00 stack, restoring 5000 cents.
            assertEquals(5000, cents(console.run("Alice /wallet balance"), "Alice"));
            // A top-up below the table minimum fills the stack up to the maximum.
            console.run(ALICE_SEAT, "Alice click 10", "Alice click 11", "Alice click 10");
            assertTrue(console.run("Alice click 11").contains("Alice chat: Bought in for $1.00"));
        }
    }

    @Test
    void p4FeltBettingRefusesOutOfTurnAndShortRaisesThenAFoldEndsTheHand() {
        try (ServerConsole console = new ServerConsole()) {
            seatedAndBoughtIn(console);
            // 125 ticks let the first hand start and the blinds be posted.
            console.run("tick 125");
            // Heads-up Alice has the button and the small blind, and acts first.
            assertTrue(console.run(BOB_FOLD).contains("Bob actionbar: It is not your turn."));
            assertTrue(console.run(ALICE_BB_CHIP).contains("Alice actionbar: Staged $0.10."));
            // Alice posted $0.05, so one staged $0.10 chip makes $0.15, below the $0.20 minimum
            // raise. A second chip brings her to $0.25, and Bob's fold gives her that plus his
            // $0.10 big blind, $0.35.
            assertTrue(console.run(ALICE_RAISE).contains("Alice actionbar: Minimum legal raise is $0.20 total."));
            console.run(ALICE_BB_CHIP);
            assertTrue(console.run(ALICE_RAISE).contains("Bob chat: [Poker] Seat 3: Raised to $0.25."));
            assertTrue(console.run(BOB_FOLD).contains("Alice chat: [Poker] Seat 3 wins $0.35 uncontested."));
        }
    }

    @Test
    void p4ACallTheStackCannotCoverIsRefusedAndLeavesTheStackForAnAllIn() {
        try (ServerConsole console = new ServerConsole()) {
            seatedAndBoughtIn(console);
            // Alice calls the big blind and Bob goes all-in for $10.00. Calling needs more than
            // the $1.90 left of Alice's $2.00, so the call is refused and her all-in commits
            // exactly $1.90.
            console.run("tick 125", ALICE_CALL, BOB_ALL_IN);
            assertTrue(console.run(ALICE_CALL).contains("Alice actionbar: You do not have enough chips to call."));
            assertTrue(console.run(ALICE_ALL_IN).contains("Alice chat: [Poker] Seat 3: All-in call for $1.90."));
        }
    }

    @Test
    void p3AFoldedPlayerWhoLeavesMidHandLeavesHisBlindInThePot() {
        try (ServerConsole console = new ServerConsole()) {
            seatedAndBoughtIn(console);
            // Carol takes seat 5 with the minimum: Alice has the button, Bob the small blind, Carol the big blind.
            console.run("join Carol", "Carol tp 2.4 64 5.35", "Carol use 1 63 4 up 1.72 63.95 4.5", "Carol click 10",
                    "Carol close", "tick 125", ALICE_CALL, BOB_FOLD, BOB_SEAT);
            // Alice calls $0.10 and Bob folds his $0.05 small blind. Bob then reopens his seat,
            // and click 31 queues his cash-out.
            assertTrue(console.run("Bob click 31").contains("Bob chat: You will cash out and leave after this hand."));
            // Carol's turn times out: Alice wins the blinds and her call; Bob gets the rest of his stack.
            String out = console.run("tick 700", "Bob /wallet balance");
            assertTrue(out.contains("Alice chat: [Poker] Seat 3 wins $0.25 uncontested."), out);
            // Alice collects 0.05 + 0.10 + 0.10 = $0.25. Bob ends at 5000 − 1000 buy-in + 995 left
            // after his blind = 4995 cents.
            assertEquals(4995, cents(out, "Bob"));
        }
    }

    @Test
    void p5HandRunsFromBlindsToShowdownAndPaysThePot() {
        try (ServerConsole console = new ServerConsole()) {
            seatedAndBoughtIn(console);
            String start = console.run("tick 125");
            assertTrue(start.contains("Bob chat: [Poker] Seat 3 posts $0.05 small blind."), start);
            assertTrue(start.contains("Bob chat: [Poker] Seat 4 posts $0.10 big blind."), start);
            // Alice goes all-in for $2.00 and Bob for $10.00. The asserts expect one $4.00 win and
            // an $8.00 win for seat 4.
            assertTrue(console.run(ALICE_ALL_IN).contains("Alice actionbar: All-in for $2.00."));
            assertTrue(console.run(BOB_ALL_IN).contains("Bob actionbar: All-in for $10.00."));
            String showdown = console.run("tick 80");
            assertTrue(showdown.contains(" win $4.00 with "), showdown);
            assertTrue(showdown.contains("Alice chat: [Poker] Seat 4 win $8.00 with "), showdown);
            // After the cooldown both cash out: the two wallets hold what they started with.
            console.run("tick 90", ALICE_SEAT, "Alice click 23", "Bob interact poker_dealer", "Bob click 23");
            String out = console.run("Alice /wallet balance", "Bob /wallet balance");
            // Chips must be conserved: once both stacks are cashed out, the two wallets sum to 2 ×
            // 5000 cents.
            assertEquals(10000, cents(out, "Alice") + cents(out, "Bob"), out);
        }
    }

    @Test
    void p5ACalledAllInRunsOutTheBoardWithoutWaitingOnTheLastPlayerWithChips() {
        try (ServerConsole console = new ServerConsole()) {
            seatedAndBoughtIn(console);
            console.run("tick 125", ALICE_ALL_IN);
            // Bob, who posted $0.10, calls $1.90 to match Alice's $2.00. 80 ticks then run the
            // board out to a $4.00 win with no further action from Bob, even though he still holds
            // chips.
            assertTrue(console.run(BOB_CALL).contains("Alice chat: [Poker] Seat 4: Called $1.90."));
            String showdown = console.run("tick 80");
            assertTrue(showdown.contains(" win $4.00 with "), showdown);
        }
    }

    @Test
    void p6OwnerConfiguresTheBlindsWhichLockWhileChipsAreOnTheTable() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            // Sneak-clicking the bare felt opens the config only for the owner; Bob gets the
            // seat-arc hint instead.
            assertTrue(console.run("Bob sneak on", "Bob" + BARE_FELT).contains("Bob actionbar: Use a seat arc to join the table."));
            assertTrue(console.run("Alice sneak on", "Alice" + BARE_FELT).contains("Alice screen: Configure: Poker Table"));
            assertTrue(console.run("Alice click 25").contains("\"Small Blind\" | Current: 6"));
            // Click 25 sets the small blind to 6, and right-clicking 26 sets the big blind to 15.
            // The seat screen then reads $0.06 / $0.15.
            assertTrue(console.run("Alice click 26 right").contains("\"Big Blind\" | Current: 15"));
            console.run("Alice close", "Alice sneak off");
            assertTrue(console.run(ALICE_SEAT).contains("Blinds: $0.06 / $0.15"));
            console.run("Alice click 10", "Alice close", "Alice sneak on");
            // Once Alice has bought in, chips are on the table, and the config shows the small
            // blind as locked.
            assertTrue(console.run("Alice" + BARE_FELT).contains("\"Small Blind Locked\""));
        }
    }
}
