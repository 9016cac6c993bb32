/*
 * Holds the mutable state of one finale sequence: a fixed anchor position and silence length, the
 * current stage with its own tick counter, UUIDs of spawned figures, and countdowns for the fake
 * figure, the fake chat and the fake exit. It also stores a book item with its slot and glitch
 * flags. It has no behaviour beyond counting. tick advances both counters and setStage restarts
 * the stage count, so a driver can read stageTicks after each tick to decide when to move on.
 * resetBookGlitch returns all four book fields to their starting values at once.
 */
package beldavel;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1799;
import net.minecraft.class_2338;

final class VoidFinaleScene {
    private final class_2338 anchor;
    private final int silenceTicks;

    /**
     * Starts at SILENCE; only setStage changes it, and every change also zeroes stageTicks.
     */
    private VoidFinaleStage stage;
    private int stageTicks;
    private int totalTicks;

    /**
     * All figure UUIDs and the position fields stay null until their setters are called, so
     * readers must handle null.
     */
    private UUID distortedBeldavelId;

    private UUID fakeBeldavelId;
    private int fakeBeldavelLife;
    private int fakeBeldavelCooldown;

    private UUID trueBeldavelId;
    private int trueBeldavelDelay;

    private int fakeChatTicks;
    private class_2338 fakeExitPos;
    private int fakeExitCooldown;

    private int bookSlot;
    private class_1799 bookBackup;
    private int bookGlitchTicks;
    private boolean bookHidden;

    private UUID trioMironId;
    private UUID trioIvanId;
    private UUID trioSergeyId;
    private UUID trioBeldavelId;
    /**
     * Starts at 0 and changes only through setTrueFoundCount; nothing here limits its range.
     */
    private int trueFoundCount;

    private class_2338 returnGatePos;

    VoidFinaleScene(class_2338 anchor, int silenceTicks) {
        this.anchor = anchor.method_10062();
        this.silenceTicks = silenceTicks;
        this.stage = VoidFinaleStage.SILENCE;
        this.stageTicks = 0;
        this.totalTicks = 0;
        this.fakeBeldavelLife = 0;
        // The fake figure's countdown starts at 60 rather than 0, so it is not ready on the first
        // tick. Its life counter starts at 0.
        this.fakeBeldavelCooldown = 60;
        // nextInt(201) yields 0 to 200, so the delay falls in 400 to 600 inclusive. For example, a
        // draw of 137 gives 537.
        this.trueBeldavelDelay = 400 + ThreadLocalRandom.current().nextInt(201);
        this.fakeChatTicks = 45;
        this.fakeExitCooldown = 0;
        // -1 means no slot has been recorded. resetBookGlitch restores this same value.
        this.bookSlot = -1;
        // field_8037 stands in for "no item" instead of null, matching setBookBackup, so
        // bookBackup never returns null.
        this.bookBackup = class_1799.field_8037;
        this.bookGlitchTicks = 0;
        this.bookHidden = false;
        this.trueFoundCount = 0;
    }

    /**
     * Adds one to both counters per call. totalTicks is never reset, while stageTicks restarts
     * whenever setStage runs.
     */
    void tick() {
        totalTicks++;
        stageTicks++;
    }

    /**
     * Zeroes stageTicks even when the same stage is set again, which restarts any timing based on
     * it.
     */
    void setStage(VoidFinaleStage stage) {
        this.stage = stage;
        this.stageTicks = 0;
    }

    VoidFinaleStage stage() {
        return stage;
    }

    int stageTicks() {
        return stageTicks;
    }

    class_2338 anchor() {
        return anchor;
    }

    int silenceTicks() {
        return silenceTicks;
    }

    UUID distortedBeldavelId() {
        return distortedBeldavelId;
    }

    void setDistortedBeldavelId(UUID id) {
        this.distortedBeldavelId = id;
    }

    UUID fakeBeldavelId() {
        return fakeBeldavelId;
    }

    void setFakeBeldavelId(UUID id) {
        this.fakeBeldavelId = id;
    }

    int fakeBeldavelLife() {
        return fakeBeldavelLife;
    }

    void setFakeBeldavelLife(int life) {
        this.fakeBeldavelLife = life;
    }

    int fakeBeldavelCooldown() {
        return fakeBeldavelCooldown;
    }

    void setFakeBeldavelCooldown(int cooldown) {
        this.fakeBeldavelCooldown = cooldown;
    }

    UUID trueBeldavelId() {
        return trueBeldavelId;
    }

    void setTrueBeldavelId(UUID id) {
        this.trueBeldavelId = id;
    }

    int trueBeldavelDelay() {
        return trueBeldavelDelay;
    }

    void setTrueBeldavelDelay(int delay) {
        this.trueBeldavelDelay = delay;
    }

    int fakeChatTicks() {
        return fakeChatTicks;
    }

    void setFakeChatTicks(int fakeChatTicks) {
        this.fakeChatTicks = fakeChatTicks;
    }

    class_2338 fakeExitPos() {
        return fakeExitPos;
    }

    void setFakeExitPos(class_2338 fakeExitPos) {
        this.fakeExitPos = fakeExitPos;
    }

    int fakeExitCooldown() {
        return fakeExitCooldown;
    }

    void setFakeExitCooldown(int fakeExitCooldown) {
        this.fakeExitCooldown = fakeExitCooldown;
    }

    int bookSlot() {
        return bookSlot;
    }

    void setBookSlot(int bookSlot) {
        this.bookSlot = bookSlot;
    }

    class_1799 bookBackup() {
        return bookBackup;
    }

    void setBookBackup(class_1799 bookBackup) {
        // Maps null to field_8037 so callers of bookBackup need no null check.
        this.bookBackup = bookBackup == null ? class_1799.field_8037 : bookBackup;
    }

    int bookGlitchTicks() {
        return bookGlitchTicks;
    }

    void setBookGlitchTicks(int bookGlitchTicks) {
        this.bookGlitchTicks = bookGlitchTicks;
    }

    boolean bookHidden() {
        return bookHidden;
    }

    void setBookHidden(boolean bookHidden) {
        this.bookHidden = bookHidden;
    }

    /**
     * Puts the four book fields back to exactly the constructor's initial values.
     */
    void resetBookGlitch() {
        this.bookSlot = -1;
        this.bookBackup = class_1799.field_8037;
        this.bookGlitchTicks = 0;
        this.bookHidden = false;
    }

    UUID trioMironId() {
        return trioMironId;
    }

    void setTrioMironId(UUID trioMironId) {
        this.trioMironId = trioMironId;
    }

    UUID trioIvanId() {
        return trioIvanId;
    }

    void setTrioIvanId(UUID trioIvanId) {
        this.trioIvanId = trioIvanId;
    }

    UUID trioSergeyId() {
        return trioSergeyId;
    }

    void setTrioSergeyId(UUID trioSergeyId) {
        this.trioSergeyId = trioSergeyId;
    }

    UUID trioBeldavelId() {
        return trioBeldavelId;
    }

    void setTrioBeldavelId(UUID trioBeldavelId) {
        this.trioBeldavelId = trioBeldavelId;
    }

    int trueFoundCount() {
        return trueFoundCount;
    }

    void setTrueFoundCount(int trueFoundCount) {
        this.trueFoundCount = trueFoundCount;
    }

    class_2338 returnGatePos() {
        return returnGatePos;
    }

    void setReturnGatePos(class_2338 returnGatePos) {
        this.returnGatePos = returnGatePos;
    }
}
