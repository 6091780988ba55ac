/*
 * Builds the mod's resource-pack content in code. It assembles item, block-state, model, lang and
 * texture files as a map from pack path to file bytes, and paints each 16x16 texture pixel by
 * pixel into a BufferedImage before encoding it as PNG. init() must run before
 * getCashClerkBlockState(), because init() fills the shared CASH_CLERK_STATES array with one
 * Polymer block state per facing, and the getter later hands those states out. generatedAssets()
 * drives the file side: its add* helpers pair JSON text from the template methods with PNG bytes
 * from the generate* painters. Those painters share the rectangle, circle, glyph and shade helpers
 * further down.
 */
package com.wallet.market.resource;

import com.wallet.cash.CashClerkBlock;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.common.PolymerRuntimeAssets;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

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

/**
 * Static-only holder: the private constructor prevents instances, and the only mutable state is
 * the static state array.
 */
public final class WalletResourceSetup {
    /**
     * Namespace placed in every asset path, texture reference, model id and lang key built here,
     * so changing it moves all generated files together.
     */
    private static final String NS = "wallet";
    /**
     * Indexed by facingIndex(). Slots 0 to 3 are filled by registerCashClerkStates() during init()
     * and stay null until then.
     */
    private static final class_2680[] CASH_CLERK_STATES = new class_2680[4];

    private WalletResourceSetup() {
    }

    /**
     * Block states are requested on every call, even when the pack step below is skipped, so the
     * state lookup has entries either way. Only adding the namespace's mod assets depends on
     * PolymerRuntimeAssets.
     */
    public static void init() {
        registerCashClerkStates();
        if (!PolymerRuntimeAssets.shouldRegisterResourcePack()) {
            return;
        }
        PolymerResourcePackUtils.addModAssets(NS);
    }

    /**
     * Looks up the cached state for the block's FACING value. If that slot is null, for instance
     * because init() has not run, it returns the default state of class_2246.field_16328 instead
     * of null. Any facing other than the four registered ones maps to slot 0 through
     * facingIndex().
     */
    public static class_2680 getCashClerkBlockState(class_2680 state) {
        class_2680 result = CASH_CLERK_STATES[facingIndex(state.method_11654(CashClerkBlock.FACING))];
        return result != null ? result : class_2246.field_16328.method_9564();
    }

    /**
     * Returns pack-relative paths mapped to file contents. LinkedHashMap keeps insertion order,
     * and a later put with the same path replaces the earlier bytes. Chip assets follow
     * CashClerkRegistry.chipValuesAscending(), so a new chip value there gets a texture, model,
     * item definition and lang line without edits here.
     */
    public static Map<String, byte[]> generatedAssets() {
        Map<String, byte[]> assets = new LinkedHashMap<>();

        // Item models and textures
        addGeneratedItem(assets, "market_stall", generateMarketStallTexture());
        addGeneratedItem(assets, "wallet_card", generateWalletCardTexture());
        addGeneratedItem(assets, "cash_clerk", generateCashClerkTexture());
        addGeneratedItem(assets, "poker_table", generatePokerTableTexture());
        // The spawn egg gets no texture of its own: its model only names another model as parent.
        addModelAliasItem(assets, "gambler_spawn_egg", "minecraft:item/villager_spawn_egg");
        for (long chipValue : CashClerkRegistry.chipValuesAscending()) {
            addGeneratedItem(assets, "casino_chip_" + chipValue, generateCasinoChipTexture(chipValue));
        }
        addCashClerkBlockAssets(assets);

        assets.put("assets/wallet/lang/en_us.json", langFile().getBytes(StandardCharsets.UTF_8));
        return assets;
    }

    /**
     * Writes the three files an item needs, all keyed by the same itemPath: a PNG under
     * textures/item, a model whose layer0 points at that texture, and an items/ definition
     * pointing at that model.
     */
    private static void addGeneratedItem(Map<String, byte[]> assets, String itemPath, byte[] texture) {
        assets.put("assets/" + NS + "/textures/item/" + itemPath + ".png", texture);
        assets.put("assets/" + NS + "/models/item/" + itemPath + ".json",
            itemModel("item/" + itemPath).getBytes(StandardCharsets.UTF_8));
        assets.put("assets/" + NS + "/items/" + itemPath + ".json",
            itemDefinition("item/" + itemPath).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Same as addGeneratedItem but without a texture. targetModelId is used verbatim as the
     * model's parent, so it must carry its own namespace.
     */
    private static void addModelAliasItem(Map<String, byte[]> assets, String itemPath, String targetModelId) {
        assets.put("assets/" + NS + "/models/item/" + itemPath + ".json",
            aliasedItemModel(targetModelId).getBytes(StandardCharsets.UTF_8));
        assets.put("assets/" + NS + "/items/" + itemPath + ".json",
            itemDefinition("item/" + itemPath).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a blockstate with four rotated variants, one model and four face textures. The
     * texture file names must match the references inside cashClerkBlockModel().
     */
    private static void addCashClerkBlockAssets(Map<String, byte[]> assets) {
        assets.put("assets/" + NS + "/blockstates/cash_clerk.json",
            horizontalFacingBlockstate(NS + ":block/cash_clerk").getBytes(StandardCharsets.UTF_8));
        assets.put("assets/" + NS + "/models/block/cash_clerk.json",
            cashClerkBlockModel().getBytes(StandardCharsets.UTF_8));
        assets.put("assets/" + NS + "/textures/block/cash_clerk_front.png", generateCashClerkBlockFrontTexture());
        assets.put("assets/" + NS + "/textures/block/cash_clerk_side.png", generateCashClerkBlockSideTexture());
        assets.put("assets/" + NS + "/textures/block/cash_clerk_top.png", generateCashClerkBlockTopTexture());
        assets.put("assets/" + NS + "/textures/block/cash_clerk_bottom.png", generateCashClerkBlockBottomTexture());
    }

    /**
     * texturePath is relative to NS, so item/wallet_card becomes wallet:item/wallet_card.
     * Arguments go into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private static String itemModel(String texturePath) {
        return """
            {
              "parent": "minecraft:item/generated",
              "textures": { "layer0": "%s:%s" }
            }
            """.formatted(NS, texturePath);
    }

    private static String aliasedItemModel(String targetModelId) {
        return """
            {
              "parent": "%s"
            }
            """.formatted(targetModelId);
    }

    /**
     * modelPath names a model under NS. The result is an item definition whose single model entry
     * is that id.
     */
    private static String itemDefinition(String modelPath) {
        return """
            {
              "model": {
                "type": "minecraft:model",
                "model": "%s:%s"
              }
            }
            """.formatted(NS, modelPath);
    }

    /**
     * %1$s reuses the single NS argument for all four texture slots.
     */
    private static String cashClerkBlockModel() {
        return """
            {
              "parent": "minecraft:block/orientable_with_bottom",
              "textures": {
                "front": "%1$s:block/cash_clerk_front",
                "side": "%1$s:block/cash_clerk_side",
                "top": "%1$s:block/cash_clerk_top",
                "bottom": "%1$s:block/cash_clerk_bottom"
              }
            }
            """.formatted(NS);
    }

    /**
     * Every variant reuses the same model and differs only in its y rotation, one variant per
     * horizontal facing, in 90-degree steps.
     */
    private static String horizontalFacingBlockstate(String modelPath) {
        return """
            {
              "variants": {
                "facing=south": { "model": "%1$s", "y": 0 },
                "facing=west": { "model": "%1$s", "y": 90 },
                "facing=north": { "model": "%1$s", "y": 180 },
                "facing=east": { "model": "%1$s", "y": 270 }
              }
            }
            """.formatted(modelPath);
    }

    // ---- Lang file ----

    private static String langFile() {
        // Builds the lang JSON by hand, one appendLang call per line. Only the final entry passes
        // false, so the object closes without a trailing comma. An entry added after the itemGroup
        // line must take over the false flag. Keys and values are written unescaped, so they must
        // avoid quote and backslash characters.
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        appendLang(builder, "block." + NS + ".market_stall", "Market Stall", true);
        appendLang(builder, "item." + NS + ".market_stall", "Market Stall", true);
        appendLang(builder, "block." + NS + ".cash_clerk", "Cash Clerk", true);
        appendLang(builder, "item." + NS + ".cash_clerk", "Cash Clerk", true);
        appendLang(builder, "block." + NS + ".blackjack_table", "Blackjack Table", true);
        appendLang(builder, "item." + NS + ".blackjack_table", "Blackjack Table", true);
        appendLang(builder, "block." + NS + ".poker_table", "Poker Table", true);
        appendLang(builder, "item." + NS + ".poker_table", "Poker Table", true);
        appendLang(builder, "block." + NS + ".roulette_table", "Roulette Table", true);
        appendLang(builder, "item." + NS + ".roulette_table", "Roulette Table", true);
        appendLang(builder, "block." + NS + ".slot_machine_standard", "Slot Machine", true);
        appendLang(builder, "item." + NS + ".slot_machine_standard", "Slot Machine", true);
        appendLang(builder, "block." + NS + ".slot_machine_nether", "Nether Slot Machine", true);
        appendLang(builder, "item." + NS + ".slot_machine_nether", "Nether Slot Machine", true);
        appendLang(builder, "block." + NS + ".slot_machine_end", "End Slot Machine", true);
        appendLang(builder, "item." + NS + ".slot_machine_end", "End Slot Machine", true);
        appendLang(builder, "block." + NS + ".slot_remote", "Slot Remote", true);
        appendLang(builder, "item." + NS + ".slot_remote", "Slot Remote", true);
        appendLang(builder, "item." + NS + ".wallet_card", "Wallet Card", true);
        appendLang(builder, "item." + NS + ".playing_card", "Playing Card", true);
        // One name per chip, in ascending order. Chip value 25 yields key
        // item.wallet.casino_chip_25 with text "$25 Casino Chip".
        for (long chipValue : CashClerkRegistry.chipValuesAscending()) {
            appendLang(builder, "item." + NS + ".casino_chip_" + chipValue, "$" + chipValue + " Casino Chip", true);
        }
        appendLang(builder, "item." + NS + ".gambler_spawn_egg", "Gambler Spawn Egg", true);
        appendLang(builder, "entity." + NS + ".stall_villager", "Merchant", true);
        appendLang(builder, "entity." + NS + ".cash_clerk_villager", "Cash Clerk", true);
        appendLang(builder, "entity." + NS + ".blackjack_dealer", "Blackjack Dealer", true);
        appendLang(builder, "entity." + NS + ".poker_dealer", "Poker Dealer", true);
        appendLang(builder, "entity." + NS + ".gambler", "Gambler", true);
        appendLang(builder, "itemGroup." + NS + ".main", "Wallet", false);
        builder.append("}\n");
        return builder.toString();
    }

    private static void appendLang(StringBuilder builder, String key, String value, boolean trailingComma) {
        builder.append("  \"").append(key).append("\": \"").append(value).append("\"");
        builder.append(trailingComma ? ",\n" : "\n");
    }

    // ---- Texture generation (16x16) ----

    /**
     * Market stall: wooden base with a red/white striped canopy and an "ST" sign.
     */
    private static byte[] generateMarketStallTexture() {
        // Paints in layers, and later steps overwrite earlier pixels: planks in rows 6 to 15, then
        // two bands, then the canopy in rows 0 to 5, then the sign.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int plank = 0xFF8B6914;
        int plankDark = 0xFF725510;
        int plankLight = 0xFFA07828;
        int band = 0xFF4A4A4A;
        int bandLight = 0xFF6A6A6A;
        for (int y = 6; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Plank shade alternates in blocks 4 wide and 5 tall. For x=5, y=7: 1+1=2 is even,
                // giving plank; for x=5, y=10: 1+2=3 is odd, giving plankLight. Columns 0, 4, 8
                // and 12 are then forced to plankDark as seams.
                int col = ((x / 4 + y / 5) % 2 == 0) ? plank : plankLight;
                if (x % 4 == 0) col = plankDark;
                img.setRGB(x, y, col);
            }
        }
        // Rows 8 and 13 become bands, with lighter pixels at x = 1, 4, 7, 10 and 13, where x % 3
        // == 1.
        for (int x = 0; x < 16; x++) {
            img.setRGB(x, 8, band);
            img.setRGB(x, 13, band);
            if (x % 3 == 1) {
                img.setRGB(x, 8, bandLight);
                img.setRGB(x, 13, bandLight);
            }
        }
        int red = 0xFFCC2222;
        int white = 0xFFEEDDCC;
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 16; x++) {
                // Integer division by 3 makes diagonal stripes three pixels wide: x+y of 0 to 2 is
                // red, 3 to 5 white, 6 to 8 red again.
                boolean stripe = ((x + y) / 3) % 2 == 0;
                img.setRGB(x, y, stripe ? red : white);
            }
        }
        int signBg = 0xFFDDCC88;
        // The scale-2 glyphs are 6 by 10 pixels, taller than this 3-row sign, so they extend down
        // to row 18; setPixel inside fillRect drops rows 16 and above. The S covers x 4 to 9 and
        // the T x 9 to 14, so they share column 9.
        fillRect(img, 3, 9, 10, 3, signBg);
        drawGlyph(img, 4, 9, glyph('S'), 0xFF3A2A10, 2);
        drawGlyph(img, 9, 9, glyph('T'), 0xFF3A2A10, 2);
        return pngBytes(img);
    }

    /**
     * Wallet card: green card with clipped corners, a gold diamond and a cash icon.
     */
    private static byte[] generateWalletCardTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int cardBg = 0xFF1A7A3A;
        int cardBorder = 0xFF0E5528;
        int cardLight = 0xFF22AA4E;
        int gold = 0xFFFFCC00;
        int goldDark = 0xFFCC9900;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Checks run from most to least specific. The four corner pixels become fully
                // transparent (0), the rest of the outer edge gets cardBorder, the next ring in
                // gets cardBg, and the interior gets cardLight.
                if ((x == 0 || x == 15) && (y == 0 || y == 15)) {
                    img.setRGB(x, y, 0);
                } else if (x == 0 || x == 15 || y == 0 || y == 15) {
                    img.setRGB(x, y, cardBorder);
                } else if (x == 1 || x == 14 || y == 1 || y == 14) {
                    img.setRGB(x, y, cardBg);
                } else {
                    img.setRGB(x, y, cardLight);
                }
            }
        }
        // drawDiamond calls setRGB directly with no bounds check, so a centre of 8,8 with radius 4
        // must keep every pixel within 4..12. The '$' drawn next at scale 2 covers x 6 to 11 and y
        // 5 to 14, on top of the diamond.
        drawDiamond(img, 8, 8, 4, goldDark, gold);
        drawGlyph(img, 6, 5, glyph('$'), 0xFF1A5A2A, 2);
        return pngBytes(img);
    }

    /**
     * Cash clerk block item: wooden cashier booth with brass trim.
     */
    private static byte[] generateCashClerkTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int wood = 0xFF7A5A2A;
        int woodDark = 0xFF5E421A;
        int brass = 0xFFD7A93B;
        int felt = 0xFF1D6E45;
        int accent = 0xFFB92B2B;
        int paper = 0xFFF0E2B8;

        // The lower ten rows form the booth. The felt, paper, brass and accent rectangles are
        // drawn after it and overwrite it, so this call order decides what shows.
        fillRect(img, 0, 6, 16, 10, wood);
        fillRect(img, 0, 6, 16, 1, woodDark);
        fillRect(img, 1, 7, 14, 7, felt);
        fillRect(img, 3, 9, 10, 3, paper);
        fillRect(img, 4, 4, 8, 3, brass);
        fillRect(img, 6, 5, 4, 1, woodDark);
        fillRect(img, 2, 13, 12, 1, accent);
        // Each scale-2 glyph is 6 by 10. Starting at x 5 and x 9, they overlap at x 9 to 10 and
        // run past the paper strip; pixels below row 15 are clipped.
        drawGlyph(img, 5, 9, glyph('C'), 0xFF3A2A10, 2);
        drawGlyph(img, 9, 9, glyph('$'), 0xFF3A2A10, 2);
        return pngBytes(img);
    }

    /**
     * Poker table item: felt surface inside a wooden rail.
     */
    private static byte[] generatePokerTableTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int rail = 0xFF5C3A1F;
        int railDark = 0xFF412715;
        int felt = 0xFF175E42;
        int feltDark = 0xFF104732;
        int line = 0xFFF1E0A8;
        int accent = 0xFFB58A38;

        // Nested rectangles, each inset by one or two pixels, give the rail shade, the rail, the
        // felt shade and the felt.
        fillRect(img, 0, 0, 16, 16, railDark);
        fillRect(img, 1, 1, 14, 14, rail);
        fillRect(img, 3, 3, 10, 10, feltDark);
        fillRect(img, 4, 4, 8, 8, felt);

        // Dealer-facing arc and side seat rails.
        for (int x = 4; x <= 11; x++) img.setRGB(x, 11, line);
        // Columns x 4 and x 11 over rows 6 to 10 join the row-11 line drawn just above into a U
        // shape.
        for (int z = 6; z <= 10; z++) {
            img.setRGB(4, z, line);
            img.setRGB(11, z, line);
        }
        // For radius 3 centred at 8,11, drawArc fills x 6..10 on row 9 and x 5..11 on rows 10 and
        // 11. Row 8 is skipped because its half-width is 0.
        drawArc(img, 8, 11, 3, line);

        fillRect(img, 6, 6, 4, 2, accent);
        drawGlyph(img, 6, 6, glyph('P'), 0xFF2A180C, 2);
        return pngBytes(img);
    }

    /**
     * One-pixel dark frame around wood, then brass, felt, paper and accent bands from top to
     * bottom. The same C and $ glyphs as the item icon sit at row 7, and rows past 15 are clipped.
     */
    private static byte[] generateCashClerkBlockFrontTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int wood = 0xFF7A5A2A;
        int woodDark = 0xFF5E421A;
        int brass = 0xFFD7A93B;
        int brassDark = 0xFFB98827;
        int felt = 0xFF1D6E45;
        int paper = 0xFFF0E2B8;
        int accent = 0xFFB92B2B;

        fillRect(img, 0, 0, 16, 16, wood);
        fillRect(img, 0, 0, 16, 1, woodDark);
        fillRect(img, 0, 15, 16, 1, woodDark);
        fillRect(img, 0, 0, 1, 16, woodDark);
        fillRect(img, 15, 0, 1, 16, woodDark);
        fillRect(img, 2, 2, 12, 3, brass);
        fillRect(img, 2, 5, 12, 1, brassDark);
        fillRect(img, 2, 6, 12, 6, felt);
        fillRect(img, 4, 7, 8, 3, paper);
        fillRect(img, 3, 12, 10, 2, accent);
        drawGlyph(img, 5, 7, glyph('C'), 0xFF3A2A10, 2);
        drawGlyph(img, 9, 7, glyph('$'), 0xFF3A2A10, 2);
        return pngBytes(img);
    }

    private static byte[] generateCashClerkBlockSideTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int wood = 0xFF7A5A2A;
        int woodDark = 0xFF5E421A;
        int woodLight = 0xFF8E6A34;
        int brass = 0xFFD7A93B;
        int felt = 0xFF1D6E45;

        fillRect(img, 0, 0, 16, 16, wood);
        // Vertical grain: columns where x % 4 == 0 (0, 4, 8, 12) are dark, columns where x % 4 ==
        // 2 (2, 6, 10, 14) are light, and odd columns keep the base wood.
        for (int x = 0; x < 16; x++) {
            if (x % 4 == 0) {
                fillRect(img, x, 0, 1, 16, woodDark);
            } else if (x % 4 == 2) {
                fillRect(img, x, 0, 1, 16, woodLight);
            }
        }
        fillRect(img, 1, 2, 14, 2, brass);
        fillRect(img, 1, 5, 14, 7, felt);
        fillRect(img, 2, 12, 12, 2, woodDark);
        return pngBytes(img);
    }

    /**
     * Nested squares from the edge inward: a dark brass frame, brass, felt shade, felt, and a 4 by
     * 4 dark brass centre at 6..9.
     */
    private static byte[] generateCashClerkBlockTopTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int brass = 0xFFD7A93B;
        int brassDark = 0xFFB98827;
        int felt = 0xFF1D6E45;
        int feltDark = 0xFF165338;
        fillRect(img, 0, 0, 16, 16, brassDark);
        fillRect(img, 1, 1, 14, 14, brass);
        fillRect(img, 3, 3, 10, 10, feltDark);
        fillRect(img, 4, 4, 8, 8, felt);
        fillRect(img, 6, 6, 4, 4, brassDark);
        return pngBytes(img);
    }

    private static byte[] generateCashClerkBlockBottomTexture() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int wood = 0xFF6B4E24;
        int woodDark = 0xFF533817;
        int woodLight = 0xFF815C2B;
        fillRect(img, 0, 0, 16, 16, wood);
        // Same stripe rule as the side texture but horizontal: rows 0, 4, 8 and 12 are dark, and
        // rows 2, 6, 10 and 14 are light.
        for (int y = 0; y < 16; y++) {
            if (y % 4 == 0) {
                fillRect(img, 0, y, 16, 1, woodDark);
            } else if (y % 4 == 2) {
                fillRect(img, 0, y, 16, 1, woodLight);
            }
        }
        return pngBytes(img);
    }

    /**
     * Layers run from outside in, each overwriting the one before: a shadowed rim disc of radius
     * 7, a bevelled face of radius 6, a band ring 5..6, eight insert dots, a foil ring 4..5, a
     * bevelled label field of radius 4, an outline ring 3..4 and a flat field of radius 3 under
     * the text. Reordering these calls changes which colour wins where the shapes overlap.
     */
    private static byte[] generateCasinoChipTexture(long chipValue) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        ChipTexturePalette palette = chipTexturePalette(chipValue);
        // Derived colours: rimShadow darkens the face by 68 per channel, the medallion outline
        // darkens the label field by 22, and textShadow lightens the label text by 88. shade()
        // clamps each result.
        int rimShadow = shade(palette.face(), -68);
        int medallionOutline = shade(palette.labelField(), -22);
        int textShadow = shade(palette.labelText(), 88);

        drawFilledCircle(img, 8, 8, 7, rimShadow);
        drawBeveledCircle(img, 8, 8, 6, palette.face(), 4);
        drawRing(img, 8, 8, 6, 5, palette.band());
        drawChipInsertDots(img, palette);
        drawAlternatingRing(img, 8, 8, 5, 4, palette.foilBright(), palette.foilDark());
        drawBeveledCircle(img, 8, 8, 4, palette.labelField(), 2);
        drawRing(img, 8, 8, 4, 3, medallionOutline);
        drawFilledCircle(img, 8, 8, 3, palette.labelField());

        String text = chipLabel(chipValue);
        int textWidth = glyphWidth(text, 1);
        // Centres the label. "100" is 3+1+3+1+3 = 11 pixels wide, so startX = (16-11)/2 = 2;
        // "1000" is 15 wide, giving 0. A label wider than 16 gives a negative value, which
        // Math.max raises to 0, and the right end is then clipped.
        int startX = Math.max(0, (16 - textWidth) / 2);
        // The shadow pass sits one pixel right and one pixel down from the main text. The main
        // text is drawn afterwards, so it stays on top.
        drawText(img, startX + 1, 7, text, textShadow, 1);
        drawText(img, startX, 6, text, palette.labelText(), 1);
        return pngBytes(img);
    }

    /**
     * The switch matches on the chip value cast to int, and values without a case take the default
     * palette. Foil, label field and label text are the same for every chip; only face, band and
     * the two insert colours vary.
     */
    private static ChipTexturePalette chipTexturePalette(long chipValue) {
        int labelField = 0xFFF6F0E2;
        int foilBright = 0xFFE8C766;
        int foilDark = 0xFFC08E28;
        int labelText = 0xFF2B2119;
        return switch ((int) chipValue) {
            case 1 -> new ChipTexturePalette(0xFFF0EEE7, 0xFF2D69B1, 0xFF2D69B1, 0xFFE48B34, foilBright, foilDark, labelField, labelText);
            case 5 -> new ChipTexturePalette(0xFFC44539, 0xFF1F2640, 0xFFF4E8D6, 0xFF1F2640, foilBright, foilDark, labelField, labelText);
            case 10 -> new ChipTexturePalette(0xFF61AAE6, 0xFF1F4E88, 0xFFF2D45C, 0xFFF4E8D6, foilBright, foilDark, labelField, labelText);
            case 25 -> new ChipTexturePalette(0xFF8DCD5B, 0xFF2A2C30, 0xFF2A2C30, 0xFFF4E8D6, foilBright, foilDark, labelField, labelText);
            case 50 -> new ChipTexturePalette(0xFFE39A35, 0xFF6F2B46, 0xFF6F2B46, 0xFFF4E8D6, foilBright, foilDark, labelField, labelText);
            case 100 -> new ChipTexturePalette(0xFF26232A, 0xFFE08B59, 0xFFE08B59, 0xFFE7C253, foilBright, foilDark, labelField, labelText);
            case 250 -> new ChipTexturePalette(0xFF7D4198, 0xFF2F6D84, 0xFF2F6D84, 0xFFE7C253, foilBright, foilDark, labelField, labelText);
            case 500 -> new ChipTexturePalette(0xFF8D5032, 0xFF1B3F62, 0xFF4DB3C7, 0xFFF4E8D6, foilBright, foilDark, labelField, labelText);
            case 1000 -> new ChipTexturePalette(0xFFE1C44A, 0xFF1F1E1C, 0xFF1F1E1C, 0xFFB14544, foilBright, foilDark, labelField, labelText);
            default -> new ChipTexturePalette(0xFF1E948E, 0xFF22454A, 0xFFF4E8D6, 0xFF58BCC2, foilBright, foilDark, labelField, labelText);
        };
    }

    /**
     * Plain decimal digits, each of which has a pattern in glyph().
     */
    private static String chipLabel(long chipValue) {
        return Long.toString(chipValue);
    }

    /**
     * Shades every pixel within radius of cx,cy. A diagonal term brightens towards the upper left
     * and darkens towards the lower right, and pixels near the edge lose 5 more. The total is
     * capped at ±24 before shade() applies it.
     */
    private static void drawBeveledCircle(BufferedImage img, int cx, int cy, int radius, int baseColor, int diagonalStrength) {
        int radiusSq = radius * radius;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int dx = x - cx;
                int dy = y - cy;
                int distSq = dx * dx + dy * dy;
                if (distSq > radiusSq) {
                    continue;
                }

                // With radius 6 and strength 4, dx = dy = -3 gives 6/6*4*3 = 12, so +12, while dx
                // = dy = 3 gives -12. Math.max(1, radius) prevents a division by zero when radius
                // is 0.
                int diagonal = (int) Math.round((-dx - dy) / (double) Math.max(1, radius) * diagonalStrength * 3.0);
                // The rim band's width depends on radius. For radius 6, squared distances 33 to 36
                // get -5; for radius 4, the threshold uses max(2, 1) = 2, so 14 to 16 get -5.
                int rim = distSq >= radiusSq - Math.max(2, radius - 3) ? -5 : 0;
                int delta = Math.max(-24, Math.min(24, diagonal + rim));
                img.setRGB(x, y, shade(baseColor, delta));
            }
        }
    }

    /**
     * Covers pixels whose squared distance lies between innerRadius² and outerRadius², both
     * inclusive. It alternates the two colours in a checkerboard by the parity of x+y.
     */
    private static void drawAlternatingRing(BufferedImage img,
                                            int cx,
                                            int cy,
                                            int outerRadius,
                                            int innerRadius,
                                            int primary,
                                            int secondary) {
        int outerSq = outerRadius * outerRadius;
        int innerSq = innerRadius * innerRadius;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int dx = x - cx;
                int dy = y - cy;
                int distSq = dx * dx + dy * dy;
                if (distSq > outerSq || distSq < innerSq) {
                    continue;
                }
                img.setRGB(x, y, ((x + y) & 1) == 0 ? primary : secondary);
            }
        }
    }

    /**
     * Eight points around the chip, between 5 and 6 pixels from the centre. Each gets a
     * plus-shaped radius-1 disc darkened by 20 (the centre plus its four neighbours, since only
     * offsets with dx²+dy² ≤ 1 qualify), then the centre pixel in full colour. Even indices use
     * insertPrimary and odd ones insertSecondary.
     */
    private static void drawChipInsertDots(BufferedImage img, ChipTexturePalette palette) {
        int[][] dots = {
            {8, 2}, {12, 4}, {13, 8}, {12, 12},
            {8, 13}, {4, 12}, {3, 8}, {4, 4}
        };
        for (int index = 0; index < dots.length; index++) {
            int color = index % 2 == 0 ? palette.insertPrimary() : palette.insertSecondary();
            drawFilledCircle(img, dots[index][0], dots[index][1], 1, shade(color, -20));
            setPixel(img, dots[index][0], dots[index][1], color);
        }
    }

    /**
     * Fills the diamond row by row, each row dy spanning radius-|dy| pixels on each side. Pixels
     * at Manhattan distance equal to radius get the edge colour and closer ones get fill; with
     * radius 4, the outline is the 16 pixels at distance exactly 4.
     */
    private static void drawDiamond(BufferedImage img, int cx, int cy, int radius, int edge, int fill) {
        for (int dy = -radius; dy <= radius; dy++) {
            int width = radius - Math.abs(dy);
            for (int dx = -width; dx <= width; dx++) {
                img.setRGB(cx + dx, cy + dy, Math.abs(dx) + Math.abs(dy) <= radius - 1 ? fill : edge);
            }
        }
    }

    /**
     * Scans the whole image instead of a bounding box, so any centre and radius stays in bounds.
     * Pixels whose squared distance equals radius² are included.
     */
    private static void drawFilledCircle(BufferedImage img, int cx, int cy, int radius, int color) {
        int radiusSq = radius * radius;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int dx = x - cx;
                int dy = y - cy;
                if (dx * dx + dy * dy <= radiusSq) {
                    img.setRGB(x, y, color);
                }
            }
        }
    }

    /**
     * Both limits are inclusive: with outer 6 and inner 5, squared distances 25 through 36 are
     * painted.
     */
    private static void drawRing(BufferedImage img, int cx, int cy, int outerRadius, int innerRadius, int color) {
        int outerSq = outerRadius * outerRadius;
        int innerSq = innerRadius * innerRadius;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int dx = x - cx;
                int dy = y - cy;
                int distSq = dx * dx + dy * dy;
                if (distSq <= outerSq && distSq >= innerSq) {
                    img.setRGB(x, y, color);
                }
            }
        }
    }

    /**
     * Advances by each glyph's width plus one scale-sized gap, the same spacing glyphWidth(String)
     * measures, so centring from that width matches what is drawn. Characters without a pattern
     * still take up space.
     */
    private static void drawText(BufferedImage img, int x, int y, String text, int color, int scale) {
        int cursor = x;
        for (int i = 0; i < text.length(); i++) {
            drawGlyph(img, cursor, y, glyph(text.charAt(i)), color, scale);
            cursor += glyphWidth(text.charAt(i), scale) + scale;
        }
    }

    /**
     * Adds a scale-sized gap between characters but none after the last; an empty string yields 0.
     */
    private static int glyphWidth(String text, int scale) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += glyphWidth(text.charAt(i), scale);
            if (i + 1 < text.length()) {
                width += scale;
            }
        }
        return width;
    }

    /**
     * Uses the first row's length. Every pattern in glyph() has three columns, so the result is 3
     * * scale.
     */
    private static int glyphWidth(char ch, int scale) {
        return glyph(ch)[0].length() * scale;
    }

    /**
     * Each '1' becomes a scale-by-scale square at x + col*scale, y + row*scale. Other characters
     * leave pixels untouched, so glyphs draw over the background, and clipping comes from
     * fillRect.
     */
    private static void drawGlyph(BufferedImage img, int x, int y, String[] rows, int color, int scale) {
        for (int row = 0; row < rows.length; row++) {
            String pattern = rows[row];
            for (int col = 0; col < pattern.length(); col++) {
                if (pattern.charAt(col) != '1') {
                    continue;
                }
                fillRect(img, x + col * scale, y + row * scale, scale, scale, color);
            }
        }
    }

    /**
     * 3 by 5 bitmaps, one string per row. Letters are upper-cased first, so lowercase input
     * matches, and any unlisted character gets an all-'0' glyph of the same size.
     */
    private static String[] glyph(char ch) {
        return switch (Character.toUpperCase(ch)) {
            case '$' -> new String[]{"010", "111", "110", "111", "010"};
            case '0' -> new String[]{"111", "101", "101", "101", "111"};
            case '1' -> new String[]{"010", "110", "010", "010", "111"};
            case '2' -> new String[]{"111", "001", "111", "100", "111"};
            case '3' -> new String[]{"111", "001", "111", "001", "111"};
            case '4' -> new String[]{"101", "101", "111", "001", "001"};
            case '5' -> new String[]{"111", "100", "111", "001", "111"};
            case '6' -> new String[]{"111", "100", "111", "101", "111"};
            case '7' -> new String[]{"111", "001", "001", "001", "001"};
            case '8' -> new String[]{"111", "101", "111", "101", "111"};
            case '9' -> new String[]{"111", "101", "111", "001", "111"};
            case 'C' -> new String[]{"111", "100", "100", "100", "111"};
            case 'K' -> new String[]{"101", "110", "100", "110", "101"};
            case 'S' -> new String[]{"111", "100", "111", "001", "111"};
            case 'T' -> new String[]{"111", "010", "010", "010", "010"};
            default -> new String[]{"000", "000", "000", "000", "000"};
        };
    }

    /**
     * Writes through setPixel, so rectangles partly outside the image are clipped; a zero or
     * negative width or height draws nothing.
     */
    private static void fillRect(BufferedImage img, int x, int y, int width, int height, int color) {
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                setPixel(img, x + dx, y + dy, color);
            }
        }
    }

    private static void setPixel(BufferedImage img, int x, int y, int color) {
        if (x >= 0 && x < img.getWidth() && y >= 0 && y < img.getHeight()) {
            img.setRGB(x, y, color);
        }
    }

    // ---- General drawing helpers ----

    private static void drawArc(BufferedImage img, int cx, int cy, int radius, int color) {
        // Fills the upper half of a disc one row at a time, from dy = -radius down to the centre
        // row. Each row spans the rounded half-width sqrt(r² - dy²) on both sides, and rows where
        // that rounds to 0 are skipped.
        for (int dy = -radius; dy <= 0; dy++) {
            int width = (int) Math.round(Math.sqrt(Math.max(0, radius * radius - dy * dy)));
            if (width > 0) fillRect(img, cx - width, cy + dy, width * 2 + 1, 1, color);
        }
    }

    // ---- Block state registration ----

    private static void registerCashClerkStates() {
        // Requests one Polymer full-block state per listed facing, each pointing at the same
        // block/cash_clerk model with x rotation 0 and the y rotation from rotationDegrees().
        // Results go into CASH_CLERK_STATES at their facingIndex() slots, and a repeated call
        // overwrites them.
        class_2960 modelId = class_2960.method_60655(NS, "block/cash_clerk");
        for (class_2350 facing : new class_2350[]{class_2350.field_11043, class_2350.field_11034,
                class_2350.field_11035, class_2350.field_11039}) {
            CASH_CLERK_STATES[facingIndex(facing)] = PolymerBlockResourceUtils.requestBlock(
                BlockModelType.FULL_BLOCK,
                PolymerBlockModel.of(modelId, 0, rotationDegrees(facing))
            );
        }
    }

    /**
     * Maps the four listed directions to array slots 0 to 3. Any other value shares slot 0 with
     * field_11043.
     */
    private static int facingIndex(class_2350 facing) {
        return switch (facing) {
            case field_11043 -> 0;
            case field_11034 -> 1;
            case field_11035 -> 2;
            case field_11039 -> 3;
            default -> 0;
        };
    }

    /**
     * Y rotation in degrees for each listed direction, all multiples of 90; any other value gets
     * 0.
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

    // ---- Color helpers ----

    private static int shade(int color, int delta) {
        // Adds delta to red, green and blue separately, clamping each to 0..255, and keeps alpha
        // unchanged. With delta -68, a channel of 0x20 (32) becomes 0 and 0xF0 (240) becomes 172.
        int alpha = (color >>> 24) & 0xFF;
        int red = clamp(((color >>> 16) & 0xFF) + delta);
        int green = clamp(((color >>> 8) & 0xFF) + delta);
        int blue = clamp((color & 0xFF) + delta);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Colours for one chip. face fills the bevelled disc and band the outer ring; the two insert
     * colours alternate around the dots; the foil colours checker the inner ring; labelField sits
     * under the text, and labelText is the digit colour.
     */
    private record ChipTexturePalette(int face,
                                      int band,
                                      int insertPrimary,
                                      int insertSecondary,
                                      int foilBright,
                                      int foilDark,
                                      int labelField,
                                      int labelText) {
    }

    // ---- PNG encoding ----

    private static byte[] pngBytes(BufferedImage img) {
        // ByteArrayOutputStream keeps the encoded PNG in memory. The checked IOException from
        // ImageIO.write is rethrown unchecked, so a failure surfaces as a RuntimeException from
        // generatedAssets().
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "PNG", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to write PNG", e);
        }
    }
}
