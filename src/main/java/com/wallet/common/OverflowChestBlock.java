/*
 * A reward-chest block tied to one player's OverflowChestBlockEntity, sent to clients as the
 * default state of another block through Polymer. Using it opens a menu backed directly by the
 * entity's slots, but only for the owner; others get a red message. Breaking by a non-owner is
 * refused unless method_68878 is true for that player. The ticker drives the entity's tick only
 * where method_8608 is false.
 */
package com.wallet.common;

import eu.pb4.polymer.core.api.block.PolymerBlock;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class OverflowChestBlock extends class_2248 implements PolymerBlock, class_2343 {

	public OverflowChestBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
		return class_2246.field_16328.method_9564();
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
			class_1657 player, class_3965 hit) {
		// Returns early where method_8608 is true, so menus are opened only on the other side.
		if (world.method_8608()) return class_1269.field_5812;
		if (player instanceof class_3222 sp) {
			class_2586 blockEntity = world.method_8321(pos);
			if (blockEntity instanceof OverflowChestBlockEntity chestEntity) {
				// Non-owners see the message via method_7353 with true and get field_5814; the
				// menu never opens.
				if (!chestEntity.isOwner(sp.method_5667())) {
					sp.method_7353(class_2561.method_43470("✦ This reward barrel belongs to another player!")
							.method_27694(s -> s.method_36139(0xFF5555)), true);
					return class_1269.field_5814;
				}
				// The container wraps chestEntity itself, so taking items in the menu edits the
				// entity's slots.
				class_3908 factory = new class_747(
						(syncId, playerInventory, playerEntity) -> {
							return class_1707.method_19245(syncId, playerInventory, chestEntity);
						},
						class_2561.method_43470("⭐ Overflow Rewards"));
				// Marked before opening, so the entity's tick may remove the block once the slots
				// are empty.
				chestEntity.markOpened();
				sp.method_17355(factory);
				return class_1269.field_5812;
			} else {
				// Without an OverflowChestBlockEntity at pos, the interaction returns field_5811.
				return class_1269.field_5811;
			}
		}
		return class_1269.field_5811;
	}

	@Override
	public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
		if (!world.method_8608() && world.method_8321(pos) instanceof OverflowChestBlockEntity chest) {
			// Returning state without calling super keeps the non-owner path from running the
			// normal break handling.
			if (!chest.isOwner(player.method_5667()) && !player.method_68878()) {
				return state;
			}
		}
		return super.method_9576(world, pos, state, player);
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new OverflowChestBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends class_2586> class_5558<T> method_31645(
			class_1937 world, class_2680 state,
			class_2591<T> type) {
		if (world.method_8608()) return null;
		// The ticker exists only where method_8608 is false and calls tick for each chest entity.
		return (lvl, pos, st, be) -> {
			if (be instanceof OverflowChestBlockEntity chestEntity) {
				chestEntity.tick();
			}
		};
	}
}
