/*
 * Runs the mod's gameplay rules on the shared launcher: each test starts a fresh server and player
 * through ModFixture, then drives time, position, chat and commands and checks received messages,
 * saved progress, payload lines in the shared output, heard sounds and world blocks. Helpers
 * collect translation keys nested in messages, tick while turning the player, set the day clock
 * and record sounds through a server listener. Tests that read output first note its length and
 * read only what follows, because the buffer keeps lines from earlier tests. Several tests assign
 * progress fields directly to skip ahead in the story.
 */
package beldavel;

import static beldavel.ModFixture.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.launch.SinglePlayerLauncher;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1548;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8828;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ProgressionTest {
    private static final SinglePlayerLauncher GAME = ModFixture.LAUNCHER;

    /**
     * Returns the first received message, in getMessages order, whose key tree holds a key
     * starting with the prefix, or null when none does.
     */
    private static class_2561 find(class_3222 player, String keyPrefix) {
        for (class_2561 message : player.getMessages()) {
            if (keys(message).stream().anyMatch(k -> k.startsWith(keyPrefix))) {
                return message;
            }
        }
        return null;
    }

    /**
     * Collects keys depth-first: the text's own key when its content is class_2588, then keys
     * found in translatable arguments, then each sibling's keys. Arguments that are not text, such
     * as numbers, add nothing. Example: a "beldavel.chat.format" message whose argument is
     * "beldavel.chat.hello.2" yields both keys.
     */
    private static List<String> keys(class_2561 text) {
        List<String> found = new ArrayList<>();
        if (text.method_10851() instanceof class_2588 translatable) {
            found.add(translatable.method_11022());
            for (Object arg : translatable.method_11023()) {
                if (arg instanceof class_2561 inner) {
                    found.addAll(keys(inner));
                }
            }
        }
        text.method_10855().forEach(sibling -> found.addAll(keys(sibling)));
        return found;
    }

    /** True when a message received, one of its arguments or siblings, is the translation key. */
    private static boolean received(class_3222 player, String key) {
        // Needs an exact key, unlike find, which matches a prefix.
        return player.getMessages().stream().anyMatch(m -> keys(m).contains(key));
    }

    /** True when Beldavel said a plain (untranslated) line in chat. */
    private static boolean saidLiteral(class_3222 player) {
        // Matches only "beldavel.chat.format" messages whose first argument is text with
        // class_8828 content instead of a translation.
        return player.getMessages().stream().anyMatch(m -> m.method_10851() instanceof class_2588 format
                && format.method_11022().equals("beldavel.chat.format")
                && format.method_11023()[0] instanceof class_2561 line && line.method_10851() instanceof class_8828);
    }

    /** The player places a bed two blocks east and uses it: the spawn point is set. */
    private static void sleepSpot(class_3222 player) {
        // The target is the spot two blocks east and one below the player's position; the first
        // use places the bed on it, the second, one block higher, uses the placed bed.
        class_2338 ground = player.method_24515().method_10069(2, -1, 0);
        GAME.handle("hold minecraft:red_bed");
        GAME.handle("use " + ground.method_10263() + " " + ground.method_10264() + " " + ground.method_10260());
        GAME.handle("use " + ground.method_10263() + " " + (ground.method_10264() + 1) + " " + ground.method_10260());
        // A bed that could not be placed or used leaves method_26280 null and fails here, before
        // the caller relies on it.
        assertNotNull(player.method_26280());
    }

    private static void setDay(class_3222 player, int day, long timeOfDay) {
        // A day is 24000 ticks, computed in long; for example day 4 at 23900 sets 4 * 24000 +
        // 23900 = 119900, one hundred ticks before day 5 begins.
        player.method_51469().setTimeOfDay(day * 24000L + timeOfDay);
    }

    /** Ticks while the player looks around (so it is not AFK) until the condition holds; answers the ticks run. */
    private static int tickUntil(BooleanSupplier done, int max) {
        // The condition is checked before each tick, so one already true returns 0; callers assert
        // a value above 0 to require it became true by ticking. After max ticks a last check
        // returns max, otherwise -1, so tickUntil(() -> false, n) runs exactly n ticks.
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) {
                return i;
            }
            // The launcher's current player is fetched each round and turned by 7 before the tick.
            class_3222 player = GAME.player();
            player.method_36456(player.method_36454() + 7.0f);
            GAME.tick(1);
        }
        return done.getAsBoolean() ? max : -1;
    }

    private static List<class_3414> listenSounds() {
        List<class_3414> sounds = new ArrayList<>();
        // The listener stays on this server, and the returned list keeps filling as sounds play
        // while the test ticks.
        ModFixture.server().addListener(new MinecraftServer.Listener() {
            @Override
            public void onSound(class_1937 world, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
                sounds.add(sound);
            }
        });
        return sounds;
    }

    private static String output(int from) {
        // from is an output length noted earlier, so only text appended since then is returned.
        return ModFixture.output().substring(from);
    }

    // --- B: commands ---

    @Test
    void pcChoiceIsReportedAndSavedWithTheWorld() throws Exception {
        // The same save folder is started twice so the second server reads what "stop" wrote.
        Path save = Files.createTempDirectory("beldavel-pc");
        class_3222 player = ModFixture.start(save);
        GAME.handle("/peltnikpc enable");
        GAME.handle("/peltnikpc status");
        assertTrue(received(player, "beldavel.pc.system.enabled"));
        assertTrue(received(player, "beldavel.pc.system.status.enabled"));
        GAME.handle("stop");

        ModFixture.start(save);
        // The restarted server's world is searched by the first player's UUID; the old player
        // object serves only for that UUID.
        BeldavelProgressData.Entry saved = BeldavelProgressData.get(ModFixture.server().method_30002()).getOrCreate(player.method_5667());
        assertTrue(saved.pcAwareChoiceMade && saved.pcAwareEnabled && saved.pcAwarePromptShown);
    }

    @Test
    void cloneCommandSpawnsTheOwnersClone() {
        class_3222 player = ModFixture.start();
        GAME.handle("/clone");
        List<BeldavelCloneEntity> clones = player.method_51469().method_8390(BeldavelCloneEntity.class,
                new class_238(player.method_24515()).method_1014(64), e -> true);
        assertEquals(1, clones.size());
        assertEquals(player.method_5667(), clones.get(0).getOwnerUuid());
    }

    @Test
    void peltniktestForcesTheWatcherAndTheHomeTrail() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        GAME.handle("/peltniktest watcher");
        assertEquals(1, player.method_51469().method_8390(BeldavelStalkerEntity.class,
                new class_238(player.method_24515()).method_1014(96), e -> true).size());
        GAME.handle("/peltniktest home_trail");
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("[Debug] home trail triggered")));
        int paths = 0;
        class_2338 bed = player.method_26280();
        // Scans a 41 by 41 square centred on the bed, one level below it, counting field_10194
        // blocks; at least three are required.
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                if (player.method_51469().method_8320(bed.method_10069(x, -1, z)).method_27852(class_2246.field_10194)) {
                    paths++;
                }
            }
        }
        assertTrue(paths >= 3, "path blocks: " + paths);
    }

    // --- D: player events ---

    @Test
    void joiningIsAnnouncedInYellowToEveryone() {
        class_3222 player = ModFixture.start();
        // The joiner and the host must both receive the join line, coloured field_1054.
        class_3222 friend = ModFixture.server().join("Visitor", UUID.randomUUID());
        for (class_3222 online : List.of(player, friend)) {
            class_2561 line = online.getMessages().stream()
                    .filter(m -> m.getString().equals("Visitor joined the game")).findFirst().orElse(null);
            assertNotNull(line);
            assertEquals(class_124.field_1054, line.method_10866().getColor());
        }
    }

    @Test
    void chatKeywordsInEnglishAndRussianGetAHelloReply() {
        class_3222 player = ModFixture.start();
        for (String line : List.of("hello there", "привет")) {
            // Messages are cleared per line so find sees only the reply to this line, which must
            // carry one of hello keys 1 to 3.
            player.getMessages().clear();
            GAME.handle(line);
            class_2561 reply = find(player, "beldavel.chat.format");
            assertNotNull(reply, line);
            assertTrue(keys(reply).stream().anyMatch(k -> k.matches("beldavel\\.chat\\.hello\\.[123]")), keys(reply).toString());
        }
    }

    @Test
    void someplayerKillingACreeperIsToldToAllInGray() {
        class_3222 host = ModFixture.start();
        class_3222 killer = ModFixture.server().join("someplayer", UUID.randomUUID());
        class_3218 world = killer.method_51469();
        // The creeper is spawned one block from the killer, and the hit loop stops as soon as it
        // dies or after 100 hits.
        class_1548 creeper = class_1299.CREEPER.method_5883(world);
        creeper.method_5814(killer.method_23317() + 1, killer.method_23318(), killer.method_23321());
        world.method_8649(creeper);
        for (int i = 0; i < 100 && creeper.method_5805(); i++) {
            killer.method_7324(creeper);
        }
        for (class_3222 online : List.of(host, killer)) {
            class_2561 line = online.getMessages().stream()
                    .filter(m -> m.getString().equals("someplayer убил Kreepo")).findFirst().orElse(null);
            assertNotNull(line);
            // Both players must get the kill line coloured field_1080.
            assertEquals(class_124.field_1080, line.method_10866().getColor());
        }
    }

    // --- E: server-tick progression ---

    @Test
    void everyFifthDayTheDayAliveLineArrives() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        // Starting 100 ticks before day 5, the day_alive line must come within 400 ticks and carry
        // 5 as its first argument.
        setDay(player, 4, 23900);
        assertTrue(tickUntil(() -> received(player, "beldavel.system.day_alive"), 400) > 0);
        class_2561 line = find(player, "beldavel.system.day_alive");
        // The argument is compared as a boxed Integer, so a long or string 5 would not match.
        assertEquals(5, ((class_2588) line.method_10851()).method_11023()[0]);
    }

    @Test
    void afterTheFirstNightWithoutABedTheSleepHintComes() {
        class_3222 player = ModFixture.start();
        // No bed is set here; at day 1, tick 100, the hint must arrive within 1100 ticks and
        // firstNightPassed must be saved.
        setDay(player, 1, 100);
        assertTrue(tickUntil(() -> received(player, "beldavel.system.sleep_hint"), 1100) > 0);
        assertTrue(progress(player).firstNightPassed);
    }

    @Test
    void newPlayerGetsTheClickableConsentPrompt() {
        class_3222 player = ModFixture.start();
        // The prompt must not appear within the first 39 ticks and must appear by tick 41.
        GAME.tick(39);
        assertFalse(received(player, "beldavel.pc.prompt.title"));
        GAME.tick(2);
        assertTrue(received(player, "beldavel.pc.prompt.title"));
        assertTrue(received(player, "beldavel.pc.prompt.body"));
        class_2561 choice = find(player, "beldavel.pc.prompt.choice");
        List<String> commands = new ArrayList<>();
        // The click commands are read from the choice's siblings in order and must be exactly
        // enable then disable.
        for (class_2561 part : choice.method_10855()) {
            class_2558 click = part.method_10866().getClickEvent();
            if (click != null) {
                commands.add(click.method_10844());
            }
        }
        assertEquals(List.of("/peltnikpc enable", "/peltnikpc disable"), commands);
        assertTrue(progress(player).pcAwarePromptShown);
        // After choosing disable, 100 more ticks must not send the prompt title a second time.
        GAME.handle(commands.get(1));
        assertTrue(received(player, "beldavel.pc.system.disabled"));
        GAME.tick(100);
        assertEquals(1, player.getMessages().stream().filter(m -> keys(m).contains("beldavel.pc.prompt.title")).count());
    }

    @Test
    void paranoiaRisesAloneAtNightAndAt80TheHotbarGlitches() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        setDay(player, 2, 14000);
        // Alone at night on day 2, 401 ticks must raise paranoia from 0 to exactly 1.
        tickUntil(() -> false, 401);
        assertEquals(1, progress(player).paranoiaLevel);

        // Paranoia is jumped to 80; within 6000 ticks the hotbar must hide and a glitchType=0
        // payload must be logged.
        progress(player).paranoiaLevel = 80;
        int from = ModFixture.output().length();
        assertTrue(tickUntil(() -> BeldavelClient.isHotbarHidden(), 6000) > 0);
        assertTrue(output(from).contains("glitchType=0"));
    }

    @Test
    void calmPlayerHearsBreathingAndLaterDisc11() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        // At day 6, tick 1000, the field_14726 sound must play within 1000 ticks, then the
        // field_14654 sound within a further 12000.
        setDay(player, 6, 1000);
        List<class_3414> sounds = listenSounds();
        GAME.tick(1000);
        assertTrue(sounds.contains(class_3417.field_14726));
        assertTrue(tickUntil(() -> sounds.contains(class_3417.field_14654.comp_349()), 12000) > 0);
    }

    @Test
    void lateNightsAwayFromHomeBringLightningPopupsCorruptionAndATrench() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        // The player is put 200 along x from its bed, and day 200 at tick 13000 is set before the
        // listeners are attached.
        player.method_5814(player.method_23317() + 200, player.method_23318(), player.method_23321());
        player.method_5684(true); // late-game hunters would otherwise send the player back to its bed
        class_2338 at = player.method_24515();
        class_3218 world = player.method_51469();
        setDay(player, 200, 13000);
        List<class_1538> bolts = new ArrayList<>();
        // Collects every class_1538 entity spawned in the world while the test ticks.
        world.addListener(new class_1937.Listener() {
            @Override
            public void onEntitySpawned(class_1297 entity) {
                if (entity instanceof class_1538 bolt) {
                    bolts.add(bolt);
                }
            }
        });
        int from = ModFixture.output().length();
        // One-element arrays let the lambda set flags, since it can only capture effectively final
        // locals.
        boolean[] corrupted = new boolean[1];
        boolean[] trench = new boolean[1];
        assertTrue(tickUntil(() -> {
            // The 91 by 91 scan runs only when method_8510 is a multiple of 50, so its 8281
            // positions are not read on every tick.
            if (world.method_8510() % 50 == 0) {
                for (int x = -45; x <= 45; x++) {
                    for (int z = -45; z <= 45; z++) {
                        class_2680 grass = world.method_8320(at.method_10069(x, -1, z));
                        // A block one below counts as corrupted when it fails method_26215 and is
                        // not field_10219; a block two below that passes method_26215 counts as
                        // the trench.
                        corrupted[0] |= !grass.method_26215() && !grass.method_27852(class_2246.field_10219);
                        trench[0] |= world.method_8320(at.method_10069(x, -2, z)).method_26215();
                    }
                }
            }
            // All four signs must have appeared, in any order, within 80000 ticks.
            return !bolts.isEmpty() && output(from).contains("glitchType=2") && corrupted[0] && trench[0];
        }, 80000) > 0);
    }

    @Test
    void nearHomeAtStageOneATorchGoesOut() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        class_2338 bed = player.method_26280();
        class_3218 world = player.method_51469();
        // The field_10336 block is placed at offset (-3, 0, 2) from the bed; by day 7 it must be
        // gone or replaced within 40000 ticks.
        class_2338 torch = bed.method_10069(-3, 0, 2);
        world.method_8652(torch, class_2246.field_10336.method_9564(), 3);
        setDay(player, 7, 1000);
        assertTrue(tickUntil(() -> !world.method_8320(torch).method_27852(class_2246.field_10336), 40000) > 0);
    }

    @Test
    void afkPunishmentResetsProgressAndHidesTheHotbar() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        setDay(player, 1, 1000);
        // Ten ticks pass before progress is set, so the values below are not overwritten by
        // first-tick setup.
        GAME.tick(10);
        progress(player).paranoiaLevel = 30;
        progress(player).homePlaced = true;
        int from = ModFixture.output().length();
        // Plain GAME.tick is used here, without tickUntil's turning, so the player stays still for
        // up to 7000 ticks.
        for (int i = 0; i < 7000 && !received(player, "beldavel.afk.punish"); i++) {
            GAME.tick(1);
        }
        assertTrue(received(player, "beldavel.afk.punish"));
        assertFalse(progress(player).homePlaced);
        assertEquals(0, progress(player).paranoiaLevel);
        // The punishment must reset homePlaced and paranoia and send a glitch of type 2 lasting 4
        // ticks.
        assertTrue(output(from).contains("BeldavelGlitchPayload[glitchType=2, durationTicks=4]"));
        assertTrue(BeldavelClient.isHotbarHidden());
    }

    @Test
    void humansBreakThroughAndThePcIdentityIsSpoken() {
        // Seeded before the server starts, so the mod's random rolls come out the same on each
        // run.
        Beldavel.RANDOM.setSeed(7);
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        GAME.handle("/peltnikpc enable");
        setDay(player, 7, 1000);
        // First Beldavel must say a literal line within 100000 ticks, then a name or time event
        // within a further 120000.
        assertTrue(tickUntil(() -> saidLiteral(GAME.player()), 100000) > 0);
        assertTrue(tickUntil(() -> received(GAME.player(), "beldavel.pc.event.name")
                || received(GAME.player(), "beldavel.pc.event.time"), 120000) > 0);
    }

    @Test
    void multiplayerControlMakesThePlayerAttackAnother() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        // The player is moved 100 along x from its bed, and the other player is put 6 blocks away
        // in mode field_9220 on day 20.
        player.method_5814(player.method_23317() + 100, player.method_23318(), player.method_23321());
        player.method_5684(true); // hunters would otherwise send the player back to its bed mid-walk
        class_3222 other = ModFixture.server().join("Nearby", UUID.randomUUID());
        other.field_13974.setGameMode(class_1934.field_9220);
        other.method_5814(player.method_23317() + 6, player.method_23318(), player.method_23321());
        setDay(player, 20, 1000);
        player.setSprinting(true);
        assertTrue(tickUntil(() -> received(GAME.player(), "beldavel.multiplayer.control.start"), 100000) > 0);
        // Control must last at least 599 ticks after it starts, and the player must end closer
        // than 3 blocks, compared as squared distance 9.
        assertTrue(tickUntil(() -> received(GAME.player(), "beldavel.multiplayer.control.end"), 2000) >= 599);
        assertTrue(GAME.player().method_5858(other) < 3.0 * 3.0);
    }

    @Test
    void defeatingTheFinalBossUnlocksThePostgame() {
        class_3222 player = ModFixture.start();
        // A watcher is spawned first so the check below can show it is removed once the boss
        // counts as defeated.
        GAME.handle("/peltniktest watcher");
        progress(player).finalBossDefeated = true;
        // One tick after finalBossDefeated is set, every postgame flag, the book message and the
        // wake_up advancement must be in place.
        GAME.tick(1);
        assertTrue(progress(player).completedMainStory && progress(player).epilogueUnlocked && progress(player).epilogueBookGiven);
        assertTrue(received(player, "beldavel.epilogue.book.given"));
        assertTrue(player.method_14236().isDone(class_2960.method_60655("beldavel", "wake_up")));
        assertTrue(player.method_51469().method_8390(BeldavelStalkerEntity.class,
                new class_238(player.method_24515()).method_1014(96), e -> true).isEmpty());
    }

    // --- H: networking ---

    @Test
    void glitchPayloadTravelsAsBytesToTheClient() {
        ModFixture.start();
        int from = ModFixture.output().length();
        GAME.handle("/peltniktest paranoia_glitch");
        // The output line shows the channel id and the payload record with glitch type 0 and 8
        // ticks.
        assertTrue(output(from).contains("[payload] beldavel:trigger_glitch BeldavelGlitchPayload[glitchType=0, durationTicks=8]"));
        assertTrue(BeldavelClient.isHotbarHidden());
    }

    @Test
    void clientLanguageReachesTheServerOnJoin() {
        // The client language is set before joining so it is sent on join; finally puts back en_us
        // so later tests comparing English text still pass.
        GAME.client().method_1526().setLanguage("ru_ru");
        try {
            class_3222 player = ModFixture.start();
            assertEquals("ru_ru", BeldavelPlayerLanguage.resolve(player));
        } finally {
            GAME.client().method_1526().setLanguage("en_us");
        }
    }

    // --- rules the jobs rest on ---

    @Test
    void pcTestSpeaksTheRealIdentityOnlyWithConsent() {
        class_3222 player = ModFixture.start();
        GAME.handle("/peltnikpc test");
        // Without consent only the fallback keys may be spoken; after enable the real name or time
        // keys must appear.
        assertTrue(received(player, "beldavel.pc.event.fallback.name") || received(player, "beldavel.pc.event.fallback.time"));
        assertFalse(received(player, "beldavel.pc.event.name") || received(player, "beldavel.pc.event.time"));
        GAME.handle("/peltnikpc enable");
        GAME.handle("/peltnikpc test");
        assertTrue(received(player, "beldavel.pc.event.name") || received(player, "beldavel.pc.event.time"));
    }

    @Test
    void chatWithoutKeywordGetsRandomRepliesAndMultiplayerOnesOnlyWithOthersOnline() {
        class_3222 player = ModFixture.start();
        // Sixty lines with no keyword, made distinct by their index, with only one player online:
        // random replies come, multiplayer ones do not.
        for (int i = 0; i < 60; i++) {
            GAME.handle("nice weather " + i);
        }
        assertNotNull(find(player, "beldavel.chat.random."));
        assertNull(find(player, "beldavel.chat.multiplayer."));
        // After a second player joins, multiplayer replies must appear, and no hello reply may
        // come in either batch.
        ModFixture.server().join("Second", UUID.randomUUID());
        for (int i = 0; i < 60; i++) {
            GAME.handle("nice weather " + i);
        }
        assertNotNull(find(player, "beldavel.chat.multiplayer."));
        assertNull(find(player, "beldavel.chat.hello."));
    }

    @Test
    void otherPlayersKillingCreepersAreNotAnnounced() {
        class_3222 player = ModFixture.start();
        // The player here is named PlayerN, not someplayer, so killing the creeper must produce no
        // Kreepo line.
        class_1548 creeper = class_1299.CREEPER.method_5883(player.method_51469());
        creeper.method_5814(player.method_23317() + 1, player.method_23318(), player.method_23321());
        player.method_51469().method_8649(creeper);
        for (int i = 0; i < 100 && creeper.method_5805(); i++) {
            player.method_7324(creeper);
        }
        assertFalse(creeper.method_5805());
        assertTrue(player.getMessages().stream().noneMatch(m -> m.getString().contains("Kreepo")));
    }

    @Test
    void switchingToCreativeAfterTheFirstNightBringsWarningDebuffsAndAScreamer() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        setDay(player, 1, 1000);
        // The gamemode change comes after day 1 has started; one tick later the warning, both
        // effects and exactly one stalker within 16 are required.
        GAME.tick(5);
        player.field_13974.setGameMode(class_1934.field_9220);
        GAME.tick(1);
        assertTrue(received(player, "beldavel.system.creative_warning"));
        assertTrue(player.hasStatusEffect(class_1294.field_5919) && player.hasStatusEffect(class_1294.field_5911));
        assertEquals(1, player.method_51469().method_8390(BeldavelStalkerEntity.class,
                new class_238(player.method_24515()).method_1014(16), e -> true).size());
    }

    @Test
    void paranoiaFallsByDayAndStaysWithCompanyAtNight() {
        class_3222 player = ModFixture.start();
        sleepSpot(player);
        setDay(player, 2, 1000);
        progress(player).paranoiaLevel = 10;
        // By day with paranoia 10, 601 ticks must bring it to 8.
        tickUntil(() -> false, 601);
        assertEquals(8, progress(player).paranoiaLevel);
        class_3222 friend = ModFixture.server().join("Company", UUID.randomUUID());
        friend.method_5814(player.method_23317() + 3, player.method_23318(), player.method_23321());
        setDay(player, 2, 14000);
        // With company 3 blocks away at night, 401 ticks leave it at 8, while the lone-night test
        // gained 1 over the same count.
        tickUntil(() -> false, 401);
        assertEquals(8, progress(player).paranoiaLevel);
    }

    @Test
    void deepBelowTheOverworldTheVoidFogPulses() {
        class_3222 player = ModFixture.start();
        List<class_3414> sounds = listenSounds();
        GAME.tick(2);
        // At the start level the field_14564 sound must be absent; after moving to y -50 it must
        // play within 2 ticks.
        assertFalse(sounds.contains(class_3417.field_14564.comp_349()));
        player.method_5814(player.method_23317(), -50, player.method_23321());
        GAME.tick(2);
        assertTrue(sounds.contains(class_3417.field_14564.comp_349()));
    }

    @Test
    void glitchLastsAtLeastOneTick() {
        class_3222 player = ModFixture.start();
        GAME.tick(30);
        int from = ModFixture.output().length();
        // A duration of 0 is sent as 1, the hotbar hides at once and shows again after one tick.
        BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 0);
        assertTrue(output(from).contains("BeldavelGlitchPayload[glitchType=0, durationTicks=1]"));
        assertTrue(BeldavelClient.isHotbarHidden());
        GAME.tick(1);
        assertFalse(BeldavelClient.isHotbarHidden());
    }
}
