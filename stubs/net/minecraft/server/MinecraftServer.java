// Stand-in for Minecraft's MinecraftServer: worlds from the dimension files on the classpath, players, commands, chat, ticks and saving.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2897;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3485;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7471;
import net.minecraft.class_7924;

public class MinecraftServer {
    private final Path saveDir;
    private final Set<class_2960> withoutDimensions;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2989 advancementLoader = new class_2989();
    private final class_3485 structureTemplateManager = new class_3485();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<class_3222> deadPlayers = new ArrayList<>();

    /** What the host prints: messages, teleports and respawns. */
    public interface Listener extends class_1937.Listener {
        default void onMessage(class_3222 player, class_2561 message) {
        }

        default void onTeleport(class_3222 player) {
        }

        default void onRespawn(class_3222 oldPlayer, class_3222 newPlayer) {
        }
    }

    public MinecraftServer(Path saveDir) {
        this(saveDir, Set.of());
    }

    /** A server that leaves out the named dimension files, as if the data pack holding them were disabled. */
    public MinecraftServer(Path saveDir, Set<class_2960> withoutDimensions) {
        this.saveDir = saveDir;
        this.withoutDimensions = withoutDimensions;
    }

    public Path getSaveDir() {
        return saveDir;
    }

    /** Creates the overworld and one world per dimension file on the classpath, then builds the command tree. */
    public void start() {
        // Unlike Minecraft, no nether or end exists unless a dimension file on the classpath names
        // it, and every world gets the same two fixed height values instead of those of its
        // dimension type.
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, true, new class_2794(), -64, 384));
        for (Map.Entry<class_2960, JsonObject> dimension : findDimensions().entrySet()) {
            if (withoutDimensions.contains(dimension.getKey())) {
                continue;
            }
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, dimension.getKey());
            JsonObject generator = dimension.getValue().getAsJsonObject("generator");
            String kind = generator != null && generator.has("type") ? generator.get("type").getAsString() : "";
            // Only a generator type of minecraft:flat picks the flat generator; the file's other
            // generator settings and biome source are not read, unlike Minecraft.
            class_2794 chunkGenerator = kind.equals("minecraft:flat") ? new class_2897() : new class_2794();
            worlds.put(key, new class_3218(this, key, false, chunkGenerator, -64, 384));
        }
        class_1937.Listener relay = new class_1937.Listener() {
            @Override
            public void onSound(class_1937 world, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
                listeners.forEach(l -> l.onSound(world, pos, sound, category, volume, pitch));
            }

            @Override
            public void onEntitySpawned(class_1297 entity) {
                listeners.forEach(l -> l.onEntitySpawned(entity));
            }

            @Override
            public void onEntityRemoved(class_1297 entity) {
                listeners.forEach(l -> l.onEntityRemoved(entity));
            }

            @Override
            public void onEffectAdded(class_1309 entity, class_1293 effect) {
                listeners.forEach(l -> l.onEffectAdded(entity, effect));
            }

            @Override
            public void onDeath(class_1309 entity, class_1282 source) {
                listeners.forEach(l -> l.onDeath(entity, source));
                MinecraftServer.this.onDeath(entity, source);
            }
        };
        worlds.values().forEach(world -> world.addListener(relay));
        // Fabric passes a registry access and the registration environment here; this stub passes
        // null for both, so a callback that reads them gets null.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    private static Map<class_2960, JsonObject> findDimensions() {
        Map<class_2960, JsonObject> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                List<String> paths = new ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        paths.add(entry.getName());
                    }
                } else {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                        walk.forEach(p -> paths.add(base.relativize(p).toString().replace('\\', '/')));
                    }
                }
                for (String path : paths) {
                    String[] parts = path.split("/");
                    // Only files sitting directly in a dimension folder count; Minecraft also
                    // loads dimension files from subfolders, with the folder path in the id.
                    if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension") && parts[3].endsWith(".json")) {
                        found.put(class_2960.method_60655(parts[1], parts[3].substring(0, parts[3].length() - 5)), readJson(path));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static JsonObject readJson(String path) throws IOException {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2989 method_3851() {
        return advancementLoader;
    }

    public class_3485 getStructureTemplateManager() {
        return structureTemplateManager;
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return dispatcher;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void onMessage(class_3222 player, class_2561 message) {
        listeners.forEach(l -> l.onMessage(player, message));
    }

    public void onTeleport(class_3222 player) {
        listeners.forEach(l -> l.onTeleport(player));
    }

    /** One game tick: respawn requests, every world's time and entities, queued tasks, then END_SERVER_TICK. */
    public void tick() {
        // START_SERVER_TICK is never fired here, unlike Fabric, which fires it before the worlds
        // tick.
        for (class_3222 dead : new ArrayList<>(deadPlayers)) {
            deadPlayers.remove(dead);
            respawn(dead);
        }
        for (class_3218 world : new ArrayList<>(worlds.values())) {
            world.tickWorld();
        }
        runTasks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // --- players ---

    /** Joins a player standing on the ground at the world spawn and fires JOIN. */
    public class_3222 join(String name, UUID id) {
        class_3218 world = method_30002();
        class_3222 player = new class_3222(this, world, new GameProfile(id, name));
        class_2338 spawn = world.method_43126();
        player.method_5814(spawn.method_10263() + 0.5, world.method_8624(class_2902.class_2903.field_13203, spawn.method_10263(), spawn.method_10260()), spawn.method_10260() + 0.5);
        world.method_8649(player);
        playerManager.add(player);
        // Payloads sent through this sender are dropped; in Fabric the sender delivers them to the
        // joining player's client.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> { }, this);
        runTasks();
        return player;
    }

    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.remove(player);
        player.method_37908().detach(player);
    }

    /** Runs a command line (without the slash) as the player, at operator level. */
    public int runCommand(class_3222 player, String command) throws CommandSyntaxException {
        int result = dispatcher.execute(command, new class_2168(player, 4));
        runTasks();
        return result;
    }

    /** A chat line from the player: shown to everyone, then CHAT_MESSAGE. */
    public void chat(class_3222 player, String text) {
        class_2561 line = class_2561.method_43470("<" + player.method_7334().getName() + "> " + text);
        for (class_3222 online : new ArrayList<>(playerManager.method_14571())) {
            online.method_43496(line);
        }
        // The message-type parameters are null here, where Fabric passes those of the chat
        // message.
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(text), player, null);
        runTasks();
    }

    /** The player uses the block at pos: UseBlockCallback first; FAIL cancels; then the block, then the held block item. */
    public class_1269 useBlock(class_3222 player, class_2338 pos, class_2350 side) {
        class_3218 world = player.method_51469();
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), side, pos, false);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
        if (result == class_1269.field_5811) {
            class_2680 state = world.method_8320(pos);
            // Sneaking here always skips the block, while Minecraft skips it only when the player
            // holds an item; the off hand is never tried, though Minecraft tries it after the main
            // hand.
            if (!player.method_5715() && state.method_26204().onUse(state, world, pos, player)) {
                result = class_1269.SUCCESS;
            } else if (player.method_5998(class_1268.field_5808).method_7909() instanceof class_1747 blockItem) {
                result = blockItem.method_7884(new class_1838(player, class_1268.field_5808, hit));
            }
        }
        runTasks();
        return result;
    }

    /** The player uses the item in the main hand. */
    public void useItem(class_3222 player) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        // Fabric's UseItemCallback is not fired first, so no listener can cancel the use as it can
        // in Fabric.
        stack.method_7909().method_7836(player.method_37908(), player, class_1268.field_5808);
        runTasks();
    }

    /** The player breaks the block at pos, then PlayerBlockBreakEvents.AFTER; a block of negative hardness (bedrock) only in creative. */
    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        boolean creative = player.field_13974.method_14257() == class_1934.field_9220;
        // No PlayerBlockBreakEvents.BEFORE is fired, so no listener can cancel the break as it can
        // in Fabric, and the block goes at once with no mining time.
        if (state.method_26215() || state.method_26214(world, pos) < 0.0f && !creative) {
            return false;
        }
        class_2586 blockEntity = world.method_8321(pos);
        world.removeBlock(pos);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        runTasks();
        return true;
    }

    private void onDeath(class_1309 entity, class_1282 source) {
        // Only a player killing a non-player fires this; Fabric fires it for any attacking entity,
        // players killed included.
        if (source != null && source.attacker() instanceof class_3222 killer && !(entity instanceof class_3222)) {
            ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(killer.method_51469(), killer, entity);
        }
        if (entity instanceof class_3222 player) {
            // The dead player stays in the list until its client asks to respawn, which reaches the next tick.
            deadPlayers.add(player);
        }
    }

    /** A dead player comes back as a new player beside its bed (at the world spawn without one, or when the bed is walled in), then AFTER_RESPAWN. */
    public class_3222 respawn(class_3222 oldPlayer) {
        class_3218 world = method_3847(oldPlayer.method_26281());
        class_2338 bed = oldPlayer.method_26280();
        class_2338 spawn = world == null || bed == null ? null : besideBed(world, bed);
        if (spawn == null) {
            world = method_30002();
            class_2338 worldSpawn = world.method_43126();
            spawn = new class_2338(worldSpawn.method_10263(), world.method_8624(class_2902.class_2903.field_13203, worldSpawn.method_10263(), worldSpawn.method_10260()), worldSpawn.method_10260());
        }
        class_3222 player = new class_3222(this, world, oldPlayer.method_7334());
        player.copySpawnPointFrom(oldPlayer);
        player.field_13974.setGameMode(oldPlayer.field_13974.method_14257());
        player.method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        oldPlayer.method_31472();
        oldPlayer.method_37908().detach(oldPlayer);
        world.addTransferred(player);
        playerManager.replace(oldPlayer, player);
        listeners.forEach(l -> l.onRespawn(oldPlayer, player));
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, player, false);
        return player;
    }

    /** A free spot next to the bed, as the game wakes a player: feet and head in air over a solid block; null if there is none. */
    private static class_2338 besideBed(class_3218 world, class_2338 bed) {
        int[][] around = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int dy : new int[] {0, 1, -1}) {
            for (int[] side : around) {
                class_2338 feet = bed.method_10069(side[0], dy, side[1]);
                class_2680 floor = world.method_8320(feet.method_10074());
                if (world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215()
                        && !floor.method_26215() && !floor.method_51176()) {
                    return feet;
                }
            }
        }
        return null;
    }

    /** Disconnects the players still online, as the game does when it shuts down, then saves every dirty persistent state into the save folder. */
    public void stop() {
        for (class_3222 online : new ArrayList<>(playerManager.method_14571())) {
            disconnect(online);
        }
        // Only each world's persistent states are saved; Minecraft also writes chunks, player data
        // and level data, and Fabric's SERVER_STOPPING and SERVER_STOPPED events are not fired
        // here.
        for (class_3218 world : worlds.values()) {
            world.method_17983().save();
        }
    }
}
