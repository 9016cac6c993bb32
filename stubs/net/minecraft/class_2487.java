// Stand-in for Minecraft's NbtCompound (net.minecraft.class_2487): named NBT tags kept in insertion order.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    /**
     * Entries keep insertion order here, so writes follow that order, while Minecraft's compound
     * uses an unordered hash map.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            out.writeByte(entry.getValue().method_10711());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, new NbtTags.NbtByte((byte) (value ? 1 : 0)));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new NbtTags.NbtInt(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, new NbtTags.NbtLong(value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new NbtTags.NbtString(value));
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof NbtTags.NbtNumber number && number.byteValue() != 0;
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof NbtTags.NbtNumber number ? number.intValue() : 0;
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof NbtTags.NbtNumber number ? number.longValue() : 0L;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof NbtTags.NbtString string ? string.value() : "";
    }

    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getHeldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    public class_2487 getCompound(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
