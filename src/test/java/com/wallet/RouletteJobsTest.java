/*
 * Tests the roulette table through scripted console lines: placing and breaking, GUI bets, spins
 * and payouts, owner configuration, and the return of stakes when a spin is cut short. A spin can
 * be cut short by a player leaving, a server stop or a crash. TABLE gives the players wallets and
 * places Alice's table, and BOB_SPINS then stakes $1 on 17 and starts a spin. The recovery tests
 * reuse one world folder across consoles or a child JVM, so the refund made at the next start can
 * be observed; crashAfter supplies the crash by killing that process.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Roulette jobs through the start: R1 give/place/break, R2 bets in the GUI, R3 spin and payout, R4 owner config,
 * R5 stake recovery. The table's core is at 0 63 3 facing north: the wheel shell is 0 63 4, the betting shell 0 63 2.
 */
class RouletteJobsTest {

    /**
     * Quickstart 50000 counts cents, so Bob shows $500.00 before any bet.
     */
    private static final String[] TABLE = {
            "join Alice op", "join Bob", "/wallet quickstart 50000", "Alice /wallet roulette give Alice",
            "Alice use 0 63 3 up"};

    /** Bob opens the table's GUI, bets $1 on 17 and spins. */
    private static final String[] BOB_SPINS = {"Bob use 0 63 3 up", "Bob click 17", "Bob click 53", "tick 3"};

    @Test
    void tableIsGivenPlacedAndBreakingItRefundsTheStake() {
        try (ServerConsole console = new ServerConsole()) {
            String out = console.run(TABLE);
            assertTrue(out.contains("Alice chat: Gave Alice a roulette table."));
            out = console.run(BOB_SPINS);
            assertTrue(out.contains("Bob screen: [Roulette]"));
            // Bob's $1 stake shows as $499.00. Breaking the core while the spin runs refunds it as
            // a ROULETTE_SETTLEMENT. Both shells then report false because the core removed them
            // with it.
            out = console.run("Bob /wallet balance", "Alice break 0 63 3", "tick", "Bob /wallet balance",
                    "Bob /wallet history", "Alice break 0 63 2", "Alice break 0 63 4");
            assertTrue(out.contains("Bob chat: Balance: $499.00"));
            assertTrue(out.contains("Bob chat: Balance: $500.00"));
            assertTrue(out.contains("ROULETTE_SETTLEMENT +$1.00 — Roulette table removed."));
            assertTrue(out.contains("Alice break: false\nAlice break: false"));
        }
    }

    @Test
    void guiBetsAreAddedAndRemovedOnTheChosenAreas() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(TABLE);
            // The asserts expect $1 on 17 and $1 on Red, a $2.00 stake. Right-clicking 8 then
            // takes the Red bet back to $0.00, and after click 52 the current stake reads $0.00.
            String out = console.run("Bob use 0 63 3 up", "Bob click 17", "Bob click 45", "Bob click 8");
            assertTrue(out.contains("\"17\" | Return: 35:1 | Bet: $1.00"));
            assertTrue(out.contains("\"Red\" | Return: 1:1 | Bet: $1.00"));
            assertTrue(out.contains("Stake: $2.00 | Limits: $1.00 - $100.00 |  | Active bets"));
            out = console.run("Bob click 8 right", "Bob click 52");
            assertTrue(out.contains("\"Red\" | Return: 1:1 | Bet: $0.00"));
            assertTrue(out.contains("Current stake: $0.00"));
            // The splits fill two pages: the page info turns to the second, whose bets take stakes too.
            out = console.run("Bob click 48", "Bob click 48", "Bob click 47", "Bob click 0");
            assertTrue(out.contains("\"Split 29/30\" | Return: 17:1 | Bet: $1.00"), out);
        }
    }

    @Test
    void spinNeedsABetAndPaysTheWinningArea() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(TABLE);
            String out = console.run("Bob use 0 63 3 up", "Bob click 53");
            assertTrue(out.contains("Bob chat: Place at least one bet."));
            // $1 on Red and $1 on Black: one of them wins 1:1 unless the ball lands on 0.
            out = console.run("Bob click 45", "Bob click 8", "Bob click 9", "Bob click 53", "tick 300",
                    "Bob /wallet balance");
            // The landed number is parsed from either outcome line to pick the expected balance.
            // On 0 both $1 bets lose, leaving $498.00; on any other number one bet pays 1:1 and
            // the other loses, leaving $500.00.
            Matcher landed = Pattern.compile("Bob chat: \\[Roulette] (?:Win on|Ball landed on) (\\d+)").matcher(out);
            assertTrue(landed.find());
            boolean zero = landed.group(1).equals("0");
            assertTrue(out.contains("Bob chat:   Stake: $2.00"));
            assertEquals(!zero, out.contains("Bob chat:   Payout: $2.00"));
            assertTrue(out.contains(zero ? "Bob chat: Balance: $498.00" : "Bob chat: Balance: $500.00"));
        }
    }

    @Test
    void everySpinOfOneSessionIsPaidOnceAndAJoinDuringASpinRefundsNothing() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(TABLE);
            console.run("Bob use 0 63 3 up", "Bob click 45", "Bob click 8", "Bob click 9");
            int zeros = 0;
            for (int spin = 0; spin < 25; spin++) {
                // Each round is a spin, 10 ticks, then one more tick, or on the last round Kim
                // joining while the ball runs, then 150 ticks to settle. zeros counts the spins
                // that landed on 0.
                String out = console.run("Bob click 53", "tick 10", spin == 24 ? "join Kim" : "tick", "tick 150");
                zeros += out.contains("Bob chat: [Roulette] Ball landed on 0 ") ? 1 : 0;
            }
            // $1 on Red and $1 on Black: a spin pays the $2.00 stake back unless the ball lands on 0.
            String out = console.run("Bob /wallet balance", "Bob /wallet history");
            // Only zeros cost money: with 2 zeros the expected balance is 500 − 2 × 2 = $496.00. A
            // spin paid twice, or a refund triggered by Kim's join, would break the sum.
            assertTrue(out.contains("Bob chat: Balance: $" + (500 - 2 * zeros) + ".00"), out);
            assertFalse(out.contains("Roulette recovery refund"));
        }
    }

    @Test
    void ownerSneakClickOnTheWheelOpensTheConfigOthersGetTheTable() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(TABLE);
            // Sneak-using the wheel shell at 0 63 4 opens the table for Bob but the config for the
            // owner Alice, where click 13 shows the mode row.
            String out = console.run("Bob sneak on", "Bob use 0 63 4 up", "Bob close",
                    "Alice sneak on", "Alice use 0 63 4 up", "Alice click 13");
            assertTrue(out.contains("Bob screen: [Roulette]"));
            assertFalse(out.contains("Bob screen: Configure"));
            assertTrue(out.contains("Alice screen: Configure: Roulette Table"));
            assertTrue(out.contains("\"Mode\" | Mode: Casino Chips"));
        }
    }

    @Test
    void emeraldStakeOfAPlayerWhoLeavesMidSpinIsDeliveredWhenHeJoins() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(TABLE);
            // Emerald mode (Currency -> Chips -> Emeralds) with the minimum lowered from 100 to 1.
            console.run("Alice sneak on", "Alice use 0 63 4 up", "Alice click 13", "Alice click 13");
            for (int i = 0; i < 10; i++) {
                console.run("Alice click 19");
            }
            console.run("Alice close", "Bob hold minecraft:emerald 10");
            String out = console.run(BOB_SPINS);
            // Bob holds 10 emeralds and the $1 spin takes one, leaving 9.
            assertTrue(out.contains("Balance: 9 emeralds"));
            // Bob leaves mid-spin, and when he joins again the one-emerald stake is back in
            // inventory slot 0.
            out = console.run("leave Bob", "tick", "join Bob", "Bob inv");
            assertTrue(out.contains("Bob inv 0: 1x minecraft:emerald"));
        }
    }

    @Test
    void stakeOfASpinCutByServerStopIsBackAfterTheStart() {
        ServerConsole first = new ServerConsole();
        // Closing the first console normally stops the server with Bob's $1 still on the wheel.
        try (first) {
            first.run(TABLE);
            first.run(BOB_SPINS);
            assertTrue(first.run("Bob /wallet balance").contains("Bob chat: Balance: $499.00"));
        }
        // The second console opens the same world folder, and the refund appears as a +$1.00
        // history entry.
        try (ServerConsole second = new ServerConsole(first.world)) {
            String out = second.run("join Bob", "Bob /wallet balance", "Bob /wallet history");
            assertTrue(out.contains("Bob chat: Balance: $500.00"));
            assertTrue(out.contains("+$1.00 — Roulette server stopping."));
        }
    }

    @Test
    void stakesOfTwoSpinsCutByCrashesAreEachRefundedAtTheNextStart() throws Exception {
        Path world;
        try (ServerConsole console = new ServerConsole()) {
            world = console.world;
            console.run(TABLE);
        }
        for (int crash = 0; crash < 2; crash++) {
            // Each crash run spins once and is killed after Bob's $499.00 prints. The second run
            // first gets the first run's refund at start, so both runs show $499.00, and the final
            // $500.00 needs both refunds.
            crashAfter(world, "Bob chat: Balance: $499.00", "join Bob", "Bob /wallet balance", BOB_SPINS[0],
                    BOB_SPINS[1], BOB_SPINS[2], "Bob /wallet balance");
        }
        try (ServerConsole console = new ServerConsole(world)) {
            assertTrue(console.run("join Bob", "Bob /wallet balance").contains("Bob chat: Balance: $500.00"));
        }
    }

    /** The start in a process of its own, fed the lines and killed (a crash: no stop) once it printed the text. */
    private static void crashAfter(Path world, String printed, String... lines) throws Exception {
        // Uses the same java binary, classpath and fabric.gameDir as this JVM, with
        // net.minecraft.server.Main on the given world. stderr is merged into stdout so the reader
        // sees all output.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Dfabric.gameDir=" + System.getProperty("fabric.gameDir"),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", world.toString())
                .redirectErrorStream(true).start();
        server.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().flush();
        // A 60-second timer kills the process even if the text never appears. The reader then
        // reaches end of stream, so the wait cannot hang the test.
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(server::destroyForcibly);
        BufferedReader out = server.inputReader(StandardCharsets.UTF_8);
        for (String line = out.readLine(); line != null && !line.contains(printed); line = out.readLine()) { }
        // destroyForcibly gives no orderly stop, so the stake can only come back through start-up
        // recovery. waitFor ensures the process is gone before the world is opened again.
        server.destroyForcibly().waitFor();
    }

    @Test
    void breakingTheCoreOfAnEastOrWestTableLeavesTheNeighbourWhole() {
        for (String yaw : new String[] {"90", "270"}) {
            try (ServerConsole console = new ServerConsole()) {
                // A: core 0 63 3 facing east or west, shells at -1 and 1 63 3. B: core 0 63 5 facing south, its
                // wheel shell at 0 63 4 right beside A's core.
                console.run("join Alice op", "/wallet quickstart 500", "Alice tp 0.5 64 3.5 " + yaw,
                        "Alice hold wallet:roulette_table", "Alice use 0 63 3 up", "Alice tp 0.5 64 8.5 180",
                        "Alice hold wallet:roulette_table", "Alice use 0 63 5 up");
                // Expected: A's core breaks (true) and its two shells are already gone (false).
                // B's wheel shell at 0 63 4 then breaks (true), which leaves B's core gone
                // (false). Running both yaws checks east and west.
                String out = console.run("Alice break 0 63 3", "Alice break -1 63 3", "Alice break 1 63 3",
                        "Alice break 0 63 4", "Alice break 0 63 5");
                assertEquals("Alice break: true\nAlice break: false\nAlice break: false\nAlice break: true\n"
                        + "Alice break: false\n", out, yaw);
            }
        }
    }

    @Test
    void secondClickOnTheTableKeepsTheOpenSessionAndItsBets() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(TABLE);
            console.run("Bob use 0 63 3 up", "Bob click 17");
            // Using the wheel shell while the GUI is open must not close it, and the $1 bet on 17
            // placed before is still staked when the spin settles.
            String out = console.run("Bob use 0 63 4 up", "tick 2", "Bob click 53", "tick 300");
            assertFalse(out.contains("Bob screen: closed"));
            assertTrue(out.contains("Bob chat:   Stake: $1.00"));
        }
    }
}
