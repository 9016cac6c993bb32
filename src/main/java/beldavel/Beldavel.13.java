package beldavel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();

    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer, (s, v) -> s.core.spawnTimer = v);
    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker, (s, v) -> s.core.activeStalker = v);
    private final Map<UUID, PlayerState> playerStates = runtimeStore.mapView(s -> s.core.playerState, (s, v) -> s.core.playerState = v);
    private final Map<UUID, Boolean> wasCreative = runtimeStore.mapView(s -> s.core.wasCreative, (s, v) -> s.core.wasCreative = v);
    private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer, (s, v) -> s.ambient.homeTimer = v);
    private final Map<UUID, Integer> bedHintTimer = runtimeStore.mapView(s -> s.ambient.bedHintTimer, (s, v) -> s.ambient.bedHintTimer = v);
    private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer, (s, v) -> s.director.ambushTimer = v);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore, (s, v) -> s.paranoia.turnScore = v);
    private final Map<UUID, Integer> voidNoProgressTicks = runtimeStore.mapView(s -> s.voidState.noProgressTicks, (s, v) -> s.voidState.noProgressTicks = v);
    private final Map<UUID, Integer> voidLastFragmentCount = runtimeStore.mapView(s -> s.voidState.lastFragmentCount, (s, v) -> s.voidState.lastFragmentCount = v);
    private final Map<UUID, Integer> voidPressurePulseCooldowns = runtimeStore.mapView(s -> s.voidState.pressurePulseCooldown, (s, v) -> s.voidState.pressurePulseCooldown = v);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, class_2338> lastVoidPositions = runtimeStore.mapView(s -> s.voidState.lastVoidPos, (s, v) -> s.voidState.lastVoidPos = v);
    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived, (s, v) -> s.core.daysSurvived = v);

    void onTick(MinecraftServer server) {
        tickVillageMobCooldowns();
        tickPhantomChestMarkers();
        tickVoidGateCooldowns();
        tickDelayedHunterBuildLag(server);
        tickActionEventCooldowns();
        tickBossSceneCooldowns();

        List<class_3222> playersSnapshot = new ArrayList<>(server.method_3760().method_14571());
        for (class_3222 player : playersSnapshot) {
            UUID playerId = player.method_5667();
            class_3218 world = player.method_51469();
            BeldavelProgressData progress = BeldavelProgressData.get(world);
            BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

            maybeSendPcAwareConsentPrompt(player, world, progress, entry);
            syncStoryAdvancements(player, entry);

            if (tryEnterVoidGate(player, playerId)) continue;

            if (entry.finalBossDefeated) {
                unlockPostFinalState(player, world, progress, entry);
                stopPostFinalEvents(playerId, world, server);
                continue;
            }

            syncMemoryProgressFromInventory(player, world, progress, entry);
            checkInsideConsciousnessAdvancement(player);
            tickFalseMemoryCurse(player, world, playerId);

            if (isVoidDimension(world)) {
                lastVoidPositions.put(playerId, player.method_24515());
                clearRegularEventsForVoid(playerId, server.method_30002());
                tickVoidMindscape(player, world, playerId, progress, entry);
                continue;
            }
            clearVoidEncounter(playerId, world, false);
            clearVoidFinaleState(playerId, world);
            voidNoProgressTicks.remove(playerId);
            voidLastFragmentCount.remove(playerId);
            voidPressurePulseCooldowns.remove(playerId);

            PlayerState state = playerStates.computeIfAbsent(playerId, k -> new PlayerState());
            state.update(player);

            tickLegacyAlphaBetaVibe(player, world, playerId);
            updateParanoiaTurnScore(player, playerId);
            updatePassiveParanoia(player, world, playerId, progress, entry);
            tickParanoiaFootstepSequence(player, world, playerId);
            handleSleepActionTrigger(player, world, playerId, progress, entry);
            tickStalkerHardTimeout(playerId);
            tickFakeHunterLifetime(player, world, playerId);
            if (tickHomeBossScene(player, world, playerId, entry, progress)) continue;
            if (activeBossFights.containsKey(playerId)) {
                BeldavelBossWorld bossFight = activeBossFights.get(playerId);
                class_3218 bossWorldLevel = player.method_51469();
                boolean playerFailedFight = player.method_29504() || !bossFight.isPlayerInArena(player);
                if (playerFailedFight) {
                    bossFight.abort(bossWorldLevel);
                    activeBossFights.remove(playerId);
                    if (bossFight.isSecondEncounter()) {
                        entry.voidBossReady = true;
                        entry.voidBossMarkerPlaced = false;
                    }
                    progress.method_80();
                    continue;
                }

                try {
                    boolean alive = bossFight.tick(player, bossWorldLevel);
                    if (!alive) {
                        activeBossFights.remove(playerId);
                        if (bossFight.isDefeated()) {
                            if (bossFight.isSecondEncounter()) {
                                entry.finalBossDefeated = true;
                                LOGGER.info("Final boss defeated by {}", player.method_5477().getString());
                            } else {
                                entry.netherBossDefeated = true;
                                entry.voidBossReady = false;
                                entry.voidBossMarkerPlaced = false;
                                LOGGER.info("Nether boss defeated by {}", player.method_5477().getString());
                            }
                            progress.method_80();
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Boss fight tick error: {}", e.getMessage());
                    bossFight.abort(bossWorldLevel);
                    activeBossFights.remove(playerId);
                }
                continue;
            }
            updateVillageTheftWatch(player, world, progress, entry);
            handleVillageHostility(player, world, playerId, entry);

            if (activeClones.containsKey(playerId)) {
                BeldavelPlayerClone clone = activeClones.get(playerId);
                try {
                    boolean alive = clone.tick(player, world);
                    if (!alive) activeClones.remove(playerId);
                } catch (Exception e) {
                    LOGGER.error("Clone tick error: {}", e.getMessage());
                    activeClones.remove(playerId);
                }
                continue;
            }

            if (!entry.firstNightPassed) {
                long worldDay = world.method_8532() / 24000L;
                if (worldDay >= 1L) {
                    entry.firstNightPassed = true;
                    progress.method_80();
                }
            }

            class_2338 bedPos = player.method_26280();
            boolean hasBedAnchor = bedPos != null;

            if (!entry.firstNightPassed) {
                continue;
            }

            if (!hasBedAnchor) {
                int hint = bedHintTimer.getOrDefault(playerId, 1000);
                if (--hint <= 0) {
                    player.method_43496(class_2561.method_43471("beldavel.system.sleep_hint"));
                    bedHintTimer.put(playerId, 2200 + RANDOM.nextInt(1000));
                } else {
                    bedHintTimer.put(playerId, hint);
                }
                continue;
            }

            boolean inCreative    = player.field_13974.method_14257() == class_1934.field_9220;
            boolean wasInCreative = wasCreative.getOrDefault(playerId, false);
            if (inCreative && !wasInCreative && !hasActiveStalker(playerId)) {
                player.method_43496(class_2561.method_43471("beldavel.system.creative_warning"));
                player.method_6092(new class_1293(class_1294.field_5919,  60,  0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 200,   0, false, false));
                BeldavelStalker stalker = new BeldavelStalker();
                stalker.spawnScreamer(player, world);
                registerStalkerForPlayer(playerId, stalker);
            }
            wasCreative.put(playerId, inCreative);

            float dayScale = getDayMultiplier(player, playerId);

            int stage = getThreatStage(playerId);
            boolean safeZone = isInSafeZone(player, world, entry);
            trySpawnHomeVoidGate(player, world, playerId, progress, entry);
            tickHumanBreakthroughMessages(player, world, playerId, entry, stage, safeZone);
            tickPcIdentityMessages(player, world, playerId, entry, stage);
            tickDayLightning(player, world, playerId, stage, safeZone);
            int stress = updateStress(player, world, playerId, state, entry, stage, safeZone);
            tickComputerErrors(player, world, playerId, progress, entry, stage, stress);
            tickWorldCorruption(player, world, playerId, entry, stage, stress, safeZone);
            tickGhostMiner(player, world, playerId, entry, stage, stress, safeZone);
            int paranoia = entry.paranoiaLevel;
            float stressScale = 0.75F + (stress / 100.0F) * 0.55F;
            if (safeZone) stressScale *= 0.75F;
            float dangerLevel = getDangerLevel(world) * dayScale * stressScale;
            tickDirectorPacing(playerId, stage, stress, hasActiveStalker(playerId) || activeClones.containsKey(playerId));
            updateLoreProgress(player, progress, entry);
            handleParanoiaThresholdEvents(player, world, playerId, entry, stage);
            if (tryTriggerParanoiaBossScene(player, world, playerId, entry, stage, stress, safeZone)) continue;
            if (stage >= 2 && stress >= 35 && !activeClones.containsKey(playerId) && !hasActiveStalker(playerId)) {
                float cloneChance = canDirectorStrike(playerId) ? (stage >= 4 ? 0.0032F : 0.0016F) : 0.0005F;
                if (RANDOM.nextFloat() < cloneChance) {
                    spawnCloneForPlayer(player, false, pickEventCloneMode(stage));
                    addStress(playerId, 8);
                    markDirectorStrike(playerId, stage, false);
                    continue;
                }
            }

            if (stage >= 1) {
                handleBeldavelHome(player, playerId, stage);
                BeldavelSignPlacer.tryPlaceSign(player, world);
            }

            handleBreathing(player, state, world, playerId);
            if (handleAfkPunishment(player, world, playerId, progress, entry)) continue;
            if (tickMultiplayerControlLoss(player, world, playerId, stage, stress, safeZone)) continue;

            if (stage >= 1) {
                handleDisc11(player, world, playerId, stage);
                handleHaunting(player, world, playerId, dangerLevel, stage, stress, safeZone, entry);
            } else {
                handleHaunting(player, world, playerId, dangerLevel, stage, stress, safeZone, entry);
            }

            tickAmbientPresenceEvents(player, world, playerId, entry, stage, safeZone, stress);
            tickUnstableWatcherEvents(player, world, playerId, entry, stage, safeZone);
            tickMobAnomalyEvents(player, world, playerId, stage, stress);

            if (stage >= 2) {
                handlePhantomChests(player, world, playerId, stage);
                handleStructures(player, world, playerId, stage);
                handleWatchTower(player, world, playerId, stage);
            }
            if (stage >= 3) handleVillageScan(player, world, playerId, stage);

            if (hasActiveStalker(playerId)) {
                BeldavelStalker stalker = activeStalkers.get(playerId);
                trackParanoiaFromStalker(player, world, playerId, progress, entry, stalker);
                try {
                    boolean alive = stalker.tick(player, world);

                    if (alive) {
                        checkBeldavelSeen(player, playerId);
                    }

                    if (!alive) {
                        clearStalkerForPlayer(playerId, true);
                        if (stage >= 2 && stalker.isScreamerType() && RANDOM.nextFloat() < (0.35F + stage * 0.10F)) {
                            ambushTimers.put(playerId, 80 - stage * 10 + RANDOM.nextInt(60));
                        } else if (stage >= 3 && stalker.isHunterType() && RANDOM.nextFloat() < 0.45F) {
                            ambushTimers.put(playerId, 70 + RANDOM.nextInt(90));
                        }
                        int cooldownBase = switch (stage) {
                            case 0 -> 500;
                            case 1 -> 950;
                            case 2 -> 620;
                            case 3 -> 420;
                            default -> 260;
                        };
                        int cooldown = (int) (cooldownBase - dangerLevel * 220);
                        spawnTimers.put(playerId, Math.max(170, cooldown) + RANDOM.nextInt(220));
                    }
                } catch (Exception e) {
                    LOGGER.error("Stalker tick error: {}", e.getMessage());
                    clearStalkerForPlayer(playerId, true);
                }
                continue;
            }

            clearStalkerForPlayer(playerId, false);

            if (trySpawnAmbush(player, world, playerId, dangerLevel, stage)) {
                addStress(playerId, 10);
                continue;
            }

            // Spawn countdown: base interval per stage, stretched in safe zones, biased by the director
            // and shortened by the danger level.
            int timerBase;
            switch (stage) {
                case 0 -> timerBase = 1500;
                case 1 -> timerBase = 1250;
                case 2 -> timerBase = 640;
                case 3 -> timerBase = 420;
                default -> timerBase = 250;
            }
            if (safeZone) {
                timerBase += 240 + stage * 60;
            }
            timerBase = applyDirectorTimerBias(playerId, timerBase, stage);
            int timer = spawnTimers.getOrDefault(playerId,
                    Math.max(130, (int) (timerBase - dangerLevel * 180.0F)) + RANDOM.nextInt(160));

            if (--timer <= 0) {
                float audioInsteadChance = switch (stage) {
                    case 0 -> 0.65F;
                    case 1 -> 0.58F;
                    case 2 -> 0.42F;
                    case 3 -> 0.30F;
                    default -> 0.24F;
                };
                if (safeZone) audioInsteadChance += 0.10F;
                if (RANDOM.nextFloat() < Math.min(0.82F, audioInsteadChance)
                        && triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.AUDIO, false, false)) {
                    spawnTimers.put(playerId, 180 + RANDOM.nextInt(200));
                    continue;
                }

                BeldavelStalker stalker = new BeldavelStalker();

                float random = RANDOM.nextFloat();
                float hunterChance;
                float screamerChance;

                if (stage == 0) {
                    hunterChance = 0.00F;
                    screamerChance = 0.0015F + dangerLevel * 0.007F + (stress / 100.0F) * 0.005F;
                } else if (stage == 1) {
                    hunterChance = 0.015F + dangerLevel * 0.040F + (stress / 100.0F) * 0.025F;
                    screamerChance = 0.025F + dangerLevel * 0.060F + (stress / 100.0F) * 0.030F;
                } else if (stage == 2) {
                    hunterChance = 0.05F + dangerLevel * 0.08F + (stress / 100.0F) * 0.055F;
                    screamerChance = 0.09F + dangerLevel * 0.10F + (stress / 100.0F) * 0.07F;
                } else if (stage == 3) {
                    hunterChance = 0.10F + dangerLevel * 0.11F + (stress / 100.0F) * 0.075F;
                    screamerChance = 0.14F + dangerLevel * 0.12F + (stress / 100.0F) * 0.08F;
                } else {
                    hunterChance = 0.16F + dangerLevel * 0.13F + (stress / 100.0F) * 0.085F;
                    screamerChance = 0.18F + dangerLevel * 0.14F + (stress / 100.0F) * 0.09F;
                }

                if (safeZone) {
                    hunterChance *= 0.35F;
                    screamerChance *= 0.40F;
                }

                boolean hunter = random < Math.min(0.46F, hunterChance);
                boolean screamer = !hunter && random < Math.min(0.62F, hunterChance + screamerChance);
                boolean watcher = !hunter && !screamer;

                boolean allowHardEvent = canTriggerHardEvent(world, playerId, stage) && canDirectorStrike(playerId);
                if (hunter && !allowHardEvent) {
                    hunter = false;
                }
                if (screamer && stage >= 2 && !allowHardEvent) {
                    screamer = false;
                }
                watcher = !hunter && !screamer;
                if (watcher) {
                    float watcherSpawnGate = switch (stage) {
                        case 0 -> 0.18F;
                        case 1 -> 0.28F;
                        case 2 -> 0.54F;
                        case 3 -> 0.70F;
                        default -> 0.82F;
                    };
                    if (RANDOM.nextFloat() > watcherSpawnGate) {
                        spawnTimers.put(playerId, 180 + RANDOM.nextInt(180));
                        continue;
                    }
                }

                try {
                    if (screamer) {
                        stalker.spawnScreamer(player, world);
                        markHardEvent(world, playerId);
                        markDirectorStrike(playerId, stage, true);
                        addStress(playerId, 14);
                        LOGGER.info("Beldavel SCREAMER spawned. Danger:{} Day:{}",
                                dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    } else if (hunter) {
                        maybeApplyHunterFriendDisguise(stalker, stage);
                        stalker.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                        markHardEvent(world, playerId);
                        markDirectorStrike(playerId, stage, true);
                        addStress(playerId, 18);
                        LOGGER.info("Beldavel HUNTER spawned. Danger:{} Day:{}",
                                dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    } else {
                        stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                        markDirectorStrike(playerId, stage, false);
                        addStress(playerId, 6);
                        LOGGER.info("Beldavel WATCHER spawned. Danger:{} Day:{}",
                                dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    }

                    if (!registerStalkerForPlayer(playerId, stalker)) {
                        spawnTimers.put(playerId, 260 + RANDOM.nextInt(240));
                        continue;
                    }

                    spawnTimers.remove(playerId);
                    if (screamer || hunter) {
                        world.method_8396(null, player.method_24515(),
                                BeldavelSounds.APPEAR, class_3419.field_15256, 0.03F, 0.90F);
                    } else if (stage >= 2) {
                        world.method_8396(null, player.method_24515(),
                                BeldavelSounds.APPEAR, class_3419.field_15256, 0.03F, 0.65F);
                    }

                } catch (Exception e) {
                    LOGGER.error("Beldavel spawn error: {}", e.getMessage());
                    spawnTimers.put(playerId, 260 + RANDOM.nextInt(240));
                }

            } else {
                spawnTimers.put(playerId, timer);
            }
        }
    }

    boolean runHomeSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        class_2338 playerPos = player.method_24515();
        class_2338 anchor = player.method_26280();
        if (anchor == null || !anchor.method_19771(playerPos, 1200D)) {
            anchor = playerPos;
            if (!debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner
                .tryPlaceNear(player, world, anchor, 96, 180, 56, true);
        if (debug && (result.status() != BeldavelHomeSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelHomeSpawner.tryPlaceNear(player, world, playerPos, 72, 140, 48, true);
        }

        if (result.status() == BeldavelHomeSpawner.Status.SUCCESS && result.origin() != null) {
            entry.homePlaced = true;
            entry.homePos = result.origin();
            entry.firstNightPassed = true;
            homeTimer.remove(playerId);
            progress.method_80();
            startLoreIntro(player, world, progress, entry);
            awardAdvancement(player, "home_found");
            if (debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.home_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelHomeSpawner.Status.TEMPLATE_MISSING) {
            player.method_43496(class_2561.method_43471("beldavel.system.home_template_missing"));
        } else if (debug) {
            player.method_43496(class_2561.method_43471("beldavel.system.home_spawn_failed"));
            player.method_43496(class_2561.method_43469("beldavel.system.home_spawn_failed_reason", result.status().name()));
        }

        homeTimer.put(playerId, 500 + RANDOM.nextInt(600));
        return false;
    }
}
