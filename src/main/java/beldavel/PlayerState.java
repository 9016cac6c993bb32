/*
 * Tracks whether a player has held still, fed by one update call per tick. Changes in horizontal
 * position and yaw between calls build or drain a calm counter that isCalm reads. The first call
 * compares against stored zeros.
 */
package beldavel;

import net.minecraft.class_3222;

public class PlayerState {
    private float lastYaw = 0;
    private float lastPitch = 0;
    private double lastX = 0;
    private double lastZ = 0;
    private int calmTicks = 0;
    private int notMovingTicks = 0;
    
    public void update(class_3222 player) {
        float currentYaw = player.method_36454();
        float currentPitch = player.method_36455();
        double currentX = player.method_23317();
        double currentZ = player.method_23321();
        
        float yawDiff = Math.abs(currentYaw - lastYaw);
        // Folds the yaw difference around the circle: last 350 and current 10 give 340, folded to
        // 20.
        if (yawDiff > 180) yawDiff = 360 - yawDiff;
        double moveDist = Math.sqrt((currentX - lastX) * (currentX - lastX) + (currentZ - lastZ) * (currentZ - lastZ));
        
        // Still means under 0.1 blocks of horizontal movement and under 5 degrees of yaw; pitch is
        // stored but not compared.
        if (moveDist < 0.1 && yawDiff < 5) {
            notMovingTicks++;
            // Calm builds only after 100 still calls, so isCalm first returns true on the 300th
            // consecutive still update. Any movement restarts that wait and drains calm by 5,
            // floored at 0.
            if (notMovingTicks > 100) {
                calmTicks++;
                if (calmTicks > 200) calmTicks = 200;
            }
        } else {
            notMovingTicks = 0;
            if (calmTicks > 0) {
                calmTicks -= 5;
                if (calmTicks < 0) calmTicks = 0;
            }
        }
        
        lastYaw = currentYaw;
        lastPitch = currentPitch;
        lastX = currentX;
        lastZ = currentZ;
    }
    
    public boolean isCalm() {
        return calmTicks >= 200;
    }
}
