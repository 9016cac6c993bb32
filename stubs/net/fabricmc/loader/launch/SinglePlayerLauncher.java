// Stand-in for the game and Fabric Loader starting this mod: a single-player launcher driven by lines of text.
package net.fabricmc.loader.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_2966;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_634;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class SinglePlayerLauncher {
    private static final double REACH = 3.0;
    private final Appendable out;
    private final class_310 client = new class_310();
    private MinecraftServer server;
    private class_3222 player;
    private UUID playerId;

    public SinglePlayerLauncher(Appendable out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        SinglePlayerLauncher launcher = new SinglePlayerLauncher(System.out);
        launcher.loadMods();
        launcher.startServer(Paths.get(args.length > 0 ? args[0] : "run/save"), args.length > 1 ? args[1] : "Player");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!launcher.handle(line)) {
                return;
            }
        }
        launcher.handle("stop");
    }

    /** Reads every fabric.mod.json on the classpath and runs the main, then the client entrypoints. */
    public void loadMods() {
        class_2966.method_17();
        List<JsonObject> mods = new ArrayList<>();
        try {
            // Mods come only from fabric.mod.json files on this classpath, and dependencies and
            // version ranges are never checked; Fabric Loader also scans the mods folder and
            // rejects unmet dependencies.
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    FabricLoader.getInstance().addLoadedMod(mod.get("id").getAsString());
                    mods.add(mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : entrypoints(mod, "main")) {
                ((ModInitializer) create(entrypoint)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : entrypoints(mod, "client")) {
                ((ClientModInitializer) create(entrypoint)).onInitializeClient();
            }
        }
    }

    private static List<String> entrypoints(JsonObject mod, String side) {
        List<String> classes = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        JsonArray list = all == null ? null : all.getAsJsonArray(side);
        if (list != null) {
            for (JsonElement element : list) {
                // An entrypoint object's adapter key is ignored, and its value always goes through
                // the plain class lookup below, while Fabric Loader uses the named language
                // adapter.
                classes.add(element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString());
            }
        }
        return classes;
    }

    private static Object create(String className) {
        try {
            // Only a bare class name with a no-argument constructor works; Fabric's default
            // adapter also accepts Class::field and Class::method references, which Class.forName
            // rejects here.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create entrypoint " + className, e);
        }
    }

    /** Starts the server on the save folder, joins the operator player and connects the client. */
    public void startServer(Path saveDir) {
        startServer(saveDir, "Player");
    }

    public void startServer(Path saveDir, String playerName) {
        server = new MinecraftServer(saveDir);
        server.addListener(new Printer());
        server.start();
        playerId = offlineId(playerName);
        player = server.join(playerName, playerId);
        connectClient();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), ClientPlayNetworking::send, client);
        server.runTasks();
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void connectClient() {
        class_3222 connected = player;
        client.connect(connected, new class_634(connected, (id, buf) -> ServerPlayNetworking.receiveFromClient(connected, id, buf)));
        connected.field_13987.connectClient((id, buf) -> {
            print("[payload] " + id + " " + ClientPlayNetworking.receive(id, buf));
        });
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player() {
        return player;
    }

    public class_310 client() {
        return client;
    }

    public Appendable output() {
        return out;
    }

    /** Handles one input line; false after stop. */
    public boolean handle(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return true;
        }
        String[] words = trimmed.split("\\s+");
        try {
            if (trimmed.startsWith("/")) {
                server.runCommand(player, trimmed.substring(1));
            } else if (words[0].equals("stop")) {
                server.stop();
                print("[stopped] saved to " + server.getSaveDir());
                return false;
            } else if (words[0].equals("tick") && words.length == 2) {
                tick(Integer.parseInt(words[1]));
            } else if (words[0].equals("hold") && words.length == 2) {
                class_1792 item = class_7923.field_41178.get(class_2960.tryParse(words[1]));
                player.method_31548().method_5447(player.method_31548().field_7545, new class_1799(item, item.getMaxCount()));
                print("[hold] " + player.method_5998(class_1268.field_5808));
            } else if (words[0].equals("use") && words.length == 1) {
                server.useItem(player);
            } else if (words[0].equals("use") && words.length == 4) {
                class_1269 result = server.useBlock(player, pos(words), class_2350.field_11036);
                print("[use] " + (result == class_1269.field_5814 ? "fail" : result == class_1269.field_5811 ? "pass" : "success"));
            } else if (words[0].equals("break") && words.length == 4) {
                server.breakBlock(player, pos(words));
            } else if (words[0].equals("move") && words.length == 4) {
                player.method_5814(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                print("[move] " + at(player.method_23317(), player.method_23318(), player.method_23321()));
            } else if (words[0].equals("join") && words.length == 2) {
                server.join(words[1], offlineId(words[1]));
            } else if (words[0].equals("leave") && words.length == 2) {
                server.disconnect(online(words[1]));
                print("[leave] " + words[1]);
            } else if (words[0].equals("summon") && words.length == 5) {
                summon(class_2960.tryParse(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            } else if (words[0].equals("attack") && words.length == 1) {
                attack();
            } else if (words[0].equals("lang") && words.length == 2) {
                client.method_1526().setLanguage(words[1]);
                print("[lang] " + client.method_1526().method_4669());
            } else if (words[0].equals("mode") && words.length == 2) {
                player.field_13974.setGameMode(gameMode(words[1]));
                print("[mode] " + player.field_13974.method_14257().getName());
            } else {
                server.chat(player, trimmed);
            }
        } catch (CommandSyntaxException e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[error] " + e);
        }
        return true;
    }

    private static class_2338 pos(String[] words) {
        return new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private class_3222 online(String name) {
        class_3222 online = server.method_3760().method_14602(offlineId(name));
        if (online == null) {
            throw new IllegalArgumentException("No player " + name + " online");
        }
        return online;
    }

    private static class_1934 gameMode(String name) {
        for (class_1934 mode : class_1934.values()) {
            if (mode.getName().equals(name)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No game mode " + name);
    }

    /** As /summon does: the entity type's new entity at the position in the player's world. */
    private void summon(class_2960 id, double x, double y, double z) {
        if (!class_7923.field_41177.containsId(id)) {
            throw new IllegalArgumentException("No entity type " + id);
        }
        class_1297 entity = class_7923.field_41177.get(id).method_5883(player.method_37908());
        entity.method_5814(x, y, z);
        player.method_37908().method_8649(entity);
    }

    /** One melee hit of the player on the nearest living entity within reach. */
    private void attack() {
        // The target is the nearest living entity within 3 blocks of the player's position in any
        // direction, not the entity the player looks at as in vanilla, so an entity behind the
        // player can be hit.
        class_1309 target = null;
        for (class_1309 entity : player.method_37908().method_8390(class_1309.class, new class_238(player.method_24515()).method_1014(REACH),
                e -> e != player && e.method_5805() && player.method_5858(e) <= REACH * REACH)) {
            if (target == null || player.method_5858(entity) < player.method_5858(target)) {
                target = entity;
            }
        }
        if (target == null) {
            print("[attack] nothing in reach");
            return;
        }
        player.method_7324(target);
        server.runTasks();
        print("[attack] " + target.getType() + ", health " + target.method_6032());
    }

    /** Runs game ticks: the server tick (with END_SERVER_TICK), then the client tick (with END_CLIENT_TICK). */
    public void tick(int count) {
        // Server and client ticks strictly alternate on this one thread, one of each per step,
        // while the game runs them on separate threads.
        for (int i = 0; i < count; i++) {
            server.tick();
            client.follow(player);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    private void print(String line) {
        try {
            out.append(line).append(System.lineSeparator());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean near(class_1937 world, double x, double y, double z) {
        return player != null && world == player.method_37908()
                && player.method_19538().method_1028(x, y, z) <= 32.0 * 32.0;
    }

    private static String at(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }

    private final class Printer implements MinecraftServer.Listener {
        @Override
        public void onMessage(class_3222 to, class_2561 message) {
            if (to.method_5667().equals(playerId)) {
                print("[chat] " + message.getString());
            }
        }

        @Override
        public void onTeleport(class_3222 who) {
            if (who == player) {
                print("[teleport] " + who.method_37908().method_27983().method_29177() + " " + at(who.method_23317(), who.method_23318(), who.method_23321()));
            }
        }

        @Override
        public void onRespawn(class_3222 oldPlayer, class_3222 newPlayer) {
            if (oldPlayer == player) {
                player = newPlayer;
                connectClient();
                print("[respawn] " + newPlayer.method_37908().method_27983().method_29177() + " " + at(newPlayer.method_23317(), newPlayer.method_23318(), newPlayer.method_23321()));
            }
        }

        @Override
        public void onSound(class_1937 world, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
            if (near(world, pos.method_10263(), pos.method_10264(), pos.method_10260())) {
                print("[sound] " + sound.method_14833() + " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
            }
        }

        @Override
        public void onEntitySpawned(class_1297 entity) {
            if (!(entity instanceof class_3222)) {
                print("[spawn] " + entity.getType() + " at " + at(entity.method_23317(), entity.method_23318(), entity.method_23321()));
            }
        }

        @Override
        public void onEntityRemoved(class_1297 entity) {
            if (!(entity instanceof class_3222)) {
                print("[remove] " + entity.getType() + " at " + at(entity.method_23317(), entity.method_23318(), entity.method_23321()));
            }
        }

        @Override
        public void onEffectAdded(class_1309 entity, class_1293 effect) {
            if (entity == player) {
                print("[effect] " + effect);
            }
        }

        @Override
        public void onDeath(class_1309 entity, class_1282 source) {
            if (entity == player) {
                print("[death] " + source.name());
            }
        }
    }
}
