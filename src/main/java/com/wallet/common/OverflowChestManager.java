package com.wallet.common;

import com.wallet.WalletMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Manages the overflow chest system for a specific casino table.
 * Tries player inventory first, then fills up to 4 overflow chests.
 * If all chests are full, remaining items are dropped at the player's feet.
 */
public final class OverflowChestManager {

    /**
     * Upper bound on overflow spots; the offset table in findChestPositions lists exactly this
     * many, and it only sizes the position list.
     */
    public static final int MAX_CHESTS = 4;

    private OverflowChestManager() {}

    // ── Context ───────────────────────────────────────────────────────────────

    /**
     * Parameters needed to locate overflow chests for a specific table.
     *
     * @param level       The server level where the table exists
     * @param tableCenter Block position of the table's center block
     * @param facing      The direction the dealer faces
     */
    public record OverflowContext(class_3218 level, class_2338 tableCenter, class_2350 facing) {}

    // ── Public API ─────────────────────────────────────────────────────────────

    /**
     * Give a player some amount of a reward item. Tries inventory first, then overflow chests.
     * If all chests are full, remaining items are dropped at the player's feet.
     *
     * @param player   The recipient player
     * @param item     The reward item
     * @param count    Total amount to give (split into stacks of max stack size)
     * @param ctx      Overflow chest context (level, table center, facing)
     * @return always 0
     */
    public static int giveItemsWithOverflow(
        class_3222 player,
        class_1792 item,
        int count,
        OverflowContext ctx
    ) {
        // Build a list of full stacks
        List<class_1799> stacks = new ArrayList<>();
        // A count of zero or less builds no stacks, so nothing is given, yet the reward message
        // below is still sent only if something overflows.
        int remaining = count;
        while (remaining > 0) {
            // Splits the count into stacks no larger than the item's max stack size; a count of
            // 150 with a 64-size item gives 64, 64 and 22.
            int stackAmt = Math.min(remaining, item.method_7882());
            stacks.add(new class_1799(item, stackAmt));
            remaining -= stackAmt;
        }
        return giveStacksWithOverflow(player, stacks, ctx);
    }

    /**
     * Give a list of pre-built ItemStacks (useful for DataComponents content like suitcases).
     * Tries inventory first, then overflow chests, then drops at player's feet.
     *
     * @return always 0
     */
    public static int giveStacksWithOverflow(
        class_3222 player,
        List<class_1799> stacks,
        OverflowContext ctx
    ) {
        // Phase 1: Try player inventory
        List<class_1799> toChests = new ArrayList<>();
        for (class_1799 stack : stacks) {
            // Empty stacks are skipped so they never reach a chest or the drop step.
            if (stack.method_7960()) continue;
            // A copy is handed over so the caller's list is left unchanged by the in-place
            // shrinking inside the inventory add.
            class_1799 leftover = giveToInventory(player, stack.method_7972());
            if (!leftover.method_7960()) {
                toChests.add(leftover);
            }
        }

        // The barrel message and sound only play when at least one stack did not fit in the
        // inventory.
        if (toChests.isEmpty()) return 0; // All items went into player inventory

        // Phase 2: Fill overflow chests
        List<class_2338> chestPositions = findChestPositions(ctx);
        // The owner is only written onto chests created in this call; chests already standing keep
        // their existing owner.
        UUID ownerUuid = player.method_5667();

        for (class_2338 pos : chestPositions) {
            if (toChests.isEmpty()) break;
            // Each chest returns what it could not hold, and that becomes the input for the next
            // position, so chests fill strictly in the order of the offset table.
            toChests = fillChestAt(ctx.level, pos, ownerUuid, toChests);
        }

        if (!toChests.isEmpty()) {
            WalletMod.LOGGER.warn("Overflow chest capacity exceeded for {}: {} stacks could not be stored",
                player.method_5477().getString(), toChests.size());
            // Anything left after every spot is tried is dropped, so no reward is lost, but the
            // message below still points to the barrel.
            dropRemaining(player, toChests);
            toChests = List.of();
        }

        // Send player message
        player.method_7353(
            class_2561.method_43470("\u2b50 Some rewards were placed in a barrel behind the dealer!")
                .method_27694(style -> style.method_36139(0xFFD700).method_10982(true)), // Gold color
            false
        );

        // Played at the player's own position rather than the chest's, with a null source player
        // so the recipient hears it too.
        player.method_51469().method_8396(null, player.method_24515(),
            class_3417.field_17604,
            class_3419.field_15245, 0.6f, 1.0f);

        return 0;
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    /** Give a stack to the player's inventory. Returns leftover (empty if fully stored). */
    private static class_1799 giveToInventory(class_3222 player, class_1799 stack) {
        // The incoming stack is copied again so the returned leftover is never the same object the
        // caller passed in.
        class_1799 remaining = stack.method_7972();
        var inventory = player.method_31548();
        // Adding shrinks the stack in place; whatever is left did not fit
        inventory.method_7394(remaining);
        return remaining;
    }

    /** Find the world positions of all usable overflow chest spots for this context. */
    private static List<class_2338> findChestPositions(OverflowContext ctx) {
        // Local offsets (x, z) relative to the table center
        int[][] localOffsets = {
            {0, -2}, {1, -2}, {-1, -2}, {0, -3}
        };

        // Spots that are occupied by anything other than an overflow chest or a replaceable block
        // are left out, so fewer than four positions may come back.
        List<class_2338> positions = new ArrayList<>(MAX_CHESTS);
        for (int[] off : localOffsets) {
            // Offsets are given for a dealer facing the default direction; negative local z is the
            // side the comment on the message calls behind the dealer.
            class_2338 pos = toWorldPos(ctx.tableCenter, off[0], off[1], ctx.facing);
            // Accept if it's already an overflow chest OR a spot where one can be placed
            if (ctx.level.method_8321(pos) instanceof OverflowChestBlockEntity) {
                positions.add(pos);
            } else if (ctx.level.method_8320(pos).method_45474()) {
                // Will be placed on demand
                positions.add(pos);
            }
        }
        return positions;
    }

    /**
     * Convert a table-local offset to a world position, rotated according to the dealer's facing.
     */
    private static class_2338 toWorldPos(class_2338 center, int localX, int localZ, class_2350 facing) {
        // Rotates the local (x, z) offset to follow the facing; for example, the offset (1, -2)
        // becomes (2, 0, 1) when the dealer faces the direction in the first case.
        return switch (facing) {
            case field_11039 -> center.method_10069(-localZ, 0, localX);
            case field_11043 -> center.method_10069(-localX, 0, -localZ);
            case field_11034 -> center.method_10069(localZ, 0, -localX);
            default          -> center.method_10069(localX, 0, localZ);
        };
    }

    /**
     * Try to place items in the chest at pos. Returns any items that didn't fit.
     */
    private static List<class_1799> fillChestAt(
        class_3218 level,
        class_2338 pos,
        UUID ownerUuid,
        List<class_1799> items
    ) {
        // Materialise the chest if it isn't there yet
        class_2586 existing = level.method_8321(pos);
        OverflowChestBlockEntity chest;
        if (existing instanceof OverflowChestBlockEntity existingChest) {
            chest = existingChest;
        } else {
            // Replaces whatever replaceable block stood there, such as air or grass, with a fresh
            // overflow chest.
            level.method_8501(pos, OverflowChestRegistry.OVERFLOW_CHEST_BLOCK.method_9564());
            class_2586 be = level.method_8321(pos);
            if (!(be instanceof OverflowChestBlockEntity newChest)) {
                WalletMod.LOGGER.error("Failed to create overflow chest at {}", pos);
                // If the block entity did not appear, every item is passed on unchanged to the
                // next position.
                return List.copyOf(items); // Can't place
            }
            chest = newChest;
            chest.setOwner(ownerUuid);
        }

        // Try to insert each stack into the chest slots
        List<class_1799> leftover = new ArrayList<>();
        for (class_1799 stack : items) {
            class_1799 toInsert = stack.method_7972();
            // The slot scan stops as soon as the stack is used up, so one stack may be split
            // across an empty slot and partial matches in whatever order slots come.
            for (int slot = 0; slot < chest.method_5439() && !toInsert.method_7960(); slot++) {
                class_1799 inSlot = chest.method_5438(slot);
                if (inSlot.method_7960()) {
                    // An empty slot takes at most one max-size stack, so oversize input spills
                    // into later slots.
                    int insertAmt = Math.min(toInsert.method_7947(), toInsert.method_7914());
                    chest.method_5447(slot, toInsert.method_46651(insertAmt));
                    toInsert.method_7934(insertAmt);
                } else if (class_1799.method_31577(inSlot, toInsert)) {
                    int space = inSlot.method_7914() - inSlot.method_7947();
                    if (space > 0) {
                        int amt = Math.min(toInsert.method_7947(), space);
                        inSlot.method_7933(amt);
                        // Changing the slot's stack in place does not go through the set call, so
                        // the chest is marked dirty by hand to make sure the change is saved.
                        chest.method_5431();
                        toInsert.method_7934(amt);
                    }
                }
            }
            if (!toInsert.method_7960()) {
                leftover.add(toInsert);
            }
        }

        // Returns an unmodifiable list; an empty result tells the caller to stop trying further
        // chests.
        return List.copyOf(leftover);
    }

    /** Drop all remaining items at the player's feet. */
    private static void dropRemaining(class_3222 player, List<class_1799> items) {
        for (class_1799 stack : items) {
            if (!stack.method_7960()) {
                player.method_7328(stack, false);
            }
        }
    }
}
