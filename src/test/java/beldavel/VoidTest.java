/*
 * Integration tests for the void dimension and its finale, run against a server driven by
 * ModFixture. Each test starts a player, usually enters the void with /peltnikvoid, then advances
 * the game with LAUNCHER.handle for commands and LAUNCHER.tick for ticks. It then checks the
 * player's recorded messages, blocks, nearby friend entities, status effects and the progress
 * entry. Messages are compared by resolving a translation key, with any arguments, to a string.
 * Tests that depend on a random choice set Beldavel.RANDOM's seed first, so the same friend or
 * outcome comes up on every run. The finale tests chain startFinale, findTheTrueBeldavel and
 * tickUntil, because each stage waits on a message from the stage before it.
 */
package beldavel;

import static beldavel.ModFixture.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1263;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class VoidTest {
    /**
     * Counts recorded messages whose string equals the resolved key exactly, arguments included,
     * so truth_progress with (2, 3) does not match the step sent with (1, 3).
     */
    private static long count(class_3222 player, String key, Object... args) {
        String text = class_2561.method_43469(key, args).getString();
        return player.getMessages().stream().filter(m -> m.getString().equals(text)).count();
    }

    /**
     * Stops at the first match; tests use it both in assertions and as a loop exit condition.
     */
    private static boolean received(class_3222 player, String key, Object... args) {
        return count(player, key, args) > 0;
    }

    /** A line a friend says in chat: "<Name> text". */
    private static boolean friendSaid(class_3222 player, String key) {
        // The key is resolved without arguments, and only the "> text" ending and a leading "<"
        // are checked, so any speaker name matches.
        String text = "> " + class_2561.method_43471(key).getString();
        return player.getMessages().stream().anyMatch(m -> m.getString().startsWith("<") && m.getString().endsWith(text));
    }

    private static boolean inVoid(class_3222 player) {
        // Compares the current level's key with == against the mod's void level key.
        return player.method_37908().method_27983() == Beldavel.BELDAVEL_VOID_LEVEL;
    }

    private static void tickUntil(class_3222 player, String key) {
        // The condition is checked before each tick, so no tick runs if the key already arrived.
        // After 7000 ticks it gives up without failing, and the caller's own assertion reports the
        // timeout.
        for (int i = 0; i < 7000 && !received(player, key); i++) {
            ModFixture.LAUNCHER.tick(1);
        }
    }

    private static List<BeldavelFriendEntity> friends(class_3222 player, double radius) {
        // A box around the player's block position, grown by radius on every side; the predicate
        // accepts every friend entity, so callers filter for themselves.
        return player.method_51469().method_8390(BeldavelFriendEntity.class,
                new class_238(player.method_24515()).method_1014(radius), e -> true);
    }

    private static class_2338 find(class_3218 world, class_2338 center, int radius, class_2248 block) {
        // Scans a cube of side 2*radius+1, looping over x, then y, then z, and returns the first
        // match or null. For example, radius 9 checks 19*19*19 = 6859 positions.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (world.method_8320(center.method_10069(x, y, z)).method_27852(block)) {
                        return center.method_10069(x, y, z);
                    }
                }
            }
        }
        return null;
    }

    private static class_3222 startFinale() {
        class_3222 player = ModFixture.start();
        // The void is entered first because the void_* debug events are refused outside it (see
        // voidEventsAnswerOnlyInTheVoid).
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        ModFixture.LAUNCHER.handle("/peltniktest void_finale");
        return player;
    }

    /** In the fake room the player walks into each Beldavel that shows itself until the true one was found three times. */
    private static void findTheTrueBeldavel(class_3222 player) {
        // The fake room has to be running before any friend in it can be touched.
        tickUntil(player, "beldavel.finale.fake_reality.start");
        // Each pass moves the player onto the first beldavel_norm friend for which method_5767 is
        // false, then ticks so the game can react. The loop gives up after 3000 ticks or stops on
        // the break message.
        for (int i = 0; i < 3000 && !received(player, "beldavel.finale.break"); i++) {
            for (BeldavelFriendEntity friend : friends(player, 24)) {
                if (friend.getFriendKey().equals("beldavel_norm") && !friend.method_5767()) {
                    player.method_5814(friend.method_23317(), friend.method_23318(), friend.method_23321());
                    break;
                }
            }
            ModFixture.LAUNCHER.tick(1);
        }
    }

    // /peltnikvoid: to the void pad and back to the spawn point
    @Test
    void voidCommandGoesInAndComesBack() {
        class_3222 player = ModFixture.start();
        // The spawn point is set away from the void pad so that the return trip can be checked
        // against it.
        player.setSpawnPoint(class_1937.field_25179, new class_2338(40, 64, -25));
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        assertTrue(inVoid(player));
        assertTrue(received(player, "beldavel.system.void_gate_enter"));
        class_2338 feet = player.method_24515();
        // Arrival at (0, 72, 0); the loop below checks a 13x13 pad three blocks under the feet, at
        // y 69.
        assertEquals(new class_2338(0, 72, 0), feet);
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                assertTrue(player.method_51469().method_8320(new class_2338(dx, 69, dz)).method_27852(Beldavel.FRACTURED_MEMORY_BLOCK));
            }
        }
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        assertFalse(inVoid(player));
        assertTrue(received(player, "beldavel.system.void_gate_leave"));
        // Leaving puts the player one block above the spawn point set earlier, so y 64 becomes 65.
        assertEquals(new class_2338(40, 65, -25), player.method_24515());
    }

    // without beldavel_void.json the gate stays shut
    @Test
    void gateWithoutTheVoidDimensionSaysSo() throws Exception {
        // Runs a separate server with its own temporary save, not ModFixture, and passes the void
        // level's id in the set given to the constructor.
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("beldavel-save"),
                Set.of(Beldavel.BELDAVEL_VOID_LEVEL.method_29177()));
        server.start();
        class_3222 player = server.join("NoVoid", UUID.randomUUID());
        player.method_51469().method_8652(player.method_24515(), Beldavel.VOID_GATE_BLOCK.method_9564(), 3);
        server.tick();
        assertTrue(received(player, "beldavel.system.void_gate_missing_dimension"));
        // The failed gate leaves the player in the level they started in.
        assertEquals(class_1937.field_25179, player.method_37908().method_27983());
    }

    // standing in a void gate, then again only after the 40-tick cooldown
    @Test
    void standingInAGateCrossesAfterItsCooldown() {
        class_3222 player = ModFixture.start();
        player.method_51469().method_8652(player.method_24515(), Beldavel.VOID_GATE_BLOCK.method_9564(), 3);
        // A single tick with the gate at the feet is enough to cross into the void.
        ModFixture.LAUNCHER.tick(1);
        assertTrue(inVoid(player));
        assertTrue(received(player, "beldavel.system.void_gate_enter"));
        // A second gate goes at the player's new position inside the void.
        player.method_51469().method_8652(player.method_24515(), Beldavel.VOID_GATE_BLOCK.method_9564(), 3);
        ModFixture.LAUNCHER.tick(38);
        // After 1 + 38 = 39 ticks the player is still inside; by 1 + 38 + 2 = 41 they have left,
        // which brackets the 40-tick cooldown.
        assertTrue(inVoid(player));
        ModFixture.LAUNCHER.tick(2);
        assertFalse(inVoid(player));
        assertTrue(received(player, "beldavel.system.void_gate_leave"));
    }

    // a void_return block is used up and takes the player out
    @Test
    void returnGateIsUsedUpOnTheWayOut() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        class_3218 voidWorld = player.method_51469();
        class_2338 gate = player.method_24515();
        voidWorld.method_8652(gate, Beldavel.VOID_RETURN_BLOCK.method_9564(), 3);
        ModFixture.LAUNCHER.tick(1);
        assertFalse(inVoid(player));
        assertTrue(received(player, "beldavel.system.void_gate_leave"));
        // The old gate position is checked in voidWorld, the level the player has just left,
        // because the block is used up there.
        assertTrue(voidWorld.method_8320(gate).method_26215());
    }

    // death in the void: back at the last void position, on a pad
    @Test
    void dyingInTheVoidKeepsThePlayerThere() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        player.method_5814(20.5, 72, 5.5);
        // One tick at the new position before the lethal damage, so that this position is the one
        // recorded for the respawn.
        ModFixture.LAUNCHER.tick(1);
        player.method_5643(player.method_48923().method_48831(), 1000f);
        ModFixture.LAUNCHER.tick(1);
        // After respawning, the launcher hands out a new player object, so the later checks use
        // reborn rather than player.
        class_3222 reborn = ModFixture.LAUNCHER.player();
        assertTrue(reborn != player && inVoid(reborn));
        assertTrue(received(reborn, "beldavel.system.void_respawn"));
        // The respawn keeps the floored block coordinates of 20.5 and 5.5, giving x 20 and z 5,
        // with a pad block below at y 71.
        assertEquals(20, reborn.method_24515().method_10263());
        assertEquals(5, reborn.method_24515().method_10260());
        assertTrue(reborn.method_51469().method_8320(new class_2338(20, 71, 5)).method_27852(Beldavel.FRACTURED_MEMORY_BLOCK));
    }

    // /peltniktest void_*: refused outside the void, run inside it
    @Test
    void voidEventsAnswerOnlyInTheVoid() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltniktest void_observe");
        // The refusal has to be the most recent message, and no friend may appear within 64
        // blocks.
        assertEquals("[Debug] void events are available only in beldavel_void", player.getMessages().get(player.getMessages().size() - 1).getString());
        assertTrue(friends(player, 64).isEmpty());
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // Saves the message count so that only the lines produced by void_echo are examined.
        int before = player.getMessages().size();
        ModFixture.LAUNCHER.handle("/peltniktest void_echo");
        List<String> lines = player.getMessages().subList(before, player.getMessages().size()).stream().map(class_2561::getString).toList();
        // The first new line has to look like "<Name> text"; the debug confirmation comes last.
        assertTrue(lines.get(0).matches("<\\w+> .+"), lines.toString());
        assertEquals("[Debug] void event triggered: echo_chat", lines.get(lines.size() - 1));
    }

    // echo: the second line of a contradiction follows within its delay
    @Test
    void echoContradictionIsFollowedUp() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // Triggers echo up to 40 times, since the friend and the line it says are random, until
        // either contradiction opener has been said.
        for (int i = 0; i < 40 && !friendSaid(player, "beldavel.friend.miron.contradict.1") && !friendSaid(player, "beldavel.friend.ivan.contradict.1"); i++) {
            ModFixture.LAUNCHER.handle("/peltniktest void_echo");
        }
        // If neither opener appeared, who falls back to "ivan", and the assertion below fails with
        // that name.
        String who = friendSaid(player, "beldavel.friend.miron.contradict.1") ? "miron" : "ivan";
        // 241 ticks should cover the delay before the same friend's follow-up line.
        ModFixture.LAUNCHER.tick(241);
        assertTrue(friendSaid(player, "beldavel.friend." + who + ".contradict.2"), who);
    }

    // observe: a distorted friend apparition appears behind the player
    @Test
    void observeShowsAFriendApparition() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // Places the player away from the origin facing yaw -90 before the apparition spawns.
        player.method_5814(6.5, 72, 0.5);
        player.method_36456(-90f);
        // Seed 0 makes the chosen apparition repeatable; the test only requires it to be one of
        // the three distorted keys.
        Beldavel.RANDOM.setSeed(0);
        ModFixture.LAUNCHER.handle("/peltniktest void_observe");
        List<BeldavelFriendEntity> seen = friends(player, 32);
        assertEquals(1, seen.size());
        assertTrue(List.of("ashfinch", "corvel7", "tidemarrow").contains(seen.get(0).getFriendKey()));
        assertFalse(seen.get(0).isTrueMemory());
        assertTrue(received(player, "beldavel.friend.observe.distorted"));
    }

    // strike: the friend that strikes hits the player and shouts
    @Test
    void strikingFriendHitsAndShouts() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // With seed 3, the friend within 8 blocks is tidemarrow, as the next assertion checks.
        Beldavel.RANDOM.setSeed(3);
        ModFixture.LAUNCHER.handle("/peltniktest void_observe");
        assertEquals("tidemarrow", friends(player, 8).get(0).getFriendKey());
        ModFixture.LAUNCHER.tick(12);
        assertTrue(friendSaid(player, "beldavel.friend.sergey.strike"));
        // An exact float comparison: method_6032 must equal method_6063 minus 5, meaning a single
        // 5-point hit landed in the 12 ticks.
        assertEquals(player.method_6063() - 5f, player.method_6032());
        assertTrue(player.hasStatusEffect(class_1294.field_5909));
    }

    // low health: a true friend protects with Regeneration, Resistance and Speed
    @Test
    void lowHealthBringsAProtectingFriend() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        Beldavel.RANDOM.setSeed(0);
        // Sets the value that triggers the protecting friend; the loop then waits up to 200 ticks
        // for it.
        player.method_6033(4f);
        for (int i = 0; i < 200 && !received(player, "beldavel.friend.protect"); i++) {
            ModFixture.LAUNCHER.tick(1);
        }
        assertTrue(received(player, "beldavel.friend.protect"));
        assertTrue(player.hasStatusEffect(class_1294.field_5924));
        assertTrue(player.hasStatusEffect(class_1294.field_5907));
        assertTrue(player.hasStatusEffect(class_1294.field_5904));
        // The nearest friend has to be a true memory, not a distorted one.
        assertTrue(friends(player, 8).get(0).isTrueMemory());
    }

    // rupture: a distorted friend tears through, then blinds
    @Test
    void ruptureBlindsThePlayer() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        ModFixture.LAUNCHER.handle("/peltniktest void_rupture");
        assertTrue(received(player, "beldavel.friend.rupture"));
        // The blindness and the distorted attack line come 16 ticks after the rupture message.
        ModFixture.LAUNCHER.tick(16);
        assertTrue(player.hasStatusEffect(class_1294.field_5919));
        assertTrue(friendSaid(player, "beldavel.friend.distorted.attack"));
    }

    // room: the next memory structure with its "Memory <id>" book
    @Test
    void roomCommandPlacesTheNextMemory() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        ModFixture.LAUNCHER.handle("/peltniktest void_room");
        // Captures the memory id and the origin coordinates from the placement message.
        Pattern spawned = Pattern.compile("A memory \\((memory[123])\\) formed at (-?\\d+) (-?\\d+) (-?\\d+) .*");
        Matcher m = player.getMessages().stream().map(t -> spawned.matcher(t.getString())).filter(Matcher::matches).findFirst().orElseThrow();
        class_2338 origin = new class_2338(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
        boolean book = false;
        // Decodes i into offsets x = i%57-28, z = i/57%57-28 and y = i/3249-8, covering x and z
        // from -28 to 28 and y from -8 to 20. For example, i = 3249 gives (-28, -7, -28).
        for (int i = 0; i < 57 * 57 * 29; i++) {
            class_2586 be = player.method_51469().method_8321(origin.method_10069(i % 57 - 28, i / (57 * 57) - 8, i / 57 % 57 - 28));
            if (be instanceof class_1263 inv) {
                for (int slot = 0; slot < inv.method_5439(); slot++) {
                    class_2561 name = inv.method_5438(slot).method_57824(class_9334.field_49631);
                    // |= keeps the result true once any slot of any container holds the "Memory
                    // <id>" name.
                    book |= name != null && name.getString().equals("Memory " + m.group(1));
                }
            }
        }
        assertTrue(book);
    }

    // once every memory was seen there is none left to place
    @Test
    void noMemoryLeftOnceAllWereSeen() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // Sets five bits in the seen mask directly on the progress entry.
        progress(player).memoryStructureSeenMask = 0b11111;
        ModFixture.LAUNCHER.handle("/peltniktest void_room");
        assertTrue(received(player, "beldavel.memory.all_seen"));
        assertTrue(player.getMessages().stream().noneMatch(t -> t.getString().startsWith("A memory (")));
    }

    // in the void: intro once, and the boundary pulls the player back
    @Test
    void introOnceAndTheBoundaryPullsBack() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // One tick inside the void first, so that the intro is sent at the entry point.
        ModFixture.LAUNCHER.tick(1);
        // x 170.5 lies past the boundary; five ticks later the player is expected back at x 0 with
        // a pad two blocks below.
        player.method_5814(170.5, 72, 0.5);
        ModFixture.LAUNCHER.tick(5);
        // Each intro line is counted exactly once, which shows the intro is not repeated after the
        // boundary pull.
        assertEquals(1, count(player, "beldavel.void.intro.1"));
        assertEquals(1, count(player, "beldavel.void.intro.2"));
        assertTrue(received(player, "beldavel.void.boundary_return"));
        assertEquals(0, player.method_24515().method_10263());
        assertTrue(player.method_51469().method_8320(player.method_24515().method_10069(0, -2, 0)).method_27852(Beldavel.FRACTURED_MEMORY_BLOCK));
    }

    // no memory fragment for 6000 ticks: soft pressure and Darkness
    @Test
    void pressureBuildsWithoutFragments() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        Beldavel.RANDOM.setSeed(0);
        // Seed 0 keeps the random pressure choice repeatable. Nothing is sent up to tick 5999, and
        // the soft pressure comes at exactly tick 6000.
        ModFixture.LAUNCHER.tick(5999);
        assertFalse(received(player, "beldavel.void.pressure.soft"));
        ModFixture.LAUNCHER.tick(1);
        assertTrue(received(player, "beldavel.void.pressure.soft"));
        assertTrue(player.hasStatusEffect(class_1294.field_38092));
    }

    // /peltniktest void_finale: truth and boss flags set, postgame cleared
    @Test
    void finaleCommandSetsTheFlags() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // The entry is read again after the command, so the command has to change this same
        // object.
        BeldavelProgressData.Entry entry = progress(player);
        // Sets postgame flags and a full shard mask beforehand, to show that the finale command
        // clears them.
        entry.finalBossDefeated = true;
        entry.epilogueBookGiven = true;
        entry.contactShardMask = 0b111111;
        ModFixture.LAUNCHER.handle("/peltniktest void_finale");
        assertTrue(entry.voidTruthUnlocked && entry.voidBossReady);
        assertFalse(entry.finalBossDefeated || entry.epilogueBookGiven);
        assertEquals(0, entry.contactShardMask);
        assertTrue(player.getMessages().stream().anyMatch(t -> t.getString().equals("[Debug] void finale started")));
    }

    // truth unlocked and boss ready: the 17x17x6 room is built around the player
    @Test
    void readyTruthBuildsTheFinaleRoom() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        // Moves the player before the flags are set, so the room is built around (30, 72, 10) on
        // the next tick.
        player.method_5814(30.5, 72, 10.5);
        progress(player).voidTruthUnlocked = true;
        progress(player).voidBossReady = true;
        ModFixture.LAUNCHER.tick(1);
        class_3218 world = player.method_51469();
        // The player ends up one block higher, at y 73.
        assertEquals(new class_2338(30, 73, 10), player.method_24515());
        for (int d = -8; d <= 8; d++) {
            assertTrue(world.method_8320(new class_2338(30 + d, 71, 2)).method_27852(Beldavel.FRACTURED_MEMORY_BLOCK));
            // For each d from -8 to 8, three edges are checked. There is a floor row at y 71 along
            // z 2, and a row at y 78 along z 18. The third is a wall at x 22 whose height cycles
            // with (d+8)%6. For example, d = -3 gives y 77 at z 7, and d = -2 wraps back to y 72.
            assertTrue(world.method_8320(new class_2338(22, 72 + (d + 8) % 6, 10 + d)).method_27852(Beldavel.FRACTURED_MEMORY_BLOCK));
            assertTrue(world.method_8320(new class_2338(30 + d, 78, 18)).method_27852(Beldavel.FRACTURED_MEMORY_BLOCK));
        }
        // The block above the player's head has to be left open.
        assertTrue(world.method_8320(new class_2338(30, 74, 10)).method_26215());
    }

    // silence brings Darkness; the glitch corrupts the book, then the fake room starts
    @Test
    void silenceAndGlitchLeadIntoTheFakeRoom() {
        class_3222 player = ModFixture.start();
        // An item goes into inventory slot 0. The loop watches its name for the corrupted title,
        // and the last line checks it is still that item.
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8360));
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        Beldavel.RANDOM.setSeed(8);
        // The output length is saved so that only output written after this point is searched for
        // the glitch payload.
        int outputStart = ModFixture.output().length();
        ModFixture.LAUNCHER.handle("/peltniktest void_finale");
        boolean darkness = false;
        boolean corrupted = false;
        for (int i = 0; i < 600 && !received(player, "beldavel.finale.fake_reality.start"); i++) {
            ModFixture.LAUNCHER.tick(1);
            // Both flags use |= so that a short-lived effect or name still counts once it has been
            // seen.
            darkness |= player.hasStatusEffect(class_1294.field_38092);
            class_2561 name = player.method_31548().method_5438(0).method_57824(class_9334.field_49631);
            corrupted |= name != null && name.getString().equals(class_2561.method_43471("beldavel.finale.book.corrupt").getString());
        }
        assertTrue(darkness);
        assertTrue(corrupted);
        assertTrue(ModFixture.output().substring(outputStart).contains("[payload] beldavel:trigger_glitch"));
        // The true goal message is matched with the argument 3.
        assertTrue(received(player, "beldavel.finale.true_goal", 3));
        assertTrue(player.method_31548().method_5438(0).method_31574(class_1802.field_8360));
    }

    // the true Beldavel found three times breaks the fake room
    @Test
    void trueBeldavelFoundThreeTimesBreaksTheRoom() {
        class_3222 player = startFinale();
        findTheTrueBeldavel(player);
        for (int n = 1; n <= 3; n++) {
            // Each step from 1 of 3 to 3 of 3 must be sent exactly once.
            assertEquals(1, count(player, "beldavel.finale.truth_progress", n, 3));
        }
        assertTrue(received(player, "beldavel.finale.break"));
    }

    // resolution: the friends' ending lines, the return gate, then the end
    @Test
    void finaleEndsWithTheFriendsAndTheWayHome() {
        class_3222 player = startFinale();
        findTheTrueBeldavel(player);
        tickUntil(player, "beldavel.finale.exit_spawned");
        List<String> said = player.getMessages().stream().map(class_2561::getString).toList();
        for (String who : List.of("NightOwl", "StoneFox", "PineCrow", "Beldavel")) {
            // Beldavel's line uses the key beldavel_norm, and the others use the lowercase name;
            // for example, StoneFox maps to beldavel.ending.stonefox.
            String key = "beldavel.ending." + (who.equals("Beldavel") ? "beldavel_norm" : who.toLowerCase());
            assertTrue(said.contains("<" + who + "> " + class_2561.method_43471(key).getString()), who);
        }
        assertNotNull(find(player.method_51469(), player.method_24515(), 9, Beldavel.VOID_RETURN_BLOCK));
        // The story is not completed yet when the exit appears; it is completed within the next 10
        // ticks.
        assertFalse(received(player, "beldavel.finale.completed"));
        ModFixture.LAUNCHER.tick(10);
        assertTrue(received(player, "beldavel.finale.completed"));
        assertTrue(progress(player).finalBossDefeated);
        assertTrue(player.method_14236().isDone(class_2960.method_60655("beldavel", "wake_up")));
        List<String> lines = player.getMessages().stream().map(class_2561::getString).toList();
        // The last four messages must be the four leave lines, in exactly this order.
        assertEquals(List.of("Beldavel left the game", "Ashfinch left the game", "Corvel7 left the game", "Tidemarrow left the game"),
                lines.subList(lines.size() - 4, lines.size()));
    }

    // epilogue: story flags, contact shard 3 and the book, given once
    @Test
    void epilogueBookIsGivenOnce() {
        class_3222 player = startFinale();
        findTheTrueBeldavel(player);
        tickUntil(player, "beldavel.finale.completed");
        // An extra 100 ticks give the epilogue a chance to repeat, which the counts below rule
        // out.
        ModFixture.LAUNCHER.tick(100);
        BeldavelProgressData.Entry entry = progress(player);
        assertTrue(entry.completedMainStory && entry.nikitaRescued && entry.epilogueUnlocked && entry.epilogueBookGiven);
        // 1 << 3 = 8, so shard 3 is the only bit set.
        assertEquals(1 << 3, entry.contactShardMask);
        assertEquals(1, count(player, "beldavel.epilogue.book.given"));
        String title = class_2561.method_43471("beldavel.epilogue.book.title").getString();
        int books = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_2561 name = player.method_31548().method_5438(slot).method_57824(class_9334.field_49631);
            // Counts every inventory slot whose name equals the epilogue title; exactly one book
            // is expected.
            books += name != null && name.getString().equals(title) ? 1 : 0;
        }
        assertEquals(1, books);
    }
}
