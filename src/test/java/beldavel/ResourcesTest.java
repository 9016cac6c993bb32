/*
 * Checks the mod's resources against its code: the entrypoints and mixin classes named in
 * fabric.mod.json must load, and every beldavel translation key written as a literal in the main
 * sources must have English text. JSON is read from the classpath, while sources are walked from
 * src/main/java relative to the working directory.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_2477;
import org.junit.jupiter.api.Test;

class ResourcesTest {
    private static JsonObject json(String path) throws IOException {
        // Resources are read through the test class loader and decoded as UTF-8.
        try (InputStreamReader reader = new InputStreamReader(
                ResourcesTest.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Test
    void modJsonAndMixinConfigNameClassesThatExist() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        assertEquals("beldavel", mod.get("id").getAsString());
        for (String side : List.of("main", "client")) {
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray(side)) {
                // Class.forName throws for a name with no class, and that failure fails the test.
                Class.forName(entrypoint.getAsString());
            }
        }
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = json(config.getAsString());
            String pkg = mixins.get("package").getAsString();
            assertEquals("beldavel.mixin.client", pkg);
            // Each mixin config must use this package and list exactly six client mixins, each of
            // which must load.
            assertEquals(6, mixins.getAsJsonArray("client").size());
            for (JsonElement name : mixins.getAsJsonArray("client")) {
                Class.forName(pkg + "." + name.getAsString());
            }
        }
    }

    @Test
    void everyTranslationKeyInTheCodeHasEnglishText() throws IOException {
        // Matches quoted literals that start with "beldavel." and contain lowercase letters,
        // digits, underscores and dots.
        Pattern literal = Pattern.compile("\"(beldavel\\.[a-z0-9_.]+)\"");
        TreeSet<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = literal.matcher(Files.readString(file));
                while (m.find()) {
                    String key = m.group(1);
                    // A key ending in a dot, such as "beldavel.chat.random.", is a prefix
                    // completed at runtime and is skipped.
                    if (!key.endsWith(".") && !class_2477.getInstance().hasTranslation(key)) {
                        missing.add(key);
                    }
                }
            }
        }
        // These keys are built by appending 1 to 3 to a prefix, so they never appear as whole
        // literals and are checked one by one.
        for (String prefix : List.of("beldavel.friend.ivan.distorted.", "beldavel.friend.miron.distorted.")) {
            for (int i = 1; i <= 3; i++) {
                if (!class_2477.getInstance().hasTranslation(prefix + i)) {
                    missing.add(prefix + i);
                }
            }
        }
        // The TreeSet lists missing keys sorted and without duplicates in the failure message.
        assertTrue(missing.isEmpty(), "no English text for " + missing);
    }
}
