// Stand-in for Minecraft's Block (net.minecraft.class_2248): settings, properties and a default state.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    private class_2680 defaultState;
    class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        appendProperties(values);
        this.defaultState = new class_2680(this, values);
    }

    protected void appendProperties(Map<class_2769<?>, Comparable<?>> values) {
    }

    @Override
    public class_1792 method_8389() {
        return item != null ? item : class_1802.AIR;
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public boolean hasBlockEntity() {
        return false;
    }

    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return null;
    }

    /** What the host does when a player uses this block; false when nothing happens. */
    public boolean onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        return false;
    }
}
