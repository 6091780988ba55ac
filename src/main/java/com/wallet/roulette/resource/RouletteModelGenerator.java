/*
 * Produces the resources for a roulette table block: block and item model JSON as UTF-8 bytes, and
 * PNG textures painted with Java2D. Each JSON template is a text block in which every %1$s becomes
 * NS, so all texture and parent references share one namespace. generateTextures renders each
 * image and encodes it with TextureUtil.toPng, keyed by the same names the model JSON references.
 * The felt top is drawn as one tall field of two stacked squares at eight times the base
 * resolution, with cell numbers from RouletteLayout.displayedNumber; the center and betting tops
 * are its upper and lower halves, so the two blocks show one continuous layout.
 */
package com.wallet.roulette.resource;

import com.wallet.common.TextureUtil;
import com.wallet.roulette.RouletteLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static members; the private constructor below stops instances from being created.
 */
public final class RouletteModelGenerator {

    /**
     * Substituted for every %1$s in the JSON templates, so changing it moves all model, parent and
     * texture references at once.
     */
    private static final String NS = "wallet";
    /**
     * Plain textures are 64 pixels square; model UVs run 0 to 16, so one UV unit covers 4 pixels.
     */
    private static final int TEXTURE_SIZE = 64;
    /**
     * Felt drawing code works in 64-unit-wide design coordinates and scales them by this factor,
     * so one design unit is 8 pixels and the field textures are 512 pixels square.
     */
    private static final int FIELD_SCALE = 8;
    private static final int FIELD_TEXTURE_SIZE = TEXTURE_SIZE * FIELD_SCALE;

    /**
     * Colours are packed ARGB with a full alpha byte; color() keeps that alpha when turning them
     * into Color objects.
     */
    private static final int FELT = 0xFF1B5A39;
    private static final int FELT_DARK = 0xFF103421;
    private static final int FELT_PANEL = 0xFF1E6541;
    private static final int FELT_PANEL_ALT = 0xFF174F35;
    private static final int GOLD = 0xFFD0AB43;
    private static final int GOLD_DARK = 0xFF9E7A1E;
    private static final int WOOD = 0xFF5E3E22;
    private static final int WOOD_DARK = 0xFF402713;
    private static final int WOOD_LIGHT = 0xFF7A5636;
    private static final int RED = 0xFFB83A3D;
    private static final int BLACK = 0xFF202223;
    private static final int GREEN = 0xFF238A3D;
    private static final int IVORY = 0xFFF3E8C5;
    private static final int LINE = 0xFFE8D6A2;
    private static final int LINE_DARK = 0xFF7B6130;
    private static final int TEXT_RED = 0xFFFFE0DE;
    private static final int TEXT_BLACK = 0xFFF7F2DD;
    private static final int TEXT_GREEN = 0xFFE3F5DE;
    /**
     * Has 37 entries, each number 0 to 36 exactly once; the bowl texture places one pocket dot per
     * entry, in this order, clockwise from the top.
     */
    private static final int[] WHEEL_ORDER = {
            0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5,
            24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26
    };

    private RouletteModelGenerator() {}

    /**
     * Returns the same bytes as the center segment model.
     */
    public static byte[] generateBlockModel() {
        return generateCenterSegmentModel();
    }

    /**
     * Four cuboids in 0-16 block units: a base plate 2 high inset by 1, a 6-wide central leg up to
     * height 11, a 1-high skirt at 10 to 11 under the top, and a full 16 by 16 slab from 11 to 14
     * whose up face carries the felt top.
     */
    public static byte[] generateCenterSegmentModel() {
        String json = """
                {
                  "parent": "minecraft:block/block",
                  "textures": {
                    "particle": "%1$s:block/roulette_table_center_top",
                    "top": "%1$s:block/roulette_table_center_top",
                    "rail": "%1$s:block/roulette_table_rail",
                    "side": "%1$s:block/roulette_table_side",
                    "leg": "%1$s:block/roulette_table_leg",
                    "bottom": "%1$s:block/roulette_table_bottom"
                  },
                  "elements": [
                    {
                      "from": [1, 0, 1],
                      "to": [15, 2, 15],
                      "faces": {
                        "north": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "south": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "east": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "west": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 16]}
                      }
                    },
                    {
                      "from": [5, 2, 5],
                      "to": [11, 11, 11],
                      "faces": {
                        "north": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "south": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "east": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "west": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "up": {"texture": "#leg", "uv": [0, 0, 6, 6]}
                      }
                    },
                    {
                      "from": [1, 10, 1],
                      "to": [15, 11, 15],
                      "faces": {
                        "north": {"texture": "#rail", "uv": [1, 15, 15, 16]},
                        "south": {"texture": "#rail", "uv": [1, 15, 15, 16]},
                        "east": {"texture": "#rail", "uv": [1, 15, 15, 16]},
                        "west": {"texture": "#rail", "uv": [1, 15, 15, 16]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 16]}
                      }
                    },
                    {
                      "from": [0, 11, 0],
                      "to": [16, 14, 16],
                      "faces": {
                        "up": {"texture": "#top", "uv": [0, 0, 16, 16]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 16]},
                        "north": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "south": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "east": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "west": {"texture": "#rail", "uv": [0, 0, 16, 3]}
                      }
                    }
                  ]
                }
                """.formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Replaces the solid top with four frame bars 2.75 thick around an open 10.5-square middle, a
     * bowl slab sunk to 11.2-12.15 below the frame top at 14, and a 2 by 2 spindle at the center
     * up to 13.35; the leg is 8 wide here and there is no skirt. Each bar's up UV equals its own x
     * and z extent, so the frame texture reads as one image across the bars: the north bar spans z
     * 0 to 2.75 and samples v 0 to 2.75.
     */
    public static byte[] generateWheelSegmentModel() {
        String json = """
                {
                  "parent": "minecraft:block/block",
                  "textures": {
                    "particle": "%1$s:block/roulette_table_wheel_frame",
                    "frame": "%1$s:block/roulette_table_wheel_frame",
                    "bowl": "%1$s:block/roulette_table_wheel_bowl",
                    "rail": "%1$s:block/roulette_table_rail",
                    "side": "%1$s:block/roulette_table_side",
                    "leg": "%1$s:block/roulette_table_leg",
                    "bottom": "%1$s:block/roulette_table_bottom"
                  },
                  "elements": [
                    {
                      "from": [1, 0, 1],
                      "to": [15, 2, 15],
                      "faces": {
                        "north": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "south": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "east": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "west": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 16]}
                      }
                    },
                    {
                      "from": [4, 2, 4],
                      "to": [12, 11, 12],
                      "faces": {
                        "north": {"texture": "#leg", "uv": [0, 0, 8, 9]},
                        "south": {"texture": "#leg", "uv": [0, 0, 8, 9]},
                        "east": {"texture": "#leg", "uv": [0, 0, 8, 9]},
                        "west": {"texture": "#leg", "uv": [0, 0, 8, 9]},
                        "up": {"texture": "#leg", "uv": [0, 0, 8, 8]}
                      }
                    },
                    {
                      "from": [0, 11, 0],
                      "to": [16, 14, 2.75],
                      "faces": {
                        "up": {"texture": "#frame", "uv": [0, 0, 16, 2.75]},
                        "north": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "south": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "east": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "west": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 2.75]}
                      }
                    },
                    {
                      "from": [0, 11, 13.25],
                      "to": [16, 14, 16],
                      "faces": {
                        "up": {"texture": "#frame", "uv": [0, 13.25, 16, 16]},
                        "north": {"texture": "#rail", "uv": [1, 0, 15, 2]},
                        "south": {"texture": "#rail", "uv": [1, 0, 15, 2]},
                        "east": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "west": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "down": {"texture": "#bottom", "uv": [0, 13.25, 16, 16]}
                      }
                    },
                    {
                      "from": [0, 11, 2.75],
                      "to": [2.75, 14, 13.25],
                      "faces": {
                        "up": {"texture": "#frame", "uv": [0, 2.75, 2.75, 13.25]},
                        "north": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "south": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "east": {"texture": "#rail", "uv": [0, 0, 10.5, 3]},
                        "west": {"texture": "#rail", "uv": [0, 0, 10.5, 3]},
                        "down": {"texture": "#bottom", "uv": [0, 2.75, 2.75, 13.25]}
                      }
                    },
                    {
                      "from": [13.25, 11, 2.75],
                      "to": [16, 14, 13.25],
                      "faces": {
                        "up": {"texture": "#frame", "uv": [13.25, 2.75, 16, 13.25]},
                        "north": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "south": {"texture": "#rail", "uv": [0, 0, 2.75, 3]},
                        "east": {"texture": "#rail", "uv": [0, 0, 10.5, 3]},
                        "west": {"texture": "#rail", "uv": [0, 0, 10.5, 3]},
                        "down": {"texture": "#bottom", "uv": [13.25, 2.75, 16, 13.25]}
                      }
                    },
                    {
                      "from": [2.75, 11.2, 2.75],
                      "to": [13.25, 12.15, 13.25],
                      "faces": {
                        "up": {"texture": "#bowl", "uv": [1, 1, 15, 15]},
                        "down": {"texture": "#bottom", "uv": [1, 1, 15, 15]},
                        "north": {"texture": "#frame", "uv": [2.75, 2.75, 13.25, 3.75]},
                        "south": {"texture": "#frame", "uv": [2.75, 12.25, 13.25, 13.25]},
                        "east": {"texture": "#frame", "uv": [12.25, 2.75, 13.25, 13.25]},
                        "west": {"texture": "#frame", "uv": [2.75, 2.75, 3.75, 13.25]}
                      }
                    },
                    {
                      "from": [7, 12.15, 7],
                      "to": [9, 13.35, 9],
                      "faces": {
                        "up": {"texture": "#rail", "uv": [6.5, 6.5, 9.5, 9.5]},
                        "north": {"texture": "#rail", "uv": [6.5, 6.5, 9.5, 8]},
                        "south": {"texture": "#rail", "uv": [6.5, 6.5, 9.5, 8]},
                        "east": {"texture": "#rail", "uv": [6.5, 6.5, 9.5, 8]},
                        "west": {"texture": "#rail", "uv": [6.5, 6.5, 9.5, 8]}
                      }
                    }
                  ]
                }
                """.formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same geometry as the center segment minus the skirt at 10 to 11, with the betting half of
     * the felt on the top slab.
     */
    public static byte[] generateBettingSegmentModel() {
        String json = """
                {
                  "parent": "minecraft:block/block",
                  "textures": {
                    "particle": "%1$s:block/roulette_table_betting_top",
                    "top": "%1$s:block/roulette_table_betting_top",
                    "rail": "%1$s:block/roulette_table_rail",
                    "side": "%1$s:block/roulette_table_side",
                    "leg": "%1$s:block/roulette_table_leg",
                    "bottom": "%1$s:block/roulette_table_bottom"
                  },
                  "elements": [
                    {
                      "from": [1, 0, 1],
                      "to": [15, 2, 15],
                      "faces": {
                        "north": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "south": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "east": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "west": {"texture": "#side", "uv": [1, 14, 15, 16]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 16]}
                      }
                    },
                    {
                      "from": [5, 2, 5],
                      "to": [11, 11, 11],
                      "faces": {
                        "north": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "south": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "east": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "west": {"texture": "#leg", "uv": [0, 0, 6, 9]},
                        "up": {"texture": "#leg", "uv": [0, 0, 6, 6]}
                      }
                    },
                    {
                      "from": [0, 11, 0],
                      "to": [16, 14, 16],
                      "faces": {
                        "up": {"texture": "#top", "uv": [0, 0, 16, 16]},
                        "down": {"texture": "#bottom", "uv": [0, 0, 16, 16]},
                        "north": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "south": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "east": {"texture": "#rail", "uv": [0, 0, 16, 3]},
                        "west": {"texture": "#rail", "uv": [0, 0, 16, 3]}
                      }
                    }
                  ]
                }
                """.formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Holds only a parent reference, so the item looks like the roulette_table block model.
     */
    public static byte[] generateItemModel() {
        String json = """
                {
                  "parent": "%1$s:block/roulette_table"
                }
                """.formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Points the item at the item model above through a model entry of type minecraft:model.
     */
    public static byte[] generateItemDefinition() {
        String json = """
                {
                  "model": {
                    "type": "minecraft:model",
                    "model": "%1$s:item/roulette_table"
                  }
                }
                """.formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * LinkedHashMap keeps insertion order; keys are bare texture names with no namespace or
     * extension, matching the block/<name> references in the model JSON. Every call renders and
     * encodes all eight images again.
     */
    public static Map<String, byte[]> generateTextures() {
        Map<String, byte[]> map = new LinkedHashMap<>();
        map.put("roulette_table_center_top", TextureUtil.toPng(generateCenterTop()));
        map.put("roulette_table_betting_top", TextureUtil.toPng(generateBettingTop()));
        map.put("roulette_table_wheel_frame", TextureUtil.toPng(generateWheelFrameTop()));
        map.put("roulette_table_wheel_bowl", TextureUtil.toPng(generateWheelBowlTop()));
        map.put("roulette_table_rail", TextureUtil.toPng(generateRailTexture()));
        map.put("roulette_table_side", TextureUtil.toPng(generateSideTexture()));
        map.put("roulette_table_leg", TextureUtil.toPng(generateLegTexture()));
        map.put("roulette_table_bottom", TextureUtil.toPng(generateBottomTexture()));
        return map;
    }

    /**
     * Upper half of the felt field, which holds the zero area and the top of the number grid.
     */
    private static BufferedImage generateCenterTop() {
        return sliceField(true);
    }

    /**
     * Lower half of the felt field, with the rest of the grid and the column-bet boxes.
     */
    private static BufferedImage generateBettingTop() {
        return sliceField(false);
    }

    /**
     * Paints on wood grain a dark wooden disc, a thick dark gold ring and a thinner gold inner
     * ring. The model maps only strips of this image: the frame bar tops take the outer 2.75 of 16
     * UV units, 11 of 64 pixels, and the bowl's sides take 1-unit bands just inside that.
     */
    private static BufferedImage generateWheelFrameTop() {
        BufferedImage image = woodCanvas();
        Graphics2D g = graphics(image);
        g.setColor(color(WOOD_DARK));
        g.fillOval(3, 3, 58, 58);
        g.setColor(color(GOLD_DARK));
        g.setStroke(new BasicStroke(5f));
        g.drawOval(5, 5, 54, 54);
        g.setColor(color(GOLD));
        g.setStroke(new BasicStroke(2.2f));
        g.drawOval(11, 11, 42, 42);
        g.dispose();
        return image;
    }

    /**
     * Later fills cover earlier ones, so the order builds concentric layers: wood disc, dark gold
     * ring, dark felt disc over the ring's inner half, lighter felt centre, two guide rings,
     * pocket dots, then the hub.
     */
    private static BufferedImage generateWheelBowlTop() {
        BufferedImage image = woodCanvas();
        Graphics2D g = graphics(image);
        g.setColor(color(WOOD_DARK));
        g.fillOval(2, 2, 60, 60);
        g.setColor(color(GOLD_DARK));
        g.setStroke(new BasicStroke(3f));
        g.drawOval(5, 5, 54, 54);
        g.setColor(color(FELT_DARK));
        g.fillOval(6, 6, 52, 52);
        g.setColor(color(FELT));
        g.fillOval(13, 13, 38, 38);
        g.setColor(color(GOLD_DARK));
        g.setStroke(new BasicStroke(2f));
        g.drawOval(10, 10, 44, 44);
        g.drawOval(18, 18, 28, 28);

        // One pocket dot per wheel number, starting at the top and going clockwise.
        double arc = (Math.PI * 2.0) / WHEEL_ORDER.length;
        for (int i = 0; i < WHEEL_ORDER.length; i++) {
            int number = WHEEL_ORDER[i];
            int fill = pocketFillColor(number);
            // Image y grows downward, so increasing angle runs clockwise and the minus pi/2 puts
            // index 0 at the top; with arc about 0.17 radians and radius 19, entry 0 lands at (32,
            // 13). Radius 19 sits between the guide rings of radius 22 and 14.
            int x = (int) Math.round(32 + Math.cos(i * arc - Math.PI / 2.0) * 19);
            int y = (int) Math.round(32 + Math.sin(i * arc - Math.PI / 2.0) * 19);
            g.setColor(color(fill));
            // A 5-pixel oval from x-2 to x+3 centred just right of and below the rounded point.
            g.fillOval(x - 2, y - 2, 5, 5);
        }

        // Drawn last so it covers the centre: a 10-pixel disc on (32, 32), outlined with the
        // 2-pixel stroke still set from the guide rings.
        g.setColor(color(GOLD));
        g.fillOval(27, 27, 10, 10);
        g.setColor(color(WOOD_DARK));
        g.drawOval(27, 27, 10, 10);
        g.dispose();
        return image;
    }

    /**
     * Renders the whole 512 by 1024 field on every call and copies one 512-pixel square out of it;
     * source and destination rectangles are the same size, so pixels copy 1:1 without scaling.
     */
    private static BufferedImage sliceField(boolean upperHalf) {
        BufferedImage felt = generateFullFeltField();
        BufferedImage slice = new BufferedImage(FIELD_TEXTURE_SIZE, FIELD_TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(slice);
        // true copies rows 0 to 511, false copies rows 512 to 1023, which is design y 64 onward.
        int srcY = upperHalf ? 0 : FIELD_TEXTURE_SIZE;
        g.drawImage(felt, 0, 0, FIELD_TEXTURE_SIZE, FIELD_TEXTURE_SIZE,
                0, srcY, FIELD_TEXTURE_SIZE, srcY + FIELD_TEXTURE_SIZE, null);
        g.dispose();
        return slice;
    }

    /**
     * Builds the 512 by 1024 field: a per-pixel gradient and speckle first, then, under a scale of
     * 8, borders and the betting layout in a 64 by 128 design space.
     */
    private static BufferedImage generateFullFeltField() {
        BufferedImage image = new BufferedImage(FIELD_TEXTURE_SIZE, FIELD_TEXTURE_SIZE * 2, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            // Runs from 0 on the top row to 1 on the bottom row; Math.max keeps the divisor at
            // least 1.
            float vertical = (float) y / Math.max(1, image.getHeight() - 1);
            // Amount runs from 0.18 at the top to 0.90 at the bottom, so the felt lightens from
            // near FELT_DARK toward FELT down the full field.
            int base = blend(FELT_DARK, FELT, 0.18f + 0.72f * vertical);
            for (int x = 0; x < image.getWidth(); x++) {
                int color = base;
                // Darkens cells where (x/4 + y/3) is a multiple of 9, giving diagonal streaks; the
                // tint applies only where the first test fails. At x=5, y=1: 1 + 0 = 1, not a
                // multiple of 9, and 25 + 7 = 32, so the pixel gets the 3% ivory tint.
                if (((x / 4) + (y / 3)) % 9 == 0) {
                    color = blend(color, FELT_DARK, 0.18f);
                } else if (((x * 5 + y * 7) & 31) == 0) {
                    color = blend(color, IVORY, 0.03f);
                }
                image.setRGB(x, y, color);
            }
        }

        Graphics2D g = graphics(image);
        // From here on coordinates, stroke widths and font sizes are in design units and grow
        // eightfold; the 0.275 stroke below comes out about 2.2 pixels wide.
        g.scale(FIELD_SCALE, FIELD_SCALE);
        g.setColor(color(GOLD));
        g.setStroke(new BasicStroke(0.275f));
        // Outer gold border spans design y 2 to 125 of 128, so each half texture shows its own
        // part of it.
        g.drawRoundRect(2, 2, 59, 123, 8, 8);
        g.setColor(color(GOLD_DARK));
        g.setStroke(new BasicStroke(0.1375f));
        g.drawRoundRect(5, 5, 53, 117, 8, 8);

        drawBettingField(g);
        g.dispose();
        return image;
    }

    /**
     * Design layout: a three-column number grid at x 13 to 43 with twelve 8-high rows from y 16 to
     * 112, a zero area above it from y 2, column bets from 112 to 120, dozens at x 48 to 54 and
     * even-money bets at 54 to 60. Passes run fills, light lines, dark outlines, ticks, then text,
     * each drawn over the last.
     */
    private static void drawBettingField(Graphics2D g) {
        // A 6-high zero box, two halves for 0-1-2 and 0-2-3, then a full-width 0-1-2-3 strip;
        // together they fill y 2 to 16 directly above the grid.
        fillBox(g, 13.0f, 2.0f, 30.0f, 6.0f, GREEN);
        fillBox(g, 13.0f, 8.0f, 15.0f, 4.0f, GREEN);
        fillBox(g, 28.0f, 8.0f, 15.0f, 4.0f, GREEN);
        fillBox(g, 13.0f, 12.0f, 30.0f, 4.0f, GREEN);

        // Cell (row, col) starts at x 13 + 10*col, y 16 + 8*row; row 11, col 2 fills 33..43 by
        // 104..112. The number in each cell, and so its colour, comes from
        // RouletteLayout.displayedNumber.
        for (int row = 0; row < 12; row++) {
            float top = 16.0f + row * 8.0f;
            for (int col = 0; col < 3; col++) {
                int number = RouletteLayout.displayedNumber(row, col);
                float left = 13.0f + col * 10.0f;
                fillBox(g, left, top, 10.0f, 8.0f, pocketFillColor(number));
            }
        }

        // Columns 0 and 2 take the alternate panel shade and column 1 the plain one.
        for (int col = 0; col < 3; col++) {
            float left = 13.0f + col * 10.0f;
            fillBox(g, left, 112.0f, 10.0f, 8.0f, col % 2 == 0 ? FELT_PANEL_ALT : FELT_PANEL);
        }
        // Three 32-high blocks cover the full 96-unit grid height, one per dozen.
        for (int index = 0; index < 3; index++) {
            float top = 16.0f + index * 32.0f;
            fillBox(g, 48.0f, top, 6.0f, 32.0f, index % 2 == 0 ? FELT_PANEL : FELT_PANEL_ALT);
        }
        // Indexes line up with outsideLabels below, so RED and BLACK fill the third and fourth
        // 16-high boxes.
        int[] outsideFill = {
                FELT_PANEL_ALT, FELT_PANEL, RED, BLACK, FELT_PANEL, FELT_PANEL_ALT
        };
        for (int i = 0; i < outsideFill.length; i++) {
            float top = 16.0f + i * 16.0f;
            fillBox(g, 54.0f, top, 6.0f, 16.0f, outsideFill[i]);
        }

        // About 1.15 pixels at scale 8; these lines sit on the one-unit margins fillBox leaves
        // around each fill.
        g.setColor(color(LINE));
        g.setStroke(new BasicStroke(0.14375f));
        drawBox(g, 13.0f, 2.0f, 30.0f, 6.0f);
        drawBox(g, 13.0f, 8.0f, 15.0f, 4.0f);
        drawBox(g, 28.0f, 8.0f, 15.0f, 4.0f);
        drawBox(g, 13.0f, 12.0f, 30.0f, 4.0f);
        // Column dividers at x 23 and 33, through the grid and on through the column-bet row.
        for (int col = 1; col < 3; col++) {
            int x = Math.round(13.0f + col * 10.0f);
            g.drawLine(x, Math.round(16.0f), x, Math.round(112.0f));
            g.drawLine(x, Math.round(112.0f), x, Math.round(120.0f));
        }
        // Inner row dividers from y 24 to 104; the grid's top and bottom edges come from the
        // outlines.
        for (int row = 1; row < 12; row++) {
            int y = Math.round(16.0f + row * 8.0f);
            g.drawLine(Math.round(13.0f), y, Math.round(43.0f), y);
        }
        for (int col = 0; col < 3; col++) {
            float left = 13.0f + col * 10.0f;
            drawBox(g, left, 112.0f, 10.0f, 8.0f);
        }
        for (int index = 0; index < 3; index++) {
            float top = 16.0f + index * 32.0f;
            drawBox(g, 48.0f, top, 6.0f, 32.0f);
        }
        for (int index = 0; index < 6; index++) {
            float top = 16.0f + index * 16.0f;
            drawBox(g, 54.0f, top, 6.0f, 16.0f);
        }

        // Thinner dark outlines, about 0.55 pixels, drawn over the light lines around the four
        // main blocks.
        g.setColor(color(LINE_DARK));
        g.setStroke(new BasicStroke(0.06875f));
        drawBox(g, 13.0f, 16.0f, 30.0f, 96.0f);
        drawBox(g, 13.0f, 112.0f, 30.0f, 8.0f);
        drawBox(g, 48.0f, 16.0f, 6.0f, 96.0f);
        drawBox(g, 54.0f, 16.0f, 6.0f, 96.0f);

        // Short ticks span x 43 to 46 in the gap before the dozens strip at 48; row < 11 skips y
        // 112, the bottom edge of the grid.
        g.setColor(color(blend(LINE, FELT, 0.55f)));
        g.setStroke(new BasicStroke(0.05625f));
        for (int row = 0; row < 12; row++) {
            float top = 16.0f + row * 8.0f;
            float rowMid = top + 4.0f;
            g.drawLine(Math.round(43.0f), Math.round(rowMid), Math.round(46.0f), Math.round(rowMid));
            if (row < 11) {
                float boundaryY = top + 8.0f;
                g.drawLine(Math.round(43.0f), Math.round(boundaryY), Math.round(46.0f), Math.round(boundaryY));
            }
        }

        // Sizes are design units scaled by 8, so numberFont draws about 56 pixels tall; Serif and
        // SansSerif are Java logical font names resolved by the runtime.
        Font numberFont = new Font("Serif", Font.BOLD, 7);
        Font labelFont = new Font("SansSerif", Font.BOLD, 5);
        Font compactFont = new Font("SansSerif", Font.BOLD, 4);
        Font microFont = new Font("SansSerif", Font.BOLD, 3);

        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 3; col++) {
                int number = RouletteLayout.displayedNumber(row, col);
                float left = 13.0f + col * 10.0f;
                float top = 16.0f + row * 8.0f;
                // The cell centre is left + 5, top + 4; the extra 1 draws the number one unit
                // below that.
                drawCenteredText(g, Integer.toString(number), left + 5.0f, top + 4.0f + 1.0f, numberFont,
                        labelColor(number));
            }
        }

        drawCenteredText(g, "0", 28.0f, 6.0f, numberFont, color(TEXT_GREEN));
        // 20.5 and 35.5 are the midpoints of the 13-28 and 28-43 halves, and 13 leaves a margin
        // inside each 15-wide box.
        drawCenteredTextFit(g, "0-1-2", 20.5f, 11.0f, 13.0f, labelFont, color(TEXT_GREEN));
        drawCenteredTextFit(g, "0-2-3", 35.5f, 11.0f, 13.0f, labelFont, color(TEXT_GREEN));
        drawCenteredTextFit(g, "0-1-2-3", 28.0f, 15.0f, 28.0f, labelFont, color(TEXT_GREEN));

        // 18, 28 and 38 are the midpoints of the three 10-wide column boxes.
        drawCenteredTextFit(g, "2 TO 1", 18.0f, 117.0f, 8.0f, compactFont, color(IVORY));
        drawCenteredTextFit(g, "2 TO 1", 28.0f, 117.0f, 8.0f, compactFont, color(IVORY));
        drawCenteredTextFit(g, "2 TO 1", 38.0f, 117.0f, 8.0f, compactFont, color(IVORY));
        String[] dozenLabels = {"1ST 12", "2ND 12", "3RD 12"};
        for (int index = 0; index < dozenLabels.length; index++) {
            // Index 1 gives 16 + 1.5 * 32 = 64, which is where sliceField splits the field, so the
            // second dozen label is divided between the two top textures.
            float centerY = 16.0f + (index + 0.5f) * 32.0f;
            // x 51 is the middle of the 48-54 strip; at minus pi/2 the text runs bottom to top,
            // and 29 limits its length along the 32-high block.
            drawRotatedCenteredTextFit(g, dozenLabels[index], 51.0f, centerY, 29.0f, compactFont, color(IVORY),
                    -Math.PI / 2.0);
        }
        String[] outsideLabels = {"1-18", "EVEN", "RED", "BLACK", "ODD", "19-36"};
        for (int i = 0; i < outsideLabels.length; i++) {
            // Centres of the six 16-high boxes, for example i = 3 gives 16 + 3.5 * 16 = 72.
            float centerY = 16.0f + (i + 0.5f) * 16.0f;
            Color textColor = switch (i) {
                case 2 -> color(TEXT_RED);
                case 3 -> color(TEXT_BLACK);
                default -> color(IVORY);
            };
            drawRotatedCenteredTextFit(g, outsideLabels[i], 57.0f, centerY, 14.0f, microFont, textColor,
                    -Math.PI / 2.0);
        }
    }

    /**
     * Width and height are passed as is because drawRect outlines x..x + width in design units; a
     * 10-wide box then spans 10 units. Sizes that round to 0 still draw at least a 1-unit rectangle.
     */
    private static void drawBox(Graphics2D g, float x, float y, float width, float height) {
        int drawX = Math.round(x);
        int drawY = Math.round(y);
        int drawWidth = Math.max(1, Math.round(width));
        int drawHeight = Math.max(1, Math.round(height));
        g.drawRect(drawX, drawY, drawWidth, drawHeight);
    }

    /**
     * Insets the fill by one unit on the left and top and shortens it by one, so it sits inside
     * the outline drawBox draws for the same box; box (13, 16, 10, 8) fills 14..23 by 17..24. The
     * lighter top line and darker bottom line give a bevel and use whatever stroke g currently
     * holds.
     */
    private static void fillBox(Graphics2D g, float x, float y, float width, float height, int fill) {
        int fillX = Math.round(x) + 1;
        int fillY = Math.round(y) + 1;
        int fillWidth = Math.max(1, Math.round(width) - 1);
        int fillHeight = Math.max(1, Math.round(height) - 1);
        g.setColor(color(fill));
        g.fillRect(fillX, fillY, fillWidth, fillHeight);
        g.setColor(color(blend(fill, IVORY, 0.08f)));
        g.drawLine(fillX, fillY, fillX + fillWidth - 1, fillY);
        g.setColor(color(blend(fill, BLACK, 0.26f)));
        g.drawLine(fillX, fillY + fillHeight - 1, fillX + fillWidth - 1, fillY + fillHeight - 1);
    }

    /**
     * Centres horizontally from the string width and puts the baseline so the span between ascent
     * and descent is centred on centerY. Four offset copies form a dark outline, then a shadow,
     * then the fill; offsets are design units and shrink for fonts of size 3 or less. The font and
     * colour stay set on g afterwards.
     */
    private static void drawCenteredText(Graphics2D g, String text, float centerX, float centerY, Font font,
            Color color) {
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics(font);
        float x = centerX - metrics.stringWidth(text) / 2.0f;
        float y = centerY + (metrics.getAscent() - metrics.getDescent()) / 2.0f;
        float outlineOffset = font.getSize() <= 3 ? 0.20f : 0.35f;
        float shadowOffset = font.getSize() <= 3 ? 0.28f : 0.45f;
        // The alpha byte makes the outline roughly 90% opaque; the shadow below is about 40%.
        Color outline = new Color(0xE61C1208, true);
        g.setColor(outline);
        g.drawString(text, x - outlineOffset, y);
        g.drawString(text, x + outlineOffset, y);
        g.drawString(text, x, y - outlineOffset);
        g.drawString(text, x, y + outlineOffset);
        g.setColor(new Color(0x66000000, true));
        g.drawString(text, x + shadowOffset, y + shadowOffset);
        g.setColor(color);
        g.drawString(text, x, y);
    }

    /**
     * Steps the font down one size at a time while the text is wider than maxWidth, stopping at
     * size 3 even if it still does not fit; deriveFont keeps the bold style.
     */
    private static void drawCenteredTextFit(Graphics2D g, String text, float centerX, float centerY,
                                            float maxWidth, Font baseFont, Color color) {
        Font font = baseFont;
        while (font.getSize() > 3) {
            FontMetrics metrics = g.getFontMetrics(font);
            if (metrics.stringWidth(text) <= maxWidth) {
                break;
            }
            font = font.deriveFont(font.getSize() - 1f);
        }
        drawCenteredText(g, text, centerX, centerY, font, color);
    }

    private static void drawRotatedCenteredTextFit(Graphics2D g, String text, float centerX, float centerY,
                                                   float maxLength, Font baseFont, Color color, double angleRad) {
        // Works on a copy so the rotation, font and colour do not stay on g; rotating about the
        // centre keeps the fitted text centred there, and the fit then measures length along the
        // rotated direction.
        Graphics2D rotated = (Graphics2D) g.create();
        rotated.rotate(angleRad, centerX, centerY);
        drawCenteredTextFit(rotated, text, centerX, centerY, maxLength, baseFont, color);
        rotated.dispose();
    }

    /**
     * Pale text tints per pocket colour: green for 0, red-tinted for red numbers, and the light
     * tint for every other number.
     */
    private static Color labelColor(int number) {
        if (number == 0) {
            return color(TEXT_GREEN);
        }
        return isRed(number) ? color(TEXT_RED) : color(TEXT_BLACK);
    }

    /**
     * Any number that is neither 0 nor in isRed's list, including values outside 1 to 36, gets
     * BLACK.
     */
    private static int pocketFillColor(int number) {
        if (number == 0) {
            return GREEN;
        }
        return isRed(number) ? RED : BLACK;
    }

    /**
     * Lists the 18 red numbers; everything else returns false.
     */
    private static boolean isRed(int number) {
        return switch (number) {
            case 1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36 -> true;
            default -> false;
        };
    }

    /**
     * Wood with light pixels where (x + 3y) % 7 == 0 forms diagonal grain, then a dark gold band
     * over rows 2 to 9 with a bright stripe at 5 to 6. Top slab sides sample UV v 0 to 3, pixels 0
     * to 12, which contains the band; the skirt samples v 15 to 16, plain wood.
     */
    private static BufferedImage generateRailTexture() {
        BufferedImage image = new BufferedImage(TEXTURE_SIZE, TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < TEXTURE_SIZE; y++) {
            for (int x = 0; x < TEXTURE_SIZE; x++) {
                int color = ((x + y * 3) % 7 == 0) ? WOOD_LIGHT : WOOD;
                image.setRGB(x, y, color);
            }
        }
        Graphics2D g = graphics(image);
        g.setColor(color(GOLD_DARK));
        g.fillRect(0, 2, TEXTURE_SIZE, 8);
        g.setColor(color(GOLD));
        g.fillRect(0, 5, TEXTURE_SIZE, 2);
        g.dispose();
        return image;
    }

    /**
     * The model's side faces sample UV v 14 to 16, the bottom 8 pixel rows, which end in the dark
     * line.
     */
    private static BufferedImage generateSideTexture() {
        BufferedImage image = woodCanvas();
        Graphics2D g = graphics(image);
        g.setColor(color(GOLD_DARK));
        g.fillRect(0, 0, TEXTURE_SIZE, 5);
        g.setColor(color(WOOD_DARK));
        g.drawLine(0, TEXTURE_SIZE - 1, TEXTURE_SIZE, TEXTURE_SIZE - 1);
        g.dispose();
        return image;
    }

    /**
     * Alternates dark and normal wood in 4 by 6 pixel blocks, then outlines x 8 to 55 in light
     * wood; leg faces sample from the left edge, UV 0 to 6 or 0 to 8 of 16.
     */
    private static BufferedImage generateLegTexture() {
        BufferedImage image = new BufferedImage(TEXTURE_SIZE, TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < TEXTURE_SIZE; y++) {
            for (int x = 0; x < TEXTURE_SIZE; x++) {
                int color = ((x / 4 + y / 6) % 2 == 0) ? WOOD_DARK : WOOD;
                image.setRGB(x, y, color);
            }
        }
        Graphics2D g = graphics(image);
        g.setColor(color(WOOD_LIGHT));
        g.drawRect(8, 0, 47, TEXTURE_SIZE - 1);
        g.dispose();
        return image;
    }

    /**
     * Wood grain with a one-pixel dark border around the whole image.
     */
    private static BufferedImage generateBottomTexture() {
        BufferedImage image = woodCanvas();
        Graphics2D g = graphics(image);
        g.setColor(color(WOOD_DARK));
        g.drawRect(0, 0, TEXTURE_SIZE - 1, TEXTURE_SIZE - 1);
        g.dispose();
        return image;
    }

    private static BufferedImage feltCanvas() {
        BufferedImage image = new BufferedImage(TEXTURE_SIZE, TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < TEXTURE_SIZE; y++) {
            for (int x = 0; x < TEXTURE_SIZE; x++) {
                int color = ((x / 3 + y / 2) % 7 == 0) ? FELT_DARK : FELT;
                image.setRGB(x, y, color);
            }
        }
        return image;
    }

    private static BufferedImage woodCanvas() {
        BufferedImage image = new BufferedImage(TEXTURE_SIZE, TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < TEXTURE_SIZE; y++) {
            for (int x = 0; x < TEXTURE_SIZE; x++) {
                int color = ((x * 5 + y * 2) % 11) < 3 ? WOOD_LIGHT : WOOD;
                image.setRGB(x, y, color);
            }
        }
        return image;
    }

    private static void drawGoldBorder(Graphics2D g) {
        g.setColor(color(GOLD));
        g.setStroke(new BasicStroke(3f));
        g.drawRoundRect(3, 3, 57, 57, 8, 8);
        g.setColor(color(GOLD_DARK));
        g.setStroke(new BasicStroke(1.2f));
        g.drawRoundRect(7, 7, 49, 49, 8, 8);
    }

    /**
     * Every canvas gets the same hints; pure stroke control keeps the fractional design-unit
     * strokes from being snapped to pixels once scaled. Callers dispose the returned context.
     */
    private static Graphics2D graphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /**
     * hasAlpha true makes Color read the top byte as alpha instead of treating the value as
     * opaque.
     */
    private static Color color(int argb) {
        return new Color(argb, true);
    }

    /**
     * Interpolates each channel, alpha included, with amount clamped to 0..1. blend(0xFF000000,
     * 0xFFFFFFFF, 0.5f): each colour channel is 0 + 255 * 0.5 = 127.5, rounded to 128, giving
     * 0xFF808080.
     */
    private static int blend(int from, int to, float amount) {
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int a = Math.round((from >>> 24 & 0xFF) + ((to >>> 24 & 0xFF) - (from >>> 24 & 0xFF)) * clamped);
        int r = Math.round((from >>> 16 & 0xFF) + ((to >>> 16 & 0xFF) - (from >>> 16 & 0xFF)) * clamped);
        int g = Math.round((from >>> 8 & 0xFF) + ((to >>> 8 & 0xFF) - (from >>> 8 & 0xFF)) * clamped);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * clamped);
        // With alpha 255 the result is a negative int, which is the usual packed ARGB form that
        // setRGB and color() accept.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
