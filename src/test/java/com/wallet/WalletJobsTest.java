/*
 * Exercises the wallet economy through console lines: step-by-step setup, balances, payments,
 * history, the balance HUD, admin give, take, freeze, rollback and audit, plus refused inputs.
 * Most tests start from economy(), which gives Alice (op) and Bob 1000 cents each through
 * quickstart; the setup tests start from an empty console instead. Amounts typed on the command
 * line are cents, so pay 250 shows as $2.50. The transaction numbers in the assertions follow from
 * that fixture: Bob's starting mint is #2, so a test's first payment is #3.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Wallet core jobs W1-W9 through the start: commands, the "Wallet" GUI and the HUD adapters. */
class WalletJobsTest {

    /** Two players on an economy set up by quickstart: $10.00 each. */
    private static ServerConsole economy() {
        // Bob joins without op, which the tests rely on when his admin commands are refused.
        ServerConsole console = new ServerConsole();
        console.run("join Alice op", "join Bob");
        // Asserted here so that a failed quickstart shows up as the cause, not as later balance
        // mismatches.
        assertTrue(console.run("/wallet quickstart 1000").contains("[Server] ✔ Economy ready!"));
        return console;
    }

    @Test
    void w1StepByStepSetupFinalisesThePrimaryCurrency() {
        try (ServerConsole console = new ServerConsole()) {
            // Setup runs in order: begin, create the currency, give it a supply model, then
            // finalise it as primary with a starting grant of 10. Bob, already joined, then reads
            // G10. A later quickstart is refused because the wallet is already initialised.
            String out = console.run("join Alice op", "join Bob",
                    "Alice /wallet setup begin",
                    "Alice /wallet setup currency create gold \"Gold Coin\" G 0",
                    "Alice /wallet setup currency supply gold capped 100000",
                    "Alice /wallet setup finalize gold 10",
                    "Bob /wallet balance",
                    "Alice /wallet quickstart");
            assertTrue(out.contains("Alice chat: Currency 'gold' created!"));
            assertTrue(out.contains("Alice chat: Supply model for 'gold' set to CAPPED (max: 100000)"));
            assertTrue(out.contains("Alice chat: Wallet finalised! Primary currency: gold"));
            assertTrue(out.contains("Alice chat: New players will receive G10."));
            assertTrue(out.contains("Bob chat: Balance: G10"));
            assertTrue(out.contains("Alice chat: Wallet is already initialised!"));
        }
    }

    @Test
    void w2BalanceByCommandAndWalletGui() {
        try (ServerConsole console = economy()) {
            String out = console.run("Bob /wallet balance", "Bob /wallet");
            assertTrue(out.contains("Bob chat: Balance: $10.00"));
            assertTrue(out.contains("Bob screen: Wallet"));
            // Slot 13 of the Wallet screen shows the balance along with coins, the currency id
            // that quickstart set up.
            assertTrue(out.contains("Bob   slot 13: 1x minecraft:emerald \"Balance: $10.00\" | Currency: coins"));
        }
    }

    @Test
    void w3PayMovesMoneyBothWays() {
        try (ServerConsole console = economy()) {
            // Alice ends at 1000 - 250 + 50 = 800 cents ($8.00), and Bob at 1000 + 250 - 50 = 1200
            // ($12.00). The note is optional, and Bob's payment has none.
            String out = console.run("Alice /wallet pay Bob 250 lunch", "Bob /wallet pay Alice 50",
                    "Alice /wallet balance", "Bob /wallet balance");
            assertTrue(out.contains("Alice chat: Sent $2.50 to Bob"));
            assertTrue(out.contains("Bob chat: Received $2.50 from Alice"));
            assertTrue(out.contains("Alice chat: Received $0.50 from Bob"));
            assertTrue(out.contains("Alice chat: Balance: $8.00"));
            assertTrue(out.contains("Bob chat: Balance: $12.00"));
        }
    }

    @Test
    void w4HistoryByCommandAndGui() {
        try (ServerConsole console = economy()) {
            console.run("Alice /wallet pay Bob 250 lunch");
            // Page 1 holds both of Bob's entries, the payment #3 and his starting mint #2, so page
            // 2 prints "No more transactions". Click 11 on the Wallet screen opens the history
            // screen, where the incoming payment shows as a lime pane.
            String out = console.run("Bob /wallet history", "Bob /wallet history 2", "Bob /wallet", "Bob click 11");
            assertTrue(out.contains("Bob chat: — Transactions (page 1) —"));
            assertTrue(out.contains("Bob chat: #3 TRANSFER +$2.50 — lunch"));
            assertTrue(out.contains("Bob chat: #2 MINT +$10.00 — Starting balance for new player"));
            assertTrue(out.contains("Bob chat: No more transactions."));
            assertTrue(out.contains("Bob screen: Transaction History"));
            assertTrue(out.contains("Bob   slot 0: 1x minecraft:lime_stained_glass_pane \"+$2.50\" | #3 TRANSFER"));
        }
    }

    @Test
    void w5BalanceHudByCommandAndDisplayGui() {
        try (ServerConsole console = economy()) {
            // Actionbar and scoreboard are turned on by command. The bossbar is toggled on from
            // the display screen, reached with click 15 and switched with click 4.
            console.run("Bob /wallet display actionbar on", "Bob /wallet display scoreboard on",
                    "Bob /wallet", "Bob click 15");
            String toggled = console.run("Bob click 4");
            assertTrue(toggled.contains("Bob   slot 4: 1x minecraft:lime_dye \"Bossbar: ON\" | Click to toggle"));
            String out = console.run("Bob close", "Alice /wallet pay Bob 250");
            // Bob's 1000 + 250 = 1250 cents show with the +$2.50 change. The scoreboard holds
            // whole dollars, so 12.50 becomes 12. Alice turned nothing on, so she gets no
            // actionbar line.
            assertTrue(out.contains("Bob actionbar: Balance: $12.50 (+$2.50)"));
            assertTrue(out.contains("Bob bossbar: Balance: $12.50 [100%, green]"));
            assertTrue(out.contains("Bob scoreboard: wallet.money = 12"));
            assertFalse(out.contains("Alice actionbar"));
        }
    }

    @Test
    void w5StartingBalanceGrantReachesTheHud() {
        try (ServerConsole console = economy()) {
            // Hank joins after setup and turns the actionbar on afterwards, yet it still shows his
            // starting grant as the last change, +$10.00.
            String out = console.run("join Hank", "Hank /wallet display actionbar on",
                    "Hank /wallet display scoreboard on", "Hank /wallet balance");
            assertTrue(out.contains("Hank chat: Balance: $10.00"));
            assertTrue(out.contains("Hank actionbar: Balance: $10.00 (+$10.00)"));
            assertTrue(out.contains("Hank scoreboard: wallet.money = 10"));
        }
    }

    @Test
    void w6AdminGiveAndTake() {
        try (ServerConsole console = economy()) {
            // Alice, as op, gives from chat, while the take runs from the server console, whose
            // replies are prefixed [Server]. Bob ends at 1000 + 500 - 200 = 1300 cents.
            String out = console.run("Alice /wallet admin give Bob 500 prize", "/wallet admin take Bob 200 fee",
                    "Bob /wallet balance");
            assertTrue(out.contains("Alice chat: Gave $5.00 to Bob"));
            assertTrue(out.contains("Bob chat: You received $5.00 from an admin"));
            assertTrue(out.contains("[Server] Took $2.00 from Bob"));
            assertTrue(out.contains("Bob chat: Balance: $13.00"));
        }
    }

    @Test
    void w7FreezePlayerAndCurrencyRefuseTransfers() {
        try (ServerConsole console = economy()) {
            // Each freeze is lifted before the next step. Freezing Bob blocks Alice paying him,
            // freezing coins blocks Bob paying her, and only after both are lifted does the final
            // 100 go through.
            String out = console.run("/wallet admin freeze Bob true", "Alice /wallet pay Bob 100",
                    "/wallet admin freeze Bob false", "/wallet admin freeze-currency coins true",
                    "Bob /wallet pay Alice 100", "/wallet admin freeze-currency coins false",
                    "Bob /wallet pay Alice 100");
            assertTrue(out.contains("[Server] Froze Bob's account"));
            assertTrue(out.contains("Alice chat: One or more accounts are frozen"));
            assertTrue(out.contains("[Server] Froze currency 'coins'"));
            assertTrue(out.contains("Bob chat: Currency is frozen"));
            assertTrue(out.contains("Bob chat: Sent $1.00 to Alice"));
        }
    }

    @Test
    void w8RollbackReversesAPayment() {
        try (ServerConsole console = economy()) {
            console.run("Alice /wallet pay Bob 300");
            // Rolling back #3 writes reversal #4 and returns both players to 1000 cents. A second
            // rollback of #3 is refused because it is already reversed.
            String out = console.run("/wallet admin rollback 3", "/wallet admin rollback 3",
                    "Alice /wallet balance", "Bob /wallet balance");
            assertTrue(out.contains("[Server] Rolled back tx #3 → reversal tx #4"));
            assertTrue(out.contains("[Server] Already reversed by tx 4"));
            assertTrue(out.contains("Alice chat: Balance: $10.00"));
            assertTrue(out.contains("Bob chat: Balance: $10.00"));
        }
    }

    @Test
    void w9AuditAndAuditLog() {
        try (ServerConsole console = economy()) {
            // After the 300 rent payment, Bob's audit shows 1000 + 300 = 1300 cents. Page 1 of the
            // admin log must show the unfreeze as entry #2.
            console.run("Alice /wallet pay Bob 300 rent", "/wallet admin freeze Bob true", "Alice /wallet admin freeze Bob false");
            String out = console.run("/wallet admin audit Bob", "/wallet admin audit-log 1");
            assertTrue(out.contains("[Server] — Audit: Bob —"));
            assertTrue(out.contains("Balance: $13.00"));
            assertTrue(out.contains("[Server] #3 TRANSFER +$3.00 — rent"));
            assertTrue(out.contains("[Server] — Admin Audit Log —"));
            assertTrue(out.contains("#2 UNFREEZE by "));
            assertFalse(out.contains("#1 FREEZE by console"));
        }
    }

    @Test
    void paymentMistakesAreRefusedWithTheirMessages() {
        try (ServerConsole console = economy()) {
            // Each line fails its own check: paying oneself, an amount of 0 under the argument
            // minimum of 1, an unknown currency, 5000 cents over Alice's 1000, and Bob lacking the
            // admin command. Alice still reads $10.00, so nothing moved.
            String out = console.run("Alice /wallet pay Alice 100", "Alice /wallet pay Bob 0",
                    "Alice /wallet balance gems", "Alice /wallet pay Bob 5000", "Bob /wallet admin give Bob 5",
                    "Alice /wallet balance");
            assertTrue(out.contains("Alice chat: You cannot pay yourself"));
            assertTrue(out.contains("Alice chat: Long must not be less than 1, found 0"));
            assertTrue(out.contains("Alice chat: Unknown currency: gems"));
            assertTrue(out.contains("Alice chat: Insufficient funds"));
            assertTrue(out.contains("Bob chat: Unknown or incomplete command"));
            assertTrue(out.contains("Alice chat: Balance: $10.00"));
        }
    }

    @Test
    void setupMistakesAndCommandsBeforeSetupAreRefused() {
        try (ServerConsole console = new ServerConsole()) {
            // Before setup, balance is refused. The id Gold is rejected while gold is accepted.
            // After that, capped without a maximum, an unknown supply model, and finalising a
            // currency never created are each refused.
            String out = console.run("join Alice op", "Alice /wallet balance",
                    "Alice /wallet setup currency create Gold Gold G 0",
                    "Alice /wallet setup currency create gold Gold G 0",
                    "Alice /wallet setup currency supply gold capped",
                    "Alice /wallet setup currency supply gold weird",
                    "Alice /wallet setup finalize gems");
            assertTrue(out.contains("Alice chat: Wallet not yet initialised. An admin must run /wallet setup first."));
            assertTrue(out.contains("Alice chat: Invalid currency ID."));
            assertTrue(out.contains("Alice chat: CAPPED model requires a max supply value"));
            assertTrue(out.contains("Alice chat: Invalid supply model: weird."));
            assertTrue(out.contains("Alice chat: Currency not found: gems"));
        }
    }

    @Test
    void turningTheBossbarOffRemovesItAtTheNextChange() {
        try (ServerConsole console = economy()) {
            // The first payment shows the bossbar, then it is turned off. Its removal only appears
            // when the next balance change arrives, and no new balance bar follows.
            console.run("Bob /wallet display bossbar on", "Alice /wallet pay Bob 100", "Bob /wallet display bossbar off");
            String out = console.run("Alice /wallet pay Bob 100");
            assertTrue(out.contains("Bob bossbar: removed"));
            assertFalse(out.contains("Bob bossbar: Balance"));
        }
    }
}
