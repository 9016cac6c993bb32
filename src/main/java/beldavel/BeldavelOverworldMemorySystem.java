/*
 * Picks a story site from a fixed table, finds a template for it, places it near a player, and
 * records the result as bits in the player's progress entry. trySpawnNextSite chooses among
 * unspawned sites and passes the pick to trySpawnSite. trySpawnSite checks the stage and mask,
 * resolves the template, then tries three placement strategies in turn: random points, a ring
 * scan, and a forced debug spot. Spawned and seen state live in two int masks on
 * BeldavelProgressData.Entry, indexed by each site's position in SITES. After any mask change,
 * progress.method_80() is called.
 */
package beldavel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;

public final class BeldavelOverworldMemorySystem {
	/**
	 * Shared and unseeded, so site picks and offsets differ on every run.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Holds site ids already warned about, so each missing-template warning is logged once per
	 * site for the life of the class.
	 */
	private static final Set<String> MISSING_TEMPLATE_WARNED = new HashSet<>();
	/**
	 * Order matters: each entry's index is its bit in both progress masks, so reordering or
	 * inserting entries remaps saved state. An int mask limits the table to 32 entries.
	 */
	private static final SiteDef[] SITES = new SiteDef[]{
		new SiteDef("home_fragment", "home_fragment", "beldavel.story.site.home_fragment", 1, false, "peltnikhome", "memory1"),
		new SiteDef("survival_camp", "survival_camp", "beldavel.story.site.survival_camp", 1, false, "memory2", "memory1"),
		new SiteDef("distorted_shelter", "distorted_shelter", "beldavel.story.site.distorted_shelter", 2, true, "memory4fake", "memory2"),
		new SiteDef("friend_camp", "friend_camp", "beldavel.story.site.friend_camp", 2, false, "memory3", "memory2"),
		new SiteDef("archive_cell", "archive_cell", "beldavel.story.site.archive_cell", 3, false, "watchpeltnik", "memory3"),
		new SiteDef("boundary_fault", "boundary_fault", "beldavel.story.site.boundary_fault", 4, true, "memory4real", "memory4fake"),
		new SiteDef("home_nikita", "home", "beldavel.story.site.home_nikita", 1, false, "peltnikhome", "home_fragment"),
		new SiteDef("lager_memory", "lager", "beldavel.story.site.lager_memory", 1, false, "survival_camp", "memory2"),
		new SiteDef("statua_memory", "statua", "beldavel.story.site.statua_memory", 2, false, "watchpeltnik", "archive_cell"),
		new SiteDef("ebadom_memory", "ebadom", "beldavel.story.site.ebadom_memory", 2, true, "distorted_shelter", "memory4fake")
	};

	private BeldavelOverworldMemorySystem() {
	}

	/**
	 * The stage filter is skipped in debug, but already-spawned sites are always excluded here. An
	 * empty candidate list reports ALREADY_SPAWNED with a null siteId.
	 */
	public static SpawnResult trySpawnNextSite(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, int stage, boolean debug) {
		List<SiteDef> candidates = new ArrayList<>();
		for (SiteDef site : SITES) {
			if (!debug && stage < site.minStage()) {
				continue;
			}
			// For example, friend_camp sits at index 3, so it is tested against mask bit 8.
			if ((entry.overworldMemorySpawnedMask & (1 << site.bit())) == 0) {
				candidates.add(site);
			}
		}

		if (candidates.isEmpty()) {
			return SpawnResult.failed(SpawnStatus.ALREADY_SPAWNED, null);
		}

		SiteDef picked = candidates.get(RANDOM.nextInt(candidates.size()));
		return trySpawnSite(player, world, progress, entry, picked.id(), stage, debug);
	}

	/**
	 * Debug bypasses the stage and already-spawned checks, so a site can be placed again. The mask
	 * bit is set only after a placement call returns true.
	 */
	public static SpawnResult trySpawnSite(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId, int stage, boolean debug) {
		SiteDef def = byId(siteId);
		if (def == null) {
			return SpawnResult.failed(SpawnStatus.UNKNOWN_SITE, siteId);
		}
		if (!debug && stage < def.minStage()) {
			return SpawnResult.failed(SpawnStatus.STAGE_LOCKED, siteId);
		}
		if (!debug && (entry.overworldMemorySpawnedMask & (1 << def.bit())) != 0) {
			return SpawnResult.failed(SpawnStatus.ALREADY_SPAWNED, siteId);
		}

		ResolvedTemplate resolved = resolveTemplate(world, def);
		if (resolved == null) {
			if (MISSING_TEMPLATE_WARNED.add(def.id())) {
				Beldavel.LOGGER.warn("Overworld memory templates not found for site {} (primary: {}, fallbacks: {})", def.id(), def.templateId(), String.join(", ", def.fallbackTemplateIds()));
			}
			return SpawnResult.failed(SpawnStatus.TEMPLATE_MISSING, siteId);
		}

		class_3499 template = resolved.template();
		class_2382 size = template.method_15160();
		// Falls back to method_24515 whenever method_26280 returns null.
		class_2338 anchor = player.method_26280() != null ? player.method_26280() : player.method_24515();
		boolean hadGroundCandidate = false;
		// Debug tries more points, closer to the anchor: 24 to 72 blocks instead of 92 to 176.
		int attempts = debug ? 72 : 44;
		int minDistance = debug ? 24 : 92;
		int maxDistance = debug ? 72 : 176;

		for (int i = 0; i < attempts; i++) {
			// The Math.max keeps nextInt's bound positive. With normal values the distance is 92 +
			// nextInt(85), which gives 92 to 176 inclusive.
			int distance = minDistance + RANDOM.nextInt(Math.max(1, maxDistance - minDistance + 1));
			double angle = RANDOM.nextDouble() * Math.PI * 2.0D;
			int x = anchor.method_10263() + (int) (Math.cos(angle) * distance);
			int z = anchor.method_10260() + (int) (Math.sin(angle) * distance);
			// Called with the chunk coordinates of the column before findGround reads its heights.
			// floorDiv keeps negative coordinates in the right chunk.
			world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));

			int y = findGround(world, x, z);
			// findGround signals failure with -1, so any negative result skips this point.
			if (y < 0) {
				continue;
			}
			hadGroundCandidate = true;

			// Centres the template on the sampled column. For a size of 11 by 9, the origin is at
			// x-5 and z-4.
			class_2338 origin = new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
			if (placeTemplate(world, template, origin)) {
				entry.overworldMemorySpawnedMask |= (1 << def.bit());
				progress.method_80();
				BeldavelLore.ensureOverworldMemoryLore(world, origin, def.id(), player);
				return SpawnResult.success(def.id(), origin);
			}
		}

		// If ground was found but every placement failed, the ring scan runs only in debug. A
		// normal run then reports PLACE_FAILED.
		if (!hadGroundCandidate || debug) {
			class_2338 fallbackOrigin = findFallbackOrigin(world, anchor, size);
			if (fallbackOrigin != null && placeTemplate(world, template, fallbackOrigin)) {
				entry.overworldMemorySpawnedMask |= (1 << def.bit());
				progress.method_80();
				BeldavelLore.ensureOverworldMemoryLore(world, fallbackOrigin, def.id(), player);
				return SpawnResult.success(def.id(), fallbackOrigin);
			}
		}

		if (debug) {
			class_2338 forced = findForcedDebugOrigin(world, anchor, size);
			if (forced != null && placeTemplate(world, template, forced)) {
				entry.overworldMemorySpawnedMask |= (1 << def.bit());
				progress.method_80();
				BeldavelLore.ensureOverworldMemoryLore(world, forced, def.id(), player);
				return SpawnResult.success(def.id(), forced);
			}
		}

		// NO_GROUND means no sampled column passed findGround. PLACE_FAILED means ground existed
		// but no placement call succeeded.
		return SpawnResult.failed(hadGroundCandidate ? SpawnStatus.PLACE_FAILED : SpawnStatus.NO_GROUND, siteId);
	}

	public static boolean isKnownSiteId(String siteId) {
		return byId(siteId) != null;
	}

	public static boolean isFalseMemorySite(String siteId) {
		SiteDef def = byId(siteId);
		return def != null && def.falseMemory();
	}

	public static String displayKey(String siteId) {
		SiteDef def = byId(siteId);
		return def == null ? "beldavel.story.site.unknown" : def.displayKey();
	}

	public static int totalSites() {
		return SITES.length;
	}

	/**
	 * Counts set bits, so only bits for sites in SITES contribute as long as nothing else writes
	 * the mask.
	 */
	public static int countSeen(BeldavelProgressData.Entry entry) {
		return Integer.bitCount(entry.overworldMemorySeenMask);
	}

	public static boolean hasSeen(BeldavelProgressData.Entry entry, String siteId) {
		SiteDef def = byId(siteId);
		if (def == null) {
			return false;
		}
		return (entry.overworldMemorySeenMask & (1 << def.bit())) != 0;
	}

	/**
	 * Returns true only when the bit was newly set. method_80 is called only in that case, so
	 * repeat calls change nothing.
	 */
	public static boolean markSeen(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId) {
		SiteDef def = byId(siteId);
		if (def == null) {
			return false;
		}
		int bit = 1 << def.bit();
		if ((entry.overworldMemorySeenMask & bit) != 0) {
			return false;
		}
		entry.overworldMemorySeenMask |= bit;
		progress.method_80();
		return true;
	}

	/**
	 * Reads the first heightmap type and tries the second only if the first is at or below
	 * method_31607. It then scans up to 9 levels upward for a solid block with a free block above
	 * it.
	 */
	private static int findGround(class_3218 world, int x, int z) {
		int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
		if (y <= world.method_31607()) {
			y = world.method_8624(class_2902.class_2903.field_13202, x, z);
			if (y <= world.method_31607()) {
				return -1;
			}
		}

		for (int probe = y; probe <= y + 8; probe++) {
			class_2338 below = new class_2338(x, probe - 1, z);
			class_2338 feet = new class_2338(x, probe, z);
			// The feet block counts as free if it is air or if either of the other two state
			// checks holds.
			boolean feetFree = world.method_8320(feet).method_26215() || world.method_8320(feet).method_45474() || !world.method_8316(feet).method_15769();
			if (!world.method_8320(below).method_26215() && feetFree) {
				return probe;
			}
		}
		return -1;
	}

	/**
	 * Scans square rings of radius 36, 44, up to 96 around the anchor, at 4-block spacing, and
	 * returns the first point with ground, centred like the random attempts.
	 */
	private static class_2338 findFallbackOrigin(class_3218 world, class_2338 anchor, class_2382 size) {
		int radiusStep = 8;
		int offsetStep = 4;
		int minRadius = 36;
		int maxRadius = 96;
		for (int radius = minRadius; radius <= maxRadius; radius += radiusStep) {
			for (int ox = -radius; ox <= radius; ox += offsetStep) {
				for (int oz = -radius; oz <= radius; oz += offsetStep) {
					// Keeps only perimeter points, so inner points are never rescanned. Every
					// radius is a multiple of 4, so the loop lands exactly on both edges.
					if (Math.abs(ox) != radius && Math.abs(oz) != radius) {
						continue;
					}
					int x = anchor.method_10263() + ox;
					int z = anchor.method_10260() + oz;
					world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
					int y = findGround(world, x, z);
					if (y >= 0) {
						return new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
					}
				}
			}
		}
		return null;
	}

	private static class_2338 findForcedDebugOrigin(class_3218 world, class_2338 anchor, class_2382 size) {
		int[][] offsets = new int[][]{
			{24, 0}, {-24, 0}, {0, 24}, {0, -24}, {16, 16}, {16, -16}, {-16, 16}, {-16, -16}
		};
		for (int[] off : offsets) {
			int x = anchor.method_10263() + off[0];
			int z = anchor.method_10260() + off[1];
			world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
			// Uses only the second heightmap type and never requires solid ground, so some origin
			// is produced even over empty columns.
			int y = world.method_8624(class_2902.class_2903.field_13202, x, z);
			if (y <= world.method_31607()) {
				y = anchor.method_10264();
			}
			// Clamps y to at least one above method_31607, even when the anchor's own y is lower.
			y = Math.max(world.method_31607() + 1, y);
			return new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
		}
		return null;
	}

	/**
	 * Touches every chunk under and around the footprint before placing, then returns whatever
	 * method_15172 reports. That boolean decides whether the caller sets the mask bit.
	 */
	private static boolean placeTemplate(class_3218 world, class_3499 template, class_2338 origin) {
		class_2382 size = template.method_15160();
		forceLoadChunks(world, origin, size);
		class_3492 settings = new class_3492()
			.method_15123(class_2470.field_11467)
			.method_15125(class_2415.field_11302)
			.method_15133(false)
			.method_16184(class_3793.field_16721);
		return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
	}

	private static void forceLoadChunks(class_3218 world, class_2338 origin, class_2382 size) {
		// Covers from 2 blocks before the origin to the larger footprint side plus 8 past it. For
		// an origin at x=100 with size 11 by 9, the span is 19, x runs 98 to 119, and chunks 6 to
		// 7 are covered.
		int span = Math.max(size.method_10263(), size.method_10260()) + 8;
		int minX = origin.method_10263() - 2;
		int minZ = origin.method_10260() - 2;
		int maxX = origin.method_10263() + span;
		int maxZ = origin.method_10260() + span;
		int minChunkX = Math.floorDiv(minX, 16);
		int maxChunkX = Math.floorDiv(maxX, 16);
		int minChunkZ = Math.floorDiv(minZ, 16);
		int maxChunkZ = Math.floorDiv(maxZ, 16);
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				world.method_8497(chunkX, chunkZ);
			}
		}
	}

	/**
	 * A linear search by id. A null or unmatched id gives null, which every public caller treats
	 * as an unknown site.
	 */
	private static SiteDef byId(String siteId) {
		if (siteId == null) {
			return null;
		}
		for (SiteDef site : SITES) {
			if (site.id().equals(siteId)) {
				return site;
			}
		}
		return null;
	}

	/**
	 * Looks up the primary id under the beldavel namespace, then each fallback in declared order,
	 * and returns the first found. It returns null only if none exist.
	 */
	private static ResolvedTemplate resolveTemplate(class_3218 world, SiteDef def) {
		class_2960 primary = class_2960.method_60655("beldavel", def.templateId());
		Optional<class_3499> primaryTemplate = world.method_14183().method_15094(primary);
		if (primaryTemplate.isPresent()) {
			return new ResolvedTemplate(primaryTemplate.get(), def.templateId());
		}

		for (String fallbackId : def.fallbackTemplateIds()) {
			class_2960 id = class_2960.method_60655("beldavel", fallbackId);
			Optional<class_3499> maybe = world.method_14183().method_15094(id);
			if (maybe.isPresent()) {
				return new ResolvedTemplate(maybe.get(), fallbackId);
			}
		}
		return null;
	}

	/**
	 * Outcome codes from the spawn methods. Only SUCCESS carries an origin.
	 */
	public enum SpawnStatus {
		SUCCESS,
		UNKNOWN_SITE,
		STAGE_LOCKED,
		ALREADY_SPAWNED,
		TEMPLATE_MISSING,
		NO_GROUND,
		PLACE_FAILED
	}

	/**
	 * The factory methods keep origin null on every failure. siteId is null only when
	 * trySpawnNextSite finds no candidates.
	 */
	public record SpawnResult(SpawnStatus status, String siteId, class_2338 origin) {
		static SpawnResult success(String siteId, class_2338 origin) {
			return new SpawnResult(SpawnStatus.SUCCESS, siteId, origin);
		}

		static SpawnResult failed(SpawnStatus status, String siteId) {
			return new SpawnResult(status, siteId, null);
		}
	}

	private record ResolvedTemplate(class_3499 template, String templateId) {
	}

	/**
	 * fallbackTemplateIds are tried after templateId, in order. minStage gates non-debug spawning,
	 * and falseMemory is reported through isFalseMemorySite.
	 */
	private record SiteDef(String id, String templateId, String displayKey, int minStage, boolean falseMemory, String... fallbackTemplateIds) {
		// The site's bit in the progress masks is its index in SITES.
		int bit() {
			// Matching is by id, so ids in SITES must stay unique or two sites would share a bit.
			for (int i = 0; i < SITES.length; i++) {
				if (SITES[i].id.equals(id)) {
					return i;
				}
			}
			return 0;
		}
	}
}
