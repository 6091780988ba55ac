/*
 * Creates the roulette table and shell blocks, the table's item and block entity type, and a give
 * command, storing each result in a public static field. register() must run before anything reads
 * those fields, and inside it the table block comes first because both the item and the block
 * entity type are built from TABLE_BLOCK. The command path /wallet roulette give <player> resolves
 * a player and hands over a stack of TABLE_ITEM.
 */
package com.wallet.roulette;

/**
 * Registers the roulette blocks, table item, block entity and commands.
 */
public final class RouletteRegistry {
    private RouletteRegistry() {
    }

    /**
     * Block and item use the same namespace and path. They are passed to different registries in
     * register(), and the block entity type builds the same id again.
     */
    private static final net.minecraft.class_2960 TABLE_BLOCK_ID =
            net.minecraft.class_2960.method_60655("wallet", "roulette_table");
    private static final net.minecraft.class_2960 TABLE_ITEM_ID =
            net.minecraft.class_2960.method_60655("wallet", "roulette_table");
    private static final net.minecraft.class_2960 SHELL_BLOCK_ID =
            net.minecraft.class_2960.method_60655("wallet", "roulette_shell");

    /**
     * These stay null until register() assigns them the value each registration call returns.
     */
    public static RouletteTableBlock TABLE_BLOCK;
    public static RouletteShellBlock SHELL_BLOCK;
    public static net.minecraft.class_1792 TABLE_ITEM;
    public static net.minecraft.class_2591<RouletteTableBlockEntity> TABLE_BLOCK_ENTITY;

    public static void register() {
        // The settings copy an existing block's settings, adjust them, and carry a registry key
        // made from the same id used for registration.
        TABLE_BLOCK = net.minecraft.class_2378.method_10230(
                net.minecraft.class_7923.field_41175,
                TABLE_BLOCK_ID,
                new RouletteTableBlock(
                        net.minecraft.class_4970.class_2251.method_9630(
                                net.minecraft.class_2246.field_16336
                        ).method_9632(2.5f).method_22488()
                                .method_63500(net.minecraft.class_5321.method_29179(
                                        net.minecraft.class_7924.field_41254, TABLE_BLOCK_ID
                                ))
                )
        );

        // Uses settings identical to the table's, so the two blocks differ only in id and class.
        SHELL_BLOCK = net.minecraft.class_2378.method_10230(
                net.minecraft.class_7923.field_41175,
                SHELL_BLOCK_ID,
                new RouletteShellBlock(
                        net.minecraft.class_4970.class_2251.method_9630(
                                net.minecraft.class_2246.field_16336
                        ).method_9632(2.5f).method_22488()
                                .method_63500(net.minecraft.class_5321.method_29179(
                                        net.minecraft.class_7924.field_41254, SHELL_BLOCK_ID
                                ))
                )
        );

        // Reads TABLE_BLOCK, so it needs the block registration above to have run. Polymer shows
        // clients the third argument, a vanilla item, in place of this server-only item.
        TABLE_ITEM = net.minecraft.class_2378.method_10230(
                net.minecraft.class_7923.field_41178,
                TABLE_ITEM_ID,
                new eu.pb4.polymer.core.api.item.PolymerBlockItem(
                        TABLE_BLOCK,
                        new net.minecraft.class_1792.class_1793()
                                .method_63686(net.minecraft.class_5321.method_29179(
                                        net.minecraft.class_7924.field_41197, TABLE_ITEM_ID
                                )),
                        net.minecraft.class_1802.field_16313
                ) {
                    // Client-side model shown for the server-only item
                    public net.minecraft.class_2960 getPolymerItemModel(net.minecraft.class_1799 stack,
                            xyz.nucleoid.packettweaker.PacketContext ctx) {
                        return net.minecraft.class_2960.method_60655("wallet", "roulette_table");
                    }
                }
        );

        // The type is bound only to TABLE_BLOCK, so the shell block gets no block entity from it.
        TABLE_BLOCK_ENTITY = net.minecraft.class_2378.method_10230(
                net.minecraft.class_7923.field_41181,
                net.minecraft.class_2960.method_60655("wallet", "roulette_table"),
                net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder
                        .create(RouletteTableBlockEntity::new, TABLE_BLOCK)
                        .build()
        );

        // Passes the already registered type to Polymer, so this call needs the assignment above.
        eu.pb4.polymer.core.api.block.PolymerBlockUtils.registerBlockEntity(TABLE_BLOCK_ENTITY);
    }

    public static void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        dispatcher.register(net.minecraft.class_2170.method_9247("wallet")
                .then(net.minecraft.class_2170.method_9247("roulette")
                        .requires(net.minecraft.class_2170.method_71774(net.minecraft.class_2170.field_31839))
                        .then(net.minecraft.class_2170.method_9247("give")
                                .then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
                                        .executes(RouletteRegistry::cmdGive))
                        )
                )
        );
    }

    /**
     * Resolves the player argument and builds one TABLE_ITEM stack. If inventory insertion reports
     * false, the same stack is dropped at the player instead. Feedback is then sent either way.
     */
    private static int cmdGive(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.class_3222 target = net.minecraft.class_2186.method_9315(ctx, "player");
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(TABLE_ITEM);
        if (!target.method_31548().method_7394(stack)) {
            target.method_7328(stack, false);
        }
        ctx.getSource().method_9226(
                () -> net.minecraft.class_2561.method_43470("Gave " + target.method_5477().getString() + " a roulette table."),
                true
        );
        // Brigadier takes this as the command's result count. It is 1 because one player is
        // served.
        return 1;
    }
}
