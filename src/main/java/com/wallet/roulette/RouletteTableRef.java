/*
 * Identifies a table by dimension id and block position. The constructor rejects nulls and stores
 * the position after method_10062, and of() takes the dimension id from the level's registry key.
 */
package com.wallet.roulette;

import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

public record RouletteTableRef(String dimensionId, class_2338 blockPos) {
    public RouletteTableRef {
        Objects.requireNonNull(dimensionId, "dimensionId");
        Objects.requireNonNull(blockPos, "blockPos");
        blockPos = blockPos.method_10062();
    }

    public static RouletteTableRef of(class_3218 level, class_2338 pos) {
        return new RouletteTableRef(level.method_27983().method_29177().toString(), pos);
    }
}
