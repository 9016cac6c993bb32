// Stand-in for Minecraft's NbtList (net.minecraft.class_2499): an ordered list of NBT tags that all share one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();
    private byte type;

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? 0 : type);
        out.writeInt(items.size());
        for (class_2520 item : items) {
            item.write(out);
        }
    }

    public byte getHeldType() {
        return type;
    }

    void setHeldType(byte type) {
        if (items.isEmpty()) {
            this.type = type;
        }
    }

    public class_2487 method_10602(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof class_2487 compound) {
            return compound;
        }
        return new class_2487();
    }

    @Override
    public class_2520 get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        checkType(element, items.size() == 1 && index == 0);
        return items.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element, items.isEmpty());
        items.add(index, element);
        type = element.method_10711();
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = items.remove(index);
        if (items.isEmpty()) {
            type = 0;
        }
        return removed;
    }

    private void checkType(class_2520 element, boolean replacesAll) {
        byte elementType = element.method_10711();
        if (elementType == 0 || (!replacesAll && type != 0 && type != elementType)) {
            throw new UnsupportedOperationException("an NBT list of type " + type + " cannot take type " + elementType);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 && super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
