// Stand-in for Minecraft's Identifier (class_2960): only what this mod calls.
package net.minecraft;

import java.util.Objects;

public final class class_2960 implements Comparable<class_2960> {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        if (!isValid(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_-.")
                || !isValid(path, "abcdefghijklmnopqrstuvwxyz0123456789_-./")) {
            // Throws IllegalArgumentException, where Minecraft throws its own invalid-identifier
            // exception, so callers catching that type won't catch this one.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean isValid(String text, String allowed) {
        if (text.isEmpty() && allowed.indexOf('/') < 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (allowed.indexOf(text.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "namespace:path"; a plain "path" gets the minecraft namespace. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new class_2960(DEFAULT_NAMESPACE, id);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return new class_2960(namespace, id.substring(colon + 1));
    }


    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }



    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public int compareTo(class_2960 other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
