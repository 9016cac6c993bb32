/*
 * Tracks one memory site by template id and position, with a 500-tick reminder countdown.
 */
package beldavel;

import net.minecraft.class_2338;

final class ActiveMemorySite {
    private final String templateId;
    private final class_2338 pos;
    private int reminderTicks;

    ActiveMemorySite(String templateId, class_2338 pos) {
        this.templateId = templateId;
        this.pos = pos.method_10062();
        this.reminderTicks = 500;
    }

    void tick() {
        reminderTicks -= 1;
    }

    /**
     * Becomes true after 500 tick calls since construction or refreshReminder; tick keeps lowering
     * the count below zero.
     */
    boolean shouldRemind() {
        return reminderTicks <= 0;
    }

    void refreshReminder() {
        reminderTicks = 500;
    }

    String templateId() {
        return templateId;
    }

    class_2338 pos() {
        return pos;
    }
}
