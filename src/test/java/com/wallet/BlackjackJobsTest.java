/*
 * Tests drive a ServerConsole with text commands and check its text output: chat, screen titles,
 * action bar lines and payload ids. The table helper sets up a placed table with a spawned dealer.
 * The dealer helper finds that dealer, and the deck helper reads the game's deck by reflection so
 * that rigShoe can overwrite the first cards of the shoe. Each console is closed by
 * try-with-resources. Tests that reopen the saved world path check what survives a server stop.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wallet.blackjack.BlackjackDealerEntity;
import com.wallet.blackjack.BlackjackIntent;
import com.wallet.blackjack.BlackjackPayloads;
import com.wallet.blackjack.BlackjackPhase;
import com.wallet.blackjack.BlackjackRegistry;
import com.wallet.blackjack.Card;
import com.wallet.blackjack.Deck;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1542;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

/** Blackjack jobs B1-B12 through the start: the console's players are plain clients, so the fallback GUIs open. */
class BlackjackJobsTest {

    /** Alice (op) places a table at 0 64 0 (facing north) and its dealer spawns; Bob is online; both hold $5.00. */
    private static String table(ServerConsole console) {
        // Joins an op player and a second player, gives both $5.00 (500 minor units), places the
        // table at 0 64 0 and runs 110 ticks so its dealer spawns; the run output is returned for
        // assertions.
        return console.run("join Alice op", "join Bob", "/wallet quickstart 500", "Alice /wallet blackjack give Alice",
                "Alice hold wallet:blackjack_table", "Alice use 0 64 0 up", "tick 110");
    }

    /**
     * orElseThrow makes a test fail at once when no dealer spawned, instead of going on with a
     * null.
     */
    private static BlackjackDealerEntity dealer(ServerConsole console) {
        return console.server().method_30002().entities().stream()
                .filter(BlackjackDealerEntity.class::isInstance).map(BlackjackDealerEntity.class::cast)
                .findFirst().orElseThrow();
    }

    /** Puts the cards on top of the shoe, as BlackjackGameTestSupport does: they are dealt in this order. */
    private static void rigShoe(ServerConsole console, Card... cards) throws ReflectiveOperationException {
        // Starts from the deck's current order, so only the first cards.length entries change and
        // the rest of the shoe stays as it was.
        int[] order = deck(console).snapshotOrder();
        for (int i = 0; i < cards.length; i++) {
            // Uses the same index scheme the fives test uses: rank ordinal times the suit count
            // plus suit ordinal, e.g. FIVE (4) of CLUBS (3) is 4*4+3 = 19 and TEN (9) of SPADES
            // (0) is 36.
            order[i] = cards[i].rank().ordinal() * Card.Suit.values().length + cards[i].suit().ordinal();
        }
        deck(console).restore(order, 0);
    }

    private static Deck deck(ServerConsole console) throws ReflectiveOperationException {
        Object game = dealer(console).getGame();
        // Reads the game's field named deck by reflection, so renaming that field breaks every
        // rigged test here; setAccessible lets the read go through whatever its access modifier.
        Field field = game.getClass().getDeclaredField("deck");
        field.setAccessible(true);
        return (Deck) field.get(game);
    }

    private static Card card(Card.Rank rank, Card.Suit suit) {
        return new Card(rank, suit);
    }

    @Test
    void givenTableIsPlacedWithItsDealerAndBreakingItGivesTheItemBack() {
        try (ServerConsole console = new ServerConsole()) {
            assertTrue(table(console).contains("Alice chat: Gave Alice a Blackjack Table."));
            assertTrue(console.run("Bob interact wallet:blackjack_dealer").contains("Bob screen: [21] Betting Dashboard"));
            // A shell block of the 3x3 answers as the table does.
            assertTrue(console.run("Alice use 1 64 1 up").contains("Alice screen: [21] Betting Dashboard"));
            // After the break, the second player's use on a former shell position just prints its
            // result, and interacting fails because the dealer entity is gone.
            String out = console.run("Alice close", "Alice break 0 64 0", "Bob use 1 64 1 up", "Bob interact wallet:blackjack_dealer");
            assertTrue(out.contains("Bob use: class_9859[]"));
            assertTrue(out.contains("Error: java.lang.IllegalArgumentException: no entity wallet:blackjack_dealer"));
            // Exactly one dropped item entity holding the table item shows the break gave the
            // table back once.
            assertEquals(1, console.server().method_30002().entities().stream()
                    .filter(e -> e instanceof class_1542 item && item.method_6983().method_31574(BlackjackRegistry.TABLE_ITEM))
                    .count());
        }
    }

    @Test
    void ownerSneakClickOpensTheConfigAndCyclesTheMode() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            // Two clicks on slot 13 cycle the mode twice, ending on Emeralds.
            String out = console.run("Alice sneak on", "Alice use 0 64 0 up", "Alice click 13", "Alice click 13");
            assertTrue(out.contains("Alice screen: Configure: Blackjack Table"));
            assertTrue(out.contains("\"Mode\" | Mode: Emeralds"));
            // Not the owner: the same click seats Bob instead.
            out = console.run("Bob sneak on", "Bob use 0 64 0 up");
            assertFalse(out.contains("Bob screen: Configure"));
            assertTrue(out.contains("Bob screen: [21] Betting Dashboard"));
        }
    }

    @Test
    void dashboardTakesMainAndSideBetsAndLeavingReturnsThem() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            // Slot 12 places a $0.50 main bet, and slots 20 and 29 set $0.10 side bets: 5.00 -
            // 0.50 - 0.10 - 0.10 = 4.30.
            String out = console.run("Alice interact wallet:blackjack_dealer", "Alice click 12", "Alice click 20",
                    "Alice click 29", "Alice /wallet balance");
            assertTrue(out.contains("Alice chat: [21] Main bet placed: $0.50"));
            assertTrue(out.contains("Alice chat: [21] Perfect Pairs set to $0.10."));
            assertTrue(out.contains("Alice chat: [21] 21+3 set to $0.10."));
            assertTrue(out.contains("Alice chat: Balance: $4.30"));
            // Slot 44 leaves the seat and returns all three stakes, 0.50 + 0.10 + 0.10 = 0.70, so
            // the balance is back at $5.00.
            out = console.run("Alice click 44", "Alice /wallet balance");
            assertTrue(out.contains("Alice chat: [21] You leave the table. Returned $0.70."));
            assertTrue(out.contains("Alice chat: Balance: $5.00"));
        }
    }

    @Test
    void twoPlayersPlayARoundThroughTheGuisAndArePaid() throws Exception {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            // Alice sits at seat 3, Bob at seat 4; Bob plays first.
            console.run("Alice interact wallet:blackjack_dealer", "Bob interact wallet:blackjack_dealer",
                    "Alice click 12", "Bob click 11");
            // Deal order: Bob, Alice, dealer up, Bob, Alice, dealer hole; then Bob's hit: Bob 20, Alice 18, dealer 17.
            rigShoe(console, card(Card.Rank.FIVE, Card.Suit.CLUBS), card(Card.Rank.TEN, Card.Suit.SPADES),
                    card(Card.Rank.TEN, Card.Suit.DIAMONDS), card(Card.Rank.SIX, Card.Suit.DIAMONDS),
                    card(Card.Rank.EIGHT, Card.Suit.HEARTS), card(Card.Rank.SEVEN, Card.Suit.SPADES),
                    card(Card.Rank.NINE, Card.Suit.CLUBS));
            // Slot 40 locks the bets (the minimum-bet test gets its refusal there), and the 80
            // ticks let the cards be dealt.
            console.run("Alice click 40", "Bob click 40", "tick 80");
            // Both players end their turn on slot 21; the extra slot 19 click is where the second
            // player draws the nine.
            String out = console.run("Bob interact wallet:blackjack_dealer", "Bob click 19", "Bob click 21",
                    "Alice interact wallet:blackjack_dealer", "Alice click 21", "tick 100",
                    "Alice /wallet balance", "Bob /wallet balance");
            assertTrue(out.contains("Bob screen: [21] Your Turn"));
            assertTrue(out.contains("Alice screen: [21] Your Turn"));
            assertTrue(out.contains("Alice actionbar: Dealer stands on 17."));
            // Wins are reported as stake plus winnings: $0.50 returns $1.00, so 5.00 - 0.50 + 1.00
            // = 5.50, and the $0.20 bet placed with slot 11 returns $0.40 for a balance of $5.20.
            assertTrue(out.contains("Alice chat: [21] Main hand: won $1.00."), out);
            assertTrue(out.contains("Bob chat: [21] Main hand: won $0.40."), out);
            assertTrue(out.contains("Alice chat: Balance: $5.50"));
            assertTrue(out.contains("Bob chat: Balance: $5.20"));
        }
    }

    @Test
    void theSameWinInTwoRoundsIsPaidBothTimes() throws Exception {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            for (int round = 0; round < 2; round++) {
                // Alice 20 stands against the dealer's 17.
                console.run("Alice interact wallet:blackjack_dealer", "Alice click 12");
                // The shoe is rigged again each round because the first round used up the rigged
                // cards: player 10+K = 20 against dealer 10+7 = 17.
                rigShoe(console, card(Card.Rank.TEN, Card.Suit.SPADES), card(Card.Rank.TEN, Card.Suit.DIAMONDS),
                        card(Card.Rank.KING, Card.Suit.HEARTS), card(Card.Rank.SEVEN, Card.Suit.SPADES));
                String out = console.run("Alice click 40", "tick 60", "Alice interact wallet:blackjack_dealer",
                        "Alice click 21", "tick 120");
                assertTrue(out.contains("Alice chat: [21] Main hand: won $1.00."), out);
            }
            // Two paid wins of $0.50 net each: 5.00 + 0.50 + 0.50 = 6.00.
            assertTrue(console.run("Alice /wallet balance").contains("Alice chat: Balance: $6.00"));
        }
    }

    @Test
    void betsLeftAtTwoStopsAreEachRefunded() {
        Path world;
        try (ServerConsole console = new ServerConsole()) {
            world = console.world;
            table(console);
            console.run("Alice interact wallet:blackjack_dealer", "Alice click 12");
        }
        for (int stop = 0; stop < 2; stop++) {
            // Each restart first checks that a bet left by the previous stop was refunded, then
            // leaves a new one, so a refund is checked after two separate stops.
            try (ServerConsole console = new ServerConsole(world)) {
                console.run("join Alice", "tick 5");
                assertTrue(console.run("Alice /wallet balance").contains("Alice chat: Balance: $5.00"));
                console.run("Alice interact wallet:blackjack_dealer", "Alice click 12");
            }
        }
    }

    @Test
    void insuranceGuiCoversHalfTheBetAndPaysTwoToOneOnDealerBlackjack() throws Exception {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            console.run("Alice interact wallet:blackjack_dealer", "Alice click 12");
            // Dealer shows A♠ with K♦ in the hole, a dealer blackjack, while the player holds 9+8
            // = 17.
            rigShoe(console, card(Card.Rank.NINE, Card.Suit.CLUBS), card(Card.Rank.ACE, Card.Suit.SPADES),
                    card(Card.Rank.EIGHT, Card.Suit.HEARTS), card(Card.Rank.KING, Card.Suit.DIAMONDS));
            assertTrue(console.run("Alice click 40", "tick 60").contains("Dealer shows A. Insurance is open."));
            String out = console.run("Alice interact wallet:blackjack_dealer", "Alice click 22", "tick 20",
                    "Alice /wallet balance");
            assertTrue(out.contains("Alice screen: [21] Insurance"));
            // Insurance is half of the $0.50 bet, $0.25, and paying 2:1 returns $0.75. Losing the
            // $0.50 main bet and gaining $0.50 net on insurance leaves $5.00.
            assertTrue(out.contains("Alice chat: [21] Insurance paid $0.75 (2:1)."), out);
            assertTrue(out.contains("Alice chat: Balance: $5.00"));
        }
    }

    @Test
    void mainBetUnderTheTableMinimumIsRefusedAtLock() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            // Two slot 13 clicks switch the table to emerald mode; the 110 ticks follow closing
            // the config.
            console.run("Alice sneak on", "Alice use 0 64 0 up", "Alice click 13", "Alice click 13", "Alice close",
                    "Alice sneak off", "tick 110");
            // One emerald held on seat 1's BET circle: taken, but under the 10-emerald minimum.
            String out = console.run("Alice tp 1.5 64 -1.5", "Alice hold minecraft:emerald 5",
                    "Alice use 1 64 -1 up 1.25 64.875 -0.48", "Alice interact wallet:blackjack_dealer", "Alice click 40");
            assertTrue(out.contains("Alice actionbar: Placed 1 emerald. Main bet: 1 emerald"));
            assertTrue(out.contains("Alice chat: [21] Main bet must be at least 10 emeralds before you lock it."));
            // Forty more ticks still leave the game in BETTING, so the refused lock did not start
            // a round.
            console.run("tick 40");
            assertEquals(BlackjackPhase.BETTING, dealer(console).getGame().getPhase());
        }
    }

    @Test
    void itemStakeLeftAtAStopIsRecoveredWhenTheDealerLoadsAndDeliveredOnJoin() {
        Path world;
        try (ServerConsole console = new ServerConsole()) {
            world = console.world;
            table(console);
            console.run("Alice sneak on", "Alice use 0 64 0 up", "Alice click 13", "Alice click 13", "Alice close",
                    "Alice sneak off", "tick 110", "Alice tp 1.5 64 -1.5", "Alice hold minecraft:emerald 3",
                    "Alice use 1 64 -1 up 1.25 64.875 -0.48", "Alice use 1 64 -1 up 1.25 64.875 -0.48");
            assertTrue(console.run("Alice inv").contains("Alice inv 0: 1x minecraft:emerald"));
        }
        try (ServerConsole console = new ServerConsole(world)) {
            console.run("tick 5");
            // On the reopened world the two staked emeralds come back, and slot 0 shows two once
            // the player joins.
            assertTrue(console.run("join Alice", "Alice inv").contains("Alice inv 0: 2x minecraft:emerald"));
        }
    }

    @Test
    void simulationPlaysItsRoundsAndReportsProfitAndLoss() throws Exception {
        try (ServerConsole console = new ServerConsole()) {
            String out = console.run("join Alice op", "/wallet quickstart 500", "Alice /wallet blackjack sim start 1",
                    "Alice /wallet blackjack sim status");
            assertTrue(out.contains("Alice chat: [BJ Sim] Blackjack simulation starting (1 rounds)..."));
            assertTrue(out.contains("Alice chat: [BJ Sim] Blackjack Simulation Status"));
            // Ticks one at a time until the simulation's dealer exists, since the deck helper
            // needs that dealer.
            while (!console.run("tick 1").contains("Dealer spawned.")) { }
            // A shoe of fives: everyone starts on 10, so BASIC and AGGRESSIVE double their $1.00 bet.
            int[] fives = new int[Deck.DEFAULT_DECK_COUNT * Deck.CARDS_PER_DECK];
            java.util.Arrays.fill(fives, Card.Rank.FIVE.ordinal() * Card.Suit.values().length);
            deck(console).restore(fives, 0);
            out = console.run("tick 1200", "Alice /wallet blackjack sim stop");
            assertTrue(out.contains("Alice chat: [BJ Sim]   BLACKJACK SIMULATION RESULTS"));
            assertTrue(out.contains("Alice chat: [BJ Sim]   Rounds played: 1"));
            assertTrue(out.contains("Alice chat: [BJ Sim] Sim_Bob doubles down! (15)"), out);
            // The doubling player's $1.00 bet doubles to $2.00, the amount reported as wagered.
            assertTrue(out.contains("Alice chat: [BJ Sim]     Wagered: $2.00  |"), out);
            assertTrue(out.contains("Alice chat: No simulation is running."));
        }
    }

    @Test
    void companionIntentsDecodedFromTheModsCodecReachTheTable() {
        try (ServerConsole console = new ServerConsole()) {
            table(console);
            UUID tableId = dealer(console).getTableId();
            class_3222 alice = console.server().method_3760().method_14566("Alice");
            // Sitting at seat 0 opens the dashboard and sends a snapshot payload to the client.
            String out = deliver(console, alice, BlackjackIntent.sit(tableId, 0));
            assertTrue(out.contains("Alice screen: [21] Betting Dashboard"));
            assertTrue(out.contains("Alice payload: wallet:blackjack_snapshot"));
            deliver(console, alice, BlackjackIntent.placeBet(tableId, 50));
            // placeBet takes 50 minor units, $0.50, from $5.00.
            assertTrue(console.run("Alice /wallet balance").contains("Alice chat: Balance: $4.50"));
            // A hit aimed at a random table id gets an error payload back.
            assertTrue(deliver(console, alice, BlackjackIntent.hit(UUID.randomUUID()))
                    .contains("Alice payload: wallet:blackjack_error"));
        }
    }

    /** Encodes the intent with the payload's codec, decodes it and hands it to the networking receiver. */
    private static String deliver(ServerConsole console, class_3222 player, BlackjackIntent intent) {
        class_9129 buf = new class_9129(Unpooled.buffer(), console.server().method_30611());
        BlackjackPayloads.BlackjackIntentC2SPayload.CODEC.encode(buf, new BlackjackPayloads.BlackjackIntentC2SPayload(intent));
        BlackjackPayloads.BlackjackIntentC2SPayload decoded = BlackjackPayloads.BlackjackIntentC2SPayload.CODEC.decode(buf);
        // The decoded intent must equal the original, and no bytes may be left over, so the codec
        // reads exactly what it wrote.
        assertEquals(intent, decoded.intent());
        assertEquals(0, buf.readableBytes());
        // Only output written after this point is returned, so earlier lines cannot satisfy the
        // caller's assertions.
        int before = console.output().length();
        assertTrue(ServerPlayNetworking.receive(player, decoded));
        // The extra tick lets the effects of the received intent reach the output before it is
        // read.
        console.run("tick 1");
        return console.output().substring(before);
    }
}
