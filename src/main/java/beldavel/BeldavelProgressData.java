/*
 * Persists per-player story progress as one saved data object holding a UUID to Entry map. get
 * fetches the object from storage under DATA_NAME, building it with the constructor when no saved
 * copy exists or with load when one does. load turns each compound in the "players" list back into
 * an Entry, and method_75 writes every entry out under the same keys. Entry is a plain holder of
 * public mutable fields that game code changes in place after getOrCreate.
 */
package beldavel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class BeldavelProgressData extends class_18 {
    private static final String DATA_NAME = "beldavel_progress";
    /**
     * Keyed by player UUID; the code in this class adds or replaces entries but never removes one.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    public static BeldavelProgressData get(class_3218 level) {
        class_26 storage = level.method_8503().method_30002().method_17983();
        // The factory pairs the no-argument constructor, for a fresh object, with load, for a
        // saved one; the third argument is passed as null.
        class_18.class_8645<BeldavelProgressData> factory = new class_18.class_8645<>(BeldavelProgressData::new, BeldavelProgressData::load, null);
        return storage.method_17924(factory, DATA_NAME);
    }

    public static BeldavelProgressData load(class_2487 tag, class_7225.class_7874 provider) {
        BeldavelProgressData data = new BeldavelProgressData();
        // Reads the "players" list written by method_75; each element is handled on its own.
        class_2499 list = tag.method_10554("players", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 playerTag = list.method_10602(i);
            // Compounds without a uuid key are skipped rather than failing the load.
            if (!playerTag.method_10545("uuid")) {
                continue;
            }
            // UUID.fromString throws IllegalArgumentException on text that is not a UUID, which
            // ends the whole load.
            UUID uuid = UUID.fromString(playerTag.method_10558("uuid"));
            Entry entry = new Entry();
            // Each key read here must match the one written in method_75 exactly; a field added to
            // Entry must be read here and written there, or its value is lost on reload.
            entry.homePlaced = playerTag.method_10577("homePlaced");
            entry.firstNightPassed = playerTag.method_10577("firstNightPassed");
            entry.introTriggered = playerTag.method_10577("introTriggered");
            entry.loreStage = playerTag.method_10550("loreStage");
            entry.watchPlaced = playerTag.method_10577("watchPlaced");
            entry.villageThief = playerTag.method_10577("villageThief");
            entry.paranoiaLevel = playerTag.method_10550("paranoiaLevel");
            entry.lastParanoiaEventTick = playerTag.method_10537("lastParanoiaEventTick");
            entry.stalkerSightings = playerTag.method_10550("stalkerSightings");
            entry.eventSignSeenPlaced = playerTag.method_10577("eventSignSeenPlaced");
            entry.eventSignChestPlaced = playerTag.method_10577("eventSignChestPlaced");
            entry.memoryFragmentMask = playerTag.method_10550("memoryFragmentMask");
            entry.memoryFragmentsCollected = playerTag.method_10550("memoryFragmentsCollected");
            entry.voidTruthUnlocked = playerTag.method_10577("voidTruthUnlocked");
            entry.voidIntroSeen = playerTag.method_10577("voidIntroSeen");
            entry.memoryStructureSeenMask = playerTag.method_10550("memoryStructureSeenMask");
            entry.voidBossReady = playerTag.method_10577("voidBossReady");
            entry.voidBossMarkerPlaced = playerTag.method_10577("voidBossMarkerPlaced");
            entry.netherBossDefeated = playerTag.method_10577("netherBossDefeated");
            entry.finalBossDefeated = playerTag.method_10577("finalBossDefeated");
            entry.completedMainStory = playerTag.method_10577("completedMainStory");
            entry.nikitaRescued = playerTag.method_10577("nikitaRescued");
            entry.epilogueUnlocked = playerTag.method_10577("epilogueUnlocked");
            entry.epilogueBookGiven = playerTag.method_10577("epilogueBookGiven");
            entry.contactUnlocked = playerTag.method_10577("contactUnlocked");
            entry.contactShardMask = playerTag.method_10550("contactShardMask");
            entry.overworldMemorySpawnedMask = playerTag.method_10550("overworldMemorySpawnedMask");
            entry.overworldMemorySeenMask = playerTag.method_10550("overworldMemorySeenMask");
            entry.pcAwarePromptShown = playerTag.method_10577("pcAwarePromptShown");
            entry.pcAwareChoiceMade = playerTag.method_10577("pcAwareChoiceMade");
            entry.pcAwareEnabled = playerTag.method_10577("pcAwareEnabled");
            // Coordinates are read only when the flag is set, so an entry saved without a home
            // position keeps homePos null.
            if (playerTag.method_10577("hasHomePos")) {
                entry.homePos = new class_2338(playerTag.method_10550("homeX"), playerTag.method_10550("homeY"), playerTag.method_10550("homeZ"));
            }
            if (playerTag.method_10577("hasWatchPos")) {
                entry.watchPos = new class_2338(playerTag.method_10550("watchX"), playerTag.method_10550("watchY"), playerTag.method_10550("watchZ"));
            }
            // A later compound with the same uuid replaces the earlier entry.
            data.entries.put(uuid, entry);
        }
        return data;
    }

    /**
     * Builds a new list on each save and puts it under "players" in the given tag; list order
     * follows HashMap iteration and is not fixed.
     */
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, Entry> mapEntry : entries.entrySet()) {
            UUID uuid = mapEntry.getKey();
            Entry entry = mapEntry.getValue();
            class_2487 playerTag = new class_2487();
            // The UUID is stored as its string form so that load can parse it back with
            // UUID.fromString.
            playerTag.method_10582("uuid", uuid.toString());
            playerTag.method_10556("homePlaced", entry.homePlaced);
            playerTag.method_10556("firstNightPassed", entry.firstNightPassed);
            playerTag.method_10556("introTriggered", entry.introTriggered);
            playerTag.method_10569("loreStage", entry.loreStage);
            playerTag.method_10556("watchPlaced", entry.watchPlaced);
            playerTag.method_10556("villageThief", entry.villageThief);
            playerTag.method_10569("paranoiaLevel", entry.paranoiaLevel);
            playerTag.method_10544("lastParanoiaEventTick", entry.lastParanoiaEventTick);
            playerTag.method_10569("stalkerSightings", entry.stalkerSightings);
            playerTag.method_10556("eventSignSeenPlaced", entry.eventSignSeenPlaced);
            playerTag.method_10556("eventSignChestPlaced", entry.eventSignChestPlaced);
            playerTag.method_10569("memoryFragmentMask", entry.memoryFragmentMask);
            playerTag.method_10569("memoryFragmentsCollected", entry.memoryFragmentsCollected);
            playerTag.method_10556("voidTruthUnlocked", entry.voidTruthUnlocked);
            playerTag.method_10556("voidIntroSeen", entry.voidIntroSeen);
            playerTag.method_10569("memoryStructureSeenMask", entry.memoryStructureSeenMask);
            playerTag.method_10556("voidBossReady", entry.voidBossReady);
            playerTag.method_10556("voidBossMarkerPlaced", entry.voidBossMarkerPlaced);
            playerTag.method_10556("netherBossDefeated", entry.netherBossDefeated);
            playerTag.method_10556("finalBossDefeated", entry.finalBossDefeated);
            playerTag.method_10556("completedMainStory", entry.completedMainStory);
            playerTag.method_10556("nikitaRescued", entry.nikitaRescued);
            playerTag.method_10556("epilogueUnlocked", entry.epilogueUnlocked);
            playerTag.method_10556("epilogueBookGiven", entry.epilogueBookGiven);
            playerTag.method_10556("contactUnlocked", entry.contactUnlocked);
            playerTag.method_10569("contactShardMask", entry.contactShardMask);
            playerTag.method_10569("overworldMemorySpawnedMask", entry.overworldMemorySpawnedMask);
            playerTag.method_10569("overworldMemorySeenMask", entry.overworldMemorySeenMask);
            playerTag.method_10556("pcAwarePromptShown", entry.pcAwarePromptShown);
            playerTag.method_10556("pcAwareChoiceMade", entry.pcAwareChoiceMade);
            playerTag.method_10556("pcAwareEnabled", entry.pcAwareEnabled);
            // A null position is written as the flag false with no coordinates, which load reads
            // back as null.
            boolean hasHomePos = entry.homePos != null;
            playerTag.method_10556("hasHomePos", hasHomePos);
            if (hasHomePos) {
                playerTag.method_10569("homeX", entry.homePos.method_10263());
                playerTag.method_10569("homeY", entry.homePos.method_10264());
                playerTag.method_10569("homeZ", entry.homePos.method_10260());
            }
            boolean hasWatchPos = entry.watchPos != null;
            playerTag.method_10556("hasWatchPos", hasWatchPos);
            if (hasWatchPos) {
                playerTag.method_10569("watchX", entry.watchPos.method_10263());
                playerTag.method_10569("watchY", entry.watchPos.method_10264());
                playerTag.method_10569("watchZ", entry.watchPos.method_10260());
            }
            list.add(playerTag);
        }
        tag.method_10566("players", list);
        return tag;
    }

    public Entry getOrCreate(UUID playerId) {
        // The first time a player is seen, creates a blank Entry with all flags false, counters
        // zero and positions null; the returned object is the stored one, so edits to it are
        // written by the next method_75.
        return entries.computeIfAbsent(playerId, k -> new Entry());
    }

    /**
     * Fields are public and changed in place by callers; nothing here checks their ranges.
     */
    public static class Entry {
        public boolean homePlaced;
        /**
         * Null until set; saved as the hasHomePos flag plus three int coordinates.
         */
        public class_2338 homePos;
        public int loreStage;
        public boolean firstNightPassed;
        public boolean introTriggered;
        public boolean watchPlaced;
        /**
         * Null until set; saved as the hasWatchPos flag plus three int coordinates.
         */
        public class_2338 watchPos;
        public boolean villageThief;
        public int paranoiaLevel;
        public long lastParanoiaEventTick;
        public int stalkerSightings;
        public boolean eventSignSeenPlaced;
        public boolean eventSignChestPlaced;
        public int memoryFragmentMask;
        public int memoryFragmentsCollected;
        public boolean voidTruthUnlocked;
        public boolean voidIntroSeen;
        public int memoryStructureSeenMask;
        public boolean voidBossReady;
        public boolean voidBossMarkerPlaced;
        public boolean netherBossDefeated;
        public boolean finalBossDefeated;
        public boolean completedMainStory;
        public boolean nikitaRescued;
        public boolean epilogueUnlocked;
        public boolean epilogueBookGiven;
        public boolean contactUnlocked;
        /**
         * Bit mask over the CONTACT_PARTS pieces, bits 0 to 5, set by BeldavelPostgameArg.
         */
        public int contactShardMask;
        public int overworldMemorySpawnedMask;
        public int overworldMemorySeenMask;
        public boolean pcAwarePromptShown;
        public boolean pcAwareChoiceMade;
        public boolean pcAwareEnabled;
    }
}
