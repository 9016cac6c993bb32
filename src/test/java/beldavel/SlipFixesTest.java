/*
 * Checks three fixes through the live mod fixture: a seeded disguise roll, the fake-reality finale
 * room, and the Russian watcher book. Each test calls ModFixture.start() first and then drives the
 * mod through reflection, chat commands or direct world edits. Results are read back from world
 * blocks, entities, container contents and the messages the player received.
 */
package beldavel;

import static beldavel.ModFixture.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9301;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

class SlipFixesTest {
    @Test
    void disguisedHunterCarriesTheDisguiseName() throws Exception {
        class_3222 player = ModFixture.start();
        long seed = 0;
        // Searches upward from zero for the first seed whose fresh Random gives a float below 0.08
        // and then a true boolean.
        while (true) {
            Random probe = new Random(seed);
            if (probe.nextFloat() < 0.08f && probe.nextBoolean()) {
                break;
            }
            seed++;
        }
        // Beldavel.RANDOM is reseeded with that seed, so its first float and boolean draws repeat
        // the probe's values. The test relies on the disguise roll drawing in that order.
        Beldavel.RANDOM.setSeed(seed);
        BeldavelStalker stalker = new BeldavelStalker();
        // The method is fetched with getDeclaredMethod and opened with setAccessible, then called
        // on the mod instance with the stalker and 4.
        Method disguise = Beldavel.class.getDeclaredMethod("maybeApplyHunterFriendDisguise", BeldavelStalker.class, int.class);
        disguise.setAccessible(true);
        disguise.invoke(ModFixture.mod(), stalker, 4);
        stalker.spawn(player, player.method_51469(), true);
        // Collects every BeldavelStalkerEntity in a box grown by 256 around the player's block.
        // Exactly one must exist, so the spawn produced a single hunter carrying the disguise.
        List<BeldavelStalkerEntity> hunters = player.method_51469().method_8390(BeldavelStalkerEntity.class,
                new class_238(player.method_24515()).method_1014(256), e -> true);
        assertEquals(1, hunters.size());
        assertEquals("GreyVisitor", hunters.get(0).method_5797().getString());
    }

    @Test
    void fakeRealityPlacesTheFakeExitThatLoopsBack() throws Exception {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("/peltnikvoid");
        ModFixture.LAUNCHER.handle("/peltniktest void_finale");
        // Ticks one at a time, for at most 600 ticks, until the fake-reality start message
        // arrives.
        for (int i = 0; i < 600 && !received(player, "beldavel.finale.fake_reality.start"); i++) {
            ModFixture.LAUNCHER.tick(1);
        }
        assertTrue(received(player, "beldavel.finale.fake_reality.start"));
        class_3218 world = player.method_51469();
        class_2338 gate = null;
        class_2338 center = player.method_24515();
        // Scans a 25×13×25 box around center. Every loop also tests gate == null, so the scan
        // stops at the first VOID_GATE_BLOCK in x, y, z order.
        for (int x = -12; x <= 12 && gate == null; x++) {
            for (int y = -6; y <= 6 && gate == null; y++) {
                for (int z = -12; z <= 12 && gate == null; z++) {
                    if (world.method_8320(center.method_10069(x, y, z)).method_27852(Beldavel.VOID_GATE_BLOCK)) {
                        gate = center.method_10069(x, y, z);
                    }
                }
            }
        }
        assertNotNull(gate, "no fake exit near " + center);
        BeldavelFriendEntity distorted = world.method_8390(BeldavelFriendEntity.class, new class_238(center).method_1014(24),
                e -> e.getFriendKey().equals("beldavel_distorted")).get(0);
        // The distorted friend's y is truncated to an int before it is compared with the gate's y.
        assertEquals((int) distorted.method_23318(), gate.method_10264(), "the gate stands at the room's floor spots");
        // Writes the friend into a new class_2487 and reads it into a fresh entity, as an unload
        // and reload would.
        BeldavelFriendEntity reloaded = new BeldavelFriendEntity(Beldavel.BELDAVEL_FRIEND, world);
        reloaded.method_5651(distorted.method_5647(new class_2487()));
        assertEquals("beldavel_distorted", reloaded.getFriendKey(), "the friend keeps its key over a chunk unload");
        // Puts the player back on the gate's centre before every tick, for up to 80 ticks, so the
        // loop trigger keeps seeing them on it.
        for (int i = 0; i < 80 && !received(player, "beldavel.finale.fake_exit.loop"); i++) {
            player.method_5814(gate.method_10263() + 0.5, gate.method_10264(), gate.method_10260() + 0.5);
            ModFixture.LAUNCHER.tick(1);
        }
        assertTrue(received(player, "beldavel.finale.fake_exit.loop"));
        // Compares against 2.2 squared (4.84), so after the loop the player must be more than 2.2
        // blocks from the gate's centre.
        assertTrue(player.method_19538().method_1028(gate.method_10263() + 0.5, gate.method_10264() + 0.5, gate.method_10260() + 0.5) > 2.2 * 2.2);
    }

    @Test
    void russianWatcherBookReadsInRussian() {
        class_3222 player = ModFixture.start();
        BeldavelPlayerLanguage.set(player, "ru_ru");
        class_3218 world = player.method_51469();
        class_2338 chest = player.method_24515().method_10069(3, 0, 0);
        world.method_8652(chest, class_2246.field_10034.method_9564(), 3);
        BeldavelLore.ensureWatcherLore(world, chest, player);
        class_1263 container = (class_1263) world.method_8321(chest);
        class_9301 pages = container.method_5438(0).method_57824(class_9334.field_49653);
        // The first page of the book in slot 0 must start with the Russian text. The page itself
        // is the failure message, so a wrong language shows up in the report.
        assertTrue(pages.comp_2422().get(0).comp_2460().startsWith("С вышки"), pages.comp_2422().get(0).comp_2460());
    }
}
