/*
 * Ties a placed remote to one slot machine and lets a player configure or spin that machine from a
 * distance. scanAndLink checks every block in a cube around the remote and stores the closest slot
 * machine position. handleConfigure and handleSpin look the machine up again on each use through
 * getLinkedMachine, which yields null off the server, when linkedPos is unset, or when no slot
 * machine entity is at that position. Spins reuse the player's stored bet and payline tier, and
 * after a successful start the machine reports results to that player. The owner and link are
 * saved and loaded with the block entity.
 */
package com.wallet.slots;

import com.wallet.common.CasinoSound;
import com.wallet.common.OwnedBlockEntity;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the Slot Remote — a remote control for slot machines.
 * Allows players to spin remotely without walking to the machine.
 */
public class SlotRemoteBlockEntity extends class_2586 implements OwnedBlockEntity {
	
	/**
	 * Half-width of the search cube: 16 gives 33 positions per axis, so one scan checks 33 × 33 ×
	 * 33 = 35,937 positions.
	 */
	private static final int SCAN_RANGE = 16;
	@Nullable private UUID ownerUuid;
	/**
	 * Set by scanAndLink, cleared by handleSpin when the machine is gone, and persisted as three
	 * integer keys.
	 */
	@Nullable private class_2338 linkedPos;

	public SlotRemoteBlockEntity(class_2338 pos, class_2680 state) {
		super(SlotMachineRegistry.SLOT_REMOTE_BLOCK_ENTITY, pos, state);
	}

	@Nullable
	@Override
	public UUID getOwnerUuid() {
		return ownerUuid;
	}

	@Override
	public void setOwner(UUID uuid) {
		this.ownerUuid = uuid;
		this.method_5431();
	}

	/**
	 * Scan for the nearest slot machine within {@link #SCAN_RANGE} blocks and link to it.
	 */
	public void scanAndLink(class_3222 player) {
		// Only runs on a server level; elsewhere the call does nothing and sends no message.
		if (!(this.field_11863 instanceof class_3218 serverLevel)) return;

		class_2338 nearest = null;
		double nearestDist = Double.MAX_VALUE;

		class_2338 min = this.field_11867.method_10069(-SCAN_RANGE, -SCAN_RANGE, -SCAN_RANGE);
		class_2338 max = this.field_11867.method_10069(SCAN_RANGE, SCAN_RANGE, SCAN_RANGE);

		for (class_2338 check : class_2338.method_10097(min, max)) {
			if (serverLevel.method_8320(check).method_26204() instanceof SlotMachineBlock) {
				double dist = this.field_11867.method_10262(check);
				// A strict comparison means that on equal distances the first position visited
				// stays the winner.
				if (dist < nearestDist) {
					nearestDist = dist;
					nearest = check.method_10062();
				}
			}
		}

		// The existing link is left untouched when nothing is found.
		if (nearest == null) {
			player.method_64398(class_2561.method_43470("No slot machine found within " + SCAN_RANGE + " blocks.").method_27692(class_124.field_1061));
			return;
		}

		// The link is stored before the machine entity is checked, so it is kept even when no
		// entity is found there; the confirmation is only sent when one is.
		this.linkedPos = nearest;
		SlotMachineBlockEntity machine = getMachine(serverLevel);
		if (machine != null) {
			player.method_64398(
				class_2561.method_43470("Linked to ").method_27692(class_124.field_1060)
					.method_10852(class_2561.method_43470(machine.getTheme().displayName() + " Slot Machine").method_27692(class_124.field_1065))
					.method_10852(class_2561.method_43470(" at " + nearest.method_23854()).method_27692(class_124.field_1080))
			);
		}
		// Called after every change to a saved field, here as well as in setOwner and in
		// handleSpin's unlink.
		this.method_5431();
	}

	/**
	 * Configure the linked machine remotely using the player's saved preferences.
	 */
	public void handleConfigure(class_3222 player) {
		// With no usable link, the call scans and re-links instead of configuring, so the player
		// must use the remote again to see the configuration.
		if (this.linkedPos == null || !isLinkedMachineValid()) {
			scanAndLink(player);
			return;
		}

		SlotMachineBlockEntity machine = getLinkedMachine();
		if (machine == null) {
			return;
		}

		// A null engine is reported as the machine being in use by someone else.
		SlotMachineEngine previewEngine = machine.getOrCreateEngine(player.method_5667());
		if (previewEngine == null) {
			player.method_64398(class_2561.method_43470("[Slot Remote] Machine is currently in use.").method_27692(class_124.field_1061));
			return;
		}

		// The stored tier is applied first so that the preview text reflects it together with the
		// stored bet.
		previewEngine.setPaylineTier(machine.getPreferredPaylineTier(player.method_5667()));
		player.method_64398(class_2561.method_43470("[Slot Remote] ").method_27692(class_124.field_1075)
			.method_10852(class_2561.method_43470(SlotMachinePresentation.configuredSpinText(previewEngine, machine.getPreferredBet(player.method_5667())))
				.method_27692(class_124.field_1054)));
	}

	/**
	 * Remotely trigger a spin on the linked slot machine.
	 */
	public void handleSpin(class_3222 player) {
		// Unlike handleConfigure, a missing link does not trigger a scan; the player is told how
		// to link.
		if (this.linkedPos == null) {
			player.method_64398(class_2561.method_43470("[Slot Remote] Not linked! Shift+right-click to scan.").method_27692(class_124.field_1061));
			return;
		}

		SlotMachineBlockEntity machine = getLinkedMachine();
		if (machine == null) {
			player.method_64398(class_2561.method_43470("[Slot Remote] Linked machine not found. Shift+right-click to re-link.").method_27692(class_124.field_1061));
			// Clears the stale link so the next spin reports "Not linked" and does not look up the
			// position again.
			this.linkedPos = null;
			this.method_5431();
			return;
		}

		SlotMachineEngine engine = machine.getOrCreateEngine(player.method_5667());
		if (engine == null) {
			player.method_64398(class_2561.method_43470("[Slot Remote] Machine is currently in use.").method_27692(class_124.field_1061));
			return;
		}

		SlotMachineEngine.PaylineTier preferredTier = machine.getPreferredPaylineTier(player.method_5667());
		engine.setPaylineTier(preferredTier);
		long effectiveBet = machine.getPreferredBet(player.method_5667());
		// The settings are written back before the spin is attempted, so they are stored even if
		// tryStartSpin then fails.
		machine.rememberPlayerSettings(player.method_5667(), effectiveBet, preferredTier);

		// A null result means the spin started; any other value is an error text shown to the
		// player, and no sounds or listener follow.
		String error = engine.tryStartSpin(player, effectiveBet);
		if (error != null) {
			player.method_64398(class_2561.method_43470("[Slot Remote] ").method_27692(class_124.field_1075)
				.method_10852(class_2561.method_43470(error).method_27692(class_124.field_1061)));
			return;
		}

		// Both sounds play only to this player, not at the machine.
		CasinoSound.playToPlayer(player, class_3417.field_15204.comp_349(), class_3419.field_15245, 0.5f, 1.2f);

		SlotMachineTheme theme = machine.getTheme();
		CasinoSound.playToPlayer(player, theme.spinTickSound(), class_3419.field_15250, 0.5f, 1.0f);

		// The listener is set only after a successful start, so the result goes back to the remote
		// user.
		machine.setRemoteResultListener(player);
	}

	private boolean isLinkedMachineValid() {
		return getLinkedMachine() != null;
	}

	@Nullable
	private SlotMachineBlockEntity getLinkedMachine() {
		if (this.linkedPos == null) return null;
		if (!(this.field_11863 instanceof class_3218 serverLevel)) return null;
		return getMachine(serverLevel);
	}

	@Nullable
	private SlotMachineBlockEntity getMachine(class_3218 serverLevel) {
		// Returns null if linkedPos is unset, if the level's check on that position fails, or if
		// the block entity there is not a slot machine.
		if (this.linkedPos == null || !serverLevel.method_22340(this.linkedPos)) return null;
		if (serverLevel.method_8321(this.linkedPos) instanceof SlotMachineBlockEntity machine) {
			return machine;
		}
		return null;
	}

	@Override
	protected void method_11007(class_11372 output) {
		super.method_11007(output);
		OwnedBlockEntity.saveOwner(output, this.ownerUuid);
		// Coordinates are written only while linked, so an unlinked remote saves no link keys.
		if (this.linkedPos != null) {
			output.method_71465("LinkedX", this.linkedPos.method_10263());
			output.method_71465("LinkedY", this.linkedPos.method_10264());
			output.method_71465("LinkedZ", this.linkedPos.method_10260());
		}
	}

	@Override
	protected void method_11014(class_11368 input) {
		super.method_11014(input);
		this.ownerUuid = OwnedBlockEntity.loadOwner(input);
		// Integer.MIN_VALUE is the default for a missing key and marks absence, so a link is
		// restored only when all three coordinates are present; otherwise linkedPos keeps its
		// current value.
		int lx = input.method_71424("LinkedX", Integer.MIN_VALUE);
		int ly = input.method_71424("LinkedY", Integer.MIN_VALUE);
		int lz = input.method_71424("LinkedZ", Integer.MIN_VALUE);
		if (lx != Integer.MIN_VALUE && ly != Integer.MIN_VALUE && lz != Integer.MIN_VALUE) {
			this.linkedPos = new class_2338(lx, ly, lz);
		}
	}
}
