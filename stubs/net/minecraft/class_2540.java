// Stand-in for Minecraft's PacketByteBuf (class_2540): only what this mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A netty buffer with Minecraft's wire helpers; every other ByteBuf call goes to the wrapped buffer. */
public class class_2540 extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0L) {
            writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long method_10792() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            b = readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2540 method_10814(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            // Only the character count is checked; Minecraft also caps the UTF-8 byte length and
            // throws EncoderException rather than IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        int length = method_10816();
        // A negative or oversized length throws IllegalStateException, not Minecraft's
        // DecoderException, and the decoded text's length goes unchecked.
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("Bad string length " + length);
        }
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + length + " exceeds " + readableBytes() + " readable bytes");
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public class_2540 method_10807(class_2338 pos) {
        writeLong(pos.method_10063());
        return this;
    }

    public class_2338 method_10811() {
        return class_2338.method_10092(readLong());
    }

    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        int ordinal = method_10816();
        T[] constants = type.getEnumConstants();
        // Minecraft indexes the array directly, throwing ArrayIndexOutOfBoundsException for a bad
        // ordinal.
        if (ordinal < 0 || ordinal >= constants.length) {
            throw new IllegalStateException("Bad ordinal " + ordinal + " for " + type.getSimpleName());
        }
        return constants[ordinal];
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }
}
