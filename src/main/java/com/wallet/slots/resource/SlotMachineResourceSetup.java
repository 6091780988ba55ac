package com.wallet.slots.resource;

import com.wallet.common.PolymerRuntimeAssets;
import com.wallet.slots.SlotMachineBlock;
import com.wallet.slots.SlotMachineTheme;
import com.wallet.slots.SlotMachineThemes;
import com.wallet.slots.SlotRemoteBlock;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Registers Polymer block-model variants for the slot machine family.
 *
 * <p>Every slot machine theme and the remote control request one
 * {@link BlockModelType#TRANSPARENT_BLOCK} state per horizontal facing, with
 * a rotation that points the model's front toward the block's facing
 * direction.</p>
 *
 * <p>The PNG / JSON generation lives in {@link SlotMachineModelGenerator}
 * and {@link SlotRemoteModelGenerator}; this class collects the generated
 * assets and registers the mod's assets with Polymer's resource pack.</p>
 */
public final class SlotMachineResourceSetup {

	private static final String NS = "wallet";

	/** Theme ids, kept in a stable display order. */
	private static final String[] THEME_IDS = {"standard", "nether", "end"};

	/**
	 * Per-theme {@code class_2680[]} indexed by {@link #facingIndex(class_2350)}.
	 * Filled by {@link #init()}.
	 */
	private static final Map<String, class_2680[]> THEME_STATES = new HashMap<>();

	/** Remote control facing-indexed Polymer block states. */
	private static final class_2680[] REMOTE_STATES = new class_2680[4];

	private SlotMachineResourceSetup() {
	}

	/** Requests the Polymer block states and registers the mod's assets. */
	public static void init() {
		// Per-theme per-direction Polymer states.
		for (SlotMachineTheme theme : SlotMachineThemes.ALL) {
			String id = theme.id();
			// Model id matches the block model path written in generatedAssets; the two must stay
			// in step.
			class_2960 modelId = class_2960.method_60655(NS, "block/slot_machine_" + id);
			class_2680[] states = new class_2680[4];
			// Iteration order does not matter; facingIndex decides each slot, and every slot out
			// of four is filled.
			for (class_2350 facing : new class_2350[]{
					class_2350.field_11043, // NORTH (rotation 180)
					class_2350.field_11034, // EAST  (rotation 270)
					class_2350.field_11035, // SOUTH (default, no rotation)
					class_2350.field_11039, // WEST  (rotation 90)
			}) {
				// Must agree with the y values in horizontalFacingBlockstate, or the server-side
				// state and the blockstate JSON would rotate differently.
				int rotation = rotationDegrees(facing);
				int fi = facingIndex(facing);
				// The x rotation is always 0; only the y rotation varies per facing.
				states[fi] = PolymerBlockResourceUtils.requestBlock(
						BlockModelType.TRANSPARENT_BLOCK,
						PolymerBlockModel.of(modelId, 0, rotation)
				);
			}
			// Keyed by theme.id(); getBlockState looks up the same id, so an id absent here falls
			// back to the default state.
			THEME_STATES.put(id, states);
		}

		// Remote control — single model, four rotations.
		class_2960 remoteModelId = class_2960.method_60655(NS, "block/slot_remote");
		for (class_2350 facing : new class_2350[]{
				class_2350.field_11043,
				class_2350.field_11034,
				class_2350.field_11035,
				class_2350.field_11039,
		}) {
			int rotation = rotationDegrees(facing);
			int fi = facingIndex(facing);
			REMOTE_STATES[fi] = PolymerBlockResourceUtils.requestBlock(
					BlockModelType.TRANSPARENT_BLOCK,
					PolymerBlockModel.of(remoteModelId, 0, rotation)
			);
		}

		// Register the resource-pack assets with Polymer.
		if (!PolymerRuntimeAssets.shouldRegisterResourcePack()) {
			return;
		}

		PolymerResourcePackUtils.addModAssets(NS);
	}

	/**
	 * Map of {@code assets/wallet/...} paths to JSON / PNG bytes for every
	 * slot machine theme and the remote control.
	 */
	public static Map<String, byte[]> generatedAssets() {
		Map<String, byte[]> assets = new LinkedHashMap<>();

		// Assets come from THEME_IDS, but states from SlotMachineThemes.ALL; a theme added to only
		// one list gets states without assets, or assets without states.
		for (String id : THEME_IDS) {
			// Blockstate JSON — one variant per horizontal facing.
			assets.put(assetPath("blockstates/slot_machine_" + id + ".json"),
					horizontalFacingBlockstate(NS + ":block/slot_machine_" + id));
			// Block model.
			assets.put(assetPath("models/block/slot_machine_" + id + ".json"),
					SlotMachineModelGenerator.generateBlockModel(id));
			// Item model.
			assets.put(assetPath("models/item/slot_machine_" + id + ".json"),
					SlotMachineModelGenerator.generateItemModel(id));
			// Item-definition file.
			assets.put(assetPath("items/slot_machine_" + id + ".json"),
					SlotMachineModelGenerator.generateItemDefinition(id));
			// PNG textures.
			for (Map.Entry<String, byte[]> entry :
					SlotMachineModelGenerator.generateTextures(id).entrySet()) {
				// Texture keys are bare names, so they are prefixed with the block texture folder
				// and given the .png extension here.
				assets.put(assetPath("textures/block/" + entry.getKey() + ".png"), entry.getValue());
			}
		}

		// Remote control assets.
		assets.put(assetPath("blockstates/slot_remote.json"),
				horizontalFacingBlockstate(NS + ":block/slot_remote"));
		assets.put(assetPath("models/block/slot_remote.json"), SlotRemoteModelGenerator.generateBlockModel());
		assets.put(assetPath("models/item/slot_remote.json"), SlotRemoteModelGenerator.generateItemModel());
		assets.put(assetPath("items/slot_remote.json"), SlotRemoteModelGenerator.generateItemDefinition());
		for (Map.Entry<String, byte[]> entry :
				SlotRemoteModelGenerator.generateTextures().entrySet()) {
			assets.put(assetPath("textures/block/" + entry.getKey() + ".png"), entry.getValue());
		}

		return assets;
	}

	/** Polymer block state for the given theme + facing. */
	public static class_2680 getBlockState(class_2680 state, String themeId) {
		class_2680[] states = THEME_STATES.get(themeId);
		if (states == null) {
			// Unknown themes get this fallback state instead of null.
			return class_2246.field_10223.method_9564();
		}
		int fi = facingIndex(state.method_11654(SlotMachineBlock.FACING));
		class_2680 result = states[fi];
		// Null only if init has not filled this slot yet.
		return result != null ? result : class_2246.field_10223.method_9564();
	}

	/** Polymer block state for the remote control block. */
	public static class_2680 getRemoteBlockState(class_2680 state) {
		int fi = facingIndex(state.method_11654(SlotRemoteBlock.FACING));
		class_2680 result = REMOTE_STATES[fi];
		// Slots stay null until init runs, so this fallback covers calls made before it.
		return result != null ? result : class_2246.field_10340.method_9564();
	}

	// ---------- helpers ----------

	/**
	 * A vanilla block-state JSON that points at {@code modelId} for all four
	 * horizontal facings, each rotated by its {@code y} value.
	 */
	private static byte[] horizontalFacingBlockstate(String modelId) {
		// Each y value must match rotationDegrees for the same facing.
		String json = """
				{
				  "variants": {
				    "facing=south": { "model": "%1$s", "y": 0 },
				    "facing=west": { "model": "%1$s", "y": 90 },
				    "facing=north": { "model": "%1$s", "y": 180 },
				    "facing=east": { "model": "%1$s", "y": 270 }
				  }
				}
				""".formatted(modelId);
		return json.getBytes(StandardCharsets.UTF_8);
	}

	/** Stable index for a horizontal facing — used as the dispatch key. */
	private static int facingIndex(class_2350 dir) {
		return switch (dir) {
			case field_11043 -> 0; // NORTH
			case field_11034 -> 1; // EAST
			case field_11035 -> 2; // SOUTH
			case field_11039 -> 3; // WEST
			// Non-horizontal facings share index 0 with NORTH instead of throwing.
			default -> 0;
		};
	}

	/** Y-rotation in degrees for the given horizontal facing. */
	private static int rotationDegrees(class_2350 facing) {
		return switch (facing) {
			case field_11043 -> 180; // NORTH
			case field_11034 -> 270; // EAST
			case field_11035 -> 0;   // SOUTH
			case field_11039 -> 90;  // WEST
			// Non-horizontal facings get no rotation.
			default -> 0;
		};
	}

	private static String assetPath(String relativePath) {
		// Example: "models/item/slot_remote.json" becomes
		// "assets/wallet/models/item/slot_remote.json".
		return "assets/" + NS + "/" + relativePath;
	}
}
