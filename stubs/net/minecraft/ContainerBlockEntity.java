// Stand-in for Minecraft's chest and barrel block entities: 27 slots.
package net.minecraft;

public class ContainerBlockEntity extends class_2586 implements class_1263 {
    private final class_1799[] slots = new class_1799[27];

    public ContainerBlockEntity(class_2338 pos, class_2680 state) {
        super(pos, state);
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return slots.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
        method_5431();
    }

    @Override
    public void readNbt(class_2487 nbt) {
        // Unlisted slots keep their old stacks, and only the id and count are read; vanilla chests
        // clear every slot first.
        class_2499 items = nbt.method_10554("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 entry = items.method_10602(i);
            int slot = entry.method_10550("Slot");
            class_1792 item = class_7923.field_41178.get(class_2960.tryParse(entry.method_10558("id")));
            if (slot >= 0 && slot < slots.length && item != null) {
                int count = entry.method_10545("count") ? entry.method_10550("count") : 1;
                slots[slot] = new class_1799(item, count);
            }
        }
    }
}
