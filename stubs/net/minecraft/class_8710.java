// Stand-in for Minecraft's CustomPayload (class_8710): only what this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public interface class_8710 {

    class_9154<? extends class_8710> method_56479();

    static <B extends ByteBuf, T extends class_8710> class_9139<B, T> method_56484(class_9143<B, T> encoder, class_9141<B, T> decoder) {
        return class_9139.method_56438(encoder, decoder);
    }

    /** CustomPayload.Id: the payload type's identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override
        public String toString() {
            return String.valueOf(comp_2242);
        }
    }
}
