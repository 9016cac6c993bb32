// Stand-in for Minecraft's PlayerInventory (net.minecraft.class_1661): 36 slots and the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    private final class_1799[] main = new class_1799[36];
    public int field_7545;

    public class_1661() {
        Arrays.fill(main, class_1799.field_8037);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return main[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        main[slot] = stack;
    }

    @Override
    public int method_5439() {
        return main.length;
    }

    @Override
    public void method_5431() {
    }

    public class_1799 getMainHandStack() {
        return main[field_7545];
    }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean method_7394(class_1799 stack) {
        for (int i = 0; i < main.length; i++) {
            if (main[i].method_7960()) {
                main[i] = stack.method_7972();
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }
}
