/*
 * Groups mutable fields into ten public final sections, each a plain container. Every field is a
 * boxed or object type with no initializer, so each one, lists included, starts null until other
 * code assigns it. Nothing here validates, links or resets values; consistency between related
 * fields, such as a position and its dimension key, is left to the code that writes them.
 */
package beldavel;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public final class BeldavelPlayerRuntimeState {
	/**
	 * Each section object is created once and the references are final, but every field inside
	 * stays writable.
	 */
	public final Core core = new Core();
	public final Village village = new Village();
	public final Director director = new Director();
	public final Paranoia paranoia = new Paranoia();
	public final VoidState voidState = new VoidState();
	public final Actions actions = new Actions();
	public final Ambient ambient = new Ambient();
	public final Home home = new Home();
	public final Session session = new Session();
	public final Encounters encounters = new Encounters();

	public static final class Core {
		public PlayerState playerState;
		public BeldavelStalker activeStalker;
		public Boolean wasCreative;
		/**
		 * Integer and Boolean fields in every section are null until first set, so unboxing one
		 * directly before then throws NullPointerException.
		 */
		public Integer spawnTimer;
		public Integer afkTicks;
		public Integer disc11Timer;
		public Boolean hasSeenBeldavel;
		public Integer stalkerHardCleanupTimer;
		public Integer bossSceneCooldown;
		public Boolean stalkerSeenThisEncounter;
		public Long lastDayChecked;
		public Integer daysSurvived;
		public Float dayMultiplier;
	}

	public static final class Village {
		public Integer scanTimer;
		public VillageTheftWatch theftWatch;
		public class_2338 crimeCenter;
		public class_5321<class_1937> crimeDimension;
		public Integer mobHitCooldown;
		public Integer playerHitCooldown;
	}

	public static final class Director {
		public Integer quietTicks;
		public Integer burstTicks;
		public Integer buildUp;
		public Integer strikeCooldown;
		public Integer hauntTimer;
		public Integer hauntRecoveryWindow;
		public Integer hauntLastEventType;
		public Integer hauntRepeatStreak;
		public Integer hauntHiddenPhase;
		public Integer ambushTimer;
		public Integer dread;
		public Integer stress;
		public Long hardEventNightKey;
		public Integer hardEventCount;
	}

	public static final class Paranoia {
		public Integer nightTimer;
		public Integer dayTimer;
		public Integer footstepTimer;
		public Integer cloneTimer;
		public Integer glitchTimer;
		public FootstepSequence footstepSequence;
		public Integer turnScore;
		public Float lastYaw;
		public Boolean stalkerSeen;
		public Boolean stalkerBehind;
	}

	public static final class VoidState {
		public Integer gateCooldown;
		public Integer mindTimer;
		public Integer protectCooldown;
		public Integer sceneTimer;
		public Integer falseMemoryTimer;
		public Integer noProgressTicks;
		public Integer lastFragmentCount;
		public Integer pressurePulseCooldown;
		public class_2338 lastVoidPos;
		public ActiveMemorySite activeMemorySite;
		public VoidFinaleScene activeFinale;
	}

	public static final class Actions {
		public Integer eventCooldown;
		public Integer chatCooldown;
		public Integer sleepCooldown;
		public Integer mineCooldown;
		public Integer mineStreak;
		public Integer mineTarget;
		public Integer lastSleepStat;
	}

	public static final class Ambient {
		public Integer structureTimer;
		public Integer watchTimer;
		public Integer homeTimer;
		public Integer chestTimer;
		public Integer bedHintTimer;
		public Integer lightningTimer;
		public Integer pcErrorTimer;
		public Integer ghostMinerTimer;
		public Integer worldCorruptionTimer;
		public Integer fakeHunterTimer;
		public Integer fakeHunterCooldown;
		public Integer uiGlitchTimer;
		public Integer mobAnomalyTimer;
		public Integer mineSilhouetteCooldown;
		public Integer unstableWatcherTimer;
		public Integer legacyCaveTimer;
		public Integer legacyVoidFogTimer;
		public Integer humanBreakthroughTimer;
		public Integer pcIdentityTimer;
	}

	public static final class Home {
		public Integer tamperTimer;
		public Integer trailTimer;
		public Integer nightWatcherTimer;
		public Integer bossNextTriggerDay;
		public Integer voidGateSpawnTimer;
		public HomeBossScene activeBossScene;
	}

	public static final class Session {
		public Integer multiplayerControlTimer;
		public UUID multiplayerControlTarget;
		public Integer multiplayerControlCooldown;
	}

	public static final class Encounters {
		/**
		 * Holds the BeldavelPlayerClone whose tick drives the current clone encounter. When that
		 * object finishes, it does not clear this field itself.
		 */
		public BeldavelPlayerClone activeClone;
		public BeldavelBossWorld activeBossFight;
		public FriendEncounter friendEncounter;
		/**
		 * These lists start null rather than empty, so one must be created before the first add.
		 */
		public List<PendingFriendLine> pendingFriendLines;
		public List<DelayedPlaceAction> pendingHunterBuildLag;
	}
}
