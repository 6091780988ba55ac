/*
 * Static helpers for poker game tests. They place a table through its placement callback, find the
 * dealer entity bound to a table, look up layout targets, and turn a target into a block hit that
 * lands on the table. clickTarget chains hitForTarget and useBlockOn, and useBlockOn picks the
 * item or empty-hand handler of the block it finds, calling it through reflection. The class has
 * only a private constructor and is never instantiated.
 */
package com.wallet.test;

import com.wallet.poker.PokerDealerEntity;
import com.wallet.poker.PokerInteractionLayout;
import com.wallet.poker.PokerRegistry;
import com.wallet.poker.PokerTableBlock;
import com.wallet.poker.PokerTableBlockEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;

final class PokerGameTestSupport {
    private PokerGameTestSupport() {}

    /**
     * Places the table block with the requested facing and runs its placement callback with the
     * owner and a table item stack. The block entity is then ticked 100 times directly, so
     * whatever it does on server ticks has run before callers look for the dealer entity. If no
     * PokerTableBlockEntity is found, it throws with the absolute position.
     */
    static PokerTableBlockEntity placeTable(class_4516 helper, class_2338 relativePos,
            class_2350 facing, class_3222 owner) {
        class_3218 level = helper.method_35943();
        class_2338 tablePos = helper.method_36052(relativePos);
        class_2680 state = PokerRegistry.TABLE_BLOCK.method_9564().method_11657(PokerTableBlock.FACING, facing);
        level.method_8501(tablePos, state);
        PokerRegistry.TABLE_BLOCK.method_9567(level, tablePos, state, owner, new class_1799(PokerRegistry.TABLE_ITEM));
        class_2586 blockEntity = level.method_8321(tablePos);
        if (blockEntity instanceof PokerTableBlockEntity table) {
            for (int i = 0; i < 100; i++) {
                table.serverTick();
            }
            return table;
        }
        throw new IllegalStateException("Expected poker table block entity at " + tablePos);
    }

    /**
     * Searches a box around the table position grown by 6 blocks in every direction. Dealers bound
     * to other tables in that box are skipped by the position filter, and the first match is
     * returned. If no dealer matches, it throws.
     */
    static PokerDealerEntity requireDealer(class_4516 helper, class_2338 tablePos) {
        return helper.method_35943().method_18467(PokerDealerEntity.class,
                new class_238(tablePos).method_1014(6.0)).stream()
                .filter(dealer -> tablePos.equals(dealer.getTablePos()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Expected poker dealer for table at " + tablePos));
    }

    /**
     * Matches only on kind and seat index, not on chip slot or action button, and returns the
     * first layout target that fits. It throws if none does.
     */
    static PokerInteractionLayout.Target requireTarget(PokerInteractionLayout.TargetKind kind, int seatIndex) {
        return PokerInteractionLayout.targets().stream()
                .filter(target -> target.kind() == kind && target.seatIndex() == seatIndex)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing poker target for " + kind + " seat " + seatIndex));
    }

    static class_3965 hitForTarget(class_3218 level, class_2338 corePos, class_2350 facing,
            PokerInteractionLayout.Target target) {
        class_243 relative = PokerInteractionLayout.relativeCenter(facing, target);
        // Pull the click point gradually toward the core until it lands on a table block and resolves to the target
        for (int step = 0; step <= 14; step++) {
            // The scale drops by 0.05 per step, from 1.0 at step 0 down to 0.30 at step 14. A
            // target whose layout offset is 2.0 blocks in x is tried at 2.0, 1.9 and so on, down
            // to 0.6 blocks from the block centre.
            double scale = 1.0 - step * 0.05;
            // The height is fixed at 0.95 above the core's base, so the point stays inside the top
            // of a block at the core's level.
            class_243 world = new class_243(
                    corePos.method_10263() + 0.5 + relative.field_1352 * scale,
                    corePos.method_10264() + 0.95,
                    corePos.method_10260() + 0.5 + relative.field_1350 * scale);
            class_2338 clickedPos = class_2338.method_49638(world);
            PokerInteractionLayout.Target resolved = PokerInteractionLayout.resolveTarget(corePos, facing, world);
            // A point is accepted only if the layout resolves it back to the very same target and
            // the block under it is a table or shell block. Otherwise the click could reach
            // useBlockOn on a non-poker block, or trigger a different target.
            if (resolved != null && sameTarget(resolved, target)
                    && (level.method_8320(clickedPos).method_27852(PokerRegistry.TABLE_BLOCK)
                    || level.method_8320(clickedPos).method_27852(PokerRegistry.TABLE_SHELL_BLOCK))) {
                return new class_3965(world, class_2350.field_11036, clickedPos, false);
            }
        }
        // If no scaled point qualifies, the unscaled point is returned without any check.
        // useBlockOn then throws if the block there is not a poker block.
        class_243 world = new class_243(
                corePos.method_10263() + 0.5 + relative.field_1352,
                corePos.method_10264() + 0.95,
                corePos.method_10260() + 0.5 + relative.field_1350);
        return new class_3965(world, class_2350.field_11036, class_2338.method_49638(world), false);
    }

    static class_1269 clickTarget(class_3218 level, class_2338 corePos, class_2350 facing,
            class_3222 player, PokerInteractionLayout.Target target) {
        // The hit's own block position is used, so the click goes to the block the point was
        // checked against, whether table core or shell.
        class_3965 hit = hitForTarget(level, corePos, facing, target);
        return useBlockOn(level, hit.method_17777(), player, hit);
    }

    /**
     * Dispatch depends on the block at pos and on whether the main-hand stack is empty. The table
     * and shell blocks are handled the same way, and any other block makes it throw, naming the
     * block found.
     */
    static class_1269 useBlockOn(class_3218 level, class_2338 pos, class_3222 player, class_3965 hit) {
        class_2680 state = level.method_8320(pos);
        class_1799 heldStack = player.method_5998(class_1268.field_5808);
        if (state.method_27852(PokerRegistry.TABLE_BLOCK)) {
            return heldStack.method_7960()
                    ? invokeUseWithoutItem(
                            PokerRegistry.TABLE_BLOCK,
                            state,
                            level,
                            pos,
                            player,
                            hit)
                    : invokeUseItemOn(
                            PokerRegistry.TABLE_BLOCK,
                            heldStack,
                            state,
                            level,
                            pos,
                            player,
                            hit);
        }
        if (state.method_27852(PokerRegistry.TABLE_SHELL_BLOCK)) {
            return heldStack.method_7960()
                    ? invokeUseWithoutItem(
                            PokerRegistry.TABLE_SHELL_BLOCK,
                            state,
                            level,
                            pos,
                            player,
                            hit)
                    : invokeUseItemOn(
                            PokerRegistry.TABLE_SHELL_BLOCK,
                            heldStack,
                            state,
                            level,
                            pos,
                            player,
                            hit);
        }
        throw new IllegalStateException("Expected poker block at " + pos + " but found " + state.method_26204());
    }

    // The block interaction handlers are protected, so they are called reflectively by name
    private static class_1269 invokeUseItemOn(class_2248 block, class_1799 stack, class_2680 state,
            class_1937 level, class_2338 pos, class_3222 player, class_3965 hit) {
        try {
            // getDeclaredMethod only looks at the block's runtime class, so that class itself must
            // declare this handler. The hand passed in is always the main hand.
            Method method = block.getClass().getDeclaredMethod("method_55765", class_1799.class, class_2680.class,
                    class_1937.class, class_2338.class, class_1657.class, class_1268.class, class_3965.class);
            method.setAccessible(true);
            return (class_1269) method.invoke(block, stack, state, level, pos, player, class_1268.field_5808, hit);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Reflection failures and any exception thrown inside the handler, which arrives
            // wrapped as an InvocationTargetException, are rethrown as IllegalStateException with
            // the cause kept.
            throw new IllegalStateException("Failed to invoke poker block interaction for " + block, e);
        }
    }

    private static class_1269 invokeUseWithoutItem(class_2248 block, class_2680 state,
            class_1937 level, class_2338 pos, class_3222 player, class_3965 hit) {
        try {
            // Same reflective pattern as invokeUseItemOn, but with a five-argument handler that
            // takes no stack and no hand.
            Method method = block.getClass().getDeclaredMethod("method_55766", class_2680.class,
                    class_1937.class, class_2338.class, class_1657.class, class_3965.class);
            method.setAccessible(true);
            return (class_1269) method.invoke(block, state, level, pos, player, hit);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Failed to invoke empty-hand poker block interaction for " + block, e);
        }
    }

    /**
     * All four components must match. This is stricter than requireTarget, so a resolved point
     * that hits the right seat but a different chip slot or button is rejected.
     */
    private static boolean sameTarget(PokerInteractionLayout.Target left, PokerInteractionLayout.Target right) {
        return left.kind() == right.kind()
                && left.seatIndex() == right.seatIndex()
                && left.chipSlot() == right.chipSlot()
                && left.actionButton() == right.actionButton();
    }
}
