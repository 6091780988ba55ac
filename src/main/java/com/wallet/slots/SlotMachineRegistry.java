/*
 * Sets up the slot machine content and its admin commands. register first loads balance settings.
 * For each theme in SlotMachineThemes.ALL it then creates a block and a Polymer block item under
 * the "wallet" namespace and records both in BLOCKS and ITEMS by theme id. Next it builds one
 * block entity type shared by all themed blocks, then a separate remote block, item and block
 * entity type. registerCommands builds the /wallet slots tree. Its give handler looks up ITEMS, so
 * it finds a theme only after register has run, and its balance handlers call
 * SlotMachineBalanceManager.
 */
package com.wallet.slots;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;
import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import xyz.nucleoid.packettweaker.PacketContext;

public final class SlotMachineRegistry {

    /**
     * Both maps are keyed by theme id, filled only inside register and read by cmdGive. HashMap
     * keys make the lookup exact and case-sensitive.
     */
    public static final Map<String, SlotMachineBlock> BLOCKS = new HashMap<>();
    public static final Map<String, class_1792> ITEMS = new HashMap<>();

    /**
     * These public static fields are null until register assigns them once.
     */
    public static class_2591<SlotMachineBlockEntity> SLOT_MACHINE_BLOCK_ENTITY;
    public static SlotRemoteBlock SLOT_REMOTE_BLOCK;
    public static class_1792 SLOT_REMOTE_ITEM;
    public static class_2591<SlotRemoteBlockEntity> SLOT_REMOTE_BLOCK_ENTITY;

    private SlotMachineRegistry() {
    }

    public static void register() {
        SlotMachineBalanceManager.load();

        // The array is sized to the theme count so that the shared block entity type below can
        // list every themed block. i is the next free slot.
        SlotMachineBlock[] allBlocks = new SlotMachineBlock[SlotMachineThemes.ALL.size()];
        int i = 0;

        for (SlotMachineTheme theme : SlotMachineThemes.ALL) {
            // Block and item share the path "slot_machine_<theme id>", so a theme id "classic"
            // would give wallet:slot_machine_classic for both.
            String blockName = "slot_machine_" + theme.id();
            class_2960 blockId = class_2960.method_60655("wallet", blockName);

            // The settings start from class_2246.field_10161, apply method_9632(2.5f) and
            // method_22488, and carry a registry key built from blockId. The theme id is passed to
            // the block constructor.
            SlotMachineBlock block = new SlotMachineBlock(
                    class_4970.class_2251.method_9630(class_2246.field_10161)
                            .method_9632(2.5f)
                            .method_22488()
                            .method_63500(class_5321.method_29179(class_7924.field_41254, blockId)),
                    theme.id()
            );

            class_2378.method_10230(class_7923.field_41175, blockId, block);
            BLOCKS.put(theme.id(), block);
            allBlocks[i++] = block;

            class_2960 itemId = class_2960.method_60655("wallet", blockName);

            // The anonymous item below captures this copy of the id, so each theme's item returns
            // its own model path, matching the block path.
            final String themeIdCapture = theme.id();
            // The value returned by class_2378.method_10230 is what goes into ITEMS. The item uses
            // class_1802.field_8565 as its third constructor argument.
            class_1792 item = class_2378.method_10230(class_7923.field_41178, itemId,
                    new PolymerBlockItem(block,
                            new class_1792.class_1793()
                                    .method_63686(class_5321.method_29179(class_7924.field_41197, itemId)),
                            class_1802.field_8565) {
                        @Override
                        public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
                            return class_2960.method_60655("wallet", "slot_machine_" + themeIdCapture);
                        }
                    });
            ITEMS.put(theme.id(), item);
        }

        // This runs after the loop, so allBlocks is full and the single "wallet:slot_machine" type
        // covers every themed block.
        SLOT_MACHINE_BLOCK_ENTITY = class_2378.method_10230(
                class_7923.field_41181,
                class_2960.method_60655("wallet", "slot_machine"),
                FabricBlockEntityTypeBuilder.create(SlotMachineBlockEntity::new, allBlocks).build()
        );
        // Each block entity type is also handed to PolymerBlockUtils.registerBlockEntity after its
        // registration.
        PolymerBlockUtils.registerBlockEntity(SLOT_MACHINE_BLOCK_ENTITY);

        class_2960 remoteBlockId = class_2960.method_60655("wallet", "slot_remote");
        // The remote follows the same pattern as the themed blocks, starting from
        // class_2246.field_10340 with method_9632(1.5f), and its item uses class_1802.field_8781.
        SLOT_REMOTE_BLOCK = new SlotRemoteBlock(
                class_4970.class_2251.method_9630(class_2246.field_10340)
                        .method_9632(1.5f)
                        .method_22488()
                        .method_63500(class_5321.method_29179(class_7924.field_41254, remoteBlockId))
        );
        class_2378.method_10230(class_7923.field_41175, remoteBlockId, SLOT_REMOTE_BLOCK);

        class_2960 remoteItemId = class_2960.method_60655("wallet", "slot_remote");
        SLOT_REMOTE_ITEM = class_2378.method_10230(class_7923.field_41178, remoteItemId,
                new PolymerBlockItem(SLOT_REMOTE_BLOCK,
                        new class_1792.class_1793()
                                .method_63686(class_5321.method_29179(class_7924.field_41197, remoteItemId)),
                        class_1802.field_8781) {
                    @Override
                    public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
                        return class_2960.method_60655("wallet", "slot_remote");
                    }
                });

        SLOT_REMOTE_BLOCK_ENTITY = class_2378.method_10230(
                class_7923.field_41181,
                class_2960.method_60655("wallet", "slot_remote"),
                FabricBlockEntityTypeBuilder.create(SlotRemoteBlockEntity::new, SLOT_REMOTE_BLOCK).build()
        );
        PolymerBlockUtils.registerBlockEntity(SLOT_REMOTE_BLOCK_ENTITY);
    }

    public static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Suggestions offer every theme id in SlotMachineThemes.ALL, computed per request from the
        // stream.
        SuggestionProvider<class_2168> themeSuggestions =
                (ctx, builder) -> class_2172.method_9264(
                        SlotMachineThemes.ALL.stream().map(SlotMachineTheme::id), builder);

        // The tree covers "wallet slots give <player> <theme>", "wallet slots balance", "balance
        // set <rtp>", "balance reset" and "wallet slots list". The requires check sits on the
        // "slots" node, so it gates every subcommand.
        dispatcher.register(
                class_2170.method_9247("wallet")
                        .then(class_2170.method_9247("slots")
                                .requires(class_2170.method_71774(class_2170.field_31839))
                                .then(class_2170.method_9247("give")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .then(class_2170.method_9244("theme", StringArgumentType.word())
                                                        .suggests(themeSuggestions)
                                                        .executes(SlotMachineRegistry::cmdGive))))
                                .then(class_2170.method_9247("balance")
                                        .executes(SlotMachineRegistry::cmdBalanceInfo)
                                        .then(class_2170.method_9247("set")
                                                .then(class_2170.method_9244("rtp",
                                                        DoubleArgumentType.doubleArg(0.5, 0.99))
                                                        .executes(SlotMachineRegistry::cmdBalanceSet)))
                                        .then(class_2170.method_9247("reset")
                                                .executes(SlotMachineRegistry::cmdBalanceReset)))
                                .then(class_2170.method_9247("list")
                                        .executes(SlotMachineRegistry::cmdList)))
        );
    }

    /**
     * Returns 0 with an error for an unknown theme id and 1 after giving the item.
     */
    private static int cmdGive(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        String themeId = StringArgumentType.getString(ctx, "theme");

        class_1792 item = ITEMS.get(themeId);
        if (item == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Unknown theme: " + themeId));
            return 0;
        }

        class_1799 stack = new class_1799(item);
        // When method_7394 returns false, the same stack is passed to method_7328 with false.
        if (!target.method_31548().method_7394(stack)) {
            target.method_7328(stack, false);
        }

        // The message uses the theme's display name, or the raw id if SlotMachineThemes.byId
        // returns null.
        SlotMachineTheme theme = SlotMachineThemes.byId(themeId);
        String name = theme != null ? theme.displayName() : themeId;

        ctx.getSource().method_9226(
                () -> class_2561.method_43470("Gave " + target.method_5477().getString() + " a " + name + "."),
                true);
        return 1;
    }

    private static int cmdList(CommandContext<class_2168> ctx) {
        // The message is built inside the supplier, listing each theme's id, display name and
        // default spin cost.
        ctx.getSource().method_9226(() -> {
            class_5250 msg = class_2561.method_43470("Available slot machine themes:\n");
            for (SlotMachineTheme t : SlotMachineThemes.ALL) {
                msg.method_10852(class_2561.method_43470(
                        "  " + t.id() + " - " + t.displayName() +
                                " (default spin: " + t.defaultSpinCost() + ")\n"
                ));
            }
            return msg;
        }, false);
        return 1;
    }

    /**
     * Ratios are shown as percentages with one decimal, so a target of 0.9 prints "Target RTP:
     * 90.0%". Base RTP and payout scale follow for each theme.
     */
    private static int cmdBalanceInfo(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> {
            double targetPercent = SlotMachineBalanceManager.getTargetRtp() * 100.0;
            class_5250 message = class_2561.method_43470("Slot balance profile\n")
                    .method_10852(class_2561.method_43470(String.format("Target RTP: %.1f%%\n", targetPercent)))
                    .method_10852(class_2561.method_43470("Rules: left-to-right consecutive matches only, paylines cost 1x/3x/5x.\n"));
            for (SlotMachineTheme theme : SlotMachineThemes.ALL) {
                double basePercent = SlotMachineBalanceManager.getBaseRtp(theme) * 100.0;
                double scalePercent = SlotMachineBalanceManager.getPayoutScale(theme) * 100.0;
                message.method_10852(class_2561.method_43470(String.format(
                        "  %s: base RTP %.1f%%, payout scale %.1f%%%n",
                        theme.displayName(), basePercent, scalePercent
                )));
            }
            return message;
        }, false);
        return 1;
    }

    private static int cmdBalanceSet(CommandContext<class_2168> ctx) {
        double targetRtp = DoubleArgumentType.getDouble(ctx, "rtp");
        SlotMachineBalanceManager.setTargetRtp(targetRtp);
        ctx.getSource().method_9226(
                () -> class_2561.method_43470(String.format("Slot RTP target set to %.1f%%.", SlotMachineBalanceManager.getTargetRtp() * 100.0)),
                true);
        return 1;
    }

    /**
     * The reset itself is done by SlotMachineBalanceManager.reset, and the confirmation prints the
     * constant 90.0.
     */
    private static int cmdBalanceReset(CommandContext<class_2168> ctx) {
        SlotMachineBalanceManager.reset();
        ctx.getSource().method_9226(
                () -> class_2561.method_43470(String.format("Slot RTP target reset to default %.1f%%.", 90.0)),
                true);
        return 1;
    }
}
