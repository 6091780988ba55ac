/*
 * Runs the slot machine scenarios end to end through a ServerConsole: each test builds a fresh
 * world, feeds console lines as players would type them, and asserts on the text printed for that
 * batch. withMachine builds the shared fixture of a machine at 2 64 0 owned by Alice, with Bob as
 * the other player. Spin results vary, so balance checks take the amount the run reports through
 * lastReturned and turn the expected cents into chat text with balanceLine. The RTP test changes
 * static state that outlives the console and resets it in finally.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Slot jobs S1-S6 through the start: machines, spins, config, redstone demo, the remote, RTP tuning. */
class SlotMachineJobsTest {

    /** Alice (op) owns a standard machine at 2 64 0; both players start with $5.00 (500 cents). */
    private static ServerConsole withMachine() {
        // The caller owns the returned console and must close it; every test here does so with
        // try-with-resources.
        ServerConsole console = new ServerConsole();
        // Order matters: Alice joins as op before quickstart and the give command, and must hold
        // the machine item before the use line places it at 2 64 0. Holding air at the end leaves
        // her hand empty for later Alice use lines.
        console.run("join Alice op", "join Bob", "/wallet quickstart 500", "Alice /wallet slots give Alice standard",
                "Alice hold wallet:slot_machine_standard", "Alice use 2 64 0", "Alice hold minecraft:air 0");
        return console;
    }

    /** The amount the last finished spin returned, as shown in the text. */
    private static long lastReturned(String out) {
        // All matches are scanned and only the last is kept, so when one output holds several
        // spins, only the final one counts. For example, "Returned: $12" followed by "Returned:
        // $0" gives 0. Callers add the number to cent amounts as it stands.
        Matcher m = Pattern.compile("Returned: \\$(\\d+)").matcher(out);
        // The -1 marks "no match"; the assertion below fails the test instead of letting -1 reach
        // a balance sum.
        long returned = -1;
        while (m.find()) {
            returned = Long.parseLong(m.group(1));
        }
        assertTrue(returned >= 0, "no spin result shown");
        return returned;
    }

    /**
     * Formats cents the way the balance reply prints them: 494 gives "Bob chat: Balance: $4.94",
     * and 5 gives "$0.05" because the remainder is zero-padded to two digits.
     */
    private static String balanceLine(String name, long cents) {
        return name + " chat: Balance: $" + cents / 100 + "." + String.format("%02d", cents % 100);
    }

    @Test
    void s1GiveListAndPlaceAnOwnedMachine() {
        try (ServerConsole console = new ServerConsole()) {
            // Bob joins without op, so the give command is unknown to him. Alice gets a distinct
            // reply for the unknown theme, and the list shows each theme with its default spin.
            String out = console.run("join Alice op", "join Bob", "/wallet quickstart 500",
                    "Alice /wallet slots list", "Alice /wallet slots give Alice nether", "Alice /wallet slots give Alice bogus",
                    "Bob /wallet slots give Bob end", "Alice inv");
            assertTrue(out.contains("nether - Nether Slots (default spin: 25)"));
            assertTrue(out.contains("end - End Slots (default spin: 50)"));
            assertTrue(out.contains("Alice chat: Gave Alice a Nether Slots."));
            assertTrue(out.contains("Alice chat: Unknown theme: bogus"));
            assertTrue(out.contains("Bob chat: Unknown or incomplete command"));
            assertTrue(out.contains("Alice inv 0: 1x wallet:slot_machine_nether"));

            // Placing uses up the single item, so slot 0 no longer shows. The owner's sneak-use
            // opens the configure screen, and Alice closes it before Bob's sneak-use, which opens
            // the play screen instead.
            out = console.run("Alice hold wallet:slot_machine_nether", "Alice use 2 64 0", "Alice inv",
                    "Alice sneak on", "Alice use 2 64 0", "Alice close", "Bob sneak on", "Bob use 2 64 0");
            assertFalse(out.contains("Alice inv 0:"));
            assertTrue(out.contains("Alice gui: Configure: Nether Slots Slot Machine"));
            assertTrue(out.contains("Bob gui: [Nether Slots]"));
        }
    }

    @Test
    void s2SpinTakesTheBetShowsTheReelsAndPaysTheWin() {
        try (ServerConsole console = withMachine()) {
            // The clicks before 25 set the bet to $2 on 3 lines, as the asserted text shows,
            // giving a $6 total. The tick 130 line lets the reels finish so the result text is
            // printed.
            String out = console.run("Bob use 2 64 0", "Bob click 16", "Bob click 1", "Bob click 25", "tick 130");
            assertTrue(out.contains("Bob gui: [Slot Machine]"));
            assertTrue(out.contains("Bet: $2 x 3 Lines (Rows) | Total cost: $6"));
            assertTrue(out.contains("\"Spinning...\" | Wait for reels..."));
            assertTrue(out.contains("Spin Cost: $6"));
            // The expected balance is 500 - 6 plus whatever the spin returned. With a return of 0,
            // that is 494 cents, shown as $4.94.
            assertTrue(console.run("Bob /wallet balance").contains(balanceLine("Bob", 500 - 6 + lastReturned(out))));
        }
    }

    @Test
    void s3OwnerConfigSetsTheFixedBetOthersPlay() {
        try (ServerConsole console = withMachine()) {
            // On the owner's configure screen, click 24 sets the fixed bet to $2. Bob's play
            // screen then shows that bet on one centre line.
            String out = console.run("Alice sneak on", "Alice use 2 64 0", "Alice click 24", "Alice close");
            assertTrue(out.contains("Alice gui: Configure: Slot Machine Slot Machine"));
            assertTrue(out.contains("\"Fixed Bet: $2\" | Bet used by slot remotes"));
            out = console.run("Bob sneak on", "Bob use 2 64 0");
            // Sneaking does not give Bob the configure screen, because he is not the owner.
            assertFalse(out.contains("Bob gui: Configure"));
            assertTrue(out.contains("Bet: $2 x 1 Line (Center)"));
        }
    }

    @Test
    void s4RedstoneRisingEdgeGivesAFreeDemoSpin() {
        try (ServerConsole console = withMachine()) {
            // Bob opens the machine first. A redstone block placed beside it at 3 64 0 then starts
            // a spin that costs $0, so Bob stays at 500 cents.
            String out = console.run("Bob use 2 64 0", "Alice hold minecraft:redstone_block", "Alice use 3 64 0", "tick 130",
                    "Bob /wallet balance");
            assertTrue(out.contains("\"Spinning...\" | Wait for reels..."));
            assertTrue(out.contains("Spin Cost: $0"));
            assertTrue(out.contains(balanceLine("Bob", 500)));
        }
    }

    @Test
    void s5RemoteLinksAMachineAndSpinsItWithTheResultInChat() {
        try (ServerConsole console = withMachine()) {
            // The remote placed at 2 64 4 steps through its states as the asserts show: a plain
            // use before linking reports it is not linked, a sneak-use links it to the machine at
            // 2 64 0, a second sneak-use prints the bet summary, and a plain use spins for $1 with
            // the result in chat.
            String out = console.run("Alice hold wallet:slot_remote", "Alice use 2 64 4",
                    "Bob use 2 64 4", "Bob sneak on", "Bob use 2 64 4", "Bob use 2 64 4", "Bob sneak off", "Bob use 2 64 4",
                    "tick 130");
            assertTrue(out.contains("Bob chat: [Slot Remote] Not linked! Shift+right-click to scan."));
            assertTrue(out.contains("Bob chat: Linked to Slot Machine Slot Machine at 2, 64, 0"));
            assertTrue(out.contains("Bob chat: [Slot Remote] Bet: $1 x 1 Line (Center) = $1 per spin"));
            assertTrue(out.contains("Bob chat: [Slot Machine] "));
            assertTrue(out.contains("Bob chat:   Spin Cost: $1"));
            // A remote spin costs $1 here, so the expected balance is 499 plus the returned
            // amount.
            assertTrue(console.run("Bob /wallet balance").contains(balanceLine("Bob", 500 - 1 + lastReturned(out))));
        }
    }

    @Test
    void s6RtpTuningRescalesPayouts() {
        try (ServerConsole console = withMachine()) {
            String out = console.run("/wallet slots balance");
            // The payout scale is the target over the base: 90 / 83.9 ≈ 1.073, shown as 107.3%.
            // After the target is set to 0.75, the scale becomes 75 / 83.9 ≈ 0.894, shown as
            // 89.4%.
            assertTrue(out.contains("Target RTP: 90.0%"));
            assertTrue(out.contains("Slot Machine: base RTP 83.9%, payout scale 107.3%"));
            out = console.run("/wallet slots balance set 0.75", "/wallet slots balance", "Bob /wallet slots balance set 0.8",
                    "/wallet slots balance set 1.5", "Bob use 2 64 0");
            assertTrue(out.contains("[Server] Slot RTP target set to 75.0%."));
            assertTrue(out.contains("Slot Machine: base RTP 83.9%, payout scale 89.4%"));
            // Bob is not op, so the set command is unknown to him. The value 1.5 fails the
            // argument's upper bound of 0.99.
            assertTrue(out.contains("Bob chat: Unknown or incomplete command"));
            assertTrue(out.contains("[Server] Double must not be more than 0.99, found 1.5"));
            assertTrue(out.contains("Target RTP: 75.0%"));
            assertTrue(console.run("/wallet slots balance reset").contains("Slot RTP target reset to default 90.0%."));
        } finally {
            // The RTP target lives in static state shared across consoles, so it is reset here
            // even when an assertion above fails.
            com.wallet.slots.SlotMachineBalanceManager.reset();
        }
    }

    @Test
    void spinWithTooLittleMoneyIsRefusedAndNothingIsTaken() {
        try (ServerConsole console = withMachine()) {
            // Taking all 500 cents leaves Bob at zero. Both the remote and the machine refuse the
            // spin, no Spin Cost line appears, and the balance stays at 0.
            String out = console.run("/wallet admin take Bob 500", "Alice hold wallet:slot_remote", "Alice use 2 64 4",
                    "Bob sneak on", "Bob use 2 64 4", "Bob sneak off", "Bob use 2 64 4",
                    "Bob use 2 64 0", "Bob click 25", "tick 130", "Bob /wallet balance");
            assertTrue(out.contains("Bob chat: [Slot Remote] Insufficient funds"));
            assertTrue(out.contains("Bob chat: [Slot Machine] Insufficient funds"));
            assertFalse(out.contains("Spin Cost:"));
            assertTrue(out.contains(balanceLine("Bob", 0)));
        }
    }

    @Test
    void busyMachineIsRefusedAndABrokenMachineUnlinksTheRemote() {
        try (ServerConsole console = withMachine()) {
            // Bob starting a spin makes the machine busy, so Alice's direct use and her remote use
            // both get in-use replies, each in its own channel.
            String out = console.run("Alice hold wallet:slot_remote", "Alice use 2 64 4", "Alice hold minecraft:air 0",
                    "Alice sneak on", "Alice use 2 64 4", "Alice sneak off",
                    "Bob use 2 64 0", "Bob click 25", "Bob close", "Alice use 2 64 0", "Alice use 2 64 4");
            assertTrue(out.contains("Alice actionbar: This machine is currently in use."));
            assertTrue(out.contains("Alice chat: [Slot Remote] Machine is currently in use."));
            // Once the reels finish and the machine is broken, the first remote use finds the link
            // gone. The next use reports "not linked", showing the link was cleared, and a rescan
            // finds no machine within 16 blocks.
            out = console.run("tick 130", "Alice break 2 64 0", "Alice use 2 64 4", "Alice use 2 64 4",
                    "Alice sneak on", "Alice use 2 64 4");
            assertTrue(out.contains("Alice chat: [Slot Remote] Linked machine not found. Shift+right-click to re-link."));
            assertTrue(out.contains("Alice chat: [Slot Remote] Not linked! Shift+right-click to scan."));
            assertTrue(out.contains("Alice chat: No slot machine found within 16 blocks."));
        }
    }
}
