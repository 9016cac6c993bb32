package beldavel;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_4970;
import net.minecraft.class_8242;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();
    public static final class_1792 MEMORY_FRAGMENT = new class_1792(new class_1792.class_1793().method_7889(1));
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637().method_9629(2.6f, 6.0f));

    private static final String[] VOID_MEMORY_BASE = {"memory1", "memory2", "memory3"};
    private static final String[] FRIEND_KEYS = {"ashfinch", "corvel7", "tidemarrow"};

    private boolean buildMindRoom(class_3218 world, class_2338 base, class_3222 player, boolean trueMemoryMode) {
        int width = 7;
        int height = 4;
        int depth = 7;

        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                for (int dy = 0; dy < height; dy++) {
                    class_2338 pos = base.method_10069(dx, dy, dz);
                    boolean wall = dx == 0 || dz == 0 || dx == width - 1 || dz == depth - 1 || dy == height - 1 || dy == 0;
                    if (wall) {
                        class_2680 state = FRACTURED_MEMORY_BLOCK.method_9564();
                        world.method_8652(pos, state, 3);
                    } else {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }

        class_2338 signPos = base.method_10069(3, 1, 2);
        world.method_8652(signPos, class_2246.field_10121.method_9564(), 3);
        class_2586 signBe = world.method_8321(signPos);
        if (signBe instanceof class_2625 sign) {
            class_8242 text = sign.method_49853()
                .method_49857(0, class_2561.method_43471("beldavel.void.room.sign.1"))
                .method_49857(1, class_2561.method_43471("beldavel.void.room.sign.2"))
                .method_49857(2, class_2561.method_43470(friendDisplayName(randomFriendKey())))
                .method_49857(3, class_2561.method_43471(trueMemoryMode ? "beldavel.void.room.sign.true" : "beldavel.void.room.sign.distorted"));
            sign.method_49840(text, true);
        }

        class_2338 chestPos = base.method_10069(3, 1, 4);
        world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
        class_2586 be = world.method_8321(chestPos);
        if (be instanceof class_1263 container) {
            int slot = 0;
            container.method_5447(slot, createMindBook(player, trueMemoryMode));
            if (container.method_5439() > 1) {
                container.method_5447(1, createMemoryFragmentStack(Math.max(0, RANDOM.nextInt(4))));
            }
            be.method_5431();
        }

        return true;
    }

    private class_1799 createMindBook(class_3222 player, boolean trueMemoryMode) {
        boolean russian = isRussian(player);
        List<class_9262<String>> pages;
        if (trueMemoryMode) {
            pages = russian
                    ? List.of(
                    class_9262.method_57137("Мы не уходили. Мы пытались достучаться до тебя."),
                    class_9262.method_57137("Ты слышал не нас, а свою боль."),
                    class_9262.method_57137("Если ты читаешь это, Никита всё еще внутри."))
                    : List.of(
                    class_9262.method_57137("We never left you. We really tried to reach you."),
                    class_9262.method_57137("You were hearing pain, not us."),
                    class_9262.method_57137("If you can read this, Nikita is still inside."));
        } else {
            pages = russian
                    ? List.of(
                    class_9262.method_57137("Они уйдут. Они всегда уходят."),
                    class_9262.method_57137("Сделай это первым: не верь никому и не отпускай никого."),
                    class_9262.method_57137("Если они вошли сюда, оставь их здесь навсегда."))
                    : List.of(
                    class_9262.method_57137("They will turn away. They always do."),
                    class_9262.method_57137("Do it first: trust no one, let no one leave."),
                    class_9262.method_57137("If they enter this place, keep them here forever."));
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.void.room.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(pages));
        return stack;
    }

    private boolean isRussian(class_3222 player) {
        return BeldavelPlayerLanguage.isRussian(player);
    }

    private String pickNextVoidMemoryTemplate(BeldavelProgressData.Entry entry) {
        List<String> candidates = new ArrayList<>();
        for (String id : VOID_MEMORY_BASE) {
            if (!hasSeenVoidMemory(entry, id)) {
                candidates.add(id);
            }
        }
        if (candidates.isEmpty()) {
            if (!hasSeenVoidMemory(entry, "memory4fake")) {
                candidates.add("memory4fake");
            } else if (!hasSeenVoidMemory(entry, "memory4real")) {
                candidates.add("memory4real");
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get(RANDOM.nextInt(candidates.size()));
    }

    private boolean hasSeenVoidMemory(BeldavelProgressData.Entry entry, String templateId) {
        int bit = memoryBitForTemplate(templateId);
        return bit >= 0 && (entry.memoryStructureSeenMask & (1 << bit)) != 0;
    }

    private void markVoidMemorySeen(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String templateId) {
        int bit = memoryBitForTemplate(templateId);
        if (bit < 0) {
            return;
        }
        int mask = entry.memoryStructureSeenMask;
        int updated = mask | (1 << bit);
        if (updated != mask) {
            entry.memoryStructureSeenMask = updated;
            progress.method_80();
        }
    }

    private boolean updateVoidMemoryProgressFromSeen(BeldavelProgressData.Entry entry) {
        int progressMask = 0;
        if ((entry.memoryStructureSeenMask & 0x1) != 0) {
            progressMask |= 0x1;
        }
        if ((entry.memoryStructureSeenMask & 0x2) != 0) {
            progressMask |= 0x2;
        }
        if ((entry.memoryStructureSeenMask & 0x4) != 0) {
            progressMask |= 0x4;
        }
        // only the real fourth memory counts as the fourth fragment
        if ((entry.memoryStructureSeenMask & 0x10) != 0) {
            progressMask |= 0x8;
        }

        entry.memoryFragmentMask = progressMask;
        entry.memoryFragmentsCollected = Integer.bitCount(progressMask);

        boolean justUnlocked = !entry.voidTruthUnlocked && entry.memoryFragmentsCollected >= 4;
        if (justUnlocked) {
            entry.voidTruthUnlocked = true;
        }
        return justUnlocked;
    }

    private int memoryBitForTemplate(String templateId) {
        return switch (templateId) {
            case "memory1" -> 0;
            case "memory2" -> 1;
            case "memory3" -> 2;
            case "memory4fake" -> 3;
            case "memory4real" -> 4;
            default -> -1;
        };
    }

    private class_2338 tryPlaceVoidMemoryStructure(class_3222 player, class_3218 world, String templateId, class_2338 anchor) {
        class_2960 id = class_2960.method_60655("beldavel", templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            LOGGER.warn("Void memory template not found: {}", id);
            player.method_43496(class_2561.method_43469("beldavel.memory.template_missing", id.toString()));
            return null;
        }

        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();
        int preferredY = (int) Math.floor(player.method_23318());

        for (int attempt = 0; attempt < 36; attempt++) {
            int x = anchor.method_10263() + RANDOM.nextInt(25) - 12;
            int z = anchor.method_10260() + RANDOM.nextInt(25) - 12;
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));

            class_2338 surface = findSafeSurface(world, x, preferredY, z);
            int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
            class_2338 origin = new class_2338(x - (size.method_10263() / 2), y, z - (size.method_10260() / 2));

            if (placeMemoryTemplate(world, template, origin, size)) {
                return origin;
            }
        }

        class_2338 fallbackSurface = findSafeSurface(world, anchor.method_10263(), preferredY, anchor.method_10260());
        int fallbackY = fallbackSurface != null ? fallbackSurface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
        class_2338 fallback = new class_2338(anchor.method_10263() - (size.method_10263() / 2), fallbackY, anchor.method_10260() - (size.method_10260() / 2));
        if (placeMemoryTemplate(world, template, fallback, size)) {
            return fallback;
        }
        return null;
    }

    private class_2338 tryPlaceVoidMemoryStructureNearPlayer(class_3222 player, class_3218 world, String templateId) {
        class_2960 id = class_2960.method_60655("beldavel", templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            LOGGER.warn("Void memory template not found (debug): {}", id);
            player.method_43496(class_2561.method_43469("beldavel.memory.template_missing", id.toString()));
            return null;
        }

        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();
        class_2338 playerPos = player.method_24515();
        int preferredY = (int) Math.floor(player.method_23318());

        int[][] offsets = {
                {18, 0}, {-18, 0}, {0, 18}, {0, -18},
                {24, 10}, {-24, 10}, {24, -10}, {-24, -10}
        };

        for (int[] offset : offsets) {
            int centerX = playerPos.method_10263() + offset[0];
            int centerZ = playerPos.method_10260() + offset[1];
            world.method_8497(Math.floorDiv(centerX, 16), Math.floorDiv(centerZ, 16));
                 class_2338 surface = findSafeSurface(world, centerX, preferredY, centerZ);
                 int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
                 class_2338 origin = new class_2338(centerX - (size.method_10263() / 2), y, centerZ - (size.method_10260() / 2));

            if (placeMemoryTemplate(world, template, origin, size, class_2470.field_11467)) {
                return origin;
            }
        }

        return null;
    }

    private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size) {
    return placeMemoryTemplate(world, template, origin, size, randomTemplateRotation());
    }

    private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size, class_2470 rotation) {
        forceLoadTemplateChunks(world, origin, size);
        class_3492 settings = new class_3492()
                .method_15123(rotation)
                .method_15125(class_2415.field_11302)
                .method_15133(false)
                .method_16184(class_3793.field_16718);
        return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
    }

    private void forceLoadTemplateChunks(class_3218 world, class_2338 origin, class_2382 size) {
        int spanX = size.method_10263() + 8;
        int spanZ = size.method_10260() + 8;
        int minChunkX = Math.floorDiv(origin.method_10263() - 2, 16);
        int maxChunkX = Math.floorDiv(origin.method_10263() + spanX, 16);
        int minChunkZ = Math.floorDiv(origin.method_10260() - 2, 16);
        int maxChunkZ = Math.floorDiv(origin.method_10260() + spanZ, 16);

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                world.method_8497(chunkX, chunkZ);
            }
        }
    }

    private class_2470 randomTemplateRotation() {
        return switch (RANDOM.nextInt(4)) {
            case 1 -> class_2470.field_11463;
            case 2 -> class_2470.field_11464;
            case 3 -> class_2470.field_11465;
            default -> class_2470.field_11467;
        };
    }

    private class_1799 createMemoryFragmentStack(int fragmentId) {
        class_1799 stack = new class_1799(MEMORY_FRAGMENT);
        stack.method_57379(class_9334.field_49631, class_2561.method_43469("beldavel.memory.fragment.named", fragmentId + 1, 4));
        return stack;
    }

    private int pickMissingFragment(int mask) {
        int[] missing = new int[4];
        int count = 0;
        for (int i = 0; i < 4; i++) {
            if ((mask & (1 << i)) == 0) {
                missing[count++] = i;
            }
        }
        if (count == 0) {
            return -1;
        }
        return missing[RANDOM.nextInt(count)];
    }

    private String randomFriendKey() {
        return FRIEND_KEYS[RANDOM.nextInt(FRIEND_KEYS.length)];
    }

    private String friendDisplayName(String friendKey) {
        if ("corvel7".equals(friendKey)) {
            return "Corvel7";
        }
        if ("tidemarrow".equals(friendKey)) {
            return "Tidemarrow";
        }
        return "Ashfinch";
    }

    private void sendFriendChat(class_3218 world, String friendKey, class_2561 message) {
        String prefix = "<" + friendDisplayName(friendKey) + "> ";
        class_2561 full = class_2561.method_43470(prefix).method_10852(message);
        for (class_3222 player : world.method_18456()) {
            player.method_43496(full);
        }
    }

    private void sendFriendChatToPlayer(class_3222 player, String friendKey, class_2561 message) {
        String prefix = "<" + friendDisplayName(friendKey) + "> ";
        player.method_43496(class_2561.method_43470(prefix).method_10852(message));
    }

    private void broadcastYellowServerLine(MinecraftServer server, String line) {
        if (server == null || line == null || line.isBlank()) {
            return;
        }
        class_2561 text = class_2561.method_43470(line).method_27692(class_124.field_1054);
        for (class_3222 online : server.method_3760().method_14571()) {
            online.method_43496(text);
        }
    }

    private void announceFinalVictoryLeaves(MinecraftServer server) {
        broadcastYellowServerLine(server, "Beldavel left the game");
        broadcastYellowServerLine(server, "Ashfinch left the game");
        broadcastYellowServerLine(server, "Corvel7 left the game");
        broadcastYellowServerLine(server, "Tidemarrow left the game");
    }
}
