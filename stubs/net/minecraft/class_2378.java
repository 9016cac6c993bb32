// Stand-in for Minecraft's Registry (net.minecraft.class_2378): ids to values, in registration order.
package net.minecraft;

public interface class_2378<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    /** Adds the value under its id; an id is registered once. */
    void add(class_2960 id, T value);

    class_2960 method_10221(T value);

    T get(class_2960 id);

    boolean containsId(class_2960 id);

    class_6880.class_6883<T> method_40290(class_5321<T> key);

    class_5321<? extends class_2378<T>> getKey();
}
