package com.wallet.common;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;

import org.jetbrains.annotations.Nullable;

/**
 * Contract for block entities that are owned by a single player.
 * Provides the canonical NBT key ("Owner") and default ownership checks.
 */
public interface OwnedBlockEntity {

    /**
     * The UUID of the player who owns this block entity, or {@code null} if unowned.
     */
    @Nullable
    UUID getOwnerUuid();

    /**
     * Set the owner of this block entity.
     */
    void setOwner(UUID ownerUuid);

    /**
     * Check whether the given player UUID matches the owner.
     */
    default boolean isOwner(UUID playerUuid) {
        // A null player id never matches, and an unowned entity, where the owner is null, matches
        // nobody.
        return playerUuid != null && playerUuid.equals(getOwnerUuid());
    }

    /**
     * Write {@code Owner} to {@code output} if a UUID is present.
     * No-op when {@code ownerUuid} is null.
     */
    static void saveOwner(class_11372 output, @Nullable UUID ownerUuid) {
        if (ownerUuid != null) {
            // Stored as the text form of the UUID, which is what loadOwner parses back.
            output.method_71469("Owner", ownerUuid.toString());
        }
    }

    /**
     * Read {@code Owner} from {@code input} and return the parsed UUID.
     * Returns {@code null} if the key is absent, empty, or not a valid UUID.
     */
    @Nullable
    static UUID loadOwner(class_11368 input) {
        // The empty default stands for a missing key, so absent and blank values come out the
        // same.
        String ownerStr = input.method_71428("Owner", "");
        if (!ownerStr.isEmpty()) {
            try {
                return UUID.fromString(ownerStr);
            } catch (IllegalArgumentException e) {
                // A malformed value counts as unowned rather than failing the load.
                return null;
            }
        }
        return null;
    }
}
