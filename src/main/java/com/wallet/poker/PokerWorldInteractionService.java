/*
 * Routes player clicks on a poker table and its dealer. interactTable returns field_5811 for
 * non-class_3222 players or a missing table block entity, and shows a message while no dealer is
 * found. An owner may open the config GUI. Anything else goes to PokerTableActions.handle.
 * interactDealer opens a bankroll GUI for a seated player, or hints at claiming a seat.
 */
package com.wallet.poker;

import com.wallet.common.CasinoConfigGui;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

final class PokerWorldInteractionService {
    private PokerWorldInteractionService() {
    }

    static class_1269 interactTable(class_1937 level, class_2338 corePos, class_1657 player, @Nullable class_3965 hit) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }

        class_2586 blockEntity = level.method_8321(corePos);
        if (!(blockEntity instanceof PokerTableBlockEntity table)) {
            return class_1269.field_5811;
        }

        PokerDealerEntity dealer = PokerTableBlock.findDealer(level, corePos);
        if (dealer == null) {
            serverPlayer.method_7353(class_2561.method_43470("Dealer is spawning, try again in a moment.").method_27692(class_124.field_1054), true);
            return class_1269.field_5812;
        }

        // The config GUI opens only for the owner when method_5715 holds, a hit is given and
        // resolveTarget finds no target for that hit. Otherwise the click falls through to the
        // normal table actions.
        if (table.isOwner(serverPlayer.method_5667()) && serverPlayer.method_5715() && hit != null) {
            if (PokerInteractionLayout.resolveTarget(corePos,
                    table.method_11010().method_11654(PokerTableBlock.FACING), hit.method_17784()) == null) {
                openOwnerConfig(serverPlayer, table);
                return class_1269.field_5812;
            }
        }

        return PokerTableActions.handle(serverPlayer, table, dealer, corePos, hit);
    }

    /**
     * Returns field_5812 whether or not the player has a seat.
     */
    static class_1269 interactDealer(PokerDealerEntity dealer, class_3222 player) {
        PokerSeat seat = dealer.getGame().getSeatForPlayer(player);
        if (seat == null) {
            player.method_7353(class_2561.method_43470("Claim a seat on the felt to join the game.").method_27692(class_124.field_1075), true);
        } else {
            new PokerBankrollGui(player, dealer, seat).open();
        }
        return class_1269.field_5812;
    }

    private static void openOwnerConfig(class_3222 player, PokerTableBlockEntity table) {
        CasinoConfigGui.open(player, table, new PokerConfigToggle(table));
    }
}
