// Stand-in for Minecraft's TagKey (net.minecraft.class_6862): a named set of registry values.
package net.minecraft;

import java.util.Set;

public record class_6862<T>(class_2960 id, Set<String> members) {
    public boolean contains(class_2960 valueId) {
        return valueId != null && members.contains(valueId.toString());
    }
}
