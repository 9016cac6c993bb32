/*
 * Mutable state for a footstep run: steps left, delay ticks and last yaw.
 */
package beldavel;

final class FootstepSequence {
    private int stepsLeft;
    private int delayTicks;
    private float lastYaw;

    FootstepSequence(int stepsLeft, int delayTicks, float lastYaw) {
        this.stepsLeft = Math.max(1, stepsLeft);
        this.delayTicks = Math.max(1, delayTicks);
        this.lastYaw = lastYaw;
    }

    int stepsLeft() {
        return stepsLeft;
    }

    void decrementSteps() {
        stepsLeft -= 1;
    }

    int delayTicks() {
        return delayTicks;
    }

    /**
     * Clamps to at least 1, like the constructor. decrementDelay and decrementSteps have no floor,
     * so a value of 1 drops to 0 and below.
     */
    void setDelayTicks(int delayTicks) {
        this.delayTicks = Math.max(1, delayTicks);
    }

    void decrementDelay() {
        delayTicks -= 1;
    }

    float lastYaw() {
        return lastYaw;
    }

    void setLastYaw(float lastYaw) {
        this.lastYaw = lastYaw;
    }
}
