/*
 * Drives the cash clerk end to end by feeding scripted console lines to a ServerConsole and
 * asserting on the text it prints back. Each test opens its own console in try-with-resources, so
 * its world is closed when the test ends. The CLERK script sets up an op Alice, a plain Bob and
 * wallets, then has Alice place a clerk. Later run calls continue in the same world, so their
 * order matters: each script relies on the villager, wallets and inventories left by the earlier
 * ones.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wallet.cash.CashClerkRegistry;

import net.minecraft.class_1542;

import org.junit.jupiter.api.Test;

/** Cash clerk jobs through the start: C1 give/place/break, C2 trades, C3 config, C4 admin chips, C5 overflow barrel. */
class CashClerkJobsTest {

    /**
     * Shared setup: the clerk is placed against the top of 0 64 0, and tick 100 advances the world
     * before anyone interacts with the clerk's villager.
     */
    private static final String[] CLERK = {
            "join Alice op", "join Bob", "/wallet quickstart 500", "/wallet admin clerk give Alice",
            "Alice hold wallet:cash_clerk", "Alice use 0 64 0 up", "tick 100"};

    @Test
    void clerkIsGivenPlacedTradedAndBroken() {
        try (ServerConsole console = new ServerConsole()) {
            String out = console.run(CLERK);
            assertTrue(out.contains("[Server] Gave a Cash Clerk to Alice"));
            // Bob starts with $5.00 from quickstart 500. Trade 3 buys $0.25 of chips and trade 7
            // redeems the same $0.25, so his balance returns to exactly $5.00.
            out = console.run("Bob interact wallet:cash_clerk_villager", "Bob trade 3", "Bob trade 7", "Bob /wallet balance");
            assertTrue(out.contains("Bob screen: Cash Clerk - Coins"));
            assertTrue(out.contains("Bob chat: Bought $0.25 in casino chips from your wallet."));
            assertTrue(out.contains("Bob chat: Redeemed $0.25 in chips to your wallet."));
            assertTrue(out.contains("Bob chat: Balance: $5.00"));
            // Once the block is broken the villager is gone too, so interacting with it comes back
            // as a printed error line rather than a thrown exception.
            out = console.run("Alice break 0 64 0", "Bob interact wallet:cash_clerk_villager");
            assertTrue(out.contains("Error: java.lang.IllegalArgumentException: no entity wallet:cash_clerk_villager"));
            // Breaking must drop exactly one clerk item. The count covers class_1542 entities
            // whose method_6983 result matches CASH_CLERK_ITEM, so both a lost drop and a
            // duplicated drop fail.
            assertEquals(1, console.server().method_30002().entities().stream().filter(e -> e instanceof class_1542 item
                    && item.method_6983().method_31574(CashClerkRegistry.CASH_CLERK_ITEM)).count());
        }
    }

    @Test
    void buyingChipsWithTooLittleMoneyIsUndone() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(CLERK);
            // Paying Alice 490 of Bob's 500 leaves 10, shown as $0.10, which is below the $0.25
            // that trade 3 costs. The purchase must be refused, with no chip in inventory slot 1
            // and the balance untouched.
            String out = console.run("Bob /wallet pay Alice 490", "Bob interact wallet:cash_clerk_villager",
                    "Bob trade 3", "Bob inv", "Bob /wallet balance");
            assertTrue(out.contains("Bob chat: Insufficient funds"));
            assertFalse(out.contains("Bob inv 1:"));
            assertTrue(out.contains("Bob chat: Balance: $0.10"));
        }
    }

    @Test
    void ownerSwitchesClerkToEmeraldsAndOthersCannotConfigure() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(CLERK);
            // Bob's sneak-use must not open the config. Alice, the owner, sneaks with an empty
            // hand to open it, and click 11 switches the mode. After that, the same trade 3 takes
            // Bob's 25 emeralds for a $25 chip.
            String out = console.run("Bob sneak on", "Bob use 0 64 0 up", "Bob close",
                    "Alice sneak on", "Alice hold minecraft:air", "Alice use 0 64 0 up", "Alice click 11", "Alice close",
                    "Bob sneak off", "Bob hold minecraft:emerald 25", "Bob use 0 64 0 up", "Bob trade 3", "Bob inv");
            assertFalse(out.contains("Bob screen: Cash Clerk Config"));
            assertTrue(out.contains("Alice screen: Cash Clerk Config"));
            assertTrue(out.contains("\"Mode: Emeralds\""));
            assertTrue(out.contains("Bob screen: Cash Clerk - Emeralds"));
            assertTrue(out.contains("Bob chat: Bought $25 in casino chips."));
            assertTrue(out.contains("Bob inv 0: 1x wallet:casino_chip_25"));
            // No emerald item line may remain in Bob's inventory, so all 25 held emeralds were
            // taken.
            assertFalse(out.contains("minecraft:emerald \"item.minecraft.emerald\""));
        }
    }

    @Test
    void adminGivesAndTakesChipsButNotMoreThanHeld() {
        try (ServerConsole console = new ServerConsole()) {
            // Giving 37 and then taking 25 leaves $12. The asserts expect a $10 chip in slot 1 and
            // no $25 chip, and Alice's later take of 100 must be refused without touching the
            // stack.
            String out = console.run("join Alice op", "join Bob", "/wallet admin chips give Bob 37",
                    "/wallet admin chips take Bob 25", "Alice /wallet admin chips take Bob 100", "Bob inv");
            assertTrue(out.contains("Bob chat: You received $37 in casino chips from an admin."));
            assertTrue(out.contains("[Server] Took $25 in casino chips from Bob"));
            assertTrue(out.contains("Alice chat: You need $100 in casino chips."));
            assertTrue(out.contains("Bob inv 1: 1x wallet:casino_chip_10"));
            assertFalse(out.contains("casino_chip_25"));
        }
    }

    @Test
    void payoutThatDoesNotFitGoesToTheWinnersBarrel() {
        try (ServerConsole console = new ServerConsole()) {
            String out = console.run("join Alice op", "join Bob", "/wallet quickstart 500", "/wallet blackjack give Alice",
                    "Alice hold wallet:blackjack_table", "Alice use 0 64 0 up", "tick 110",
                    "Alice sneak on", "Alice hold minecraft:air", "Alice use 0 64 0 up", "Alice click 13", "Alice close",
                    // 36 full stacks of 2500 chips fill the inventory; the change from a 10 bet has no room.
                    "/wallet admin chips give Bob 5760000", "Bob interact wallet:blackjack_dealer", "Bob click 10",
                    "Bob close", "Bob use 0 64 2", "Bob close", "Alice use 0 64 2");
            // The 5,760,000 given equals 36 × 64 × 2500, the inline comment's 36 full stacks.
            // Bob's use of 0 64 2 opens that barrel, while Alice's use of it must be refused
            // because it is Bob's.
            assertTrue(out.contains("Bob chat: ⭐ Some rewards were placed in a barrel behind the dealer!"));
            assertTrue(out.contains("Bob screen: ⭐ Overflow Rewards"));
            assertTrue(out.contains("Alice actionbar: ✦ This reward barrel belongs to another player!"));
        }
    }
}
