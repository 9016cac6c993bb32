/*
 * Tests the server-side encounters: watchers summoned by command or egg, the boss scene, hunters,
 * cleanup on disconnect, finding the home, forced haunts, clones, paranoia scares, the per-tick
 * director and the actions that raise paranoia. Each test gets a player from ModFixture.start,
 * issues command lines through the launcher, advances ticks, and then checks entities near the
 * player, messages received, the saved progress and the output log. The log is one growing string,
 * so mark records its length and since returns only what was written after that point. Random
 * branches are pinned by seeding Beldavel.RANDOM with a seed found by scanning java.util.Random
 * sequences.
 */
package beldavel;

import static beldavel.ModFixture.progress;
import static beldavel.ModFixture.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2183;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class EncountersTest {
    /**
     * Searches the player's world for entities of the type inside the box built from the player's
     * block position and 96. The predicate accepts every entity.
     */
    private static <T extends class_1297> List<T> near(class_3222 player, Class<T> type) {
        return player.method_51469().method_8390(type, new class_238(player.method_24515()).method_1014(96), e -> true);
    }

    /**
     * For example, if the log holds 120 characters now, since(120) returns only characters from
     * index 120 on, so sounds played earlier are ignored.
     */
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
    private static boolean tickUntil(int max, BooleanSupplier done) {
        // The condition is checked before each tick, so one that already holds costs no ticks.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            ModFixture.LAUNCHER.tick(1);
        }
        // Checked once more after the loop, so a condition that first holds after the last allowed
        // tick still counts.
        return done.getAsBoolean();
    }

    /** A player whose spawn point is a bed they placed and used by the world spawn, at night of the given day. */
    private static class_3222 nightWithBed(int day) {
        class_3222 player = ModFixture.start();
        // The bed is placed at 3 63 0 and then used at its block, 3 64 0.
        run("hold minecraft:red_bed");
        run("use 3 63 0");
        run("use 3 64 0");
        // The night is set only after the bed has been used. chatAndSleepFireTheirActions shows
        // that using a bed at 14000 fires the sleep action and adds paranoia, which this avoids.
        // For example, day 20 gives 20 * 24000 + 14000 = 494000.
        player.method_51469().setTimeOfDay(day * 24000L + 14000L);
        return player;
    }

    // --- a watcher summoned by command or egg ---

    @Test
    void beldavelCommandSummonsOneWatcherWithTheAppearSound() {
        class_3222 player = ModFixture.start();
        int mark = mark();
        run("/beldavel");
        List<BeldavelStalkerEntity> stalkers = near(player, BeldavelStalkerEntity.class);
        assertEquals(1, stalkers.size());
        assertTrue(stalkers.get(0).isAiDisabled(), "a watcher stands still");
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_appear"));
        // A second command while the watcher lives must not add another.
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
        // The egg places its stalker where method_5739 against the player is at most 50.
        assertTrue(stalkers.get(0).method_5739(player) <= 50.0);
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_appear"));
        run("use");
        assertEquals(1, near(player, BeldavelStalkerEntity.class).size());
    }

    // --- the boss scene ---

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
        // Each stage gets up to 800 ticks, and each wait starts only once the previous stage's
        // message has arrived.
        for (String stage : stages) {
            assertTrue(tickUntil(800, () -> received(player, "beldavel.boss.event." + stage)), stage);
        }
        // One more tick lets the scene remove the boss and save the defeat flag.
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
        // Moving the player to x 300.5 takes them out of the arena, and the boss is removed on the
        // next tick.
        player.method_5814(300.5, 64, 0.5);
        ModFixture.LAUNCHER.tick(1);
        assertTrue(boss.isRemoved());
        // 800 ticks is the same budget the full scene gets per stage, yet no end message and no
        // defeat follow an abort.
        ModFixture.LAUNCHER.tick(800);
        assertFalse(received(player, "beldavel.boss.event.end"));
        assertFalse(progress(player).netherBossDefeated);
    }

    // --- hunters and cleanup ---

    @Test
    void hunterChasesThePlayer() {
        class_3222 player = nightWithBed(20);
        run("/peltniktest hunter");
        BeldavelStalkerEntity hunter = near(player, BeldavelStalkerEntity.class).get(0);
        assertEquals(player, hunter.getTarget());
        double start = hunter.method_5739(player);
        ModFixture.LAUNCHER.tick(20);
        // The hunter targets the player and must close by more than 3 in 20 ticks.
        assertTrue(hunter.method_5739(player) < start - 3.0, start + " -> " + hunter.method_5739(player));
    }

    @Test
    void hunterThatKillsThePlayerVisitsTheirHome() {
        class_3222 player = nightWithBed(20);
        class_3218 world = player.method_51469();
        class_2338 chest = new class_2338(3, 64, 3);
        // A chest with field_10770 set to field_12574 is placed at 3 64 3, holding an item in slot
        // 4, so the later checks can tell whether it was changed.
        world.method_8652(chest, class_2246.field_10034.method_9564().method_11657(class_2281.field_10770, class_2745.field_12574), 3);
        ((class_1263) world.method_8321(chest)).method_5447(4, new class_1799(class_1802.field_8674));
        run("/peltniktest hunter");
        BeldavelStalkerEntity hunter = near(player, BeldavelStalkerEntity.class).get(0);
        // house_2 arrives within 400 ticks, and house_1 must already have been received.
        assertTrue(tickUntil(400, () -> received(player, "beldavel.stalker.house_2")));
        assertTrue(received(player, "beldavel.stalker.house_1"));
        assertTrue(player.method_29504());
        assertTrue(hunter.isRemoved());
        class_2338 moved = null;
        // Scans the 7 by 7 square at the chest's height. moved keeps the last chest found in
        // x-then-z order and stays null if none is found.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                moved = world.method_8320(chest.method_10069(x, 0, z)).method_27852(class_2246.field_10034) ? chest.method_10069(x, 0, z) : moved;
            }
        }
        // The chest found there must have field_10770 set to field_12569 and still hold the item
        // in slot 4.
        assertEquals(class_2745.field_12569, world.method_8320(moved).method_11654(class_2281.field_10770));
        assertTrue(((class_1263) world.method_8321(moved)).method_5438(4).method_31574(class_1802.field_8674), "the chest keeps its items");
    }

    @Test
    void blockPlacedNearAHunterIsHeldBackAFewTicks() {
        class_3222 player = ModFixture.start();
        run("/peltniktest hunter");
        BeldavelStalkerEntity hunter = near(player, BeldavelStalkerEntity.class).get(0);
        // Waits until the hunter is closer than 11, because the build lag applies only to blocks
        // placed near it.
        assertTrue(tickUntil(200, () -> hunter.method_5739(player) < 11.0));
        run("hold minecraft:stone");
        class_2338 ground = player.method_24515().method_10069(2, -1, 0);
        // The seed makes the first float drawn fall under the 28% chance, so this placement is
        // held back.
        Beldavel.RANDOM.setSeed(held());
        // useBlock reports field_5814, but the block above the ground stays empty until 6 ticks
        // later, when it holds field_10340.
        assertEquals(class_1269.field_5814, ModFixture.server().useBlock(player, ground, class_2350.field_11036));
        class_2338 placed = ground.method_10084();
        assertTrue(player.method_51469().method_8320(placed).method_26215());
        ModFixture.LAUNCHER.tick(6);
        assertTrue(player.method_51469().method_8320(placed).method_27852(class_2246.field_10340));
    }

    /** A seed whose first float is under the 28% build-lag chance. */
    private static long held() {
        // Tries seeds from 0 upward and returns the smallest whose first nextFloat is below 0.28.
        long seed = 0;
        while (new Random(seed).nextFloat() >= 0.28f) {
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
        // Disconnecting removes the stalker, clone and boss from the world entirely, not just from
        // near the player.
        ModFixture.server().disconnect(player);
        assertTrue(world.getAllEntities().stream().noneMatch(e -> e instanceof BeldavelStalkerEntity
                || e instanceof BeldavelCloneEntity || e instanceof BeldavelBossEntity));

        // A second player checks that a friend spawned by void_protect after /peltnikvoid is also
        // removed when its player leaves.
        class_3222 dreamer = ModFixture.start();
        run("/peltnikvoid");
        run("/peltniktest void_protect");
        BeldavelFriendEntity friend = near(dreamer, BeldavelFriendEntity.class).get(0);
        ModFixture.server().disconnect(dreamer);
        assertTrue(friend.isRemoved());
    }

    @Test
    void stalkerIsRemovedAfterItsHardTimeout() {
        class_3222 player = ModFixture.start();
        run("/beldavel");
        BeldavelStalkerEntity watcher = near(player, BeldavelStalkerEntity.class).get(0);
        // 20 * 75 = 1500 ticks. The watcher is still present after 1498 and is removed by 1500.
        ModFixture.LAUNCHER.tick(20 * 75 - 2);
        assertFalse(watcher.isRemoved());
        ModFixture.LAUNCHER.tick(2);
        assertTrue(watcher.isRemoved());
    }

    // --- finding the home ---

    @Test
    void findpeltnikhomeTakesThePlayerToTheirHome() {
        class_3222 player = ModFixture.start();
        run("/findpeltnikhome");
        // Before a home exists the command only reports that it is missing.
        assertTrue(received(player, "beldavel.system.home_missing"));
        run("/peltniktest home");
        class_2338 home = progress(player).homePos;
        run("/findpeltnikhome");
        assertTrue(received(player, "beldavel.system.home_teleported"));
        // The teleport lands the player two blocks above the saved homePos.
        assertEquals(home.method_10084().method_10084(), player.method_24515());
    }

    // --- forced haunts ---

    @Test
    void hauntCommandsForceEachHaunt() {
        class_3222 player = ModFixture.start();
        int mark = mark();
        run("/peltniktest haunt_whisper");
        run("/peltniktest haunt_howl");
        // The whisper and howl haunts are checked together, by both sounds appearing in the log
        // since the mark.
        assertTrue(since(mark).contains("[sound] minecraft:block.portal.ambient"));
        assertTrue(since(mark).contains("[sound] minecraft:entity.zombie.infect"));
        run("/peltniktest haunt_darkness");
        assertTrue(player.hasStatusEffect(class_1294.field_38092));
        run("/peltniktest haunt_debuff");
        assertTrue(player.hasStatusEffect(class_1294.field_5919));
        // The debuff adds field_5919 and gives field_5911 a method_5578 value of 1.
        assertEquals(1, player.getStatusEffect(class_1294.field_5911).method_5578());
        run("/peltniktest haunt_hunter");
        assertTrue(received(player, "beldavel.system.script_hunter"));
        assertEquals(player, near(player, BeldavelStalkerEntity.class).get(0).getTarget());

        // start() gives a new current player, so the screamer is looked up near other, and its hit
        // shows as lower method_6032.
        class_3222 other = ModFixture.start();
        float health = other.method_6032();
        run("/peltniktest haunt_screamer");
        BeldavelStalkerEntity screamer = near(other, BeldavelStalkerEntity.class).get(0);
        assertTrue(screamer.method_5739(other) < 3.0);
        assertTrue(other.method_6032() < health);
    }

    @Test
    void forcedHauntWaitsWhileAStalkerIsActive() {
        class_3222 player = ModFixture.start();
        run("/beldavel");
        run("/peltniktest haunt_screamer");
        run("/peltniktest haunt_hunter");
        assertEquals(1, near(player, BeldavelStalkerEntity.class).size());
        // Both forced haunts are refused with the same debug message while the watcher exists, so
        // the stalker count stays at 1.
        assertEquals(2, player.getMessages().stream().filter(m -> m.getString().equals("[Debug] stalker already active")).count());
    }

    // --- clones ---

    @Test
    void echoCloneFollowsThePlayerLateThenVanishes() {
        class_3222 player = ModFixture.start();
        run("/clone echo");
        BeldavelCloneEntity clone = near(player, BeldavelCloneEntity.class).get(0);
        assertEquals(player.method_5667(), clone.getOwnerUuid());
        BeldavelCloneEntity reloaded = new BeldavelCloneEntity(Beldavel.BELDAVEL_CLONE, player.method_51469());
        // Writes the clone into a fresh class_2487 and reads it into a new entity, which must keep
        // the owner's UUID.
        reloaded.method_5651(clone.method_5647(new class_2487()));
        assertEquals(player.method_5667(), reloaded.getOwnerUuid(), "the owner outlives a chunk unload");
        // A newly spawned clone sends one of the four clone messages.
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals(class_2561.method_43471("beldavel.clone.msg.1").getString())
                || m.getString().equals(class_2561.method_43471("beldavel.clone.msg.2").getString())
                || m.getString().equals(class_2561.method_43471("beldavel.clone.msg.3").getString())
                || m.getString().equals(class_2561.method_43471("beldavel.clone.msg.4").getString())));
        // Moving the player to 5.5 64 5.5 triggers the echo message within 60 ticks.
        player.method_5814(5.5, 64, 5.5);
        assertTrue(tickUntil(60, () -> received(player, "beldavel.clone.echo")));
        ModFixture.LAUNCHER.tick(1);
        // One tick after the echo message, the clone's method_19538 equals the player's exactly.
        assertEquals(player.method_19538(), clone.method_19538());
        assertTrue(tickUntil(200, clone::isRemoved));
    }

    @Test
    void cloneModesEndTheirOwnWay() {
        class_3222 player = ModFixture.start();
        run("/clone blink");
        assertTrue(tickUntil(100, () -> received(player, "beldavel.clone.blinked")));
        assertTrue(player.hasStatusEffect(class_1294.field_5919));
        ModFixture.LAUNCHER.tick(1);
        run("/clone impostor");
        // The impostor's fake chat is formatted as "<name> text", using the player's own name.
        String fake = "<" + player.method_5477().getString() + "> " + class_2561.method_43471("beldavel.clone.fake_chat").getString();
        assertTrue(tickUntil(60, () -> player.getMessages().stream().anyMatch(m -> m.getString().equals(fake))));
        assertTrue(tickUntil(80, () -> near(player, BeldavelCloneEntity.class).isEmpty()));
    }

    // --- paranoia commands ---

    @Test
    void paranoiaCommandsPlayTheirScares() {
        class_3222 player = ModFixture.start();
        int mark = mark();
        run("/peltniktest paranoia_footstep");
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_ambient"));
        mark = mark();
        run("/peltniktest behind_steps");
        // The behind-steps sound may come a few ticks late, so 10 ticks pass before the log is
        // checked.
        ModFixture.LAUNCHER.tick(10);
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_ambient"));
        run("/peltniktest paranoia_glitch");
        assertTrue(BeldavelClient.isHotbarHidden());
        // Eight ticks clear the glitch, as in the client test's count.
        ModFixture.LAUNCHER.tick(8);
        assertFalse(BeldavelClient.isHotbarHidden());
        run("/peltniktest ui_glitch_minor");
        assertTrue(BeldavelClient.isHotbarHidden());
        run("/peltniktest paranoia_clone");
        BeldavelCloneEntity clone = near(player, BeldavelCloneEntity.class).get(0);
        // The scare clone is placed outside the player's FOV by FovUtils with 0.25, and it must be
        // removed within 130 ticks.
        assertTrue(FovUtils.isOutsideFov(player, clone.method_33571(), 0.25));
        assertTrue(tickUntil(130, clone::isRemoved));
    }

    // --- the per-tick director ---

    @Test
    void spawnCountdownSummonsAStalkerWithTheAppearSound() {
        nightWithBed(50);
        boolean appeared = false;
        for (int i = 0; i < 3000 && !appeared; i++) {
            // The log is marked before every tick, so the appear sound must come from the same
            // tick in which the stalker is found.
            int mark = mark();
            ModFixture.LAUNCHER.tick(1);
            // The player is read from the launcher on every tick rather than taken from
            // nightWithBed.
            class_3222 now = ModFixture.LAUNCHER.player();
            List<BeldavelStalkerEntity> far = near(now, BeldavelStalkerEntity.class).stream()
                    .filter(e -> e.field_6012 == 0 && e.method_5739(now) > 10.0).toList();
            if (!far.isEmpty()) {
                appeared = true;
                assertTrue(since(mark).contains("[sound] beldavel:beldavel_appear"), since(mark));
            }
        }
        assertTrue(appeared);
    }

    @Test
    void watcherVanishesWhenThePlayerComesClose() {
        class_3222 player = nightWithBed(1);
        run("/beldavel");
        BeldavelStalkerEntity watcher = near(player, BeldavelStalkerEntity.class).get(0);
        // After 5 ticks with method_36457 at 90, the watcher is still present.
        player.method_36457(90.0f);
        ModFixture.LAUNCHER.tick(5);
        assertFalse(watcher.isRemoved());
        // Standing 15 blocks off on x removes the watcher on the next tick, with the disappear
        // sound.
        player.method_5814(watcher.method_23317() + 15, watcher.method_23318(), watcher.method_23321());
        int mark = mark();
        ModFixture.LAUNCHER.tick(1);
        assertTrue(watcher.isRemoved());
        assertTrue(since(mark).contains("[sound] beldavel:beldavel_disappear"));
    }

    @Test
    void adaptiveWatcherStaysOutOfReachWhenThePlayerSprints() {
        class_3222 player = nightWithBed(1);
        BeldavelStalker stalker = new BeldavelStalker();
        // The stalker is spawned directly with false, 60 and 0, then registered so the per-tick
        // director manages it.
        stalker.spawn(player, player.method_51469(), false, 60, 0);
        ModFixture.mod().registerStalkerForPlayer(player.method_5667(), stalker);
        BeldavelStalkerEntity watcher = near(player, BeldavelStalkerEntity.class).get(0);
        player.method_36456(0.0f);
        player.method_36457(90.0f);
        class_2338 start = watcher.method_24515();
        // 40 ticks at +0.3 on z each moves the player 12 blocks in all.
        for (int i = 0; i < 40; i++) {
            player.method_5814(player.method_23317(), player.method_23318(), player.method_23321() + 0.3);
            ModFixture.LAUNCHER.tick(1);
        }
        assertFalse(watcher.isRemoved());
        // The watcher must survive, leave its starting block and stay at a method_5739 of at least
        // 20.
        assertTrue(!watcher.method_24515().equals(start) && watcher.method_5739(player) >= 20.0, "it moved behind the sprinter");
    }

    @Test
    void sightingsAreCountedOncePerWatcherAndTheThirdLeavesASign() {
        class_3222 player = nightWithBed(1);
        class_2338 seenAt = null;
        for (int i = 1; i <= 3; i++) {
            run("/beldavel");
            BeldavelStalkerEntity watcher = near(player, BeldavelStalkerEntity.class).get(0);
            // The player is turned to the watcher's method_33571, and 3 ticks later the sighting
            // count equals the loop number.
            player.method_5702(class_2183.class_2184.field_9851, watcher.method_33571());
            ModFixture.LAUNCHER.tick(3);
            assertEquals(i, progress(player).stalkerSightings);
            assertTrue(player.method_14236().isDone(class_2960.method_60655("beldavel", "observation")));
            seenAt = player.method_24515();
            // Moving 15 away removes this watcher, as in watcherVanishesWhenThePlayerComesClose,
            // so the next /beldavel can spawn a fresh one.
            player.method_5814(watcher.method_23317() + 15, watcher.method_23318(), watcher.method_23321());
            ModFixture.LAUNCHER.tick(1);
        }
        assertTrue(progress(player).eventSignSeenPlaced);
        String first = class_2561.method_43471("beldavel.sign.event.seen.1").getString();
        class_3218 world = player.method_51469();
        boolean found = false;
        // After the third sighting, a sign whose first line is the seen.1 text must lie within 14
        // on x and z and from -10 to 6 on y of the last position before the player stepped away.
        for (int x = -14; x <= 14; x++) {
            for (int y = -10; y <= 6; y++) {
                for (int z = -14; z <= 14; z++) {
                    found |= world.method_8321(seenAt.method_10069(x, y, z)) instanceof class_2625 sign
                            && sign.method_49853().getMessage(0).getString().equals(first);
                }
            }
        }
        assertTrue(found);
    }

    @Test
    void hauntFiresWithinItsIntervalWhileAWatcherHoldsTheCountdown() {
        class_3222 player = nightWithBed(90);
        run("/beldavel");
        player.method_36457(90.0f);
        int mark = mark();
        // The log writes sound positions as " at x y z", so this suffix ties a sound to the
        // player's block.
        String at = " at " + player.method_24515().method_10263() + " " + player.method_24515().method_10264() + " " + player.method_24515().method_10260();
        ModFixture.LAUNCHER.tick(300);
        String heard = since(mark);
        assertTrue(heard.contains("minecraft:block.portal.ambient" + at) || heard.contains("minecraft:ambient.cave" + at)
                || heard.contains("minecraft:entity.zombie.infect" + at) || player.hasStatusEffect(class_1294.field_5911), heard);
        // The haunt must not add a second stalker while the watcher holds the countdown.
        assertEquals(1, near(player, BeldavelStalkerEntity.class).size());
    }

    @Test
    void paranoidNightInASafeHomeBringsTheFrozenBoss() {
        class_3222 player = ModFixture.start();
        for (int i = 0; i < 8; i++) {
            // One theft adds 6, as theftActionRaisesParanoiaWithAnAlarm shows, so eight give up to
            // 48, enough for the 45 checked below.
            run("/peltniktest action_theft");
        }
        assertTrue(progress(player).paranoiaLevel >= 45);
        run("hold minecraft:red_bed");
        run("use 3 63 0");
        run("use 3 64 0");
        run("hold minecraft:torch");
        // Torches are used at x -4 to 3, at y 63 and z 4, beside the bed.
        for (int i = 0; i < 8; i++) {
            run("use " + (i - 4) + " 63 4");
        }
        class_3218 world = player.method_51469();
        // A tick at night on day 20 comes before the jump to night on day 31, an 11-day jump.
        world.setTimeOfDay(20 * 24000L + 14000L);
        ModFixture.LAUNCHER.tick(1);
        world.setTimeOfDay(31 * 24000L + 14000L);
        assertTrue(tickUntil(300, () -> !near(player, BeldavelBossEntity.class).isEmpty()));
        BeldavelBossEntity boss = near(player, BeldavelBossEntity.class).get(0);
        // The boss comes with AI disabled and is removed within 80 ticks.
        assertTrue(boss.isAiDisabled());
        assertTrue(tickUntil(80, boss::isRemoved));
    }

    // --- action triggers ---

    @Test
    void miningPastTheStreakFiresTheMineAction() {
        class_3222 player = ModFixture.start();
        // Nine broken blocks stay within the streak and add no paranoia.
        for (int i = 0; i < 9; i++) {
            ModFixture.server().breakBlock(player, new class_2338(i, 59, 5));
        }
        assertEquals(0, progress(player).paranoiaLevel);
        int mark = mark();
        // Eight more, 17 in all, fire the mine action, which adds 3 and plays some sound.
        for (int i = 9; i < 17; i++) {
            ModFixture.server().breakBlock(player, new class_2338(i, 59, 5));
        }
        assertEquals(3, progress(player).paranoiaLevel);
        assertTrue(since(mark).contains("[sound] "));
    }

    @Test
    void chatAndSleepFireTheirActions() {
        class_3222 player = ModFixture.start();
        long seed = 0;
        // The seed is chosen so that the second float drawn is at most 0.85, pinning the chat
        // action's random check.
        while (secondFloat(seed) > 0.85f) {
            seed++;
        }
        Beldavel.RANDOM.setSeed(seed);
        // A chat line that says "beldavel" adds 3 paranoia.
        run("beldavel");
        assertEquals(3, progress(player).paranoiaLevel);

        class_3222 sleeper = ModFixture.start();
        ModFixture.LAUNCHER.tick(1);
        run("hold minecraft:red_bed");
        run("use 3 63 0");
        sleeper.method_51469().setTimeOfDay(14000L);
        // Using the bed at time 14000 fires the sleep action, which adds 2 by the next tick.
        run("use 3 64 0");
        ModFixture.LAUNCHER.tick(1);
        assertEquals(2, progress(sleeper).paranoiaLevel);
    }

    private static float secondFloat(long seed) {
        Random random = new Random(seed);
        // Skips the first draw, so only the second float is tested.
        random.nextFloat();
        return random.nextFloat();
    }

    @Test
    void theftActionRaisesParanoiaWithAnAlarm() {
        class_3222 player = ModFixture.start();
        int mark = mark();
        run("/peltniktest action_theft");
        assertEquals(6, progress(player).paranoiaLevel);
        // A theft adds 6 paranoia and plays the ghast scream.
        assertTrue(since(mark).contains("[sound] minecraft:entity.ghast.scream"));
    }
}
