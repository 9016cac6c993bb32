/*
 * Tracks a six-bit contact mask on a progress entry and turns it into text for an epilogue written
 * book. Five story sites each set one bit through awardPreFinalShard. Bit 3 is set only by
 * unlockAfterFinal, which also raises the end-of-story flags and sets contactUnlocked once all six
 * bits are present. maskedContact and fullContact render the parts from CONTACT_PARTS, and
 * createEpilogueBook puts that text on the book's last page. Each mutating method calls method_80
 * on the progress data only when something changed.
 */
package beldavel;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;

public final class BeldavelPostgameArg {
    /**
     * Bit i of contactShardMask stands for CONTACT_PARTS[i]; the index constants below must stay
     * under this count and match the row order of CONTACT_PARTS.
     */
    private static final int CONTACT_SHARD_COUNT = 6;
    private static final int SHARD_NAME_START = 0;
    private static final int SHARD_NAME_MIDDLE = 1;
    private static final int SHARD_NAME_END = 2;
    private static final int SHARD_AT = 3;
    private static final int SHARD_DOMAIN = 4;
    private static final int SHARD_SUFFIX = 5;
    private static final char[][] CONTACT_PARTS = new char[][]{{'j', 'a', 'n', 'e'}, {'d', 'o', 'e'}, {'x', 'y'}, {'@', 'm'}, {'a', 'i', 'l'}, {'.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'}};

    private BeldavelPostgameArg() {
    }

    public static boolean awardPreFinalShard(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId) {
        if (entry == null || siteId == null) {
            return false;
        }

        // Unknown site ids map to -1 and are rejected; no site maps to SHARD_AT.
        int shard = switch (siteId) {
            case "home_fragment" -> SHARD_NAME_START;
            case "survival_camp" -> SHARD_NAME_MIDDLE;
            case "friend_camp" -> SHARD_NAME_END;
            case "archive_cell" -> SHARD_DOMAIN;
            case "boundary_fault" -> SHARD_SUFFIX;
            default -> -1;
        };
        if (shard < 0) {
            return false;
        }

        // A repeat visit returns false because the bit is already set, so method_80 is not called
        // again.
        boolean changed = setShard(entry, shard);
        if (changed) {
            progress.method_80();
        }
        return changed;
    }

    /**
     * The entry must be non-null here, unlike in the other methods. Calling this again once
     * everything is set returns false.
     */
    public static boolean unlockAfterFinal(BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        boolean changed = false;
        if (!entry.completedMainStory) {
            entry.completedMainStory = true;
            changed = true;
        }
        if (!entry.nikitaRescued) {
            entry.nikitaRescued = true;
            changed = true;
        }
        if (!entry.epilogueUnlocked) {
            entry.epilogueUnlocked = true;
            changed = true;
        }

        changed |= setShard(entry, SHARD_AT);
        // This check relies on SHARD_AT having been set just above, so the two steps must stay in
        // this order; if any of the five site bits is missing, the contact stays locked.
        if (!entry.contactUnlocked && hasAllShards(entry.contactShardMask)) {
            entry.contactUnlocked = true;
            changed = true;
        }

        if (changed) {
            progress.method_80();
        }
        return changed;
    }

    public static String maskedContact(BeldavelProgressData.Entry entry) {
        // A null entry renders as an empty mask. Example: mask 1 gives part 0, then "_" twice for
        // parts 1 and 2, then "..." three times for parts 3 to 5.
        int mask = entry == null ? 0 : entry.contactShardMask;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < CONTACT_SHARD_COUNT; i++) {
            if ((mask & (1 << i)) != 0) {
                out.append(CONTACT_PARTS[i]);
            } else {
                out.append(i >= SHARD_AT ? "..." : "_");
            }
        }
        return out.toString();
    }

    public static String fullContact(BeldavelProgressData.Entry entry) {
        // Without the unlock flag the masked form is returned, even if all six bits happen to be
        // set.
        if (entry == null || !entry.contactUnlocked) {
            return maskedContact(entry);
        }

        StringBuilder out = new StringBuilder();
        for (char[] part : CONTACT_PARTS) {
            out.append(part);
        }
        return out.toString();
    }

    public static class_1799 createEpilogueBook(boolean russian, BeldavelProgressData.Entry entry) {
        String contact = fullContact(entry);
        // The third page picks its message from contactUnlocked; in both branches contact already
        // holds the full or masked text from fullContact.
        List<class_9262<String>> pages = russian ? List.of(
                class_9262.method_57137("Ты дошел до конца.\nПодмена больше не держит меня.\nЯ проснулся."),
                class_9262.method_57137("Спасибо, что собирал память,\nкогда мир пытался ее стереть."),
                class_9262.method_57137(entry != null && entry.contactUnlocked ? ("Если ты все еще помнишь этот мир,\nнапиши мне:\n" + contact) : ("Линия связи еще рвется.\nКонтакт неполный:\n" + contact))
        ) : List.of(
                class_9262.method_57137("You reached the end.\nThat imitation no longer holds me.\nI woke up."),
                class_9262.method_57137("Thank you for restoring memory\nwhile the world kept trying to erase it."),
                class_9262.method_57137(entry != null && entry.contactUnlocked ? ("If you still remember this world, write to me:\n" + contact) : ("The contact line is still broken.\nIncomplete trace:\n" + contact))
        );

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.epilogue.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(pages));
        return stack;
    }

    private static boolean setShard(BeldavelProgressData.Entry entry, int shardIndex) {
        // Returns true only when the bit was newly set.
        int bit = 1 << shardIndex;
        if ((entry.contactShardMask & bit) != 0) {
            return false;
        }
        entry.contactShardMask |= bit;
        return true;
    }

    private static boolean hasAllShards(int mask) {
        // required is 63, covering bits 0 to 5; any higher bits in the mask are ignored.
        int required = (1 << CONTACT_SHARD_COUNT) - 1;
        return (mask & required) == required;
    }
}
