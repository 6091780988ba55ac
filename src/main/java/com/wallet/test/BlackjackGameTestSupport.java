/*
 * Static helpers that let blackjack game tests build a table in a test structure and find its
 * dealer, seats and clickable layout targets. They also drive interactions without a real client.
 * placeTable comes first: it places and configures the table, and requireDealer then finds the
 * dealer tied to that position. Layout targets from requireTarget or requireSideBetTarget feed
 * findHit, which searches for a world point that resolves back to the same target. useBlockOn then
 * sends that hit into the block's interaction handlers by reflection. rigTopOfShoe and
 * advanceGameTicks reach into the dealer's game to fix upcoming cards and step play.
 */
package com.wallet.test;

import com.wallet.blackjack.BlackjackDealerEntity;
import com.wallet.blackjack.BlackjackInteractionLayout;
import com.wallet.blackjack.BlackjackRegistry;
import com.wallet.blackjack.BlackjackSeat;
import com.wallet.blackjack.BlackjackTableBlock;
import com.wallet.blackjack.BlackjackTableBlockEntity;
import com.wallet.blackjack.Card;
import com.wallet.blackjack.Deck;
import com.wallet.blackjack.SideBetType;
import com.wallet.common.CasinoRewardMode;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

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

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class BlackjackGameTestSupport {
    private BlackjackGameTestSupport() {
    }

    /**
     * Sets the facing-aware block state, then calls the block's placement hook with the owner and
     * a fresh table item stack, so owner-dependent setup runs as it would for a player placement.
     * Throws IllegalStateException when no BlackjackTableBlockEntity sits at the absolute position
     * afterwards.
     */
    static BlackjackTableBlockEntity placeTable(class_4516 helper, class_2338 relativePos, class_2350 facing,
                                                class_3222 owner, CasinoRewardMode rewardMode) {
        class_3218 level = helper.method_35943();
        class_2338 tablePos = helper.method_36052(relativePos);
        class_2680 state = BlackjackRegistry.TABLE_BLOCK.method_9564().method_11657(BlackjackTableBlock.FACING, facing);
        level.method_8501(tablePos, state);
        BlackjackRegistry.TABLE_BLOCK.method_9567(level, tablePos, state, owner, new class_1799(BlackjackRegistry.TABLE_ITEM));
        class_2586 blockEntity = level.method_8321(tablePos);
        if (blockEntity instanceof BlackjackTableBlockEntity table) {
            // Reward modes can only be changed by cycling, so this steps through them until the
            // requested one is current; the mode passed in must be one the cycle reaches, or the
            // loop does not end.
            while (table.getRewardMode() != rewardMode) {
                table.cycleRewardMode();
            }
            // Runs the table's own server tick 100 times before onConfigChanged, so whatever the
            // table does on tick has happened before the caller starts asserting.
            for (int i = 0; i < 100; i++) {
                table.serverTick();
            }
            table.onConfigChanged();
            return table;
        }
        throw new IllegalStateException("Expected blackjack table block entity at " + tablePos);
    }

    static BlackjackDealerEntity requireDealer(class_4516 helper, class_2338 tablePos) {
        // Searches entities of the dealer class inside the table block's box grown by 6 blocks on
        // every side. It then keeps only a dealer whose recorded table position equals tablePos,
        // so a neighbouring table's dealer within range is not picked up.
        return helper.method_35943().method_18467(BlackjackDealerEntity.class, new class_238(tablePos).method_1014(6.0D)).stream()
                .filter(dealer -> tablePos.equals(dealer.getTablePos()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Expected blackjack dealer for table at " + tablePos));
    }

    /**
     * Linear scan of the static layout; the first target with this kind and seat index wins.
     */
    static BlackjackInteractionLayout.Target requireTarget(BlackjackInteractionLayout.TargetKind kind, int seatIndex) {
        return BlackjackInteractionLayout.targets().stream()
                .filter(target -> target.kind() == kind && target.seatIndex() == seatIndex)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing blackjack target for " + kind + " seat " + seatIndex));
    }

    /**
     * Same scan as requireTarget, narrowed to the SIDE_BET kind and the given bet type.
     */
    static BlackjackInteractionLayout.Target requireSideBetTarget(int seatIndex, SideBetType sideBetType) {
        return BlackjackInteractionLayout.targets().stream()
                .filter(target -> target.kind() == BlackjackInteractionLayout.TargetKind.SIDE_BET
                        && target.seatIndex() == seatIndex
                        && target.sideBetType() == sideBetType)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing side bet target for seat " + seatIndex + " " + sideBetType));
    }

    /**
     * Builds a top-face hit whose point resolves back to target through resolveTarget.
     */
    static class_3965 hitForTarget(class_3218 level, class_2338 corePos, class_2350 facing, BlackjackInteractionLayout.Target target) {
        return findHit(level, corePos, facing, target, false);
    }

    /**
     * Builds a lower hit that resolves through resolvePlacementTarget instead.
     */
    static class_3965 sideFaceHitForPlacementTarget(class_3218 level, class_2338 corePos, class_2350 facing,
                                                    BlackjackInteractionLayout.Target target) {
        return findHit(level, corePos, facing, target, true);
    }

    /**
     * Routes by the block at pos and by the main-hand stack: an empty hand goes to the no-item
     * handler, anything else to the item handler. The table core and its shell blocks are handled
     * alike; any other block throws, naming the block found.
     */
    static class_1269 useBlockOn(class_3218 level, class_2338 pos, class_3222 player, class_3965 hit) {
        class_2680 state = level.method_8320(pos);
        class_1799 heldStack = player.method_5998(class_1268.field_5808);
        if (state.method_27852(BlackjackRegistry.TABLE_BLOCK)) {
            return heldStack.method_7960()
                    ? invokeUseWithoutItem(BlackjackRegistry.TABLE_BLOCK, state, level, pos, player, hit)
                    : invokeUseItemOn(BlackjackRegistry.TABLE_BLOCK, heldStack, state, level, pos, player, hit);
        }
        if (state.method_27852(BlackjackRegistry.TABLE_SHELL_BLOCK)) {
            return heldStack.method_7960()
                    ? invokeUseWithoutItem(BlackjackRegistry.TABLE_SHELL_BLOCK, state, level, pos, player, hit)
                    : invokeUseItemOn(BlackjackRegistry.TABLE_SHELL_BLOCK, heldStack, state, level, pos, player, hit);
        }
        throw new IllegalStateException("Expected blackjack block at " + pos + " but found " + state.method_26204());
    }

    /**
     * Checks occupancy before comparing UUIDs and returns the first matching seat; throws when the
     * player holds none.
     */
    static BlackjackSeat requireSeatForPlayer(BlackjackDealerEntity dealer, UUID playerUuid) {
        for (BlackjackSeat seat : dealer.getGame().getSeats()) {
            if (seat.isOccupied() && playerUuid.equals(seat.getPlayerUuid())) {
                return seat;
            }
        }
        throw new IllegalStateException("Expected blackjack seat for " + playerUuid);
    }

    /**
     * Reads the game's private deck field by reflection, so the field must keep the name deck. The
     * current order is snapshotted and its first cards.length entries are overwritten with the
     * encoded cards, putting cards[0] at index 0. It is then restored with 0 as the second
     * argument. Passing more cards than the snapshot holds raises ArrayIndexOutOfBoundsException.
     */
    static void rigTopOfShoe(BlackjackDealerEntity dealer, Card... cards) {
        try {
            Field deckField = dealer.getGame().getClass().getDeclaredField("deck");
            deckField.setAccessible(true);
            Deck deck = (Deck) deckField.get(dealer.getGame());
            int[] order = deck.snapshotOrder();
            for (int i = 0; i < cards.length; i++) {
                order[i] = encode(cards[i]);
            }
            deck.restore(order, 0);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Failed to rig blackjack shoe", e);
        }
    }

    /**
     * Steps the game model directly, without ticking the dealer entity or the world, so game
     * timers advance exactly ticks times; zero or a negative count does nothing.
     */
    static void advanceGameTicks(BlackjackDealerEntity dealer, int ticks) {
        for (int i = 0; i < ticks; i++) {
            dealer.getGame().tick();
        }
    }

    /**
     * Tries up to 15 points on a line from the target's layout center toward the core block's
     * center, shrinking the horizontal offset by 5% per step: full scale at step 0, 0.30 at step
     * 14. For example, an x offset of 1.2 at step 4 becomes 1.2 * 0.8 = 0.96, so x = core x + 0.5
     * + 0.96. A point is accepted only when the layout resolves it back to an equal target and the
     * block containing it is the table or a shell block; otherwise the search moves inward.
     */
    private static class_3965 findHit(class_3218 level, class_2338 corePos, class_2350 facing,
                                      BlackjackInteractionLayout.Target target, boolean sideFacePlacementHit) {
        class_243 relative = BlackjackInteractionLayout.relativeCenter(facing, target);
        for (int step = 0; step <= 14; step++) {
            double scale = 1.0D - step * 0.05D;
            // Height is fixed per mode, 0.95 above the core block's base for top clicks and 0.655
            // for placement clicks; only x and z are scaled.
            class_243 world = new class_243(
                    corePos.method_10263() + 0.5D + relative.field_1352 * scale,
                    corePos.method_10264() + (sideFacePlacementHit ? 0.655D : 0.95D),
                    corePos.method_10260() + 0.5D + relative.field_1350 * scale);
            // The clicked block is whichever block contains the point, which may be a shell block
            // rather than the core.
            class_2338 clickedPos = class_2338.method_49638(world);
            BlackjackInteractionLayout.Target resolved = sideFacePlacementHit
                    ? BlackjackInteractionLayout.resolvePlacementTarget(corePos, facing, world)
                    : BlackjackInteractionLayout.resolveTarget(corePos, facing, world);
            if (resolved == null
                    || !sameTarget(resolved, target)
                    || (!level.method_8320(clickedPos).method_27852(BlackjackRegistry.TABLE_BLOCK)
                    && !level.method_8320(clickedPos).method_27852(BlackjackRegistry.TABLE_SHELL_BLOCK))) {
                continue;
            }
            // The reported face is fixed per mode and does not follow facing.
            return new class_3965(world, sideFacePlacementHit ? class_2350.field_11043 : class_2350.field_11036, clickedPos, false);
        }
        throw new IllegalStateException("Unable to build blackjack hit for " + target.label() + " facing " + facing);
    }

    /**
     * getDeclaredMethod looks only at the block's own runtime class, so the handler must be
     * declared there, not merely inherited; the main hand is always passed. Lookup failures, and
     * any exception the handler throws (wrapped in InvocationTargetException), become
     * IllegalStateException.
     */
    private static class_1269 invokeUseItemOn(class_2248 block, class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
                                              class_3222 player, class_3965 hit) {
        try {
            Method method = block.getClass().getDeclaredMethod("method_55765", class_1799.class, class_2680.class, class_1937.class,
                    class_2338.class, class_1657.class, class_1268.class, class_3965.class);
            method.setAccessible(true);
            return (class_1269) method.invoke(block, stack, state, level, pos, player, class_1268.field_5808, hit);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Failed to invoke blackjack block interaction for " + block, e);
        }
    }

    /**
     * Empty-hand counterpart of invokeUseItemOn, with the same lookup rule and error wrapping;
     * this handler takes neither a stack nor a hand.
     */
    private static class_1269 invokeUseWithoutItem(class_2248 block, class_2680 state, class_1937 level, class_2338 pos,
                                                   class_3222 player, class_3965 hit) {
        try {
            Method method = block.getClass().getDeclaredMethod("method_55766", class_2680.class, class_1937.class,
                    class_2338.class, class_1657.class, class_3965.class);
            method.setAccessible(true);
            return (class_1269) method.invoke(block, state, level, pos, player, hit);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Failed to invoke empty-hand blackjack block interaction for " + block, e);
        }
    }

    /**
     * Compares every identifying field with ==, so targets for the same seat and kind still differ
     * if their side bet, action button or chip slot differ.
     */
    private static boolean sameTarget(BlackjackInteractionLayout.Target left, BlackjackInteractionLayout.Target right) {
        return left.kind() == right.kind()
                && left.seatIndex() == right.seatIndex()
                && left.sideBetType() == right.sideBetType()
                && left.actionButton() == right.actionButton()
                && left.chipSlot() == right.chipSlot();
    }

    /**
     * Packs a card into the deck's int form: rank ordinal times the number of suits, plus suit
     * ordinal. With four suits, rank ordinal 2 and suit ordinal 1 give 2 * 4 + 1 = 9. Reordering
     * either enum changes every code.
     */
    private static int encode(Card card) {
        return card.rank().ordinal() * Card.Suit.values().length + card.suit().ordinal();
    }
}
