// Stand-in for Minecraft's RawFilteredPair (net.minecraft.class_9262): a raw value with an optional filtered one.
package net.minecraft;

import java.util.Optional;

public record class_9262<T>(T comp_2460, Optional<T> comp_2461) {
    public static <T> class_9262<T> method_57137(T value) {
        return new class_9262<>(value, Optional.empty());
    }
}
