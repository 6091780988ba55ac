// Stand-in helper (no Minecraft class of this name): a map-backed ReadView/WriteView, so saved data round-trips in memory.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class MemoryDataView implements class_11368, class_11372 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MemoryDataView() {
    }

    /** What was written so far, by key. */
    public Map<String, Object> values() {
        return Collections.unmodifiableMap(values);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public void method_71465(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void method_71466(String key, long value) {
        values.put(key, value);
    }

    @Override
    public void method_71469(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void method_71472(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void method_71473(String key, int[] value) {
        values.put(key, value.clone());
    }

    @Override
    public <T> void method_71468(String key, Codec<T> codec, T value) {
        // The codec is ignored and the value itself is stored (a stack as a copy), whereas
        // Minecraft's WriteView encodes the value through the codec.
        values.put(key, copyOf(value));
    }

    @Override
    public int method_71424(String key, int fallback) {
        return values.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    @Override
    public long method_71425(String key, long fallback) {
        return values.get(key) instanceof Number n ? n.longValue() : fallback;
    }

    @Override
    public String method_71428(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    @Override
    public boolean method_71433(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    @Override
    public Optional<int[]> method_71442(String key) {
        return values.get(key) instanceof int[] array ? Optional.of(array.clone()) : Optional.empty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        Object value = values.get(key);
        // The codec is ignored again and the stored object is cast unchecked, whereas Minecraft's
        // ReadView decodes the saved data through the codec, so a key written as another type
        // fails only where the caller uses the result.
        return value == null ? Optional.empty() : Optional.of((T) copyOf(value));
    }

    /**
     * Host side (the level save): writes the values to a file stream. A stack keeps its item and count only (its data
     * components are not kept); codec values of other kinds are not written.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        Map<String, Object> kept = new LinkedHashMap<>(values);
        kept.values().removeIf(value -> !(value instanceof Integer || value instanceof Long || value instanceof String
                || value instanceof Boolean || value instanceof int[] || value instanceof class_1799 stack && !stack.method_7960()));
        out.writeInt(kept.size());
        for (Map.Entry<String, Object> entry : kept.entrySet()) {
            out.writeUTF(entry.getKey());
            switch (entry.getValue()) {
                case Integer i -> { out.writeByte('I'); out.writeInt(i); }
                case Long l -> { out.writeByte('J'); out.writeLong(l); }
                case String s -> { out.writeByte('S'); out.writeUTF(s); }
                case Boolean b -> { out.writeByte('Z'); out.writeBoolean(b); }
                case int[] array -> {
                    out.writeByte('A');
                    out.writeInt(array.length);
                    for (int v : array) out.writeInt(v);
                }
                case class_1799 stack -> {
                    out.writeByte('T');
                    out.writeUTF(class_7923.field_41178.method_10221(stack.method_7909()).toString());
                    out.writeInt(stack.method_7947());
                }
                default -> throw new IllegalStateException();
            }
        }
    }

    /** Host side (the level load): values written by writeTo. */
    public static MemoryDataView readFrom(DataInputStream in) throws IOException {
        MemoryDataView view = new MemoryDataView();
        int count = in.readInt();
        for (int n = 0; n < count; n++) {
            String key = in.readUTF();
            Object value = switch (in.readByte()) {
                case 'I' -> in.readInt();
                case 'J' -> in.readLong();
                case 'S' -> in.readUTF();
                case 'Z' -> in.readBoolean();
                case 'A' -> {
                    int[] array = new int[in.readInt()];
                    for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                    yield array;
                }
                case 'T' -> new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(in.readUTF())), in.readInt());
                default -> throw new IOException("bad saved value for " + key);
            };
            view.values.put(key, value);
        }
        return view;
    }

    /** Stacks are mutable, so a stored stack is a copy, and so is each one read back. */
    private static Object copyOf(Object value) {
        return value instanceof class_1799 stack ? stack.method_7972() : value;
    }
}
