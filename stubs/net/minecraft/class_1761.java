// Stand-in for Minecraft's ItemGroup (net.minecraft.class_1761): a creative tab and its entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1761 {
    public interface class_7704 {
        void method_45421(class_1792 item);
    }

    /** The entries one tab collects. */
    public static class Entries implements class_7704 {
        private final List<class_1792> items = new ArrayList<>();

        @Override
        public void method_45421(class_1792 item) {
            items.add(item);
        }

        public List<class_1792> items() {
            return items;
        }
    }
}
