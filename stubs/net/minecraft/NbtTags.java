// Stand-in for Minecraft's scalar and array NBT tags (NbtByte, NbtShort, NbtInt, NbtLong, NbtFloat, NbtDouble, NbtString, NbtByteArray, NbtIntArray, NbtLongArray).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class NbtTags {
    private NbtTags() {
    }

    /**
     * Only long, int and byte readings exist here; Minecraft's numeric tags also give short, float
     * and double values.
     */
    public interface NbtNumber extends class_2520 {
        long longValue();

        default int intValue() {
            return (int) longValue();
        }

        default byte byteValue() {
            return (byte) (intValue() & 0xFF);
        }
    }

    public record NbtByte(byte value) implements NbtNumber {
        public byte method_10711() { return 1; }
        public void write(DataOutput out) throws IOException { out.writeByte(value); }
        public long longValue() { return value; }
    }

    public record NbtShort(short value) implements NbtNumber {
        public byte method_10711() { return 2; }
        public void write(DataOutput out) throws IOException { out.writeShort(value); }
        public long longValue() { return value; }
    }

    public record NbtInt(int value) implements NbtNumber {
        public byte method_10711() { return 3; }
        public void write(DataOutput out) throws IOException { out.writeInt(value); }
        public long longValue() { return value; }
    }

    public record NbtLong(long value) implements NbtNumber {
        public byte method_10711() { return 4; }
        public void write(DataOutput out) throws IOException { out.writeLong(value); }
        public long longValue() { return value; }
    }

    public record NbtFloat(float value) implements NbtNumber {
        public byte method_10711() { return 5; }
        public void write(DataOutput out) throws IOException { out.writeFloat(value); }
        public long longValue() { return (long) Math.floor(value); }
        public int intValue() { return (int) Math.floor(value); }
    }

    public record NbtDouble(double value) implements NbtNumber {
        public byte method_10711() { return 6; }
        public void write(DataOutput out) throws IOException { out.writeDouble(value); }
        public long longValue() { return (long) Math.floor(value); }
        public int intValue() { return (int) Math.floor(value); }
    }

    public record NbtString(String value) implements class_2520 {
        public byte method_10711() { return 8; }
        public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    }

    public record NbtByteArray(byte[] value) implements class_2520 {
        public byte method_10711() { return 7; }
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            out.write(value);
        }
        public boolean equals(Object o) { return o instanceof NbtByteArray other && Arrays.equals(value, other.value); }
        public int hashCode() { return Arrays.hashCode(value); }
    }

    public record NbtIntArray(int[] value) implements class_2520 {
        public byte method_10711() { return 11; }
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (int v : value) {
                out.writeInt(v);
            }
        }
        public boolean equals(Object o) { return o instanceof NbtIntArray other && Arrays.equals(value, other.value); }
        public int hashCode() { return Arrays.hashCode(value); }
    }

    public record NbtLongArray(long[] value) implements class_2520 {
        public byte method_10711() { return 12; }
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (long v : value) {
                out.writeLong(v);
            }
        }
        public boolean equals(Object o) { return o instanceof NbtLongArray other && Arrays.equals(value, other.value); }
        public int hashCode() { return Arrays.hashCode(value); }
    }
}
