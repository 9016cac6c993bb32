package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();
    public static final net.minecraft.class_2248 VOID_GATE_BLOCK = new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637()
            .method_9629(1.5F, 1200.0F)
            .method_9634()
            .method_22488());

    private final Map<UUID, Integer> afkTicks = runtimeStore.mapView(s -> s.core.afkTicks, (s, v) -> s.core.afkTicks = v);
    private final Map<UUID, Integer> disc11Timer = runtimeStore.mapView(s -> s.core.disc11Timer, (s, v) -> s.core.disc11Timer = v);
    private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(s -> s.ambient.structureTimer, (s, v) -> s.ambient.structureTimer = v);
    private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(s -> s.ambient.watchTimer, (s, v) -> s.ambient.watchTimer = v);
    private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer, (s, v) -> s.ambient.homeTimer = v);
    private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(s -> s.ambient.chestTimer, (s, v) -> s.ambient.chestTimer = v);
    private final Map<UUID, Integer> villageScanTimer = runtimeStore.mapView(s -> s.village.scanTimer, (s, v) -> s.village.scanTimer = v);
    private final Map<UUID, VillageTheftWatch> villageTheftWatch = runtimeStore.mapView(s -> s.village.theftWatch, (s, v) -> s.village.theftWatch = v);
    private final Map<UUID, class_2338> villageCrimeCenter = runtimeStore.mapView(s -> s.village.crimeCenter, (s, v) -> s.village.crimeCenter = v);
    private final Map<UUID, class_5321<class_1937>> villageCrimeDimension = runtimeStore.mapView(s -> s.village.crimeDimension, (s, v) -> s.village.crimeDimension = v);
    private final Map<UUID, Integer> villageMobHitCooldown = new HashMap<>();
    private final Map<UUID, Integer> villagePlayerHitCooldown = runtimeStore.mapView(s -> s.village.playerHitCooldown, (s, v) -> s.village.playerHitCooldown = v);
    private final Map<UUID, Integer> homeVoidGateSpawnTimers = runtimeStore.mapView(s -> s.home.voidGateSpawnTimer, (s, v) -> s.home.voidGateSpawnTimer = v);
    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived, (s, v) -> s.core.daysSurvived = v);

    boolean runWatchSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        class_2338 playerPos = player.method_24515();

        class_2338 anchor = player.method_26280();
        if (anchor == null || !anchor.method_19771(playerPos, 2000.0)) {
            anchor = (entry.homePos != null) ? entry.homePos : playerPos;
            if (entry.homePos == null && !debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelWatchSpawner.PlaceResult result = BeldavelWatchSpawner.tryPlaceNear(player, world, anchor, 32, 104, 84, true);
        if (debug && (result.status() != BeldavelWatchSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelWatchSpawner.tryPlaceNear(player, world, playerPos, 20, 72, 72, true);
        }

        if (result.status() == BeldavelWatchSpawner.Status.SUCCESS && result.origin() != null) {
            entry.watchPlaced = true;
            entry.watchPos = result.origin();
            watchTimer.remove(playerId);
            progress.method_80();
            if (debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.watch_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelWatchSpawner.Status.TEMPLATE_MISSING) {
            player.method_43496(class_2561.method_43471("beldavel.system.watch_template_missing"));
        } else if (debug) {
            player.method_43496(class_2561.method_43471("beldavel.system.watch_spawn_failed"));
            player.method_43496(class_2561.method_43469("beldavel.system.watch_spawn_failed_reason", new Object[]{result.status().name()}));
        }
        watchTimer.put(playerId, 900 + RANDOM.nextInt(700));
        return false;
    }

    private void startLoreIntro(class_3222 player,
                                class_3218 world,
                                BeldavelProgressData progress,
                                BeldavelProgressData.Entry entry) {
        if (entry.homePos == null) {
            return;
        }
        class_2338 anchor = entry.homePos;
        BeldavelLore.ensureLoreLoot(world, anchor, player);
        if (entry.introTriggered) {
            return;
        }

        entry.introTriggered = true;
        entry.loreStage = Math.max(entry.loreStage, 1);
        progress.method_80();

        world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256, 0.75F, 0.5F);
    }

    private void updateLoreProgress(class_3222 player,
                                    BeldavelProgressData progress,
                                    BeldavelProgressData.Entry entry) {
        if (!entry.introTriggered) {
            return;
        }

        int days = daysSurvived.getOrDefault(player.method_5667(), 0);
        if (days >= 3 && entry.loreStage < 2) {
            entry.loreStage = 2;
            progress.method_80();
        }
        if (days >= 7 && entry.loreStage < 3) {
            entry.loreStage = 3;
            progress.method_80();
        }
    }

    private void handleBreathing(class_3222 player, PlayerState state, class_3218 world, UUID playerId) {
        int afk = this.afkTicks.getOrDefault(playerId, 0);
        if (state.isCalm()) {
            afk++;
            if (afk > 600 && afk % 40 == 0) {
                world.method_8396(null, player.method_24515(), class_3417.field_14726, class_3419.field_15256, 0.15F, 0.6F);
            }
        } else {
            afk = 0;
        }
        this.afkTicks.put(playerId, afk);
    }

    private boolean handleAfkPunishment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int afk = this.afkTicks.getOrDefault(playerId, 0);
        if (afk < 6000) {
            return false;
        }
        if (player.method_7325()) {
            return false;
        }
        player.method_43496(class_2561.method_43471("beldavel.afk.punish"));
        world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.85F, 0.6F);
        resetAllEventsForPlayer(player, world, playerId, progress, entry);
        BeldavelNetworking.sendGlitch(player, 2, 4);
        BeldavelNetworking.sendGlitch(player, 0, 20);
        return true;
    }

    private void handleDisc11(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 3 -> 1800;
            case 2 -> 3200;
            case 1 -> 5200;
            default -> 900;
        };
        int timer = this.disc11Timer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14654.comp_349(), class_3419.field_15247, 0.25F + stage * 0.05F, 0.85F);
            this.disc11Timer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.disc11Timer.put(playerId, timer);
        }
    }

    private void trySpawnHomeVoidGate(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (world.method_27983() != class_1937.field_25179 || entry.voidBossMarkerPlaced || entry.finalBossDefeated || !entry.homePlaced) {
            this.homeVoidGateSpawnTimers.remove(playerId);
            return;
        }

        long days = world.method_8532() / 24000L;
        int stage = getThreatStage(playerId);
        boolean unlockedByProgress = days >= 16L && stage >= 2;
        if (!unlockedByProgress) {
            return;
        }

        net.minecraft.class_2338 homeAnchor = resolveHomeAnchorForVoidGate(player, world, entry);
        if (homeAnchor == null) {
            return;
        }

        // Only when the player is within 48 blocks of home
        if (player.method_24515().method_10262(homeAnchor) > 2304.0) {
            return;
        }

        int timer = this.homeVoidGateSpawnTimers.getOrDefault(playerId, 20 * (8 + RANDOM.nextInt(13)));
        timer--;
        if (timer > 0) {
            this.homeVoidGateSpawnTimers.put(playerId, timer);
            return;
        }

        net.minecraft.class_2338 gatePos = findHomeCenterVoidGatePos(world, homeAnchor);
        if (gatePos == null) {
            this.homeVoidGateSpawnTimers.put(playerId, 20 * (12 + RANDOM.nextInt(18)));
            return;
        }

        world.method_8652(gatePos, VOID_GATE_BLOCK.method_9564(), 3);
        world.method_8652(gatePos.method_10084(), net.minecraft.class_2246.field_10124.method_9564(), 3);
        entry.voidBossMarkerPlaced = true;
        progress.method_80();
        this.homeVoidGateSpawnTimers.remove(playerId);

        player.method_43496(class_2561.method_43471("beldavel.system.void_gate_home_spawned"));
        world.method_8396(null, gatePos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.22F, 0.65F);
    }

    private net.minecraft.class_2338 resolveHomeAnchorForVoidGate(class_3222 player,
                                                                   class_3218 world,
                                                                   BeldavelProgressData.Entry entry) {
        net.minecraft.class_2338 bed = player.method_26280();
        if (bed != null && player.method_26281() == world.method_27983()) {
            return bed;
        }
        return entry.homePos;
    }

    private net.minecraft.class_2338 findHomeCenterVoidGatePos(class_3218 world, net.minecraft.class_2338 anchor) {
        net.minecraft.class_2338 best = null;
        int bestScore = Integer.MIN_VALUE;

        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    net.minecraft.class_2338 pos = anchor.method_10069(dx, dy, dz);
                    if (!canPlaceHomeVoidGateAt(world, pos)) {
                        continue;
                    }
                    int openness = scoreRoomCenter(world, pos);
                    int distPenalty = Math.abs(dx) + Math.abs(dz);
                    int score = openness * 100 - distPenalty;
                    if (score > bestScore) {
                        bestScore = score;
                        best = pos.method_10062();
                    }
                }
            }
        }

        return best;
    }

    private boolean canPlaceHomeVoidGateAt(class_3218 world, net.minecraft.class_2338 pos) {
        net.minecraft.class_2680 at = world.method_8320(pos);
        net.minecraft.class_2680 above = world.method_8320(pos.method_10084());
        net.minecraft.class_2680 below = world.method_8320(pos.method_10074());

        if (!(at.method_26215() || at.method_27852(net.minecraft.class_2246.field_31037) || at.method_27852(VOID_GATE_BLOCK))) {
            return false;
        }
        if (!(above.method_26215() || above.method_27852(net.minecraft.class_2246.field_31037))) {
            return false;
        }
        return !below.method_26215() && !below.method_51176();
    }

    private int scoreRoomCenter(class_3218 world, net.minecraft.class_2338 pos) {
        int north = distanceToWall(world, pos, class_2350.field_11043);
        int south = distanceToWall(world, pos, class_2350.field_11035);
        int west = distanceToWall(world, pos, class_2350.field_11039);
        int east = distanceToWall(world, pos, class_2350.field_11034);

        int min = Math.min(Math.min(north, south), Math.min(west, east));
        int sum = north + south + west + east;
        return min * 2 + sum;
    }

    private int distanceToWall(class_3218 world, net.minecraft.class_2338 start, class_2350 dir) {
        int distance = 0;
        net.minecraft.class_2338 cursor = start;
        while (distance < 6) {
            cursor = cursor.method_10093(dir);
            net.minecraft.class_2680 body = world.method_8320(cursor);
            net.minecraft.class_2680 head = world.method_8320(cursor.method_10084());
            if (!(body.method_26215() || body.method_27852(net.minecraft.class_2246.field_31037))
                    || !(head.method_26215() || head.method_27852(net.minecraft.class_2246.field_31037))) {
                break;
            }
            distance++;
        }
        return distance;
    }

    private void handleBeldavelHome(class_3222 player, UUID playerId, int stage) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (entry.homePlaced) {
            return;
        }

        int base = switch (stage) {
            case 1 -> 9000;
            case 2 -> 5000;
            case 3 -> 2800;
            default -> 1400;
        };
        int timer = this.homeTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            this.homeTimer.put(playerId, timer);
            return;
        }

        if (runHomeSpawnPipeline(player, false)) {
            this.homeTimer.remove(playerId);
            Beldavel.LOGGER.info("Beldavel home placed for {}", player.method_5477().getString());
        } else {
            this.homeTimer.put(playerId, 1000 + RANDOM.nextInt(1000));
        }
    }

    private void handleWatchTower(class_3222 player, class_3218 world, UUID playerId, int stage) {
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (entry.watchPlaced) {
            return;
        }
        if (!entry.homePlaced) {
            return;
        }

        int base = switch (stage) {
            case 3 -> 8600;
            case 2 -> 14000;
            default -> 5200;
        };
        int timer = this.watchTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            this.watchTimer.put(playerId, timer);
            return;
        }

        if (runWatchSpawnPipeline(player, false)) {
            this.watchTimer.remove(playerId);
            Beldavel.LOGGER.info("Beldavel watch tower placed for {}", player.method_5477().getString());
        } else {
            this.watchTimer.put(playerId, 1500 + RANDOM.nextInt(900));
        }
    }

    private void handleStructures(class_3222 player, class_3218 world, UUID playerId, int stage) {
        if (world.method_27983() != class_1937.field_25179) {
            return;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        int base = switch (stage) {
            case 3 -> 7200;
            case 2 -> 12000;
            default -> 4200;
        };
        int timer = this.structureTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            boolean storyPlaced = false;
            if (stage >= 1) {
                BeldavelOverworldMemorySystem.SpawnResult result = BeldavelOverworldMemorySystem.trySpawnNextSite(player, world, progress, entry, stage, false);
                storyPlaced = result.status() == BeldavelOverworldMemorySystem.SpawnStatus.SUCCESS;
                if (storyPlaced && result.siteId() != null) {
                    player.method_43496(class_2561.method_43469("beldavel.story.site.spawned",
                            new Object[]{class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(result.siteId()))}));
                }
            }
            if (!storyPlaced || RANDOM.nextFloat() < 0.45F) {
                BeldavelTrapHouse.tryPlace(player, world);
            }
            this.structureTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.structureTimer.put(playerId, timer);
        }
    }

    private void handlePhantomChests(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 3 -> 2200;
            case 2 -> 3800;
            default -> 900;
        };
        int timer = this.chestTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            net.minecraft.class_2338 placedChest = BeldavelPhantomChest.tryPlace(player, world);
            if (placedChest != null) {
                markPhantomChest(world, placedChest);
            }
            this.chestTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.chestTimer.put(playerId, timer);
        }
    }

    private void handleVillageScan(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = stage >= 4 ? 160 : 340;
        int timer = this.villageScanTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            BeldavelVillageTrap.scanAndTrap(player, world);
            this.villageScanTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.villageScanTimer.put(playerId, timer);
        }
    }

    void registerVillageContainerInteraction(class_3222 player, net.minecraft.class_2338 containerPos) {
        this.villageTheftWatch.put(player.method_5667(),
                new VillageTheftWatch(countInventoryItems(player), containerPos.method_10062(), 120));
    }

    private void markVillageTheft(class_3222 player, class_3218 world, net.minecraft.class_2338 containerPos, boolean playAlert) {
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        this.villageCrimeCenter.put(playerId, containerPos.method_10062());
        this.villageCrimeDimension.put(playerId, world.method_27983());

        if (entry.villageThief) {
            return;
        }

        entry.villageThief = true;
        progress.method_80();
        triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.THEFT, true, true);

        if (playAlert) {
            player.method_43496(class_2561.method_43471("beldavel.system.village_thief_marked"));
            world.method_8396(null, player.method_24515(), class_3417.field_15008, class_3419.field_15254, 0.9F, 0.7F);
        }
    }

    private void updateVillageTheftWatch(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        UUID playerId = player.method_5667();
        if (entry.villageThief) {
            this.villageTheftWatch.remove(playerId);
            return;
        }

        VillageTheftWatch watch = this.villageTheftWatch.get(playerId);
        if (watch == null) {
            return;
        }

        watch.tick();
        if (watch.ticksLeft() <= 0 || !player.method_24515().method_19771(watch.containerPos(), 16.0)) {
            this.villageTheftWatch.remove(playerId);
            return;
        }

        int currentItems = countInventoryItems(player);
        if (currentItems <= watch.inventoryBaseline()) {
            return;
        }

        this.villageTheftWatch.remove(playerId);
        markVillageTheft(player, world, watch.containerPos(), true);
    }

    private void handleVillageHostility(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
        if (!entry.villageThief) {
            return;
        }

        net.minecraft.class_2338 crimeCenter = this.villageCrimeCenter.get(playerId);
        class_5321<class_1937> crimeDimension = this.villageCrimeDimension.get(playerId);
        if (crimeCenter == null || crimeDimension == null || world.method_27983() != crimeDimension) {
            return;
        }

        boolean nearCrimeScene = player.method_24515().method_19771(crimeCenter, 72.0);
        if (!nearCrimeScene) {
            return;
        }

        class_238 area = player.method_5829().method_1009(34.0, 8.0, 34.0);
        java.util.List<class_1308> nearby = world.method_8390(class_1308.class, area, class_1309::method_5805);

        for (class_1308 mob : nearby) {
            if (mob instanceof class_1321 tamed && tamed.method_6171(player)) {
                continue;
            }
            double distanceSq = mob.method_5858(player);
            if (distanceSq > 100.0) {
                freezeVillageMob(mob, player);
                continue;
            }
            awakenVillageMob(mob, player);
            if (distanceSq <= 9.0) {
                tryVillageMobHit(mob, player);
            }
        }
    }

    private void freezeVillageMob(class_1308 mob, class_3222 player) {
        mob.method_5942().method_6340();
        mob.method_5980(null);
        mob.method_18799(net.minecraft.class_243.field_1353);
        mob.method_5988().method_6226(player, 70.0F, 40.0F);
    }

    private void awakenVillageMob(class_1308 mob, class_3222 player) {
        mob.method_5988().method_6226(player, 85.0F, 50.0F);
        mob.method_5980(player);
        mob.method_5942().method_6335(player, 0.85);
    }

    private void tryVillageMobHit(class_1308 mob, class_3222 player) {
        UUID mobId = mob.method_5667();
        if (this.villageMobHitCooldown.getOrDefault(mobId, 0) > 0) {
            return;
        }

        UUID playerId = player.method_5667();
        if (this.villagePlayerHitCooldown.getOrDefault(playerId, 0) > 0) {
            return;
        }

        double baseDamage = 1.0;
        if (mob.method_6127().method_45331(class_5134.field_23721)) {
            baseDamage = Math.min(2.5, Math.max(1.0, mob.method_45325(class_5134.field_23721) * 0.35));
        }
        float damage = (float) baseDamage;

        if (player.method_5643(mob.method_48923().method_48812(mob), damage)) {
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15115, class_3419.field_15251, 0.8F, 0.9F);
        }

        this.villageMobHitCooldown.put(mobId, 40);
        this.villagePlayerHitCooldown.put(playerId, 12);
    }

}
