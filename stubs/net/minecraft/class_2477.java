// Stand-in for Minecraft's Language (net.minecraft.class_2477): key lookup from assets/<namespace>/lang/<code>.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class class_2477 {
    public static final String DEFAULT_LANGUAGE = "en_us";
    private static final class_2477 INSTANCE = new class_2477();

    private final Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft", "beldavel"));
    private final Map<String, Map<String, String>> tables = new HashMap<>();
    private String language = DEFAULT_LANGUAGE;

    private class_2477() {
    }

    public static class_2477 getInstance() {
        return INSTANCE;
    }

    /**
     * Minecraft's Language has no such setter; there, a different language comes from replacing
     * the whole instance through setInstance.
     */
    public synchronized void setLanguage(String code) {
        language = code == null || code.isBlank() ? DEFAULT_LANGUAGE : code.toLowerCase(Locale.ROOT);
    }

    public synchronized String get(String key) {
        String value = table(language).get(key);
        if (value == null && !language.equals(DEFAULT_LANGUAGE)) {
            value = table(DEFAULT_LANGUAGE).get(key);
        }
        return value != null ? value : key;
    }

    public synchronized boolean hasTranslation(String key) {
        return table(language).containsKey(key) || table(DEFAULT_LANGUAGE).containsKey(key);
    }

    private Map<String, String> table(String code) {
        return tables.computeIfAbsent(code, this::load);
    }

    private Map<String, String> load(String code) {
        Map<String, String> entries = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_2477.class.getClassLoader();
        }
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        for (String namespace : new ArrayList<>(namespaces)) {
            String path = "assets/" + namespace + "/lang/" + code + ".json";
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    read(urls.nextElement(), entries);
                }
            } catch (IOException e) {
                System.err.println("Failed to list " + path + ": " + e);
            }
        }
        return entries;
    }

    private static void read(URL url, Map<String, String> into) {
        try (InputStream in = url.openStream();
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                System.err.println("Language file is not a JSON object: " + url);
                return;
            }
            JsonObject object = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    into.put(entry.getKey(), value.getAsString());
                }
            }
        } catch (IOException | JsonParseException e) {
            System.err.println("Failed to read language file " + url + ": " + e);
        }
    }
}
