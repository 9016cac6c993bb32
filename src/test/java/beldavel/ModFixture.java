package beldavel;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.SinglePlayerLauncher;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The mod loaded once per test run, as the launcher loads it; each test gets a fresh server and player. */
final class ModFixture {
    /**
     * Built in the static initializer and shared by every test class, so mods load only once per
     * run.
     */
    static final SinglePlayerLauncher LAUNCHER = load();
    /**
     * Counts start calls to give each player a new name.
     */
    private static int players;

    private ModFixture() {
    }

    private static SinglePlayerLauncher load() {
        SinglePlayerLauncher launcher = new SinglePlayerLauncher(new StringBuilder());
        launcher.loadMods();
        return launcher;
    }

    static Beldavel mod() {
        return Beldavel.getInstance();
    }

    /** Starts a server on a new save folder and joins one operator player. */
    static class_3222 start() {
        try {
            return start(Files.createTempDirectory("beldavel-save"));
        } catch (java.io.IOException e) {
            // Wrapped so that callers need no throws clause.
            throw new java.io.UncheckedIOException(e);
        }
    }

    static class_3222 start(Path saveDir) {
        // Pre-increment gives each start a unique name. For example, the third call joins Player3.
        LAUNCHER.startServer(saveDir, "Player" + (++players));
        return LAUNCHER.player();
    }

    static MinecraftServer server() {
        return LAUNCHER.server();
    }

    /** Whether the player was sent the English text of the key with these arguments. */
    static boolean received(class_3222 player, String key, Object... args) {
        // Compares rendered text, so a message built from another key with the same English text
        // also matches.
        String text = class_2561.method_43469(key, args).getString();
        return player.getMessages().stream().anyMatch(m -> m.getString().equals(text));
    }

    /** The player's saved progress entry. */
    static BeldavelProgressData.Entry progress(class_3222 player) {
        return BeldavelProgressData.get(player.method_51469()).getOrCreate(player.method_5667());
    }

    static String output() {
        return LAUNCHER.output().toString();
    }
}
