/*
 * Builds the client-side models for the blackjack table once, then hands them out to the block
 * classes on request. init asks PolymerBlockResourceUtils for one FULL_BLOCK model state for the
 * centre block in each of four facings, and one for each of the eight surrounding shell parts in
 * each facing, and stores them in TABLE_STATES and SHELL_STATES. It then logs whether the bundled
 * fallback assets are complete and, when PolymerRuntimeAssets allows it, adds the mod's assets to
 * the Polymer resource pack. getTableBlockState and getShellBlockState only read those arrays, so
 * they depend on init having run first; until then they return a default state of a fixed
 * class_2246 block.
 */
package com.wallet.blackjack.resource;

import com.wallet.WalletMod;
import com.wallet.blackjack.BlackjackTableBlock;
import com.wallet.blackjack.BlackjackTableMultiblock;
import com.wallet.blackjack.BlackjackTableShellBlock;
import com.wallet.common.PolymerRuntimeAssets;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Requests Polymer block models for the blackjack table.
 * Each table part and facing is assigned its own client-side block model.
 */
public final class BlackjackResourceSetup {
    private static final String NS = "wallet";
    /**
     * One entry per facing, indexed by facingIndex; each stays null until init fills it.
     */
    private static final class_2680[] TABLE_STATES = new class_2680[4];
    /**
     * Indexed [localX + 1][localZ + 1][facingIndex], so local offsets -1..1 land on 0..2. The
     * centre slot [1][1] is never filled because init skips it.
     */
    private static final class_2680[][][] SHELL_STATES = new class_2680[3][3][4];

    private BlackjackResourceSetup() {}

    public static void init() {
        BlackjackAssetBundle.assets();
        // The status is used only for the log messages below; the models are requested whether or
        // not the fallback is complete.
        BlackjackAssetBundle.BundledAssetStatus fallbackStatus = BlackjackAssetBundle.inspectBundledAssets(BlackjackResourceSetup.class.getClassLoader());
        class_2960 centerModelId = class_2960.method_60655(NS, "block/blackjack_table_center");
        class_2960 frontEdgeModelId = class_2960.method_60655(NS, "block/blackjack_table_front_edge");
        class_2960 sideEdgeModelId = class_2960.method_60655(NS, "block/blackjack_table_side_edge");
        class_2960 leftSideEdgeModelId = class_2960.method_60655(NS, "block/blackjack_table_left_side_edge");
        class_2960 rightSideEdgeModelId = class_2960.method_60655(NS, "block/blackjack_table_right_side_edge");
        class_2960 dealerCornerModelId = class_2960.method_60655(NS, "block/blackjack_table_dealer_corner");
        class_2960 leftDealerCornerModelId = class_2960.method_60655(NS, "block/blackjack_table_left_dealer_corner");
        class_2960 rightDealerCornerModelId = class_2960.method_60655(NS, "block/blackjack_table_right_dealer_corner");
        class_2960 playerCornerModelId = class_2960.method_60655(NS, "block/blackjack_table_player_corner");
        class_2960 leftPlayerCornerModelId = class_2960.method_60655(NS, "block/blackjack_table_left_player_corner");
        class_2960 rightPlayerCornerModelId = class_2960.method_60655(NS, "block/blackjack_table_right_player_corner");

        // facingIndex maps each of these four constants to a distinct index 0..3, so every slot of
        // TABLE_STATES is filled.
        for (class_2350 facing : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}) {
            int facingIndex = facingIndex(facing);
            // This rotation turns the whole table. It is used as is for the centre block and added
            // to each shell part's own base rotation.
            int tableRotation = BlackjackTableMultiblock.modelRotationDegrees(facing);

            // The rotation values passed are 0 and tableRotation.
            TABLE_STATES[facingIndex] = PolymerBlockResourceUtils.requestBlock(
                    BlockModelType.FULL_BLOCK,
                    PolymerBlockModel.of(centerModelId, 0, tableRotation)
            );

            for (int localX = -1; localX <= 1; localX++) {
                for (int localZ = -1; localZ <= 1; localZ++) {
                    // The centre offset is the table block itself, whose state is kept in
                    // TABLE_STATES rather than in the shell array.
                    if (localX == 0 && localZ == 0) {
                        continue;
                    }
                    class_2960 modelId = modelIdForPart(
                            localX,
                            localZ,
                            frontEdgeModelId,
                            sideEdgeModelId,
                            leftSideEdgeModelId,
                            rightSideEdgeModelId,
                            dealerCornerModelId,
                            leftDealerCornerModelId,
                            rightDealerCornerModelId,
                            playerCornerModelId,
                            leftPlayerCornerModelId,
                            rightPlayerCornerModelId
                    );
                    // The modulo keeps the sum below 360. For example, a right side edge (base 90)
                    // with a tableRotation of 270 gives 360 % 360 = 0.
                    int rotation = (baseRotationForPart(localX, localZ) + tableRotation) % 360;
                    // The +1 shift converts the -1..1 offsets into array indices 0..2.
                    SHELL_STATES[localX + 1][localZ + 1][facingIndex] = PolymerBlockResourceUtils.requestBlock(
                            BlockModelType.FULL_BLOCK,
                            PolymerBlockModel.of(modelId, 0, rotation)
                    );
                }
            }
        }

        // This branch only decides whether to log at debug or warn level. It has no effect on the
        // models requested above.
        if (fallbackStatus.hasCompleteFallback()) {
            WalletMod.LOGGER.debug(
                    "Blackjack fallback assets bundled: {}/{} files present.",
                    fallbackStatus.presentAssets(),
                    fallbackStatus.totalAssets()
            );
        } else {
            WalletMod.LOGGER.warn(
                    "Blackjack fallback assets incomplete: {}/{} files present. Missing samples: {}",
                    fallbackStatus.presentAssets(),
                    fallbackStatus.totalAssets(),
                    String.join(", ", fallbackStatus.missingSamples())
            );
        }

        // When the check allows it, the namespace's assets are added to the pack and the pack is
        // marked as required.
        if (PolymerRuntimeAssets.shouldRegisterResourcePack()) {
            PolymerResourcePackUtils.addModAssets(NS);
            PolymerResourcePackUtils.markAsRequired();
        }
    }

    /**
     * The table block's FACING picks the cached state. If init has not run yet, the slot is null
     * and the class_2246 default state is returned instead.
     */
    public static class_2680 getTableBlockState(class_2680 tableState) {
        int idx = facingIndex(tableState.method_11654(BlackjackTableBlock.FACING));
        class_2680 state = TABLE_STATES[idx];
        return state != null ? state : class_2246.field_9980.method_9564();
    }

    /**
     * LOCAL_X and LOCAL_Z are used directly as indices, so they must already be in 0..2 and are
     * not the -1..1 offsets used in init. A shell reporting 1,1 hits the empty centre slot and
     * gets the fallback state.
     */
    public static class_2680 getShellBlockState(class_2680 shellState) {
        int localX = shellState.method_11654(BlackjackTableShellBlock.LOCAL_X);
        int localZ = shellState.method_11654(BlackjackTableShellBlock.LOCAL_Z);
        int facingIndex = facingIndex(shellState.method_11654(BlackjackTableShellBlock.FACING));
        class_2680 state = SHELL_STATES[localX][localZ][facingIndex];
        return state != null ? state : class_2246.field_10161.method_9564();
    }

    /**
     * Any class_2350 value other than these four falls back to index 0, the same slot as
     * field_11043.
     */
    private static int facingIndex(class_2350 dir) {
        return switch (dir) {
            case field_11043 -> 0;
            case field_11034 -> 1;
            case field_11035 -> 2;
            case field_11039 -> 3;
            default -> 0;
        };
    }

    /**
     * Edges take 0, 90, 180 or 270 according to their side. Corners go in the same order: (-1,-1)
     * gives 0, (1,-1) gives 90, (1,1) gives 180, and (-1,1) falls through to 270. Checks are tried
     * in order, and the first match wins.
     */
    private static int baseRotationForPart(int localX, int localZ) {
        if (localX == 0 && localZ < 0) {
            return 0;
        }
        if (localX > 0 && localZ == 0) {
            return 90;
        }
        if (localX == 0 && localZ > 0) {
            return 180;
        }
        if (localX < 0 && localZ == 0) {
            return 270;
        }
        if (localX < 0 && localZ < 0) {
            return 0;
        }
        if (localX > 0 && localZ < 0) {
            return 90;
        }
        if (localX > 0 && localZ > 0) {
            return 180;
        }
        return 270;
    }

    /**
     * Picks a model by the signs of the offset. (0,+) takes the front edge, (±,0) takes the left
     * or right side edge, and each diagonal quadrant takes its own dealer or player corner. The
     * back-centre offset (0,-1) matches none of these and reaches the last line, where localZ < 0
     * returns dealerCornerModelId.
     */
    private static class_2960 modelIdForPart(
            int localX,
            int localZ,
            class_2960 frontEdgeModelId,
            class_2960 sideEdgeModelId,
            class_2960 leftSideEdgeModelId,
            class_2960 rightSideEdgeModelId,
            class_2960 dealerCornerModelId,
            class_2960 leftDealerCornerModelId,
            class_2960 rightDealerCornerModelId,
            class_2960 playerCornerModelId,
            class_2960 leftPlayerCornerModelId,
            class_2960 rightPlayerCornerModelId
    ) {
        if (localX == 0 && localZ > 0) {
            return frontEdgeModelId;
        }
        if (localZ == 0 && localX < 0) {
            return leftSideEdgeModelId;
        }
        if (localZ == 0 && localX > 0) {
            return rightSideEdgeModelId;
        }
        if (localX < 0 && localZ < 0) {
            return leftDealerCornerModelId;
        }
        if (localX > 0 && localZ < 0) {
            return rightDealerCornerModelId;
        }
        if (localX < 0 && localZ > 0) {
            return leftPlayerCornerModelId;
        }
        if (localX > 0 && localZ > 0) {
            return rightPlayerCornerModelId;
        }
        if (localZ == 0 && localX != 0) {
            return sideEdgeModelId;
        }
        return localZ < 0 ? dealerCornerModelId : playerCornerModelId;
    }
}
