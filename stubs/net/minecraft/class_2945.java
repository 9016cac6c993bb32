// Stand-in for Minecraft's DataTracker (net.minecraft.class_2945): the tracked values an entity class registers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Map<Integer, Object> values;

    private class_2945(Map<Integer, Object> values) {
        this.values = values;
    }

    /** Each class gets ids after those of its superclasses, as in the game. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        // No upper bound on ids here, unlike the game, which rejects ids above 254.
        int id = nextId(owner);
        NEXT_IDS.put(owner, id + 1);
        return new class_2940<>(id, handler);
    }

    private static int nextId(Class<?> owner) {
        Integer own = NEXT_IDS.get(owner);
        if (own != null) {
            return own;
        }
        Class<?> parent = owner.getSuperclass();
        return parent == null || parent == Object.class ? 0 : nextId(parent);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data.id())) {
            throw new IllegalArgumentException("no tracked value " + data.id() + " on this entity");
        }
        return (T) values.get(data.id());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data.id())) {
            throw new IllegalArgumentException("no tracked value " + data.id() + " on this entity");
        }
        // Stores without telling the entity, which the game does when the value changes.
        values.put(data.id(), value);
    }

    public static class class_9222 {
        private final Map<Integer, Object> values = new HashMap<>();

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.containsKey(data.id())) {
                throw new IllegalArgumentException("tracked value " + data.id() + " is given twice");
            }
            values.put(data.id(), value);
            return this;
        }

        public class_2945 method_56911() {
            return new class_2945(values);
        }
    }
}
