/*
 * A 27-slot container owned by a single player UUID, implementing class_1263 over a fixed item
 * list. method_5443 allows only the owner, and only while the world still holds this entity at its
 * position. Once the owner has opened it and every slot is empty, tick removes the block. Owner,
 * opened flag and non-empty slots persist under Owner, WasOpened and Item0 through Item26.
 */
package com.wallet.common;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public class OverflowChestBlockEntity extends class_2586 implements class_1263 {

	private static final int SIZE = 27;
	private final class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);
	/**
	 * While null, isOwner is false for every UUID, so no one passes method_5443.
	 */
	@Nullable private UUID ownerUuid;
    /**
     * Set by markOpened from the block's use handler and saved, so the auto-remove rule survives
     * reloads.
     */
    private boolean wasOpened = false;
	public OverflowChestBlockEntity(class_2338 pos, class_2680 state) {
		super(OverflowChestRegistry.OVERFLOW_CHEST_BLOCK_ENTITY, pos, state);
	}
	/**
	 * method_5431 marks the entity changed so the new owner is saved.
	 */
	public void setOwner(UUID uuid) { this.ownerUuid = uuid; method_5431(); }
	public boolean isOwner(UUID uuid) { return ownerUuid != null && ownerUuid.equals(uuid); }
	@Nullable public UUID getOwner() { return ownerUuid; }
	@Override public int method_5439() { return SIZE; }
	@Override public boolean method_5442() { for (class_1799 s : items) if (!s.method_7960()) return false; return true; }
	@Override public class_1799 method_5438(int slot) { return items.get(slot); }
	/**
	 * Taking at least the full count clears the slot and returns the same stack; with 10 in the
	 * slot, asking for 4 splits off 4 and leaves 6.
	 */
	@Override public class_1799 method_5434(int slot, int amount) {
		class_1799 s = items.get(slot);
		if (s.method_7960()) return class_1799.field_8037;
		boolean takeAll = s.method_7947() <= amount;
		class_1799 r = takeAll ? s : s.method_7971(amount);
		if (takeAll) items.set(slot, class_1799.field_8037);
		method_5431();
		return r;
	}
	@Override public class_1799 method_5441(int slot) { class_1799 s = items.get(slot); items.set(slot, class_1799.field_8037); return s; }
	@Override public void method_5447(int slot, class_1799 stack) {
		items.set(slot, stack);
		// The stack is stored first and then clamped in place to method_5444, so the slot holds
		// the clamped count.
		if (!stack.method_7960() && stack.method_7947() > method_5444()) stack.method_7939(method_5444());
		method_5431();
	}
	@Override public boolean method_5443(class_1657 player) {
		// Fails if the world no longer holds this entity at field_11867, as well as for
		// non-owners.
		return player instanceof class_3222 sp && isOwner(sp.method_5667()) && field_11863 != null && field_11863.method_8321(field_11867) == this;
	}
	@Override public void method_5448() { items.clear(); method_5431(); }
	/**
     * Server tick for the overflow chest.
     * Auto-breaks the block when fully empty after having been opened.
     */
    public void tick() {
        if (field_11863 == null || field_11863.method_8608()) return;

        // A chest that was never opened stays even when empty.
        if (wasOpened && method_5442()) {
            field_11863.method_8650(field_11867, false);
            return;
        }
    }

    public void markOpened() { this.wasOpened = true; }
	@Override protected void method_11007(class_11372 view) {
		super.method_11007(view);
		if (ownerUuid != null) view.method_71469("Owner", ownerUuid.toString());
		view.method_71472("WasOpened", wasOpened);
		// Empty slots are not written; each stored stack is keyed by its slot index.
		for (int i = 0; i < SIZE; i++) { class_1799 s = items.get(i); if (!s.method_7960()) view.method_71468("Item" + i, class_1799.field_24671, s); }
	}
	@Override protected void method_11014(class_11368 view) {
		super.method_11014(view);
		String o = view.method_71428("Owner", "");
		// An unparsable UUID clears the owner; a missing or empty key leaves ownerUuid unchanged.
		if (!o.isEmpty()) { try { ownerUuid = UUID.fromString(o); } catch (IllegalArgumentException e) { ownerUuid = null; } }
		wasOpened = view.method_71433("WasOpened", false);
		// Every slot is emptied first, so slots absent from the data load as empty.
		for (int i = 0; i < SIZE; i++) { final int s = i; items.set(s, class_1799.field_8037); view.method_71426("Item" + s, class_1799.field_24671).ifPresent(item -> items.set(s, item)); }
	}
}
