// Stand-in for Minecraft's RegistryKey (net.minecraft.class_5321): an interned (registry id, value id) pair.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60656("root");
    private static final Map<Pair, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();

    private final class_2960 value;

    private record Pair(class_2960 registry, class_2960 value) {
    }

    private class_5321(class_2960 value) {
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return intern(registry.value, value);
    }

    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
        return intern(ROOT, registry);
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) INSTANCES.computeIfAbsent(new Pair(registry, value), p -> new class_5321<>(p.value()));
    }

    public class_2960 method_29177() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the value id alone; Minecraft's keys print the registry id too.
        return value.toString();
    }
}
