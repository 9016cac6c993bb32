/*
 * Registers the mod's chat commands through Fabric's command registration event as a Brigadier
 * tree of literal nodes. Each handler takes the executing player from the command source and
 * passes it to the shared Beldavel instance or to a static helper. The beldavel and
 * findpeltnikhome handlers contain their own logic. The other handlers are thin wrappers, and the
 * peltniktest subtree repeats most top-level commands as debug aliases. Every root command except
 * peltnikpc requires the source check with argument 2; peltnikpc applies that check only to its
 * test branch.
 */
package beldavel;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Static-only holder for command registration. All command behaviour lives in the Beldavel
 * instance and helper classes that the lambdas call.
 */
public final class BeldavelCommandRegistrar {

	/**
	 * The private constructor stops instantiation, so register is the only entry point.
	 */
	private BeldavelCommandRegistrar() {
	}

	/**
	 * Call this once with the mod instance. Each call adds another listener to the Fabric event,
	 * so a second call would register the whole tree again on every dispatcher. Every lambda
	 * captures mod, so all commands share its state, such as active stalkers and player
	 * preferences.
	 */
	public static void register(Beldavel mod) {
		// Fabric invokes this listener whenever a command dispatcher is built. The tree is
		// therefore rebuilt for each dispatcher, not created once and cached.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// requires takes a predicate on the source. When it fails, Brigadier hides the node
			// and rejects the command, so the handler never runs for that source.
			dispatcher.register(net.minecraft.class_2170.method_9247("beldavel")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					// Resolves the player and their world from the source before anything else,
					// because the stalker lookup, spawn and sound below all need them.
					class_3222 player = ctx.getSource().method_9207();
					class_3218 world = player.method_51469();
					java.util.UUID playerId = player.method_5667();
					// Returns 0 early when the mod already tracks a stalker for this UUID, so
					// repeating the command does not stack a second stalker.
					if (mod.hasActiveStalker(playerId)) {
						return 0;
					}

					// The stalker is spawned before it is registered. A failed registration at the
					// next step does not reverse this spawn; it only skips the sound and returns
					// 0.
					BeldavelStalker stalker = new BeldavelStalker();
					stalker.spawn(player, world, false);
					// The registration result alone decides the outcome: false returns 0 without
					// the sound, true goes on to the sound and returns 1.
					if (!mod.registerStalkerForPlayer(playerId, stalker)) {
						return 0;
					}
					// Plays the appearance sound at the player's block position with no excluded
					// player. The volume is 0.03, so it is very faint, and the pitch is 1.0.
					world.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15256, 0.03f, 1.0f);
					return 1;
				}));

			// Starts the boss fight for the caller and always returns 1, because startBossFight's
			// result, if any, is not used. peltniktest boss makes the same call and also sends a
			// debug message.
			dispatcher.register(net.minecraft.class_2170.method_9247("peltnikboss")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.startBossFight(player);
					return 1;
				}));

			dispatcher.register(net.minecraft.class_2170.method_9247("peltnikvoid")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					// Maps the static void-gate teleport's boolean result to 1 or 0. This is the
					// only command here that calls a static Beldavel method and not the instance.
					return Beldavel.teleportViaVoidGate(player) ? 1 : 0;
				}));

			// The root and its subcommands have no requires, so any player can view and change
			// their own PC-aware preference. Only the test branch below adds the check with
			// argument 2. The bare command and the status subcommand call the same method, so both
			// print the status. Each branch returns whatever int the mod method returns.
			dispatcher.register(net.minecraft.class_2170.method_9247("peltnikpc")
				.executes(ctx -> mod.showPcAwareStatus(ctx.getSource().method_9207()))
				.then(net.minecraft.class_2170.method_9247("enable")
					.executes(ctx -> mod.setPcAwarePreference(ctx.getSource().method_9207(), true)))
				.then(net.minecraft.class_2170.method_9247("disable")
					.executes(ctx -> mod.setPcAwarePreference(ctx.getSource().method_9207(), false)))
				.then(net.minecraft.class_2170.method_9247("status")
					.executes(ctx -> mod.showPcAwareStatus(ctx.getSource().method_9207())))
				.then(net.minecraft.class_2170.method_9247("prompt")
					.executes(ctx -> mod.showPcAwarePromptNow(ctx.getSource().method_9207())))
				.then(net.minecraft.class_2170.method_9247("test")
					.requires(source -> source.method_9259(2))
					.executes(ctx -> mod.debugTriggerPcIdentityEvent(ctx.getSource().method_9207()))));

			// The bare clone command passes true and a null mode. Each subcommand passes false
			// with one fixed CloneMode, so the mode is chosen by the literal typed: echo is
			// ECHO_DELAY, blink is BLINK_STAND, impostor is IMPOSTOR_CHAT. All four branches
			// return 1 whatever the spawn call does.
			dispatcher.register(net.minecraft.class_2170.method_9247("clone")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, true, null);
					return 1;
				})
				.then(net.minecraft.class_2170.method_9247("echo").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.ECHO_DELAY);
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("blink").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.BLINK_STAND);
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("impostor").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT);
					return 1;
				})));

			// Teleports the caller to the home position stored in their progress data. getOrCreate
			// always yields an entry, but its homePos can still be null, and that case is handled
			// first.
			dispatcher.register(net.minecraft.class_2170.method_9247("findpeltnikhome")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					BeldavelProgressData progress = BeldavelProgressData.get(player.method_51469());
					BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
					class_2338 pos = entry.homePos;
					// A null home position sends the translatable missing-home message and returns
					// 0 before any teleport, so the coordinate arithmetic below never sees null.
					if (pos == null) {
						player.method_43496(class_2561.method_43471("beldavel.system.home_missing"));
						return 0;
					}
					class_3218 world = player.method_51469();
					// Centres the player on the block and lifts them two blocks, keeping the
					// current rotation. For example, a home at (10, 64, -3) gives a target of
					// (10.5, 66, -2.5).
					player.method_14251(world, pos.method_10263() + 0.5, pos.method_10264() + 2, pos.method_10260() + 0.5, player.method_36454(),
						player.method_36455());
					player.method_43496(class_2561.method_43471("beldavel.system.home_teleported"));
					return 1;
				}));

			// Runs the home spawn pipeline with true as its second argument and maps the boolean
			// result to 1 or 0. peltniktest home makes the identical call.
			dispatcher.register(net.minecraft.class_2170.method_9247("spawnpeltnikhome")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.runHomeSpawnPipeline(player, true) ? 1 : 0;
				}));

			// Same pattern as spawnpeltnikhome, but for the watch pipeline. peltniktest watchtower
			// duplicates it.
			dispatcher.register(net.minecraft.class_2170.method_9247("spawnwatchpeltnik")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.runWatchSpawnPipeline(player, true) ? 1 : 0;
				}));

			// The spawnmemory commands differ only in the string passed as the structure name:
			// memory1, memory2, memory3, memory4fake and memory4real. Each string must match what
			// debugSpawnMemoryStructure accepts, and the same strings reappear in peltniktest.
			dispatcher.register(net.minecraft.class_2170.method_9247("spawnmemory1")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory1");
				}));

			dispatcher.register(net.minecraft.class_2170.method_9247("spawnmemory2")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory2");
				}));

			dispatcher.register(net.minecraft.class_2170.method_9247("spawnmemory3")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory3");
				}));

			dispatcher.register(net.minecraft.class_2170.method_9247("spawnmemory4fake")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory4fake");
				}));

			dispatcher.register(net.minecraft.class_2170.method_9247("spawnmemory4real")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory4real");
				}));

			// The root has no executes, so typing spawnstorysite alone is an incomplete command in
			// Brigadier. Only the subcommands run. Each literal's name is passed through unchanged
			// as the site id.
			dispatcher.register(net.minecraft.class_2170.method_9247("spawnstorysite")
				.requires(source -> source.method_9259(2))
				.then(net.minecraft.class_2170.method_9247("home_fragment").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"home_fragment")))
				.then(net.minecraft.class_2170.method_9247("survival_camp").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"survival_camp")))
				.then(net.minecraft.class_2170.method_9247("distorted_shelter").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"distorted_shelter")))
				.then(net.minecraft.class_2170.method_9247("friend_camp").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"friend_camp")))
				.then(net.minecraft.class_2170.method_9247("archive_cell").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"archive_cell")))
				.then(net.minecraft.class_2170.method_9247("boundary_fault").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"boundary_fault")))
				.then(net.minecraft.class_2170.method_9247("home_nikita").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"home_nikita")))
				.then(net.minecraft.class_2170.method_9247("lager_memory").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"lager_memory")))
				.then(net.minecraft.class_2170.method_9247("statua_memory").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"statua_memory")))
				.then(net.minecraft.class_2170.method_9247("ebadom_memory").executes(ctx -> mod.debugSpawnOverworldMemorySite(ctx.getSource().method_9207(),
					"ebadom_memory"))));

			// The bare peltniktest command prints a hand-written list of subcommand names and
			// returns 1. The list is a literal string that is not built from the tree, so any
			// added or renamed subcommand needs a matching edit here to keep the help accurate.
			dispatcher.register(net.minecraft.class_2170.method_9247("peltniktest")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					player.method_43496(class_2561.method_43470(
						"[Debug] peltniktest: watcher, watcher_home, unstable_watcher, hunter, fake_hunter, clone, clone_echo, clone_blink, clone_impostor, "
							+ "boss, home, watchtower, memory1, memory2, memory3, memory4fake, memory4real, story_home, story_camp, story_distorted, story_friend, story_archive, story_boundary, story_home_nikita, story_lager, story_statua, story_ebadom, "
							+ "traphouse, phantomchest, sign, villagetrap, villagethief, paranoia_footstep, behind_steps, paranoia_clone, "
							+ "paranoia_glitch, ui_glitch_minor, home_change, home_trail, home_boss, mine_glimpse, "
							+ "alpha_cave, alpha_voidfog, human_msg, pc_identity, action_chat, action_sleep, action_mine, action_theft, action_audio, void_observe, "
							+ "void_echo, void_rupture, void_fragment, void_room, void_protect, void_finale, "
							+ "haunt_whisper, haunt_darkness, haunt_screamer, haunt_hunter, haunt_debuff, haunt_howl, worldbreak, ghostminer"));
					return 1;
				})
				.then(net.minecraft.class_2170.method_9247("watcher").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnStalker(player, false);
				}))
				.then(net.minecraft.class_2170.method_9247("hunter").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnStalker(player, true);
				}))
				.then(net.minecraft.class_2170.method_9247("watcher_home").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerWatcherNearHome(player);
				}))
				.then(net.minecraft.class_2170.method_9247("unstable_watcher").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerUnstableWatcher(player);
				}))
				.then(net.minecraft.class_2170.method_9247("fake_hunter").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerFakeHunter(player);
				}))
				.then(net.minecraft.class_2170.method_9247("clone").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, true, null);
					player.method_43496(class_2561.method_43470("[Debug] clone triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("clone_echo").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.ECHO_DELAY);
					player.method_43496(class_2561.method_43470("[Debug] clone echo triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("clone_blink").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.BLINK_STAND);
					player.method_43496(class_2561.method_43470("[Debug] clone blink triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("clone_impostor").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT);
					player.method_43496(class_2561.method_43470("[Debug] clone impostor triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("boss").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.startBossFight(player);
					player.method_43496(class_2561.method_43470("[Debug] boss fight triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("home").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.runHomeSpawnPipeline(player, true) ? 1 : 0;
				}))
				.then(net.minecraft.class_2170.method_9247("watchtower").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.runWatchSpawnPipeline(player, true) ? 1 : 0;
				}))
				.then(net.minecraft.class_2170.method_9247("memory1").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory1");
				}))
				.then(net.minecraft.class_2170.method_9247("memory2").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory2");
				}))
				.then(net.minecraft.class_2170.method_9247("memory3").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory3");
				}))
				.then(net.minecraft.class_2170.method_9247("memory4fake").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory4fake");
				}))
				.then(net.minecraft.class_2170.method_9247("memory4real").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnMemoryStructure(player, "memory4real");
				}))
				.then(net.minecraft.class_2170.method_9247("story_home").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "home_fragment");
				}))
				.then(net.minecraft.class_2170.method_9247("story_camp").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "survival_camp");
				}))
				.then(net.minecraft.class_2170.method_9247("story_distorted").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "distorted_shelter");
				}))
				.then(net.minecraft.class_2170.method_9247("story_friend").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "friend_camp");
				}))
				.then(net.minecraft.class_2170.method_9247("story_archive").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "archive_cell");
				}))
				.then(net.minecraft.class_2170.method_9247("story_boundary").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "boundary_fault");
				}))
				.then(net.minecraft.class_2170.method_9247("story_home_nikita").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "home_nikita");
				}))
				.then(net.minecraft.class_2170.method_9247("story_lager").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "lager_memory");
				}))
				.then(net.minecraft.class_2170.method_9247("story_statua").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "statua_memory");
				}))
				.then(net.minecraft.class_2170.method_9247("story_ebadom").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnOverworldMemorySite(player, "ebadom_memory");
				}))
				.then(net.minecraft.class_2170.method_9247("traphouse").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					BeldavelTrapHouse.tryPlace(player, player.method_51469());
					player.method_43496(class_2561.method_43470("[Debug] trap house event triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("phantomchest").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugSpawnPhantomChest(player);
				}))
				.then(net.minecraft.class_2170.method_9247("sign").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					boolean placed = BeldavelSignPlacer.placeDebugSign(player, player.method_51469());
					player.method_43496(class_2561.method_43470(placed ? "[Debug] ARG sign event triggered" : "[Debug] could not place debug sign here"));
					return placed ? 1 : 0;
				}))
				.then(net.minecraft.class_2170.method_9247("villagetrap").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					BeldavelVillageTrap.scanAndTrap(player, player.method_51469());
					player.method_43496(class_2561.method_43470("[Debug] village trap scan triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("villagethief").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugMarkVillageThief(player);
				}))
				.then(net.minecraft.class_2170.method_9247("paranoia_footstep").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.playParanoiaFootstep(player, player.method_51469());
					player.method_43496(class_2561.method_43470("[Debug] paranoia footstep triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("behind_steps").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					mod.startParanoiaFootstepSequence(player, player.method_5667());
					player.method_43496(class_2561.method_43470("[Debug] behind footsteps sequence triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("paranoia_clone").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					boolean spawned = mod.trySpawnParanoiaClone(player, player.method_51469(), player.method_5667());
					player.method_43496(class_2561.method_43470(spawned ? "[Debug] paranoia clone triggered" : "[Debug] paranoia clone failed (no safe outside-FOV position)"));
					return spawned ? 1 : 0;
				}))
				.then(net.minecraft.class_2170.method_9247("paranoia_glitch").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 8);
					player.method_43496(class_2561.method_43470("[Debug] paranoia UI glitch triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("ui_glitch_minor").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					// Clamps the threat stage passed to the glitch to at least 1. A player at
					// stage 0, or with any lower value, is treated as stage 1, while stage 3
					// passes through as 3. This way the debug trigger always produces the minor
					// glitch even before any threat has built up.
					mod.triggerMinorUiGlitch(player, player.method_51469(), player.method_5667(), Math.max(1, mod.getThreatStage(player.method_5667())));
					player.method_43496(class_2561.method_43470("[Debug] minor UI glitch triggered"));
					return 1;
				}))
				.then(net.minecraft.class_2170.method_9247("home_change").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHomeChange(player);
				}))
				.then(net.minecraft.class_2170.method_9247("home_trail").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHomeTrail(player);
				}))
				.then(net.minecraft.class_2170.method_9247("home_boss").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHomeBossScene(player);
				}))
				.then(net.minecraft.class_2170.method_9247("mine_glimpse").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerMineGlimpse(player);
				}))
				.then(net.minecraft.class_2170.method_9247("alpha_cave").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerLegacyCave(player);
				}))
				.then(net.minecraft.class_2170.method_9247("alpha_voidfog").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerLegacyVoidFog(player);
				}))
				.then(net.minecraft.class_2170.method_9247("human_msg").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHumanBreakthrough(player);
				}))
				.then(net.minecraft.class_2170.method_9247("pc_identity").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerPcIdentityEvent(player);
				}))
				.then(net.minecraft.class_2170.method_9247("action_chat").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerActionEvent(player, ActionTriggerType.CHAT);
				}))
				.then(net.minecraft.class_2170.method_9247("action_sleep").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerActionEvent(player, ActionTriggerType.SLEEP);
				}))
				.then(net.minecraft.class_2170.method_9247("action_mine").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerActionEvent(player, ActionTriggerType.MINE);
				}))
				.then(net.minecraft.class_2170.method_9247("action_theft").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerActionEvent(player, ActionTriggerType.THEFT);
				}))
				.then(net.minecraft.class_2170.method_9247("action_audio").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerActionEvent(player, ActionTriggerType.AUDIO);
				}))
				.then(net.minecraft.class_2170.method_9247("void_observe").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugVoidEvent(player, VoidMindEventType.OBSERVE);
				}))
				.then(net.minecraft.class_2170.method_9247("void_echo").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugVoidEvent(player, VoidMindEventType.ECHO_CHAT);
				}))
				.then(net.minecraft.class_2170.method_9247("void_rupture").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugVoidEvent(player, VoidMindEventType.RUPTURE);
				}))
				.then(net.minecraft.class_2170.method_9247("void_fragment").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugVoidEvent(player, VoidMindEventType.FRAGMENT);
				}))
				.then(net.minecraft.class_2170.method_9247("void_room").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugVoidEvent(player, VoidMindEventType.ROOM);
				}))
				.then(net.minecraft.class_2170.method_9247("void_protect").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugVoidEvent(player, VoidMindEventType.PROTECT);
				}))
				.then(net.minecraft.class_2170.method_9247("void_finale").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugStartVoidFinale(player);
				}))
				.then(net.minecraft.class_2170.method_9247("haunt_whisper").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHaunt(player, DebugHauntType.WHISPER);
				}))
				.then(net.minecraft.class_2170.method_9247("haunt_darkness").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHaunt(player, DebugHauntType.DARKNESS);
				}))
				.then(net.minecraft.class_2170.method_9247("haunt_screamer").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHaunt(player, DebugHauntType.SCREAMER);
				}))
				.then(net.minecraft.class_2170.method_9247("haunt_hunter").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHaunt(player, DebugHauntType.HUNTER);
				}))
				.then(net.minecraft.class_2170.method_9247("haunt_debuff").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHaunt(player, DebugHauntType.DEBUFF);
				}))
				.then(net.minecraft.class_2170.method_9247("haunt_howl").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerHaunt(player, DebugHauntType.HOWL);
				}))
				.then(net.minecraft.class_2170.method_9247("worldbreak").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerWorldBreak(player);
				}))
				.then(net.minecraft.class_2170.method_9247("ghostminer").executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					return mod.debugTriggerGhostMiner(player);
				})));
		});
	}
}
