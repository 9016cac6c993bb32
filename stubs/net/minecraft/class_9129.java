// Stand-in for Minecraft's RegistryByteBuf (net.minecraft.class_9129): a growable byte buffer with var-ints and strings.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class class_9129 {
    private byte[] data = new byte[0];
    private int readIndex;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeByte(int value) {
        out.write(value);
        data = null;
    }

    public int readByte() {
        bytes();
        if (readIndex >= data.length) {
            throw new IndexOutOfBoundsException("read past the end of the payload");
        }
        return data[readIndex++] & 0xff;
    }

    private byte[] bytes() {
        if (data == null) {
            data = out.toByteArray();
        }
        return data;
    }

    public int readableBytes() {
        return bytes().length - readIndex;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7f) != 0) {
            writeByte((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = readByte();
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("a number in the payload runs over five bytes");
    }

    public void writeString(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        out.write(utf8, 0, utf8.length);
        data = null;
    }

    public String readString() {
        int length = readVarInt();
        // Only checks that the bytes are present; Minecraft also rejects strings over its maximum
        // length, which is unbounded here.
        if (length < 0 || length > readableBytes()) {
            throw new IllegalStateException("a text of " + length + " bytes does not fit in the payload");
        }
        String value = new String(bytes(), readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return value;
    }
}
