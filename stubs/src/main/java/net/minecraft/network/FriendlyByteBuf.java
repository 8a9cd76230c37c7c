// Stand-in for FriendlyByteBuf (not the real Minecraft): the payload reads and writes the mod uses, over a real netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/**
 * This class wraps a ByteBuf without extending it, unlike Minecraft's FriendlyByteBuf, which is a
 * ByteBuf itself, so only the methods shown exist.
 */
public class FriendlyByteBuf {
    /** Longest string, in characters, that writeUtf and readUtf() accept. */
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** Signed: 0x80 reads as -128. */
    public byte readByte() {
        return source.readByte();
    }

    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    public int readInt() {
        return source.readInt();
    }

    public long readLong() {
        return source.readLong();
    }

    public float readFloat() {
        return source.readFloat();
    }

    /** 7 bits a byte, low groups first, at most 5 bytes. */
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalArgumentException("VarInt runs past 5 bytes");
            }
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** A VarInt byte length, then UTF-8; throws when the bytes exceed 3 per allowed character or the text exceeds maxLength. */
    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt();
        // Bad input throws IllegalArgumentException here, while Minecraft throws DecoderException.
        if (length > maxBytes) {
            throw new IllegalArgumentException("String of " + length + " bytes is over the limit of " + maxBytes + " bytes");
        }
        if (length < 0) {
            throw new IllegalArgumentException("String length is negative: " + length);
        }
        if (length > source.readableBytes()) {
            throw new IllegalArgumentException("String needs " + length + " bytes, only " + source.readableBytes() + " left");
        }
        String text = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String of " + text.length() + " characters is over the limit of " + maxLength + " characters");
        }
        return text;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    /** Keeps the low 8 bits. */
    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        source.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** The inverse of readUtf; throws for more than 32767 characters. */
    public FriendlyByteBuf writeUtf(String text) {
        // Too long text throws IllegalArgumentException here, while Minecraft throws
        // EncoderException.
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("Cannot write " + text.length() + " characters, the limit is " + MAX_STRING_LENGTH);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3) {
            throw new IllegalArgumentException("Cannot write " + bytes.length + " UTF-8 bytes, the limit is " + MAX_STRING_LENGTH * 3);
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }
}
