// Stand-in for Minecraft's NbtIo (net.minecraft.class_2507): reads and writes gzip-compressed named binary tag files.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    public static class_2487 readCompressed(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in);
        }
    }

    public static void writeCompressed(class_2487 compound, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(compound, out);
        }
    }

    public static class_2487 read(DataInput in) throws IOException {
        if (in.readByte() != 10) {
            throw new IOException("the NBT data does not start with a compound");
        }
        in.readUTF();
        return (class_2487) readPayload((byte) 10, in);
    }

    public static void write(class_2487 compound, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        compound.write(out);
    }

    /**
     * No nesting depth limit applies here, unlike the game, which stops reading tags nested too
     * deep.
     */
    private static class_2520 readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1:
                return new NbtTags.NbtByte(in.readByte());
            case 2:
                return new NbtTags.NbtShort(in.readShort());
            case 3:
                return new NbtTags.NbtInt(in.readInt());
            case 4:
                return new NbtTags.NbtLong(in.readLong());
            case 5:
                return new NbtTags.NbtFloat(in.readFloat());
            case 6:
                return new NbtTags.NbtDouble(in.readDouble());
            case 7: {
                byte[] values = new byte[readLength(in)];
                in.readFully(values);
                return new NbtTags.NbtByteArray(values);
            }
            case 8:
                return new NbtTags.NbtString(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = readLength(in);
                if (elementType == 0 && size > 0) {
                    throw new IOException("an NBT list of " + size + " items has no item type");
                }
                class_2499 list = new class_2499();
                list.setHeldType(elementType);
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType, in));
                }
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                byte entryType;
                while ((entryType = in.readByte()) != 0) {
                    String key = in.readUTF();
                    compound.method_10566(key, readPayload(entryType, in));
                }
                return compound;
            }
            case 11: {
                int[] values = new int[readLength(in)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return new NbtTags.NbtIntArray(values);
            }
            case 12: {
                long[] values = new long[readLength(in)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readLong();
                }
                return new NbtTags.NbtLongArray(values);
            }
            default:
                throw new IOException("unknown NBT tag type " + type);
        }
    }

    private static int readLength(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("negative NBT length " + length);
        }
        return length;
    }
}
