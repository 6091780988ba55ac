/*
 * Builds the fixtures the roulette game tests share: wallet services that have a "coins" currency,
 * seeded balances, fake players with a connection, placed tables, open sessions and synthetic
 * click hits. A test usually spawns a player, places a table at a relative position, and opens a
 * session through WalletMod's session manager. It then turns layout areas into hit points and
 * passes them either to RouletteLayout resolution or, through useBlockOn, to the blocks'
 * interaction hooks. The global wallet service is set up lazily and only when it is not yet
 * initialised, while freshService builds a separate database under a given directory.
 */
package com.wallet.test;

import com.mojang.authlib.GameProfile;
import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.SupplyModel;
import com.wallet.api.TransactionResult;
import com.wallet.db.DatabaseManager;
import com.wallet.roulette.RouletteBet;
import com.wallet.roulette.RouletteLayout;
import com.wallet.roulette.RouletteRegistry;
import com.wallet.roulette.RouletteSessionManager;
import com.wallet.roulette.RouletteTableBlock;
import com.wallet.roulette.RouletteTableBlockEntity;
import com.wallet.service.LockManager;
import com.wallet.service.SqliteWalletService;

import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

final class RouletteGameTestSupport {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private RouletteGameTestSupport() {
    }

    /**
     * Creates a standalone SqliteWalletService on a new SQLite file inside tempDir, so a test gets
     * its own ledger without touching the mod's global service; the currency is created first so
     * that finaliseSetup can name it.
     */
    static SqliteWalletService freshService(Path tempDir) {
        DatabaseManager dbManager = new DatabaseManager(tempDir.resolve("test_wallet.db"));
        LockManager lockManager = new LockManager();
        SqliteWalletService service = new SqliteWalletService(dbManager.getDataSource(), lockManager);
        Currency currency = new Currency("coins", "Coins", "$", 2, SupplyModel.UNCAPPED, null, false);
        service.createCurrency(currency);
        service.finaliseSetup("coins", 0L);
        return service;
    }

    /**
     * Runs the same currency setup against WalletMod's shared service. The isInitialised guard
     * stops repeated calls from different tests from creating "coins" a second time.
     */
    static SqliteWalletService ensureWalletInitialised() {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            service.createCurrency(new Currency("coins", "Coins", "$", 2, SupplyModel.UNCAPPED, null, false));
            service.finaliseSetup("coins", 0L);
        }
        return service;
    }

    static void seedPlayerBalance(UUID playerUuid, long amount) {
        SqliteWalletService service = ensureWalletInitialised();
        AccountRef playerAccount = service.getOrCreatePlayerAccount(playerUuid);
        AccountRef treasury = service.getSystemAccount("treasury");
        // Posts a balanced pair of legs that sum to zero, moving the amount out of the "treasury"
        // system account and into the player's account; for amount 1000 the treasury leg is -1000
        // and the player leg is +1000.
        TransactionResult result = service.post(new LedgerPostRequest(
                "coins",
                null,
                "ADJUST",
                "roulette-gametest-seed:" + playerUuid,
                null,
                List.of(
                        new LedgerLeg(treasury, -amount, "roulette test seed debit"),
                        new LedgerLeg(playerAccount, amount, "roulette test seed credit")
                )));
        // A failed post throws here, so a broken setup fails the test at seeding rather than at
        // some later balance or bet check.
        if (!result.success()) {
            throw new IllegalStateException("Failed to seed roulette test balance: " + result.message());
        }
    }

    /**
     * Builds a player from a fresh GameProfile, gives it a connection and registers it with the
     * server through method_14570, then moves it to the helper's absolute form of
     * class_2338.field_10980.
     */
    static class_3222 spawnFakePlayer(class_4516 helper, UUID uuid, String name) {
        MinecraftServer server = helper.method_35943().method_8503();
        class_3218 level = server.method_30002();
        GameProfile profile = new GameProfile(uuid, name);
        class_8792 cookie = class_8792.method_53824(profile, false);
        class_3222 player = new class_3222(server, level, profile, cookie.comp_1961());
        class_2535 connection = new class_2535(class_2598.field_11941);
        // The EmbeddedChannel takes the connection as its handler, which gives it a channel
        // without real networking; the channel object is not kept.
        new EmbeddedChannel(new ChannelHandler[]{connection});
        server.method_3760().method_14570(connection, player, cookie);
        player.method_33574(helper.method_36052(class_2338.field_10980).method_46558());
        return player;
    }

    static RouletteTableBlockEntity placeTable(
            class_4516 helper,
            class_2338 relativePos,
            class_2350 facing,
            class_3222 owner
    ) {
        // Sets the table state with the requested FACING at the absolute position, then calls the
        // block's method_9567 with the owner and a TABLE_ITEM stack.
        class_3218 level = helper.method_35943();
        class_2338 tablePos = helper.method_36052(relativePos);
        class_2680 state = RouletteRegistry.TABLE_BLOCK.method_9564()
                .method_11657(RouletteTableBlock.FACING, facing);
        level.method_8501(tablePos, state);
        // The placement test relies on this call: afterwards it expects both shell blocks to exist
        // and the owner UUID to be stored.
        RouletteRegistry.TABLE_BLOCK.method_9567(level, tablePos, state, owner, new class_1799(RouletteRegistry.TABLE_ITEM));
        class_2586 blockEntity = level.method_8321(tablePos);
        // Returns the block entity only if it really is a roulette table; anything else at the
        // position throws.
        if (blockEntity instanceof RouletteTableBlockEntity table) {
            return table;
        }
        throw new IllegalStateException("Expected roulette table block entity at " + tablePos);
    }

    /**
     * Builds a hit at the horizontal centre of the block's top surface; pos (10, 64, -3) gives the
     * point (10.5, 65.0, -2.5).
     */
    static class_3965 centeredTopHit(class_2338 pos) {
        return new class_3965(
                new class_243(pos.method_10263() + 0.5D, pos.method_10264() + 1.0D, pos.method_10260() + 0.5D),
                class_2350.field_11036,
                pos,
                false);
    }

    // Converts a layout area's chip position (64 units per block) into a top-face hit on the given block,
    // rotated to match the table's facing.
    static class_3965 hitForArea(
            RouletteLayout.BetArea area,
            class_2350 facing,
            int localZ,
            class_2338 clickedBlock
    ) {
        // Example: chipX 32 and chipY 96 with localZ 2 give localX 0.5 and localZPos (96 - 64) /
        // 64 = 0.5, which is the block centre once recentred. Only localZ 1 skips the 64-unit
        // shift, so localZ 0 is shifted too.
        double localX = area.chipX() / 64.0F;
        double localZPos = (area.chipY() - (localZ == 1 ? 0.0F : 64.0F)) / 64.0F;
        double centeredX = localX - 0.5D;
        double centeredZ = localZPos - 0.5D;
        double relX;
        double relZ;
        // field_11035 keeps the offsets as they are and field_11043 negates both, while
        // field_11039 and field_11034 swap the axes in opposite directions. For example, centred
        // (0.25, -0.1) under field_11039 becomes relX 0.1, relZ 0.25.
        switch (facing) {
            case field_11035 -> {
                relX = centeredX;
                relZ = centeredZ;
            }
            case field_11039 -> {
                relX = -centeredZ;
                relZ = centeredX;
            }
            case field_11043 -> {
                relX = -centeredX;
                relZ = -centeredZ;
            }
            case field_11034 -> {
                relX = centeredZ;
                relZ = -centeredX;
            }
            // Any facing other than these four throws instead of producing a hit.
            default -> throw new IllegalStateException("Unexpected facing " + facing);
        }
        // Adds 0.5 back to undo the centring and uses y + 1 so the point lies on the block's top
        // surface.
        return new class_3965(
                new class_243(
                        clickedBlock.method_10263() + relX + 0.5D,
                        clickedBlock.method_10264() + 1.0D,
                        clickedBlock.method_10260() + relZ + 0.5D),
                class_2350.field_11036,
                clickedBlock,
                false);
    }

    /**
     * Picks the hook from the main-hand stack: an empty hand goes to the without-item hook, and
     * any item goes to the use-item hook. Only the table and shell blocks are handled; any other
     * block throws and names the block that was found.
     */
    static class_1269 useBlockOn(class_3218 level, class_2338 pos, class_3222 player, class_3965 hit) {
        class_2680 state = level.method_8320(pos);
        class_1799 heldStack = player.method_5998(class_1268.field_5808);
        if (state.method_27852(RouletteRegistry.TABLE_BLOCK)) {
            return heldStack.method_7960()
                    ? invokeUseWithoutItem(RouletteRegistry.TABLE_BLOCK, state, level, pos, player, hit)
                    : invokeUseItemOn(RouletteRegistry.TABLE_BLOCK, heldStack, state, level, pos, player, hit);
        }
        if (state.method_27852(RouletteRegistry.SHELL_BLOCK)) {
            return heldStack.method_7960()
                    ? invokeUseWithoutItem(RouletteRegistry.SHELL_BLOCK, state, level, pos, player, hit)
                    : invokeUseItemOn(RouletteRegistry.SHELL_BLOCK, heldStack, state, level, pos, player, hit);
        }
        throw new IllegalStateException("Expected roulette block at " + pos + " but found " + state.method_26204());
    }

    static RouletteSessionManager.SessionHandle openSession(
            class_4516 helper,
            class_3222 player,
            RouletteTableBlockEntity table
    ) {
        // The manager returns null when no session opens; this helper turns that into an
        // exception.
        RouletteSessionManager.SessionHandle session = WalletMod.getRouletteSessionManager().openSession(player, table);
        if (session == null) {
            throw new IllegalStateException("Expected roulette session to open for " + player.method_5667());
        }
        return session;
    }

    static class_2338 wheelPosition(class_2338 corePos, class_2350 facing) {
        // The wheel shell is local_z 0 and the betting shell is local_z 2; the core itself is
        // local_z 1.
        return shellPosition(corePos, facing, 0);
    }

    static class_2338 bettingPosition(class_2338 corePos, class_2350 facing) {
        return shellPosition(corePos, facing, 2);
    }

    static RouletteLayout.BetArea requireArea(RouletteBet bet) {
        // Returns the first board area whose bet equals the argument, and throws if the layout has
        // none.
        return RouletteLayout.boardAreas().stream()
                .filter(area -> area.bet().equals(bet))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing roulette layout area for " + bet));
    }

    static void disconnect(class_3222 player, String reason) {
        // Sends a literal-text reason through the player's field_13987 connection; each test calls
        // this last to drop the player it spawned.
        player.field_13987.method_52396(class_2561.method_43470(reason));
    }

    private static class_2338 shellPosition(class_2338 corePos, class_2350 facing, int localZ) {
        // dz is -1 for the wheel and +1 for the betting shell. Under field_11035 these are core z
        // - 1 and z + 1, field_11043 flips the sign, and the two side facings move along x
        // instead; any other facing falls back to the field_11035 mapping.
        int dz = localZ - 1;
        return switch (facing) {
            case field_11035 -> corePos.method_10069(0, 0, dz);
            case field_11039 -> corePos.method_10069(-dz, 0, 0);
            case field_11043 -> corePos.method_10069(0, 0, -dz);
            case field_11034 -> corePos.method_10069(dz, 0, 0);
            default -> corePos.method_10069(0, 0, dz);
        };
    }

    // The block interaction hooks are protected, so they are called reflectively.
    private static class_1269 invokeUseItemOn(
            class_2248 block,
            class_1799 stack,
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_3222 player,
            class_3965 hit
    ) {
        try {
            // getDeclaredMethod does not search superclasses, so the block's own class must
            // declare method_55765 with exactly these parameter types, or the lookup fails and
            // ends up as the IllegalStateException below.
            Method method = block.getClass().getDeclaredMethod(
                    "method_55765",
                    class_1799.class,
                    class_2680.class,
                    class_1937.class,
                    class_2338.class,
                    class_1657.class,
                    class_1268.class,
                    class_3965.class);
            method.setAccessible(true);
            // Always passes class_1268.field_5808, the same hand that useBlockOn read the stack
            // from.
            return (class_1269) method.invoke(
                    block,
                    stack,
                    state,
                    level,
                    pos,
                    player,
                    class_1268.field_5808,
                    hit);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // InvocationTargetException wraps anything the hook itself threw, and it is kept as
            // the cause.
            throw new IllegalStateException("Failed to invoke roulette block interaction for " + block, e);
        }
    }

    private static class_1269 invokeUseWithoutItem(
            class_2248 block,
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_3222 player,
            class_3965 hit
    ) {
        try {
            // The same own-class lookup rule applies here to method_55766 with its five parameter
            // types.
            Method method = block.getClass().getDeclaredMethod(
                    "method_55766",
                    class_2680.class,
                    class_1937.class,
                    class_2338.class,
                    class_1657.class,
                    class_3965.class);
            method.setAccessible(true);
            return (class_1269) method.invoke(block, state, level, pos, player, hit);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(
                    "Failed to invoke empty-hand roulette block interaction for " + block,
                    e);
        }
    }
}
