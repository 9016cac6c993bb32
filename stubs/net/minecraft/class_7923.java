// Stand-in for Minecraft's Registries (net.minecraft.class_7923): the registries the mod reads and writes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new Registry<>("block", "air");
    public static final class_7922<class_1792> field_41178 = new Registry<>("item", "air");
    public static final class_7922<class_1299<?>> field_41177 = new Registry<>("entity_type", "pig");
    public static final class_2378<class_3414> field_41172 = new Registry<>("sound_event", null);
    public static final class_2378<class_7375> field_41163 = new Registry<>("cat_variant", null);

    private class_7923() {
    }

    /** One registry: values by id and ids by value; with a default id, an unknown id answers the default's value. */
    private static final class Registry<T> implements class_7922<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new LinkedHashMap<>();

        Registry(String name, String defaultId) {
            this.key = class_5321.method_29180(class_2960.method_60656(name));
            this.defaultId = defaultId == null ? null : class_2960.method_60656(defaultId);
        }

        @Override
        public void add(class_2960 id, T value) {
            if (byId.containsKey(id)) {
                throw new IllegalStateException(id + " is in " + key + " already");
            }
            byId.put(id, value);
            ids.put(value, id);
        }

        @Override
        public class_2960 method_10221(T value) {
            // An unregistered value gives null even where a default id is set; Minecraft's
            // defaulted registries answer the default id.
            return ids.get(value);
        }

        @Override
        public T get(class_2960 id) {
            T value = byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        @Override
        public boolean containsId(class_2960 id) {
            return byId.containsKey(id);
        }

        @Override
        public class_6880.class_6883<T> method_40290(class_5321<T> key) {
            T value = byId.get(key.method_29177());
            if (value == null) {
                throw new IllegalStateException("nothing registered as " + key.method_29177());
            }
            return new class_6880.class_6883<>(key, value);
        }

        @Override
        public class_5321<? extends class_2378<T>> getKey() {
            return key;
        }
    }
}
