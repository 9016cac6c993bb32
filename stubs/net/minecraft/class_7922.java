// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.class_7922): a registry with a default id.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(String name, String defaultId) {
        super(name);
        this.defaultId = class_2960.method_60656(defaultId);
    }

    @Override
    public T get(class_2960 id) {
        T value = super.get(id);
        return value != null ? value : super.get(defaultId);
    }
}
