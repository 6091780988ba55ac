// Replacement for brigadier's ImmutableStringReader: only what this mod calls.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead();

    char peek();
}
