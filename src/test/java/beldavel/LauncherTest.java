/*
 * Drives the shared launcher through its text-line interface to check that console lines run mod
 * commands, report unknown ones, join and leave players, attack, move and tick the game, and that
 * "stop" writes the progress file. Both tests reuse ModFixture.LAUNCHER and its single
 * StringBuilder output, which keeps text from every earlier test, so each one clears it before
 * making its checks. Here handle answered true for every command line and false only for "stop".
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.SinglePlayerLauncher;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class LauncherTest {
    @Test
    void linesRunCommandsReportErrorsAndStopSaves() throws Exception {
        SinglePlayerLauncher launcher = ModFixture.LAUNCHER;
        Path save = Files.createTempDirectory("beldavel-launcher");
        launcher.startServer(save, "Launched");
        StringBuilder out = (StringBuilder) launcher.output();
        // The output buffer is shared across the whole run, so it is emptied after startup and the
        // contains checks see only lines produced by this test's commands.
        out.setLength(0);
        assertTrue(launcher.handle("/peltnikpc status"));
        assertTrue(out.toString().contains("[chat] Real-world scares: not chosen yet."), out.toString());
        assertTrue(launcher.handle("/nosuchcommand"));
        assertTrue(out.toString().contains("[error] no command called nosuchcommand"), out.toString());
        assertTrue(launcher.handle("/peltnikpc enable"));
        // "stop" is the one line expected to return false; the save folder must then hold
        // data/beldavel_progress.dat.
        assertFalse(launcher.handle("stop"));
        assertTrue(Files.exists(save.resolve("data/beldavel_progress.dat")));
    }

    // From the launcher's lines: the join lines, someplayer's fists on a creeper, walking onto the true Beldavel
    @Test
    void linesJoinLeaveAttackAndMoveThroughTheFinale() throws Exception {
        SinglePlayerLauncher launcher = ModFixture.LAUNCHER;
        StringBuilder out = (StringBuilder) launcher.output();
        // Cleared before startServer rather than after, so the join line for someplayer stays in
        // the buffer for the check below.
        out.setLength(0);
        launcher.startServer(Files.createTempDirectory("beldavel-launcher"), "someplayer");
        launcher.handle("join Alex");
        launcher.handle("leave Alex");
        for (String line : new String[] {"[chat] someplayer joined the game", "[chat] Alex joined the game", "[leave] Alex"}) {
            assertTrue(out.toString().contains(line), line);
        }
        launcher.handle("summon minecraft:creeper 1.5 64 0.5");
        // Twenty attack lines are the budget for the creeper to die before the kill line is looked
        // for.
        for (int i = 0; i < 20; i++) {
            launcher.handle("attack");
        }
        assertTrue(out.toString().contains("[chat] someplayer убил Kreepo"), out.toString());
        launcher.handle("/peltnikvoid");
        launcher.handle("/peltniktest void_finale");
        // The expected text is built from the same key as the game uses, so the check follows the
        // English text rather than the key.
        String completed = "[chat] " + class_2561.method_43471("beldavel.finale.completed").getString();
        // Runs at most 10000 rounds, stopping once the completion line appears; each round moves
        // the player onto every friend with key beldavel_norm that passes the filter near it, then
        // ticks once.
        for (int i = 0; i < 10000 && !out.toString().contains(completed); i++) {
            class_3222 player = launcher.player();
            for (BeldavelFriendEntity friend : player.method_51469().method_8390(BeldavelFriendEntity.class,
                    new class_238(player.method_24515()).method_1014(24), f -> f.getFriendKey().equals("beldavel_norm") && !f.method_5767())) {
                launcher.handle("move " + friend.method_23317() + " " + friend.method_23318() + " " + friend.method_23321());
            }
            launcher.handle("tick 1");
        }
        assertTrue(out.toString().contains(completed));
    }
}
