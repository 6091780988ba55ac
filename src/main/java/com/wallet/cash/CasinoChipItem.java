/*
 * A chip item that carries a fixed dollar denomination, which CasinoChipHelper reads when counting
 * and removing chips. Through Polymer it is sent to clients as field_8407, with its own model id
 * and a display name tinted by denomination tier. Used on a blackjack table or its shell, it
 * resolves the table's core position and forwards the interaction to
 * BlackjackTableBlock.interactWithTable.
 */
package com.wallet.cash;

import com.wallet.blackjack.BlackjackRegistry;
import com.wallet.blackjack.BlackjackTableBlock;
import com.wallet.blackjack.BlackjackTableMultiblock;

import eu.pb4.polymer.core.api.item.PolymerItem;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_9334;

import xyz.nucleoid.packettweaker.PacketContext;

public final class CasinoChipItem extends class_1792 implements PolymerItem {
    private final long denomination;
    private final class_2960 modelId;

    public CasinoChipItem(class_1792.class_1793 properties, long denomination, class_2960 modelId) {
        super(properties);
        this.denomination = denomination;
        this.modelId = modelId;
    }

    public long denomination() {
        return denomination;
    }

    /**
     * Formats the denomination with a dollar sign, so 25 becomes "$25".
     */
    public String displayValue() {
        return "$" + denomination;
    }

    /**
     * Clients receive this vanilla item in place of the chip, and modelId then picks its
     * appearance.
     */
    @Override
    public class_1792 getPolymerItem(class_1799 stack, PacketContext context) {
        return class_1802.field_8407;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 stack, PacketContext context) {
        return modelId;
    }

    /**
     * Shell blocks are mapped to their core through BlackjackTableMultiblock.findCore, so every
     * part of a table acts as one. A null user or an unresolved core returns field_5811, and any
     * other block falls through to the default behaviour.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        class_2338 clickedPos = context.method_8037();
        class_2680 state = level.method_8320(clickedPos);
        if (state.method_27852(BlackjackRegistry.TABLE_BLOCK) || state.method_27852(BlackjackRegistry.TABLE_SHELL_BLOCK)) {
            if (context.method_8036() == null) {
                return class_1269.field_5811;
            }

            class_2338 corePos = state.method_27852(BlackjackRegistry.TABLE_BLOCK)
                ? clickedPos
                : BlackjackTableMultiblock.findCore(level, clickedPos, state);
            if (corePos == null) {
                return class_1269.field_5811;
            }

            // When method_8608 is true the interaction stops here with field_5812, so the table
            // logic runs only where it is false.
            if (level.method_8608()) {
                return class_1269.field_5812;
            }
            // Rebuilds a hit result from the context's values, keeping the clicked position rather
            // than the core as its block position.
            class_3965 hit = new class_3965(
                context.method_17698(),
                context.method_8038(),
                clickedPos,
                context.method_17699()
            );
            return BlackjackTableBlock.interactWithTable(level, corePos, context.method_8036(), hit, context.method_20287());
        }
        return super.method_7884(context);
    }

    /**
     * Replaces the sent stack's field_50239 component with the item's translated name, coloured by
     * chipColor, so each denomination tier shows a distinct name colour.
     */
    @Override
    public void modifyBasePolymerItemStack(class_1799 base, class_1799 original, PacketContext context) {
        base.method_57379(
            class_9334.field_50239,
            class_2561.method_43471(this.method_7876())
                .method_27694(style -> style.method_10977(chipColor()).method_10978(false))
        );
    }

    /**
     * Upper bounds are inclusive: 1 and below, up to 10, up to 25, up to 100, then everything
     * above. For example, 50 falls in the fourth tier and 500 in the last.
     */
    private class_124 chipColor() {
        if (denomination <= 1L) {
            return class_124.field_1068;
        }
        if (denomination <= 10L) {
            return class_124.field_1078;
        }
        if (denomination <= 25L) {
            return class_124.field_1060;
        }
        if (denomination <= 100L) {
            return class_124.field_1065;
        }
        return class_124.field_1075;
    }
}
