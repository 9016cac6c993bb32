// Stand-in for Minecraft's BedBlock (net.minecraft.class_2244): using it sets the spawn point and sleeps at night.
package net.minecraft;

public class class_2244 extends class_2248 {
    public class_2244(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public boolean onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
            return false;
        }
        serverPlayer.setSpawnPoint(serverWorld.method_27983(), pos);
        long dayTime = Math.floorMod(serverWorld.method_8532(), 24000L);
        if (dayTime >= 12542L && dayTime <= 23459L) {
            serverPlayer.getStats().increment(class_3468.field_15419.method_14956(class_3468.field_15381), 1);
            // Skips the night for this one sleeper at once, while Minecraft waits until enough
            // players sleep.
            serverWorld.setTimeOfDay(serverWorld.method_8532() + (24000L - dayTime));
        }
        return true;
    }
}
