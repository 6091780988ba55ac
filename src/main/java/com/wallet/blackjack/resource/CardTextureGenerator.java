/*
 * Renders every playing-card face, one per Suit and Rank pair, plus a card back into in-memory
 * ARGB images and returns them as PNG bytes keyed by card id and "card_back". Layout comes from a
 * CardStyleSpec loaded once at class initialisation, where boxes are fractions of the target's
 * card box; toPixelRect turns them into pixel rectangles. Drawing then either uses Java2D with
 * antialiasing off (rounded frames) or writes single pixels through safePut, which drops anything
 * outside the image. Each image is painted in layers, so later steps overwrite earlier pixels.
 */
package com.wallet.blackjack.resource;

import com.wallet.blackjack.Card;
import com.wallet.common.TextureUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Produces a front-face PNG for every card (Suit × Rank) plus a card-back PNG,
 * for either the item texture target or the table texture target.
 */
public final class CardTextureGenerator {

    private static final int ITEM_TEXTURE_SIZE = 64;
    /**
     * Static fields initialise in textual order, so STYLE must stay above the two preset fields
     * that read it.
     */
    private static final CardStyleSpec STYLE = CardStyleLoader.style();
    /**
     * ITEM_TEXTURE_SIZE picks the item preset; the table preset is fixed by the style itself.
     */
    private static final CardStyleSpec.TargetPresetSpec ITEM_TARGET = STYLE.targetPreset(ITEM_TEXTURE_SIZE);
    private static final CardStyleSpec.TargetPresetSpec TABLE_TARGET = STYLE.tablePreset();

    /**
     * Fully opaque ARGB values (alpha byte 0xFF), passed straight to setRGB and Color(int, true).
     */
    private static final int CARD_BACK_BLUE  = 0xFF1A3A6A;
    private static final int CARD_BACK_GOLD  = 0xFFD4A830;
    private static final int CARD_BACK_DARK  = 0xFF0E2240;

    private CardTextureGenerator() {}

    /**
     * Builds the complete set for the item-sized preset; each call renders everything again.
     */
    public static Map<String, byte[]> generateAll() {
        return generateForTarget(ITEM_TARGET);
    }

    public static Map<String, byte[]> generateTableAll() {
        return generateForTarget(TABLE_TARGET);
    }

    /**
     * Suits form the outer loop and ranks the inner one, and the LinkedHashMap keeps that
     * insertion order with "card_back" always last; a repeated card id would replace the earlier
     * entry.
     */
    private static Map<String, byte[]> generateForTarget(CardStyleSpec.TargetPresetSpec target) {
        Map<String, byte[]> textures = new LinkedHashMap<>();
        for (Card.Suit suit : Card.Suit.values()) {
            for (Card.Rank rank : Card.Rank.values()) {
                Card card = new Card(rank, suit);
                textures.put(card.id(), TextureUtil.toPng(generateFace(card, target)));
            }
        }
        textures.put("card_back", TextureUtil.toPng(generateBack(target)));
        return textures;
    }

    /**
     * Paint order matters: the base and border go first, then the corners, then the centre art on
     * top.
     */
    private static BufferedImage generateFace(Card card, CardStyleSpec.TargetPresetSpec target) {
        BufferedImage image = new BufferedImage(target.textureWidth(), target.textureHeight(), BufferedImage.TYPE_INT_ARGB);
        int inkColor = inkColor(card.suit());
        drawCardBase(image, target, STYLE.palette().cardBackground());
        drawRankCorners(image, target, card.rank(), inkColor);
        drawSuitCorners(image, target, card.suit(), inkColor);
        if (isFaceRank(card.rank())) {
            drawFaceCard(image, target, card, inkColor);
        } else {
            drawPipCard(image, target, card, inkColor);
        }
        return image;
    }

    private static BufferedImage generateBack(CardStyleSpec.TargetPresetSpec target) {
        BufferedImage image = new BufferedImage(target.textureWidth(), target.textureHeight(), BufferedImage.TYPE_INT_ARGB);
        drawCardBase(image, target, CARD_BACK_BLUE);

        CardStyleSpec.PixelRect outer = toPixelRect(target, STYLE.frame().outerRect());
        // Inset scales with card width but never drops below 3 px. For example, width 200 gives
        // round(11.0) = 11, and width 40 gives round(2.2) = 2, raised to 3.
        int inset = Math.max(3, round(target.cardBox().width() * 0.055));
        // The inner frame's radius is the outer radius reduced by a third of the inset. For
        // example, outer radius 10 px and inset 11 give 10 - max(1, 3) = 7.
        int radius = Math.max(1, round(STYLE.frame().outerRect().radius() * target.cardBox().width())) -
            Math.max(1, inset / 3);
        CardStyleSpec.PixelRect inner = new CardStyleSpec.PixelRect(
            outer.x() + inset,
            outer.y() + inset,
            Math.max(1, outer.width() - inset * 2),
            Math.max(1, outer.height() - inset * 2)
        );
        drawRoundedRectOutline(image, inner, radius, CARD_BACK_GOLD, scaledLineWidth(target));

        // Diagonal stripes: phase = (x + y) mod step, so phases 0 and 1 give a two-pixel gold band
        // and phase step/2 a dark line. Step is at least 6, so step/2 is at least 3 and the dark
        // line never lands on a gold phase.
        int patternInset = Math.max(3, round(target.cardBox().width() * 0.07));
        int step = Math.max(6, round(target.cardBox().width() * 0.035));
        for (int y = inner.y() + patternInset; y < inner.y() + inner.height() - patternInset; y++) {
            for (int x = inner.x() + patternInset; x < inner.x() + inner.width() - patternInset; x++) {
                int phase = Math.floorMod(x + y, step);
                if (phase == 0 || phase == 1) {
                    safePut(image, x, y, CARD_BACK_GOLD);
                } else if (phase == step / 2) {
                    safePut(image, x, y, CARD_BACK_DARK);
                }
            }
        }

        // A filled diamond is painted over the stripes. Row dy has half-width radius - |dy|, so
        // with radius 5 the middle row spans 11 px and the top and bottom rows are 1 px.
        int emblemRadius = Math.max(5, round(target.cardBox().width() * 0.045));
        int cx = inner.x() + inner.width() / 2;
        int cy = inner.y() + inner.height() / 2;
        for (int dy = -emblemRadius; dy <= emblemRadius; dy++) {
            int width = emblemRadius - Math.abs(dy);
            for (int dx = -width; dx <= width; dx++) {
                safePut(image, cx + dx, cy + dy, CARD_BACK_GOLD);
            }
        }
        return image;
    }

    private static void drawCardBase(BufferedImage image, CardStyleSpec.TargetPresetSpec target, int fillColor) {
        CardStyleSpec.PixelRect outer = toPixelRect(target, STYLE.frame().outerRect());
        // The frame radius is a fraction of card width. A fraction of 0.05 on a 200 px card gives
        // 10 px, with a minimum of 1.
        int radius = Math.max(1, round(STYLE.frame().outerRect().radius() * target.cardBox().width()));
        fillRoundedRect(image, outer, radius, fillColor);
        drawRoundedRectOutline(
            image,
            outer,
            radius,
            STYLE.palette().border(),
            scaledLineWidth(target)
        );
    }

    private static void drawRankCorners(
        BufferedImage image,
        CardStyleSpec.TargetPresetSpec target,
        Card.Rank rank,
        int color
    ) {
        // The glyph is drawn upright in its box, then again in the point-mirrored box turned 180
        // degrees, giving the opposite corner.
        CardStyleSpec.RankGlyphSpec glyph = STYLE.rankGlyph(rank.id);
        drawMask(image, glyph.mask(), toPixelRect(target, glyph.box()), color, false);
        drawMask(image, glyph.mask(), toPixelRect(target, mirror(glyph.box())), color, true);
    }

    private static void drawSuitCorners(
        BufferedImage image,
        CardStyleSpec.TargetPresetSpec target,
        Card.Suit suit,
        int color
    ) {
        CardStyleSpec.SuitMaskSpec mask = STYLE.suitMask(suit.id, "corner");
        drawMask(image, mask.mask(), toPixelRect(target, mask.cornerBox()), color, false);
        drawMask(image, mask.mask(), toPixelRect(target, mirror(mask.cornerBox())), color, true);
    }

    private static void drawPipCard(
        BufferedImage image,
        CardStyleSpec.TargetPresetSpec target,
        Card card,
        int color
    ) {
        // Each anchor gives a card-relative centre point, and the suit variant's width and height
        // are used as card-relative sizes. Anchors marked rotated are drawn upside down.
        for (CardStyleSpec.PipAnchorSpec anchor : STYLE.pipLayout(card.rank().id).anchors()) {
            CardStyleSpec.SuitMaskSpec mask = STYLE.suitMask(card.suit().id, anchor.variant());
            drawMask(
                image,
                mask.mask(),
                toPixelRect(target, centeredBox(anchor.x(), anchor.y(), mask.width(), mask.height())),
                color,
                anchor.rotated()
            );
        }
    }

    private static void drawFaceCard(
        BufferedImage image,
        CardStyleSpec.TargetPresetSpec target,
        Card card,
        int color
    ) {
        CardStyleSpec.FaceLayoutSpec layout = STYLE.faceLayout(card.rank().id);
        CardStyleSpec.RankGlyphSpec glyph = STYLE.rankGlyph(card.rank().id);
        CardStyleSpec.SuitMaskSpec suitMask = STYLE.suitMask(card.suit().id, "large_center");

        drawRectOutline(image, toPixelRect(target, layout.centerFrame()), color, scaledLineWidth(target));
        drawMask(image, glyph.mask(), toPixelRect(target, layout.titleBox()), color, false);

        int dividerWidth = scaledLineWidth(target);
        // The divider sits halfway between the bottom of the title box and the top of the suit
        // box. For example, a title at y 0.3 with height 0.2 and a suit box at y 0.6 give 0.55;
        // times a card height of 300 that is 165, plus cardBox.y.
        int dividerY = target.cardBox().y() + round(
            ((layout.titleBox().y() + layout.titleBox().height() + layout.suitBox().y()) * 0.5) * target.cardBox().height()
        );
        // The divider runs from 28% to 72% of card width, and is at least 1 px wide.
        int dividerLeft = target.cardBox().x() + round(target.cardBox().width() * 0.28);
        int dividerRight = target.cardBox().x() + round(target.cardBox().width() * 0.72);
        fillRect(image, dividerLeft, dividerY, Math.max(1, dividerRight - dividerLeft), dividerWidth, color);

        drawMask(image, suitMask.mask(), toPixelRect(target, layout.suitBox()), color, false);
    }

    private static boolean isFaceRank(Card.Rank rank) {
        return rank == Card.Rank.JACK || rank == Card.Rank.QUEEN || rank == Card.Rank.KING;
    }

    /**
     * Radius and stroke are zero because pip boxes are only placed, never outlined.
     */
    private static CardStyleSpec.RectSpec centeredBox(double centerX, double centerY, double width, double height) {
        return new CardStyleSpec.RectSpec(
            centerX - width / 2.0,
            centerY - height / 2.0,
            width,
            height,
            0.0,
            0.0
        );
    }

    /**
     * Reflects the box through the card centre (0.5, 0.5). For example, x 0.05 with width 0.1
     * becomes x 0.85, and y works the same way.
     */
    private static CardStyleSpec.RectSpec mirror(CardStyleSpec.RectSpec box) {
        return new CardStyleSpec.RectSpec(
            1.0 - box.x() - box.width(),
            1.0 - box.y() - box.height(),
            box.width(),
            box.height(),
            box.radius(),
            box.stroke()
        );
    }

    /**
     * Both edges are rounded separately and then subtracted, so boxes that touch in card units
     * also touch in pixels with no gap. For example, cardBox x 10 and width 100 with box x 0.123
     * and width 0.2 give x1 22, x2 42 and width 20. Width and height are never below 1.
     */
    private static CardStyleSpec.PixelRect toPixelRect(
        CardStyleSpec.TargetPresetSpec target,
        CardStyleSpec.RectSpec box
    ) {
        int x1 = target.cardBox().x() + round(box.x() * target.cardBox().width());
        int y1 = target.cardBox().y() + round(box.y() * target.cardBox().height());
        int x2 = target.cardBox().x() + round((box.x() + box.width()) * target.cardBox().width());
        int y2 = target.cardBox().y() + round((box.y() + box.height()) * target.cardBox().height());
        return new CardStyleSpec.PixelRect(x1, y1, Math.max(1, x2 - x1), Math.max(1, y2 - y1));
    }

    private static void fillRoundedRect(BufferedImage image, CardStyleSpec.PixelRect rect, int radius, int color) {
        Graphics2D graphics = image.createGraphics();
        // With antialiasing off, edges get only the exact fill colour, with no blended pixels.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setColor(new Color(color, true));
        // The arc arguments are diameters, hence radius * 2.
        graphics.fillRoundRect(rect.x(), rect.y(), rect.width(), rect.height(), radius * 2, radius * 2);
        graphics.dispose();
    }

    private static void drawRoundedRectOutline(
        BufferedImage image,
        CardStyleSpec.PixelRect rect,
        int radius,
        int color,
        int width
    ) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setColor(new Color(color, true));
        graphics.setStroke(new BasicStroke(width));
        // Java2D draws a rectangle outline extending one pixel past width and height, so
        // subtracting 1 keeps a 1 px border inside rect. Wider strokes straddle the path.
        graphics.drawRoundRect(
            rect.x(),
            rect.y(),
            rect.width() - 1,
            rect.height() - 1,
            radius * 2,
            radius * 2
        );
        graphics.dispose();
    }

    /**
     * Four bands are laid along the inside of rect: top, bottom, left and right. They overlap at
     * the corners, so the frame never grows past rect.
     */
    private static void drawRectOutline(BufferedImage image, CardStyleSpec.PixelRect rect, int color, int width) {
        fillRect(image, rect.x(), rect.y(), rect.width(), width, color);
        fillRect(image, rect.x(), rect.y() + rect.height() - width, rect.width(), width, color);
        fillRect(image, rect.x(), rect.y(), width, rect.height(), color);
        fillRect(image, rect.x() + rect.width() - width, rect.y(), width, rect.height(), color);
    }

    /**
     * Nearest-neighbour scaling of a boolean mask. Only true pixels are painted, so whatever lies
     * beneath shows through elsewhere.
     */
    private static void drawMask(
        BufferedImage image,
        CardStyleSpec.PixelMaskSpec mask,
        CardStyleSpec.PixelRect rect,
        int color,
        boolean rotate180
    ) {
        for (int y = 0; y < rect.height(); y++) {
            // The index is y * maskHeight / rectHeight with integer division, so it stays within 0
            // to maskHeight - 1. For example, with a 5-row mask in 12 rows, y 11 gives 55 / 12 =
            // 4, and rotation turns that into 5 - 1 - 4 = 0.
            int sourceY = rotate180
                ? mask.height() - 1 - (y * mask.height() / Math.max(1, rect.height()))
                : (y * mask.height() / Math.max(1, rect.height()));
            for (int x = 0; x < rect.width(); x++) {
                int sourceX = rotate180
                    ? mask.width() - 1 - (x * mask.width() / Math.max(1, rect.width()))
                    : (x * mask.width() / Math.max(1, rect.width()));
                if (mask.pixels()[sourceY][sourceX]) {
                    safePut(image, rect.x() + x, rect.y() + y, color);
                }
            }
        }
    }

    /**
     * A width or height of zero or less paints nothing.
     */
    private static void fillRect(BufferedImage image, int x, int y, int width, int height, int color) {
        for (int yy = 0; yy < height; yy++) {
            for (int xx = 0; xx < width; xx++) {
                safePut(image, x + xx, y + yy, color);
            }
        }
    }

    private static int inkColor(Card.Suit suit) {
        // Hearts and diamonds take the red ink and every other suit the black ink.
        return (suit == Card.Suit.HEARTS || suit == Card.Suit.DIAMONDS)
            ? STYLE.palette().redInk()
            : STYLE.palette().blackInk();
    }

    private static int scaledLineWidth(CardStyleSpec.TargetPresetSpec target) {
        // The stroke is 0.8% of card width with a 1 px minimum. For example, width 200 gives
        // round(1.6) = 2.
        return Math.max(1, round(target.cardBox().width() * 0.008));
    }

    private static int round(double value) {
        return (int) Math.round(value);
    }

    /**
     * Every per-pixel write goes through this check, so shapes placed partly outside the image are
     * clipped instead of throwing.
     */
    private static void safePut(BufferedImage image, int x, int y, int argb) {
        if (x >= 0 && x < image.getWidth() && y >= 0 && y < image.getHeight()) {
            image.setRGB(x, y, argb);
        }
    }
}
