package beldavel;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_167;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

public class Beldavel implements ModInitializer {
	public static final class_1792 FRACTURED_MEMORY_ITEM = new class_1747(Beldavel.FRACTURED_MEMORY_BLOCK, new class_1792.class_1793());
	
	
	private boolean hasItemInInventory(class_3222 player, class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_31574(item)) {
                return true;
            }
        }
        return false;
    }
    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(
        state -> state.core.activeStalker,
        (state, value) -> state.core.activeStalker = value
    ); // Track active stalkers per player
    private final Map<UUID, Boolean> hasSeenBeldavel = runtimeStore.mapView(
        state -> state.core.hasSeenBeldavel,
        (state, value) -> state.core.hasSeenBeldavel = value
    ); // Track if player has seen Beldavel (for advancement)
    private final Map<UUID, Boolean> stalkerSeenThisEncounter = runtimeStore.mapView(
        state -> state.core.stalkerSeenThisEncounter,
        (state, value) -> state.core.stalkerSeenThisEncounter = value
    ); // Guard to count exactly once per encounter
    
    private void checkBeldavelSeen(class_3222 player, UUID playerId) {
        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null) return;
        
        // Check if player is looking at Beldavel
        if (stalker.isPlayerLookingAtBeldavel(player)) {
            if (!stalkerSeenThisEncounter.getOrDefault(playerId, false)) {
                stalkerSeenThisEncounter.put(playerId, true);
                class_3218 world = player.method_51469();
                BeldavelProgressData progressData = BeldavelProgressData.get(world);
                BeldavelProgressData.Entry entry = progressData.getOrCreate(playerId);
                entry.stalkerSightings = Math.min(999, entry.stalkerSightings + 1);
                progressData.method_80();

                tryTriggerEventSignFromSightings(player, world, progressData, entry);
            }

            if (!hasSeenBeldavel.getOrDefault(playerId, false)) {
                hasSeenBeldavel.put(playerId, true);
                awardAdvancement(player, "observation");
            }
        }
    }

    private void tryTriggerEventSignFromSightings(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (entry.eventSignSeenPlaced) return;
        if (entry.stalkerSightings < 3) return;

        boolean placed = BeldavelSignPlacer.placeEventSign(
            player,
            world,
            "beldavel.sign.event.seen.1",
            "beldavel.sign.event.seen.2",
            "beldavel.sign.event.seen.3",
            "beldavel.sign.event.seen.4"
        );

        if (!placed) return;

        entry.eventSignSeenPlaced = true;
        progress.method_80();
    }

    private void tryTriggerEventSignFromChest(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (entry.eventSignChestPlaced) return;

        boolean placed = BeldavelSignPlacer.placeEventSign(
            player,
            world,
            "beldavel.sign.event.chest.1",
            "beldavel.sign.event.chest.2",
            "beldavel.sign.event.chest.3",
            "beldavel.sign.event.chest.4"
        );

        if (!placed) return;

        entry.eventSignChestPlaced = true;
        progress.method_80();
    }

    private void checkInsideConsciousnessAdvancement(class_3222 player) {
        if (!hasItemInInventory(player, FRACTURED_MEMORY_ITEM)) return;
        awardAdvancement(player, "inside_consciousness");
    }

    private void syncStoryAdvancements(class_3222 player, BeldavelProgressData.Entry entry) {
        if (entry == null) return;

        if (entry.homePlaced) {
            awardAdvancement(player, "home_found");
        }

        if (entry.memoryFragmentsCollected > 0) {
            awardAdvancement(player, "fragments");
        }

        if (entry.voidTruthUnlocked) {
            awardAdvancement(player, "truth_hurts");
        }

        if (entry.finalBossDefeated) {
            awardAdvancement(player, "wake_up");
        }
    }

    private void awardAdvancement(class_3222 player, String advancementPath) {
        if (player == null || player.field_13995 == null || advancementPath == null || advancementPath.isBlank()) {
            return;
        }

        class_2960 advancementId = class_2960.method_60655("beldavel", advancementPath);
        class_8779 holder = player.field_13995
            .method_3851()
            .method_12896(advancementId);
        if (holder == null) {
            return;
        }

        class_167 progress = player.method_14236().method_12882(holder);
        if (progress.method_740()) {
            return;
        }

        for (String criterion : progress.method_731()) {
            player.method_14236().method_12878(holder, criterion);
        }
    }
}
