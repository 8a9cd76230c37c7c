// Stand-in for StreamCodec (not the real Minecraft): reads and writes one value on a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
