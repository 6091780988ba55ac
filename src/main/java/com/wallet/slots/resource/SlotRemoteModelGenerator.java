package com.wallet.slots.resource;

import com.wallet.common.TextureUtil;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generates the client-side JSON model and procedural textures for the
 * {@link com.wallet.slots.SlotRemoteBlock} slot remote control.
 *
 * <p>Same pipeline shape as {@link SlotMachineModelGenerator} — the JSON
 * generator emits a single-element cuboid; the PNG generators paint a 16×16
 * canvas with a few primary colours.</p>
 */
public final class SlotRemoteModelGenerator {

	/**
	 * Must match the namespace used by SlotMachineResourceSetup for paths and references.
	 */
	private static final String NS = "wallet";

	// Grey body with a green accent button.
	private static final int BODY        = 0xFF505050; // dark grey
	private static final int BODY_DARK   = 0xFF3A3A3A;
	private static final int BODY_LIGHT  = 0xFF686868;
	private static final int ACCENT      = 0xFF00CC44; // green
	private static final int ACCENT_DK   = 0xFF009933; // dark green
	private static final int TRIM        = 0xFFD4AF37; // gold trim
	private static final int TRIM_DARK   = 0xFFB8960E; // dark gold
	private static final int INDICATOR   = 0xFFFF3333; // red LED

	private SlotRemoteModelGenerator() {
	}

	/**
	 * Single 10×6×10 box model, from [3,0,3] to [13,6,13], with the front
	 * texture on the north face. The four horizontal facings reuse this same
	 * model rotated via the blockstate.
	 */
	public static byte[] generateBlockModel() {
		// The north UV is rows 10..16 because the box is six pixels tall and sits on the floor;
		// front and side textures paint their detail only there.
		String json = """
				{
				  "parent": "minecraft:block/block",
				  "textures": {
				    "particle": "%1$s:block/slot_remote_front",
				    "front":    "%1$s:block/slot_remote_front",
				    "side":     "%1$s:block/slot_remote_side",
				    "top":      "%1$s:block/slot_remote_top"
				  },
				  "elements": [
				    {
				      "name": "base",
				      "from": [3, 0, 3],
				      "to": [13, 6, 13],
				      "faces": {
				        "north": {"texture": "#front", "uv": [3, 10, 13, 16]},
				        "south": {"texture": "#side",  "uv": [3, 10, 13, 16]},
				        "east":  {"texture": "#side",  "uv": [3, 10, 13, 16]},
				        "west":  {"texture": "#side",  "uv": [3, 10, 13, 16]},
				        "up":    {"texture": "#top",   "uv": [3, 3, 13, 13]},
				        "down":  {"texture": "#top",   "uv": [3, 3, 13, 13]}
				      }
				    }
				  ]
				}
				""".formatted(NS);

		return json.getBytes(StandardCharsets.UTF_8);
	}

	/** Item model — parent to the block model so the item rendering follows. */
	public static byte[] generateItemModel() {
		String json = """
				{
				  "parent": "%1$s:block/slot_remote"
				}
				""".formatted(NS);
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/** Item-definition file — see {@link SlotMachineModelGenerator#generateItemDefinition}. */
	public static byte[] generateItemDefinition() {
		String json = """
				{
				  "model": {
				    "type": "minecraft:model",
				    "model": "%1$s:item/slot_remote"
				  }
				}
				""".formatted(NS);
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/** Three textures: front, side and top. */
	public static Map<String, byte[]> generateTextures() {
		Map<String, byte[]> textures = new LinkedHashMap<>();
		// Keys must match the names referenced by the block model's textures section.
		textures.put("slot_remote_front", TextureUtil.toPng(generateFront()));
		textures.put("slot_remote_side", TextureUtil.toPng(generateSide()));
		textures.put("slot_remote_top", TextureUtil.toPng(generateTop()));
		return textures;
	}

	private static BufferedImage generateFront() {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

		// Body — grey checker.
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// Rows 0..9 are never sampled by the model; they are filled only so the canvas is
				// fully opaque.
				img.setRGB(x, y, ((x + y) % 4 == 0) ? BODY_LIGHT : BODY);
			}
		}
		// Trim outline around the visible area (rows 10..15, cols 3..12).
		for (int x = 3; x <= 12; x++) {
			img.setRGB(x, 10, TRIM);
			img.setRGB(x, 15, TRIM_DARK);
		}
		for (int y = 10; y <= 15; y++) {
			img.setRGB(3, y, TRIM);
			img.setRGB(12, y, TRIM_DARK);
		}
		// Green square button, rows 11..14, cols 6..9.
		for (int y = 11; y <= 14; y++) {
			for (int x = 6; x <= 9; x++) {
				img.setRGB(x, y, ACCENT);
			}
		}
		// Darker button corners.
		img.setRGB(6, 11, ACCENT_DK);
		img.setRGB(9, 11, ACCENT_DK);
		img.setRGB(6, 14, ACCENT_DK);
		img.setRGB(9, 14, ACCENT_DK);
		// Red status LED at top-right.
		img.setRGB(11, 11, INDICATOR);
		return img;
	}

	private static BufferedImage generateSide() {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, ((x + y) % 5 == 0) ? BODY_LIGHT : BODY);
			}
		}
		// Dark trim lines at rows 10 and 15, matching the front outline.
		for (int x = 0; x < 16; x++) {
			// Rows 10 and 15 are the top and bottom edges of the six-row band the side faces
			// sample.
			img.setRGB(x, 10, TRIM_DARK);
			img.setRGB(x, 15, TRIM_DARK);
		}
		return img;
	}

	private static BufferedImage generateTop() {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// Every third diagonal is light, e.g. (0,0), (1,2), (0,3); the base colour is
				// BODY_DARK here, not BODY.
				img.setRGB(x, y, ((x + y) % 3 == 0) ? BODY_LIGHT : BODY_DARK);
			}
		}
		// Trim outline (rows/cols 3..12) matching the model's top face.
		for (int x = 3; x <= 12; x++) {
			// Lines at 3 and 12 are the outermost pixels of the 3..13 UV window the top and bottom
			// faces use.
			img.setRGB(x, 3, TRIM);
			img.setRGB(x, 12, TRIM_DARK);
		}
		for (int y = 3; y <= 12; y++) {
			img.setRGB(3, y, TRIM);
			img.setRGB(12, y, TRIM_DARK);
		}
		return img;
	}
}
