/*
 * Turns a card style JSON document into nested records describing the canvas presets, palette
 * colours, frame rectangles, rank glyph bitmaps, suit mask bitmaps per variant, pip anchors per
 * rank, and face-card layouts. parse hands each top-level section to its own private helper, and
 * every helper builds its result from the JSON fields it reads. The lookup methods fetch entries
 * by key and throw IllegalArgumentException when one is absent instead of returning null.
 * Collections are wrapped with Map.copyOf or List.copyOf, so they can't be modified. Map.copyOf
 * does not keep the LinkedHashMap insertion order.
 */
package com.wallet.blackjack.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * rankGlyphs, pipLayouts and faceLayouts are keyed by the JSON member names. suitMasks is keyed
 * first by suit and then by variant name.
 */
public record CardStyleSpec(
        CardStyleSpec.MetadataSpec metadata,
        CardStyleSpec.CanvasSpec canvas,
        CardStyleSpec.PaletteSpec palette,
        CardStyleSpec.FrameSpec frame,
        Map<String, CardStyleSpec.RankGlyphSpec> rankGlyphs,
        Map<String, Map<String, CardStyleSpec.SuitMaskSpec>> suitMasks,
        Map<String, CardStyleSpec.PipLayoutSpec> pipLayouts,
        Map<String, CardStyleSpec.FaceLayoutSpec> faceLayouts
) {
    public static CardStyleSpec parse(String json) {
        // A root that is not a JSON object makes getAsJsonObject throw. A missing section comes
        // back as null, and its helper then fails with a NullPointerException on its first field
        // access.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return new CardStyleSpec(
                parseMetadata(root.getAsJsonObject("metadata")),
                parseCanvas(root.getAsJsonObject("canvas")),
                parsePalette(root.getAsJsonObject("palette")),
                parseFrame(root.getAsJsonObject("frame")),
                parseRankGlyphs(root.getAsJsonObject("rank_glyphs")),
                parseSuitMasks(root.getAsJsonObject("suit_masks")),
                parsePipLayouts(root.getAsJsonObject("pip_layouts")),
                parseFaceLayouts(root.getAsJsonObject("face_layouts"))
        );
    }

    public TargetPresetSpec targetPreset(int textureSize) {
        // Preset keys are the JSON member names, so the size is turned into a string; 64 looks up
        // "64". Sizes without an entry are rejected rather than scaled.
        TargetPresetSpec preset = canvas.targetPresets().get(String.valueOf(textureSize));
        if (preset == null) {
            throw new IllegalArgumentException("Missing target preset for texture size " + textureSize);
        }
        return preset;
    }

    public TargetPresetSpec tablePreset() {
        return canvas.tablePreset();
    }

    public RankGlyphSpec rankGlyph(String rankId) {
        RankGlyphSpec glyph = rankGlyphs.get(rankId);
        if (glyph == null) {
            throw new IllegalArgumentException("Missing rank glyph for " + rankId);
        }
        return glyph;
    }

    /**
     * This is a two-level lookup. A missing suit and a missing variant give different messages, so
     * the error shows which level failed.
     */
    public SuitMaskSpec suitMask(String suitId, String variant) {
        Map<String, SuitMaskSpec> variants = suitMasks.get(suitId);
        if (variants == null) {
            throw new IllegalArgumentException("Missing suit masks for " + suitId);
        }
        SuitMaskSpec mask = variants.get(variant);
        if (mask == null) {
            throw new IllegalArgumentException("Missing suit mask variant " + variant + " for " + suitId);
        }
        return mask;
    }

    public PipLayoutSpec pipLayout(String rankId) {
        PipLayoutSpec layout = pipLayouts.get(rankId);
        if (layout == null) {
            throw new IllegalArgumentException("Missing pip layout for " + rankId);
        }
        return layout;
    }

    public FaceLayoutSpec faceLayout(String rankId) {
        FaceLayoutSpec layout = faceLayouts.get(rankId);
        if (layout == null) {
            throw new IllegalArgumentException("Missing face layout for " + rankId);
        }
        return layout;
    }

    public record MetadataSpec(
            String teacherDeck,
            String sourceDirectory,
            String license,
            String licenseReference,
            String extractionStrategy,
            String extractionVersion) {
    }

    public record CanvasSpec(
            double teacherWidth,
            double teacherHeight,
            Map<String, TargetPresetSpec> targetPresets,
            TargetPresetSpec tablePreset) {
    }

    public record TargetPresetSpec(
            int textureWidth,
            int textureHeight,
            PixelRect cardBox) {
    }

    public record PaletteSpec(
            int cardBackground,
            int border,
            int blackInk,
            int redInk) {
    }

    public record FrameSpec(
            RectSpec outerRect,
            RectSpec innerRect,
            RectSpec cornerRankBox,
            RectSpec cornerSuitBox) {
    }

    public record RankGlyphSpec(
            String label,
            RectSpec box,
            PixelMaskSpec mask) {
    }

    public record SuitMaskSpec(
            double width,
            double height,
            PixelMaskSpec mask,
            RectSpec cornerBox) {
    }

    public record PipLayoutSpec(
            List<PipAnchorSpec> anchors) {
    }

    public record PipAnchorSpec(
            double x,
            double y,
            String variant,
            boolean rotated) {
    }

    public record FaceLayoutSpec(
            RectSpec centerFrame,
            RectSpec titleBox,
            RectSpec suitBox) {
    }

    public record RectSpec(
            double x,
            double y,
            double width,
            double height,
            double radius,
            double stroke) {
    }

    public record PixelRect(
            int x,
            int y,
            int width,
            int height) {
    }

    /**
     * Holds a bitmap read from rows of characters. pixels is indexed [y][x], with height as the
     * row count.
     */
    public record PixelMaskSpec(
            int width,
            int height,
            boolean[][] pixels) {
        /**
         * Builds a mask from a JSON array of strings, one string per row, read top to bottom.
         */
        public static PixelMaskSpec fromRows(JsonArray rowsJson) {
            List<String> rows = new ArrayList<>();
            for (JsonElement element : rowsJson) {
                rows.add(element.getAsString());
            }
            int height = rows.size();
            // The width comes from the first row only, and an empty array gives a 0x0 mask. A
            // shorter later row makes charAt throw StringIndexOutOfBoundsException, and a longer
            // one is cut to the first row's width.
            int width = rows.isEmpty() ? 0 : rows.getFirst().length();
            boolean[][] pixels = new boolean[height][width];
            for (int y = 0; y < height; y++) {
                String row = rows.get(y);
                for (int x = 0; x < width; x++) {
                    // '#' sets a pixel and any other character clears it, so the row "#.#" gives
                    // true, false, true.
                    pixels[y][x] = row.charAt(x) == '#';
                }
            }
            return new PixelMaskSpec(width, height, pixels);
        }
    }

    /**
     * All six fields are required. A missing member makes get return null, and getAsString then
     * throws a NullPointerException.
     */
    private static MetadataSpec parseMetadata(JsonObject object) {
        return new MetadataSpec(
                object.get("teacher_deck").getAsString(),
                object.get("source_directory").getAsString(),
                object.get("license").getAsString(),
                object.get("license_reference").getAsString(),
                object.get("extraction_strategy").getAsString(),
                object.get("extraction_version").getAsString()
        );
    }

    private static CanvasSpec parseCanvas(JsonObject object) {
        Map<String, TargetPresetSpec> targetPresets = new LinkedHashMap<>();
        // Each preset keeps its JSON key, such as "32", which is the string targetPreset builds
        // from an int size.
        for (var entry : object.getAsJsonObject("target_presets").entrySet()) {
            JsonObject presetObject = entry.getValue().getAsJsonObject();
            JsonObject cardBox = presetObject.getAsJsonObject("card_box");
            targetPresets.put(entry.getKey(), new TargetPresetSpec(
                    presetObject.get("texture_width").getAsInt(),
                    presetObject.get("texture_height").getAsInt(),
                    new PixelRect(
                            cardBox.get("x").getAsInt(),
                            cardBox.get("y").getAsInt(),
                            cardBox.get("width").getAsInt(),
                            cardBox.get("height").getAsInt()
                    )
            ));
        }
        // The table preset has the same shape as a target preset but sits in its own member,
        // outside target_presets, so it is read separately.
        JsonObject tablePresetObject = object.getAsJsonObject("table_preset");
        JsonObject tableCardBox = tablePresetObject.getAsJsonObject("card_box");
        return new CanvasSpec(
                object.get("teacher_width").getAsDouble(),
                object.get("teacher_height").getAsDouble(),
                Map.copyOf(targetPresets),
                new TargetPresetSpec(
                        tablePresetObject.get("texture_width").getAsInt(),
                        tablePresetObject.get("texture_height").getAsInt(),
                        new PixelRect(
                                tableCardBox.get("x").getAsInt(),
                                tableCardBox.get("y").getAsInt(),
                                tableCardBox.get("width").getAsInt(),
                                tableCardBox.get("height").getAsInt()
                        )
                )
        );
    }

    private static PaletteSpec parsePalette(JsonObject object) {
        // Each colour string is turned into an opaque ARGB int by parseArgb.
        return new PaletteSpec(
                parseArgb(object.get("card_background").getAsString()),
                parseArgb(object.get("border").getAsString()),
                parseArgb(object.get("black_ink").getAsString()),
                parseArgb(object.get("red_ink").getAsString())
        );
    }

    private static FrameSpec parseFrame(JsonObject object) {
        return new FrameSpec(
                parseRect(object.getAsJsonObject("outer_rect")),
                parseRect(object.getAsJsonObject("inner_rect")),
                parseRect(object.getAsJsonObject("corner_rank_box")),
                parseRect(object.getAsJsonObject("corner_suit_box"))
        );
    }

    private static Map<String, RankGlyphSpec> parseRankGlyphs(JsonObject object) {
        Map<String, RankGlyphSpec> glyphs = new LinkedHashMap<>();
        // Every member of rank_glyphs becomes a glyph under its own key; a repeated key keeps the
        // last value put.
        for (var entry : object.entrySet()) {
            JsonObject glyphObject = entry.getValue().getAsJsonObject();
            glyphs.put(entry.getKey(), new RankGlyphSpec(
                    glyphObject.get("label").getAsString(),
                    parseRect(glyphObject.getAsJsonObject("box")),
                    PixelMaskSpec.fromRows(glyphObject.getAsJsonArray("rows"))
            ));
        }
        return Map.copyOf(glyphs);
    }

    private static Map<String, Map<String, SuitMaskSpec>> parseSuitMasks(JsonObject object) {
        Map<String, Map<String, SuitMaskSpec>> suits = new LinkedHashMap<>();
        for (var suitEntry : object.entrySet()) {
            Map<String, SuitMaskSpec> variants = new LinkedHashMap<>();
            JsonObject variantsObject = suitEntry.getValue().getAsJsonObject();
            for (var variantEntry : variantsObject.entrySet()) {
                JsonObject variantObject = variantEntry.getValue().getAsJsonObject();
                // corner_box is optional. When it is absent, an all-zero rect stands in, so
                // callers always get a non-null cornerBox.
                RectSpec cornerBox = variantObject.has("corner_box")
                        ? parseRect(variantObject.getAsJsonObject("corner_box"))
                        : new RectSpec(0d, 0d, 0d, 0d, 0d, 0d);
                variants.put(variantEntry.getKey(), new SuitMaskSpec(
                        variantObject.get("width").getAsDouble(),
                        variantObject.get("height").getAsDouble(),
                        PixelMaskSpec.fromRows(variantObject.getAsJsonArray("rows")),
                        cornerBox
                ));
            }
            // Each suit's variant map is frozen separately before the outer map is frozen.
            suits.put(suitEntry.getKey(), Map.copyOf(variants));
        }
        return Map.copyOf(suits);
    }

    private static Map<String, PipLayoutSpec> parsePipLayouts(JsonObject object) {
        Map<String, PipLayoutSpec> layouts = new LinkedHashMap<>();
        for (var entry : object.entrySet()) {
            List<PipAnchorSpec> anchors = new ArrayList<>();
            // Every anchor must have x, y, variant and rotated; a missing one fails with a
            // NullPointerException.
            for (JsonElement element : entry.getValue().getAsJsonObject().getAsJsonArray("anchors")) {
                JsonObject anchorObject = element.getAsJsonObject();
                anchors.add(new PipAnchorSpec(
                        anchorObject.get("x").getAsDouble(),
                        anchorObject.get("y").getAsDouble(),
                        anchorObject.get("variant").getAsString(),
                        anchorObject.get("rotated").getAsBoolean()
                ));
            }
            // List.copyOf keeps the JSON order of the anchors.
            layouts.put(entry.getKey(), new PipLayoutSpec(List.copyOf(anchors)));
        }
        return Map.copyOf(layouts);
    }

    private static Map<String, FaceLayoutSpec> parseFaceLayouts(JsonObject object) {
        Map<String, FaceLayoutSpec> layouts = new LinkedHashMap<>();
        for (var entry : object.entrySet()) {
            JsonObject faceObject = entry.getValue().getAsJsonObject();
            layouts.put(entry.getKey(), new FaceLayoutSpec(
                    parseRect(faceObject.getAsJsonObject("center_frame")),
                    parseRect(faceObject.getAsJsonObject("title_box")),
                    parseRect(faceObject.getAsJsonObject("suit_box"))
            ));
        }
        return Map.copyOf(layouts);
    }

    /**
     * x, y, width and height are required; radius and stroke default to 0 when absent.
     */
    private static RectSpec parseRect(JsonObject object) {
        return new RectSpec(
                object.get("x").getAsDouble(),
                object.get("y").getAsDouble(),
                object.get("width").getAsDouble(),
                object.get("height").getAsDouble(),
                object.has("radius") ? object.get("radius").getAsDouble() : 0d,
                object.has("stroke") ? object.get("stroke").getAsDouble() : 0d
        );
    }

    /**
     * Strips one leading '#', requires exactly six hex digits, and ORs in a fully opaque alpha
     * byte, so "#FF0000" becomes 0xFFFF0000, which is a negative int. Eight-digit input is
     * rejected, and non-hex digits make parseInt throw NumberFormatException.
     */
    private static int parseArgb(String hex) {
        String value = hex.startsWith("#") ? hex.substring(1) : hex;
        if (value.length() != 6) {
            throw new IllegalArgumentException("Expected 6-digit RGB hex color, got " + hex);
        }
        return 0xFF000000 | Integer.parseInt(value, 16);
    }
}
