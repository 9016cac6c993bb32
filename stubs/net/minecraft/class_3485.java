// Stand-in for Minecraft's StructureTemplateManager (net.minecraft.class_3485): templates read from data/<ns>/structure/<path>.nbt on the classpath.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_3485 {
    private final Map<class_2960, Optional<class_3499>> cache = new HashMap<>();

    public Optional<class_3499> method_15094(class_2960 id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<class_3499> load(class_2960 id) {
        String path = "data/" + id.method_12836() + "/structure/" + id.method_12832() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            return Optional.of(class_3499.fromNbt(class_2507.readCompressed(in)));
        } catch (IOException e) {
            // A read failure throws here, unlike Minecraft, which logs it and gives an empty
            // result.
            throw new UncheckedIOException("Could not read structure template " + path, e);
        }
    }
}
