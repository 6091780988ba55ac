/*
 * Sets up the roulette table's appearance as Polymer blocks and produces the asset files it needs.
 * init requests one transparent block state per facing for the center, wheel and betting models
 * and caches them in arrays. getTableBlockState and getShellBlockState read those arrays to map a
 * real state to its display state, so init must run first; until then both return the fallback
 * state. generatedAssets assembles the blockstate JSON, the RouletteModelGenerator models and the
 * textures into a map from path to bytes under the wallet namespace.
 */
package com.wallet.roulette.resource;

import com.wallet.common.PolymerRuntimeAssets;
import com.wallet.roulette.RouletteShellBlock;
import com.wallet.roulette.RouletteTableBlock;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Registers Polymer block states and returns generated asset data using Polymer-owned setup.
 */
public final class RouletteResourceSetup {

    private static final String NS = "wallet";

    /**
     * Indexed by facingIndex and filled by init, one entry per listed facing.
     */
    private static final class_2680[] TABLE_STATES = new class_2680[4];
    /**
     * Indexed [localZ][facingIndex]; init fills rows 0 and 2 only, so row 1 stays null and a shell
     * with localZ 1 resolves to the fallback state.
     */
    private static final class_2680[][] SHELL_STATES = new class_2680[3][4];

    private RouletteResourceSetup() {}

    public static void init() {
        class_2960 centerModelId = class_2960.method_60655(NS, "block/roulette_table_center");
        class_2960 wheelModelId = class_2960.method_60655(NS, "block/roulette_table_wheel");
        class_2960 bettingModelId = class_2960.method_60655(NS, "block/roulette_table_betting");

        // Each facing gets its model rotated by rotationDegrees and stored under facingIndex, so a
        // lookup for the same direction reads back the same slot.
        for (class_2350 facing : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}) {
            int rotation = rotationDegrees(facing);
            int facingIndex = facingIndex(facing);

            TABLE_STATES[facingIndex] = PolymerBlockResourceUtils.requestBlock(
                    BlockModelType.TRANSPARENT_BLOCK,
                    PolymerBlockModel.of(centerModelId, 0, rotation)
            );

            SHELL_STATES[0][facingIndex] = PolymerBlockResourceUtils.requestBlock(
                    BlockModelType.TRANSPARENT_BLOCK,
                    PolymerBlockModel.of(wheelModelId, 0, rotation)
            );
            SHELL_STATES[2][facingIndex] = PolymerBlockResourceUtils.requestBlock(
                    BlockModelType.TRANSPARENT_BLOCK,
                    PolymerBlockModel.of(bettingModelId, 0, rotation)
            );
        }
        // Block states are requested whatever this check returns; only adding the mod's assets to
        // the resource pack depends on it.
        if (!PolymerRuntimeAssets.shouldRegisterResourcePack()) {
            return;
        }
        PolymerResourcePackUtils.addModAssets(NS);
    }

    /**
     * A LinkedHashMap keeps entries in insertion order; a later put with an existing path replaces
     * the earlier bytes. A texture key "x" is stored under assets/wallet/textures/block/x.png.
     */
    public static Map<String, byte[]> generatedAssets() {
        Map<String, byte[]> assets = new LinkedHashMap<>();

        assets.put(assetPath("blockstates/roulette_table.json"), tableBlockstate());
        assets.put(assetPath("blockstates/roulette_shell.json"), shellBlockstate());

        assets.put(assetPath("models/block/roulette_table.json"), RouletteModelGenerator.generateBlockModel());
        assets.put(assetPath("models/block/roulette_table_center.json"), RouletteModelGenerator.generateCenterSegmentModel());
        assets.put(assetPath("models/block/roulette_table_wheel.json"), RouletteModelGenerator.generateWheelSegmentModel());
        assets.put(assetPath("models/block/roulette_table_betting.json"), RouletteModelGenerator.generateBettingSegmentModel());
        assets.put(assetPath("models/item/roulette_table.json"), RouletteModelGenerator.generateItemModel());
        assets.put(assetPath("items/roulette_table.json"), RouletteModelGenerator.generateItemDefinition());

        for (Map.Entry<String, byte[]> entry : RouletteModelGenerator.generateTextures().entrySet()) {
            assets.put(assetPath("textures/block/" + entry.getKey() + ".png"), entry.getValue());
        }

        return assets;
    }

    /**
     * A null slot, for example before init has run, gives class_2246.field_16336's default state
     * instead of null.
     */
    public static class_2680 getTableBlockState(class_2680 state) {
        class_2680 result = TABLE_STATES[facingIndex(state.method_11654(RouletteTableBlock.FACING))];
        return result != null ? result : class_2246.field_16336.method_9564();
    }

    public static class_2680 getShellBlockState(class_2680 state) {
        int localZ = state.method_11654(RouletteShellBlock.LOCAL_Z);
        class_2680 result = SHELL_STATES[localZ][facingIndex(state.method_11654(RouletteShellBlock.FACING))];
        return result != null ? result : class_2246.field_16336.method_9564();
    }

    /**
     * Maps each facing to the center model with a y rotation of 0, 90, 180 or 270 degrees.
     */
    private static byte[] tableBlockstate() {
        return """
                {
                  "variants": {
                    "facing=south": { "model": "wallet:block/roulette_table_center", "y": 0 },
                    "facing=west": { "model": "wallet:block/roulette_table_center", "y": 90 },
                    "facing=north": { "model": "wallet:block/roulette_table_center", "y": 180 },
                    "facing=east": { "model": "wallet:block/roulette_table_center", "y": 270 }
                  }
                }
                """.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Shell variants pick the model by local_z (0 wheel, 1 center, 2 betting), each with the same
     * four facing rotations as the table.
     */
    private static byte[] shellBlockstate() {
        return """
                {
                  "variants": {
                    "local_z=0,facing=south": { "model": "wallet:block/roulette_table_wheel", "y": 0 },
                    "local_z=0,facing=west": { "model": "wallet:block/roulette_table_wheel", "y": 90 },
                    "local_z=0,facing=north": { "model": "wallet:block/roulette_table_wheel", "y": 180 },
                    "local_z=0,facing=east": { "model": "wallet:block/roulette_table_wheel", "y": 270 },
                    "local_z=1,facing=south": { "model": "wallet:block/roulette_table_center", "y": 0 },
                    "local_z=1,facing=west": { "model": "wallet:block/roulette_table_center", "y": 90 },
                    "local_z=1,facing=north": { "model": "wallet:block/roulette_table_center", "y": 180 },
                    "local_z=1,facing=east": { "model": "wallet:block/roulette_table_center", "y": 270 },
                    "local_z=2,facing=south": { "model": "wallet:block/roulette_table_betting", "y": 0 },
                    "local_z=2,facing=west": { "model": "wallet:block/roulette_table_betting", "y": 90 },
                    "local_z=2,facing=north": { "model": "wallet:block/roulette_table_betting", "y": 180 },
                    "local_z=2,facing=east": { "model": "wallet:block/roulette_table_betting", "y": 270 }
                  }
                }
                """.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A direction outside the four listed cases maps to 0 and shares the first slot.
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
     * The four listed directions get 180, 270, 0 and 90 degrees in case order; any other direction
     * gets 0.
     */
    private static int rotationDegrees(class_2350 facing) {
        return switch (facing) {
            case field_11043 -> 180;
            case field_11034 -> 270;
            case field_11035 -> 0;
            case field_11039 -> 90;
            default -> 0;
        };
    }

    /**
     * For example, assetPath("items/roulette_table.json") gives
     * "assets/wallet/items/roulette_table.json".
     */
    private static String assetPath(String relativePath) {
        return "assets/" + NS + "/" + relativePath;
    }
}
