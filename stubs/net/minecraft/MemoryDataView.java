// Stand-in helper (no Minecraft class of this name): a map-backed ReadView/WriteView, so saved data round-trips in memory.
package net.minecraft;

import com.mojang.serialization.Codec;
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
        return value == null ? Optional.empty() : Optional.of((T) copyOf(value));
    }

    /** Stacks are mutable, so a stored stack is a copy, and so is each one read back. */
    private static Object copyOf(Object value) {
        return value instanceof class_1799 stack ? stack.method_7972() : value;
    }
}
