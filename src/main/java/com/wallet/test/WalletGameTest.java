/*
 * Wallet behaviour is tested against a real SQLite-backed service, with each test in its own
 * freshly created directory and database file, so no test sees another's accounts or ledger. Most
 * tests build the service through freshService, create player accounts, and seed a balance with a
 * balanced ledger post from the "treasury" system account. They then run one transfer, post,
 * rollback, freeze, preference or setup call and check result codes and balances with
 * helper.method_75529 before ending with helper.method_36036. The order of steps matters: the
 * currency must exist before finaliseSetup, and the treasury is only used once setup has finished.
 */
package com.wallet.test;

import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.DisplayPreference;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.SupplyModel;
import com.wallet.api.TransactionResult;
import com.wallet.api.TransferRequest;
import com.wallet.db.DatabaseManager;
import com.wallet.service.LockManager;
import com.wallet.service.SqliteWalletService;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_4516;
import net.minecraft.class_5218;

/**
 * GameTests for the wallet service.
 * These run inside the Minecraft test environment (headless server).
 */
public class WalletGameTest {

    /**
     * Creates a fresh service backed by a DB in the given directory,
     * with a "coins" currency already set up.
     */
    private static SqliteWalletService freshService(Path tempDir) {
        // Passes a starting balance of zero, so new player accounts begin empty;
        // insufficientFundsBlocked depends on this to fail a transfer without seeding.
        return freshService(tempDir, 0L);
    }

    /**
     * Only the concurrency test passes a non-zero starting balance here, so it can count how many
     * times that balance was granted.
     */
    private static SqliteWalletService freshService(Path tempDir, long startingBalance) {
        // The database file sits inside the given directory, so each test's unique directory gives
        // it a database no other test touches.
        DatabaseManager dbManager = new DatabaseManager(tempDir.resolve("test_wallet.db"));
        LockManager lockManager = new LockManager();
        SqliteWalletService service = new SqliteWalletService(dbManager.getDataSource(), lockManager);
        // The currency is created before finaliseSetup because setup names it;
        // finalizeRejectsUnknownCurrency shows that naming a currency that does not exist returns
        // not_found.
        Currency currency = new Currency("coins", "Coins", "$", 2, SupplyModel.UNCAPPED, null, false);
        service.createCurrency(currency);
        // The result is not checked here, but later steps call getSystemAccount("treasury") and
        // use it as a funding leg, so they rely on this setup having succeeded.
        service.finaliseSetup("coins", startingBalance);
        return service;
    }

    /**
     * Tests that a transfer preserves all wallet invariants.
     */
    @GameTest(maxTicks = 200)
    public void transferPreservesInvariants(class_4516 helper) {
        // The directory name ends in System.nanoTime(), so each test run gets its own name and a
        // fresh database.
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        // The directory is created before freshService hands a file path inside it to
        // DatabaseManager.
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        // Random UUIDs keep these player accounts separate from any other account in the database.
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();

        // Get player accounts
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        // The treasury is the other side of the seeding post below, so Alice's 1000 credit is
        // balanced by a 1000 debit.
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seed alice with 1000 coins via ledger post
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed debit"),
                        new LedgerLeg(aliceAcc, 1000L, "seed credit"))));

        // Transfer 300 from Alice to Bob
        TransactionResult result = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 300L, "test payment", null));
        // A successful result is checked first, so a failure is reported as a failed transfer
        // rather than as wrong balances.
        helper.method_75529(result.success(), "Transfer should succeed");

        // Verify balances
        helper.method_75529(service.getBalance(aliceAcc, "coins") == 700L, "Alice should have 700");
        // Worked numbers: the seed gives Alice 1000 and the transfer moves 300, leaving Alice 1000
        // - 300 = 700 and Bob 0 + 300 = 300.
        helper.method_75529(service.getBalance(bobAcc, "coins") == 300L, "Bob should have 300");

        helper.method_36036();
    }

    /**
     * Tests that insufficient funds is properly rejected.
     */
    @GameTest(maxTicks = 200)
    public void insufficientFundsBlocked(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);

        // Alice has 0 balance (no seed)
        TransactionResult result = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 100L, "should fail", null));
        // Alice was never seeded and freshService gave her a starting balance of 0, so asking for
        // 100 must be refused.
        helper.method_75529(!result.success(), "Transfer should fail");
        helper.method_75529("insufficient_funds".equals(result.code()),
                "Should be insufficient_funds");

        // Verify nothing changed
        helper.method_75529(service.getBalance(aliceAcc, "coins") == 0L, "Alice balance unchanged");
        // Both balances staying at 0 shows the rejected transfer wrote no partial legs.
        helper.method_75529(service.getBalance(bobAcc, "coins") == 0L, "Bob balance unchanged");

        helper.method_36036();
    }

    /**
     * Tests rollback.
     */
    @GameTest(maxTicks = 200)
    public void rollbackCreatesReversalAndRestoresBalance(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seed Alice
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed"),
                        new LedgerLeg(aliceAcc, 1000L, "seed"))));

        // Transfer 500 from Alice to Bob
        TransactionResult transfer = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 500L, "will rollback", null));
        // The rollback below needs this transfer's txId, so the transfer must have succeeded for
        // the rest of the test to mean anything.
        helper.method_75529(transfer.success(), "Transfer should succeed");

        // Rollback by admin (null player)
        TransactionResult rollback = service.rollbackTransaction(null, transfer.txId());
        // rollbackTransaction is called with null as its first argument and the original
        // transfer's txId.
        helper.method_75529(rollback.success(), "Rollback should succeed");

        // Verify Alice has 1000 again
        helper.method_75529(service.getBalance(aliceAcc, "coins") == 1000L, "Alice restored to 1000");
        // Worked numbers: 1000 - 500 = 500 for Alice and 500 for Bob after the transfer; reversing
        // it moves the 500 back, giving 1000 and 0.
        helper.method_75529(service.getBalance(bobAcc, "coins") == 0L, "Bob restored to 0");

        helper.method_36036();
    }

    /**
     * Tests that frozen accounts block transfers.
     */
    @GameTest(maxTicks = 200)
    public void freezeBlocksTransfers(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seed Alice
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed"),
                        new LedgerLeg(aliceAcc, 1000L, "seed"))));

        // Freeze Alice
        service.setAccountFrozen(null, aliceAcc, true);

        // Transfer should fail
        TransactionResult result = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 100L, "should fail", null));
        // Alice holds 1000, so a 100 transfer would otherwise pass; the failure can only come from
        // the freeze set just above.
        helper.method_75529(!result.success(), "Transfer from frozen account should fail");
        // The code is checked as well as the failure, so the test cannot pass because of some
        // other rejection.
        helper.method_75529("account_frozen".equals(result.code()), "Code should be account_frozen");

        helper.method_36036();
    }

    /**
     * Tests that posting non-zero-sum is rejected.
     */
    @GameTest(maxTicks = 200)
    public void postNonZeroSumRejected(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);

        // Single unbalanced leg = non-zero-sum
        TransactionResult result = service.post(new LedgerPostRequest("coins", null, "ADJUST",
                "bad", null, List.of(new LedgerLeg(aliceAcc, 100L, "unbalanced"))));

        // The single leg sums to +100 instead of 0, so no balancing debit exists and the post must
        // be refused.
        helper.method_75529(!result.success(), "Non-zero sum should fail");
        // No treasury leg is used here, so nothing besides the zero-sum rule is being tested.
        helper.method_75529("non_zero_sum".equals(result.code()), "Code should be non_zero_sum");

        helper.method_36036();
    }

    /**
     * Tests that the same nonce returns the original result (idempotency)
     * and does not double-charge.
     */
    @GameTest(maxTicks = 200)
    public void nonceIdempotencyReturnsSameTxId(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seed Alice with 1000
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed"),
                        new LedgerLeg(aliceAcc, 1000L, "seed"))));

        // The same nonce goes into both transfer requests below; every other field of the two
        // requests is also the same.
        String nonce = "test-nonce-1";

        // First transfer
        TransactionResult first = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 100L, "payment", nonce));
        // The first call must really apply, so that the replay has a stored result to return.
        helper.method_75529(first.success(), "First transfer should succeed");

        // Replay with same nonce — should return same result
        TransactionResult replay = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 100L, "payment", nonce));
        // A replay with a known nonce is expected to report success instead of an error.
        helper.method_75529(replay.success(), "Replay should succeed (idempotent)");
        // Matching txIds show the replay returned the first transaction instead of posting a new
        // one.
        helper.method_75529(first.txId() == replay.txId(), "Should return same txId");

        // Balance should be 900, not 800
        helper.method_75529(service.getBalance(aliceAcc, "coins") == 900L, "Alice should have 900 (not 800)");
        // Worked numbers: one application gives Alice 1000 - 100 = 900 and Bob 100; a double
        // charge would show 800 and 200.
        helper.method_75529(service.getBalance(bobAcc, "coins") == 100L, "Bob should have 100 (not 200)");

        helper.method_36036();
    }

    /**
     * Tests that a globally frozen currency blocks all transfers.
     */
    @GameTest(maxTicks = 200)
    public void currencyFreezeBlocksTransfers(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seed Alice
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed"),
                        new LedgerLeg(aliceAcc, 1000L, "seed"))));

        // Freeze the entire currency
        service.setCurrencyFrozen(null, "coins", true);

        // Transfer should fail
        TransactionResult result = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 100L, "should fail", null));
        // Alice's account is not frozen and holds 1000, so only the currency-wide freeze can block
        // this 100 transfer.
        helper.method_75529(!result.success(), "Transfer should fail when currency frozen");
        // The code must be currency_frozen, not account_frozen, which separates this rule from the
        // per-account freeze.
        helper.method_75529("currency_frozen".equals(result.code()), "Code should be currency_frozen");

        helper.method_36036();
    }

    /**
     * Tests that display preferences default to off and are persisted.
     */
    @GameTest(maxTicks = 200)
    public void displayPreferencePersistence(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        // No other code in this test creates an account for this UUID.
        UUID playerUuid = UUID.randomUUID();
        // Ensure account exists
        service.getOrCreatePlayerAccount(playerUuid);

        // Verify defaults
        DisplayPreference def = service.getDisplayPreference(playerUuid, "coins");
        // These default checks run before any preference is set, so they read whatever the service
        // returns for an untouched player.
        helper.method_75529(!def.scoreboardMirror(), "Scoreboard default off");
        helper.method_75529(!def.actionbar(), "Actionbar default off");
        helper.method_75529(!def.bossbar(), "Bossbar default off");

        // Set preferences
        service.setDisplayPreference(playerUuid, "coins",
                new DisplayPreference(true, true, false));

        // Verify persisted
        DisplayPreference saved = service.getDisplayPreference(playerUuid, "coins");
        // The test expects the constructor's three flags to map to scoreboardMirror, actionbar and
        // bossbar in that order.
        helper.method_75529(saved.scoreboardMirror(), "Scoreboard should be on");
        helper.method_75529(saved.actionbar(), "Actionbar should be on");
        // A flag set to false must stay false after saving, so a save that turned every flag on
        // would fail here.
        helper.method_75529(!saved.bossbar(), "Bossbar should still be off");

        helper.method_36036();
    }

    /**
     * Tests that concurrent first-join account creation returns the same account
     * and does not duplicate starting-balance posts.
     */
    @GameTest(maxTicks = 200)
    public void concurrentPlayerAccountCreationReturnsSameAccount(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        // A starting balance of 250 makes a duplicate grant visible: two grants would show 500.
        SqliteWalletService service = freshService(tempDir, 250L);

        UUID playerUuid = UUID.randomUUID();
        // Each worker counts this down before waiting, so the main thread learns that both threads
        // are running before it releases them.
        CountDownLatch ready = new CountDownLatch(2);
        // One count shared by both workers; releasing it lets both call getOrCreatePlayerAccount
        // at nearly the same moment for the same UUID.
        CountDownLatch start = new CountDownLatch(1);
        // The main thread waits on this until both workers have finished, whatever the outcome.
        CountDownLatch done = new CountDownLatch(2);
        // Results cross from the worker threads to the main thread through atomic references,
        // which also make the writes visible there.
        AtomicReference<AccountRef> firstRef = new AtomicReference<>();
        AtomicReference<AccountRef> secondRef = new AtomicReference<>();
        // An exception thrown in a worker thread would not reach the test's own thread, so each
        // worker stores it here for the main thread to check.
        AtomicReference<Throwable> firstError = new AtomicReference<>();
        AtomicReference<Throwable> secondError = new AtomicReference<>();

        // Both workers run the same steps; only their result and error holders and thread names
        // differ.
        Thread first = new Thread(() -> {
            ready.countDown();
            try {
                // Waiting here holds the worker until the main thread counts down start, which
                // lines up the race.
                start.await();
                firstRef.set(service.getOrCreatePlayerAccount(playerUuid));
            } catch (Throwable t) {
                // Throwable is caught, not just Exception, so even errors are recorded instead of
                // lost with the thread.
                firstError.set(t);
            } finally {
                // Counting down in finally means a failing worker still releases done, so the main
                // thread is not kept waiting the full five seconds.
                done.countDown();
            }
        }, "wallet-account-create-a");

        Thread second = new Thread(() -> {
            ready.countDown();
            try {
                start.await();
                secondRef.set(service.getOrCreatePlayerAccount(playerUuid));
            } catch (Throwable t) {
                secondError.set(t);
            } finally {
                done.countDown();
            }
        }, "wallet-account-create-b");

        // Both threads start before any waiting; each blocks on start after counting down ready.
        first.start();
        second.start();

        try {
            // If the threads are not ready within five seconds, the helper call records it, and
            // start is still counted down below.
            helper.method_75529(ready.await(5, TimeUnit.SECONDS), "Threads should be ready to race account creation");
            // Releasing start after both threads are ready is what makes the two calls overlap.
            start.countDown();
            helper.method_75529(done.await(5, TimeUnit.SECONDS), "Threads should finish account creation");
        } catch (InterruptedException e) {
            // The interrupt flag is set again, because catching InterruptedException clears it.
            Thread.currentThread().interrupt();
            helper.method_75529(false, "Interrupted while waiting for account creation threads");
        }

        // Errors are checked before the refs, because a failed call leaves its ref null.
        helper.method_75529(firstError.get() == null, "First account creation should not fail");
        helper.method_75529(secondError.get() == null, "Second account creation should not fail");
        helper.method_75529(firstRef.get() != null, "First account ref should exist");
        helper.method_75529(secondRef.get() != null, "Second account ref should exist");
        // Both callers must get the same accountId, which shows the racing creates produced one
        // account, not two.
        helper.method_75529(firstRef.get().accountId() == secondRef.get().accountId(),
                "Concurrent callers should get the same account");
        // Worked numbers: one grant gives 250; if both racing creates had granted the starting
        // balance, the balance would read 500.
        helper.method_75529(service.getBalance(firstRef.get(), "coins") == 250L,
                "Starting balance should be granted exactly once");

        helper.method_36036();
    }

    /**
     * Setup must validate the default currency before creating the treasury or committing init state.
     */
    @GameTest(maxTicks = 200)
    public void finalizeRejectsUnknownCurrency(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        // The service is built by hand, not through freshService, because freshService always
        // finalises with "coins".
        DatabaseManager dbManager = new DatabaseManager(tempDir.resolve("test_wallet.db"));
        SqliteWalletService service = new SqliteWalletService(dbManager.getDataSource(), new LockManager());
        // Only "coins" exists, so finalising with "missing" names a currency the service does not
        // have.
        service.createCurrency(new Currency("coins", "Coins", "$", 2, SupplyModel.UNCAPPED, null, false));

        // finaliseSetup is given a currency id that was never created.
        TransactionResult result = service.finaliseSetup("missing", 0L);

        helper.method_75529(!result.success(), "Finalize should fail for an unknown currency");
        helper.method_75529("not_found".equals(result.code()), "Unknown currency should report not_found");
        // A failed setup must leave the service uninitialised, so it can still be finalised with a
        // valid currency afterwards.
        helper.method_75529(!service.isInitialised(), "Service should remain uninitialised after failed finalize");
        // A null treasury shows setup checked the currency before creating any system account.
        helper.method_75529(service.getSystemAccount("treasury") == null,
                "Treasury should not be created when finalize fails");

        helper.method_36036();
    }

    /**
     * Admin rollback must still respect the no-overdraft invariant.
     */
    @GameTest(maxTicks = 200)
    public void rollbackBlockedWhenRecipientSpentFunds(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        UUID charlie = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        AccountRef charlieAcc = service.getOrCreatePlayerAccount(charlie);
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seeds Alice with 1000 through the same balanced treasury post used in the other tests.
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed"),
                        new LedgerLeg(aliceAcc, 1000L, "seed"))));

        // Worked numbers: after this transfer Alice has 500 and Bob has 500.
        TransactionResult transfer = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 500L, "will rollback", null));
        helper.method_75529(transfer.success(), "Initial transfer should succeed");

        // Bob passes all 500 on to Charlie, leaving Bob at 0 and Charlie at 500.
        TransactionResult spend = service.transfer(new TransferRequest("coins", bob,
                bobAcc, charlieAcc, 500L, "spend", null));
        helper.method_75529(spend.success(), "Recipient should be able to spend the received funds");

        // Reversing the first transfer would debit Bob 500 from a balance of 0, which would take
        // him to -500.
        TransactionResult rollback = service.rollbackTransaction(null, transfer.txId());
        // The reversal must be refused rather than let Bob go negative, even though it is called
        // with a null actor.
        helper.method_75529(!rollback.success(), "Rollback should fail once the recipient spent the funds");
        helper.method_75529("insufficient_funds".equals(rollback.code()),
                "Rollback should preserve no-overdraft invariants");

        // All three balances are unchanged after the failed rollback, so it wrote no partial legs.
        helper.method_75529(service.getBalance(aliceAcc, "coins") == 500L, "Alice should keep the post-transfer balance");
        helper.method_75529(service.getBalance(bobAcc, "coins") == 0L, "Bob should keep the post-spend balance");
        helper.method_75529(service.getBalance(charlieAcc, "coins") == 500L, "Charlie should keep the downstream transfer");

        helper.method_36036();
    }

    /**
     * Tests that a 1025-char memo is rejected.
     */
    @GameTest(maxTicks = 200)
    public void memoLengthRejected(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503()
                .method_27050(class_5218.field_24188).resolve("wallet_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        SqliteWalletService service = freshService(tempDir);

        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        AccountRef aliceAcc = service.getOrCreatePlayerAccount(alice);
        AccountRef bobAcc = service.getOrCreatePlayerAccount(bob);
        AccountRef treasury = service.getSystemAccount("treasury");

        // Seed
        service.post(new LedgerPostRequest("coins", null, "ADJUST", "seed", null,
                List.of(new LedgerLeg(treasury, -1000L, "seed"),
                        new LedgerLeg(aliceAcc, 1000L, "seed"))));

        // "x".repeat(1025) gives exactly 1025 characters; the test shows only that this length is
        // rejected, not where the limit lies.
        String longMemo = "x".repeat(1025);
        TransactionResult result = service.transfer(new TransferRequest("coins", alice,
                aliceAcc, bobAcc, 100L, longMemo, null));
        // Alice holds 1000, so a 100 transfer with a short memo would pass; the memo length is the
        // only reason left for rejection.
        helper.method_75529(!result.success(), "Should reject long memo");
        helper.method_75529("memo_too_long".equals(result.code()), "Code should be memo_too_long");

        helper.method_36036();
    }
}
