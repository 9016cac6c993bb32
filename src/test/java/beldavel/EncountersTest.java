package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1294;
import net.minecraft.class_1293;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class EncountersTest {
    private static boolean received(class_3222 player, String key) {
        String text = class_2561.method_43471(key).getString();
        return player.getMessages().stream().anyMatch(m -> m.getString().equals(text));
    }

    private static <T extends class_1297> List<T> near(class_3222 player, Class<T> type) {
        return player.method_51469().method_8390(type, new class_238(player.method_24515()).method_1014(96), e -> true);
    }

    private static int mark() {
        return ModFixture.output().length();
    }

    private static String since(int mark) {
        return ModFixture.output().substring(mark);
    }

    private static void run(String line) {
        ModFixture.LAUNCHER.handle(line);
    }

    /** Tick until the condition holds, at most max ticks; answers whether it held. */
    private static boolean tickUntil(int max, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            ModFixture.LAUNCHER.tick(1);
        }
        return done.getAsBoolean();
    }

    /** A player who slept in a bed next to the spawn (spawn point set) and whose world is at night of the given day. */
    private static class_3222 nightWithBed(int day) {
        class_3222 player = ModFixture.start();
        run("hold minecraft:red_bed");
        run("use 3 63 0");
        run("use 3 64 0");
        player.method_51469().setTimeOfDay(day * 24000L + 14000L);
        return player;
    }

    private static BeldavelProgressData.Entry progress(class_3222 player) {
        return BeldavelProgressData.get(player.method_51469()).getOrCreate(player.method_5667());
    }

    // --- B1, C1: a watcher summoned by command or egg ---

    @Test
    void beldavelCommandSummonsOneWatcherWithTheAppearSound() {
        class_3222 player = ModFixture.start();
        int mark = mark();
        run("/beldavel");
        List<BeldavelStalkerEntity> stalkers = near(player, BeldavelStalkerEntity.class);
        assertEquals(1, stalkers.size());
        assertTrue(stalkers.get(0).isAiDisabled(), "a watcher stands still");
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_appear"));
        run("/beldavel");
        assertEquals(1, near(player, BeldavelStalkerEntity.class).size());
    }

    @Test
    void watcherEggSummonsOneStalkerWhileItLives() {
        class_3222 player = ModFixture.start();
        run("hold beldavel:watcher_egg");
        int mark = mark();
        run("use");
        List<BeldavelStalkerEntity> stalkers = near(player, BeldavelStalkerEntity.class);
        assertEquals(1, stalkers.size());
        assertTrue(stalkers.get(0).method_5739(player) <= 50.0);
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_appear"));
        run("use");
        assertEquals(1, near(player, BeldavelStalkerEntity.class).size());
    }

    // --- B2, E9: the boss scene ---

    @Test
    void peltnikbossStartsTheBossScene() {
        class_3222 player = ModFixture.start();
        run("/peltnikboss");
        assertEquals(1, near(player, BeldavelBossEntity.class).size());
        assertTrue(received(player, "beldavel.boss.event.start"));
        assertTrue(player.hasStatusEffect(class_1294.field_38092));
    }

    @Test
    void bossSceneRunsItsStagesAndIsSavedAsDefeated() {
        class_3222 player = ModFixture.start();
        run("/peltniktest boss");
        String[] stages = {"observe", "fade", "return", "end"};
        for (String stage : stages) {
            assertTrue(tickUntil(800, () -> received(player, "beldavel.boss.event." + stage)), stage);
        }
        ModFixture.LAUNCHER.tick(1);
        assertTrue(near(player, BeldavelBossEntity.class).isEmpty());
        assertTrue(progress(player).netherBossDefeated);
    }

    @Test
    void bossSceneAbortsWhenThePlayerLeavesTheArena() {
        class_3222 player = ModFixture.start();
        run("/peltnikboss");
        BeldavelBossEntity boss = near(player, BeldavelBossEntity.class).get(0);
        ModFixture.LAUNCHER.tick(10);
        player.method_5814(300.5, 64, 0.5);
        ModFixture.LAUNCHER.tick(1);
        assertTrue(boss.isRemoved());
        ModFixture.LAUNCHER.tick(800);
        assertFalse(received(player, "beldavel.boss.event.end"));
        assertFalse(progress(player).netherBossDefeated);
    }

    @Test
    void bossCreepsCloserOnlyWhileThePlayerLooksAway() {
        class_3222 player = ModFixture.start();
        run("/peltnikboss");
        BeldavelBossEntity boss = near(player, BeldavelBossEntity.class).get(0);
        assertTrue(tickUntil(100, () -> received(player, "beldavel.boss.event.observe")));
        player.method_5702(net.minecraft.class_2183.class_2184.field_9851, boss.method_33571());
        double watched = boss.method_5739(player);
        ModFixture.LAUNCHER.tick(20);
        assertEquals(watched, boss.method_5739(player), 1.0E-6);
        player.method_36456(player.method_36454() + 180.0f);
        ModFixture.LAUNCHER.tick(20);
        assertTrue(boss.method_5739(player) < watched - 1.0);
    }

    // --- E5, C5, D2: hunters and cleanup ---

    @Test
    void hunterChasesThePlayer() {
        class_3222 player = nightWithBed(20);
        run("/peltniktest hunter");
        BeldavelStalkerEntity hunter = near(player, BeldavelStalkerEntity.class).get(0);
        assertEquals(player, hunter.getTarget());
        double start = hunter.method_5739(player);
        ModFixture.LAUNCHER.tick(20);
        assertTrue(hunter.method_5739(player) < start - 3.0, start + " -> " + hunter.method_5739(player));
    }

    @Test
    void hunterThatKillsThePlayerVisitsTheirHome() {
        class_3222 player = nightWithBed(20);
        run("/peltniktest hunter");
        BeldavelStalkerEntity hunter = near(player, BeldavelStalkerEntity.class).get(0);
        assertTrue(tickUntil(400, () -> received(player, "beldavel.stalker.house_2")));
        assertTrue(received(player, "beldavel.stalker.house_1"));
        assertTrue(player.method_29504());
        assertTrue(hunter.isRemoved());
    }

    @Test
    void blockPlacedNearAHunterIsHeldBackAFewTicks() {
        class_3222 player = ModFixture.start();
        run("/peltniktest hunter");
        BeldavelStalkerEntity hunter = near(player, BeldavelStalkerEntity.class).get(0);
        assertTrue(tickUntil(200, () -> hunter.method_5739(player) < 11.0));
        run("hold minecraft:stone");
        class_2338 ground = player.method_24515().method_10069(2, -1, 0);
        Beldavel.RANDOM.setSeed(held());
        assertEquals(net.minecraft.class_1269.field_5814, ModFixture.server().useBlock(player, ground, class_2350.field_11036));
        class_2338 placed = ground.method_10084();
        assertTrue(player.method_51469().method_8320(placed).method_26215());
        ModFixture.LAUNCHER.tick(6);
        assertTrue(player.method_51469().method_8320(placed).method_27852(net.minecraft.class_2246.field_10340));
    }

    /** A seed whose first float is under the 28% build-lag chance. */
    private static long held() {
        long seed = 0;
        while (new java.util.Random(seed).nextFloat() >= 0.28f) {
            seed++;
        }
        return seed;
    }

    @Test
    void disconnectRemovesThePlayersEncounters() {
        class_3222 player = ModFixture.start();
        run("/beldavel");
        run("/clone echo");
        run("/peltnikboss");
        class_3218 world = player.method_51469();
        assertEquals(1, near(player, BeldavelStalkerEntity.class).size());
        assertEquals(1, near(player, BeldavelCloneEntity.class).size());
        assertEquals(1, near(player, BeldavelBossEntity.class).size());
        ModFixture.server().disconnect(player);
        assertTrue(world.getAllEntities().stream().noneMatch(e -> e instanceof BeldavelStalkerEntity
                || e instanceof BeldavelCloneEntity || e instanceof BeldavelBossEntity));
    }

    @Test
    void stalkerIsRemovedAfterItsHardTimeout() {
        class_3222 player = ModFixture.start();
        run("/beldavel");
        BeldavelStalkerEntity watcher = near(player, BeldavelStalkerEntity.class).get(0);
        ModFixture.LAUNCHER.tick(20 * 75 - 2);
        assertFalse(watcher.isRemoved());
        ModFixture.LAUNCHER.tick(2);
        assertTrue(watcher.isRemoved());
    }
}
