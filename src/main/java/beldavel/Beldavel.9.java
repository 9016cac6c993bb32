package beldavel;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();

	private final Map<UUID, Integer> voidMindTimers = runtimeStore.mapView(s -> s.voidState.mindTimer,
			(state, value) -> state.voidState.mindTimer = value);

	private final Map<UUID, Integer> voidProtectCooldowns = runtimeStore.mapView(s -> s.voidState.protectCooldown,
			(state, value) -> state.voidState.protectCooldown = value);

	private final Map<UUID, Integer> voidSceneTimers = runtimeStore.mapView(s -> s.voidState.sceneTimer,
			(state, value) -> state.voidState.sceneTimer = value);
	private final Map<UUID, Integer> voidNoProgressTicks = runtimeStore.mapView(s -> s.voidState.noProgressTicks,
			(state, value) -> state.voidState.noProgressTicks = value);
	private final Map<UUID, Integer> voidLastFragmentCount = runtimeStore.mapView(s -> s.voidState.lastFragmentCount,
			(state, value) -> state.voidState.lastFragmentCount = value);
	private final Map<UUID, Integer> voidPressurePulseCooldowns = runtimeStore.mapView(s -> s.voidState.pressurePulseCooldown,
			(state, value) -> state.voidState.pressurePulseCooldown = value);

	private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(s -> s.voidState.falseMemoryTimer,
			(state, value) -> state.voidState.falseMemoryTimer = value);
	private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(s -> s.voidState.activeMemorySite,
			(state, value) -> state.voidState.activeMemorySite = value);
	private final Map<UUID, FriendEncounter> activeFriendEncounters = runtimeStore.mapView(s -> s.encounters.friendEncounter,
			(state, value) -> state.encounters.friendEncounter = value);
	private final Map<UUID, List<PendingFriendLine>> pendingFriendLines = runtimeStore.mapView(s -> s.encounters.pendingFriendLines,
			(state, value) -> state.encounters.pendingFriendLines = value);
	private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale,
			(state, value) -> state.voidState.activeFinale = value);

	int debugVoidEvent(class_3222 player, VoidMindEventType type) {
		if (!isVoidDimension(player.method_51469())) {
			player.method_43496(class_2561.method_43470("[Debug] void events are available only in beldavel_void"));
			return 0;
		}
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		boolean ok = triggerVoidMindEvent(player, world, playerId, progress, entry, type, true);
		player.method_43496(class_2561.method_43470(ok
				? "[Debug] void event triggered: " + type.name().toLowerCase()
				: "[Debug] void event failed: " + type.name().toLowerCase()));
		return ok ? 1 : 0;
	}

	int debugStartVoidFinale(class_3222 player) {
		if (!isVoidDimension(player.method_51469())) {
			player.method_43496(class_2561.method_43470("[Debug] void finale is available only in beldavel_void"));
			return 0;
		}
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		entry.voidTruthUnlocked = true;
		entry.voidBossReady = true;
		entry.finalBossDefeated = false;
		entry.completedMainStory = false;
		entry.nikitaRescued = false;
		entry.epilogueUnlocked = false;
		entry.epilogueBookGiven = false;
		entry.contactUnlocked = false;
		entry.contactShardMask = 0;
		progress.method_80();
		clearVoidFinaleState(playerId, world);
		boolean running = tickVoidFinaleScene(player, world, playerId, progress, entry);
		player.method_43496(class_2561.method_43470(running ? "[Debug] void finale started" : "[Debug] void finale failed"));
		return running ? 1 : 0;
	}

	private void tickVoidMindscape(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		if (enforceVoidBoundary(player, world)) return;

		if (!entry.voidIntroSeen) {
			entry.voidIntroSeen = true;
			progress.method_80();
			player.method_43496(class_2561.method_43471("beldavel.void.intro.1"));
			player.method_43496(class_2561.method_43471("beldavel.void.intro.2"));

		}

		if (tickVoidFinaleScene(player, world, playerId, progress, entry)) return;
		if (tryStartVoidBossFight(player, world, progress, entry)) return;
		tickVoidEncounter(player, world, playerId);
		tickPendingFriendLines(world, playerId);
		tickActiveMemorySite(player, world, playerId, entry);

		if (tickVoidNoProgressPressure(player, world, playerId, progress, entry)) return;

		int protectCd = voidProtectCooldowns.getOrDefault(playerId, 0);
		if (protectCd > 0) voidProtectCooldowns.put(playerId, protectCd - 1);

		int sceneCd = voidSceneTimers.getOrDefault(playerId, 0);
		if (sceneCd > 0) voidSceneTimers.put(playerId, sceneCd - 1);

		if (player.method_6032() <= player.method_6063() * 0.35f
				&& !activeFriendEncounters.containsKey(playerId)
				&& voidProtectCooldowns.getOrDefault(playerId, 0) <= 0
				&& RANDOM.nextFloat() < 0.16f) {
			triggerVoidMindEvent(player, world, playerId, progress, entry, VoidMindEventType.PROTECT, false);
			return;
		}

		int base = entry.voidTruthUnlocked ? 340 : 250;
		int timer = voidMindTimers.getOrDefault(playerId, base + RANDOM.nextInt(220));
		timer--;
		if (timer > 0) {
			voidMindTimers.put(playerId, timer);
			return;
		}

		VoidMindEventType eventType = pickVoidMindEvent(player, playerId, entry);
		boolean triggered = triggerVoidMindEvent(player, world, playerId, progress, entry, eventType, false);
		int reset = triggered ? (base + RANDOM.nextInt(250)) : (120 + RANDOM.nextInt(140));
		voidMindTimers.put(playerId, reset);
	}

	private boolean tickVoidNoProgressPressure(
			class_3222 player,
			class_3218 world,
			UUID playerId,
			BeldavelProgressData progress,
			BeldavelProgressData.Entry entry
	) {
		if (entry.voidTruthUnlocked || entry.finalBossDefeated) {
			voidNoProgressTicks.remove(playerId);
			voidLastFragmentCount.remove(playerId);
			voidPressurePulseCooldowns.remove(playerId);
			return false;
		}

		int fragments = Math.max(0, entry.memoryFragmentsCollected);
		int lastFragments = voidLastFragmentCount.getOrDefault(playerId, fragments);
		if (fragments != lastFragments) {
			voidLastFragmentCount.put(playerId, fragments);
			voidNoProgressTicks.put(playerId, 0);
			voidPressurePulseCooldowns.put(playerId, 0);
			progress.method_80();
			return false;
		}

		int noProgress = voidNoProgressTicks.getOrDefault(playerId, 0) + 1;
		ActiveMemorySite active = activeMemorySites.get(playerId);
		if (active != null && player.method_24515().method_19771(active.pos(), 18.0)) {
			noProgress = Math.max(0, noProgress - 5);
		}
		voidNoProgressTicks.put(playerId, noProgress);

		int pulseCd = voidPressurePulseCooldowns.getOrDefault(playerId, 0);
		if (pulseCd > 0) {
			voidPressurePulseCooldowns.put(playerId, pulseCd - 1);
			return false;
		}

		// Escalation thresholds in ticks: 15 min reset, 10 min hard, 5 min soft
		if (noProgress >= 18000) {
			class_2338 safe = findSafeVoidArrival(world, player.method_24515());
			prepareVoidArrivalArea(world, safe);
			player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
			player.method_6092(new class_1293(class_1294.field_38092, 120, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5916, 120, 0, false, false));
			world.method_8396(null, safe, class_3417.field_14879, class_3419.field_15251, 0.55f, 0.65f);
			player.method_43496(class_2561.method_43471("beldavel.void.pressure.reset"));
			voidNoProgressTicks.put(playerId, 3000);
			voidPressurePulseCooldowns.put(playerId, 500);
			return true;
		}

		if (noProgress >= 12000) {
			player.method_6092(new class_1293(class_1294.field_38092, 80, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5909, 80, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5911, 100, 0, false, false));
			if (RANDOM.nextFloat() < 0.22f) {
				triggerVoidMindEvent(player, world, playerId, progress, entry, VoidMindEventType.RUPTURE, false);
			} else {
				world.method_8396(null, player.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.45f, 0.58f);
			}
			player.method_43496(class_2561.method_43471("beldavel.void.pressure.hard"));
			voidPressurePulseCooldowns.put(playerId, 360);
			return false;
		}

		if (noProgress >= 6000) {
			player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
			if (RANDOM.nextFloat() < 0.38f) {
				player.method_6092(new class_1293(class_1294.field_5909, 35, 0, false, false));
			}
			world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.55f);
			player.method_43496(class_2561.method_43471("beldavel.void.pressure.soft"));
			voidPressurePulseCooldowns.put(playerId, 440);
		}

		return false;
	}

	private boolean enforceVoidBoundary(class_3222 player, class_3218 world) {
		double distSq = player.method_23317() * player.method_23317() + player.method_23321() * player.method_23321();
		double maxSq = 160.0 * 160.0;
		if (distSq <= maxSq) return false;

		class_2338 safe = findSafeVoidArrival(world, player.method_24515());
		prepareVoidArrivalArea(world, safe);
		player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
		player.method_43496(class_2561.method_43471("beldavel.void.boundary_return"));
		return true;
	}

	private boolean tryStartVoidBossFight(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		return false;
	}

	private boolean tickVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		if (!entry.voidTruthUnlocked || entry.finalBossDefeated) {
			clearVoidFinaleState(playerId, world);
			return false;
		}

		VoidFinaleScene scene = activeVoidFinales.get(playerId);
		if (scene == null) {
			if (!entry.voidBossReady) return false;
			scene = startVoidFinaleScene(player, world, playerId);
			activeVoidFinales.put(playerId, scene);
		}

		scene.tick();
		switch (scene.stage()) {
			case SILENCE -> tickVoidFinaleSilence(player, world, scene);
			case GLITCH -> tickVoidFinaleGlitch(player, world, scene);
			case FAKE_REALITY -> tickVoidFinaleFakeReality(player, world, scene);
			case RESOLUTION -> tickVoidFinaleResolution(player, world, progress, entry, scene);
			default -> {
			}
		}
		return true;
	}

	private VoidFinaleScene startVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId) {
		clearVoidEncounter(playerId, world, true);
		activeMemorySites.remove(playerId);
		pendingFriendLines.remove(playerId);
		falseMemoryTimers.remove(playerId);

		class_2338 anchor = new class_2338(
				player.method_24515().method_10263(),
				Math.max(72, world.method_31607() + 8),
				player.method_24515().method_10260()
		);
		prepareVoidFinaleRoom(world, anchor);
		player.method_14251(world, anchor.method_10263() + 0.5, anchor.method_10264() + 1.0, anchor.method_10260() + 0.5, player.method_36454(), player.method_36455());
		int silenceTicks = 100 + RANDOM.nextInt(101); // 5-10s
		return new VoidFinaleScene(anchor, silenceTicks);
	}

	private void tickVoidFinaleSilence(class_3222 player, class_3218 world, VoidFinaleScene scene) {
		if (scene.stageTicks() % 20 == 0) {
			player.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false));
		}

		if (scene.stageTicks() < scene.silenceTicks()) return;
		scene.setStage(VoidFinaleStage.GLITCH);
		scene.resetBookGlitch();
		world.method_8396(null, player.method_24515(), class_3417.field_26942, class_3419.field_15256, 0.55f, 0.55f);
	}

	private void tickVoidFinaleGlitch(class_3222 player, class_3218 world, VoidFinaleScene scene) {
		if (scene.stageTicks() % 12 == 0) {
			BeldavelNetworking.sendGlitch(player, 0, 7);
		}
		tickFinaleBookGlitch(player, scene);

		if (scene.distortedBeldavelId() == null) {
			class_2338 distortedPos = resolveFinaleRoomPosition(world, scene.anchor(), 0, 6);
			scene.setDistortedBeldavelId(spawnFinaleBeldavel(world, distortedPos, "beldavel_distorted", false, "Beldavel"));
		} else {
			BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
			if (distorted != null) {
				distorted.method_5942().method_6340();
				distorted.method_18799(class_243.field_1353);
				distorted.method_5646();
				rotateFriendTowardPlayer(distorted, player);
			}
		}

		if (scene.stageTicks() < 160) { // 8 sec
			return;
		}

		restoreFinaleBookGlitch(player, scene);
		scene.setStage(VoidFinaleStage.FAKE_REALITY);
		scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(35));
		scene.setFakeBeldavelCooldown(30 + RANDOM.nextInt(20));
		player.method_43496(class_2561.method_43471("beldavel.finale.fake_reality.start"));
		player.method_43496(class_2561.method_43469("beldavel.finale.true_goal", 3));
	}

	private void tickVoidFinaleFakeReality(class_3222 player, class_3218 world, VoidFinaleScene scene) {
		BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
		if (distorted != null) {
			distorted.method_5942().method_6340();
			distorted.method_18799(class_243.field_1353);
			distorted.method_5646();
			rotateFriendTowardPlayer(distorted, player);
			if (scene.stageTicks() % 18 == 0 && RANDOM.nextFloat() < 0.45f) {
				class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				distorted.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
			}
		}

		int fakeChat = scene.fakeChatTicks() - 1;
		if (fakeChat <= 0) {
			sendFakeFriendSpam(player, world);
			scene.setFakeChatTicks(55 + RANDOM.nextInt(85));
		} else {
			scene.setFakeChatTicks(fakeChat);
		}

		int fakeExitCd = scene.fakeExitCooldown() - 1;
		if (fakeExitCd < 0) fakeExitCd = 0;
		scene.setFakeExitCooldown(fakeExitCd);
		if (scene.fakeExitPos() != null && scene.fakeExitCooldown() <= 0) {
			class_243 fakeExitCenter = new class_243(scene.fakeExitPos().method_10263() + 0.5, scene.fakeExitPos().method_10264() + 0.5, scene.fakeExitPos().method_10260() + 0.5);
			if (player.method_19538().method_1025(fakeExitCenter) <= 2.2 * 2.2) {
				player.method_14251(
						world,
						scene.anchor().method_10263() + 0.5,
						scene.anchor().method_10264() + 1.0,
						scene.anchor().method_10260() + 0.5,
						player.method_36454(),
						player.method_36455()
				);
				player.method_43496(class_2561.method_43471("beldavel.finale.fake_exit.loop"));
				world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 0.6f, 0.7f);
				scene.setFakeExitCooldown(35);
			}
		}

		BeldavelFriendEntity fake = getFinaleFriend(world, scene.fakeBeldavelId());
		if (fake == null) {
			int cd = scene.fakeBeldavelCooldown() - 1;
			if (cd <= 0) {
				class_2338 spawn = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.22);
				if (spawn == null) spawn = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				UUID fakeId = spawnFinaleBeldavel(world, spawn, "beldavel_norm", true, "Beldavel");
				scene.setFakeBeldavelId(fakeId);
				scene.setFakeBeldavelLife(60 + RANDOM.nextInt(25));
				sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.finale.fake_beldavel.call"));
				cd = 80 + RANDOM.nextInt(70);
			}
			scene.setFakeBeldavelCooldown(cd);
		} else {
			// Fake Beldavel jitters, hops around the room and flickers
			fake.method_5942().method_6340();
			fake.method_18799(class_243.field_1353);
			fake.method_5646();
			if (scene.stageTicks() % 8 == 0) {
				double ox = (RANDOM.nextDouble() - 0.5) * 0.9;
				double oz = (RANDOM.nextDouble() - 0.5) * 0.9;
				fake.method_5859(fake.method_23317() + ox, fake.method_23318(), fake.method_23321() + oz);
			}
			if (scene.stageTicks() % 16 == 0 && RANDOM.nextFloat() < 0.60f) {
				class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				fake.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
			}
			if (scene.stageTicks() % 12 == 0) {
				fake.method_5648(!fake.method_5767());
			}
			int life = scene.fakeBeldavelLife() - 1;
			if (life <= 0 || player.method_5858(fake) <= 2.5 * 2.5) {
				discardEntity(world, scene.fakeBeldavelId());
				scene.setFakeBeldavelId(null);
				scene.setFakeBeldavelLife(0);
				scene.setFakeBeldavelCooldown(50 + RANDOM.nextInt(60));
				if (player.method_5858(fake) <= 2.5 * 2.5) {
					player.method_43496(class_2561.method_43471("beldavel.finale.fake_beldavel.vanish"));
				}
			} else {
				scene.setFakeBeldavelLife(life);
			}
		}

		int trueTimer = scene.trueBeldavelDelay() - 1;
		if (scene.trueBeldavelId() == null) {
			scene.setTrueBeldavelDelay(trueTimer);
			if (trueTimer <= 0) {
				class_2338 truePos = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 30, 0.30);
				if (truePos == null) truePos = resolveFinaleRoomPosition(world, scene.anchor(), -6, 0);
				scene.setTrueBeldavelId(spawnFinaleBeldavel(world, truePos, "beldavel_norm", true, "Beldavel"));
				player.method_43496(class_2561.method_43471("beldavel.finale.true_hint"));
			}
		}

		BeldavelFriendEntity trueBeldavel = getFinaleFriend(world, scene.trueBeldavelId());
		if (trueBeldavel != null) {
			trueBeldavel.method_5648(false);
			trueBeldavel.method_5942().method_6340();
			trueBeldavel.method_18799(class_243.field_1353);
			trueBeldavel.method_5646();
			rotateFriendTowardPlayer(trueBeldavel, player);

			if (scene.stageTicks() % 20 == 0 && player.method_5858(trueBeldavel) > 3.5 * 3.5 && RANDOM.nextFloat() < 0.50f) {
				class_2338 hop = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.28);
				if (hop == null) hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				trueBeldavel.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
			}

			if (player.method_5858(trueBeldavel) <= 2.2 * 2.2) {
				discardEntity(world, scene.trueBeldavelId());
				scene.setTrueBeldavelId(null);
				int found = scene.trueFoundCount() + 1;
				scene.setTrueFoundCount(found);
				player.method_43496(class_2561.method_43469("beldavel.finale.truth_progress", found, 3));
				world.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.55f, 1.15f);

				if (found >= 3) {
					player.method_43496(class_2561.method_43471("beldavel.finale.break"));
					world.method_8396(null, player.method_24515(), class_3417.field_15136, class_3419.field_15251, 0.42f, 1.45f);
					scene.setStage(VoidFinaleStage.RESOLUTION);
				} else {
					scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(45));
					scene.setFakeBeldavelCooldown(Math.max(20, scene.fakeBeldavelCooldown()));
				}
			}
		}
	}

}
