/*
 * Turns clicks on a blackjack table block or its dealer into calls on the dealer's BlackjackGame,
 * and reports each outcome to the player through actionBar. interactTable runs its checks in a
 * fixed order: owner configuration, the insurance phase, held tender items, whether the client
 * supports blackjack, and then the table spot that was hit, with one handler per spot kind. After
 * a handler changes game state it usually reopens the player's companion session and pushes a
 * snapshot to companions, so seated players see the same state. Held tender items are taken from
 * the hand only after the bet is validated, and are given back if placing the bet then fails.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.cash.CasinoChipItem;
import com.wallet.common.CasinoConfigGui;
import com.wallet.common.CasinoRewardMode;

import eu.pb4.sgui.api.ClickType;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static methods; the private constructor keeps the class from being instantiated.
 */
final class BlackjackWorldInteractionService {
    private BlackjackWorldInteractionService() {
    }

    /**
     * Returns field_5811 only when the clicker is not a class_3222 or corePos holds no
     * BlackjackTableBlockEntity, so the caller can treat the click as unhandled. Every other path
     * consumes the click. hit and hand may be null: with no hit, no spot is resolved, and with no
     * hand, held tender is never placed.
     */
    static class_1269 interactTable(class_1937 level, class_2338 corePos, class_1657 player, @Nullable class_3965 hit, @Nullable class_1268 hand) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        class_2586 blockEntity = level.method_8321(corePos);
        if (!(blockEntity instanceof BlackjackTableBlockEntity table)) {
            return class_1269.field_5811;
        }
        // A missing dealer still consumes the click, with a retry hint, instead of passing it on.
        BlackjackDealerEntity dealer = BlackjackTableBlock.findDealer(level, corePos);
        if (dealer == null) {
            actionBar(serverPlayer, "Dealer is spawning, try again in a moment.", class_124.field_1054);
            return class_1269.field_5812;
        }
        BlackjackGame game = dealer.getGame();
        class_2350 facing = table.method_11010().method_11654(BlackjackTableBlock.FACING);
        // A null hit gives a null target, and a null from resolveTarget is treated the same way,
        // as a click on no spot.
        BlackjackInteractionLayout.Target target = hit == null ? null : BlackjackInteractionLayout.resolveTarget(corePos, facing, hit.method_17784());
        // The owner menu opens only when no spot was hit. With a spot, the same method_5715 flag
        // means "remove" or "decline" in the handlers below, so an owner can still manage their
        // own bets.
        if (table.isOwner(serverPlayer.method_5667()) && serverPlayer.method_5715() && target == null) {
            openOwnerConfig(serverPlayer, table);
            return class_1269.field_5812;
        }
        // Every path of handleInsurancePhaseInteract returns field_5812, so during INSURANCE the
        // click always ends here and never reaches tender placement or the spot switch.
        if (game.getPhase() == BlackjackPhase.INSURANCE) {
            class_1269 insuranceResult = handleInsurancePhaseInteract(serverPlayer, game, target);
            if (insuranceResult != class_1269.field_5811) {
                return insuranceResult;
            }
        }
        // Held tender is checked before client support, so a player holding a chip or the reward
        // item can bet on the felt without the companion client. Placement uses
        // resolvePlacementTarget, a separate mapping from the one used for spot clicks.
        if (isHeldTenderPlacementAttempt(serverPlayer, game, hand)) {
            BlackjackInteractionLayout.Target placementTarget = hit == null
                    ? null
                    : BlackjackInteractionLayout.resolvePlacementTarget(corePos, facing, hit.method_17784());
            class_1269 physicalTenderResult = tryPlaceHeldTender(serverPlayer, game, placementTarget, hand);
            // field_5811 here means tryPlaceHeldTender found nothing to place on, such as a spot
            // that is not a bet circle. The click is still consumed with a hint, so tender in hand
            // never falls through to the chip rack or action rail.
            if (physicalTenderResult != class_1269.field_5811) {
                return physicalTenderResult;
            }
            actionBar(serverPlayer, "Place held tender on your BET, PP, or 21+3 circles.", class_124.field_1054);
            return class_1269.field_5812;
        }
        // Clients without blackjack support go to the game's generic onPlayerInteract and skip all
        // spot handling.
        if (!BlackjackNetworking.playerSupportsBlackjack(serverPlayer)) {
            game.onPlayerInteract(serverPlayer);
            return class_1269.field_5812;
        }
        // With no spot hit, a seated player has their companion session reopened, and every player
        // gets the hint.
        if (target == null) {
            BlackjackSeat seat = game.getSeatForPlayer(serverPlayer);
            if (seat != null) {
                BlackjackNetworking.openCompanionSession(serverPlayer, game, seat);
            }
            actionBar(serverPlayer, "Use the chip rack, main bet circle, side bet circles, or action rail on the table.", class_124.field_1054);
            return class_1269.field_5812;
        }
        // The method_5715 flag is passed as "removing" to the bet handlers and as "declining" to
        // changeInsurance.
        return switch (target.kind()) {
            case SEAT -> claimSeat(serverPlayer, game, target.seatIndex());
            case CHIP -> selectChip(serverPlayer, game, target.seatIndex(), target.chipSlot());
            case MAIN_BET -> changeMainBet(serverPlayer, game, target.seatIndex(), serverPlayer.method_5715());
            case SIDE_BET -> changeSideBet(serverPlayer, game, target.seatIndex(), target.sideBetType(), serverPlayer.method_5715());
            case INSURANCE -> changeInsurance(serverPlayer, game, target.seatIndex(), serverPlayer.method_5715());
            case ACTION -> runAction(serverPlayer, game, target.seatIndex(), target.actionButton());
        };
    }

    /**
     * Has no spot logic of its own: unsupported clients go to onPlayerInteract, and everyone else
     * gets a hint for the current phase. In INSURANCE, a seated player gets the insurance GUI
     * instead of a hint. Every path returns field_5812.
     */
    static class_1269 interactDealer(BlackjackDealerEntity dealer, class_3222 player, boolean shiftClick) {
        BlackjackGame game = dealer.getGame();
        if (!BlackjackNetworking.playerSupportsBlackjack(player)) {
            game.onPlayerInteract(player);
            return class_1269.field_5812;
        }
        BlackjackSeat seat = game.getSeatForPlayer(player);
        if (seat != null) {
            BlackjackNetworking.openCompanionSession(player, game, seat);
        }
        switch (game.getPhase()) {
            case WAITING_FOR_PLAYERS -> actionBar(player, "Claim a seat on the table to begin.", class_124.field_1075);
            case BETTING -> actionBar(player, seat == null
                    ? "Claim a seat, choose a chip, then complete Step 1: Main Bet."
                    : "Use the betting dashboard or the felt: chip rack, main bet circle, side bet circles, then Lock Bets.", class_124.field_1075);
            case INSURANCE -> {
                if (seat == null) {
                    actionBar(player, "This hand is already in progress. Wait for the next round.", class_124.field_1054);
                } else {
                    openInsuranceUi(player, game, seat);
                }
            }
            // It is the player's turn when the active player index equals their seat's index. For
            // example, seat index 2 with active index 2 gets the action dashboard hint, and any
            // other seat gets the wait message.
            case PLAYER_TURNS -> actionBar(
                    player,
                    seat != null && game.getActivePlayerIndex() == game.getSeatIndex(seat)
                            ? "Use the action dashboard for Hit, Stand, Double, or Split."
                            : "Wait for your turn. The action dashboard opens when your hand is active.",
                    class_124.field_1075
            );
            case DEALING, DEALER_TURN, PAYOUT -> actionBar(player, "The round is in progress. Watch the table.", class_124.field_1080);
            case ROUND_COOLDOWN -> actionBar(player, "This hand is finishing. Claim a seat for the next round.", class_124.field_1080);
        }
        return class_1269.field_5812;
    }

    /**
     * A player holds at most one seat here. Clicking a different seat while seated is refused, and
     * clicking their own seat reuses it. A null from joinSeat returns without a message from this
     * method.
     */
    private static class_1269 claimSeat(class_3222 player, BlackjackGame game, int seatIndex) {
        BlackjackSeat existing = game.getSeatForPlayer(player);
        BlackjackSeat seat;
        if (existing != null) {
            if (game.getSeatIndex(existing) != seatIndex) {
                actionBar(player, "You're already seated at this table.", class_124.field_1054);
                return class_1269.field_5812;
            }
            seat = existing;
        } else {
            // New seats are refused only while cards are being dealt, the dealer plays, or payouts
            // run. In the other phases, including ROUND_COOLDOWN, a seat can be joined for the
            // coming round.
            if (game.getPhase() == BlackjackPhase.DEALING || game.getPhase() == BlackjackPhase.DEALER_TURN || game.getPhase() == BlackjackPhase.PAYOUT) {
                actionBar(player, "Wait for the next round to claim a seat.", class_124.field_1054);
                return class_1269.field_5812;
            }
            seat = game.joinSeat(player, seatIndex);
            if (seat == null) {
                return class_1269.field_5812;
            }
        }
        // This also runs when the player clicks their existing seat, so clicking your own seat
        // again can start betting.
        game.startBettingIfNeeded();
        BlackjackNetworking.openCompanionSession(player, game, seat);
        BlackjackNetworking.pushSnapshotToCompanions(game);
        if (game.getPhase() == BlackjackPhase.ROUND_COOLDOWN) {
            actionBar(player, "Seat claimed for the next round.", class_124.field_1075);
        }
        return class_1269.field_5812;
    }

    /**
     * chipSlot indexes the list built from the dealer's min and max bet. The range check runs
     * before get(), so a slot past the end, such as 3 on a three-chip list, gets a message instead
     * of an exception. setSelectedChip can still refuse a listed amount.
     */
    private static class_1269 selectChip(class_3222 player, BlackjackGame game, int seatIndex, int chipSlot) {
        BlackjackSeat seat = requireSeat(player, game, seatIndex, "Use your own chip rack.");
        if (seat == null) {
            return class_1269.field_5812;
        }
        List<Long> choices = BlackjackGame.chipChoices(game.getDealer().getMinBet(), game.getDealer().getMaxBet());
        if (chipSlot < 0 || chipSlot >= choices.size()) {
            actionBar(player, "That chip is not available at this table.", class_124.field_1061);
            return class_1269.field_5812;
        }
        long amount = choices.get(chipSlot);
        if (!game.setSelectedChip(seat, amount)) {
            actionBar(player, "That chip is not available at this table.", class_124.field_1061);
            return class_1269.field_5812;
        }
        BlackjackNetworking.openCompanionSession(player, game, seat);
        BlackjackNetworking.pushSnapshotToCompanions(game);
        actionBar(player, "Selected chip: " + formatTenderAmount(game, amount), class_124.field_1065);
        return class_1269.field_5812;
    }

    /**
     * Returns field_5811 when there is nothing to place (no target, no hand, the method_5715 flag
     * set, a spot that is not a bet circle, or no tender value in hand), which lets the caller
     * show its hint. Once a seat is involved it returns field_5812. The steps run in order:
     * validate, take the item, place the bet, and give the item back if placing fails.
     */
    private static class_1269 tryPlaceHeldTender(class_3222 player, BlackjackGame game, @Nullable BlackjackInteractionLayout.Target target, @Nullable class_1268 hand) {
        if (target == null || hand == null || player.method_5715()) {
            return class_1269.field_5811;
        }
        if (target.kind() != BlackjackInteractionLayout.TargetKind.MAIN_BET
                && target.kind() != BlackjackInteractionLayout.TargetKind.SIDE_BET) {
            return class_1269.field_5811;
        }

        CasinoRewardMode rewardMode = game.getDealer().getRewardMode();
        class_1799 heldStack = player.method_5998(hand);
        // A chip counts as its denomination, and a matching direct reward item counts as 1.
        long tenderAmount = heldTenderAmount(heldStack, rewardMode);
        if (tenderAmount <= 0L) {
            return class_1269.field_5811;
        }

        // The item is read before the held stack is changed, so restoreHeldTender can still
        // rebuild it afterwards.
        class_1792 tenderItem = heldStack.method_7909();
        // Unlike requireSeat, this can seat the player, so placing tender on an empty seat's
        // circle claims that seat.
        BlackjackSeat seat = requireSeatForPhysicalBet(player, game, target.seatIndex());
        if (seat == null) {
            return class_1269.field_5812;
        }

        // startBettingIfNeeded runs before the phase check, so a seat joined just above can open
        // betting. If the phase is still not BETTING afterwards, the tender stays in hand.
        game.startBettingIfNeeded();
        if (game.getPhase() != BlackjackPhase.BETTING) {
            actionBar(player, "Wait for the next betting round to place chips.", class_124.field_1054);
            return class_1269.field_5812;
        }

        SideBetType sideBetType = target.sideBetType();
        TransactionResult validation = target.kind() == BlackjackInteractionLayout.TargetKind.MAIN_BET
                ? game.validatePhysicalMainBetTender(seat, tenderAmount)
                : game.validatePhysicalSideBetTender(seat, sideBetType, tenderAmount);
        if (!validation.success()) {
            actionBar(player, validation.message(), class_124.field_1061);
            return class_1269.field_5812;
        }

        // consumeHeldTender checks again that the held item matches the mode and amount before it
        // applies method_7934(1) once. One chip item carries its whole denomination.
        if (!consumeHeldTender(player, hand, rewardMode, tenderAmount)) {
            actionBar(player, "Hold the tender you want to place on the felt.", class_124.field_1061);
            return class_1269.field_5812;
        }

        // In chip modes the selected chip becomes the placed denomination, so later clicks on a
        // circle without tender add the same amount.
        if (rewardMode.usesChips()) {
            game.setSelectedChip(seat, tenderAmount);
        }

        TransactionResult result = target.kind() == BlackjackInteractionLayout.TargetKind.MAIN_BET
                ? game.placePhysicalMainBetTender(seat, tenderAmount)
                : game.placePhysicalSideBetTender(seat, sideBetType, tenderAmount);
        // The item was already taken at this point, so a failed placement must hand it back before
        // reporting the message.
        if (!result.success()) {
            restoreHeldTender(player, hand, tenderItem);
            actionBar(player, result.message(), class_124.field_1061);
            return class_1269.field_5812;
        }

        player.field_7512.method_7623();
        BlackjackNetworking.openCompanionSession(player, game, seat);
        BlackjackNetworking.pushSnapshotToCompanions(game);
        // The message shows the amount just placed and the new total on that circle.
        if (target.kind() == BlackjackInteractionLayout.TargetKind.MAIN_BET) {
            actionBar(player, "Placed " + formatTenderAmount(game, tenderAmount)
                    + ". Main bet: " + formatTenderAmount(game, seat.getBet()), class_124.field_1065);
        } else {
            actionBar(player, "Placed " + formatTenderAmount(game, tenderAmount)
                    + " on " + sideBetType.displayName()
                    + ": " + formatTenderAmount(game, seat.getSideBetAmount(sideBetType)), class_124.field_1065);
        }
        return class_1269.field_5812;
    }

    /**
     * True only when a hand is given, the method_5715 flag is unset, the phase is
     * WAITING_FOR_PLAYERS, BETTING or ROUND_COOLDOWN, the mode is item-based, and the held stack
     * has a tender value. Holding a chip during play phases therefore never blocks the action
     * rail.
     */
    private static boolean isHeldTenderPlacementAttempt(class_3222 player, BlackjackGame game, @Nullable class_1268 hand) {
        if (hand == null || player.method_5715()) {
            return false;
        }
        if (game.getPhase() != BlackjackPhase.WAITING_FOR_PLAYERS
                && game.getPhase() != BlackjackPhase.BETTING
                && game.getPhase() != BlackjackPhase.ROUND_COOLDOWN) {
            return false;
        }
        CasinoRewardMode rewardMode = game.getDealer().getRewardMode();
        if (!rewardMode.isItemMode()) {
            return false;
        }
        return heldTenderAmount(player.method_5998(hand), rewardMode) > 0L;
    }

    /**
     * placeMainBet receives the new total, not the change. The total is the current bet plus or
     * minus the selected chip, floored at zero. For example, 25 with a 10 chip removed gives 15,
     * and 5 with a 10 chip removed gives 0.
     */
    private static class_1269 changeMainBet(class_3222 player, BlackjackGame game, int seatIndex, boolean removing) {
        BlackjackSeat seat = requireSeat(player, game, seatIndex, "Use your own main bet circle.");
        if (seat == null) {
            return class_1269.field_5812;
        }
        if (game.getPhase() != BlackjackPhase.BETTING) {
            actionBar(player, "Betting is closed.", class_124.field_1061);
            return class_1269.field_5812;
        }
        long selectedChip = game.selectedChip(seat);
        long nextAmount = Math.max(0L, seat.getBet() + (removing ? -selectedChip : selectedChip));
        TransactionResult result = game.placeMainBet(seat, nextAmount);
        if (!result.success()) {
            actionBar(player, result.message(), class_124.field_1061);
            return class_1269.field_5812;
        }
        BlackjackNetworking.openCompanionSession(player, game, seat);
        BlackjackNetworking.pushSnapshotToCompanions(game);
        actionBar(player, "Main bet: " + formatTenderAmount(game, nextAmount), class_124.field_1065);
        return class_1269.field_5812;
    }

    /**
     * A null side bet type returns silently. Otherwise this uses the same plus-or-minus-one-chip
     * arithmetic as the main bet, and setSideBetAmount decides whether the new total is allowed.
     */
    private static class_1269 changeSideBet(class_3222 player, BlackjackGame game, int seatIndex, @Nullable SideBetType type, boolean removing) {
        if (type == null) {
            return class_1269.field_5812;
        }
        BlackjackSeat seat = requireSeat(player, game, seatIndex, "Use your own side bet circles.");
        if (seat == null) {
            return class_1269.field_5812;
        }
        if (game.getPhase() != BlackjackPhase.BETTING) {
            actionBar(player, "Betting is closed.", class_124.field_1061);
            return class_1269.field_5812;
        }
        long selectedChip = game.selectedChip(seat);
        long current = seat.getSideBetAmount(type);
        long nextAmount = Math.max(0L, current + (removing ? -selectedChip : selectedChip));
        if (!game.setSideBetAmount(seat, type, nextAmount)) {
            actionBar(player, "That side bet amount is not allowed.", class_124.field_1061);
            return class_1269.field_5812;
        }
        BlackjackNetworking.openCompanionSession(player, game, seat);
        BlackjackNetworking.pushSnapshotToCompanions(game);
        actionBar(player, type.displayName() + ": " + formatTenderAmount(game, nextAmount), class_124.field_1065);
        return class_1269.field_5812;
    }

    /**
     * A null button is ignored. HIT, STAND, DOUBLE and SPLIT act on the player rather than the
     * seat, and only a REJECTED result stops them. Any other result falls through to the shared
     * refresh after the switch.
     */
    private static class_1269 runAction(class_3222 player, BlackjackGame game, int seatIndex, @Nullable BlackjackInteractionLayout.ActionButton actionButton) {
        if (actionButton == null) {
            return class_1269.field_5812;
        }
        BlackjackSeat seat = requireSeat(player, game, seatIndex, "Use your own rail controls.");
        if (seat == null) {
            return class_1269.field_5812;
        }
        switch (actionButton) {
            // Locking needs the BETTING phase and a main bet above zero. If lockSideBets refuses,
            // the method returns with no message.
            case LOCK -> {
                if (game.getPhase() != BlackjackPhase.BETTING) {
                    actionBar(player, "Betting is closed.", class_124.field_1061);
                    return class_1269.field_5812;
                }
                if (seat.getBet() <= 0L) {
                    actionBar(player, "Place a main bet first.", class_124.field_1054);
                    return class_1269.field_5812;
                }
                if (!game.lockSideBets(seat)) {
                    return class_1269.field_5812;
                }
                BlackjackNetworking.openCompanionSession(player, game, seat);
                BlackjackNetworking.pushSnapshotToCompanions(game);
                actionBar(player, "Bets locked.", class_124.field_1075);
                return class_1269.field_5812;
            }
            case HIT -> {
                if (game.playerHit(player) == BlackjackActionResult.REJECTED) {
                    actionBar(player, "Hit is not available right now.", class_124.field_1061);
                    return class_1269.field_5812;
                }
            }
            case STAND -> {
                if (game.playerStand(player) == BlackjackActionResult.REJECTED) {
                    actionBar(player, "Stand is not available right now.", class_124.field_1061);
                    return class_1269.field_5812;
                }
            }
            case DOUBLE -> {
                if (game.playerDoubleDown(player) == BlackjackActionResult.REJECTED) {
                    actionBar(player, "Double is not available right now.", class_124.field_1061);
                    return class_1269.field_5812;
                }
            }
            case SPLIT -> {
                if (game.playerSplit(player) == BlackjackActionResult.REJECTED) {
                    actionBar(player, "Split is not available right now.", class_124.field_1061);
                    return class_1269.field_5812;
                }
            }
            // After leaving, only the snapshot is pushed; the companion session is not reopened
            // for a player who has left.
            case LEAVE -> {
                game.playerLeave(player);
                BlackjackNetworking.pushSnapshotToCompanions(game);
                return class_1269.field_5812;
            }
        }
        // This refresh is reached only by the four play actions that were not rejected.
        BlackjackNetworking.openCompanionSession(player, game, seat);
        BlackjackNetworking.pushSnapshotToCompanions(game);
        return class_1269.field_5812;
    }

    /**
     * A click on an insurance marker goes to changeInsurance even for an unseated player, where
     * requireSeat reports the problem. Any other click opens the insurance GUI for a seated player
     * who can take insurance, and shows a message otherwise.
     */
    private static class_1269 handleInsurancePhaseInteract(class_3222 player, BlackjackGame game, @Nullable BlackjackInteractionLayout.Target target) {
        BlackjackSeat seat = game.getSeatForPlayer(player);
        if (target != null && target.kind() == BlackjackInteractionLayout.TargetKind.INSURANCE) {
            return changeInsurance(player, game, target.seatIndex(), player.method_5715());
        }
        if (seat == null) {
            actionBar(player, "This hand is already in progress. Wait for the next round.", class_124.field_1054);
            return class_1269.field_5812;
        }
        if (!game.canTakeInsurance(seat)) {
            actionBar(player, "Insurance is not available for your seat.", class_124.field_1054);
            return class_1269.field_5812;
        }
        openInsuranceUi(player, game, seat);
        return class_1269.field_5812;
    }

    /**
     * Insurance is all or nothing: declining sets 0, and accepting sets getMaxInsuranceBet for the
     * seat. Unlike the bet handlers, this does not reopen the companion session; it only pushes
     * the snapshot.
     */
    private static class_1269 changeInsurance(class_3222 player, BlackjackGame game, int seatIndex, boolean declining) {
        BlackjackSeat seat = requireSeat(player, game, seatIndex, "Use your own insurance marker.");
        if (seat == null) {
            return class_1269.field_5812;
        }
        long nextAmount = declining ? 0L : game.getMaxInsuranceBet(seat);
        TransactionResult result = game.setInsuranceBet(seat, nextAmount);
        if (!result.success()) {
            actionBar(player, result.message(), class_124.field_1061);
            return class_1269.field_5812;
        }
        BlackjackNetworking.pushSnapshotToCompanions(game);
        actionBar(
                player,
                nextAmount > 0L ? "Insurance: " + formatTenderAmount(game, nextAmount) : "Insurance declined.",
                nextAmount > 0L ? class_124.field_1075 : class_124.field_1080
        );
        return class_1269.field_5812;
    }

    /**
     * Fails in two ways. An unseated player gets the generic claim-a-seat message, and a seated
     * player clicking another seat's spot gets the caller's failureMessage.
     */
    @Nullable
    private static BlackjackSeat requireSeat(class_3222 player, BlackjackGame game, int seatIndex, String failureMessage) {
        BlackjackSeat seat = game.getSeatForPlayer(player);
        if (seat == null) {
            actionBar(player, "Claim a seat on the table first.", class_124.field_1054);
            return null;
        }
        if (game.getSeatIndex(seat) != seatIndex) {
            actionBar(player, failureMessage, class_124.field_1054);
            return null;
        }
        return seat;
    }

    /**
     * A seated player must use their own seat's index. An unseated player is joined at seatIndex,
     * with the same phase block as claimSeat, and a null from joinSeat is returned without a
     * message here.
     */
    @Nullable
    private static BlackjackSeat requireSeatForPhysicalBet(class_3222 player, BlackjackGame game, int seatIndex) {
        BlackjackSeat existing = game.getSeatForPlayer(player);
        if (existing != null) {
            if (game.getSeatIndex(existing) != seatIndex) {
                actionBar(player, "Use your own betting spots.", class_124.field_1054);
                return null;
            }
            return existing;
        }
        if (game.getPhase() == BlackjackPhase.DEALING || game.getPhase() == BlackjackPhase.DEALER_TURN || game.getPhase() == BlackjackPhase.PAYOUT) {
            actionBar(player, "Wait for the next round to claim a seat.", class_124.field_1054);
            return null;
        }
        return game.joinSeat(player, seatIndex);
    }

    /**
     * Chip modes are checked first, so an item counts as a chip before the direct reward item is
     * considered. An empty stack, or an item that matches neither mode, has value 0, which callers
     * treat as "no tender".
     */
    private static long heldTenderAmount(class_1799 heldStack, CasinoRewardMode rewardMode) {
        if (heldStack.method_7960()) {
            return 0L;
        }
        if (rewardMode.usesChips() && heldStack.method_7909() instanceof CasinoChipItem chip) {
            return chip.denomination();
        }
        class_1792 rewardItem = rewardMode.item();
        if (rewardMode.usesDirectItem() && rewardItem != null && heldStack.method_31574(rewardItem)) {
            return 1L;
        }
        return 0L;
    }

    /**
     * In chip modes, the held chip's denomination must equal amount exactly. In other modes, the
     * held item must match the mode's reward item. A mismatch returns false and leaves the stack
     * unchanged.
     */
    private static boolean consumeHeldTender(class_3222 player, class_1268 hand, CasinoRewardMode rewardMode, long amount) {
        class_1799 heldStack = player.method_5998(hand);
        if (heldStack.method_7960()) {
            return false;
        }
        if (rewardMode.usesChips()) {
            if (!(heldStack.method_7909() instanceof CasinoChipItem chip) || chip.denomination() != amount) {
                return false;
            }
        } else {
            class_1792 rewardItem = rewardMode.item();
            if (rewardItem == null || !heldStack.method_31574(rewardItem)) {
                return false;
            }
        }
        heldStack.method_7934(1);
        return true;
    }

    /**
     * Returns one item through three fallbacks in order. First it is added to a held stack of the
     * same item. Otherwise a new stack is set into the hand if the hand is empty. Otherwise it is
     * offered to the inventory through method_7394, and handed to method_7328 if that returns
     * false.
     */
    private static void restoreHeldTender(class_3222 player, class_1268 hand, class_1792 item) {
        class_1799 heldStack = player.method_5998(hand);
        if (heldStack.method_31574(item)) {
            heldStack.method_7933(1);
        } else {
            class_1799 refund = new class_1799(item);
            if (heldStack.method_7960()) {
                player.method_6122(hand, refund);
            } else if (!player.method_31548().method_7394(refund)) {
                player.method_7328(refund, false);
            }
        }
        // Runs on this refund path, as on the success path of tryPlaceHeldTender, once the held
        // stack has changed.
        player.field_7512.method_7623();
    }

    /**
     * The currency is null outside wallet modes, and the reward mode's formatAmount receives that
     * null as is.
     */
    private static String formatTenderAmount(BlackjackGame game, long amount) {
        return game.getDealer().getRewardMode().formatAmount(amount, resolveCurrency(game));
    }

    /**
     * Any exception from the wallet service lookup gives null, so formatting a message never
     * throws here.
     */
    @Nullable
    private static Currency resolveCurrency(BlackjackGame game) {
        if (!game.getDealer().getRewardMode().usesWallet()) {
            return null;
        }
        try {
            return WalletMod.getService().getCurrency(game.getDealer().getCurrencyId());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The anonymous GameToggle reads the table's reward mode on every call, so the display and
     * unit line follow each cycleRewardMode click without reopening the menu. Currency selection
     * is offered only in CURRENCY mode.
     */
    private static void openOwnerConfig(class_3222 player, BlackjackTableBlockEntity table) {
        CasinoConfigGui.open(player, table, new CasinoConfigGui.GameToggle() {
            @Override
            public class_2561 display() {
                return class_2561.method_43470("Mode: " + table.getRewardMode().displayName())
                        .method_27692(class_124.field_1075);
            }

            @Override
            public void onClick(ClickType click) {
                table.cycleRewardMode();
            }

            @Override
            public boolean usesCurrencySelection() {
                return table.getRewardMode() == CasinoRewardMode.CURRENCY;
            }

            @Override
            public String formatAmount(long amount, Currency currency) {
                return table.getRewardMode().formatAmount(amount, currency);
            }

            @Override
            public class_2561 infoLine(Currency currency, String currencyId) {
                return class_2561.method_43470("Stake Unit: " + table.getRewardMode().unitLabel(currency, currencyId))
                        .method_27692(class_124.field_1080);
            }
        });
    }

    private static void openInsuranceUi(class_3222 player, BlackjackGame game, BlackjackSeat seat) {
        new BlackjackInsuranceGui(player, game, seat).open();
    }

    /**
     * All player feedback in this class goes through this helper, with the second argument to
     * method_7353 always true.
     */
    private static void actionBar(class_3222 player, String message, class_124 formatting) {
        player.method_7353(class_2561.method_43470(message).method_27692(formatting), true);
    }
}
