/*
 * Loads the card style JSON exactly once, during class initialization, and returns the parsed
 * CardStyleSpec from style(). It tries the classpath resource first and then two paths relative to
 * the working directory. It throws IllegalStateException if nothing is found or a read fails, and
 * because this happens in a static initializer, that surfaces as an ExceptionInInitializerError on
 * first use.
 */
package com.wallet.blackjack.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class CardStyleLoader {
    private static final String RESOURCE_PATH = "blackjack/card-style/saul_spatz_vertical2.json";
    /**
     * These are checked in order against the current working directory, and the first one that
     * exists is used.
     */
    private static final Path[] FALLBACK_PATHS = new Path[]{
            Path.of("src", "main", "resources", RESOURCE_PATH),
            Path.of("wallet", "src", "main", "resources", RESOURCE_PATH)
    };
    private static final CardStyleSpec STYLE = load();

    private CardStyleLoader() {}

    public static CardStyleSpec style() {
        return STYLE;
    }

    private static CardStyleSpec load() {
        // A null stream means the resource is absent, so the code falls through to the file paths.
        // An IOException while reading is fatal and does not fall back.
        try (InputStream input = CardStyleLoader.class.getClassLoader().getResourceAsStream(RESOURCE_PATH)) {
            if (input != null) {
                return CardStyleSpec.parse(new String(input.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read bundled card style resource", e);
        }
        for (Path fallback : FALLBACK_PATHS) {
            // An existing but unreadable file throws at once; the next path is not tried.
            if (Files.exists(fallback)) {
                try {
                    return CardStyleSpec.parse(Files.readString(fallback));
                } catch (IOException e) {
                    throw new IllegalStateException("Failed to read card style file at " + fallback.toAbsolutePath(), e);
                }
            }
        }
        throw new IllegalStateException("Unable to locate card style resource " + RESOURCE_PATH);
    }
}
