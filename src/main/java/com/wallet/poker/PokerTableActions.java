/*
 * Routes a server player's click on a poker table to the dealer's game. PokerInteractionLayout
 * maps the hit point to a hotspot using the table's FACING. Seat, chip, staged-bet and action
 * hotspots each either call one game method or open PokerBankrollGui. Game calls return a
 * PokerActionResult whose message is shown to the player and styled by whether it succeeded. Every
 * path returns the same class_1269 constant, field_5812, so the click counts as handled even when
 * the game refuses it.
 */
package com.wallet.poker;

final class PokerTableActions {
    private PokerTableActions() {
    }

    /**
     * A null hit skips layout resolution and is treated like a miss. The switch expression has no
     * default, so a new Target kind will not compile until it gets a case here.
     */
    static net.minecraft.class_1269 handle(net.minecraft.class_3222 player, PokerTableBlockEntity table, PokerDealerEntity dealer, net.minecraft.class_2338 corePos, net.minecraft.class_3965 hit) {
        PokerInteractionLayout.Target target = hit == null ? null : PokerInteractionLayout.resolveTarget(corePos, table.method_11010().method_11654(PokerTableBlock.FACING), hit.method_17784());
        if (target == null) {
            // Clicking outside any hotspot opens the bankroll screen for seated players
            PokerSeat seat = dealer.getGame().getSeatForPlayer(player);
            if (seat != null) {
                new PokerBankrollGui(player, dealer, seat).open();
            } else {
                player.method_7353(net.minecraft.class_2561.method_43470("Use a seat arc to join the table.").method_27692(net.minecraft.class_124.field_1054), true);
            }
            return net.minecraft.class_1269.field_5812;
        }
        return switch (target.kind()) {
            case SEAT -> onSeat(player, dealer, target.seatIndex());
            case CHIP -> onChip(player, dealer, target.seatIndex(), target.chipSlot());
            case STAGED_BET -> onBankroll(player, dealer, target.seatIndex());
            case ACTION -> onAction(player, dealer, target.seatIndex(), target.actionButton());
        };
    }

    private static net.minecraft.class_1269 onSeat(net.minecraft.class_3222 player, PokerDealerEntity dealer, int seatIndex) {
        // claimSeat decides success. On success the seat is looked up again by player rather than
        // by seatIndex, and the bankroll screen opens for it straight away.
        PokerActionResult result = dealer.getGame().claimSeat(player, seatIndex);
        player.method_7353(net.minecraft.class_2561.method_43470(result.message()).method_27692(result.success() ? net.minecraft.class_124.field_1075 : net.minecraft.class_124.field_1061), true);
        if (result.success()) {
            PokerSeat seat = dealer.getGame().getSeatForPlayer(player);
            if (seat != null) {
                new PokerBankrollGui(player, dealer, seat).open();
            }
        }
        return net.minecraft.class_1269.field_5812;
    }

    private static net.minecraft.class_1269 onChip(net.minecraft.class_3222 player, PokerDealerEntity dealer, int seatIndex, int chipSlot) {
        // Each chip click asks the game to stage the chip in chipSlot for that seat. Success is
        // styled with field_1065 rather than the field_1075 used by seat and action results.
        PokerActionResult result = dealer.getGame().stageIncrement(player, seatIndex, chipSlot);
        player.method_7353(net.minecraft.class_2561.method_43470(result.message()).method_27692(result.success() ? net.minecraft.class_124.field_1065 : net.minecraft.class_124.field_1061), true);
        return net.minecraft.class_1269.field_5812;
    }

    private static net.minecraft.class_1269 onBankroll(net.minecraft.class_3222 player, PokerDealerEntity dealer, int seatIndex) {
        // Opens the bankroll screen only when the clicked staged-bet spot belongs to the clicker's
        // own seat. A click on another seat's spot does nothing and sends no message.
        PokerSeat seat = dealer.getGame().getSeatForPlayer(player);
        if (seat != null && dealer.getGame().getSeatIndex(seat) == seatIndex) {
            new PokerBankrollGui(player, dealer, seat).open();
        }
        return net.minecraft.class_1269.field_5812;
    }

    private static net.minecraft.class_1269 onAction(net.minecraft.class_3222 player, PokerDealerEntity dealer, int seatIndex, PokerInteractionLayout.ActionButton action) {
        // Each button maps to exactly one game call that receives the clicked seatIndex. This
        // class does no checking of its own and leaves it to the game methods and the result they
        // return.
        PokerActionResult result = switch (action) {
            case FOLD -> dealer.getGame().fold(player, seatIndex);
            case CHECK_CALL -> dealer.getGame().checkOrCall(player, seatIndex);
            case BET_RAISE -> dealer.getGame().betOrRaise(player, seatIndex);
            case ALL_IN -> dealer.getGame().allIn(player, seatIndex);
            case CLEAR -> dealer.getGame().clearStagedWager(player, seatIndex);
            case SIT_OUT_LEAVE -> dealer.getGame().sitOutOrLeave(player, seatIndex);
        };
        player.method_7353(net.minecraft.class_2561.method_43470(result.message()).method_27692(result.success() ? net.minecraft.class_124.field_1075 : net.minecraft.class_124.field_1061), true);
        return net.minecraft.class_1269.field_5812;
    }
}
