package beldavel;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_9334;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5F, 1200.0F)
            .method_9634()
            .method_22488());
    public static final class_2248 VOID_RETURN_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5F, 1200.0F)
            .method_9634()
            .method_22488());
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(2.6F, 6.0F));

    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale,
            (s, v) -> s.voidState.activeFinale = v);
    private void tickVoidFinaleResolution(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, VoidFinaleScene scene) {
        if (scene.stageTicks() == 1) {
            discardEntity(world, scene.distortedBeldavelId());
            discardEntity(world, scene.fakeBeldavelId());
            discardEntity(world, scene.trueBeldavelId());
            scene.setDistortedBeldavelId(null);
            scene.setFakeBeldavelId(null);
            scene.setTrueBeldavelId(null);
            removeFakeExit(world, scene);
            spawnVoidFinaleTrio(world, scene, player);
        }

        tickFinaleTrioDrop(world, scene);
        rotateFinaleTrioTowardPlayer(world, scene, player);

        if (scene.stageTicks() == 25) {
            sendFriendChatToPlayer(player, "nightowl", class_2561.method_43471("beldavel.ending.nightowl"));
        } else if (scene.stageTicks() == 80) {
            sendFriendChatToPlayer(player, "stonefox", class_2561.method_43471("beldavel.ending.stonefox"));
        } else if (scene.stageTicks() == 135) {
            sendFriendChatToPlayer(player, "pinecrow", class_2561.method_43471("beldavel.ending.pinecrow"));
        } else if (scene.stageTicks() == 190) {
            sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.ending.beldavel_norm"));
        }

        if (scene.stageTicks() == 215) {
            clearFinaleTrio(world, scene);
            placeFinaleReturnGate(world, scene);
            player.method_43496(class_2561.method_43471("beldavel.finale.exit_spawned"));
        }

        if (scene.stageTicks() == 225 && !entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;
            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            player.method_43496(class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }
    }

    private void tickFinaleTrioDrop(class_3218 world, VoidFinaleScene scene) {
        if (scene.stageTicks() > 24) {
            return;
        }
        double floorY = scene.anchor().method_10264();
        dropFriendTowardFloor(world, scene.trioMironId(), floorY);
        dropFriendTowardFloor(world, scene.trioIvanId(), floorY);
        dropFriendTowardFloor(world, scene.trioSergeyId(), floorY);
        dropFriendTowardFloor(world, scene.trioBeldavelId(), floorY);
    }

    private void dropFriendTowardFloor(class_3218 world, UUID entityId, double floorY) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) {
            return;
        }
        friend.method_5875(false);
        if (friend.method_23318() <= floorY) {
            friend.method_5859(friend.method_23317(), floorY, friend.method_23321());
            friend.method_18800(0.0, 0.0, 0.0);
            return;
        }
        double nextY = Math.max(floorY, friend.method_23318() - 0.8);
        friend.method_5859(friend.method_23317(), nextY, friend.method_23321());
        friend.method_18800(0.0, -0.8, 0.0);
    }

    private void sendFakeFriendSpam(class_3222 player, class_3218 world) {
        boolean miron = RANDOM.nextBoolean();
        String key;
        String friend;
        if (miron) {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.nightowl.1" : "beldavel.finale.fake.nightowl.2";
            friend = "nightowl";
        } else {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.stonefox.1" : "beldavel.finale.fake.stonefox.2";
            friend = "stonefox";
        }
        int repeats = 2 + RANDOM.nextInt(2);
        for (int i = 0; i < repeats; i++) {
            sendFriendChatToPlayer(player, friend, class_2561.method_43471(key));
        }
        if (RANDOM.nextFloat() < 0.33F) {
            world.method_8396(null,
                    player.method_24515(),
                    (class_3414) class_3417.field_18311.comp_349(),
                    class_3419.field_15256,
                    0.35F,
                    0.4F);
        }
    }

    private void unlockPostFinalState(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        BeldavelPostgameArg.unlockAfterFinal(progress, entry);
        awardAdvancement(player, "wake_up");
        if (!entry.epilogueUnlocked || entry.epilogueBookGiven) {
            return;
        }
        class_1799 epilogue = BeldavelPostgameArg.createEpilogueBook(isRussian(player), entry);
        boolean added = player.method_31548().method_7394(epilogue);
        if (!added) {
            player.method_7328(epilogue, false);
        }
        player.method_31548().method_5431();
        entry.epilogueBookGiven = true;
        progress.method_80();
        player.method_43496(class_2561.method_43471("beldavel.epilogue.book.given"));
        if (entry.contactUnlocked) {
            world.method_8396(null,
                    player.method_24515(),
                    class_3417.field_14627,
                    class_3419.field_15248,
                    0.7F,
                    0.95F);
        }
    }

    private void tickFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0) {
            int timer = scene.bookGlitchTicks() - 1;
            scene.setBookGlitchTicks(timer);
            if (timer > 0) {
                return;
            }
            if (!scene.bookHidden()) {
                player.method_31548().method_5447(scene.bookSlot(), class_1799.field_8037);
                player.method_31548().method_5431();
                scene.setBookHidden(true);
                scene.setBookGlitchTicks(6 + RANDOM.nextInt(8));
                return;
            }
            if (!scene.bookBackup().method_7960()) {
                player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
                player.method_31548().method_5431();
            }
            scene.resetBookGlitch();
            return;
        }
        if (scene.stageTicks() % 20 != 0) {
            return;
        }
        if (RANDOM.nextFloat() >= 0.32F) {
            return;
        }
        int slot = findBookSlot(player);
        if (slot < 0) {
            return;
        }
        class_1799 original = player.method_31548().method_5438(slot);
        if (original.method_7960()) {
            return;
        }
        class_1799 corrupted = original.method_7972();
        corrupted.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.finale.book.corrupt"));
        player.method_31548().method_5447(slot, corrupted);
        player.method_31548().method_5431();
        scene.setBookSlot(slot);
        scene.setBookBackup(original.method_7972());
        scene.setBookHidden(false);
        scene.setBookGlitchTicks(8 + RANDOM.nextInt(10));
    }

    private void restoreFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
            player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
            player.method_31548().method_5431();
        }
        scene.resetBookGlitch();
    }

    private int findBookSlot(class_3222 player) {
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360)) {
                return i;
            }
        }
        return -1;
    }

    private void prepareFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = resolveFinaleSpawn(world, scene.anchor(), 4, -2);
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(exit, VOID_GATE_BLOCK.method_9564(), 3);
        world.method_8652(exit.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setFakeExitPos(exit.method_10062());
    }

    private void removeFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = scene.fakeExitPos();
        if (exit == null) {
            return;
        }
        if (world.method_8320(exit).method_27852(VOID_GATE_BLOCK)) {
            world.method_8652(exit, class_2246.field_10124.method_9564(), 3);
        }
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        scene.setFakeExitPos(null);
    }

    private void placeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        class_2338 gate = resolveFinaleRoomPosition(world, scene.anchor(), 0, -6);
        world.method_8652(gate.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(gate, VOID_RETURN_BLOCK.method_9564(), 3);
        world.method_8652(gate.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setReturnGatePos(gate.method_10062());
    }

    private void removeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        class_2338 gate = scene.returnGatePos();
        if (gate == null) {
            return;
        }
        if (world.method_8320(gate).method_27852(VOID_RETURN_BLOCK)) {
            world.method_8652(gate, class_2246.field_10124.method_9564(), 3);
        }
        scene.setReturnGatePos(null);
    }

    private class_2338 resolveFinaleSpawn(class_3218 world, class_2338 anchor, int dx, int dz) {
        int x = anchor.method_10263() + dx;
        int z = anchor.method_10260() + dz;
        class_2338 safe = findSafeSurface(world, x, anchor.method_10264(), z);
        if (safe != null) {
            return safe;
        }
        class_2338 fallback = new class_2338(x, anchor.method_10264(), z);
        world.method_8652(fallback.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(fallback).method_26215()) {
            world.method_8652(fallback, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(fallback.method_10084()).method_26215()) {
            world.method_8652(fallback.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return fallback;
    }

    private class_2338 resolveFinaleRoomPosition(class_3218 world, class_2338 anchor, int dx, int dz) {
        int innerRadius = Math.max(2, 7);
        int x = anchor.method_10263() + Math.max(-innerRadius, Math.min(innerRadius, dx));
        int z = anchor.method_10260() + Math.max(-innerRadius, Math.min(innerRadius, dz));
        class_2338 pos = new class_2338(x, anchor.method_10264(), z);
        world.method_8652(pos.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(pos).method_26215()) {
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(pos.method_10084()).method_26215()) {
            world.method_8652(pos.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return pos;
    }

    private class_2338 findFinaleRoomOutsideFovPosition(class_3222 player, class_3218 world, class_2338 anchor, int attempts, double thresholdDot) {
        int range = Math.max(2, 6);
        for (int i = 0; i < attempts; i++) {
            int dx = RANDOM.nextInt(range * 2 + 1) - range;
            int dz = RANDOM.nextInt(range * 2 + 1) - range;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                continue;
            }
            class_2338 candidate = resolveFinaleRoomPosition(world, anchor, dx, dz);
            class_243 targetEye = new class_243(
                    candidate.method_10263() + 0.5,
                    candidate.method_10264() + 1.6,
                    candidate.method_10260() + 0.5
            );
            if (FovUtils.isOutsideFov(player, targetEye, thresholdDot)) {
                return candidate;
            }
        }
        return null;
    }

    private UUID spawnFinaleBeldavel(class_3218 world, class_2338 pos, String friendKey, boolean trueMemory, String customName) {
        BeldavelFriendEntity entity = new BeldavelFriendEntity(BELDAVEL_FRIEND, world);
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        entity.setFriendKey(friendKey);
        entity.setTrueMemory(trueMemory);
        entity.method_5977(true);
        entity.method_5803(true);
        entity.method_5684(true);
        entity.method_5971();
        entity.method_5952(false);
        entity.method_6092(new class_1293(class_1294.field_5918, 36000, 0, false, false));
        entity.method_5665(class_2561.method_43470(customName));
        entity.method_5880(false);
        world.method_8649(entity);
        return entity.method_5667();
    }

    private BeldavelFriendEntity getFinaleFriend(class_3218 world, UUID entityId) {
        if (entityId == null) {
            return null;
        }
        class_1297 entity = world.method_14190(entityId);
        if (entity instanceof BeldavelFriendEntity friend && friend.method_5805()) {
            return friend;
        }
        return null;
    }

    private void spawnVoidFinaleTrio(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        int innerRadius = Math.max(2, 5);
        class_243 look = player.method_5720();
        int dirX = (int) Math.round(look.field_1352);
        int dirZ = (int) Math.round(look.field_1350);
        if (dirX == 0 && dirZ == 0) {
            dirZ = 1;
        }
        class_2338 dropCenter = resolveFinaleRoomPosition(world, scene.anchor(), dirX * innerRadius, dirZ * innerRadius);
        openFinaleRoomDrop(world, scene.anchor(), dropCenter);
        int ceilingY = scene.anchor().method_10264() + 6;
        int dropY = ceilingY + 3;
        class_2338 mironDrop = new class_2338(dropCenter.method_10263() - 2, dropY, dropCenter.method_10260());
        class_2338 ivanDrop = new class_2338(dropCenter.method_10263() - 1, dropY, dropCenter.method_10260());
        class_2338 sergeyDrop = new class_2338(dropCenter.method_10263() + 1, dropY, dropCenter.method_10260());
        class_2338 beldavelDrop = new class_2338(dropCenter.method_10263() + 2, dropY, dropCenter.method_10260());
        scene.setTrioMironId(spawnFinaleBeldavel(world, mironDrop, "nightowl", true, "NightOwl"));
        scene.setTrioIvanId(spawnFinaleBeldavel(world, ivanDrop, "stonefox", true, "StoneFox"));
        scene.setTrioSergeyId(spawnFinaleBeldavel(world, sergeyDrop, "pinecrow", true, "PineCrow"));
        scene.setTrioBeldavelId(spawnFinaleBeldavel(world, beldavelDrop, "beldavel_norm", true, "Beldavel"));
        tagFinaleTrioMember(world, scene.trioMironId());
        tagFinaleTrioMember(world, scene.trioIvanId());
        tagFinaleTrioMember(world, scene.trioSergeyId());
        tagFinaleTrioMember(world, scene.trioBeldavelId());
        world.method_8396(null,
                dropCenter,
                class_3417.field_28973,
                class_3419.field_15245,
                0.7F,
                0.55F);
        world.method_8396(null,
                dropCenter,
                class_3417.field_14703,
                class_3419.field_15256,
                0.65F,
                1.1F);
    }

    private void tagFinaleTrioMember(class_3218 world, UUID entityId) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) {
            return;
        }
        friend.method_5780("beldavel_finale_trio");
        friend.method_5875(false);
        friend.method_18800(0.0, -0.9, 0.0);
    }

    private void openFinaleRoomDrop(class_3218 world, class_2338 anchor, class_2338 dropCenter) {
        int ceilingY = anchor.method_10264() + 6;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 hole = new class_2338(
                        dropCenter.method_10263() + dx,
                        ceilingY,
                        dropCenter.method_10260() + dz
                );
                world.method_8652(hole, class_2246.field_10124.method_9564(), 3);
                world.method_8652(hole.method_10084(), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    private void rotateFinaleTrioTowardPlayer(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        BeldavelFriendEntity miron = getFinaleFriend(world, scene.trioMironId());
        if (miron != null) {
            miron.method_5648(false);
            rotateFriendTowardPlayer(miron, player);
        }
        BeldavelFriendEntity ivan = getFinaleFriend(world, scene.trioIvanId());
        if (ivan != null) {
            ivan.method_5648(false);
            rotateFriendTowardPlayer(ivan, player);
        }
        BeldavelFriendEntity sergey = getFinaleFriend(world, scene.trioSergeyId());
        if (sergey != null) {
            sergey.method_5648(false);
            rotateFriendTowardPlayer(sergey, player);
        }
        BeldavelFriendEntity beldavelFriend = getFinaleFriend(world, scene.trioBeldavelId());
        if (beldavelFriend != null) {
            beldavelFriend.method_5648(false);
            rotateFriendTowardPlayer(beldavelFriend, player);
        }
    }

    private void clearFinaleTrio(class_3218 world, VoidFinaleScene scene) {
        removeEntityHard(world, scene.trioMironId());
        removeEntityHard(world, scene.trioIvanId());
        removeEntityHard(world, scene.trioSergeyId());
        removeEntityHard(world, scene.trioBeldavelId());
        removeTaggedFinaleTrio(world, scene.anchor());
        scene.setTrioMironId(null);
        scene.setTrioIvanId(null);
        scene.setTrioSergeyId(null);
        scene.setTrioBeldavelId(null);
    }

    private void removeEntityHard(class_3218 world, UUID entityId) {
        if (entityId == null || world.method_8503() == null) {
            return;
        }
        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                entity.method_5650(class_1297.class_5529.field_26999);
                entity.method_31472();
            }
        }
    }

    private void removeTaggedFinaleTrio(class_3218 world, class_2338 anchor) {
        if (world == null || anchor == null) {
            return;
        }
        class_238 box = new class_238(
                anchor.method_10263() - 8 - 6,
                anchor.method_10264() - 2,
                anchor.method_10260() - 8 - 6,
                anchor.method_10263() + 8 + 6,
                anchor.method_10264() + 6 + 12,
                anchor.method_10260() + 8 + 6
        );
        List<BeldavelFriendEntity> friends = world.method_8390(BeldavelFriendEntity.class, box, e -> e.method_5752().contains("beldavel_finale_trio"));
        for (BeldavelFriendEntity friend : friends) {
            friend.method_5650(class_1297.class_5529.field_26999);
            friend.method_31472();
        }
    }

    private void discardEntity(class_3218 world, UUID entityId) {
        if (entityId == null || world.method_8503() == null) {
            return;
        }
        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
                return;
            }
        }
    }

    private void clearVoidFinaleState(UUID playerId, class_3218 world) {
        VoidFinaleScene scene = activeVoidFinales.remove(playerId);
        if (scene == null) {
            return;
        }
        if (world == null || world.method_8503() == null) {
            return;
        }
        class_3222 player = world.method_8503().method_3760().method_14602(playerId);
        if (player != null) {
            if (scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
                player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
                player.method_31548().method_5431();
            }
        }
        discardEntity(world, scene.distortedBeldavelId());
        discardEntity(world, scene.fakeBeldavelId());
        discardEntity(world, scene.trueBeldavelId());
        clearFinaleTrio(world, scene);
        removeFakeExit(world, scene);
        removeFinaleReturnGate(world, scene);
    }

    private void completeVoidFinaleOnReturnGate(class_3222 player, UUID playerId) {
        if (player == null) {
            return;
        }
        class_3218 world = player.method_51469();
        if (!isVoidDimension(world)) {
            return;
        }
        VoidFinaleScene scene = activeVoidFinales.get(playerId);
        if (scene == null || scene.stage() != VoidFinaleStage.RESOLUTION) {
            return;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (!entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;
            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            player.method_43496(class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }
        clearVoidFinaleState(playerId, world);
    }

}
