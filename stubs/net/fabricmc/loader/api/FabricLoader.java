// Stand-in for Fabric Loader's FabricLoader: which mods are loaded.
package net.fabricmc.loader.api;

import java.util.LinkedHashSet;
import java.util.Set;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return LoadedMods.INSTANCE;
    }

    boolean isModLoaded(String id);

    /** The launcher records each mod it loads. */
    void addLoadedMod(String id);
}

final class LoadedMods implements FabricLoader {
    static final LoadedMods INSTANCE = new LoadedMods();
    private final Set<String> loadedMods = new LinkedHashSet<>();

    @Override
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    @Override
    public void addLoadedMod(String id) {
        loadedMods.add(id);
    }
}
