package com.wallet.db;

import com.wallet.WalletMod;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.sqlite.SQLiteDataSource;

public final class DatabaseManager {

    private final SQLiteDataSource dataSource;

    public DatabaseManager(Path dbFile) {
        this.dataSource = new SQLiteDataSource();
        this.dataSource.setUrl("jdbc:sqlite:" + dbFile.toAbsolutePath());
        // Applied to every connection handed out by the data source.
        this.dataSource.setEnforceForeignKeys(true);
        this.dataSource.setBusyTimeout(3000);

        // Initialize PRAGMAs and Migrations
        try (Connection conn = dataSource.getConnection()) {
            try (Statement st = conn.createStatement()) {
                // WAL mode is stored in the database file, so later connections inherit it;
                // busy_timeout and foreign_keys only affect this connection, which is why the data
                // source sets them too.
                st.execute("PRAGMA journal_mode=WAL");
            }
            try (Statement st = conn.createStatement()) {
                st.execute("PRAGMA busy_timeout=3000"); // 3 seconds
            }
            try (Statement st = conn.createStatement()) {
                st.execute("PRAGMA synchronous=NORMAL");
            }
            try (Statement st = conn.createStatement()) {
                st.execute("PRAGMA foreign_keys=ON");
            }

            MigrationRunner.run(conn);
            WalletMod.LOGGER.debug("Wallet database ready at {}", dbFile);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initialise wallet database", e);
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
