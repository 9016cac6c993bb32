// Stand-in for Minecraft's PersistentStateManager (net.minecraft.class_26): one state per id, read from and saved to <save>/data/<id>.dat.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> states = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 existing = states.get(id);
        if (existing != null) {
            return (T) existing;
        }
        T state = read(type, id);
        if (state == null) {
            state = type.constructor().get();
        }
        states.put(id, state);
        return state;
    }

    private <T extends class_18> T read(class_18.class_8645<T> type, String id) {
        if (directory == null) {
            return null;
        }
        Path file = directory.resolve(id + ".dat");
        if (!Files.exists(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            class_2487 root = class_2507.readCompressed(in);
            return type.deserializer().apply(root.getCompound("data"), class_7225.class_7874.EMPTY);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    /** Writes each dirty state as compressed NBT. */
    public void save() {
        if (directory == null) {
            return;
        }
        for (Map.Entry<String, class_18> entry : states.entrySet()) {
            class_18 state = entry.getValue();
            if (!state.isDirty()) {
                continue;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), class_7225.class_7874.EMPTY));
            // A fixed DataVersion; the game writes the running version's number and upgrades older
            // data when reading.
            root.method_10569("DataVersion", 3955);
            try {
                Files.createDirectories(directory);
                try (OutputStream out = Files.newOutputStream(directory.resolve(entry.getKey() + ".dat"))) {
                    class_2507.writeCompressed(root, out);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + entry.getKey(), e);
            }
            state.setDirty(false);
        }
    }
}
