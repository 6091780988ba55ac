package com.wallet.slots.resource;

import com.wallet.common.TextureUtil;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generates the client-side JSON models and procedural textures for every
 * slot machine theme.
 *
 * <p>Every slot-machine block model is composed of three axis-aligned boxes:</p>
 * <ul>
 *   <li>cabinet — from [2,0,2] to [14,16,14], textured with the theme's
 *       front / side / top / bottom faces;</li>
 *   <li>base — from [0,0,0] to [16,2,16], textured as the theme's bottom; and</li>
 *   <li>top_cap — from [0,14,0] to [16,16,16], textured as the theme's top.</li>
 * </ul>
 * All four horizontal facings share this one model and rotate via the
 * vanilla blockstate {@code y}.</p>
 *
 * <p>{@link #generateTextures(String)} paints every texture procedurally from
 * a nine-colour palette per theme.</p>
 */
public final class SlotMachineModelGenerator {

	/**
	 * Must match the namespace used by SlotMachineResourceSetup, since model and texture
	 * references are built from it.
	 */
	private static final String NS = "wallet";

	// Each theme shares the same nine colour slots (body, body shadow, body
	// highlight, trim, trim shadow, screen, screen glow, base, base highlight)
	// so we never have to special-case pixels per theme at runtime.
	private static final int STD_BODY        = 0xFFA02020; // deep red
	/**
	 * Index 1 of the standard palette; every theme keeps the same nine-slot order because
	 * generators read colours by position.
	 */
	private static final int STD_BODY_DARK   = 0xFF801818; // shadow red
	private static final int STD_BODY_LIGHT  = 0xFFC03030; // highlight red
	private static final int STD_TRIM        = 0xFFD4AF37; // gold trim
	private static final int STD_TRIM_DARK   = 0xFFB8960E; // dark gold
	private static final int STD_SCREEN      = 0xFF1A1A2E; // dark navy screen
	private static final int STD_SCREEN_LIGHT= 0xFF2A2A4E; // screen glow
	private static final int STD_BASE        = 0xFF3A3A3A; // dark base
	private static final int STD_BASE_LIGHT  = 0xFF4C4C4C;

	private static final int NETH_BODY        = 0xFF2E0D0D; // dark crimson
	private static final int NETH_BODY_DARK   = 0xFF1F0808;
	private static final int NETH_BODY_LIGHT  = 0xFF441414;
	private static final int NETH_TRIM        = 0xFFFF6600; // fire orange
	private static final int NETH_TRIM_DARK   = 0xFFCC5500; // dark orange
	private static final int NETH_SCREEN      = 0xFF1A0A00; // near black
	private static final int NETH_SCREEN_LIGHT= 0xFF331500; // ember brown
	private static final int NETH_BASE        = 0xFF2A1A0A;
	private static final int NETH_BASE_LIGHT  = 0xFF3D2610;

	private static final int END_BODY        = 0xFF1A0A30; // deep purple
	private static final int END_BODY_DARK   = 0xFF100620;
	private static final int END_BODY_LIGHT  = 0xFF2A1050;
	private static final int END_TRIM        = 0xFFBB88FF; // light lavender
	private static final int END_TRIM_DARK   = 0xFF9966DD; // lavender
	private static final int END_SCREEN      = 0xFF0A0A18; // near black
	private static final int END_SCREEN_LIGHT= 0xFF14142A;
	private static final int END_BASE        = 0xFF2A2A40;
	private static final int END_BASE_LIGHT  = 0xFF3A3A55;

	private SlotMachineModelGenerator() {
	}

	/**
	 * Cabinet + base + top cap block element model for the given theme.
	 *
	 * <p>All elements live under {@code "elements"} so the renderer shows the
	 * full machine; the front (north) face displays the theme's front texture.
	 * The four horizontal facings all reuse this same model via
	 * {@link SlotMachineResourceSetup}.</p>
	 */
	public static byte[] generateBlockModel(String themeId) {
		// %1$s is the namespace and %2$s the theme id, so "nether" yields
		// wallet:block/slot_machine_nether_front. These names must match the keys generateTextures
		// produces.
		String json = """
				{
				  "parent": "minecraft:block/block",
				  "textures": {
				    "particle": "%1$s:block/slot_machine_%2$s_front",
				    "front":    "%1$s:block/slot_machine_%2$s_front",
				    "side":     "%1$s:block/slot_machine_%2$s_side",
				    "top":      "%1$s:block/slot_machine_%2$s_top",
				    "bottom":   "%1$s:block/slot_machine_%2$s_bottom"
				  },
				  "elements": [
				    {
				      "name": "cabinet",
				      "from": [2, 0, 2],
				      "to": [14, 16, 14],
				      "faces": {
				        "north": {"texture": "#front", "uv": [2, 0, 14, 16]},
				        "south": {"texture": "#side",  "uv": [2, 0, 14, 16]},
				        "east":  {"texture": "#side",  "uv": [2, 0, 14, 16]},
				        "west":  {"texture": "#side",  "uv": [2, 0, 14, 16]},
				        "up":    {"texture": "#top",   "uv": [2, 2, 14, 14]},
				        "down":  {"texture": "#bottom","uv": [2, 2, 14, 14]}
				      }
				    },
				    {
				      "name": "base",
				      "from": [0, 0, 0],
				      "to": [16, 2, 16],
				      "faces": {
				        "north": {"texture": "#bottom", "uv": [0, 14, 16, 16]},
				        "south": {"texture": "#bottom", "uv": [0, 14, 16, 16]},
				        "east":  {"texture": "#bottom", "uv": [0, 14, 16, 16]},
				        "west":  {"texture": "#bottom", "uv": [0, 14, 16, 16]},
				        "down":  {"texture": "#bottom", "uv": [0, 0, 16, 16]}
				      }
				    },
				    {
				      "name": "top_cap",
				      "from": [0, 14, 0],
				      "to": [16, 16, 16],
				      "faces": {
				        "north": {"texture": "#top", "uv": [0, 0, 16, 2]},
				        "south": {"texture": "#top", "uv": [0, 0, 16, 2]},
				        "east":  {"texture": "#top", "uv": [0, 0, 16, 2]},
				        "west":  {"texture": "#top", "uv": [0, 0, 16, 2]},
				        "up":    {"texture": "#top", "uv": [0, 0, 16, 16]}
				      }
				    }
				  ]
				}
				""".formatted(NS, themeId);

		// Explicit UTF-8 keeps the bytes identical regardless of the platform default charset.
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Item model — a parent reference to the block model.
	 */
	public static byte[] generateItemModel(String themeId) {
		// The parent path must equal the block model path written by
		// SlotMachineResourceSetup.generatedAssets.
		String json = """
				{
				  "parent": "%1$s:block/slot_machine_%2$s"
				}
				""".formatted(NS, themeId);
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Item-definition file in the {@code assets/<ns>/items/<id>.json} format,
	 * pointing at the item model.
	 */
	public static byte[] generateItemDefinition(String themeId) {
		// Points at the item model path; generatedAssets writes both files, so renaming one breaks
		// the other.
		String json = """
				{
				  "model": {
				    "type": "minecraft:model",
				    "model": "%1$s:item/slot_machine_%2$s"
				  }
				}
				""".formatted(NS, themeId);
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Generate every PNG texture for one theme. Texture keys match the
	 * texture names the model references:
	 * <ul>
	 *   <li>{@code slot_machine_<theme>_front} — cabinet front face</li>
	 *   <li>{@code slot_machine_<theme>_side} — cabinet side faces</li>
	 *   <li>{@code slot_machine_<theme>_top} — cabinet top + top cap</li>
	 *   <li>{@code slot_machine_<theme>_bottom} — cabinet bottom + base</li>
	 * </ul>
	 *
	 * <p>Each texture is a 16×16 canvas drawn pixel-by-pixel from the theme's
	 * palette.</p>
	 */
	public static Map<String, byte[]> generateTextures(String themeId) {
		// Unrecognised ids, including an empty one, fall back to the standard colours rather than
		// failing.
		int[] palette = getPalette(themeId);
		// Insertion order is kept so the assets are emitted in a stable front, side, top, bottom
		// order.
		Map<String, byte[]> textures = new LinkedHashMap<>();
		// Keys are bare names without namespace or extension; the caller adds textures/block/ and
		// .png.
		String prefix = "slot_machine_" + themeId;

		textures.put(prefix + "_front", TextureUtil.toPng(generateFront(palette)));
		textures.put(prefix + "_side", TextureUtil.toPng(generateSide(palette)));
		textures.put(prefix + "_top", TextureUtil.toPng(generateTop(palette)));
		textures.put(prefix + "_bottom", TextureUtil.toPng(generateBottom(palette)));

		return textures;
	}

	/**
	 * Palette in the order body, body dark, body light, trim, trim dark,
	 * screen, screen light, base, base light. Unknown themes use the standard
	 * palette.
	 */
	private static int[] getPalette(String themeId) {
		// Each array must hold exactly nine entries in the documented order; the generators index
		// up to 8.
		return switch (themeId) {
			case "nether" -> new int[]{
					NETH_BODY, NETH_BODY_DARK, NETH_BODY_LIGHT,
					NETH_TRIM, NETH_TRIM_DARK,
					NETH_SCREEN, NETH_SCREEN_LIGHT,
					NETH_BASE, NETH_BASE_LIGHT,
			};
			case "end" -> new int[]{
					END_BODY, END_BODY_DARK, END_BODY_LIGHT,
					END_TRIM, END_TRIM_DARK,
					END_SCREEN, END_SCREEN_LIGHT,
					END_BASE, END_BASE_LIGHT,
			};
			default -> new int[]{
					STD_BODY, STD_BODY_DARK, STD_BODY_LIGHT,
					STD_TRIM, STD_TRIM_DARK,
					STD_SCREEN, STD_SCREEN_LIGHT,
					STD_BASE, STD_BASE_LIGHT,
			};
		};
	}

	/** Front face: cabinet body plus a central screen rectangle. */
	private static BufferedImage generateFront(int[] palette) {
		// All textures are 16x16 because the model UVs span 0..16 in one-pixel units.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		int body = palette[0];
		int bodyDk = palette[1];
		int bodyLt = palette[2];
		int trim = palette[3];
		int trimDk = palette[4];
		int screen = palette[5];
		int screenLt = palette[6];
		int base = palette[7];
		int baseLt = palette[8];

		// Body fill with subtle checker.
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// Every fifth diagonal gets the highlight, e.g. (0,0), (1,4) and (2,3) are light.
				img.setRGB(x, y, ((x + y) % 5 == 0) ? bodyLt : body);
			}
		}

		// Base strip along the bottom (rows 14..15).
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, 15 - y, (x % 3 == 0) ? baseLt : base);
			}
		}
		// Trim line along the top (rows 0..1).
		for (int x = 0; x < 16; x++) {
			img.setRGB(x,  0,  trimDk);
			img.setRGB(x,  1,  trim);
		}

		// Central screen rectangle (rows 4..10, cols 3..12).
		for (int y = 4; y <= 10; y++) {
			for (int x = 3; x <= 12; x++) {
				img.setRGB(x, y, ((x + y) % 3 == 0) ? screenLt : screen);
			}
		}
		// Screen trim border.
		for (int x = 3; x <= 12; x++) {
			img.setRGB(x,  3, trim);
			img.setRGB(x, 11, trim);
		}
		// The side borders extend to rows 3 and 11 to close the corners left by the horizontal
		// lines.
		for (int y = 3; y <= 11; y++) {
			img.setRGB(2, y, trim);
			img.setRGB(13, y, trim);
		}
		// Two vertical dividers splitting the screen into three reels.
		for (int y = 4; y <= 10; y++) {
			img.setRGB(6, y, trimDk);
			img.setRGB(9, y, trimDk);
		}
		// Handle on the left of the cabinet (cols 0..1, row 7).
		img.setRGB(1, 7, trim);
		// Column 0 is overwritten by the outer frame drawn at the end, so only column 1 of the
		// handle stays visible.
		img.setRGB(0, 7, trim);

		// Coin slot — a shadow notch at row 12 just below the screen.
		for (int x = 6; x <= 9; x++) {
			img.setRGB(x, 12, bodyDk);
		}
		// Overwrites the middle of the notch so the slot shows trim flanked by shadow at columns 6
		// and 9.
		img.setRGB(7, 12, trim);
		img.setRGB(8, 12, trim);

		// Outer frame on the left and right edges.
		for (int y = 0; y < 16; y++) {
			// Drawn last so the frame covers the trim and base rows at columns 0 and 15 as well.
			img.setRGB(0,  y, bodyDk);
			img.setRGB(15, y, bodyDk);
		}

		return img;
	}

	/** Side face: cabinet only — no screen, no coin slot. */
	private static BufferedImage generateSide(int[] palette) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		int body = palette[0];
		int bodyDk = palette[1];
		int bodyLt = palette[2];
		int trim = palette[3];
		int base = palette[7];
		int baseLt = palette[8];

		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// Steeper diagonal than the front so sides look different; e.g. (0,0), (1,2) and
				// (0,5) get the highlight.
				img.setRGB(x, y, ((x * 3 + y) % 5 == 0) ? bodyLt : body);
			}
		}
		// Base strip.
		for (int y = 14; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, (x % 3 == 0) ? baseLt : base);
			}
		}
		// Top trim line (rows 0..1).
		for (int x = 0; x < 16; x++) {
			img.setRGB(x, 0, trim);
			img.setRGB(x, 1, trim);
		}
		// Outer frame on the left and right edges.
		for (int y = 0; y < 16; y++) {
			// Drawn before the panel outline; the panel stays inside columns 3..12 so the two
			// never overlap.
			img.setRGB(0,  y, bodyDk);
			img.setRGB(15, y, bodyDk);
		}
		// Rectangular shadow outline panel in the middle (rows 4..11, cols 3..12).
		for (int x = 3; x <= 12; x++) {
			img.setRGB(x,  4, bodyDk);
			img.setRGB(x, 11, bodyDk);
		}
		for (int y = 4; y <= 11; y++) {
			img.setRGB(3, y, bodyDk);
			img.setRGB(12, y, bodyDk);
		}
		return img;
	}

	/** Top face: trim border + inner trim outline. */
	private static BufferedImage generateTop(int[] palette) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		int trim = palette[3];
		int trimDk = palette[4];
		int body = palette[0];
		int bodyLt = palette[2];

		// Body fill with subtle checker.
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// Every fourth diagonal is highlighted, e.g. (0,0), (1,3), (2,2).
				img.setRGB(x, y, ((x + y) % 4 == 0) ? bodyLt : body);
			}
		}
		// Trim border.
		for (int i = 0; i < 16; i++) {
			// Drawn after the fill so the border wins; both corners are written twice with the
			// same colour.
			img.setRGB(i, 0, trimDk);
			img.setRGB(i, 15, trimDk);
			img.setRGB(0, i, trimDk);
			img.setRGB(15, i, trimDk);
		}
		// Inner trim outline.
		for (int i = 2; i < 14; i++) {
			img.setRGB(i,  2, trim);
			img.setRGB(i, 13, trim);
			img.setRGB(2,  i, trim);
			img.setRGB(13, i, trim);
		}
		return img;
	}

	/** Bottom face: plain base. */
	private static BufferedImage generateBottom(int[] palette) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		int base = palette[7];
		int baseLt = palette[8];
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, ((x + y) % 4 == 0) ? baseLt : base);
			}
		}
		// Taken from the body shades rather than the base pair, so the border follows the theme
		// body colour.
		int bodyDk = palette[1];
		// Dark border so the underside reads as a separate slab.
		for (int i = 0; i < 16; i++) {
			img.setRGB(i, 0, bodyDk);
			img.setRGB(i, 15, bodyDk);
			img.setRGB(0, i, bodyDk);
			img.setRGB(15, i, bodyDk);
		}
		return img;
	}
}
