// Stand-in for Minecraft's World (class_1937): only what this mod calls; blocks, block entities and entities live in memory.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final int NOTIFY_NEIGHBORS = 1;
    public static final int MOVED = 64;

    private final class_5321<class_1937> registryKey;
    private final boolean isClient;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_5819 random = class_5819.method_43047();
    protected long time;

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.isClient = isClient;
    }

    public boolean method_8608() {
        return isClient;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public abstract MinecraftServer method_8503();

    public class_5455 method_30349() {
        return method_8503().method_30611();
    }

    public class_5819 method_8409() {
        return random;
    }

    public long method_75260() {
        return time;
    }

    // ---- blocks ----

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public boolean method_8477(class_2338 pos) {
        // The height range is fixed at -64 up to 319 here and nothing limits x or z, unlike
        // Minecraft, where the range comes from the dimension and horizontal coordinates are
        // bounded too.
        return pos.method_10264() >= -64 && pos.method_10264() < 320;
    }

    public boolean method_22340(class_2338 pos) {
        // Any position in that height range counts as loaded here, since no chunks are modelled.
        return method_8477(pos);
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /**
     * Stores the state. When the block changes, a block entity of the old block is removed (markRemoved) and the old
     * state's onStateReplaced runs; a BlockEntityProvider block gets its block entity at once. Flag 1 updates neighbours.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Only flags 1 and 64 are read here, so other bits such as 2 have no effect, and a
        // position outside the height range is still stored, where Minecraft returns false for it.
        class_2338 at = pos.method_10062();
        class_2680 old = method_8320(at);
        if (old == state) return false;
        if (state.method_26215()) {
            blocks.remove(at);
        } else {
            blocks.put(at, state);
        }
        boolean blockChanged = !old.method_27852(state.method_26204());
        class_2586 existing = blockEntities.get(at);
        if (existing != null && (blockChanged || !state.method_31709())) {
            blockEntities.remove(at);
            existing.method_11012();
        } else if (existing != null) {
            existing.method_31664(state);
        }
        if (blockChanged && !isClient && this instanceof class_3218 serverWorld) {
            old.method_66389(serverWorld, at, (flags & MOVED) != 0);
        }
        if (blockChanged && !isClient) {
            state.method_26204().method_9615(state, this, at, old, (flags & MOVED) != 0);
        }
        if (method_8320(at) == state && state.method_26204() instanceof class_2343 provider && !blockEntities.containsKey(at)) {
            class_2586 created = provider.method_10123(at, state);
            if (created != null) {
                method_8438(created);
            }
        }
        if ((flags & NOTIFY_NEIGHBORS) != 0) {
            for (class_2350 direction : class_2350.values()) {
                class_2338 neighbor = at.method_10093(direction);
                class_2680 neighborState = method_8320(neighbor);
                if (!neighborState.method_26215()) {
                    neighborState.method_26181(this, neighbor, state.method_26204(), null, false);
                }
            }
        }
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3 | (move ? MOVED : 0));
    }

    /** Removes the block; with drop, its item drops unless its settings say it drops nothing. */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity) {
        // With drop, only the block's own item drops here, not what its loot table gives, and no
        // break effect is played as it is in Minecraft.
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (drop) {
            dropBlockItem(pos, state);
        }
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /**
     * Host side (a player breaking a block, as the interaction manager does): onBreak, removal (so onStateReplaced),
     * and the block's drop unless the player is in creative mode.
     */
    public boolean breakBlockByPlayer(class_2338 pos, class_1657 player) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        class_2680 broken = state.method_26204().method_9576(this, pos, state, player);
        boolean removed = method_8650(pos, false);
        if (removed && (player == null || !player.method_31549().field_7477)) {
            dropBlockItem(pos, broken);
        }
        return removed;
    }

    private void dropBlockItem(class_2338 pos, class_2680 state) {
        class_2248 block = state.method_26204();
        if (block.field_23155.dropsNothing() || block.registryKey() == null) return;
        class_1792 item = class_7923.field_41178.method_63535(block.registryKey().method_29177());
        if (item != null) {
            class_2248.method_9577(this, pos, new class_1799(item));
        }
    }

    public boolean method_49803(class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            // Only an adjacent redstone block counts as power here, unlike Minecraft, which asks
            // every neighbour for the power it emits.
            if (method_8320(pos.method_10093(direction)).method_27852(class_2246.field_10002)) return true;
        }
        return false;
    }

    // ---- block entities ----

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void method_8438(class_2586 blockEntity) {
        class_2338 pos = blockEntity.method_11016().method_10062();
        blockEntity.method_31662(this);
        blockEntity.method_10996();
        class_2586 previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.method_11012();
        }
    }

    /** Runs each block entity's ticker (from its block's getTicker) once. */
    protected void tickBlockEntities() {
        for (class_2586 blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.method_11015() || blockEntities.get(blockEntity.method_11016()) != blockEntity) continue;
            tickBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tickBlockEntity(T blockEntity) {
        class_2680 state = method_8320(blockEntity.method_11016());
        if (!(state.method_26204() instanceof class_2343 provider)) return;
        class_5558<T> ticker = provider.method_31645(this, state, (class_2591<T>) blockEntity.method_11017());
        if (ticker != null) {
            ticker.method_31663(this, blockEntity.method_11016(), state, blockEntity);
        }
    }

    // ---- entities ----

    public boolean method_8649(class_1297 entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Entities in the world that are not removed. */
    public List<class_1297> entities() {
        List<class_1297> live = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (!entity.method_31481()) live.add(entity);
        }
        return live;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities) {
            if (!entity.method_31481() && entity.method_5628() == id) return entity;
        }
        return null;
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities) {
            if (!entity.method_31481() && uuid.equals(entity.method_5667())) return entity;
        }
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity.method_31481() || !type.isInstance(entity)) continue;
            T typed = type.cast(entity);
            if (isInside(box, entity) && predicate.test(typed)) found.add(typed);
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, entity -> true);
    }

    /**
     * An entity counts only when its position point lies in the box, bounds included, whereas
     * Minecraft tests whether the entity's bounding box intersects the box.
     */
    private static boolean isInside(class_238 box, class_1297 entity) {
        double x = entity.method_23317();
        double y = entity.method_23318();
        double z = entity.method_23321();
        return x >= box.field_1323 && x <= box.field_1320 && y >= box.field_1322 && y <= box.field_1325
                && z >= box.field_1321 && z <= box.field_1324;
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (!entity.method_31481() && entity instanceof class_1657 player) players.add(player);
        }
        return players;
    }

    /** Ticks every entity that is not removed once, then drops removed ones from the list. */
    protected void tickEntities() {
        for (class_1297 entity : List.copyOf(entities)) {
            if (!entity.method_31481()) {
                entity.method_5773();
            }
        }
        entities.removeIf(class_1297::method_31481);
    }

    // ---- level save (host side) ----

    /**
     * Host side, as the level's chunks are saved: writes the blocks, the block entities' data and each non-player
     * entity of a registered type (type, UUID, position, rotation, its data).
     */
    public void saveLevel(DataOutputStream out) throws IOException {
        List<Map.Entry<class_2338, class_2680>> savedBlocks = blocks.entrySet().stream()
                .filter(e -> registered(class_7923.field_41175, e.getValue().method_26204())).toList();
        out.writeInt(savedBlocks.size());
        for (Map.Entry<class_2338, class_2680> entry : savedBlocks) {
            writePos(out, entry.getKey());
            out.writeUTF(class_7923.field_41175.method_10221(entry.getValue().method_26204()).toString());
            Map<class_2769<?>, Comparable<?>> properties = entry.getValue().method_11656();
            out.writeInt(properties.size());
            for (Map.Entry<class_2769<?>, Comparable<?>> property : properties.entrySet()) {
                out.writeUTF(property.getKey().method_11899());
                out.writeUTF(valueName(property.getKey(), property.getValue()));
            }
        }
        List<class_2586> savedBlockEntities = blockEntities.values().stream().filter(be -> !be.method_11015()).toList();
        out.writeInt(savedBlockEntities.size());
        for (class_2586 blockEntity : savedBlockEntities) {
            writePos(out, blockEntity.method_11016());
            MemoryDataView view = new MemoryDataView();
            blockEntity.saveTo(view);
            view.writeTo(out);
        }
        List<class_1297> savedEntities = entities.stream().filter(entity -> !entity.method_31481()
                && !(entity instanceof class_1657) && registered(class_7923.field_41177, entity.method_5864())).toList();
        out.writeInt(savedEntities.size());
        for (class_1297 entity : savedEntities) {
            out.writeUTF(class_7923.field_41177.method_10221(entity.method_5864()).toString());
            out.writeLong(entity.method_5667().getMostSignificantBits());
            out.writeLong(entity.method_5667().getLeastSignificantBits());
            out.writeDouble(entity.method_23317());
            out.writeDouble(entity.method_23318());
            out.writeDouble(entity.method_23321());
            out.writeFloat(entity.method_36454());
            out.writeFloat(entity.method_36455());
            MemoryDataView view = new MemoryDataView();
            entity.method_5652(view);
            view.writeTo(out);
        }
    }

    /** Host side, as the level's chunks are loaded: puts back what saveLevel wrote, without placement callbacks. */
    public void loadLevel(DataInputStream in) throws IOException {
        int blockCount = in.readInt();
        for (int n = 0; n < blockCount; n++) {
            class_2338 pos = readPos(in);
            class_2680 state = class_7923.field_41175.method_63535(class_2960.method_60654(in.readUTF())).method_9564();
            int propertyCount = in.readInt();
            for (int p = 0; p < propertyCount; p++) {
                state = withValue(state, in.readUTF(), in.readUTF());
            }
            blocks.put(pos, state);
        }
        int blockEntityCount = in.readInt();
        for (int n = 0; n < blockEntityCount; n++) {
            class_2338 pos = readPos(in);
            MemoryDataView view = MemoryDataView.readFrom(in);
            if (method_8320(pos).method_26204() instanceof class_2343 provider) {
                class_2586 blockEntity = provider.method_10123(pos, method_8320(pos));
                if (blockEntity != null) {
                    method_8438(blockEntity);
                    blockEntity.loadFrom(view);
                }
            }
        }
        int entityCount = in.readInt();
        for (int n = 0; n < entityCount; n++) {
            class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60654(in.readUTF()));
            UUID uuid = new UUID(in.readLong(), in.readLong());
            double x = in.readDouble();
            double y = in.readDouble();
            double z = in.readDouble();
            float yaw = in.readFloat();
            float pitch = in.readFloat();
            MemoryDataView view = MemoryDataView.readFrom(in);
            class_1297 entity = type.method_5883(this);
            if (entity != null) {
                entity.method_5826(uuid);
                entity.method_5814(x, y, z);
                entity.method_36456(yaw);
                entity.method_36457(pitch);
                entity.method_5749(view);
                method_8649(entity);
            }
        }
    }

    private static <T> boolean registered(class_7922<T> registry, T value) {
        class_2960 id = registry.method_10221(value);
        return id != null && registry.method_63535(id) == value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(class_2769 property, Comparable value) {
        return property.method_11901(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 withValue(class_2680 state, String name, String value) {
        for (class_2769 property : state.method_11656().keySet()) {
            if (property.method_11899().equals(name)) {
                Optional<Comparable> parsed = property.method_11900(value);
                return parsed.isPresent() ? (class_2680) state.method_11657(property, parsed.get()) : state;
            }
        }
        return state;
    }

    private static void writePos(DataOutputStream out, class_2338 pos) throws IOException {
        out.writeInt(pos.method_10263());
        out.writeInt(pos.method_10264());
        out.writeInt(pos.method_10260());
    }

    private static class_2338 readPos(DataInputStream in) throws IOException {
        return new class_2338(in.readInt(), in.readInt(), in.readInt());
    }

    // ---- sounds and effects ----

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /**
     * Does nothing in this stub, whereas Minecraft sends the world event to nearby players.
     */
    public void method_20290(int eventId, class_2338 pos, int data) {
    }
}
