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

public final class BeldavelLore {
    private BeldavelLore() {
    }

    public static void ensureLoreLoot(class_3218 world, class_2338 origin) {
        ensureLoreLoot(world, origin, null);
    }

    public static void ensureLoreLoot(class_3218 world, class_2338 origin, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 loreBook = createLoreBook(language);
        insertIntoNearbyContainer(world, origin, loreBook, BeldavelLore::isLoreBook, true, 20, -6, 28);
    }

    public static void ensureWatcherLore(class_3218 world, class_2338 origin) {
        class_1799 watcherBook = createWatcherBook("en_us");
        boolean inserted = insertIntoNearbyContainer(world, origin, watcherBook, BeldavelLore::isWatcherBook, true, 20, -6, 28);
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, watcherBook);
        }
    }

    public static void ensureWatcherLore(class_3218 world, class_2338 origin, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 watcherBook = createWatcherBook(language);
        boolean inserted = insertIntoNearbyContainer(world, origin, watcherBook, BeldavelLore::isWatcherBook, true, 20, -6, 28);
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, watcherBook);
        }
    }

    public static void ensureMemoryStructureLore(class_3218 world, class_2338 origin, String templateId) {
        ensureMemoryStructureLore(world, origin, templateId, null);
    }

    public static void ensureMemoryStructureLore(class_3218 world, class_2338 origin, String templateId, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 book = createMemoryStructureBook(templateId, language);
        if (book == null) {
            return;
        }
        Predicate<class_1799> matcher = stack -> isMemoryStructureBook(stack, templateId);
        int radius = resolveMemorySearchRadius(world, templateId);
        boolean inserted = insertIntoNearbyContainer(world, origin, book, matcher, false, radius, -8, 20);
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, book);
        }
    }

    public static void ensureOverworldMemoryLore(class_3218 world, class_2338 origin, String templateId, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 book = createOverworldMemoryBook(templateId, language);
        if (book == null) {
            return;
        }
        Predicate<class_1799> matcher = stack -> isOverworldMemoryBook(stack, templateId);
        boolean replaceAnyExistingBook = "home_nikita".equals(templateId);
        boolean inserted = insertIntoNearbyContainer(world, origin, book, matcher, replaceAnyExistingBook, 22, -8, 22);
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, book);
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
        class_1263 nearestBookContainer = null;
        class_2586 nearestBookEntity = null;
        double nearestBookDistance = Double.MAX_VALUE;

        class_1263 nearestEmptyContainer = null;
        class_2586 nearestEmptyEntity = null;
        double nearestEmptyDistance = Double.MAX_VALUE;

        for (int y = minYOffset; y <= maxYOffset; y++) {
            for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
                for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2586 blockEntity = world.method_8321(pos);
                    if (!(blockEntity instanceof class_1263 container)) {
                        continue;
                    }

                    double distance = pos.method_10262(origin);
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

            if (ownBookMatcher.test(current)) {
                if (firstLoreSlot < 0) {
                    firstLoreSlot = i;
                } else {
                    container.method_5447(i, class_1799.field_8037);
                    changed = true;
                }
                continue;
            }

            if (replaceAnyExistingBook && firstBookSlot < 0 && (current.method_31574(class_1802.field_8674) || current.method_31574(class_1802.field_8360))) {
                firstBookSlot = i;
            }
        }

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

        if (targetSlot < 0) {
            return false;
        }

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

        container.method_5447(targetSlot, stack.method_7972());
        changed = true;

        if (changed) {
            blockEntity.method_5431();
        }

        return true;
    }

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

    private static int findEmptySlot(class_1263 container) {
        for (int i = 0; i < container.method_5439(); i++) {
            if (container.method_5438(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    // Searches outward ring by ring for a free spot on solid ground and places a chest holding the book.
    private static boolean placeFallbackWatcherChest(class_3218 world, class_2338 origin, class_1799 stack) {
        for (int radius = 2; radius <= 12; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    for (int y = -6; y <= 14; y++) {
                        class_2338 pos = origin.method_10069(dx, y, dz);
                        class_2338 below = pos.method_10074();
                        class_2338 above = pos.method_10084();
                        if (!isReplaceable(world, pos) || !isReplaceable(world, above)) {
                            continue;
                        }
                        if (world.method_8320(below).method_26215() || !world.method_8320(below).method_51366()) {
                            continue;
                        }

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

    private static boolean isReplaceable(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26215()
            || world.method_8320(pos).method_45474()
            || !world.method_8316(pos).method_15769();
    }

    private static class_1799 createLoreBook(String language) {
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
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.lore.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(pages));
        return stack;
    }

    private static class_1799 createWatcherBook(String language) {
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        List<class_9262<String>> pages = russian
            ? List.of(
            class_9262.method_57137("\u0420\u040e \u0420\u0406\u0421\u2039\u0421\u20ac\u0420\u0454\u0420\u0451 \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u0405\u0420\u0455, \u0420\u0454\u0420\u00b0\u0420\u0454 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u0455\u0420\u0454\u0420\u0451 \u0421\u0403\u0421\u201a\u0421\u0402\u0420\u0455\u0421\u040f\u0421\u201a \u0420\u0451 \u0421\u0453\u0421\u2026\u0420\u0455\u0420\u0491\u0421\u040f\u0421\u201a.\n\u0420\u045b\u0420\u0405\u0420\u0451 \u0420\u0458\u0420\u0455\u0420\u0456\u0421\u0453\u0421\u201a \u0420\u00b7\u0420\u00b0\u0420\u0454\u0421\u0402\u0421\u2039\u0421\u201a\u0421\u040a \u0420\u0451\u0420\u0456\u0421\u0402\u0421\u0453.\n\u0420\u0407 \u0420\u0405\u0420\u00b5 \u0420\u0458\u0420\u0455\u0420\u0456."),
            class_9262.method_57137("\u0420\u045f\u0420\u0455\u0420\u0491\u0420\u0458\u0420\u00b5\u0420\u0405\u0420\u00b0 \u0421\u2026\u0420\u0455\u0421\u201a\u0420\u00b5\u0420\u00bb\u0420\u00b0, \u0421\u2021\u0421\u201a\u0420\u0455\u0420\u00b1\u0421\u2039 \u0421\u040f\n\u0420\u0457\u0421\u0453\u0421\u201a\u0420\u00b0\u0420\u00bb \u0420\u0491\u0421\u0402\u0421\u0453\u0420\u00b7\u0420\u00b5\u0420\u2116 \u0421\u0403 \u0420\u0406\u0421\u0402\u0420\u00b0\u0420\u0456\u0420\u00b0\u0420\u0458\u0420\u0451\n\u0420\u0451 \u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0451\u0420\u00bb \u0421\u201a\u0420\u0455\u0420\u00bb\u0421\u040a\u0420\u0454\u0420\u0455 \u0420\u00b1\u0420\u0455\u0420\u00bb\u0420\u0451."),
            class_9262.method_57137("\u0420\u2022\u0421\u0403\u0420\u00bb\u0420\u0451 \u0421\u201a\u0421\u2039 \u0421\u2021\u0420\u0451\u0421\u201a\u0420\u00b0\u0420\u00b5\u0421\u20ac\u0421\u040a \u0421\u040c\u0421\u201a\u0420\u0455,\n\u0420\u00b7\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u0451\u0421\u201a \u0420\u0406\u0420\u0455 \u0420\u0458\u0420\u0405\u0420\u00b5 \u0420\u00b5\u0421\u2030\u0420\u00b5 \u0420\u00b5\u0421\u0403\u0421\u201a\u0421\u040a \u0421\u201a\u0420\u0455\u0421\u201a,\n\u0420\u0454\u0421\u201a\u0420\u0455 \u0420\u0457\u0420\u0455\u0420\u0458\u0420\u0405\u0420\u0451\u0421\u201a \u0420\u0451\u0420\u0458\u0421\u040f \u0420\u045c\u0420\u0451\u0420\u0454\u0420\u0451\u0421\u201a\u0420\u00b0.")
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

    private static class_1799 createMemoryStructureBook(String templateId, String language) {
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        String text;
        if ("memory1".equals(templateId)) {
            text = russian
                ? "\u0420\u00ad\u0421\u201a\u0420\u0455 \u0420\u00b1\u0421\u2039\u0420\u00bb\u0420\u0455 \u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b0\u0420\u00bb\u0420\u0455: \u0420\u0454\u0421\u0402\u0420\u0451\u0420\u0406\u0420\u0455\u0420\u2116 \u0420\u0491\u0420\u0455\u0420\u0458, \u0420\u0405\u0420\u00b5\u0421\u0402\u0420\u0455\u0420\u0406\u0420\u0405\u0421\u2039\u0420\u2116 \u0420\u0457\u0420\u0455\u0420\u00bb, \u0420\u0405\u0420\u0455 \u0421\u0403\u0420\u0457\u0420\u0455\u0420\u0454\u0420\u0455\u0420\u2116\u0420\u0405\u0420\u00b0\u0421\u040f \u0420\u0456\u0420\u0455\u0420\u00bb\u0420\u0455\u0420\u0406\u0420\u00b0. \u0420\u045e\u0420\u0455\u0420\u0456\u0420\u0491\u0420\u00b0 \u0420\u0451\u0420\u0456\u0421\u0402\u0420\u00b0 \u0420\u00b5\u0421\u2030\u0420\u00b5 \u0420\u00bb\u0420\u00b5\u0421\u2021\u0420\u0451\u0420\u00bb\u0420\u00b0."
                : "That was the beginning: a crooked house, uneven floor, but a calm mind. Back then the game still healed.";
        } else if ("memory2".equals(templateId)) {
            text = russian
                ? "\u0420\u0459\u0420\u00b0\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u040a, \u0420\u0457\u0420\u00b5\u0421\u2021\u0420\u0454\u0420\u00b0, \u0420\u0405\u0420\u0455\u0421\u2021\u0421\u040a, \u0420\u0456\u0420\u0455\u0420\u00bb\u0420\u0455\u0420\u0491. \u0420\u045b\u0420\u00b1\u0421\u2039\u0421\u2021\u0420\u0405\u0420\u0455\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u00b6\u0420\u0451\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u0451\u0420\u00b5. \u0420\u040e\u0420\u00b0\u0420\u0458\u0420\u0455\u0420\u00b5 \u0420\u00b6\u0420\u0451\u0420\u0406\u0420\u0455\u0420\u00b5 \u0420\u0406\u0421\u0402\u0420\u00b5\u0420\u0458\u0421\u040f \u0420\u0451\u0420\u00b7 \u0420\u0406\u0421\u0403\u0420\u00b5\u0421\u2026."
                : "Stone, furnace, night, hunger. Ordinary survival. The most alive I had ever felt.";
        } else if ("memory3".equals(templateId)) {
            text = russian
                ? "\u0420\u0407 \u0421\u0453\u0421\u2021\u0420\u0451\u0420\u00bb\u0421\u0403\u0421\u040f \u0421\u0403\u0421\u201a\u0421\u0402\u0420\u0455\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0451 \u0420\u00b7\u0420\u0406\u0420\u00b0\u0420\u00bb \u0420\u0491\u0421\u0402\u0421\u0453\u0420\u00b7\u0420\u00b5\u0420\u2116 \u0420\u0406 \u0420\u0458\u0420\u0451\u0421\u0402. \u0420\u2014\u0420\u0491\u0420\u00b5\u0421\u0403\u0421\u040a \u0420\u00b5\u0421\u2030\u0420\u00b5 \u0421\u0403\u0420\u00bb\u0421\u2039\u0421\u20ac\u0420\u00b5\u0420\u0405 \u0420\u0405\u0420\u0455\u0421\u0402\u0420\u0458\u0420\u00b0\u0420\u00bb\u0421\u040a\u0420\u0405\u0421\u2039\u0420\u2116 \u0420\u0456\u0420\u0455\u0420\u00bb\u0420\u0455\u0421\u0403, \u0420\u00b1\u0420\u00b5\u0420\u00b7 \u0420\u00b7\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u201a\u0420\u0451."
                : "I learned to build and invited friends into my world. A normal voice still exists here, without rage.";
        } else if ("memory4fake".equals(templateId)) {
            text = russian
                ? "\u0420\u045f\u0420\u0455\u0420\u0491\u0420\u0458\u0420\u00b5\u0420\u0405\u0420\u00b0 \u0421\u20ac\u0420\u00b5\u0420\u0457\u0421\u2021\u0420\u00b5\u0421\u201a, \u0421\u2021\u0421\u201a\u0420\u0455 \u0421\u201a\u0420\u00b5\u0420\u00b1\u0421\u040f \u0420\u00b1\u0421\u0402\u0420\u0455\u0421\u0403\u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u0406\u0421\u0403\u0420\u00b5. \u0420\u045b\u0420\u0405\u0420\u00b0 \u0420\u0454\u0420\u0455\u0421\u0402\u0420\u0458\u0420\u0451\u0421\u201a\u0421\u0403\u0421\u040f \u0421\u040c\u0421\u201a\u0420\u0455\u0420\u2116 \u0420\u0458\u0421\u2039\u0421\u0403\u0420\u00bb\u0421\u040a\u0421\u040b \u0420\u0451 \u0421\u0402\u0420\u00b0\u0421\u0403\u0421\u201a\u0420\u00b5\u0421\u201a."
                : "The imitation whispers that everyone abandoned you. It feeds on that thought and grows.";
        } else if ("memory4real".equals(templateId)) {
            text = russian
                ? "\u0420\u045f\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0491\u0420\u00b0 \u0421\u201a\u0420\u0451\u0421\u20ac\u0420\u00b5: \u0420\u0405\u0420\u00b5 \u0420\u0406\u0421\u0403\u0420\u00b5 \u0420\u0455\u0421\u201a\u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u0453\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u040a. \u0420\u00a7\u0420\u00b0\u0421\u0403\u0421\u201a\u0421\u040a \u0420\u00bb\u0421\u040b\u0420\u0491\u0420\u00b5\u0420\u2116 \u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0491\u0420\u00b0 \u0420\u0457\u0421\u2039\u0421\u201a\u0420\u00b0\u0420\u00bb\u0420\u00b0\u0421\u0403\u0421\u040a \u0420\u0491\u0420\u0455\u0421\u0403\u0421\u201a\u0421\u0453\u0421\u2021\u0420\u00b0\u0421\u201a\u0421\u040a\u0421\u0403\u0421\u040f."
                : "Truth is quieter: not everyone turned away. Some people really tried to reach me.";
        } else {
            return null;
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Memory " + templateId));
        stack.method_57379(class_9334.field_49653, new class_9301(List.of(class_9262.method_57137(text))));
        return stack;
    }

    private static class_1799 createOverworldMemoryBook(String templateId, String language) {
        boolean russian = language != null && language.toLowerCase().startsWith("ru");
        String text;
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
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Site " + templateId));
        stack.method_57379(class_9334.field_49653, new class_9301(List.of(class_9262.method_57137(text))));
        return stack;
    }

    private static boolean isLoreBook(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals(class_2561.method_43471("beldavel.lore.book.title").getString());
    }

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
        return name != null && name.getString().equals("Memory " + templateId);
    }

    private static boolean isOverworldMemoryBook(class_1799 stack, String templateId) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals("Site " + templateId);
    }

    // Scales the search radius with the template's footprint, clamped to 12..28; 16 when the template is missing.
    private static int resolveMemorySearchRadius(class_3218 world, String templateId) {
        class_2960 id = class_2960.method_60655("beldavel", templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            return 16;
        }
        class_2382 size = maybeTemplate.get().method_15160();
        int half = Math.max(size.method_10263(), size.method_10260()) / 2;
        return Math.max(12, Math.min(28, half + 8));
    }
}
