/*
 * Builds the poker table's look from a 5 by 3 cell footprint. init asks Polymer for a block state
 * for each of four facings: one set for the centre cell and one set for each other used cell.
 * generatedAssets builds the matching blockstate JSON, block models and PNG textures in memory.
 * The two getters map a placed block's properties back to those requested states, or to plain
 * class_2246 states when nothing was stored. Each cell's top texture is cut from one shared
 * drawing, so the felt pattern runs unbroken across cells. Until init has run, the getters return
 * only fallbacks.
 */
package com.wallet.poker;

import com.wallet.common.PolymerRuntimeAssets;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public final class PokerResourceSetup {
    private static final String NS = "wallet";
    /**
     * Local x runs 0..4 and local z runs 0..2, which gives 15 cells.
     */
    private static final int TABLE_WIDTH = 5;
    private static final int TABLE_DEPTH = 3;
    /**
     * This is the pixel edge of one cell's texture, so the top atlas is 5x16 by 3x16, or 80x48
     * pixels.
     */
    private static final int SEGMENT_SIZE = 16;
    /**
     * The centre cell (2,1) is backed by TABLE_STATES, not SHELL_STATES.
     */
    private static final int CORE_X = 2;
    private static final int CORE_Z = 1;
    /**
     * Cell (2,0) gets no model, texture or requested state.
     */
    private static final int NOTCH_X = 2;
    private static final int NOTCH_Z = 0;
    /**
     * The slot comes from facingIndex: 0..3 for field_11043, field_11034, field_11035 and
     * field_11039.
     */
    private static final class_2680[] TABLE_STATES = new class_2680[4];
    /**
     * This is indexed as [localX][localZ][facingIndex]. The notch and core slots stay null, so
     * lookups for them fall back.
     */
    private static final class_2680[][][] SHELL_STATES = new class_2680[TABLE_WIDTH][TABLE_DEPTH][4];

    private PokerResourceSetup() {
    }

    /**
     * Requests 4 table states plus 13 shell cells x 4 facings, which is 52 shell states.
     */
    public static void init() {
        for (class_2350 facing : new class_2350[]{
                class_2350.field_11043,
                class_2350.field_11034,
                class_2350.field_11035,
                class_2350.field_11039
        }) {
            int facingIndex = facingIndex(facing);
            // The y rotation here comes from PokerTableMultiblock, while the generated blockstate
            // JSON uses rotationDegrees and fixed values.
            int rotation = PokerTableMultiblock.modelRotationDegrees(facing);
            TABLE_STATES[facingIndex] = PolymerBlockResourceUtils.requestBlock(
                    BlockModelType.FULL_BLOCK,
                    PolymerBlockModel.of(modelIdForPart(CORE_X, CORE_Z), 0, rotation)
            );
            for (int localX = 0; localX < TABLE_WIDTH; localX++) {
                for (int localZ = 0; localZ < TABLE_DEPTH; localZ++) {
                    if (!isShellPart(localX, localZ)) {
                        continue;
                    }
                    SHELL_STATES[localX][localZ][facingIndex] = PolymerBlockResourceUtils.requestBlock(
                            BlockModelType.FULL_BLOCK,
                            PolymerBlockModel.of(modelIdForPart(localX, localZ), 0, rotation)
                    );
                }
            }
        }
        // The state requests above run whether or not this check passes. Only adding the wallet
        // asset folder to the pack depends on it.
        if (!PolymerRuntimeAssets.shouldRegisterResourcePack()) {
            return;
        }
        PolymerResourcePackUtils.addModAssets(NS);
    }

    /**
     * Keys are paths under assets/wallet/, and the LinkedHashMap keeps insertion order. The map
     * holds 2 blockstates, a model and a top texture for each of the 14 used cells, and the shared
     * side and bottom textures: 32 entries in all.
     */
    public static Map<String, byte[]> generatedAssets() {
        Map<String, byte[]> assets = new LinkedHashMap<>();
        assets.put(assetPath("blockstates/poker_table.json"), tableBlockstate());
        assets.put(assetPath("blockstates/poker_table_shell.json"), shellBlockstate());
        BufferedImage atlas = generateTopAtlas();
        for (int localX = 0; localX < TABLE_WIDTH; localX++) {
            for (int localZ = 0; localZ < TABLE_DEPTH; localZ++) {
                // Only the notch is skipped, so the core cell still gets a model and texture,
                // which the table blockstate refers to.
                if (!isUsedPart(localX, localZ)) {
                    continue;
                }
                String modelName = modelName(localX, localZ);
                String topTexture = "block/" + textureName(localX, localZ);
                assets.put(assetPath("models/block/" + modelName + ".json"), blockModel(topTexture, "block/poker_table_side", "block/poker_table_bottom"));
                // For example, cell (4,2) cuts pixels x 64..79 and y 32..47 from the atlas.
                assets.put(assetPath("textures/block/" + textureName(localX, localZ) + ".png"), slicePng(atlas, localX * SEGMENT_SIZE, localZ * SEGMENT_SIZE, SEGMENT_SIZE, SEGMENT_SIZE));
            }
        }
        assets.put(assetPath("textures/block/poker_table_side.png"), generateSideTexture());
        assets.put(assetPath("textures/block/poker_table_bottom.png"), generateBottomTexture());
        return assets;
    }

    /**
     * The facing read through PokerTableBlock.FACING picks the slot, and unmapped facings land in
     * slot 0. A null slot, as before init, yields field_10367's default state.
     */
    public static class_2680 getTableBlockState(class_2680 state) {
        class_2680 result = TABLE_STATES[facingIndex(state.method_11654(PokerTableBlock.FACING))];
        return result != null ? result : class_2246.field_10367.method_9564();
    }

    public static class_2680 getShellBlockState(class_2680 state) {
        // LOCAL_X must stay within 0..4 and LOCAL_Z within 0..2, or the array index throws.
        int localX = state.method_11654(PokerTableShellBlock.LOCAL_X);
        int localZ = state.method_11654(PokerTableShellBlock.LOCAL_Z);
        class_2680 result = SHELL_STATES[localX][localZ][facingIndex(state.method_11654(PokerTableShellBlock.FACING))];
        // Core and notch cells never get shell states, so they always reach the fallback.
        return result != null ? result : fallbackShellState(localX, localZ);
    }

    /**
     * Gives four variants that all point at poker_table_2_1 and differ only in y rotation.
     */
    private static byte[] tableBlockstate() {
        return """
                {
                  "variants": {
                    "facing=south": { "model": "wallet:block/%1$s", "y": 0 },
                    "facing=west": { "model": "wallet:block/%1$s", "y": 90 },
                    "facing=north": { "model": "wallet:block/%1$s", "y": 180 },
                    "facing=east": { "model": "wallet:block/%1$s", "y": 270 }
                  }
                }
                """.formatted(modelName(CORE_X, CORE_Z)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Emits 13 cells x 4 facings, or 52 variants. The first flag puts commas only between entries,
     * so the JSON has no trailing comma.
     */
    private static byte[] shellBlockstate() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        builder.append("  \"variants\": {\n");
        boolean first = true;
        for (int localX = 0; localX < TABLE_WIDTH; localX++) {
            for (int localZ = 0; localZ < TABLE_DEPTH; localZ++) {
                if (!isShellPart(localX, localZ)) {
                    continue;
                }
                for (class_2350 facing : new class_2350[]{class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034}) {
                    if (!first) {
                        builder.append(",\n");
                    }
                    first = false;
                    builder.append("    \"local_x=").append(localX).append(",local_z=").append(localZ).append(",facing=").append(facing.method_10151()).append("\": { ")
                            .append("\"model\": \"wallet:block/").append(modelName(localX, localZ)).append("\", ")
                            .append("\"y\": ").append(rotationDegrees(facing)).append(" }");
                }
            }
        }
        builder.append("\n  }\n");
        builder.append("}\n");
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The parent is cube_bottom_top, and every texture is prefixed with the wallet namespace, so
     * callers pass bare paths such as block/poker_table_side.
     */
    private static byte[] blockModel(String topTexture, String sideTexture, String bottomTexture) {
        return """
                {
                  "parent": "minecraft:block/cube_bottom_top",
                  "textures": {
                    "top": "%1$s:%2$s",
                    "side": "%1$s:%3$s",
                    "bottom": "%1$s:%4$s"
                  }
                }
                """.formatted(NS, topTexture, sideTexture, bottomTexture).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Draws the whole top once so that the cut cells line up. The notch area is drawn too but
     * never sliced.
     */
    private static BufferedImage generateTopAtlas() {
        int width = SEGMENT_SIZE * TABLE_WIDTH;
        int height = SEGMENT_SIZE * TABLE_DEPTH;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        Color railDark = color(0x3C2616);
        Color rail = color(0x5D3920);
        Color railEdge = color(0x7A4D2D);
        Color feltShadow = color(0x0E4A33);
        Color felt = color(0x176347);
        Color line = color(0xEAD7A0);
        Color accent = color(0xB78939);
        Color plaque = color(0x3A2515);

        // Draws the frame: a 2-pixel dark border, a lighter fill, then a one-pixel outline at
        // inset 1 that covers pixels 1..78 across and 1..46 down.
        g2.setColor(railDark);
        g2.fillRect(0, 0, width, height);
        g2.setColor(rail);
        g2.fillRect(2, 2, width - 4, height - 4);
        g2.setColor(railEdge);
        g2.drawRect(1, 1, width - 3, height - 3);

        RoundRectangle2D.Double feltBody = new RoundRectangle2D.Double(11, 16, width - 22, height - 20, 24, 24);
        RoundRectangle2D.Double leftDealerWing = new RoundRectangle2D.Double(11, 9, 20, 14, 14, 14);
        RoundRectangle2D.Double rightDealerWing = new RoundRectangle2D.Double(width - 31, 9, 20, 14, 14, 14);
        // Each shape is filled in the shadow tone, then again in felt 2 pixels in. This leaves a
        // dark rim all round the large body, but only on the top and outer side of each small
        // shape.
        g2.setColor(feltShadow);
        g2.fill(feltBody);
        g2.fill(leftDealerWing);
        g2.fill(rightDealerWing);
        g2.setColor(felt);
        g2.fill(new RoundRectangle2D.Double(13, 18, width - 26, height - 24, 22, 22));
        g2.fill(new RoundRectangle2D.Double(13, 11, 18, 12, 12, 12));
        g2.fill(new RoundRectangle2D.Double(width - 31, 11, 18, 12, 12, 12));

        g2.setColor(line);
        g2.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Right-hand arcs mirror the left ones about x = 40. The arc at x 9, width 20 ends at 29,
        // so its partner starts at 80 - 29 = 51, and start angle 100 with sweep 160 mirrors to -80
        // with the same sweep.
        g2.drawArc(9, 22, 20, 16, 100, 160);
        g2.drawArc(18, 15, 18, 16, 112, 136);
        g2.drawArc(27, 13, 18, 16, 123, 114);
        g2.drawArc(width - 45, 13, 18, 16, -57, 114);
        g2.drawArc(width - 36, 15, 18, 16, -68, 136);
        g2.drawArc(width - 29, 22, 20, 16, -80, 160);
        g2.draw(new RoundRectangle2D.Double(24, 18, width - 48, 10, 8, 8));
        for (int i = 0; i < 5; i++) {
            int cardX = 28 + i * 8;
            g2.draw(new RoundRectangle2D.Double(cardX, 20, 6, 7, 2, 2));
        }

        g2.setColor(accent);
        g2.fill(new RoundRectangle2D.Double(31, 11, width - 62, 6, 5, 5));
        g2.setColor(plaque);
        g2.fill(new RoundRectangle2D.Double(33, 12, width - 66, 4, 4, 4));
        g2.setColor(line);
        g2.drawOval(18, 8, 7, 7);
        g2.drawOval(width - 25, 8, 7, 7);

        g2.dispose();
        return image;
    }

    /**
     * Every cell shares this side texture: dark columns at x 0, 4, 8 and 12, a light row at y 2, a
     * felt band in rows 4..8 inset one pixel, and dark rows 13..14.
     */
    private static byte[] generateSideTexture() {
        BufferedImage image = new BufferedImage(SEGMENT_SIZE, SEGMENT_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        Color rail = color(0x5D3920);
        Color railDark = color(0x3C2616);
        Color railLight = color(0x7A4D2D);
        Color felt = color(0x176347);
        g2.setColor(rail);
        g2.fillRect(0, 0, SEGMENT_SIZE, SEGMENT_SIZE);
        g2.setColor(railDark);
        for (int x = 0; x < SEGMENT_SIZE; x += 4) {
            g2.fillRect(x, 0, 1, SEGMENT_SIZE);
        }
        g2.setColor(railLight);
        g2.fillRect(0, 2, SEGMENT_SIZE, 1);
        g2.setColor(felt);
        g2.fillRect(1, 4, SEGMENT_SIZE - 2, 5);
        g2.setColor(railDark);
        g2.fillRect(0, SEGMENT_SIZE - 3, SEGMENT_SIZE, 2);
        g2.dispose();
        return pngBytes(image);
    }

    /**
     * Dark rows at y 0, 4, 8 and 12 alternate with light rows at y 2, 6, 10 and 14 over the base
     * wood colour.
     */
    private static byte[] generateBottomTexture() {
        BufferedImage image = new BufferedImage(SEGMENT_SIZE, SEGMENT_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        Color wood = color(0x684223);
        Color woodDark = color(0x4A2F19);
        Color woodLight = color(0x82512B);
        g2.setColor(wood);
        g2.fillRect(0, 0, SEGMENT_SIZE, SEGMENT_SIZE);
        g2.setColor(woodDark);
        for (int y = 0; y < SEGMENT_SIZE; y += 4) {
            g2.fillRect(0, y, SEGMENT_SIZE, 1);
        }
        g2.setColor(woodLight);
        for (int y = 2; y < SEGMENT_SIZE; y += 4) {
            g2.fillRect(0, y, SEGMENT_SIZE, 1);
        }
        g2.dispose();
        return pngBytes(image);
    }

    /**
     * Copies the width x height region at (x, y) in the atlas to the origin of a new image, then
     * encodes it.
     */
    private static byte[] slicePng(BufferedImage atlas, int x, int y, int width, int height) {
        BufferedImage slice = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = slice.createGraphics();
        g2.drawImage(atlas, 0, 0, width, height, x, y, x + width, y + height, null);
        g2.dispose();
        return pngBytes(slice);
    }

    /**
     * An encoding failure becomes an unchecked IllegalStateException that propagates out of
     * generatedAssets.
     */
    private static byte[] pngBytes(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to encode poker texture", e);
        }
    }

    /**
     * ORs in a full alpha byte so every colour is opaque; for example, 0x176347 becomes
     * 0xFF176347.
     */
    private static Color color(int rgb) {
        return new Color(0xFF000000 | rgb, true);
    }

    /**
     * Corners (0,0), (4,0), (0,2) and (4,2) get field_10374. Cells with z >= 1 and x 1..3 get
     * field_10367, the same as the table fallback. The rest, such as (1,0) or (0,1), get
     * field_10075.
     */
    private static class_2680 fallbackShellState(int localX, int localZ) {
        boolean corner = (localX == 0 || localX == TABLE_WIDTH - 1) && (localZ == 0 || localZ == TABLE_DEPTH - 1);
        if (corner) {
            return class_2246.field_10374.method_9564();
        }
        boolean felt = localZ >= 1 && localX >= 1 && localX <= TABLE_WIDTH - 2;
        return felt ? class_2246.field_10367.method_9564() : class_2246.field_10075.method_9564();
    }

    // Every used cell except the core, which is rendered by the table block itself.
    private static boolean isShellPart(int localX, int localZ) {
        return isUsedPart(localX, localZ) && !(localX == CORE_X && localZ == CORE_Z);
    }

    // The notch cell of the footprint is left empty.
    private static boolean isUsedPart(int localX, int localZ) {
        return !(localX == NOTCH_X && localZ == NOTCH_Z);
    }

    /**
     * Produces wallet:block/poker_table_X_Z, which matches where generatedAssets writes the model;
     * for example, (4,2) gives poker_table_4_2.
     */
    private static class_2960 modelIdForPart(int localX, int localZ) {
        return class_2960.method_60655(NS, "block/" + modelName(localX, localZ));
    }

    private static String modelName(int localX, int localZ) {
        return "poker_table_" + localX + "_" + localZ;
    }

    private static String textureName(int localX, int localZ) {
        return "poker_table_" + localX + "_" + localZ;
    }

    /**
     * Any other direction falls to index 0 and shares field_11043's slot.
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
     * Gives the y rotation written into the shell blockstate, and 0 for any other direction.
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

    private static String assetPath(String relativePath) {
        return "assets/" + NS + "/" + relativePath;
    }
}
