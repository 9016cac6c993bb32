// Stand-in for Minecraft's World (net.minecraft.class_1937): blocks kept over generated terrain, block entities, entities, time, weather and sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_end"));

    public final class_5819 field_9229 = new class_5819();
    private final class_5321<class_1937> key;
    private final boolean flatTerrain;
    private final int bottomY;
    private final int height;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Long, Integer> changedColumnTops = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<class_2338, Integer> lightSources = new HashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();
    private long time;
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;
    private class_2338 spawnPos = new class_2338(0, 64, 0);

    /** What the host wants to hear about: sounds, entities, blocks. */
    public interface Listener {
        default void onSound(class_1937 world, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        }

        default void onEntitySpawned(class_1297 entity) {
        }

        default void onEntityRemoved(class_1297 entity) {
        }

        default void onEffectAdded(class_1309 entity, class_1293 effect) {
        }

        default void onDeath(class_1309 entity, class_1282 source) {
        }
    }

    protected class_1937(class_5321<class_1937> key, boolean flatTerrain, int bottomY, int height) {
        this.key = key;
        this.flatTerrain = flatTerrain;
        this.bottomY = bottomY;
        this.height = height;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    /**
     * Fixed false, while Minecraft's client worlds return true.
     */
    public boolean method_8608() {
        return false;
    }

    /**
     * Always null in this base stub, while Minecraft's server worlds return their server.
     */
    public MinecraftServer method_8503() {
        return null;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    // --- terrain and blocks ---

    public int method_31607() {
        return bottomY;
    }

    public int method_31600() {
        return bottomY + height;
    }

    public int method_8615() {
        return 63;
    }

    /**
     * Non-flat worlds are empty air and flat ones a fixed layer stack, with no real terrain
     * generation as in Minecraft.
     */
    protected class_2680 generated(int x, int y, int z) {
        if (!flatTerrain) {
            return class_2246.field_10124.method_9564();
        }
        if (y == bottomY) {
            return class_2246.field_9987.method_9564();
        }
        if (y < 60) {
            return class_2246.field_10340.method_9564();
        }
        if (y < 63) {
            return class_2246.field_10566.method_9564();
        }
        return y == 63 ? class_2246.field_10219.method_9564() : class_2246.field_10124.method_9564();
    }

    private int generatedTop() {
        return flatTerrain ? 64 : bottomY;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (pos.method_10264() < bottomY || pos.method_10264() >= method_31600()) {
            return class_2246.field_10124.method_9564();
        }
        class_2680 state = blocks.get(pos);
        return state != null ? state : generated(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /**
     * flags is ignored: no neighbour updates or client sync as Minecraft does for flags 1 and 2.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < bottomY || pos.method_10264() >= method_31600()) {
            return false;
        }
        class_2680 old = method_8320(pos);
        if (old.equals(state)) {
            return false;
        }
        class_2338 key = pos.method_10062();
        blocks.put(key, state);
        changedColumnTops.merge(columnKey(pos.method_10263(), pos.method_10260()), pos.method_10264(), Math::max);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(key);
            class_2586 entity = state.method_26204().createBlockEntity(key, state);
            if (entity != null) {
                blockEntities.put(key, entity);
            }
        }
        int emission = emission(state);
        if (emission > 0) {
            lightSources.put(key, emission);
        } else {
            lightSources.remove(key);
        }
        return true;
    }

    public boolean removeBlock(class_2338 pos) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    public int method_8624(class_2902.class_2903 type, int x, int z) {
        int start = Math.max(generatedTop(), changedColumnTops.getOrDefault(columnKey(x, z), bottomY) + 1);
        for (int y = Math.min(start, method_31600() - 1); y >= bottomY; y--) {
            if (type.counts(method_8320(new class_2338(x, y, z)))) {
                return y + 1;
            }
        }
        return bottomY;
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        return new class_2818(this, chunkX, chunkZ);
    }

    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260());
    }

    private static int emission(class_2680 state) {
        class_2248 block = state.method_26204();
        // Lava gets 14 here and soul lantern 15 below, while Minecraft gives lava 15 and soul
        // lantern 10.
        if (block == class_2246.field_10336 || block == class_2246.field_10099 || block == class_2246.field_10164) {
            return 14;
        }
        if (block == class_2246.field_16541 || block == class_2246.field_22092 || block == class_2246.field_31037) {
            return 15;
        }
        return block == class_2246.field_22110 ? 10 : 0;
    }

    public int method_8314(class_1944 type, class_2338 pos) {
        // Sky light is all or nothing and block light falls off by block distance through any
        // blocks, unlike Minecraft's light propagation, which opaque blocks stop.
        if (type == class_1944.field_9284) {
            return method_8311(pos) ? 15 : 0;
        }
        int light = 0;
        for (Map.Entry<class_2338, Integer> source : lightSources.entrySet()) {
            class_2338 at = source.getKey();
            int distance = Math.abs(at.method_10263() - pos.method_10263()) + Math.abs(at.method_10264() - pos.method_10264())
                    + Math.abs(at.method_10260() - pos.method_10260());
            light = Math.max(light, source.getValue() - distance);
        }
        return light;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    // --- time and weather ---

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public boolean isDay() {
        long dayTime = Math.floorMod(timeOfDay, 24000L);
        return dayTime < 13000L || dayTime >= 23000L;
    }

    /**
     * No setter exists, so rain and thunder stay false, unlike Minecraft's weather cycle.
     */
    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    // --- entities ---

    public boolean method_8649(class_1297 entity) {
        if (entity.isRemoved()) {
            return false;
        }
        entity.setWorld(this);
        entities.put(entity.method_5667(), entity);
        listeners.forEach(l -> l.onEntitySpawned(entity));
        return true;
    }

    /** Moves an entity here from another world without a spawn notice. */
    public void addTransferred(class_1297 entity) {
        entity.setWorld(this);
        entities.put(entity.method_5667(), entity);
    }

    public void detach(class_1297 entity) {
        entities.remove(entity.method_5667());
    }

    void onEntityRemoved(class_1297 entity) {
        if (entities.remove(entity.method_5667()) != null) {
            listeners.forEach(l -> l.onEntityRemoved(entity));
        }
    }

    void onEffectAdded(class_1309 entity, class_1293 effect) {
        listeners.forEach(l -> l.onEffectAdded(entity, effect));
    }

    void onLivingDeath(class_1309 entity, class_1282 source) {
        listeners.forEach(l -> l.onDeath(entity, source));
        // Non-players are removed at once, while Minecraft keeps a dying mob for its death
        // animation of about 20 ticks first.
        if (!(entity instanceof class_1657)) {
            entity.method_5650(class_1297.class_5529.field_26998);
        }
    }

    public List<class_1297> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public class_1297 getEntityById(UUID id) {
        return entities.get(id);
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.method_5829().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, entity -> !entity.method_7325());
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_1657 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_1657 method_18470(UUID id) {
        return entities.get(id) instanceof class_1657 player ? player : null;
    }

    /** One tick: time moves on and every entity ticks. */
    public void tickWorld() {
        time++;
        timeOfDay++;
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && entity.method_37908() == this) {
                entity.tick();
            }
        }
    }

    // --- sounds ---

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        // except is ignored and every listener hears the sound, while Minecraft skips that player.
        listeners.forEach(l -> l.onSound(this, pos, sound, category, volume, pitch));
    }
}
