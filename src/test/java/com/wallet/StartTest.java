/*
 * Checks three things a fresh console sets up without any player commands. The entry with id
 * wallet:main is titled Wallet and lists exactly the wallet-namespace items except playing_card.
 * The world holds a wallet.db migrated to schema version 5. A resource pack zip is written under
 * the world's polymer folder holding the mod's models, textures and blockstates. Each test opens
 * and closes its own console, so no world state is shared between them.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The start's own jobs: H1 creative tab, H2 database, H3 resource pack. */
class StartTest {

    @Test
    void creativeTabListsEveryModItem() {
        try (ServerConsole console = new ServerConsole()) {
            class_1761 tab = class_7923.field_44687.method_63535(class_2960.method_60655("wallet", "main"));
            assertEquals("Wallet", tab.method_7737().getString());
            tab.method_47306(new class_1761.class_8128(true));
            // Both sides are TreeSets of id strings, so the equality check ignores order and any
            // repeated stacks.
            Set<String> listed = new TreeSet<>();
            for (class_1799 stack : tab.method_47313()) {
                listed.add(class_7923.field_41178.method_10221(stack.method_7909()).toString());
            }
            Set<String> modItems = new TreeSet<>();
            // Every registered id in the wallet namespace, except playing_card, must appear among
            // the listed stacks, and nothing else may.
            for (class_2960 id : class_7923.field_41178.method_10235()) {
                // Playing cards are the table's display items; the tab does not hand them out.
                if (id.method_12836().equals("wallet") && !id.method_12832().equals("playing_card")) {
                    modItems.add(id.toString());
                }
            }
            assertEquals(modItems, listed);
        }
    }

    @Test
    void walletDatabaseIsOpenedAndMigratedAtStart() throws Exception {
        try (ServerConsole console = new ServerConsole()) {
            // The economy is set up first, then the database file is read directly over JDBC while
            // the console still runs.
            console.run("join Alice op", "/wallet quickstart 500");
            Path db = console.world.resolve("wallet.db");
            assertTrue(Files.exists(db));
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
                 ResultSet rs = conn.createStatement().executeQuery("SELECT MAX(version) FROM schema_migrations")) {
                rs.next();
                // The highest applied migration must be 5, so adding a migration means raising
                // this number.
                assertEquals(5, rs.getInt(1));
            }
            // The 500 cents from quickstart read back as $5.00.
            assertTrue(console.run("Alice /wallet balance").contains("Alice chat: Balance: $5.00"));
        }
    }

    @Test
    void resourcePackHoldsTheModelsAndTextures() throws IOException {
        // Resources close in reverse order, so the zip is closed before the console stops.
        try (ServerConsole console = new ServerConsole();
             ZipFile pack = new ZipFile(console.world.resolve("polymer/resource_pack.zip").toFile())) {
            List<String> names = pack.stream().map(e -> e.getName()).toList();
            assertTrue(names.contains("pack.mcmeta"));
            assertTrue(names.contains("assets/wallet/textures/item/card/ace_of_spades.png"));
            // Prefix checks allow several model or blockstate files per block without naming each
            // one.
            assertTrue(names.stream().anyMatch(n -> n.startsWith("assets/wallet/models/block/blackjack_table")));
            assertTrue(names.stream().anyMatch(n -> n.startsWith("assets/wallet/blockstates/slot_machine_")));
            assertTrue(names.stream().anyMatch(n -> n.startsWith("assets/polymer/blockstates/")));
        }
    }
}
