package com.wallet.db;

import com.wallet.WalletMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Runs SQL migrations found in {@code db/migration/} on the classpath.
 *
 * <p>Migration files follow the naming convention {@code V<NNNN>__<name>.sql}
 * where {@code NNNN} is a 4-digit zero-padded version number (e.g. {@code V0001__init.sql}).
 *
 * <p>Each migration is tracked in the {@code schema_migrations} table. If a migration with
 * a given version already exists, its checksum is verified; a mismatch indicates possible
 * tampering and throws an exception. New migrations are executed within a single transaction.
 */
public final class MigrationRunner {

    private MigrationRunner() {}

    /**
     * Apply any unapplied migrations to the given connection.
     *
     * @param conn the JDBC connection to migrate
     * @throws SQLException if a migration fails or checksum verification fails
     */
    public static void run(Connection conn) throws SQLException {
        // Ensure the schema_migrations tracking table exists.
        try (Statement st = conn.createStatement()) {
            st.execute("""
                CREATE TABLE IF NOT EXISTS schema_migrations (
                    version       INTEGER PRIMARY KEY,
                    name          TEXT    NOT NULL,
                    checksum      TEXT    NOT NULL,
                    applied_at_ms INTEGER NOT NULL
                )""");
        }

        // Discover migrations from the classpath.
        List<Migration> available = discoverMigrations();
        // Versions are applied in ascending numeric order, whatever order discovery found them in.
        available.sort((a, b) -> Integer.compare(a.version(), b.version()));

        // Every pending migration and its tracking row share one transaction, so any failure rolls
        // all of them back together.
        conn.setAutoCommit(false);
        try {
            for (Migration m : available) {
                // Check if already applied.
                String existingChecksum = getAppliedChecksum(conn, m.version());
                if (existingChecksum != null) {
                    // Already applied — verify checksum.
                    if (!existingChecksum.equals(m.checksum())) {
                        throw new SQLException(
                            "Migration V%04d checksum mismatch! Expected %s but DB has %s. Possible tampering."
                                .formatted(m.version(), m.checksum(), existingChecksum));
                    }
                    continue;
                }

                // Execute migration SQL.
                WalletMod.LOGGER.debug("Applying migration V{}_{}", String.format("%04d", m.version()), m.name());
                // Split by semicolons and execute each statement. This is a simplistic approach but works for our use case.
                for (String statement : splitStatements(m.sql())) {
                    String trimmed = statement.trim();
                    if (!trimmed.isEmpty()) {
                        try (Statement st = conn.createStatement()) {
                            st.execute(trimmed);
                        }
                    }
                }

                // Record in schema_migrations.
                try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO schema_migrations(version, name, checksum, applied_at_ms) VALUES(?,?,?,?)")) {
                    ps.setInt(1, m.version());
                    ps.setString(2, m.name());
                    ps.setString(3, m.checksum());
                    ps.setLong(4, System.currentTimeMillis());
                    ps.executeUpdate();
                }
            }
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } finally {
            // Auto-commit is restored even after a rollback, so later users of this connection see
            // normal behaviour.
            conn.setAutoCommit(true);
        }
    }

    /** Return the checksum of an already-applied migration, or null if not yet applied. */
    private static String getAppliedChecksum(Connection conn, int version) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
            "SELECT checksum FROM schema_migrations WHERE version=?")) {
            ps.setInt(1, version);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Scan the classpath for migration files in {@code db/migration/}.
     * The expected format is {@code V<NNNN>__<name>.sql}.
     */
    private static List<Migration> discoverMigrations() {
        List<Migration> list = new ArrayList<>();
        // V9999 is our maximum.
        for (int v = 1; v <= 9999; v++) {
            String prefix = "db/migration/V%04d".formatted(v);
            // Java does not provide a standard way to list classpath resources,
            // so the version prefix is matched against a hard-coded list of file names.
            String resourcePath = findMigrationResource(prefix);
            if (resourcePath == null) {
                continue;
            }
            try (InputStream is = MigrationRunner.class.getClassLoader()
                    .getResourceAsStream(resourcePath)) {
                if (is == null) continue;
                String sql = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                // Extract the name part (after "V<N>__" and before ".sql").
                String name = resourcePath.substring(resourcePath.indexOf("__") + 2,
                    resourcePath.length() - 4);
                String checksum = sha256(sql);
                list.add(new Migration(v, name, sql, checksum));
            } catch (IOException e) {
                throw new RuntimeException("Failed to read migration " + resourcePath, e);
            }
        }
        return list;
    }

    /**
     * Maps a version number prefix to the full resource path. This allows us to probe
     * for known migration files without listing the directory.
     */
    private static String findMigrationResource(String prefix) {
        // Known migrations. Add new entries as the DB schema evolves.
        String[] known = {
            "db/migration/V0001__init.sql",
            "db/migration/V0002__blackjack_recovery.sql",
            "db/migration/V0003__roulette_recovery.sql",
            "db/migration/V0004__system_account_uniqueness.sql",
            "db/migration/V0005__blackjack_item_recovery.sql",
        };
        for (String path : known) {
            if (path.startsWith(prefix)) {
                return path;
            }
        }
        return null;
    }

    private static String sha256(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(content.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> splitStatements(String sql) {
        // Simple split by semicolons. This is fragile but workable for our
        // limited migration format.
        return List.of(sql.split(";"));
    }

    private record Migration(int version, String name, String sql, String checksum) {}
}
