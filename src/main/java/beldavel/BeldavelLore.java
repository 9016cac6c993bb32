/*
 * Places story books into storage near a world position and picks English or Russian text from the
 * player's language. Each public entry point builds a book and pairs it with a matcher that
 * recognises earlier copies by item type and title. It then scans nearby block entities: the
 * nearest container already holding a matching book wins, otherwise the nearest container with a
 * free slot. Inside the chosen container only one copy is kept and duplicates are removed. Except
 * on the lore-loot path, failing to find a container leads to building a chest on nearby ground.
 */
package beldavel;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3499;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;

/**
 * Static-only holder for the lore placement logic; the private constructor blocks instantiation.
 */
public final class BeldavelLore {
    private BeldavelLore() {
    }

    /**
     * Passes a null player, so the language is whatever the resolver returns for no player.
     */
    public static void ensureLoreLoot(class_3218 world, class_2338 origin) {
        ensureLoreLoot(world, origin, null);
    }

    public static void ensureLoreLoot(class_3218 world, class_2338 origin, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 loreBook = createLoreBook(language);
        // Searches 20 blocks out horizontally and from 6 below to 28 above the origin, replacing
        // any book it finds. The boolean result is not checked, so if no container in range
        // qualifies, nothing is placed.
        insertIntoNearbyContainer(world, origin, loreBook, BeldavelLore::isLoreBook, true, 20, -6, 28);
    }

    public static void ensureWatcherLore(class_3218 world, class_2338 origin) {
        // Uses a fixed language string without the "ru" prefix, so this overload always produces
        // the English pages.
        class_1799 watcherBook = createWatcherBook("en_us");
        boolean inserted = insertIntoNearbyContainer(world, origin, watcherBook, BeldavelLore::isWatcherBook, true, 20, -6, 28);
        if (!inserted) {
            placeFallbackChest(world, origin, watcherBook);
        }
    }

    public static void ensureWatcherLore(class_3218 world, class_2338 origin, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 watcherBook = createWatcherBook(language);
        // Same search box and replace-any-book behaviour as the lore loot, but a failed insert
        // falls through to building a chest.
        boolean inserted = insertIntoNearbyContainer(world, origin, watcherBook, BeldavelLore::isWatcherBook, true, 20, -6, 28);
        if (!inserted) {
            placeFallbackChest(world, origin, watcherBook);
        }
    }

    public static void ensureMemoryStructureLore(class_3218 world, class_2338 origin, String templateId) {
        ensureMemoryStructureLore(world, origin, templateId, null);
    }

    public static void ensureMemoryStructureLore(class_3218 world, class_2338 origin, String templateId, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 book = createMemoryStructureBook(templateId, language);
        // A null book means the template id has no text, and the method leaves the world
        // untouched.
        if (book == null) {
            return;
        }
        // Builds the matcher around the same template id that titled the book, so only copies for
        // this template count as "own" copies.
        Predicate<class_1799> matcher = stack -> isMemoryStructureBook(stack, templateId);
        int radius = resolveMemorySearchRadius(world, templateId);
        // Memory books never evict unrelated books. The radius follows the template's footprint,
        // and the vertical window runs from 8 below to 20 above.
        boolean inserted = insertIntoNearbyContainer(world, origin, book, matcher, false, radius, -8, 20);
        if (!inserted) {
            placeFallbackChest(world, origin, book);
        }
    }

    public static void ensureOverworldMemoryLore(class_3218 world, class_2338 origin, String templateId, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 book = createOverworldMemoryBook(templateId, language);
        if (book == null) {
            return;
        }
        Predicate<class_1799> matcher = stack -> isOverworldMemoryBook(stack, templateId);
        // Only one hard-coded template id clears other books from the chosen container. All other
        // overworld sites leave foreign books in place.
        boolean replaceAnyExistingBook = "home_nikita".equals(templateId);
        boolean inserted = insertIntoNearbyContainer(world, origin, book, matcher, replaceAnyExistingBook, 22, -8, 22);
        if (!inserted) {
            placeFallbackChest(world, origin, book);
        }
    }

    // Prefers the nearest container already holding a matching book, otherwise the nearest one with a free slot.
    private static boolean insertIntoNearbyContainer(
        class_3218 world,
        class_2338 origin,
        class_1799 stack,
        Predicate<class_1799> ownBookMatcher,
        boolean replaceAnyExistingBook,
        int horizontalRadius,
        int minYOffset,
        int maxYOffset
    ) {
        // Two separate candidates are tracked. One is the closest container that already has a
        // matching book (or any book when replacing); the other is the closest container with at
        // least one empty slot.
        class_1263 nearestBookContainer = null;
        class_2586 nearestBookEntity = null;
        double nearestBookDistance = Double.MAX_VALUE;

        class_1263 nearestEmptyContainer = null;
        class_2586 nearestEmptyEntity = null;
        double nearestEmptyDistance = Double.MAX_VALUE;

        // Scans a box of (2r+1)² columns by (maxY−minY+1) layers. With r=20 and offsets −6..28,
        // that is 41×41×35 = 58835 positions, each probing for a block entity.
        for (int y = minYOffset; y <= maxYOffset; y++) {
            for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
                for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2586 blockEntity = world.method_8321(pos);
                    if (!(blockEntity instanceof class_1263 container)) {
                        continue;
                    }

                    // The distance is used only for comparison against the best found so far, so
                    // its unit does not affect which container wins.
                    double distance = pos.method_10262(origin);
                    // The strict less-than means that among equally distant containers, the first
                    // one scanned (lowest y, then x, then z) is kept. The same container can win
                    // both categories.
                    if (findBookSlot(container, ownBookMatcher, replaceAnyExistingBook) >= 0 && distance < nearestBookDistance) {
                        nearestBookDistance = distance;
                        nearestBookContainer = container;
                        nearestBookEntity = blockEntity;
                    }

                    if (findEmptySlot(container) >= 0 && distance < nearestEmptyDistance) {
                        nearestEmptyDistance = distance;
                        nearestEmptyContainer = container;
                        nearestEmptyEntity = blockEntity;
                    }
                }
            }
        }

        // A container with an existing matching book is preferred even if an empty-slot container
        // is closer. This refreshes the old copy instead of scattering new ones.
        if (nearestBookContainer != null && nearestBookEntity != null) {
            return upsertLoreBook(nearestBookContainer, nearestBookEntity, stack, ownBookMatcher, replaceAnyExistingBook);
        }

        if (nearestEmptyContainer != null && nearestEmptyEntity != null) {
            return upsertLoreBook(nearestEmptyContainer, nearestEmptyEntity, stack, ownBookMatcher, replaceAnyExistingBook);
        }

        return false;
    }

    // Keeps a single copy of the book: duplicates are cleared and, if requested, every other book too.
    private static boolean upsertLoreBook(
        class_1263 container,
        class_2586 blockEntity,
        class_1799 stack,
        Predicate<class_1799> ownBookMatcher,
        boolean replaceAnyExistingBook
    ) {
        // Example with replace on and slots [empty, other book, own, own]: the first pass records
        // empty 0, book 1, lore 2 and clears slot 3. Slot 2 becomes the target, and the second
        // pass clears slot 1.
        int firstLoreSlot = -1;
        int firstBookSlot = -1;
        int firstEmptySlot = -1;
        boolean changed = false;

        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 current = container.method_5438(i);
            if (current.method_7960()) {
                if (firstEmptySlot < 0) {
                    firstEmptySlot = i;
                }
                continue;
            }

            // Matching is checked before the generic book test, so the container's own copies
            // never count as the "other book" slot to overwrite.
            if (ownBookMatcher.test(current)) {
                if (firstLoreSlot < 0) {
                    firstLoreSlot = i;
                } else {
                    container.method_5447(i, class_1799.field_8037);
                    changed = true;
                }
                continue;
            }

            // Only the first unrelated book of either book type is remembered, and only when
            // replacing is allowed.
            if (replaceAnyExistingBook && firstBookSlot < 0 && (current.method_31574(class_1802.field_8674) || current.method_31574(class_1802.field_8360))) {
                firstBookSlot = i;
            }
        }

        // Priority order: the existing own copy, then an unrelated book if replacing, then the
        // first empty slot, then the unrelated-book slot. The last is still −1 when replacing is
        // off or no book was seen.
        int targetSlot;
        if (firstLoreSlot >= 0) {
            targetSlot = firstLoreSlot;
        } else if (replaceAnyExistingBook && firstBookSlot >= 0) {
            targetSlot = firstBookSlot;
        } else if (firstEmptySlot >= 0) {
            targetSlot = firstEmptySlot;
        } else {
            targetSlot = firstBookSlot;
        }

        // −1 means the container is full and has nothing the caller may overwrite, so nothing
        // changes and the caller sees failure.
        if (targetSlot < 0) {
            return false;
        }

        // Every remaining book of either type is removed, leaving the target slot as the only book
        // in the container.
        if (replaceAnyExistingBook) {
            for (int i = 0; i < container.method_5439(); i++) {
                if (i == targetSlot) {
                    continue;
                }
                class_1799 current = container.method_5438(i);
                if (current.method_31574(class_1802.field_8674) || current.method_31574(class_1802.field_8360)) {
                    container.method_5447(i, class_1799.field_8037);
                    changed = true;
                }
            }
        }

        // The target slot is always overwritten, even when it already held an identical copy, so
        // newer page text replaces older text.
        container.method_5447(targetSlot, stack.method_7972());
        changed = true;

        if (changed) {
            // Notifies the block entity of the content change after the edits above.
            blockEntity.method_5431();
        }

        return true;
    }

    /**
     * Returns the first slot that holds an own copy or, when includeAnyBook is set, any book of
     * the two types. It returns −1 otherwise. The scan only needs to know whether such a slot
     * exists.
     */
    private static int findBookSlot(class_1263 container, Predicate<class_1799> ownBookMatcher, boolean includeAnyBook) {
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 current = container.method_5438(i);
            if (ownBookMatcher.test(current)) {
                return i;
            }
            if (includeAnyBook && (current.method_31574(class_1802.field_8674) || current.method_31574(class_1802.field_8360))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first slot whose stack reports empty, or −1 if every slot is occupied.
     */
    private static int findEmptySlot(class_1263 container) {
        for (int i = 0; i < container.method_5439(); i++) {
            if (container.method_5438(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    // Searches outward ring by ring for a free spot on solid ground and places a chest holding the book.
    private static boolean placeFallbackChest(class_3218 world, class_2338 origin, class_1799 stack) {
        // Rings run from 2 to 12 blocks out, so the origin's own column and its immediate
        // neighbours are never used. The first acceptable spot in the nearest ring wins.
        for (int radius = 2; radius <= 12; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the perimeter of each square. Ring r contains 8r columns; for
                    // example, ring 2 has 16.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    // Within each column, positions are tried from 6 below to 14 above the origin,
                    // lowest first. The chest therefore tends to sit at the lowest free spot with
                    // ground under it.
                    for (int y = -6; y <= 14; y++) {
                        class_2338 pos = origin.method_10069(dx, y, dz);
                        class_2338 below = pos.method_10074();
                        class_2338 above = pos.method_10084();
                        // Needs two replaceable blocks stacked, the spot itself and the one above
                        // it, so the chest has clearance.
                        if (!isReplaceable(world, pos) || !isReplaceable(world, above)) {
                            continue;
                        }
                        // The block underneath must not be air and must pass the second state
                        // check. This keeps the chest from floating.
                        if (world.method_8320(below).method_26215() || !world.method_8320(below).method_51366()) {
                            continue;
                        }

                        // The chest is set first and its block entity fetched afterwards. If the
                        // fetched entity is not a container or has no free slot, the loop moves on
                        // to the next position.
                        world.method_8652(pos, class_2246.field_10034.method_9564(), 3);
                        class_2586 be = world.method_8321(pos);
                        if (be instanceof class_1263 container) {
                            int slot = findEmptySlot(container);
                            if (slot >= 0) {
                                container.method_5447(slot, stack.method_7972());
                                be.method_5431();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private static String resolvePlayerLanguage(class_3222 player) {
        return BeldavelPlayerLanguage.resolve(player);
    }

    /**
     * A position counts as replaceable if any one of three block-state checks holds.
     */
    private static boolean isReplaceable(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26215()
            || world.method_8320(pos).method_45474()
            || world.method_8320(pos).method_51176();
    }

    private static class_1799 createLoreBook(String language) {
        // Russian is chosen when the language starts with "ru" in any letter case (for example
        // "ru_RU"). A null or other language gives English.
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        List<class_9262<String>> pages = russian
            ? List.of(
            class_9262.method_57137("Меня звали Никита.\nРаньше это был просто мир:\nдом, шахта, ночь, утро."),
            class_9262.method_57137("Потом появились мелочи.\nЛишний шаг за спиной.\nПовторяющийся звук.\nПауза там, где ее не должно быть."),
            class_9262.method_57137("Я начал путать обычную тишину\nс чем-то живым.\nБудто кто-то видел меня первым."),
            class_9262.method_57137("Если ты это читаешь,\nзначит здесь еще остались\nне только злость и шум.")
        )
            : List.of(
            class_9262.method_57137("My name was Nikita.\nThis world used to be simple:\nhome, mine, night, morning."),
            class_9262.method_57137("Then the small things started.\nAn extra step behind me.\nA sound repeating twice.\nSilence in the wrong place."),
            class_9262.method_57137("I began to confuse normal quiet\nwith something alive.\nLike something always saw me first."),
            class_9262.method_57137("If you found this,\nthen not everything here\nhas turned into rage.")
        );
        class_1799 stack = new class_1799(class_1802.field_8674);
        // The title is a translatable key, and isLoreBook compares against the same key. Changing
        // the key in one place only would stop existing copies from being recognised.
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.lore.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(pages));
        return stack;
    }

    private static class_1799 createWatcherBook(String language) {
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        List<class_9262<String>> pages = russian
            ? List.of(
            class_9262.method_57137("\u0421 \u0432\u044b\u0448\u043a\u0438 \u0432\u0438\u0434\u043d\u043e, \u043a\u0430\u043a \u0438\u0433\u0440\u043e\u043a\u0438 \u0441\u0442\u0440\u043e\u044f\u0442 \u0438 \u0443\u0445\u043e\u0434\u044f\u0442.\n\u041e\u043d\u0438 \u043c\u043e\u0433\u0443\u0442 \u0437\u0430\u043a\u0440\u044b\u0442\u044c \u0438\u0433\u0440\u0443.\n\u042f \u043d\u0435 \u043c\u043e\u0433."),
            class_9262.method_57137("\u041f\u043e\u0434\u043c\u0435\u043d\u0430 \u0445\u043e\u0442\u0435\u043b\u0430, \u0447\u0442\u043e\u0431\u044b \u044f\n\u043f\u0443\u0442\u0430\u043b \u0434\u0440\u0443\u0437\u0435\u0439 \u0441 \u0432\u0440\u0430\u0433\u0430\u043c\u0438\n\u0438 \u0432\u0435\u0440\u0438\u043b \u0442\u043e\u043b\u044c\u043a\u043e \u0431\u043e\u043b\u0438."),
            class_9262.method_57137("\u0415\u0441\u043b\u0438 \u0442\u044b \u0447\u0438\u0442\u0430\u0435\u0448\u044c \u044d\u0442\u043e,\n\u0437\u043d\u0430\u0447\u0438\u0442 \u0432\u043e \u043c\u043d\u0435 \u0435\u0449\u0435 \u0435\u0441\u0442\u044c \u0442\u043e\u0442,\n\u043a\u0442\u043e \u043f\u043e\u043c\u043d\u0438\u0442 \u0438\u043c\u044f \u041d\u0438\u043a\u0438\u0442\u0430.")
        )
            : List.of(
            class_9262.method_57137("From the tower I watched players build and leave.\nThey could close the game.\nI could not."),
            class_9262.method_57137("The imitation wanted me\nto confuse friends with enemies\nand trust only pain."),
            class_9262.method_57137("If you are reading this,\nthere is still a part of me\nthat remembers the name Nikita.")
        );
        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.watch.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(pages));
        return stack;
    }

    /**
     * Only five template ids have text; any other id returns null, which the caller treats as "no
     * book for this template".
     */
    private static class_1799 createMemoryStructureBook(String templateId, String language) {
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        String text;
        if ("memory1".equals(templateId)) {
            text = russian
                ? "\u042d\u0442\u043e \u0431\u044b\u043b\u043e \u043d\u0430\u0447\u0430\u043b\u043e: \u043a\u0440\u0438\u0432\u043e\u0439 \u0434\u043e\u043c, \u043d\u0435\u0440\u043e\u0432\u043d\u044b\u0439 \u043f\u043e\u043b, \u043d\u043e \u0441\u043f\u043e\u043a\u043e\u0439\u043d\u0430\u044f \u0433\u043e\u043b\u043e\u0432\u0430. \u0422\u043e\u0433\u0434\u0430 \u0438\u0433\u0440\u0430 \u0435\u0449\u0435 \u043b\u0435\u0447\u0438\u043b\u0430."
                : "That was the beginning: a crooked house, uneven floor, but a calm mind. Back then the game still healed.";
        } else if ("memory2".equals(templateId)) {
            text = russian
                ? "\u041a\u0430\u043c\u0435\u043d\u044c, \u043f\u0435\u0447\u043a\u0430, \u043d\u043e\u0447\u044c, \u0433\u043e\u043b\u043e\u0434. \u041e\u0431\u044b\u0447\u043d\u043e\u0435 \u0432\u044b\u0436\u0438\u0432\u0430\u043d\u0438\u0435. \u0421\u0430\u043c\u043e\u0435 \u0436\u0438\u0432\u043e\u0435 \u0432\u0440\u0435\u043c\u044f \u0438\u0437 \u0432\u0441\u0435\u0445."
                : "Stone, furnace, night, hunger. Ordinary survival. The most alive I had ever felt.";
        } else if ("memory3".equals(templateId)) {
            text = russian
                ? "\u042f \u0443\u0447\u0438\u043b\u0441\u044f \u0441\u0442\u0440\u043e\u0438\u0442\u044c \u0438 \u0437\u0432\u0430\u043b \u0434\u0440\u0443\u0437\u0435\u0439 \u0432 \u043c\u0438\u0440. \u0417\u0434\u0435\u0441\u044c \u0435\u0449\u0435 \u0441\u043b\u044b\u0448\u0435\u043d \u043d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0433\u043e\u043b\u043e\u0441, \u0431\u0435\u0437 \u0437\u043b\u043e\u0441\u0442\u0438."
                : "I learned to build and invited friends into my world. A normal voice still exists here, without rage.";
        } else if ("memory4fake".equals(templateId)) {
            text = russian
                ? "\u041f\u043e\u0434\u043c\u0435\u043d\u0430 \u0448\u0435\u043f\u0447\u0435\u0442, \u0447\u0442\u043e \u0442\u0435\u0431\u044f \u0431\u0440\u043e\u0441\u0438\u043b\u0438 \u0432\u0441\u0435. \u041e\u043d\u0430 \u043a\u043e\u0440\u043c\u0438\u0442\u0441\u044f \u044d\u0442\u043e\u0439 \u043c\u044b\u0441\u043b\u044c\u044e \u0438 \u0440\u0430\u0441\u0442\u0435\u0442."
                : "The imitation whispers that everyone abandoned you. It feeds on that thought and grows.";
        } else if ("memory4real".equals(templateId)) {
            text = russian
                ? "\u041f\u0440\u0430\u0432\u0434\u0430 \u0442\u0438\u0448\u0435: \u043d\u0435 \u0432\u0441\u0435 \u043e\u0442\u0432\u0435\u0440\u043d\u0443\u043b\u0438\u0441\u044c. \u0427\u0430\u0441\u0442\u044c \u043b\u044e\u0434\u0435\u0439 \u043f\u0440\u0430\u0432\u0434\u0430 \u043f\u044b\u0442\u0430\u043b\u0430\u0441\u044c \u0434\u043e\u0441\u0442\u0443\u0447\u0430\u0442\u044c\u0441\u044f."
                : "Truth is quieter: not everyone turned away. Some people really tried to reach me.";
        } else {
            return null;
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        // The literal title "Memory " + templateId is also what isMemoryStructureBook compares
        // against, so the two must stay in step.
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Memory " + templateId));
        stack.method_57379(class_9334.field_49653, new class_9301(List.of(class_9262.method_57137(text))));
        return stack;
    }

    private static class_1799 createOverworldMemoryBook(String templateId, String language) {
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        String text;
        // A switch on a String throws a NullPointerException for a null templateId, while unknown
        // ids reach the default branch and return null.
        switch (templateId) {
            case "home_fragment" -> text = russian
                ? "Первая база была смешная: стены кривые, крыша тоже, но мне нравилось. Тут было спакойно, даже очень. На полях кто-то вывел: pelt"
                : "My first base was clumsy: crooked walls, bad roof, still perfect to me. It felt safe. Really safe. Margin note: pelt";
            case "survival_camp" -> text = russian
                ? "Лагерь, печка, еда, и вечный камень в инвентаре. Обычная жизнь выживания, но в голове тогда был поряок. Снизу приписка: nik"
                : "Camp, furnace, food, and too much cobblestone. Normal survival life, and my head was still clear. Bottom scribble: nik";
            case "distorted_shelter" -> text = russian
                ? "Место похоже на убежище, но звучит неправдой. Память здесь подделана."
                : "This place looks like shelter but sounds false. Memory is forged here.";
            case "friend_camp" -> text = russian
                ? "Тут были не враги. Но позже я начал слышать их голоса как упреки, даже когда они молчали. Кусок строки остался: os"
                : "They were not enemies here. Later I started hearing their voices as blame, even in silence. A torn line remains: os";
            case "archive_cell" -> text = russian
                ? "АРХИВ: личность удерживается фрагментами. pelt | nik | os | mail"
                : "ARCHIVE: identity held in fragments. pelt | nik | os | mail";
            case "boundary_fault" -> text = russian
                ? "Граница рвется. Реального человека еще можно вернуть. Последний обрывок выглядит так: .com"
                : "The boundary is tearing. The real person can still be restored. The last torn fragment looks like: .com";
            case "home_nikita" -> text = russian
                ? "Я любил этот дом. Серьезно, даже скрип лестницы нравился. Тут было шумно, весело, нормально.\n\nСейчас пишу и думаю: почему иногда кажется, что дом слушает меня?"
                : "I loved this house. Truly. Even the stairs squeak felt warm. It was noisy, fun, normal.\n\nNow I write this and think: why does it feel like the house is listening?";
            case "lager_memory" -> text = russian
                ? "[Записка Miron]\nНикита тут строил лагерь как крепость, и мы с этого ржали. Вечером он спросил, слышим ли мы шаги за спиной.\nМы не слышали. Он сделал вид что все ок."
                : "[Miron's note]\nNikita built this camp like a fortress and we laughed at him for that. At night he asked if we heard footsteps behind us.\nWe did not. He acted like it was fine.";
            case "statua_memory" -> text = russian
                ? "Статуя смотрела на дорогу, будто кого-то ждала. Я всегда думал, что она поставлена для друзей. Подмена хочет, чтобы я видел в ней только угрозу."
                : "The statue watched the road as if waiting for someone. I always thought it was built for friends. The imitation wants me to see only threat in it.";
            case "ebadom_memory" -> text = russian
                ? "Этот дом пахнет чужой виной. Стены повторяют, что виноваты все, кроме меня. Это ложь подмены, не верь ей."
                : "This house smells like borrowed guilt. The walls keep repeating that everyone is guilty except me. It is the imitation talking. Do not trust it.";
            default -> {
                return null;
            }
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        // The title "Site " + templateId doubles as the identity key used by
        // isOverworldMemoryBook.
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Site " + templateId));
        stack.method_57379(class_9334.field_49653, new class_9301(List.of(class_9262.method_57137(text))));
        return stack;
    }

    /**
     * A stack counts as the lore book when it is either book type and its custom name's plain text
     * equals the resolved text of the lore title key. Page contents are never compared.
     */
    private static boolean isLoreBook(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals(class_2561.method_43471("beldavel.lore.book.title").getString());
    }

    /**
     * Same test as isLoreBook, but against the watcher title key.
     */
    private static boolean isWatcherBook(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals(class_2561.method_43471("beldavel.watch.book.title").getString());
    }

    private static boolean isMemoryStructureBook(class_1799 stack, String templateId) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        // Any book of either type whose name reads exactly "Memory " plus the id matches,
        // including one named by other means.
        return name != null && name.getString().equals("Memory " + templateId);
    }

    private static boolean isOverworldMemoryBook(class_1799 stack, String templateId) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        // Matches on the "Site " prefix, so memory-structure books and site books never match each
        // other's ids.
        return name != null && name.getString().equals("Site " + templateId);
    }

    // Scales the search radius with the template's footprint, clamped to 12..28; 16 when the template is missing.
    private static int resolveMemorySearchRadius(class_3218 world, String templateId) {
        // The template is looked up in the "beldavel" namespace under templateId, so the id must
        // be a valid resource path.
        class_2960 id = class_2960.method_60655("beldavel", templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            return 16;
        }
        class_2382 size = maybeTemplate.get().method_15160();
        // Example: a 30-wide, 18-deep template gives half 15 and radius 23. A 6-wide one gives
        // 3+8=11, which is raised to 12. A 50-wide one gives 33, which is capped at 28.
        int half = Math.max(size.method_10263(), size.method_10260()) / 2;
        return Math.max(12, Math.min(28, half + 8));
    }
}
