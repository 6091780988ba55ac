/*
 * Drives a scripted server console through the market stall's lifecycle and checks its printed
 * output, balances, inventories and world state. Each test opens a fresh ServerConsole in
 * try-with-resources and first replays the shared STALL script, so every later command acts on
 * Alice's stall at 0 64 0 with 5 diamonds listed at $0.11. Later run calls go to the same console,
 * so state carries over between them. The final test also writes into the Digital Chest mod's
 * storage directly before checking the restocked amount.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digitalchest.storage.PrivateDigitalStorage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

/** Market stall jobs through the start: M1 place/break, M2 config, M3 buy, M4 Digital Chest link. */
class MarketStallJobsTest {

    /** Alice places a stall and lists 5 diamonds at $0.11 from her config GUI (slot 63 is her main hand). */
    private static final String[] STALL = {
            "join Alice op", "join Bob", "/wallet quickstart 500", "Alice hold wallet:market_stall", "Alice use 0 64 0 up",
            "tick 100", "Alice hold minecraft:diamond 5", "Alice sneak on", "Alice interact wallet:stall_villager",
            "Alice click 63", "Alice click 0", "Alice click 18 right", "Alice click 18", "Alice close", "Alice sneak off"};

    /**
     * Breaking the block must both remove the villager, which Bob's failed interact shows, and
     * drop the listed stock into the world.
     */
    @Test
    void stallIsPlacedAndBreakingDropsItsStock() {
        try (ServerConsole console = new ServerConsole()) {
            String out = console.run(STALL);
            assertTrue(out.contains("Alice   slot 0: 5x minecraft:diamond \"item.minecraft.diamond\" | Stock: 5"));
            out = console.run("Alice break 0 64 0", "Bob interact wallet:stall_villager");
            assertTrue(out.contains("Error: java.lang.IllegalArgumentException: no entity wallet:stall_villager"));
            // Adds up the stack sizes of every dropped item entity holding diamonds, so the 5
            // could be split across several entities and still pass.
            int dropped = console.server().method_30002().entities().stream()
                    .filter(e -> e instanceof class_1542 item && item.method_6983().method_31574(class_1802.field_8477))
                    .mapToInt(e -> ((class_1542) e).method_6983().method_7947()).sum();
            assertEquals(5, dropped);
        }
    }

    /**
     * Balances imply both players start at $5.00: two purchases move 2 × $0.11 = $0.22, leaving
     * Bob $4.78 and Alice $5.22.
     */
    @Test
    void buyerPaysTheOwnerAndIsRefusedWithoutTheMoney() {
        try (ServerConsole console = new ServerConsole()) {
            String out = console.run(STALL);
            assertTrue(out.contains("\"Price: $0.11\""));
            out = console.run("Bob interact wallet:stall_villager", "Bob trade 0", "Bob trade 0", "Bob close",
                    "Bob /wallet balance", "Alice /wallet balance", "Bob /wallet pay Alice 470",
                    "Bob interact wallet:stall_villager", "Bob trade 0", "Bob inv");
            assertTrue(out.contains("Bob chat: Balance: $4.78"));
            assertTrue(out.contains("Alice chat: Balance: $5.22"));
            // Paying 470 leaves Bob $0.08, below the $0.11 price, so the third trade is refused.
            assertTrue(out.contains("Bob chat: ⚠ You can't afford this item."));
            // Splitting with limit -1 keeps trailing empties, so the piece count minus one is the
            // number of matching lines: exactly the two bought diamonds.
            assertEquals(2, out.split("Bob inv \\d+: 1x minecraft:diamond", -1).length - 1);
        }
    }

    /**
     * Two clicks on slot 9 with 3 emeralds held set an item cost of 2 emeralds, which the buyer
     * pays on top of the money price.
     */
    @Test
    void ownerAddsAnItemCostThatTheBuyerPaysWithThePrice() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(STALL);
            String out = console.run("Alice hold minecraft:emerald 3", "Alice sneak on", "Alice interact wallet:stall_villager",
                    "Alice click 63", "Alice click 9", "Alice click 9", "Alice close",
                    "Bob hold minecraft:emerald 2", "Bob interact wallet:stall_villager", "Bob trade 0", "Bob inv",
                    "Bob /wallet balance");
            assertTrue(out.contains("\"Item Cost: 2× item.minecraft.emerald\""));
            // The money price shows as a wallet card in the offer's second payment slot.
            assertTrue(out.contains("Bob offer: #0 2x item.minecraft.emerald + 1x item.wallet.wallet_card -> 1x item.minecraft.diamond"));
            assertTrue(out.matches("(?s).*Bob inv \\d+: 1x minecraft:diamond.*"));
            assertFalse(out.contains("minecraft:emerald \"item.minecraft.emerald\""));
            // Only the $0.11 price leaves Bob's balance: 5.00 − 0.11 = 4.89.
            assertTrue(out.contains("Bob chat: Balance: $4.89"));
            // Alice kept 3 emeralds from setting the cost; Bob's 2 reach her.
            assertTrue(console.run("Alice inv").contains("Alice inv 0: 5x minecraft:emerald"));
        }
    }

    /**
     * Order matters: Bob's key is refused before Alice locks, and the empty-hand use that follows
     * is refused because of the lock; the dye and pearl then link the stall.
     */
    @Test
    void digitalKeyLocksTheStallAndALinkedStallRestocksFromTheNetwork() {
        try (ServerConsole console = new ServerConsole()) {
            console.run(STALL);
            String out = console.run("Bob hold digitalchest:digital_key", "Bob use 0 64 0 up",
                    "Alice hold digitalchest:digital_key", "Alice use 0 64 0 up", "Bob hold minecraft:air", "Bob use 0 64 0 up",
                    "Alice hold minecraft:blue_dye", "Alice use 0 64 0 up", "Alice hold minecraft:ender_pearl", "Alice use 0 64 0 up");
            assertTrue(out.contains("Bob actionbar: ✦ 🔒 Only the owner can lock/unlock this stall!"));
            assertTrue(out.contains("Alice chat: ✦ 🔒 Market Stall locked!"));
            assertTrue(out.contains("Bob actionbar: ✦ 🔒 This stall is locked!"));
            assertTrue(out.contains("Alice chat: Stall linked to Digital Chest network."));
            // The name-based UUID for the "OfflinePlayer:" prefix is what an offline-mode server
            // gives Alice, so the channel matches her stall's owner.
            UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
            // The other mod's private channel would be filled by its own chests; here it is filled directly.
            PrivateDigitalStorage.get(console.server()).getOrCreateChannel(alice, class_1767.field_7966).getItems()
                    .add(new class_1799(class_1802.field_8477, 30));
            out = console.run("Alice hold minecraft:amethyst_shard", "Alice use 0 64 0 up", "tick 110",
                    "Alice sneak on", "Alice hold minecraft:air", "Alice use 0 64 0 up");
            assertTrue(out.contains("Alice chat: Stall switched to private storage."));
            // The 35 counted here is the 5 listed diamonds plus the 30 added to the channel.
            assertTrue(out.contains("Alice   slot 0: 35x minecraft:diamond \"item.minecraft.diamond\" | Stock: 35"));
        }
    }
}
