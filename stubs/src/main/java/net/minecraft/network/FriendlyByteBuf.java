package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Host stand-in for the game's packet byte buffer: a growable big-endian buffer with a read index. */
public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf writeInt(int value) {
        if (writerIndex + 4 > bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2 + 4);
        ByteBuffer.wrap(bytes).putInt(writerIndex, value);
        writerIndex += 4;
        return this;
    }

    public int readInt() {
        if (readerIndex + 4 > writerIndex) throw new IndexOutOfBoundsException("readInt past the written bytes");
        int value = ByteBuffer.wrap(bytes).getInt(readerIndex);
        readerIndex += 4;
        return value;
    }
}
