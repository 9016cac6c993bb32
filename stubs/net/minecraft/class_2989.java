// Stand-in for Minecraft's ServerAdvancementLoader (net.minecraft.class_2989): advancements read from data/<ns>/advancement/<path>.json.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_2989 {
    private final Map<class_2960, Optional<class_8779>> cache = new HashMap<>();

    public class_8779 method_12896(class_2960 id) {
        // Reads the file from the classpath on first lookup and keeps only criterion names; the
        // game loads data packs on reload.
        return cache.computeIfAbsent(id, this::load).orElse(null);
    }

    private Optional<class_8779> load(class_2960 id) {
        String path = "data/" + id.method_12836() + "/advancement/" + id.method_12832() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            return Optional.of(new class_8779(id, criteria));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read advancement " + path, e);
        }
    }
}
