/*
 * Builds the blackjack table's block model JSON and its textures in code. The model methods return
 * UTF-8 JSON bytes from text blocks whose %1$s placeholders take the namespace, and most named
 * variants reuse a base model and only rewrite its top texture name. The texture side paints small
 * 16x16 wood, felt, leg and rail tiles pixel by pixel from a coordinate hash. It also paints one
 * 384x384 board whose seat markings are placed from BlackjackInteractionLayout targets, indexed by
 * seat once at class load. The board is cut into a 3x3 grid of 128 px tiles, each rotated and
 * given a wood border so its outer edge faces north (and west for corners), where the edge and
 * corner models put their rails.
 */
package com.wallet.blackjack.resource;

import com.wallet.blackjack.BlackjackInteractionLayout;
import com.wallet.blackjack.BlackjackTableLayout;
import com.wallet.blackjack.SideBetType;
import com.wallet.common.TextureUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/**
 * Generates the block models and textures for the blackjack table. The table
 * top is painted as one 384x384 interaction board and cut into 128px tiles for
 * the center, edge and corner segments.
 */
public final class BlackjackTableModelGenerator {

    private BlackjackTableModelGenerator() {}

    /**
     * Namespace written into every %1$s placeholder of the model JSON, so each texture reference
     * resolves as wallet:block/ followed by the texture name.
     */
    private static final String NS = "wallet";

    /**
     * Colors are packed ARGB ints with alpha in the top byte; the painting code passes them to new
     * Color(value, true) so that alpha is kept, while setRGB writes them into the ARGB images
     * unchanged.
     */
    private static final int WOOD_BASE     = 0xFF3B2509;
    private static final int WOOD_LIGHT    = 0xFF4E3314;
    private static final int WOOD_DARK     = 0xFF2A1A06;
    private static final int WOOD_MID      = 0xFF432D0D;
    private static final int WOOD_WARM     = 0xFF553A18;
    private static final int GOLD          = 0xFFD4AF37;
    private static final int GOLD_DARK     = 0xFFB8960E;
    private static final int FELT_GREEN    = 0xFF1A6B3A;
    private static final int FELT_DARK     = 0xFF145A2E;
    private static final int FELT_LIGHT    = 0xFF1F7B44;
    private static final int FELT_MARK     = 0xFF228B4A;
    private static final int FELT_EDGE     = 0xFF0E4422;
    private static final int RAIL_BASE     = 0xFF2C1810;
    private static final int RAIL_LIGHT    = 0xFF3D261C;
    private static final int RAIL_DARK     = 0xFF1E100A;
    private static final int RAIL_STITCH   = 0xFF5A4030;
    private static final int BORDER        = 3;
    /**
     * SEGMENT_RES is the pixel width of one tile, which covers one block face; BOARD_RES is three
     * tiles (384 px) so the board spans a 3x3 block table; SEGMENT_BORDER is 128 / 9 truncated to
     * 14 px, the wood band width used by applySegmentBorder.
     */
    private static final int SEGMENT_RES   = 128;
    private static final int BOARD_RES  = SEGMENT_RES * 3;
    private static final int SEGMENT_BORDER = SEGMENT_RES / 9;
    private static final int LABEL_GOLD   = 0xFFF7E0A6;
    private static final int LABEL_IVORY  = 0xFFF5F0DE;
    /**
     * Fills such as SIDE_BET_FILL (alpha 0x18), SEAT_FILL (0x18) or CARD_LANE_FILL (0x22) are
     * mostly transparent so the felt noise shows through, while the matching outlines carry a
     * higher alpha.
     */
    private static final int SIDE_BET_PURPLE    = 0xFF8E66CC;
    private static final int SIDE_BET_FILL      = 0x1816152C;
    private static final int MAIN_BET_GLOW      = 0x66FFD54F;
    private static final int CARD_LANE_FILL     = 0x22142C1C;
    private static final int CARD_LANE_OUTLINE  = 0xB0C8A040;
    private static final int RULE_PANEL_FILL    = 0x28142612;
    private static final int SEAT_FILL          = 0x181C7B44;
    private static final int SEAT_OUTLINE       = 0x6697D29F;
    private static final int BUTTON_FILL        = 0xAA13361B;
    private static final int CHIP_SPOT_FILL     = 0xCCEFE4C4;
    private static final int BET_BEHIND_FILL    = 0x22193D22;
    private static final int BET_BEHIND_OUTLINE = 0x99A4D6AE;
    private static final int CHIP_RING_SHADOW   = 0x66120B07;
    private static final int TEXT_SHADOW        = 0xAA081108;

    /**
     * Lookup tables built once in the static initializer, keyed by seat index. The single-valued
     * maps keep the last target seen for a seat and kind, and a repeated side bet type for one
     * seat replaces the earlier one in its EnumMap; the chip and action lists keep every target in
     * the order the layout returned them.
     */
    private static final Map<Integer, BlackjackInteractionLayout.Target> SEAT_TARGETS = new HashMap<>();
    private static final Map<Integer, BlackjackInteractionLayout.Target> MAIN_BET_TARGETS = new HashMap<>();
    private static final Map<Integer, BlackjackInteractionLayout.Target> INSURANCE_TARGETS = new HashMap<>();
    private static final Map<Integer, Map<SideBetType, BlackjackInteractionLayout.Target>> SIDE_BET_TARGETS = new HashMap<>();
    private static final Map<Integer, List<BlackjackInteractionLayout.Target>> CHIP_TARGETS = new HashMap<>();
    private static final Map<Integer, List<BlackjackInteractionLayout.Target>> ACTION_TARGETS = new HashMap<>();

    static {
        // Each target is routed by kind, and computeIfAbsent creates the per-seat EnumMap or list
        // on first use. Kinds without a case fall into the empty default and are dropped. Because
        // this runs at class load, an exception thrown by targets() surfaces as an
        // ExceptionInInitializerError the first time the class is used.
        for (BlackjackInteractionLayout.Target target : BlackjackInteractionLayout.targets()) {
            switch (target.kind()) {
                case SEAT -> SEAT_TARGETS.put(target.seatIndex(), target);
                case MAIN_BET -> MAIN_BET_TARGETS.put(target.seatIndex(), target);
                case INSURANCE -> INSURANCE_TARGETS.put(target.seatIndex(), target);
                case SIDE_BET -> SIDE_BET_TARGETS
                        .computeIfAbsent(target.seatIndex(), ignored -> new EnumMap<>(SideBetType.class))
                        .put(target.sideBetType(), target);
                case CHIP -> CHIP_TARGETS
                        .computeIfAbsent(target.seatIndex(), ignored -> new ArrayList<>())
                        .add(target);
                case ACTION -> ACTION_TARGETS
                        .computeIfAbsent(target.seatIndex(), ignored -> new ArrayList<>())
                        .add(target);
                default -> {
                }
            }
        }
    }

    // ---- Element models ----------------------------------------------------

    /**
     * Full single-block table model with felt, rails and four legs.
     */
    public static byte[] generateModelJson() {
        // Coordinates are in the 0..16 units of the block model format: the tabletop slab spans y
        // 12..14, the felt sits 0.5 above it inset by 2 on every side, the rails rise to 15.5
        // around it, and 2x2 legs fill y 0..12 at each corner. rail_e and rail_w run only z 2..14
        // between the north and south rails, so they list no north or south face. formatted fills
        // %1$s with NS; a literal percent sign added to this text would have to be written %% or
        // formatting fails.
        var json = """
{
  "parent": "minecraft:block/block",
  "textures": {
    "particle": "%1$s:block/blackjack_table_top",
    "top":  "%1$s:block/blackjack_table_top",
    "felt": "%1$s:block/blackjack_table_felt",
    "leg":  "%1$s:block/blackjack_table_leg",
    "side": "%1$s:block/blackjack_table_side",
    "rail": "%1$s:block/blackjack_table_rail"
  },
  "elements": [
    {
      "name": "tabletop",
      "from": [0, 12, 0],
      "to": [16, 14, 16],
      "faces": {
        "up":    {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "down":  {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "north": {"texture": "#side", "uv": [0, 0, 16, 2]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 2]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 2]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 2]}
      }
    },
    {
      "name": "felt",
      "from": [2, 14, 2],
      "to": [14, 14.5, 14],
      "faces": {
        "up":    {"texture": "#felt", "uv": [2, 2, 14, 14]},
        "north": {"texture": "#felt", "uv": [2, 0, 14, 0.5]},
        "south": {"texture": "#felt", "uv": [2, 0, 14, 0.5]},
        "east":  {"texture": "#felt", "uv": [2, 0, 14, 0.5]},
        "west":  {"texture": "#felt", "uv": [2, 0, 14, 0.5]}
      }
    },
    {
      "name": "rail_n",
      "from": [0, 14, 0],
      "to": [16, 15.5, 2],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 16, 2]},
        "down":  {"texture": "#rail", "uv": [0, 0, 16, 2]},
        "north": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 2, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 2, 1.5]}
      }
    },
    {
      "name": "rail_s",
      "from": [0, 14, 14],
      "to": [16, 15.5, 16],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 16, 2]},
        "down":  {"texture": "#rail", "uv": [0, 0, 16, 2]},
        "north": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 2, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 2, 1.5]}
      }
    },
    {
      "name": "rail_e",
      "from": [14, 14, 2],
      "to": [16, 15.5, 14],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 2, 12]},
        "east":  {"texture": "#rail", "uv": [0, 0, 12, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 12, 1.5]}
      }
    },
    {
      "name": "rail_w",
      "from": [0, 14, 2],
      "to": [2, 15.5, 14],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 2, 12]},
        "east":  {"texture": "#rail", "uv": [0, 0, 12, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 12, 1.5]}
      }
    },
    {
      "name": "leg_nw",
      "from": [1, 0, 1],
      "to": [3, 12, 3],
      "faces": {
        "north": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "south": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "east":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "west":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "down":  {"texture": "#leg", "uv": [0, 0, 2, 2]}
      }
    },
    {
      "name": "leg_ne",
      "from": [13, 0, 1],
      "to": [15, 12, 3],
      "faces": {
        "north": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "south": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "east":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "west":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "down":  {"texture": "#leg", "uv": [0, 0, 2, 2]}
      }
    },
    {
      "name": "leg_sw",
      "from": [1, 0, 13],
      "to": [3, 12, 15],
      "faces": {
        "north": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "south": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "east":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "west":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "down":  {"texture": "#leg", "uv": [0, 0, 2, 2]}
      }
    },
    {
      "name": "leg_se",
      "from": [13, 0, 13],
      "to": [15, 12, 15],
      "faces": {
        "north": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "south": {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "east":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "west":  {"texture": "#leg", "uv": [0, 0, 2, 12]},
        "down":  {"texture": "#leg", "uv": [0, 0, 2, 2]}
      }
    }
  ]
}
""".formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] generateCenterSegmentModelJson() {
        // Center block: the top texture is the middle board tile, and the tabletop lists only up,
        // down and north faces. A full-width base fills y 0..12 with the side texture, so the
        // block is solid rather than legged. Faces not listed for an element are not rendered.
        var json = """
{
  "parent": "minecraft:block/block",
  "textures": {
    "particle": "%1$s:block/blackjack_table_top_center",
    "top":  "%1$s:block/blackjack_table_top_center",
    "side": "%1$s:block/blackjack_table_side"
  },
  "elements": [
    {
      "name": "tabletop",
      "from": [0, 12, 0],
      "to": [16, 14, 16],
      "faces": {
        "up":    {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "down":  {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "north": {"texture": "#side", "uv": [0, 0, 16, 2]}
      }
    },
    {
      "name": "base",
      "from": [0, 0, 0],
      "to": [16, 12, 16],
      "faces": {
        "north": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "down":  {"texture": "#side", "uv": [0, 0, 16, 16]}
      }
    }
  ]
}
""".formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] generateEdgeSegmentModelJson() {
        // Edge block adds one rail 3 units deep along the north side (z 0..3). That is where
        // generateTextures turns each edge tile's outer board edge and paints its wood border, so
        // rail and trim meet on the same side.
        var json = """
{
  "parent": "minecraft:block/block",
  "textures": {
    "particle": "%1$s:block/blackjack_table_top_edge",
    "top":  "%1$s:block/blackjack_table_top_edge",
    "side": "%1$s:block/blackjack_table_side",
    "rail": "%1$s:block/blackjack_table_rail"
  },
  "elements": [
    {
      "name": "tabletop",
      "from": [0, 12, 0],
      "to": [16, 14, 16],
      "faces": {
        "up":    {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "down":  {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "north": {"texture": "#side", "uv": [0, 0, 16, 2]}
      }
    },
    {
      "name": "rail",
      "from": [0, 14, 0],
      "to": [16, 15.5, 3],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "down":  {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "north": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "base",
      "from": [0, 0, 0],
      "to": [16, 12, 16],
      "faces": {
        "north": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "down":  {"texture": "#side", "uv": [0, 0, 16, 16]}
      }
    }
  ]
}
""".formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] generateCornerSegmentModelJson() {
        // Corner block carries rails on north and west; rail_west starts at z 3, where rail_north
        // ends, so the two do not overlap. The tabletop shows side faces on north and west, the
        // two sides that get wood borders in the corner tiles.
        var json = """
{
  "parent": "minecraft:block/block",
  "textures": {
    "particle": "%1$s:block/blackjack_table_top_corner",
    "top":  "%1$s:block/blackjack_table_top_corner",
    "side": "%1$s:block/blackjack_table_side",
    "rail": "%1$s:block/blackjack_table_rail"
  },
  "elements": [
    {
      "name": "tabletop",
      "from": [0, 12, 0],
      "to": [16, 14, 16],
      "faces": {
        "up":    {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "down":  {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "north": {"texture": "#side", "uv": [0, 0, 16, 2]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 2]}
      }
    },
    {
      "name": "rail_north",
      "from": [0, 14, 0],
      "to": [16, 15.5, 3],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "down":  {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "north": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "rail_west",
      "from": [0, 14, 3],
      "to": [3, 15.5, 16],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 3, 13]},
        "west":  {"texture": "#rail", "uv": [0, 0, 13, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 13, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "base",
      "from": [0, 0, 0],
      "to": [16, 12, 16],
      "faces": {
        "north": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "down":  {"texture": "#side", "uv": [0, 0, 16, 16]}
      }
    }
  ]
}
""".formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same geometry as the edge model; only the particle and top texture names change.
     * generateTextures stores the bottom-middle tile under the front_edge name, the same image as
     * the plain edge.
     */
    public static byte[] generateFrontEdgeSegmentModelJson() {
        return retargetTopTexture(
                generateEdgeSegmentModelJson(),
                "blackjack_table_top_edge",
                "blackjack_table_top_front_edge"
        );
    }

    /**
     * The generic side edge name holds the right-column tile in generateTextures, so this model
     * renders like the right side variant.
     */
    public static byte[] generateSideEdgeSegmentModelJson() {
        return retargetTopTexture(
                generateEdgeSegmentModelJson(),
                "blackjack_table_top_edge",
                "blackjack_table_top_side_edge"
        );
    }

    /**
     * Left and right side variants differ only in texture: the left one shows the board's
     * left-column tile turned once clockwise, the right one the right-column tile turned three
     * times.
     */
    public static byte[] generateLeftSideEdgeSegmentModelJson() {
        return retargetTopTexture(
                generateEdgeSegmentModelJson(),
                "blackjack_table_top_edge",
                "blackjack_table_top_left_side_edge"
        );
    }

    public static byte[] generateRightSideEdgeSegmentModelJson() {
        return retargetTopTexture(
                generateEdgeSegmentModelJson(),
                "blackjack_table_top_edge",
                "blackjack_table_top_right_side_edge"
        );
    }

    /**
     * Keeps the generic corner geometry with the dealer corner texture, which generateTextures
     * fills with the top-left board tile.
     */
    public static byte[] generateDealerCornerSegmentModelJson() {
        return retargetTopTexture(
                generateCornerSegmentModelJson(),
                "blackjack_table_top_corner",
                "blackjack_table_top_dealer_corner"
        );
    }

    /**
     * Written out in full rather than retargeted because the tabletop also lists an east side
     * face, which the generic corner lacks; rails and base match the corner model.
     */
    public static byte[] generateLeftDealerCornerSegmentModelJson() {
        var json = """
{
  "parent": "minecraft:block/block",
  "textures": {
    "particle": "%1$s:block/blackjack_table_top_left_dealer_corner",
    "top":  "%1$s:block/blackjack_table_top_left_dealer_corner",
    "side": "%1$s:block/blackjack_table_side",
    "rail": "%1$s:block/blackjack_table_rail"
  },
  "elements": [
    {
      "name": "tabletop",
      "from": [0, 12, 0],
      "to": [16, 14, 16],
      "faces": {
        "up":    {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "down":  {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "north": {"texture": "#side", "uv": [0, 0, 16, 2]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 2]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 2]}
      }
    },
    {
      "name": "rail_north",
      "from": [0, 14, 0],
      "to": [16, 15.5, 3],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "down":  {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "north": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "rail_west",
      "from": [0, 14, 3],
      "to": [3, 15.5, 16],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 3, 13]},
        "west":  {"texture": "#rail", "uv": [0, 0, 13, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 13, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "base",
      "from": [0, 0, 0],
      "to": [16, 12, 16],
      "faces": {
        "north": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "down":  {"texture": "#side", "uv": [0, 0, 16, 16]}
      }
    }
  ]
}
""".formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Like the left dealer corner, except the extra tabletop side face is south instead of east.
     */
    public static byte[] generateRightDealerCornerSegmentModelJson() {
        var json = """
{
  "parent": "minecraft:block/block",
  "textures": {
    "particle": "%1$s:block/blackjack_table_top_right_dealer_corner",
    "top":  "%1$s:block/blackjack_table_top_right_dealer_corner",
    "side": "%1$s:block/blackjack_table_side",
    "rail": "%1$s:block/blackjack_table_rail"
  },
  "elements": [
    {
      "name": "tabletop",
      "from": [0, 12, 0],
      "to": [16, 14, 16],
      "faces": {
        "up":    {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "down":  {"texture": "#top",  "uv": [0, 0, 16, 16]},
        "north": {"texture": "#side", "uv": [0, 0, 16, 2]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 2]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 2]}
      }
    },
    {
      "name": "rail_north",
      "from": [0, 14, 0],
      "to": [16, 15.5, 3],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "down":  {"texture": "#rail", "uv": [0, 0, 16, 3]},
        "north": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 16, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]},
        "west":  {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "rail_west",
      "from": [0, 14, 3],
      "to": [3, 15.5, 16],
      "faces": {
        "up":    {"texture": "#rail", "uv": [0, 0, 3, 13]},
        "west":  {"texture": "#rail", "uv": [0, 0, 13, 1.5]},
        "east":  {"texture": "#rail", "uv": [0, 0, 13, 1.5]},
        "south": {"texture": "#rail", "uv": [0, 0, 3, 1.5]}
      }
    },
    {
      "name": "base",
      "from": [0, 0, 0],
      "to": [16, 12, 16],
      "faces": {
        "north": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "south": {"texture": "#side", "uv": [0, 0, 16, 12]},
        "east":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "west":  {"texture": "#side", "uv": [0, 0, 16, 12]},
        "down":  {"texture": "#side", "uv": [0, 0, 16, 16]}
      }
    }
  ]
}
""".formatted(NS);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Generic corner geometry with the player corner texture, which generateTextures fills with
     * the bottom-right tile, the same image as the right player corner.
     */
    public static byte[] generatePlayerCornerSegmentModelJson() {
        return retargetTopTexture(
                generateCornerSegmentModelJson(),
                "blackjack_table_top_corner",
                "blackjack_table_top_player_corner"
        );
    }

    /**
     * The left player corner texture is the bottom-left tile turned once clockwise, so its left
     * and bottom board edges land under the north and west rails.
     */
    public static byte[] generateLeftPlayerCornerSegmentModelJson() {
        return retargetTopTexture(
                generateCornerSegmentModelJson(),
                "blackjack_table_top_corner",
                "blackjack_table_top_left_player_corner"
        );
    }

    public static byte[] generateRightPlayerCornerSegmentModelJson() {
        return retargetTopTexture(
                generateCornerSegmentModelJson(),
                "blackjack_table_top_corner",
                "blackjack_table_top_right_player_corner"
        );
    }

    // ---- Texture painting --------------------------------------------------

    public static Map<String, byte[]> generateTextures() {
        // LinkedHashMap builds the entries in a fixed order, but Map.copyOf returns an
        // unmodifiable map whose iteration order is unspecified, so callers should look textures
        // up by name. Keys are bare texture names, matching the names the model JSON references
        // after the namespace prefix.
        var map = new LinkedHashMap<String, byte[]>();
        map.put("blackjack_table_top", TextureUtil.toPng(generateTableTop()));
        map.put("blackjack_table_felt", TextureUtil.toPng(generateFelt()));
        map.put("blackjack_table_leg", TextureUtil.toPng(generateLeg()));
        map.put("blackjack_table_side", TextureUtil.toPng(generateSide()));
        map.put("blackjack_table_rail", TextureUtil.toPng(generateRail()));
        // The board is painted once per call and every segment texture below is cut from this one
        // painting.
        var interactionBoard = generateInteractionBoard();
        // cropTile takes column then row: (1, 1) is the middle of the 3x3 grid, used without
        // rotation or border so felt runs to every edge.
        var centerTop = cropTile(interactionBoard, 1, 1);
        // Each outer tile is rotated so its board edges land on the north side, then
        // applySegmentBorder paints wood only there. Example: the bottom-middle tile (1, 2) turns
        // two quarter turns, so the board's bottom row becomes the tile's top row before the north
        // border goes on.
        var topEdgeTop = applySegmentBorder(rotateClockwise(cropTile(interactionBoard, 1, 2), 2), true, false, false, false);
        // The left-column tile turns once clockwise, moving its left column to the top row; the
        // right-column tile turns three times, the same as once counterclockwise, moving its right
        // column to the top.
        var sideEdgeLeftTop = applySegmentBorder(rotateClockwise(cropTile(interactionBoard, 0, 1), 1), true, false, false, false);
        var sideEdgeRightTop = applySegmentBorder(rotateClockwise(cropTile(interactionBoard, 2, 1), 3), true, false, false, false);
        // Corner tiles take north and west borders. The top-left tile needs no turn; the top-right
        // turns three times, bringing its right column to north and top row to west; the
        // bottom-left turns once, bringing left to north and bottom to west; the bottom-right
        // turns twice, bringing bottom to north and right to west.
        var dealerCornerLeftTop = applySegmentBorder(cropTile(interactionBoard, 0, 0), true, false, false, true);
        var dealerCornerRightTop = applySegmentBorder(rotateClockwise(cropTile(interactionBoard, 2, 0), 3), true, false, false, true);
        var playerCornerLeftTop = applySegmentBorder(rotateClockwise(cropTile(interactionBoard, 0, 2), 1), true, false, false, true);
        var playerCornerRightTop = applySegmentBorder(rotateClockwise(cropTile(interactionBoard, 2, 2), 2), true, false, false, true);
        map.put("blackjack_table_top_center", TextureUtil.toPng(centerTop));
        map.put("blackjack_table_top_edge", TextureUtil.toPng(topEdgeTop));
        // Several names share one image: generic corner and player corner both use the
        // bottom-right tile, side_edge the right-column tile, dealer_corner the top-left tile, and
        // edge and front_edge the bottom-middle tile; each entry is still encoded separately by
        // TextureUtil.toPng.
        map.put("blackjack_table_top_corner", TextureUtil.toPng(playerCornerRightTop));
        map.put("blackjack_table_top_front_edge", TextureUtil.toPng(topEdgeTop));
        map.put("blackjack_table_top_side_edge", TextureUtil.toPng(sideEdgeRightTop));
        map.put("blackjack_table_top_left_side_edge", TextureUtil.toPng(sideEdgeLeftTop));
        map.put("blackjack_table_top_right_side_edge", TextureUtil.toPng(sideEdgeRightTop));
        map.put("blackjack_table_top_dealer_corner", TextureUtil.toPng(dealerCornerLeftTop));
        map.put("blackjack_table_top_left_dealer_corner", TextureUtil.toPng(dealerCornerLeftTop));
        map.put("blackjack_table_top_right_dealer_corner", TextureUtil.toPng(dealerCornerRightTop));
        map.put("blackjack_table_top_player_corner", TextureUtil.toPng(playerCornerRightTop));
        map.put("blackjack_table_top_left_player_corner", TextureUtil.toPng(playerCornerLeftTop));
        map.put("blackjack_table_top_right_player_corner", TextureUtil.toPng(playerCornerRightTop));
        return Map.copyOf(map);
    }

    /** 16x16 table surface with a tiny gold corner inset at each corner. */
    private static BufferedImage generateTableTop() {
        // Each pixel starts from woodGrain, so the pattern depends only on its coordinates and the
        // texture comes out identical on every run.
        var img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                img.setRGB(x, y, woodGrain(x, y));
            }
        }
        // Dark rim around the edge.
        for (var i = 0; i < 16; i++) {
            // The rim is written after the grain so it overwrites the outermost ring; the rivets
            // at (1,1), (14,1), (1,14) and (14,14) sit one pixel inside it and are written last.
            img.setRGB(i, 0, WOOD_DARK);
            img.setRGB(i, 15, WOOD_DARK);
            img.setRGB(0, i, WOOD_DARK);
            img.setRGB(15, i, WOOD_DARK);
        }
        // Gold rivets just inside each corner.
        var cx = new int[]{1, 14, 1, 14};
        var cy = new int[]{1, 1, 14, 14};
        for (var i = 0; i < 4; i++) {
            img.setRGB(cx[i], cy[i], GOLD);
        }
        return img;
    }

    /** 16x16 velvet felt: dark-to-light speckle so the surface isn't flat. */
    private static BufferedImage generateFelt() {
        var img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                img.setRGB(x, y, feltNoise(x, y));
            }
        }
        // FELT_EDGE overwrites the noise on all four sides, then the 2x2 medallion covers the four
        // center pixels, x and y 7..8, of the 16-pixel tile.
        for (var i = 0; i < 16; i++) {
            img.setRGB(i, 0, FELT_EDGE);
            img.setRGB(i, 15, FELT_EDGE);
            img.setRGB(0, i, FELT_EDGE);
            img.setRGB(15, i, FELT_EDGE);
        }
        // Small center medallion.
        img.setRGB(7, 7, GOLD_DARK);
        img.setRGB(8, 7, GOLD_DARK);
        img.setRGB(7, 8, GOLD_DARK);
        img.setRGB(8, 8, GOLD_DARK);
        return img;
    }

    /** 16x16 wood side band with a gold top edge. */
    private static BufferedImage generateSide() {
        var img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                // Branches are tested in order, so rows 0, 1 and 15 win over the x == 0 or 15
                // columns: the corner pixels of row 0 are gold, not dark.
                if (y == 0) {
                    img.setRGB(x, y, GOLD);
                } else if (y == 1) {
                    img.setRGB(x, y, GOLD_DARK);
                } else if (y == 15) {
                    img.setRGB(x, y, WOOD_DARK);
                } else if (x == 0 || x == 15) {
                    img.setRGB(x, y, WOOD_DARK);
                } else {
                    // depth counts columns from the nearest dark side column: x 1 and 14 give 0, x
                    // 2 and 13 give 1, so four columns get flat WOOD_MID and only x 3..12 use the
                    // hash thresholds. Example: x = 7 gives min(6, 7) = 6, and a hash of 50 then
                    // picks WOOD_LIGHT.
                    var depth = Math.min(x - 1, 14 - x);
                    var h = hash(x, y);
                    if (depth <= 1) img.setRGB(x, y, WOOD_MID);
                    else if (h < 35) img.setRGB(x, y, WOOD_WARM);
                    else if (h < 80) img.setRGB(x, y, WOOD_LIGHT);
                    else img.setRGB(x, y, woodGrain(x, y));
                }
            }
        }
        return img;
    }

    /** 16x16 leg: wood grain with gold bands and a darker mid-divider. */
    private static BufferedImage generateLeg() {
        var img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                int shade;
                // Row tests run top-down: rows 0 and 1 form the gold cap, row 11 a single dark
                // gold band, rows 5 and 6 the dark divider, and all other rows fall through to
                // woodGrain. The leg side faces in generateModelJson sample uv rows 0..12, so rows
                // 12..15 do not appear on them.
                if (y == 0) shade = GOLD;
                else if (y == 1) shade = GOLD_DARK;
                else if (y == 11) shade = GOLD_DARK;
                else if (y >= 5 && y <= 6) shade = WOOD_DARK; // mid divider
                else shade = woodGrain(x, y);
                img.setRGB(x, y, shade);
            }
        }
        return img;
    }

    /** Raised rail: dark base, lighter padded top, stitched edge. 16x16. */
    private static BufferedImage generateRail() {
        var img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                int shade;
                // Row 0 alternates stitch and dark by column parity; below it each column cycles
                // with period 4: x % 4 of 0 is dark, 2 light, 1 and 3 base. Rows 3..5 are lifted
                // by brighten; example RAIL_BASE 0xFF2C1810 becomes 0xFF342018.
                if (y == 0) {
                    // Stitched cap
                    shade = (x % 2 == 0) ? RAIL_STITCH : RAIL_DARK;
                } else {
                    var tuft = x % 4;
                    if (tuft == 0) shade = RAIL_DARK;
                    else if (tuft == 2) shade = RAIL_LIGHT;
                    else shade = RAIL_BASE;
                    if (y >= 3 && y <= 5) {
                        shade = brighten(shade, 8);
                    }
                }
                img.setRGB(x, y, shade);
            }
        }
        return img;
    }

    /** 16x16 felt segment top with wood trim on the given edges. */
    private static BufferedImage generateSegmentTop(boolean north,
                                                    boolean east,
                                                    boolean south,
                                                    boolean west) {
        // Painted in layers, each overwriting the last: felt noise, wood grain in a 3 px band on
        // every flagged side, a WOOD_DARK outer line and GOLD_DARK inner line per side, then gold
        // studs where two flagged sides meet. Side lines go north, south, west, east, so where two
        // bands cross the later side's line wins.
        var img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                img.setRGB(x, y, feltNoise(x, y));
            }
        }
        // Wood trim along each bordered edge.
        for (var y = 0; y < 16; y++) {
            for (var x = 0; x < 16; x++) {
                var inNorth = north && y < 3;
                var inEast = east && x >= 13;
                var inSouth = south && y >= 13;
                var inWest = west && x < 3;
                if (inNorth || inEast || inSouth || inWest) {
                    img.setRGB(x, y, woodGrain(x, y));
                }
            }
        }
        if (north) {
            for (var x = 0; x < 16; x++) {
                img.setRGB(x, 0, WOOD_DARK);
                img.setRGB(x, 2, GOLD_DARK);
            }
        }
        if (south) {
            for (var x = 0; x < 16; x++) {
                img.setRGB(x, 15, WOOD_DARK);
                img.setRGB(x, 13, GOLD_DARK);
            }
        }
        if (west) {
            for (var y = 0; y < 16; y++) {
                img.setRGB(0, y, WOOD_DARK);
                img.setRGB(2, y, GOLD_DARK);
            }
        }
        if (east) {
            for (var y = 0; y < 16; y++) {
                img.setRGB(15, y, WOOD_DARK);
                img.setRGB(13, y, GOLD_DARK);
            }
        }
        if (north && west) {
            img.setRGB(1, 1, GOLD);
        }
        if (north && east) {
            img.setRGB(14, 1, GOLD);
        }
        if (south && west) {
            img.setRGB(1, 14, GOLD);
        }
        if (south && east) {
            img.setRGB(14, 14, GOLD);
        }

        // The three motif branches are tried in order and each returns: no borders gives the
        // center marks; north without west or east gives two arcs, with south not checked; north
        // with west gives an L mark. Any other mix, such as east alone, keeps only the trim.
        var hasNoBorder = !north && !east && !south && !west;
        if (hasNoBorder) {
            for (var x = 5; x <= 10; x++) {
                img.setRGB(x, 2, FELT_MARK);
            }
            img.setRGB(7, 7, GOLD_DARK);
            img.setRGB(8, 7, GOLD_DARK);
            img.setRGB(7, 8, GOLD_DARK);
            img.setRGB(8, 8, GOLD_DARK);
            img.setRGB(3, 13, FELT_MARK);
            img.setRGB(6, 13, FELT_MARK);
            img.setRGB(10, 13, FELT_MARK);
            img.setRGB(13, 13, FELT_MARK);
            return img;
        }

        if (north && !west && !east) {
            // The drawArc centers sit at y 16, just below the tile, so only the upper part of each
            // circle shows, and the scan is limited to rows 3..15 so nothing lands on the north
            // trim. Example: center (5, 16) with radius 9 reaches pixel (5, 7), distance exactly
            // 9.
            drawArc(img, 5, 16, 9, FELT_MARK, 0, 3, 15, 15);
            drawArc(img, 11, 16, 9, FELT_MARK, 0, 3, 15, 15);
            drawArc(img, 5, 12, 2.5, GOLD_DARK, 0, 3, 15, 15);
            drawArc(img, 11, 12, 2.5, GOLD_DARK, 0, 3, 15, 15);
            return img;
        }

        if (north && west) {
            for (var x = 3; x <= 5; x++) {
                img.setRGB(x, 3, FELT_MARK);
            }
            for (var y = 3; y <= 5; y++) {
                img.setRGB(3, y, FELT_MARK);
            }
            img.setRGB(6, 6, GOLD_DARK);
            return img;
        }

        return img;
    }

    /**
     * String.replace swaps every occurrence, which rewrites both the particle and top entries. The
     * old name must not appear inside any other texture name in the JSON or that name would be
     * rewritten too; in the base models the side and rail names do not contain it.
     */
    private static byte[] retargetTopTexture(
            byte[] modelJson,
            String currentTextureName,
            String nextTextureName
    ) {
        var json = new String(modelJson, StandardCharsets.UTF_8)
                .replace(currentTextureName, nextTextureName);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 384x384 felt board with the dealer marking and the seat clusters, later
     * cut into 128px tiles for the individual top segments.
     */
    private static BufferedImage generateInteractionBoard() {
        // Felt noise is written per pixel from board coordinates, so the background is
        // reproducible; Java2D shapes are then drawn over it.
        var image = new BufferedImage(BOARD_RES, BOARD_RES, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < BOARD_RES; y++) {
            for (var x = 0; x < BOARD_RES; x++) {
                image.setRGB(x, y, feltNoise(x, y));
            }
        }

        // graphics enables antialiasing, so curved outlines and text blend into the felt instead
        // of stepping.
        var g = graphics(image);
        g.setColor(new Color(FELT_MARK, true));
        g.setStroke(new BasicStroke(3f));
        drawDealerMarking(g);
        // Seat indices 0..3 are fixed here; drawSeatCluster returns without drawing for any seat
        // the layout gives no main bet, insurance or both side bet targets.
        for (var seatIndex = 0; seatIndex < 4; seatIndex++) {
            drawSeatCluster(g, seatIndex);
        }
        g.dispose();
        return image;
    }

    /**
     * All coordinates are board pixels. The arcs' bounding boxes are x 18..114 and x 270..366 at y
     * 52..104, inside the top-left and top-right tiles that become the dealer corners.
     * Graphics.drawArc measures from three o'clock counterclockwise, so 212..284 and 256..328 both
     * sweep the lower part of each ellipse.
     */
    private static void drawDealerMarking(Graphics2D g) {
        var cx = BOARD_RES / 2;
        g.setColor(new Color(GOLD_DARK, true));
        g.setStroke(new BasicStroke(4f));
        g.drawArc(18, 52, 96, 52, 212, 72);
        g.drawArc(270, 52, 96, 52, 256, 72);

        // The panel is 172 x 64 centered on cx = 192, so it spans x 106..278 and y 132..196:
        // inside the middle row but spilling 22 px into the left and right tiles. The three text
        // lines are centered at y 149, 168 and 185 within it.
        var panel = new RoundRectangle2D.Double(cx - 86, 132, 172, 64, 26, 26);
        g.setColor(new Color(RULE_PANEL_FILL, true));
        g.fill(panel);
        g.setColor(new Color(GOLD, true));
        g.setStroke(new BasicStroke(2.6f));
        g.draw(panel);

        drawCenteredText(g, "BLACKJACK", cx, 149f, new Font(Font.SERIF, Font.BOLD, 20), new Color(LABEL_GOLD, true));
        drawCenteredText(g, "PAYS 3 TO 2", cx, 168f, new Font(Font.SANS_SERIF, Font.BOLD, 13), new Color(LABEL_IVORY, true));
        drawCenteredText(g, "DEALER MUST STAND ON 17", cx, 185f, new Font(Font.SANS_SERIF, Font.BOLD, 10), new Color(LABEL_IVORY, true));
    }

    /**
     * Needs the main bet, insurance and both side bet targets for the seat and draws nothing if
     * any is missing. getOrDefault with an empty map lets a seat with no side bets at all reach
     * that check as null instead of throwing.
     */
    private static void drawSeatCluster(Graphics2D g, int seatIndex) {
        var mainBet = MAIN_BET_TARGETS.get(seatIndex);
        var insurance = INSURANCE_TARGETS.get(seatIndex);
        var perfectPairs = SIDE_BET_TARGETS.getOrDefault(seatIndex, Map.of()).get(SideBetType.PERFECT_PAIRS);
        var twentyOnePlusThree = SIDE_BET_TARGETS.getOrDefault(seatIndex, Map.of()).get(SideBetType.TWENTY_ONE_PLUS_THREE);
        if (mainBet == null || insurance == null || perfectPairs == null || twentyOnePlusThree == null) return;

        var mainCenter = center(mainBet);
        // g2 is a copy of g translated to the main bet center and rotated by the seat angle, so
        // the lane and circle are drawn around the origin; disposing it keeps that transform off g
        // for the board-space shapes that follow.
        var g2 = (Graphics2D) g.create();
        g2.translate(mainCenter.x, mainCenter.y);
        g2.rotate(seatClusterRotationRadians(seatIndex));

        // The radius comes from the target width alone, so the circle stays round even if the
        // target is not square. cardOffset is only a distance: the lane is drawn along the rotated
        // local up axis at that distance, not at the card point itself.
        var mainRadius = bounds(mainBet).width() * 0.5;
        var cardOffset = mainCenter.distance(playerCardCenter(seatIndex));

        // Lane first, then circle, so the bet circle covers the lane where they overlap; the
        // labels come last so text sits above every shape.
        drawCardLandingGuideLocal(g2, cardOffset);
        drawMainBetCircleLocal(g2, mainRadius);
        g2.dispose();

        // The label angle comes from the layout per seat, separate from the cluster rotation, and
        // is applied to INS, BET, PP and 21+3.
        var textRotation = BlackjackInteractionLayout.playerTextRotationDegrees(seatIndex);
        drawInsuranceZone(g, insurance, textRotation);
        drawSideBetCircle(g, perfectPairs);
        drawSideBetCircle(g, twentyOnePlusThree);
        drawClusterLabels(g, mainBet, perfectPairs, twentyOnePlusThree, textRotation);
    }

    /**
     * The arc box is not centered on the origin: width 2(r + 64), height 2(r + 48), top at -(r +
     * 40), so its center sits 8 px below the origin. Example r = 32: box x -96..96, y -72..88.
     * Start 208 with extent 124 ends at 332, sweeping through 270, the bottom of the box in the
     * local frame.
     */
    private static void drawPlayerArcLocal(Graphics2D g, double mainRadius) {
        g.setColor(new Color(BET_BEHIND_OUTLINE, true));
        g.setStroke(new BasicStroke(3.8f));
        g.draw(new Arc2D.Double(
                -(mainRadius + 64.0), -(mainRadius + 40.0),
                (mainRadius + 64.0) * 2.0,
                (mainRadius + 48.0) * 2.0,
                208.0,
                124.0,
                Arc2D.OPEN
        ));
    }

    private static void drawBetBehindBandLocal(Graphics2D g, double mainRadius) {
        // A ring segment from r + 22 to r + 56 spanning 214..326 degrees, which straddles 270, the
        // local bottom. Example r = 32: a band 54..88 px from the main bet center.
        var spec = new ShapeSpec(mainRadius + 22.0, mainRadius + 56.0, 214, 112);
        fillRingSegment(g, spec, new Color(BET_BEHIND_FILL, true), new Color(BET_BEHIND_OUTLINE, true), 3.2f);
    }

    private static void drawSideBetWedgeLocal(Graphics2D g, double mainRadius, boolean leftSide) {
        // Both wedges span r + 14 to r + 54; the left covers 122..178 degrees and the right 2..58,
        // mirror images about the local vertical axis since 180 - 122 = 58 and 180 - 178 = 2.
        var spec = leftSide
                ? new ShapeSpec(mainRadius + 14.0, mainRadius + 54.0, 122, 56)
                : new ShapeSpec(mainRadius + 14.0, mainRadius + 54.0, 2, 56);
        fillRingSegment(g, spec, new Color(0x181A5A2E, true), new Color(SIDE_BET_PURPLE, true), 3.2f);
    }

    /**
     * Three passes centered on the origin: a translucent glow fill, a 3.6 px gold ring at the full
     * radius, and a thinner dark gold ring 8 px inside. Example r = 32: outer diameter 64, inner
     * ring diameter 48.
     */
    private static void drawMainBetCircleLocal(Graphics2D g, double mainRadius) {
        var diameter = mainRadius * 2.0;
        g.setColor(new Color(MAIN_BET_GLOW, true));
        g.fill(new Ellipse2D.Double(-mainRadius, -mainRadius, diameter, diameter));
        g.setColor(new Color(GOLD, true));
        g.setStroke(new BasicStroke(3.6f));
        g.draw(new Ellipse2D.Double(-mainRadius, -mainRadius, diameter, diameter));
        g.setColor(new Color(GOLD_DARK, true));
        g.setStroke(new BasicStroke(1.8f));
        g.draw(new Ellipse2D.Double(-(mainRadius - 8.0), -(mainRadius - 8.0), diameter - 16.0, diameter - 16.0));
    }

    /**
     * A 76 x 22 px rounded lane whose center lies cardOffset above the origin in the local frame.
     * Example cardOffset = 80: x -38..38, y -91..-69. With seat 2's +90 degree rotation that spot
     * moves to the right of the bet circle on the board, and with seat 3's to the left.
     */
    private static void drawCardLandingGuideLocal(Graphics2D g, double cardOffset) {
        var width = 76.0;
        var height = 22.0;
        var top = -cardOffset - height * 0.5;
        var lane = new RoundRectangle2D.Double(-(width * 0.5), top, width, height, 18.0, 18.0);
        g.setColor(new Color(CARD_LANE_FILL, true));
        g.fill(lane);
        g.setColor(new Color(CARD_LANE_OUTLINE, true));
        g.setStroke(new BasicStroke(2.4f));
        g.draw(lane);
    }

    /**
     * Fill and stroke share the same inscribed oval, so the purple outline sits over the
     * translucent fill; drawn in board space, not the rotated cluster frame.
     */
    private static void drawSideBetCircle(Graphics2D g, BlackjackInteractionLayout.Target target) {
        var bounds = bounds(target);
        g.setColor(new Color(SIDE_BET_FILL, true));
        g.fillOval(bounds.x(), bounds.y(), bounds.width(), bounds.height());
        g.setColor(new Color(SIDE_BET_PURPLE, true));
        g.setStroke(new BasicStroke(3f));
        g.drawOval(bounds.x(), bounds.y(), bounds.width(), bounds.height());
    }

    /**
     * The box comes straight from the target bounds; INS is centered on the target and turned by
     * the seat's text angle.
     */
    private static void drawInsuranceZone(Graphics2D g, BlackjackInteractionLayout.Target target, int textRotation) {
        var bounds = bounds(target);
        var panel = new RoundRectangle2D.Double(bounds.x(), bounds.y(), bounds.width(), bounds.height(), 14, 14);
        g.setColor(new Color(CARD_LANE_FILL, true));
        g.fill(panel);
        g.setColor(new Color(GOLD_DARK, true));
        g.setStroke(new BasicStroke(2.4f));
        g.draw(panel);
        drawRotatedText(g, "INS", center(target), textRotation, new Font(Font.SANS_SERIF, Font.BOLD, 11), new Color(LABEL_IVORY, true));
    }

    /**
     * Arc2D.PIE gives a closed sector from the origin; subtracting a disc of innerRadius leaves an
     * annular sector, and drawing the Area strokes both arcs and both radial cut edges. Angles are
     * degrees with 90 pointing to local up. If innerRadius is at least outerRadius the area is
     * empty and nothing appears.
     */
    private static void fillRingSegment(Graphics2D g,
                                        ShapeSpec spec,
                                        Color fill,
                                        Color outline,
                                        float strokeWidth) {
        var band = new Area(new Arc2D.Double(
                -spec.outerRadius(), -spec.outerRadius(),
                spec.outerRadius() * 2.0,
                spec.outerRadius() * 2.0,
                spec.startAngle(),
                spec.extent(),
                Arc2D.PIE
        ));
        band.subtract(new Area(new Ellipse2D.Double(
                -spec.innerRadius(), -spec.innerRadius(),
                spec.innerRadius() * 2.0,
                spec.innerRadius() * 2.0
        )));
        g.setColor(fill);
        g.fill(band);
        g.setColor(outline);
        g.setStroke(new BasicStroke(strokeWidth));
        g.draw(band);
    }

    private static void drawClusterLabels(Graphics2D g,
                                          BlackjackInteractionLayout.Target mainBet,
                                          BlackjackInteractionLayout.Target perfectPairs,
                                          BlackjackInteractionLayout.Target twentyOnePlusThree,
                                          int textRotation) {
        drawRotatedText(g, "BET", center(mainBet), textRotation, new Font(Font.SERIF, Font.BOLD, 17), new Color(LABEL_GOLD, true));
        drawRotatedText(g, "PP", center(perfectPairs), textRotation, new Font(Font.SANS_SERIF, Font.BOLD, 15), new Color(LABEL_IVORY, true));
        drawRotatedText(g, "21+3", center(twentyOnePlusThree), textRotation, new Font(Font.SANS_SERIF, Font.BOLD, 14), new Color(LABEL_IVORY, true));
    }

    /**
     * The shadow oval is shifted 1 px right and 2 px down and painted first, so only its lower
     * right edge shows past the spot. The number is chipSlot + 1, so slot 0 reads 1, nudged 1 px
     * below center.
     */
    private static void drawChipRackSpot(Graphics2D g, BlackjackInteractionLayout.Target target) {
        var bounds = bounds(target);
        g.setColor(new Color(CHIP_RING_SHADOW, true));
        g.fillOval(bounds.x() + 1, bounds.y() + 2, bounds.width(), bounds.height());
        g.setColor(new Color(CHIP_SPOT_FILL, true));
        g.fillOval(bounds.x(), bounds.y(), bounds.width(), bounds.height());
        g.setColor(new Color(GOLD_DARK, true));
        g.setStroke(new BasicStroke(2.4f));
        g.drawOval(bounds.x(), bounds.y(), bounds.width(), bounds.height());
        drawCenteredText(g, Integer.toString(target.chipSlot() + 1), bounds.centerX(), bounds.centerY() + 1f, new Font(Font.SANS_SERIF, Font.BOLD, 12), new Color(RAIL_DARK, true));
    }

    /**
     * Fill and outline share the target bounds and a 12 px corner arc; the label is the short code
     * from actionLabel, centered 1 px below the box center and turned by the given angle.
     */
    private static void drawActionButton(Graphics2D g, BlackjackInteractionLayout.Target target, int textRotation) {
        var bounds = bounds(target);
        g.setColor(new Color(BUTTON_FILL, true));
        g.fill(new RoundRectangle2D.Double(bounds.x(), bounds.y(), bounds.width(), bounds.height(), 12, 12));
        g.setColor(new Color(GOLD, true));
        g.setStroke(new BasicStroke(2.2f));
        g.draw(new RoundRectangle2D.Double(bounds.x(), bounds.y(), bounds.width(), bounds.height(), 12, 12));
        drawRotatedText(
                g,
                actionLabel(target.label()),
                new Point2D.Double(bounds.centerX(), bounds.centerY() + 1f),
                textRotation,
                new Font(Font.SANS_SERIF, Font.BOLD, 10),
                new Color(LABEL_GOLD, true)
        );
    }

    /**
     * Copies the 128 px square at column tileX, row tileY into a new image of the same size, so no
     * scaling happens and the board is left untouched. Example tileX 2, tileY 0: source x
     * 256..384, y 0..128, the top-right tile.
     */
    private static BufferedImage cropTile(BufferedImage board, int tileX, int tileY) {
        var crop = new BufferedImage(SEGMENT_RES, SEGMENT_RES, BufferedImage.TYPE_INT_ARGB);
        var g = crop.createGraphics();
        g.drawImage(
                board,
                0, 0, SEGMENT_RES, SEGMENT_RES,
                tileX * SEGMENT_RES, tileY * SEGMENT_RES,
                (tileX + 1) * SEGMENT_RES, (tileY + 1) * SEGMENT_RES,
                null
        );
        g.dispose();
        return crop;
    }

    private static BufferedImage rotateClockwise(BufferedImage image, int quarterTurns) {
        // floorMod folds any count into 0..3, so -1 means three clockwise turns. Zero turns
        // returns the same object rather than a copy; any other count returns a new image. Each
        // pass keeps the input's width and height, so the input must be square, as the 128 px
        // tiles are.
        var turns = Math.floorMod(quarterTurns, 4);
        if (turns == 0) {
            return image;
        }

        var rotated = image;
        for (var i = 0; i < turns; i++) {
            var next = new BufferedImage(rotated.getWidth(), rotated.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (var y = 0; y < rotated.getHeight(); y++) {
                for (var x = 0; x < rotated.getWidth(); x++) {
                    // Source pixel (x, y) goes to (height - 1 - y, x), one clockwise quarter turn.
                    // Example 128 px: (0, 0) moves to (127, 0), top left to top right, and the
                    // left column becomes the top row.
                    next.setRGB(rotated.getHeight() - 1 - y, x, rotated.getRGB(x, y));
                }
            }
            rotated = next;
        }

        return rotated;
    }

    /**
     * Mutates and returns the given image. Every pixel within 14 px of a flagged side first gets
     * woodGrain by tile coordinates; then 2 px bars are filled over it, GOLD_DARK at the band's
     * inner edge and WOOD_DARK at the outer edge. Example north on 128 px: wood rows 0..13, gold
     * rows 13..14, dark rows 0..1; south puts gold at rows 114..115 and dark at 126..127.
     */
    private static BufferedImage applySegmentBorder(BufferedImage image,
                                                    boolean north,
                                                    boolean east,
                                                    boolean south,
                                                    boolean west) {
        var g = graphics(image);
        for (var y = 0; y < image.getHeight(); y++) {
            for (var x = 0; x < image.getWidth(); x++) {
                var inNorth = north && y < SEGMENT_BORDER;
                var inEast = east && x >= image.getWidth() - SEGMENT_BORDER;
                var inSouth = south && y >= image.getHeight() - SEGMENT_BORDER;
                var inWest = west && x < SEGMENT_BORDER;
                if (inNorth || inEast || inSouth || inWest) {
                    image.setRGB(x, y, woodGrain(x, y));
                }
            }
        }

        // Each side's block restores GOLD_DARK for the next one; east, handled last, does not.
        // Sides go north, south, west, east, so at a shared corner the west dark bar is painted
        // over the north gold bar.
        g.setColor(new Color(GOLD_DARK, true));
        if (north) {
            g.fillRect(0, SEGMENT_BORDER - 1, image.getWidth(), 2);
            g.setColor(new Color(WOOD_DARK, true));
            g.fillRect(0, 0, image.getWidth(), 2);
            g.setColor(new Color(GOLD_DARK, true));
        }
        if (south) {
            g.fillRect(0, image.getHeight() - SEGMENT_BORDER, image.getWidth(), 2);
            g.setColor(new Color(WOOD_DARK, true));
            g.fillRect(0, image.getHeight() - 2, image.getWidth(), 2);
            g.setColor(new Color(GOLD_DARK, true));
        }
        if (west) {
            g.fillRect(SEGMENT_BORDER - 1, 0, 2, image.getHeight());
            g.setColor(new Color(WOOD_DARK, true));
            g.fillRect(0, 0, 2, image.getHeight());
            g.setColor(new Color(GOLD_DARK, true));
        }
        if (east) {
            g.fillRect(image.getWidth() - SEGMENT_BORDER, 0, 2, image.getHeight());
            g.setColor(new Color(WOOD_DARK, true));
            g.fillRect(image.getWidth() - 2, 0, 2, image.getHeight());
        }
        g.dispose();
        return image;
    }

    /**
     * Target coordinates are in blocks from the table center; adding 1.5 moves the origin to the
     * board's top-left corner and multiplying by 128 gives pixels, with centerZ becoming board y.
     * Example centerX -0.5, centerZ -1.0, width and depth 0.25: center (128, 64), size 32, so x
     * 112, y 48. Each value is rounded on its own.
     */
    private static Bounds bounds(BlackjackInteractionLayout.Target target) {
        var scale = (float) SEGMENT_RES;
        var centerX = (float) ((target.centerX() + 1.5) * scale);
        var centerY = (float) ((target.centerZ() + 1.5) * scale);
        var width = (float) target.width() * scale;
        var height = (float) target.depth() * scale;
        return new Bounds(
                Math.round(centerX - width / 2f),
                Math.round(centerY - height / 2f),
                Math.round(width),
                Math.round(height)
        );
    }

    /**
     * Seat 2 turns +90 degrees and seat 3 -90; every other index, including out-of-range ones,
     * gets 0. In Java2D's y-down space a positive angle turns clockwise on screen.
     */
    private static double seatClusterRotationRadians(int seatIndex) {
        return switch (seatIndex) {
            case 2 -> Math.PI / 2.0;
            case 3 -> -Math.PI / 2.0;
            default -> 0.0;
        };
    }

    /**
     * Built from the rounded bounds, so it can differ by a fraction of a pixel from the exact
     * target center, and an odd width gives a .5 center.
     */
    private static Point2D.Double center(BlackjackInteractionLayout.Target target) {
        var bounds = bounds(target);
        return new Point2D.Double(bounds.centerX(), bounds.centerY());
    }

    private static Point2D.Double playerCardCenter(int seatIndex) {
        return toBoardPoint(playerCardBase(seatIndex));
    }

    /**
     * Asks BlackjackTableLayout for the seat's card position with class_2338.field_10980 as
     * origin, class_2350.field_11035 as facing and the fixed arguments 0, 1, 0, 1, then applies
     * method_1020 with the table center found for that same origin.
     */
    private static class_243 playerCardBase(int seatIndex) {
        var origin = class_2338.field_10980;
        var tableCenter = BlackjackTableLayout.getTableCenter(origin);
        return BlackjackTableLayout.getPlayerCardPosition(
                origin,
                class_2350.field_11035,
                seatIndex,
                0,
                1,
                0,
                1
        ).method_1020(tableCenter);
    }

    /**
     * Applies the same +1.5 block shift and 128 px scale as bounds: field_1352 becomes board x and
     * field_1350 board y, so values 0 and 0 land on the board center (192, 192).
     */
    private static Point2D.Double toBoardPoint(class_243 local) {
        var scale = (double) SEGMENT_RES;
        return new Point2D.Double(
                (local.field_1352 + 1.5) * scale,
                (local.field_1350 + 1.5) * scale
        );
    }

    /**
     * Rotates (localX, localY) by the standard 2D rotation and then adds origin, the same mapping
     * as Graphics2D translate followed by rotate. Example rotation pi/2, local (0, -80), origin
     * (100, 200): result (180, 200).
     */
    private static Point2D.Double transformLocalPoint(Point2D.Double origin,
                                                      double rotationRadians,
                                                      double localX,
                                                      double localY) {
        var cos = Math.cos(rotationRadians);
        var sin = Math.sin(rotationRadians);
        return new Point2D.Double(
                origin.x + (localX * cos) - (localY * sin),
                origin.y + (localX * sin) + (localY * cos)
        );
    }

    /**
     * x starts half the string width left of center; the baseline sits (ascent - descent) / 2
     * below centerY, roughly centering the glyphs vertically. Example width 60 at centerX 192
     * gives x 162. The shadow goes first, 1 px right and down, so the colored text lands on top.
     * Leaves g's font and color changed.
     */
    private static void drawCenteredText(Graphics2D g, String text, float centerX, float centerY, Font font, Color color) {
        g.setFont(font);
        var metrics = g.getFontMetrics(font);
        var x = Math.round(centerX - (metrics.stringWidth(text) / 2f));
        var y = Math.round(centerY + ((metrics.getAscent() - metrics.getDescent()) / 2f));
        g.setColor(new Color(TEXT_SHADOW, true));
        g.drawString(text, x + 1, y + 1);
        g.setColor(color);
        g.drawString(text, x, y);
    }

    /**
     * Works on a copy of g translated to center and rotated, then draws centered at the copy's
     * origin; disposing the copy keeps the rotation off g. Positive degrees turn clockwise on
     * screen.
     */
    private static void drawRotatedText(Graphics2D g,
                                        String text,
                                        Point2D.Double center,
                                        int degrees,
                                        Font font,
                                        Color color) {
        var rotated = (Graphics2D) g.create();
        rotated.translate(center.x, center.y);
        rotated.rotate(Math.toRadians(degrees));
        drawCenteredText(rotated, text, 0f, 0f, font, color);
        rotated.dispose();
    }

    /**
     * Turns on shape and text antialiasing and quality rendering for the board and border
     * painting; the caller must dispose the returned Graphics2D.
     */
    private static Graphics2D graphics(BufferedImage image) {
        var g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        return g;
    }

    /**
     * Known labels map to fixed codes; anything else takes its first two characters upper-cased,
     * so Hit becomes HI, a one-character label stays one character and an empty label gives an
     * empty string. A null label throws NullPointerException from the string switch.
     */
    private static String actionLabel(String label) {
        return switch (label) {
            case "Stand" -> "ST";
            case "Double" -> "DD";
            case "Split" -> "SP";
            case "Leave" -> "LV";
            default -> label.substring(0, Math.min(2, label.length())).toUpperCase();
        };
    }

    /**
     * Pixel rectangle on the board. centerX and centerY divide by 2f, so an odd width such as 5 at
     * x 10 gives 12.5 instead of truncating.
     */
    private record Bounds(int x, int y, int width, int height) {
        float centerX() {
            return x + (width / 2f);
        }

        float centerY() {
            return y + (height / 2f);
        }
    }

    /**
     * Radii in pixels from the local origin; startAngle and extent in degrees as Arc2D takes them.
     */
    private record ShapeSpec(double innerRadius,
                             double outerRadius,
                             double startAngle,
                             double extent) {}

    // ---- Pixel helpers ------------------------------------------------------

    private static int hash(int x, int y) {
        // Mixes x and y with multiplications that wrap in int arithmetic and unsigned shifts, then
        // masks to the low byte, so the result is always 0..255 even when the product goes
        // negative. The same inputs always give the same value, which keeps every texture
        // reproducible.
        var h = x * 374761393 + y * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return (h ^ (h >>> 16)) & 0xFF;
    }

    /**
     * h >> 6 is 0..3, so y * 5 plus that offset, mod 7, shifts the dark streaks from row to row,
     * and a result of 0 gives WOOD_DARK. Otherwise h picks warm below 40, light below 90, mid
     * below 140, else base. Example y 1, h 10: (5 + 0) % 7 = 5, no streak, and h below 40 gives
     * WOOD_WARM.
     */
    private static int woodGrain(int x, int y) {
        var h = hash(x, y);
        var grain = (y * 5 + (h >> 6)) % 7;
        if (grain == 0) return WOOD_DARK;
        if (h < 40) return WOOD_WARM;
        if (h < 90) return WOOD_LIGHT;
        if (h < 140) return WOOD_MID;
        return WOOD_BASE;
    }

    /**
     * h values 0..49 give FELT_DARK, 50..99 FELT_LIGHT and 100..255 FELT_GREEN.
     */
    private static int feltNoise(int x, int y) {
        var h = hash(x, y);
        if (h < 50) return FELT_DARK;
        if (h < 100) return FELT_LIGHT;
        return FELT_GREEN;
    }

    /**
     * Scans the inclusive box minX..maxX, minY..maxY and colors each pixel whose distance from
     * (cx, cy) is within 0.9 of radius, a ring about two pixels wide. The box must lie inside the
     * image or setRGB throws; the center itself may lie outside.
     */
    private static void drawArc(BufferedImage img, int cx, int cy, double radius, int color, int minX, int minY, int maxX, int maxY) {
        for (var y = minY; y <= maxY; y++) {
            for (var x = minX; x <= maxX; x++) {
                var dist = Math.sqrt((x - cx) * (double) (x - cx) + (y - cy) * (double) (y - cy));
                if (Math.abs(dist - radius) < 0.9) {
                    img.setRGB(x, y, color);
                }
            }
        }
    }

    /**
     * Adds amount to red, green and blue, each clamped at 255, and keeps alpha unchanged. Example
     * WOOD_DARK 0xFF2A1A06 plus 8 gives 0xFF32220E.
     */
    private static int brighten(int argb, int amount) {
        var a = (argb >>> 24) & 0xFF;
        var r = Math.min(0xFF, ((argb >> 16) & 0xFF) + amount);
        var g = Math.min(0xFF, ((argb >> 8) & 0xFF) + amount);
        var b = Math.min(0xFF, (argb & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
