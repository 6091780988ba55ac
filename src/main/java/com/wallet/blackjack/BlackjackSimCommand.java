/*
 * Registers the /wallet blackjack command tree with Brigadier. The sim start, sim stop and sim
 * status commands forward to BlackjackSimController, keyed by the calling player. The give command
 * puts a table item into a chosen player's inventory. The requirement on the blackjack node gates
 * every subcommand below it. Handlers return 1 on success; stop and status return 0 after sending
 * an error, and start does the same when a simulation is already running.
 */
package com.wallet.blackjack;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BlackjackSimCommand {

    private BlackjackSimCommand() {}

    /**
     * Start without an argument runs 5 rounds. The rounds argument is limited to 1..100 by
     * IntegerArgumentType, so cmdStart only ever sees values in that range.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("wallet")
                .then(class_2170.method_9247("blackjack")
                        .requires(class_2170.method_71774(class_2170.field_31839))
                        .then(class_2170.method_9247("sim")
                                .then(class_2170.method_9247("start")
                                        .executes(ctx -> cmdStart(ctx, 5))
                                        .then(class_2170.method_9244("rounds", IntegerArgumentType.integer(1, 100))
                                                .executes(ctx -> cmdStart(ctx, IntegerArgumentType.getInteger(ctx, "rounds")))))
                                .then(class_2170.method_9247("stop").executes(BlackjackSimCommand::cmdStop))
                                .then(class_2170.method_9247("status").executes(BlackjackSimCommand::cmdStatus)))
                        .then(class_2170.method_9247("give")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(BlackjackSimCommand::cmdGive)))));
    }

    /**
     * A false result from start is reported as an already-running simulation. A successful start
     * sends no feedback from this method.
     */
    private static int cmdStart(CommandContext<class_2168> ctx, int rounds) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        boolean started = BlackjackSimController.start(player, rounds);
        if (started) {
            return 1;
        }
        ctx.getSource().method_9213(class_2561.method_43470("You already have a simulation running. Use /wallet blackjack sim stop first."));
        return 0;
    }

    /**
     * The simulation is looked up by the player's UUID, so each player can stop only their own.
     */
    private static int cmdStop(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        boolean stopped = BlackjackSimController.stop(player.method_5667());
        if (stopped) {
            ctx.getSource().method_9226(() -> BlackjackSimController.formatMsg("Simulation stopped.", class_124.field_1060), false);
            return 1;
        }
        ctx.getSource().method_9213(class_2561.method_43470("No simulation is running."));
        return 0;
    }

    /**
     * get returns null when this player has no simulation; otherwise reportStatus sends the status
     * itself.
     */
    private static int cmdStatus(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        BlackjackSimController sim = BlackjackSimController.get(player.method_5667());
        if (sim == null) {
            ctx.getSource().method_9213(class_2561.method_43470("No simulation is running."));
            return 0;
        }
        sim.reportStatus();
        return 1;
    }

    /**
     * When method_7394 on the target's inventory returns false, the same stack is passed to
     * method_7328 instead. The command reports success either way.
     */
    private static int cmdGive(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        class_1799 stack = new class_1799(BlackjackRegistry.TABLE_ITEM);
        if (!target.method_31548().method_7394(stack)) {
            target.method_7328(stack, false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Gave " + target.method_5477().getString() + " a Blackjack Table."), true);
        return 1;
    }
}
