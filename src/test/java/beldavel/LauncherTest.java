package beldavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.SinglePlayerLauncher;
import org.junit.jupiter.api.Test;

class LauncherTest {
    @Test
    void linesRunCommandsReportErrorsAndStopSaves() throws Exception {
        SinglePlayerLauncher launcher = ModFixture.LAUNCHER;
        Path save = Files.createTempDirectory("beldavel-launcher");
        launcher.startServer(save, "Launched");
        StringBuilder out = (StringBuilder) launcher.output();
        out.setLength(0);
        assertTrue(launcher.handle("/peltnikpc status"));
        assertTrue(out.toString().contains("[chat] Real-world scares: not chosen yet."), out.toString());
        assertTrue(launcher.handle("/nosuchcommand"));
        assertTrue(out.toString().contains("[error] no command called nosuchcommand"), out.toString());
        assertTrue(launcher.handle("/peltnikpc enable"));
        assertFalse(launcher.handle("stop"));
        assertTrue(Files.exists(save.resolve("data/beldavel_progress.dat")));
    }
}
