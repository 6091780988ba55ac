/*
 * Exercises the NPC gambler through console scripts: admin and egg spawns, trips to a cash clerk,
 * joining poker and blackjack tables, admin management commands and the roulette recovery path.
 * Each test opens its own ServerConsole world, runs setup lines and advances time with tick lines.
 * It then asserts on the printed status or chat, or, in one case, on the wallet's SQLite
 * transaction table. Gambler state is read back through /wallet admin gambler status with an
 * entity selector, and the printed fields state, home, radius, wallet, chips and target are what
 * most assertions match.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** NPC gambler jobs that no game test drives through the program's own joins: G1, G5-G8, through the start. */
class GamblerJobsTest {

    /**
     * Selector for the gambler named Eve, reused so every admin command in a test targets the same
     * entity.
     */
    private static final String EVE = "@n[type=wallet:gambler,name=Eve]";

    @Test
    void spawnIsRefusedBeforeSetupThenFundedByCommandAndEgg() {
        try (ServerConsole console = new ServerConsole()) {
            // Before any wallet setup both paths are refused: the console command gets a server
            // line and the egg use an actionbar message to Alice.
            String out = console.run("join Alice op", "/wallet admin gambler spawn 0 64 0 Eve",
                    "Alice hold wallet:gambler_spawn_egg", "Alice use 4 63 4");
            assertTrue(out.contains("[Server] Wallet is not initialised. Run /wallet setup first."), out);
            assertTrue(out.contains("Alice actionbar: Wallet is not initialised. Run /wallet setup first."), out);
            // After quickstart the same command succeeds, and the egg spawns a second gambler
            // homed at 4 64 4 and is used up. The console status selects Eve by name. Alice's
            // status after moving to 4 64 5 selects the nearest gambler, which is the egg's.
            out = console.run("Alice /wallet quickstart 500", "/wallet admin gambler spawn 0 64 0 Eve",
                    "Alice use 4 63 4", "Alice inv", "/wallet admin gambler status @n[type=wallet:gambler,name=Eve]",
                    "Alice tp 4 64 5", "Alice /wallet admin gambler status @n[type=wallet:gambler]");
            assertTrue(out.contains("[Server] Spawned Eve at 0, 64, 0 with $10.00"), out);
            assertFalse(out.contains("gambler_spawn_egg"), out);
            assertTrue(out.contains("[Server] state=IDLE, home=0, 64, 0, radius=32"), out);
            assertTrue(out.contains("Alice chat: state=IDLE, home=4, 64, 4, radius=32"), out);
        }
    }

    @Test
    void gamblerBuysChipsAtClerkForChipModeSlotMachine() throws Exception {
        try (ServerConsole console = new ServerConsole()) {
            // Alice places a clerk at 10 63 0 and a slot machine at 4 63 6, changes the machine's
            // config with click 13, and then moves to 30 64 30. Only after that is Eve spawned at
            // 2 64 0.
            console.run("join Alice op", "Alice /wallet quickstart 500", "Alice /wallet admin clerk give Alice",
                    "Alice use 10 63 0", "Alice hold wallet:slot_machine_standard", "Alice use 4 63 6",
                    "Alice hold minecraft:air 0", "Alice sneak on", "Alice use 4 63 6", "Alice click 13", "Alice close",
                    "Alice tp 30 64 30", "/wallet admin gambler spawn 2 64 0 Eve", "tick 20");
            String out = console.run("/wallet admin gambler status " + EVE);
            // After 20 ticks the status must already name the clerk's position as the target.
            assertTrue(out.contains("state=MOVING_TO_CLERK") && out.contains("target=CASH_CLERK@10, 63, 0"), out);
            console.run("tick 400");
            // The purchase is proved from the database rather than from chat: wallet.db in the
            // world folder is opened over JDBC, and every memo is read in tx_id order.
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + console.world.resolve("wallet.db"));
                 ResultSet rs = conn.createStatement().executeQuery("SELECT memo FROM transactions ORDER BY tx_id")) {
                List<String> memos = new ArrayList<>();
                while (rs.next()) {
                    memos.add(rs.getString(1));
                }
                assertTrue(memos.contains("Cash Clerk chip purchase"), memos.toString());
            }
        }
    }

    @Test
    void gamblersJoinPlayerAtPokerTableBuyInAndBet() {
        try (ServerConsole console = new ServerConsole()) {
            // Alice gets 10000 extra, places a poker table at 4 63 10, stands at a seat point and
            // buys in with click 11. The table therefore has a seated player before any gambler
            // exists.
            console.run("join Alice op", "Alice /wallet quickstart 500", "/wallet admin give Alice 10000",
                    "Alice hold wallet:poker_table", "Alice use 4 63 10", "Alice hold minecraft:air 0", "tick 200",
                    "Alice tp 4.9 64 8.5", "Alice use 4 63 9 up 4.93 63.95 9.05", "Alice click 11", "Alice close");
            String out = console.run("/wallet admin gambler spawn 4 64 2 Gus", "/wallet admin gambler spawn 6 64 2 Hal",
                    "tick 300", "/wallet admin gambler status @n[type=wallet:gambler,name=Gus]");
            assertTrue(out.contains("Alice chat: [Poker] New hand."), out);
            assertTrue(out.contains("big blind."), out);
            // Gus's status must show him seated at the poker table with a 1000 wallet and no
            // chips, the table's core as target.
            assertTrue(out.contains("[Server] state=PLAYING_POKER, home=4, 64, 2, radius=32, wallet=1000, chips=$0, target=POKER@4, 63, 10"), out);
        }
    }

    @Test
    void gamblerMakesRoomAtFullBlackjackTableForPlayer() {
        try (ServerConsole console = new ServerConsole()) {
            // Four gamblers fill the table while Alice waits at 30 64 30, so the last one takes
            // Seat 4 and none yields yet.
            String out = console.run("join Alice op", "Alice /wallet quickstart 500", "Alice hold wallet:blackjack_table",
                    "Alice use 4 63 6", "Alice tp 30 64 30", "/wallet admin gambler spawn 1 64 0 Ann",
                    "/wallet admin gambler spawn 3 64 0 Ben", "/wallet admin gambler spawn 5 64 0 Cat",
                    "/wallet admin gambler spawn 7 64 0 Dan", "tick 200");
            assertTrue(out.contains("(Seat 4)."), out);
            assertFalse(out.contains("You'll leave the table"), out);
            // When Alice comes near, a gambler announces that it will leave after the current
            // hand.
            out = console.run("Alice tp 4 64 4", "tick 40");
            assertTrue(out.contains("chat: [21] You'll leave the table after this hand finishes."), out);
            // The yielded seat stays taken until the round ends: no older gambler yields, and Alice sits there then.
            for (int i = 0; i < 300 && !out.contains("Alice chat: [21] You sit down"); i++) {
                // Each pass advances two ticks and has Alice try the dealer again, for up to 300
                // passes. The output is accumulated so the later count sees every announcement.
                out += console.run("tick 2", "Alice interact wallet:blackjack_dealer");
            }
            // Splitting on the phrase gives one piece more than the number of matches. A second
            // yielding gambler therefore fails this assert.
            assertEquals(1, out.split("You'll leave the table").length - 1, out);
            assertTrue(out.contains("Alice chat: [21] You sit down at the 21 table (Seat 4)."), out);
        }
    }

    @Test
    void adminManagesGamblerHomeBankrollChipsStatusAndStop() {
        try (ServerConsole console = new ServerConsole()) {
            // Alice runs each command herself, so the replies arrive as her chat. Home with 16
            // keeps Eve's position and changes only the radius. Coins 250 counts cents and shows
            // as $2.50, while an unknown currency name is rejected.
            String out = console.run("join Alice op", "Alice /wallet quickstart 500", "/wallet admin gambler spawn 2 64 0 Eve",
                    "Alice /wallet admin gambler home " + EVE + " 16",
                    "Alice /wallet admin gambler bankroll " + EVE + " coins 250",
                    "Alice /wallet admin gambler bankroll " + EVE + " gems 250",
                    "Alice /wallet admin gambler chips " + EVE + " 37",
                    "Alice /wallet admin gambler status Alice",
                    "Alice /wallet admin gambler stop " + EVE,
                    "Alice /wallet admin gambler status " + EVE);
            assertTrue(out.contains("Alice chat: Set gambler home to 2, 64, 0 (radius 16)"), out);
            assertTrue(out.contains("Alice chat: Set gambler bankroll to $2.50"), out);
            assertTrue(out.contains("Alice chat: Unknown currency: gems"), out);
            assertTrue(out.contains("Alice chat: Set gambler chip stash to $37"), out);
            assertTrue(out.contains("Alice chat: Target is not a gambler."), out);
            assertTrue(out.contains("Alice chat: Stopped gambler activity."), out);
            // After stop the gambler is in COOLDOWN with no target. The home, radius 16, wallet of
            // 250 and $37 chip stash set above are kept.
            assertTrue(out.contains("Alice chat: state=COOLDOWN, home=2, 64, 0, radius=16, wallet=250, chips=$37, target=none"), out);
        }
    }

    /** A gambler's fake player connecting is no real join: it must not settle a live roulette spin as a crash refund. */
    @Test
    void gamblerConnectingMidSpinDoesNotRefundLiveRouletteStake() {
        try (ServerConsole console = new ServerConsole()) {
            // Alice stakes $1 on a roulette spin and Eve is spawned by her slot machine at -8 63
            // 6. After 400 ticks her history must show the spin's -$1.00 transfer and no recovery
            // refund.
            String out = console.run("join Alice op", "Alice /wallet quickstart 500",
                    "Alice hold wallet:slot_machine_standard", "Alice use -8 63 6",
                    "Alice hold wallet:roulette_table", "Alice use 4 63 6", "Alice hold minecraft:air 0",
                    "Alice use 4 63 6", "Alice click 9", "Alice click 53", "Alice close",
                    "/wallet admin gambler spawn -8 64 2 Eve", "tick 400", "Alice /wallet history");
            assertTrue(out.contains("TRANSFER -$1.00 — Roulette spin"), out);
            assertFalse(out.contains("Roulette recovery refund"), out);
        }
    }
}
