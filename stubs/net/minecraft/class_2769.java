// Stand-in for Minecraft's Property (net.minecraft.class_2769): a named block-state property.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public T parse(String text) {
        for (T value : values) {
            if (String.valueOf(value).toLowerCase(java.util.Locale.ROOT).equals(text)) {
                return value;
            }
        }
        // Unmatched text gives null; the game returns an empty Optional.
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
