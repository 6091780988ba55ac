package com.wallet.common;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the lifecycle of a single server-side world entity used as a visual
 * representative for a block entity.
 * <p>
 * Every 100 ticks the manager checks whether the tracked entity still exists
 * in the world. If not, it scans a bounding-box around the block position for
 * entities matching the ownership filter, removes duplicates, and adopts the
 * first surviving entity.
 * <p>
 * The owning block entity persists the entity UUID in NBT and can remove or
 * respawn entities at will.
 *
 * @param <T> The entity type being tracked
 */
public class EntityLifecycleManager<T extends class_1297> {

    private final Class<T> entityClass;
    private final double scanRadius;
    private final Predicate<T> ownershipFilter;

    @Nullable
    private UUID entityUuid;
    /**
     * Not persisted: only the UUID is saved. -1 means no entity is currently resolved.
     */
    private transient int entityId = -1;
    private int tickCounter;

    /**
     * @param entityClass     The Minecraft entity class to scan for
     * @param scanRadius      Radius in blocks for the bounding-box scan
     * @param ownershipFilter Predicate to verify an entity belongs to this manager
     */
    public EntityLifecycleManager(Class<T> entityClass, double scanRadius, Predicate<T> ownershipFilter) {
        this.entityClass = entityClass;
        this.scanRadius = scanRadius;
        this.ownershipFilter = ownershipFilter;
    }

    @Nullable
    public UUID getEntityUuid() {
        return entityUuid;
    }

    /**
     * Runtime id of the tracked entity, or {@code -1} if none is known. Set
     * whenever {@link #tick} re-adopts an existing entity or {@link #setEntity}
     * learns about a newly-spawned one.
     */
    public int getEntityId() {
        return entityId;
    }

    /**
     * Called each server tick. Only performs work every 100th tick.
     * <ol>
     *   <li>If the tracked entity is still alive, do nothing.</li>
     *   <li>Otherwise scan for one that survived a chunk reload.</li>
     *   <li>If nothing exists at all, invoke {@code spawner} to create one.</li>
     * </ol>
     */
    public void tick(class_3218 level, class_2338 pos, Runnable spawner) {
        // The counter starts at 0 on every new instance, so the first check comes on the 100th
        // call after construction or load.
        tickCounter++;
        if (tickCounter < 100) {
            return;
        }
        tickCounter = 0;

        // 1. Tracked entity still alive?
        if (entityId != -1) {
            class_1297 tracked = level.method_8469(entityId);
            // isInstance is false for null, so a lookup that finds nothing also counts as stale.
            if (entityClass.isInstance(tracked) && tracked.method_5805()) {
                return; // still good
            }
            // Stale reference – clear and fall through to scan
            entityId = -1;
        }

        // 2. Scan for a live entity that survived a chunk reload
        T found = findNearby(level, pos);
        if (found != null) {
            // Adopting also overwrites the UUID, so the saved UUID follows whichever entity was
            // kept.
            entityId = found.method_5628();
            entityUuid = found.method_5667();
            return;
        }

        // 3. Truly nothing here – spawn a new one
        spawner.run();
    }

    /**
     * Scan the bounding box around {@code pos} for entities of the tracked class
     * that pass the {@code ownershipFilter}.  Removes duplicates (keeps the first).
     *
     * @return the surviving entity, or {@code null} if none found
     */
    @Nullable
    public T findNearby(class_3218 level, class_2338 pos) {
        // The same box and filter are used by removeAll, so both see the same set of owned
        // entities.
        List<T> matches = level.method_8390(
            entityClass,
            new class_238(pos).method_1014(scanRadius),
            ownershipFilter
        );

        // The first entity in the query result is kept and every later match is removed. An empty
        // result returns null without changing anything.
        T keeper = null;
        for (T entity : matches) {
            if (keeper == null) {
                keeper = entity;
            } else {
                // Remove duplicate instead of leaking it
                entity.method_31472();
            }
        }
        return keeper;
    }

    /**
     * Remove the tracked entity AND any strays still alive in the bounding box.
     *
     * @param preRemoveHook called for each entity before it is removed
     */
    public void removeAll(class_3218 level, class_2338 pos, Consumer<T> preRemoveHook) {
        // Remove the tracked entity first
        if (entityId != -1) {
            // Unlike tick, this does not check that the entity is still alive before running the
            // hook and removing it.
            class_1297 tracked = level.method_8469(entityId);
            if (entityClass.isInstance(tracked)) {
                preRemoveHook.accept(entityClass.cast(tracked));
                tracked.method_31472();
            }
        }

        // Sweep any strays that lost their reference
        List<T> strays = level.method_8390(
            entityClass,
            new class_238(pos).method_1014(scanRadius),
            ownershipFilter
        );
        for (T stray : strays) {
            preRemoveHook.accept(stray);
            stray.method_31472();
        }

        // Cleared even when nothing was found, so the next tick scans and may spawn again.
        entityId = -1;
        entityUuid = null;
    }

    /**
     * Record a newly-spawned entity so it can be tracked.
     */
    public void setEntity(T entity) {
        this.entityId = entity.method_5628();
        this.entityUuid = entity.method_5667();
    }

    // === NBT persistence ===

    public void saveAdditional(class_11372 view, String nbtKey) {
        // With no UUID the key is simply not written.
        if (entityUuid != null) {
            view.method_71469(nbtKey, entityUuid.toString());
        }
    }

    public void loadAdditional(class_11368 view, String nbtKey) {
        String raw = view.method_71428(nbtKey, "");
        // An empty or missing key leaves any UUID already held unchanged. A malformed one clears
        // it.
        if (!raw.isEmpty()) {
            try {
                this.entityUuid = UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
                this.entityUuid = null;
            }
        }
        // Only the UUID survives a save, so the next checking tick must find the entity again by
        // scanning.
        this.entityId = -1; // always re-resolve after load
    }
}
