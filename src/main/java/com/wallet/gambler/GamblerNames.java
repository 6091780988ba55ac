/*
 * Gives gamblers a display name picked from a fixed pool by control UUID, and decides which
 * existing names count as placeholders to be replaced.
 */
package com.wallet.gambler;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

final class GamblerNames {
    private static final List<String> NAME_POOL = List.of(
            "Joe", "Jack", "Frank", "Sam", "Eddie", "Tommy", "Mickey", "Benny",
            "Tony", "Lou", "Vince", "Charlie", "Ricky", "Joey", "Danny", "Nico",
            "Marco", "Ray", "Bobby", "Victor", "Mason", "Leo", "Dean", "Wes", "Cole"
    );

    private GamblerNames() {
    }

    static class_2561 generatedDisplayName(UUID controlUuid) {
        return class_2561.method_43470("Gambler " + NAME_POOL.get(indexFor(controlUuid)));
    }

    /**
     * Null, blank after trimming, or either patron label counts as a placeholder.
     */
    static boolean isPlaceholderName(@Nullable class_2561 name) {
        if (name == null) {
            return true;
        }
        String value = name.getString().trim();
        return value.isEmpty()
                || value.equals("Casino Patron")
                || value.equals("♣ Casino Patron");
    }

    static int poolSize() {
        return NAME_POOL.size();
    }

    private static int indexFor(UUID controlUuid) {
        // floorMod keeps the index in 0..24 even for negative hashes: a hash of -3 maps to 22,
        // "Dean". The same UUID always gets the same name.
        return Math.floorMod(controlUuid.hashCode(), NAME_POOL.size());
    }
}
