package beldavel;

import java.util.List;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class ScratchTest {
    static class_3222 night(int day) {
        class_3222 player = ModFixture.start();
        ModFixture.LAUNCHER.handle("hold minecraft:red_bed");
        ModFixture.LAUNCHER.handle("use 3 63 0");
        ModFixture.LAUNCHER.handle("use 3 64 0");
        player.method_51469().setTimeOfDay(day * 24000L + 14000L);
        return player;
    }
    @Test
    void probe() {
        // assault clone
        class_3222 p = night(20);
        for (int i = 0; i < 5; i++) {
            int mark = ModFixture.output().length();
            ModFixture.LAUNCHER.handle("/clone");
            ModFixture.LAUNCHER.tick(200);
            System.out.println("CLONE " + ModFixture.output().substring(mark).replace("\n", " | "));
            p = ModFixture.LAUNCHER.player();
            ModFixture.LAUNCHER.tick(200);
        }
        // rush
        for (int i = 0; i < 10; i++) {
            p = night(1);
            ModFixture.LAUNCHER.handle("/beldavel");
            p.method_36457(90f);
            ModFixture.LAUNCHER.tick(40);
            List<BeldavelStalkerEntity> s = p.method_51469().method_8390(BeldavelStalkerEntity.class, new class_238(p.method_24515()).method_1014(96), e -> true);
            if (s.isEmpty()) { System.out.println("RUSH none"); continue; }
            p.method_5814(s.get(0).method_23317() + 5, 64, s.get(0).method_23321());
            int mark = ModFixture.output().length();
            ModFixture.LAUNCHER.tick(40);
            System.out.println("RUSH " + ModFixture.output().substring(mark).replace("\n", " | "));
        }
        // home boss outcomes
        for (int i = 0; i < 6; i++) {
            p = night(20);
            int mark = ModFixture.output().length();
            ModFixture.LAUNCHER.handle("/peltniktest home_boss");
            ModFixture.LAUNCHER.tick(80);
            System.out.println("HOMEBOSS " + ModFixture.output().substring(mark).replace("\n", " | "));
        }
    }
}
