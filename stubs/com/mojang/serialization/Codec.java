// Replacement for DataFixerUpper's Codec: only what this mod uses (ItemStack.CODEC names the type that save views store).
package com.mojang.serialization;

public interface Codec<A> {
}
