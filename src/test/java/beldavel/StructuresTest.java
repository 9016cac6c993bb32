/*
 * Drives the mod's world structures, story sites, memories, paranoia events, village hostility,
 * advancements and saved progress through a fresh fixture per test. Tests either fire debug
 * commands and read the results at once, or call settle to set the day and then live to tick until
 * the mod acts by itself. Placed structures are found by scanning boxes of block positions for
 * containers holding a named book, for signs or for specific blocks. Positions are also parsed
 * from debug chat. Outcomes are read from the player's progress entry, received messages and
 * advancement state.
 */
package beldavel;

import static beldavel.ModFixture.progress;
import static beldavel.ModFixture.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1263;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

class StructuresTest {
    private static boolean receivedText(class_3222 player, String prefix) {
        // Matches the start of each message's rendered string, so it suits the literal "[Debug]"
        // lines rather than keyed messages.
        return player.getMessages().stream().anyMatch(m -> m.getString().startsWith(prefix));
    }

    private static boolean advanced(class_3222 player, String id) {
        return player.method_14236().isDone(class_2960.method_60655("beldavel", id));
    }

    private static String bookName(class_1799 stack) {
        class_2561 name = stack.method_57824(class_9334.field_49631);
        // Gives null when the stack has no such component. name.equals(null) is then false, so
        // stacks without it never match in containerWithBook.
        return name == null ? null : name.getString();
    }

    /** The container within the box around origin that holds a book of that name. */
    private static class_2338 containerWithBook(class_3218 world, class_2338 origin, int radius, int down, int up, String name) {
        // Walks y from -down to up, then x, then z, and returns the first match in that order.
        // With radius 20, down 6 and up 28 that is 41 × 41 × 35 = 58,835 positions. It returns
        // null when nothing matches.
        for (int y = -down; y <= up; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    if (world.method_8321(pos) instanceof class_1263 container) {
                        for (int i = 0; i < container.method_5439(); i++) {
                            if (name.equals(bookName(container.method_5438(i)))) {
                                return pos;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static class_2338 parsePos(class_3222 player, String prefix) {
        // Uses the first message that starts with prefix and contains " at ", and reads three
        // space-separated integers after it. For example, "... at 10 64 -5" gives (10, 64, -5).
        // Text that is not three integers there makes parseInt or the array index throw.
        for (class_2561 message : player.getMessages()) {
            String text = message.getString();
            int at = text.indexOf(" at ");
            if (text.startsWith(prefix) && at >= 0) {
                String[] xyz = text.substring(at + 4).trim().split(" ");
                return new class_2338(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            }
        }
        return null;
    }


    /** Ticks like a player who is there and looking around, until done or max ticks; false on timeout. */
    private static boolean live(int maxTicks, BooleanSupplier done) {
        for (int i = 0; i < maxTicks; i++) {
            // done is checked before each tick, so a condition that already holds costs no ticks.
            // The final check after the loop covers the state left by the last tick.
            if (done.getAsBoolean()) {
                return true;
            }
            ModFixture.LAUNCHER.tick(1);
            // Fires on i = 0, 20, 40 and so on. The player is fetched from the launcher each time
            // instead of being captured once, because after a respawn the launcher hands back a
            // different player object.
            if (i % 20 == 0) {
                class_3222 player = ModFixture.LAUNCHER.player();
                player.method_36456(player.method_36454() + 10f);
            }
        }
        return done.getAsBoolean();
    }

    /** Sleeps in a bed next to the player (which sets the spawn point), sets the world to that day and keeps the player from dying to that day's hunters. */
    private static void settle(class_3222 player, int day) {
        class_2338 bed = player.method_24515().method_10069(2, 0, 0);
        player.method_51469().method_8652(bed, class_2246.field_10120.method_9564(), 3);
        ModFixture.server().useBlock(player, bed, class_2350.field_11036);
        // Sets the time to 24000 × day + 1000, so day 7 gives 169,000 and day 16 gives 385,000.
        player.method_51469().setTimeOfDay(24000L * day + 1000L);
        player.method_5684(true);
    }

    @Test
    void spawnCommandsPlaceHomeAndWatchtowerWithTheirBooksAndSaveThem() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/spawnpeltnikhome");
        ModFixture.LAUNCHER.handle("/spawnwatchpeltnik");
        assertTrue(received(player, "beldavel.system.home_spawned_debug"));
        assertTrue(received(player, "beldavel.system.watch_spawned_debug"));
        BeldavelProgressData.Entry entry = progress(player);
        assertTrue(entry.homePlaced && entry.watchPlaced);
        class_3218 world = player.method_51469();
        String diary = class_2561.method_43471("beldavel.lore.book.title").getString();
        // The diary must sit exactly at homePos offset by (3, 1, 3). The watch log only has to be
        // somewhere in its box.
        assertEquals(entry.homePos.method_10069(3, 1, 3), containerWithBook(world, entry.homePos, 20, 6, 28, diary));
        String log = class_2561.method_43471("beldavel.watch.book.title").getString();
        assertNotNull(containerWithBook(world, entry.watchPos, 20, 6, 28, log));
        assertTrue(advanced(player, "home_found"));
    }

    @Test
    void findHomeSaysThereIsNoneUntilOneIsPlacedThenGoesThere() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/findpeltnikhome");
        assertTrue(received(player, "beldavel.system.home_missing"));
        ModFixture.LAUNCHER.handle("/spawnpeltnikhome");
        ModFixture.LAUNCHER.handle("/findpeltnikhome");
        assertTrue(received(player, "beldavel.system.home_teleported"));
        // After the teleport the player's block is homePos two blocks up. The same check must pass
        // for that block and the one above it, and fail for the one beneath.
        assertEquals(progress(player).homePos.method_10086(2), player.method_24515());
        assertTrue(player.method_51469().method_8320(player.method_24515()).method_26215());
        assertTrue(player.method_51469().method_8320(player.method_24515().method_10084()).method_26215());
        assertFalse(player.method_51469().method_8320(player.method_24515().method_10074()).method_26215());
    }

    @Test
    void spawnMemoryPlacesTheTemplateWithItsBookAndReportsWhere() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/spawnmemory2");
        class_2338 origin = parsePos(player, "[Debug] spawned memory2");
        assertNotNull(origin, player.getMessages().toString());
        // Two marker blocks of the template are checked at the reported origin and two blocks
        // above it.
        assertTrue(player.method_51469().method_8320(origin).method_27852(class_2246.field_10445));
        assertTrue(player.method_51469().method_8320(origin.method_10069(0, 2, 0)).method_27852(class_2246.field_10431));
        assertNotNull(containerWithBook(player.method_51469(), origin, 28, 8, 20, "Memory memory2"));
    }

    @Test
    void spawnStorySitePlacesItsOwnTemplateAndLeavesItsBook() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/spawnstorysite lager_memory");
        class_2338 origin = parsePos(player, "[Debug] story site spawned (lager_memory)");
        assertNotNull(origin, player.getMessages().toString());
        // lager's own placeholder: a podzol floor and a log post, not its fallback survival_camp's coarse dirt
        assertTrue(player.method_51469().method_8320(origin).method_27852(class_2246.field_10520));
        assertTrue(player.method_51469().method_8320(origin.method_10069(2, 2, 2)).method_27852(class_2246.field_10431));
        assertNotNull(containerWithBook(player.method_51469(), origin, 22, 8, 22, "Site lager_memory"));
        // Bit 7 is SITES[7], "lager_memory": 1 << 7 = 128.
        assertTrue((progress(player).overworldMemorySpawnedMask & (1 << 7)) != 0);
    }

    @Test
    void peltniktestAloneListsItsSubcommands() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltniktest");
        String list = player.getMessages().get(player.getMessages().size() - 1).getString();
        assertTrue(list.startsWith("[Debug] peltniktest: "), list);
        // The last message lists the subcommands, separated by commas. Each of the 65 names must
        // exist as a child of the peltniktest node, so the list and the command tree agree.
        String[] names = list.substring("[Debug] peltniktest: ".length()).split(", ");
        assertEquals(65, names.length);
        var node = ModFixture.server().getCommandDispatcher().getRoot().getChild("peltniktest");
        for (String name : names) {
            assertNotNull(node.getChild(name), name);
        }
    }

    @Test
    void debugSignPlacesASignWithFourLines() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltniktest sign");
        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();
        class_2625 sign = null;
        // Searches a 63×63×26 box in x, z, y order and keeps the first sign found.
        for (int x = -31; x <= 31 && sign == null; x++) {
            for (int z = -31; z <= 31 && sign == null; z++) {
                for (int y = -15; y <= 10 && sign == null; y++) {
                    if (world.method_8321(center.method_10069(x, y, z)) instanceof class_2625 found) {
                        sign = found;
                    }
                }
            }
        }
        assertNotNull(sign);
        String first = sign.method_49853().getMessage(0).getString();
        int set = 1;
        // Finds which of sets 1 to 4 owns the sign's first line. If none matches, set ends at 5
        // and the line checks below compare against set 5's keys.
        while (set <= 4 && !first.equals(class_2561.method_43471("beldavel.sign.random." + set + ".1").getString())) {
            set++;
        }
        for (int line = 0; line < 4; line++) {
            assertEquals(class_2561.method_43471("beldavel.sign.random." + set + "." + (line + 1)).getString(),
                    sign.method_49853().getMessage(line).getString());
        }
    }

    @Test
    void memoryBookInAChestCountsOnceWhenOpened() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/spawnmemory2");
        class_2338 origin = parsePos(player, "[Debug] spawned memory2");
        class_2338 chest = containerWithBook(player.method_51469(), origin, 28, 8, 20, "Memory memory2");
        // The chest is opened twice. The single "found" message with arguments (1, 4) shows that
        // the second open does not count again.
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        String found = class_2561.method_43469("beldavel.memory.fragment.found", 1, 4).getString();
        assertEquals(1, player.getMessages().stream().filter(m -> m.getString().equals(found)).count());
        // Bit 1 is memory2's bit in the seen mask.
        assertEquals(1 << 1, progress(player).memoryStructureSeenMask);
        assertEquals(1, progress(player).memoryFragmentsCollected);
        assertTrue(advanced(player, "fragments"));
    }

    @Test
    void actionEventsFireWithoutCooldownAndRaiseParanoia() {
        class_3222 player = ModFixture.start();
        // "chat" appears twice, so a cooldown would make the sixth debug line or its paranoia gain
        // go missing.
        for (String action : new String[] {"chat", "sleep", "mine", "theft", "audio", "chat"}) {
            ModFixture.LAUNCHER.handle("/peltniktest action_" + action);
            assertTrue(receivedText(player, "[Debug] action event triggered: " + action), action);
        }
        // Per-action gains in the same order: chat 3, sleep 2, mine 3, theft 6, audio 0, chat 3,
        // for 17 in total.
        assertEquals(3 + 2 + 3 + 6 + 0 + 3, progress(player).paranoiaLevel);
    }

    @Test
    void openingAPhantomChestRaisesParanoiaAndLeavesTheChestSignOnce() {
        class_3222 player = ModFixture.start();
        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();
        // Overwrites the 33×33 layer 14 blocks below the player with one block state, so the chest
        // found on that layer afterwards can only be the phantom one.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                world.method_8652(center.method_10069(x, -14, z), class_2246.field_10124.method_9564(), 3);
            }
        }
        ModFixture.LAUNCHER.handle("/peltniktest phantomchest");
        assertTrue(receivedText(player, "[Debug] phantom chest triggered"));
        class_2338 chest = null;
        for (int x = -16; x <= 16 && chest == null; x++) {
            for (int z = -16; z <= 16 && chest == null; z++) {
                if (world.method_8320(center.method_10069(x, -14, z)).method_27852(class_2246.field_10034)) {
                    chest = center.method_10069(x, -14, z);
                }
            }
        }
        assertNotNull(chest);
        // A second open must not raise paranoia again or place another sign. It stays at 5, and
        // exactly one event sign is counted.
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        assertEquals(5, progress(player).paranoiaLevel);
        assertTrue(progress(player).eventSignChestPlaced);
        assertEquals(1, signsSaying(world, center, "beldavel.sign.event.chest.1"));
    }

    private static int signsSaying(class_3218 world, class_2338 center, String firstLineKey) {
        String text = class_2561.method_43471(firstLineKey).getString();
        int found = 0;
        // Counts over 65×65×27 = 114,075 positions and does not stop early, so duplicate signs
        // raise the count.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                for (int y = -16; y <= 10; y++) {
                    if (world.method_8321(center.method_10069(x, y, z)) instanceof class_2625 sign
                            && sign.method_49853().getMessage(0).getString().equals(text)) {
                        found++;
                    }
                }
            }
        }
        return found;
    }

    @Test
    void homeAppearsByItselfOnceTheThreatBegins() {
        class_3222 player = ModFixture.start();
        settle(player, 7);
        BeldavelProgressData.Entry entry = progress(player);
        assertTrue(live(30000, () -> entry.homePlaced));
        class_2338 home = entry.homePos;
        // Horizontal distance only; y is ignored. The home must land strictly between 90 and 186
        // blocks away.
        double distance = Math.sqrt(Math.pow(home.method_10263() - player.method_23317(), 2) + Math.pow(home.method_10260() - player.method_23321(), 2));
        assertTrue(distance > 90 && distance < 186, "home at " + home);
        assertNotNull(containerWithBook(player.method_51469(), home, 20, 6, 28, class_2561.method_43471("beldavel.lore.book.title").getString()));
        assertTrue(advanced(ModFixture.LAUNCHER.player(), "home_found"));
        // Ticks exactly twice, since the condition is always false, so the lore stage can advance
        // past the home placement.
        live(2, () -> false);
        assertEquals(3, entry.loreStage);
    }

    @Test
    void watchtowerRisesByItselfNearAPlacedHome() {
        class_3222 player = ModFixture.start();
        settle(player, 40);
        ModFixture.LAUNCHER.handle("/spawnpeltnikhome");
        BeldavelProgressData.Entry entry = progress(player);
        // Day 40 plus a placed home is the setup. The tower then has up to 30,000 ticks to appear
        // without a command.
        assertTrue(live(30000, () -> entry.watchPlaced));
        assertNotNull(containerWithBook(player.method_51469(), entry.watchPos, 20, 6, 28, class_2561.method_43471("beldavel.watch.book.title").getString()));
    }

    @Test
    void voidGateOpensAtHomeFromDaySixteenAndARespawnStandsBesideTheBed() {
        class_3222 player = ModFixture.start();
        settle(player, 16);
        ModFixture.LAUNCHER.handle("/spawnpeltnikhome");
        // With the day set to 16, placing the home lets the mod open the gate within 1000 ticks.
        assertTrue(live(1000, () -> received(player, "beldavel.system.void_gate_home_spawned")));
        assertTrue(progress(player).voidBossMarkerPlaced);
        class_3218 world = player.method_51469();
        class_2338 bed = player.method_26280();
        int gates = 0;
        // Counts gates in a 17×6×17 box around the player's spawn point. Exactly one is allowed.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = -2; y <= 3; y++) {
                    if (world.method_8320(bed.method_10069(x, y, z)).method_27852(Beldavel.VOID_GATE_BLOCK)) {
                        gates++;
                    }
                }
            }
        }
        assertEquals(1, gates);
        // respawning at the bed: beside it, not on top where the gate swallows the player
        player.method_5684(false);
        // The flag set in settle is cleared first, then 1000 damage is dealt. Two ticks follow so
        // the launcher can hand back the respawned player.
        player.method_5643(player.method_48923().method_48831(), 1000f);
        ModFixture.LAUNCHER.tick(2);
        class_3222 reborn = ModFixture.LAUNCHER.player();
        assertEquals(class_1937.field_25179, reborn.method_37908().method_27983());
        class_2338 at = reborn.method_24515();
        // Same y as the bed, within 2.0 of it by that distance measure, and not the bed's own
        // position. The failure message reports x and z.
        assertTrue(at.method_10264() == bed.method_10264() && at.method_10262(bed) <= 2.0 && !at.equals(bed), at.method_10263() + " " + at.method_10260());
    }

    @Test
    void storySiteSurfacesByItselfWithItsBook() {
        class_3222 player = ModFixture.start();
        settle(player, 40);
        BeldavelProgressData.Entry entry = progress(player);
        assertTrue(live(30000, () -> entry.overworldMemorySpawnedMask != 0));
        // The lowest set bit picks the site: a mask of 0b1000 has three trailing zeros, giving
        // SITES[3], "friend_camp".
        String site = SITES[Integer.numberOfTrailingZeros(entry.overworldMemorySpawnedMask)];
        assertTrue(received(ModFixture.LAUNCHER.player(), "beldavel.story.site.spawned",
                class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(site))));
        // The book is searched within 190 blocks of the spawn point, 4 down and 8 up.
        assertNotNull(containerWithBook(player.method_51469(), player.method_26280(), 190, 4, 8, "Site " + site));
    }

    /**
     * Index i is bit i of the site masks. friend_camp at 3 and lager_memory at 7 match the masks
     * asserted in other tests, and the length of 10 matches the "of 10" count in the found
     * message.
     */
    private static final String[] SITES = {"home_fragment", "survival_camp", "distorted_shelter", "friend_camp", "archive_cell",
            "boundary_fault", "home_nikita", "lager_memory", "statua_memory", "ebadom_memory"};

    @Test
    void trapHouseIsAHutOverTnt() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltniktest traphouse");
        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();
        class_2338 chest = null;
        // Scans 145×145×7 around the player for the first chest.
        for (int x = -72; x <= 72 && chest == null; x++) {
            for (int z = -72; z <= 72 && chest == null; z++) {
                for (int y = -2; y <= 4 && chest == null; y++) {
                    if (world.method_8320(center.method_10069(x, y, z)).method_27852(class_2246.field_10034)) {
                        chest = center.method_10069(x, y, z);
                    }
                }
            }
        }
        assertNotNull(chest);
        // Derives the hut's corner from the chest position. The 5×5 layer below the corner must be
        // TNT and the layer four above it another block. The hut's centre, at (2, 1, 2), is
        // checked separately.
        class_2338 origin = chest.method_10069(-1, -1, -3);
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                assertTrue(world.method_8320(origin.method_10069(x, -1, z)).method_27852(class_2246.field_10375));
                assertTrue(world.method_8320(origin.method_10069(x, 4, z)).method_27852(class_2246.field_10161));
            }
        }
        assertTrue(world.method_8320(origin.method_10069(2, 1, 2)).method_27852(class_2246.field_10484));
    }

    @Test
    void villageScanPutsTntUnderHouseFloorsFromStageThree() {
        class_3222 player = ModFixture.start();
        player.method_14251(player.method_51469(), 7000.5, 64, 7000.5, 0f, 0f);
        settle(player, 40);
        class_3218 world = player.method_51469();
        // A door and a nearby villager are all the scan gets to work with. TNT two blocks under
        // the door is the signal that it ran.
        class_2338 door = new class_2338(7006, 64, 7006);
        world.method_8652(door, class_2246.field_10149.method_9564(), 3);
        class_1646 villager = class_1299.VILLAGER.method_5883(world);
        villager.method_5814(7004.5, 64, 7008.5);
        world.method_8649(villager);
        assertTrue(live(20000, () -> world.method_8320(door.method_10069(0, -2, 0)).method_27852(class_2246.field_10375)));
        int tnt = 0;
        // Counts TNT over the 9×9 = 81 positions two below the door. More than 40 means most of
        // the floor was mined, not one spot.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                tnt += world.method_8320(door.method_10069(dx, -2, dz)).method_27852(class_2246.field_10375) ? 1 : 0;
            }
        }
        assertTrue(tnt > 40, tnt + " TNT");
        assertTrue(world.method_8320(door.method_10069(0, 0, 1)).method_27852(class_2246.field_10484));
    }

    @Test
    void takingFromAVillageChestMarksTheThiefAndTurnsTheVillage() {
        class_3222 player = ModFixture.start();
        class_3218 world = player.method_51469();
        class_1646 villager = class_1299.VILLAGER.method_5883(world);
        villager.method_5814(player.method_23317() + 4, 64, player.method_23321());
        world.method_8649(villager);
        class_2338 chest = player.method_24515().method_10069(0, 0, 2);
        world.method_8652(chest, class_2246.field_10034.method_9564(), 3);
        class_1263 container = (class_1263) world.method_8321(chest);
        container.method_5447(0, new class_1799(class_1802.field_8825));
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        // Opening the chest with the item still in it must not mark the player.
        ModFixture.LAUNCHER.tick(5);
        assertFalse(progress(player).villageThief);

        // Moves the item into the player's inventory and empties slot 0. Two ticks then suffice
        // for the mod to notice the missing item.
        player.method_31548().method_7394(container.method_5438(0));
        container.method_5447(0, class_1799.field_8037);
        ModFixture.LAUNCHER.tick(2);
        assertTrue(received(player, "beldavel.system.village_thief_marked"));
        assertTrue(progress(player).villageThief);
        assertEquals(6, progress(player).paranoiaLevel);
        assertEquals(player, villager.getTarget());
    }

    @Test
    void debugVillageThiefMarksThePlayer() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltniktest villagethief");
        assertTrue(received(player, "beldavel.system.village_thief_marked"));
        assertTrue(receivedText(player, "[Debug] village hostility enabled for this player"));
        assertTrue(progress(player).villageThief);
    }

    @Test
    void openingASiteChestCountsTheSiteAndItsContactShard() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/spawnstorysite friend_camp");
        class_2338 origin = parsePos(player, "[Debug] story site spawned (friend_camp)");
        class_2338 chest = containerWithBook(player.method_51469(), origin, 22, 8, 22, "Site friend_camp");
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        // friend_camp is reported as site 1 of 10. Its seen bit is 1 << 3, matching SITES[3], and
        // it also sets contact shard bit 2 and adds 6 paranoia.
        assertTrue(received(player, "beldavel.story.site.found", class_2561.method_43471("beldavel.story.site.friend_camp"), 1, 10));
        BeldavelProgressData.Entry entry = progress(player);
        assertEquals(1 << 3, entry.overworldMemorySeenMask);
        assertEquals(1 << 2, entry.contactShardMask);
        assertEquals(6, entry.paranoiaLevel);
    }

    @Test
    void forgedSiteCursesInsteadOfCounting() {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/spawnstorysite distorted_shelter");
        class_2338 origin = parsePos(player, "[Debug] story site spawned (distorted_shelter)");
        class_2338 chest = containerWithBook(player.method_51469(), origin, 22, 8, 22, "Site distorted_shelter");
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
        // The forged site gives a false-site message and a status effect instead. Paranoia stays
        // 0.
        assertTrue(received(player, "beldavel.story.site.false"));
        assertTrue(player.hasStatusEffect(class_1294.field_38092));
        assertEquals(0, progress(player).paranoiaLevel);
    }

    /** Walks 200 blocks on, spawns that memory and opens the chest holding its book. */
    private static void openMemory(class_3222 player, String id) {
        // Moves 200 blocks along x before every spawn so each template goes on fresh ground. The
        // id after "memory" becomes the command suffix, so "memory4fake" runs /spawnmemory4fake.
        player.method_14251(player.method_51469(), player.method_23317() + 200, 64, player.method_23321(), 0f, 0f);
        ModFixture.LAUNCHER.handle("/spawnmemory" + id.substring("memory".length()));
        class_2338 chest = containerWithBook(player.method_51469(), player.method_24515(), 60, 8, 20, "Memory " + id);
        assertNotNull(chest, id);
        ModFixture.server().useBlock(player, chest, class_2350.field_11036);
    }

    @Test
    void fourRealMemoriesUnlockTheTruthAndTheFakeOneCurses() {
        class_3222 player = ModFixture.start();
        openMemory(player, "memory4fake");
        // Opening the fake one first leaves the fragment count at 0.
        assertTrue(received(player, "beldavel.memory.false_triggered"));
        assertEquals(0, progress(player).memoryFragmentsCollected);
        for (String id : new String[] {"memory1", "memory2", "memory3"}) {
            openMemory(player, id);
        }
        // Three real fragments are not enough. Only the fourth, memory4real, unlocks the truth and
        // readies the boss.
        assertFalse(progress(player).voidTruthUnlocked);
        openMemory(player, "memory4real");
        BeldavelProgressData.Entry entry = progress(player);
        assertTrue(received(player, "beldavel.memory.fragment.found", 4, 4));
        assertTrue(received(player, "beldavel.memory.truth.unlocked"));
        assertTrue(entry.voidTruthUnlocked && entry.voidBossReady);
        assertTrue(advanced(player, "truth_hurts"));
    }

    @Test
    void eachTickGrantsTheAdvancementsTheSavedProgressEarned() {
        class_3222 player = ModFixture.start();
        BeldavelProgressData.Entry entry = progress(player);
        // Progress is edited directly, without the events that normally set it. The tick alone
        // must then grant the matching advancements.
        entry.homePlaced = true;
        entry.memoryFragmentsCollected = 2;
        entry.voidTruthUnlocked = true;
        ModFixture.LAUNCHER.handle("hold beldavel:fractured_memory");
        // Nothing is granted before a tick passes, even while the item is held.
        assertFalse(advanced(player, "inside_consciousness"));
        ModFixture.LAUNCHER.tick(1);
        for (String id : new String[] {"home_found", "fragments", "truth_hurts", "inside_consciousness"}) {
            assertTrue(advanced(player, id), id);
        }
        // The one advancement with no matching progress stays ungranted.
        assertFalse(advanced(player, "wake_up"));
    }

    @Test
    void progressSurvivesAStopAndANewStartOnTheSameSave() throws Exception {
        // A temporary directory serves as the save, so the restart below loads the same world
        // data.
        Path save = Files.createTempDirectory("beldavel-progress");
        class_3222 player = ModFixture.start(save);
        String name = player.method_7334().getName();
        ModFixture.LAUNCHER.handle("/spawnpeltnikhome");
        ModFixture.LAUNCHER.handle("/peltnikpc enable");
        openMemory(player, "memory2");
        class_2338 home = progress(player).homePos;
        ModFixture.LAUNCHER.handle("stop");

        // Restarts on the same save under the same player name. Home position, the PC flag and
        // memory2's seen bit must have survived, and /findpeltnikhome still targets the saved
        // home.
        ModFixture.LAUNCHER.startServer(save, name);
        class_3222 again = ModFixture.LAUNCHER.player();
        BeldavelProgressData.Entry entry = progress(again);
        assertEquals(home, entry.homePos);
        assertTrue(entry.homePlaced && entry.pcAwareEnabled);
        assertEquals(1 << 1, entry.memoryStructureSeenMask);
        ModFixture.LAUNCHER.handle("/peltnikpc status");
        assertTrue(received(again, "beldavel.pc.system.status.enabled"));
        ModFixture.LAUNCHER.handle("/findpeltnikhome");
        assertEquals(home.method_10086(2), again.method_24515());
    }
}
