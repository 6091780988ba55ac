/*
 * Assembles and tears down a roulette structure made of a core block with shell blocks at local
 * positions 0 and 2 along its facing. One static flag, shared by every world and table, marks when
 * this class is itself placing or removing those blocks; callers can read it through
 * isStructureCallbacksSuppressed, and disassemble returns at once while it is set. findCore traces
 * a shell back to its core, first through the shell's own state and then by scanning neighbours.
 * The remaining methods forward to RouletteTableGeometry.
 */
package com.wallet.roulette;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public final class RouletteMultiblock {
	// Set while this class places or removes structure blocks, so their callbacks don't recurse
	private static boolean structureCallbacksSuppressed = false;

	private RouletteMultiblock() {
	}

	static boolean isStructureCallbacksSuppressed() {
		return structureCallbacksSuppressed;
	}

	static boolean tryAssemble(class_1937 level, class_2338 center, class_2350 facing) {
		// Both targets are checked before anything is placed, so assembly either places both
		// shells or changes nothing.
		for (int localZ : new int[]{0, 2}) {
			class_2338 target = RouletteTableGeometry.blockPos(center, facing, localZ);
			if (!level.method_8320(target).method_45474()) {
				return false;
			}
		}

		structureCallbacksSuppressed = true;
		try {
			for (int localZ : new int[]{0, 2}) {
				class_2338 target = RouletteTableGeometry.blockPos(center, facing, localZ);
				// Each shell records the facing and its localZ, so findCore can compute the core
				// position from the shell alone.
				class_2680 shellState = RouletteRegistry.SHELL_BLOCK.method_9564()
						.method_11657(RouletteShellBlock.FACING, facing)
						.method_11657(RouletteShellBlock.LOCAL_Z, localZ);
				level.method_8652(target, shellState, 3);
			}
		} finally {
			// Cleared in finally so that an exception during placement cannot leave suppression
			// switched on.
			structureCallbacksSuppressed = false;
		}
		return true;
	}

	static void removeCenterSilently(class_1937 level, class_2338 center) {
		structureCallbacksSuppressed = true;
		try {
			level.method_8650(center, false);
		} finally {
			structureCallbacksSuppressed = false;
		}
	}

	static void disassemble(class_1937 level, class_2338 center, class_2680 coreState, @Nullable class_1657 breaker, boolean dropCenter) {
		// Re-entrant calls, including any set off by the removals below, return at once.
		if (structureCallbacksSuppressed) {
			return;
		}
		structureCallbacksSuppressed = true;
		try {
			// coreState is the core's state as it was before removal (the world may already hold
			// air there). field_11035 is the fallback facing when it has no FACING property.
			class_2350 facing = class_2350.field_11035;
			if (coreState.method_28498(RouletteTableBlock.FACING)) {
				facing = coreState.method_11654(RouletteTableBlock.FACING);
			}

			for (int localZ : new int[]{0, 2}) {
				class_2338 target = RouletteTableGeometry.blockPos(center, facing, localZ);
				class_2680 state = level.method_8320(target);
				// Only shell blocks are removed; anything else now at a target position is left in
				// place.
				if (state.method_27852(RouletteRegistry.SHELL_BLOCK)) {
					level.method_8650(target, false);
				}
			}

			// The centre is broken, with breaker passed along, only when asked and only if the
			// earlier state was the table block.
			if (dropCenter && coreState.method_27852(RouletteRegistry.TABLE_BLOCK)) {
				level.method_8651(center, true, breaker);
			}
		} finally {
			structureCallbacksSuppressed = false;
		}
	}

	@Nullable
	static class_2338 findCore(class_1937 level, class_2338 shellPos, class_2680 shellState) {
		if (shellState.method_27852(RouletteRegistry.SHELL_BLOCK)) {
			class_2350 facing = shellState.method_11654(RouletteShellBlock.FACING);
			int localZ = shellState.method_11654(RouletteShellBlock.LOCAL_Z);
			class_2338 candidate = RouletteTableGeometry.corePos(shellPos, facing, localZ);
			if (level.method_8320(candidate).method_27852(RouletteRegistry.TABLE_BLOCK)) {
				return candidate;
			}
		}
		// This fallback runs when the state is not a shell or the computed position no longer
		// holds the table block.
		return findNearbyCore(level, shellPos);
	}

	@Nullable
	static class_2338 findNearbyCore(class_1937 level, class_2338 around) {
		// Scans the 3x3 square at the same height, including the position itself, in dx-then-dz
		// order, and returns the first table block found.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				class_2338 candidate = around.method_10069(dx, 0, dz);
				if (level.method_8320(candidate).method_27852(RouletteRegistry.TABLE_BLOCK)) {
					return candidate;
				}
			}
		}
		return null;
	}

	static class_2338 wheelPosition(class_2338 center, class_2350 facing) {
		return RouletteTableGeometry.wheelShellPos(center, facing);
	}

	static class_2338 bettingPosition(class_2338 center, class_2350 facing) {
		return RouletteTableGeometry.bettingShellPos(center, facing);
	}

	static Offset rotateLocalOffset(int localZ, class_2350 facing) {
		// Copies only the x and z of the geometry offset into this class's own Offset record.
		RouletteTableGeometry.Offset offset = RouletteTableGeometry.localOffset(facing, localZ);
		return new Offset(offset.x(), offset.z());
	}

	static class_243 rotateLocal(class_243 local, class_2350 facing) {
		return RouletteTableGeometry.rotateLocal(local, facing);
	}

	record Offset(int x, int z) {
	}
}
