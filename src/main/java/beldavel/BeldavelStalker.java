/*
 * Drives one stalker figure for one target player in one of several modes: a distant watcher held
 * at a stored spot, a chasing hunter, a short screamer, an unstable close watcher and a ten-tick
 * glimpse. A spawn method picks a spot through BeldavelStalkerPositioning, creates the entity and,
 * except for the screamer, resets per-run state in setupEntity. The caller then calls tick once
 * per server tick, and tick returns false once the run has ended. tick handles the name-reaction
 * stare first, then holds watchers at spawnX/Y/Z and dispatches to tickScreamer, tickHunter or
 * tickWatcher. finish removes the entity and any cat companion and sets finished, after which tick
 * returns false until spawn, spawnUnstableCloseWatcher or spawnGlimpseSilhouette clears the flag.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1451;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2726;
import net.minecraft.class_2777;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7375;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Controls the Beldavel Stalker entity behavior
 */
public class BeldavelStalker {
    /**
     * Shared by every instance and handed to the positioning helpers, so all random choices draw
     * from one sequence.
     */
    private static final Random RANDOM = new Random();
    /**
     * Four chat lines; resolveBeldavelNameReaction picks one uniformly before it chooses the
     * outcome.
     */
    private static final String[] BELDAVEL_NAME_REACTION_MESSAGES = {
        "Фальшивка.",
        "Ты не Beldavel.",
        "Это имя не твоё.",
        "Здесь не может быть двоих."
    };
    /**
     * Set to null by finish, so every method that touches it first checks for null or liveness.
     */
    private class_1642 entity;
    /**
     * Optional cat companion, created only by spawnSimba and removed together with the entity in
     * finish.
     */
    private class_1451 simba;
    /**
     * Replaced on every tick call, so the methods below work against the player passed most
     * recently.
     */
    private class_3222 targetPlayer;
    private class_3218 world;
    
    /**
     * Ticks since spawn; compared against maxTicks and used modulo 20, 40 and 60 to pace checks
     * and sounds.
     */
    private int ticksAlive = 0;
    /**
     * Lifetime in ticks, set per mode (hunter 600, watcher 600 to 1199, screamer 40, unstable 110,
     * glimpse 10) and changed again by the rush and the hostile reaction.
     */
    private int maxTicks;
    private int ambientSoundTimer = 0;
    /**
     * Grows by one per looking tick and, until staring starts, drops by one per non-looking tick.
     */
    private int lookingTicks = 0;
    /**
     * Looking threshold for staring: 40 to 79 ticks from setupEntity, 999 in glimpse mode.
     */
    private int lookingRequired;
    private int disappearTimer = 0;  // Таймер для принудительного исчезновения
    /**
     * Decremented only on ticks when the player is not looking, so a watched figure keeps its
     * cooldown.
     */
    private int adaptiveTeleportCooldown = 0;
    private int watcherMoveCooldown = 0;
    /**
     * Remaining ticks of the hunter's halt after being noticed; hunterLookReactCooldown blocks a
     * new halt for 30 ticks from its start.
     */
    private int hunterLookFreezeTicks = 0;
    private int hunterLookReactCooldown = 0;
    /**
     * Starts at 80 to 199 and is set to 1800 when the reaction fires.
     */
    private int beldavelNameReactionCooldown = 0;
    /**
     * While above zero, tick runs the stare instead of the mode logic.
     */
    private int beldavelNameStareTicks = 0;
    /**
     * While above zero, tick turns the player's view toward the entity each tick; the rush sets it
     * to at least 18.
     */
    private int forcedCameraTicks = 0;
    /**
     * Set in spawn when paranoiaLevel is 60 or more; switches the watcher from random stepping to
     * the heat-driven behavior.
     */
    private boolean adaptiveEnabled = false;
    private boolean unstableCloseWatcher = false;
    private boolean glimpseMode = false;
    private boolean beldavelNameTriggered = false;
    private boolean watcherRushTriggered = false;
    /**
     * Yaw from the previous tick for the unstable watcher; NaN means no sample yet, so the turn
     * check cannot fire.
     */
    private float unstableLastYaw = Float.NaN;
    /**
     * Multiplier on watcher sound volumes; spawn lowers it to 0.58 in adaptive mode when turnScore
     * is 32 or more.
     */
    private float ambientVolumeScale = 1.0f;
    /**
     * Lower-case key that applyHunterIdentity reads to pick the hunter's display name.
     */
    private String hunterDisguiseKey = "beldavel";
    /**
     * Previous-call samples that updatePlayerPattern uses to measure turning and horizontal speed.
     */
    private float lastPlayerYaw = Float.NaN;
    private class_243 lastPlayerPos = null;
    /**
     * Heat scores kept between 0 and 20; they rise while the player turns sharply, sprints or
     * stands still and fall otherwise.
     */
    private double turnHeat = 0.0;
    private double sprintHeat = 0.0;
    private double idleHeat = 0.0;
    
    private boolean isHunter;
    private boolean isScreamer;
    /**
     * Set on the first tick the player looks at the watcher; it stops the periodic whisper sound.
     */
    private boolean hasBeenSeen = false;
    /**
     * Once set, disappearTimer keeps counting whether or not the player keeps looking.
     */
    private boolean isStaring = false;
    private boolean finished = false;
    
    // Store spawn position to prevent movement
    private double spawnX, spawnY, spawnZ;
    
    private static final int HUNTER_TIME = 600;  // 30 seconds
    /**
     * Screamer lifetime in ticks, two seconds at the rate the other comments assume.
     */
    private static final int SCREAMER_TIME = 40;
    private static final int WATCHER_TIME_MIN = 600;  // 30 seconds
    private static final int WATCHER_TIME_MAX = 1200; // 60 seconds
    private static final int DISAPPEAR_DELAY = 40; // 2 секунды до исчезновения
    /**
     * Glimpse lifetime in ticks.
     */
    private static final int GLIMPSE_TIME = 10;
    
    /**
     * Spawns with paranoia and turn score zero, so adaptive mode stays off.
     */
    public void spawn(class_3222 player, class_3218 world, boolean forceHunter) {
        spawn(player, world, forceHunter, 0, 0);
    }

    /**
     * Places a hunter or watcher. Candidate spots are tried in order: the watcher observation
     * search, the out-of-view search in adaptive mode, a random point opposite the player's facing
     * and a closer point at the same angle. If all of these fail nothing is spawned and entity
     * keeps its previous value.
     */
    public void spawn(class_3222 player, class_3218 world, boolean forceHunter, int paranoiaLevel, int turnScore) {
        this.targetPlayer = player;
        this.world = world;
        this.isScreamer = false;
        this.isHunter = forceHunter;
        // These resets let one instance be reused for another run; setupEntity clears the
        // remaining counters.
        this.finished = false;
        this.adaptiveEnabled = paranoiaLevel >= 60;
        this.unstableCloseWatcher = false;
        this.glimpseMode = false;
        this.unstableLastYaw = Float.NaN;
        this.ambientVolumeScale = 1.0f;
        this.watcherRushTriggered = false;
        this.forcedCameraTicks = 0;
        
        // Выбираем безопасное место ДАЛЕКО от игрока
        class_243 playerPos = player.method_19538();
        float yaw = player.method_36454();
        
        // Расстояние ОТ ИГРОКА (не от центра экрана) - безопасная дистанция
        // Watcher спавнится дальше, hunter - ближе
        double minDistance = forceHunter ? 15.0 : 30.0;
        double maxDistance = forceHunter ? 29.0 : 49.0;
        if (adaptiveEnabled) {
            // Adaptive mode: distance depends on the player's sprinting and turning.
            if (player.method_5624()) {
                // Example for a sprinting hunter: min becomes max(6, 15 - 5) = 10 and max becomes
                // max(13, 29 - 7) = 22. A sprinting watcher gets 22 to 39. The outer max keeps the
                // band at least 3 blocks wide.
                minDistance = Math.max(6.0, minDistance - (forceHunter ? 5.0 : 8.0));
                maxDistance = Math.max(minDistance + 3.0, maxDistance - (forceHunter ? 7.0 : 10.0));
            }
            // A high turn score pushes the band outward, e.g. a hunter goes from 15–29 to 21–38
            // blocks, and quiets the watcher sounds.
            if (turnScore >= 32) {
                minDistance += forceHunter ? 6.0 : 10.0;
                maxDistance += forceHunter ? 9.0 : 14.0;
                ambientVolumeScale = 0.58f;
            }
        }
        class_2338 spawnPos = null;

        // Для watcher ищем точку наблюдения.
        if (!forceHunter) {
            spawnPos = findWatcherObservationSpot(player, world, minDistance, maxDistance);
        }

        // В adaptive пробуем поставить вне взгляда.
        if (spawnPos == null && adaptiveEnabled) {
            spawnPos = findSpawnOutsideView(player, world, minDistance, maxDistance);
        }

        // Основной поиск точки спавна (fallback).
        double spawnDistance = minDistance + RANDOM.nextDouble() * (maxDistance - minDistance);
        // Angle is yaw plus 180 degrees, spread 60 degrees either side. With the (-sin, cos)
        // offsets below, which match the yaw formula in forceLookAtPlayer, the point lands in a
        // 120-degree cone opposite the player's facing. The logged distance comes from this random
        // value, also when an earlier search supplied the spot.
        double randomAngle = Math.toRadians(yaw + 180 + (RANDOM.nextDouble() - 0.5) * 120);
        double spawnX = playerPos.field_1352 - Math.sin(randomAngle) * spawnDistance;
        double spawnZ = playerPos.field_1350 + Math.cos(randomAngle) * spawnDistance;

        if (spawnPos == null) {
            // The player's feet height is the starting height for the surface search.
            spawnPos = findSafeSurface(world, (int) spawnX, (int) player.method_23318(), (int) spawnZ);
        }

        if (spawnPos == null) {
            // Second try at the same angle but closer: hunter 10 to 19 blocks, watcher 20 to 34.
            spawnDistance = forceHunter ? 10 + RANDOM.nextInt(10) : 20 + RANDOM.nextInt(15);
            spawnX = playerPos.field_1352 - Math.sin(randomAngle) * spawnDistance;
            spawnZ = playerPos.field_1350 + Math.cos(randomAngle) * spawnDistance;

            spawnPos = findSafeSurface(world, (int) spawnX, (int) player.method_23318(), (int) spawnZ);
        }
        
        if (spawnPos == null) {
            return; // Can't find safe place
        }
        
        // Сохраняем позицию, чтобы сущность стояла на месте
        this.spawnX = spawnPos.method_10263() + 0.5;
        this.spawnY = spawnPos.method_10264();
        this.spawnZ = spawnPos.method_10260() + 0.5;
        
        entity = new BeldavelStalkerEntity(Beldavel.BELDAVEL_STALKER, world);
        entity.method_5814(this.spawnX, this.spawnY, this.spawnZ);
        
        // Must follow the position call above because setupEntity adds the entity to the world.
        // spawnX/Y/Z hold the block centre, and tick re-applies them to hold watchers, so later
        // teleports and steps only change these fields.
        setupEntity(player, forceHunter);
        
        // 15% chance to spawn Simba near Beldavel (only if not hunter)
        if (RANDOM.nextFloat() < 0.15f && !forceHunter) {
            // 15 percent chance, watchers only; the cat sits one block along x from the figure's
            // centre.
            spawnSimba(world, spawnPos);
        }
        
        Beldavel.LOGGER.info("Beldavel spawned at {}, {}, {} (distance={})", 
            this.spawnX, this.spawnY, this.spawnZ, (int)spawnDistance);
    }
    
    /**
     * Configures a freshly created entity for the chosen mode, resets every per-run counter, adds
     * the entity to the world and turns it toward the player. Callers must set entity,
     * targetPlayer, world and the position first. They may override maxTicks and other values
     * afterwards, as the unstable and glimpse spawns do.
     */
    private void setupEntity(class_3222 player, boolean forceHunter) {
        entity.method_5684(true);  // Invulnerable
        entity.method_5803(true);  // Silent - no steps
        entity.method_5952(false);
        entity.method_7217(false);
        entity.method_5880(false); // Name tag hidden
        
        entity.method_5665(class_2561.method_43470("Beldavel"));
        entity.method_5646();
        entity.method_20803(0);
        
        // Raises this attribute and the matching current value to 1024; tick re-applies the value
        // every tick.
        entity.method_5996(class_5134.field_23716).method_6192(1024.0);
        entity.method_6033(1024.0f);
        
        entity.method_5996(class_5134.field_23718).method_6192(1.0);
        
        this.isHunter = forceHunter;
        if (this.isHunter) {
            // The name comes from hunterDisguiseKey, so setHunterDisguise must run before spawn to
            // affect this run.
            applyHunterIdentity();
            entity.method_5977(false);
            
            class_1799 axe = new class_1799(class_1802.field_8825);
            axe.method_57379(class_9334.field_49631, class_2561.method_43470("§eHunter Axe"));
            entity.method_5673(class_1304.field_6173, axe);
            entity.method_5946(class_1304.field_6173, 0.0f);
            
            entity.method_5980(player);
            maxTicks = HUNTER_TIME;
            
            Beldavel.LOGGER.info("Beldavel HUNTER spawned, active for 30 seconds");
        } else {
            entity.method_5977(true);
            // nextInt(600) yields 600 to 1199 ticks.
            maxTicks = WATCHER_TIME_MIN + RANDOM.nextInt(WATCHER_TIME_MAX - WATCHER_TIME_MIN);
        }
        
        ticksAlive = 0;
        lookingTicks = 0;
        lookingRequired = 40 + RANDOM.nextInt(40);  // 2-4 seconds of looking
        ambientSoundTimer = 200 + RANDOM.nextInt(300);
        hasBeenSeen = false;
        isStaring = false;
        disappearTimer = 0;
        adaptiveTeleportCooldown = 0;
        watcherMoveCooldown = 0;
        hunterLookFreezeTicks = 0;
        hunterLookReactCooldown = 0;
        // The name reaction cannot fire during the first 80 to 199 ticks.
        beldavelNameReactionCooldown = 80 + RANDOM.nextInt(120);
        beldavelNameStareTicks = 0;
        forcedCameraTicks = 0;
        beldavelNameTriggered = false;
        watcherRushTriggered = false;
        // Seeds the unstable watcher's yaw baseline from the current view, so its first comparison
        // uses a real value.
        unstableLastYaw = targetPlayer != null ? targetPlayer.method_36454() : Float.NaN;
        this.lastPlayerYaw = Float.NaN;
        this.lastPlayerPos = null;
        this.turnHeat = 0.0;
        this.sprintHeat = 0.0;
        this.idleHeat = 0.0;
        
        // The entity is in the world before forceLookAtPlayer sends rotation and position packets
        // for it.
        world.method_8649(entity);
        forceLookAtPlayer();
    }

    /**
     * Null or blank resets to the default key. Other values are lower-cased, so the comparisons in
     * applyHunterIdentity match regardless of case.
     */
    public void setHunterDisguise(String disguiseKey) {
        if (disguiseKey == null || disguiseKey.isBlank()) {
            this.hunterDisguiseKey = "beldavel";
            return;
        }
        this.hunterDisguiseKey = disguiseKey.toLowerCase();
    }

    /**
     * Maps the two known keys to their display names and every other key to Beldavel.
     */
    private void applyHunterIdentity() {
        if (entity == null) {
            return;
        }
        String skin = hunterDisguiseKey == null ? "beldavel" : hunterDisguiseKey;
        if ("greyvisitor".equals(skin)) {
            entity.method_5665(class_2561.method_43470("GreyVisitor"));
        } else if ("quietneighbor7".equals(skin)) {
            entity.method_5665(class_2561.method_43470("quietneighbor7"));
        } else {
            entity.method_5665(class_2561.method_43470("Beldavel"));
        }
    }

    /**
     * Turns the player's view toward the entity's method_33571 point; does nothing once the entity
     * is gone.
     */
    private void forcePlayerLookAtEntity() {
        if (targetPlayer == null || entity == null || !entity.method_5805()) {
            return;
        }
        targetPlayer.method_5702(class_2183.class_2184.field_9851, entity.method_33571());
    }
    
    /**
     * Rotates the entity about the vertical axis only, so it faces the player, and pushes the new
     * rotation and position to nearby players right away.
     */
    private void forceLookAtPlayer() {
        if (entity == null || !entity.method_5805() || targetPlayer == null) {
            return;
        }

        class_243 from = entity.method_19538();
        // Aim point: the player's position raised by 0.7 times method_5751.
        class_243 toPlayer = targetPlayer.method_19538().method_1031(0, targetPlayer.method_5751() * 0.7, 0);
        class_243 delta = toPlayer.method_1020(from).method_1029();

        // Yaw in degrees from atan2(-x, z): a direction of (0, 0, 1) gives 0 and (-1, 0, 0) gives
        // 90.
        float yaw = (float) (Math.atan2(-delta.field_1352, delta.field_1350) * (180.0 / Math.PI));

        // The same yaw goes into all four rotation values, so none of them lags behind the others.
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_5847(yaw);
        entity.method_5636(yaw);

        // Yaw is packed into a byte as yaw * 256 / 360. For example, 90 degrees becomes 64, while
        // 180 becomes 128, which the byte cast wraps to -128.
        class_2726 rotPacket = new class_2726(entity, (byte) (yaw * 256 / 360));
        class_2777 posPacket = new class_2777(entity);

        for (class_3222 player : world.method_18456()) {
            // Only players whose method_5858 value to the entity is below 10000 receive the
            // packets.
            if (player.method_5858(entity) < 10000) {
                player.field_13987.method_14364(rotPacket);
                player.field_13987.method_14364(posPacket);
            }
        }
    }
    
    /**
     * Returns true while the run continues and false once it has ended. The name reaction runs
     * first, and while its stare lasts it returns early, so the mode logic and position holding
     * are skipped.
     */
    public boolean tick(class_3222 player, class_3218 world) {
        // Also covers a spawn that found no place: entity is null, finish runs and the caller gets
        // false.
        if (finished || entity == null || !entity.method_5805()) {
            finish();
            return false;
        }

        // The stored player and world follow the caller each tick.
        this.targetPlayer = player;
        this.world = world;
        ticksAlive++;
        // Runs before every other step, so the rush's camera lock holds even on ticks that return
        // early.
        if (forcedCameraTicks > 0) {
            forcePlayerLookAtEntity();
            forcedCameraTicks--;
        }

        if (beldavelNameReactionCooldown > 0) {
            beldavelNameReactionCooldown--;
        }

        if (beldavelNameStareTicks > 0) {
            // If the stare just ended, its outcome may have finished the run. Otherwise the normal
            // tick continues on this same tick.
            if (tickBeldavelNameReactionStare()) {
                return true;
            }
            if (finished || entity == null || !entity.method_5805()) {
                return false;
            }
        } else if (canTriggerBeldavelNameReaction()) {
            beldavelNameTriggered = true;
            beldavelNameStareTicks = 50 + RANDOM.nextInt(41);
            beldavelNameReactionCooldown = 1800;
            return true;
        }
        
        // Force entity state EVERY tick to prevent any visual changes
        entity.method_6033(1024.0f);
        if (entity.method_5809()) {
            entity.method_5646();
            entity.method_20803(0);
        }
        
        // Keep entity at original spawn position (prevent any movement)
        if (!isHunter && !isScreamer) {
            // Watchers are held at spawnX/Y/Z with zero velocity, so changes to those fields take
            // effect here on the following tick. Hunters move freely, and screamers hold
            // themselves in tickScreamer.
            entity.method_5814(spawnX, spawnY, spawnZ);
            entity.method_18799(class_243.field_1353);
        }
        
        if (isScreamer) {
            return tickScreamer();
        } else if (isHunter) {
            return tickHunter();
        } else {
            return tickWatcher();
        }
    }

    /**
     * Requires all of the following: the target's profile name is exactly Beldavel, at least 40
     * ticks have passed, the tick is a multiple of 20, the player is within 26 blocks and the
     * method_6057 check passes. Each such check then has a 2 percent chance.
     */
    private boolean canTriggerBeldavelNameReaction() {
        if (beldavelNameTriggered || beldavelNameReactionCooldown > 0) {
            return false;
        }
        if (entity == null || targetPlayer == null || !entity.method_5805() || !targetPlayer.method_5805()) {
            return false;
        }
        if (!"Beldavel".equals(targetPlayer.method_7334().getName())) {
            return false;
        }
        if (ticksAlive < 40 || (ticksAlive % 20) != 0) {
            return false;
        }
        if (entity.method_5739(targetPlayer) > 26.0) {
            return false;
        }
        if (!entity.method_6057(targetPlayer)) {
            return false;
        }
        return RANDOM.nextFloat() < 0.02f;
    }

    /**
     * Holds the entity still and facing the player for one tick. Returns true while the stare
     * continues and false on the tick it ends, after running the outcome.
     */
    private boolean tickBeldavelNameReactionStare() {
        if (entity == null || targetPlayer == null || !entity.method_5805()) {
            // Clearing the counter drops the stare once the entity or player is gone.
            beldavelNameStareTicks = 0;
            return false;
        }

        beldavelNameStareTicks--;
        entity.method_5942().method_6340();
        entity.method_18799(class_243.field_1353);
        forceLookAtPlayer();

        if (beldavelNameStareTicks <= 0) {
            resolveBeldavelNameReaction();
            return false;
        }
        return true;
    }

    /**
     * Sends one of the four lines to every player in the world, then rolls. A roll below 0.34
     * vanishes with a sound, below 0.67 turns away, and anything higher turns hostile, about a
     * third each.
     */
    private void resolveBeldavelNameReaction() {
        if (targetPlayer == null || world == null || entity == null || !entity.method_5805()) {
            return;
        }

        String text = BELDAVEL_NAME_REACTION_MESSAGES[RANDOM.nextInt(BELDAVEL_NAME_REACTION_MESSAGES.length)];
        broadcastWhiteLine(class_2561.method_43470(text).method_27692(class_124.field_1068));

        float roll = RANDOM.nextFloat();
        if (roll < 0.34f) {
            world.method_8396(null, entity.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.5f, 0.9f);
            finish();
            return;
        }
        if (roll < 0.67f) {
            turnAwayFromPlayer();
            return;
        }
        becomeHostileAfterNameReaction();
    }

    /**
     * Faces the entity directly away from the player with the same yaw formula as
     * forceLookAtPlayer. When both stand at the same spot (squared length under 0.0001), a random
     * horizontal direction is used so the direction is never a zero vector.
     */
    private void turnAwayFromPlayer() {
        if (entity == null || targetPlayer == null) {
            return;
        }
        class_243 away = entity.method_19538().method_1020(targetPlayer.method_19538());
        if (away.method_1027() < 1.0E-4) {
            away = new class_243(RANDOM.nextDouble() - 0.5, 0.0, RANDOM.nextDouble() - 0.5);
        }
        class_243 dir = away.method_1029();
        float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * (180.0 / Math.PI));
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_5847(yaw);
        entity.method_5636(yaw);
        if (isHunter) {
            entity.method_5942().method_6340();
        }
    }

    /**
     * Turns the figure into a hunter for the rest of the run. A watcher also gets the hunter name
     * and axe; an existing hunter keeps its own.
     */
    private void becomeHostileAfterNameReaction() {
        if (entity == null || targetPlayer == null) {
            return;
        }

        isScreamer = false;
        entity.method_5977(false);
        entity.method_5980(targetPlayer);
        // Lifetime becomes at least 180 to 319 ticks from now. At tick 300 with maxTicks 900 it
        // stays 900; at tick 800 it rises to 980 to 1119.
        maxTicks = Math.max(maxTicks, ticksAlive + 180 + RANDOM.nextInt(140));

        // Setting isHunter also stops tick from holding the entity at spawnX/Y/Z.
        if (!isHunter) {
            isHunter = true;
            applyHunterIdentity();
            class_1799 axe = new class_1799(class_1802.field_8825);
            axe.method_57379(class_9334.field_49631, class_2561.method_43470("§eHunter Axe"));
            entity.method_5673(class_1304.field_6173, axe);
            entity.method_5946(class_1304.field_6173, 0.0f);
        }

        world.method_8396(null, entity.method_24515(), class_3417.field_15174, class_3419.field_15251, 0.55f, 0.75f);
    }
    
    /**
     * Checks run in order: glimpse shortcut, closeness, unstable-watcher checks, movement, look
     * tracking, range and lifetime, then sounds. Any finish returns false at once.
     */
    private boolean tickWatcher() {
        // Glimpse mode only faces the player until its 10-tick lifetime runs out; none of the
        // later checks apply.
        if (glimpseMode) {
            forceLookAtPlayer();
            if (ticksAlive >= maxTicks) {
                finish();
                return false;
            }
            return true;
        }

        // Keep Beldavel facing player at all times to simulate "turning with player".
        forceLookAtPlayer();

        double distance = entity.method_5739(this.targetPlayer);
        boolean playerLooking = isPlayerLookingAt();

        // Player came too close: sometimes rush at them, otherwise vanish.
        if (!unstableCloseWatcher && distance < 20.0) {
            // For normal watchers, any distance under 20 ends the run. Within 8 blocks, after tick
            // 35 and once per run, there is a 33 percent chance of a rush instead of vanishing.
            if (!watcherRushTriggered && distance <= 8.0 && ticksAlive > 35 && RANDOM.nextFloat() < 0.33f) {
                triggerWatcherRush();
                return true;
            }
            world.method_8396(null, entity.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.55f, 0.95f);
            finish();
            return false;
        }

        // Unstable watcher disappears when player performs a sharp camera turn.
        if (unstableCloseWatcher) {
            // A wrapped yaw change above 14 degrees between two ticks vanishes the figure. For
            // example, 350 to 5 degrees wraps to a change of 15 and triggers.
            if (!Float.isNaN(unstableLastYaw)) {
                float yawDelta = wrappedDegrees(targetPlayer.method_36454() - unstableLastYaw);
                if (Math.abs(yawDelta) > 14f) {
                    world.method_8396(null, entity.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.6f, 1.08f);
                    finish();
                    return false;
                }
            }
            unstableLastYaw = targetPlayer.method_36454();
            // Unstable watchers also end silently at tick 110 or under 6 blocks.
            if (ticksAlive >= 110 || distance < 6.0) {
                finish();
                return false;
            }
        }

        // Movement only runs if no check above has ended the run on this tick.
        if (adaptiveEnabled) {
            updatePlayerPattern();
            applyAdaptiveWatcherBehavior(playerLooking);
        } else {
            applyNonAdaptiveWatcherStep(playerLooking, distance);
        }
        
        // Track if player is looking at it
        if (playerLooking) {
            // Looking is judged by view direction alone, with no line-of-sight test.
            hasBeenSeen = true;
            lookingTicks++;
            
            // Ambient sounds while looking
            if (lookingTicks == 20) {
                // Plays when the count reaches exactly 20; a count that decays and climbs back to
                // 20 plays it again.
                world.method_8396(null, entity.method_24515(), BeldavelSounds.AMBIENT, class_3419.field_15256, 0.3f * ambientVolumeScale, 0.7f);
            }
            
            // If looked at for 2-4 seconds, start staring
            if (lookingTicks >= lookingRequired) {
                // From here disappearTimer grows every tick, looking or not, so the run ends 40
                // ticks after staring starts. The slowing effect lasts 22 ticks and is applied
                // only once, when staring begins.
                if (!isStaring) {
                    isStaring = true;
                    // Stare sound
                    world.method_8396(null, entity.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15251, 1.0f, 0.5f);
                    // Player slows
                    targetPlayer.method_6092(new class_1293(class_1294.field_38092, 22, 0, false, false));
                }
                
                // Increase timer - will disappear after delay
                disappearTimer++;
                if (disappearTimer >= DISAPPEAR_DELAY) {
                    // Sound then despawn
                    world.method_8396(null, entity.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.5f, 1.0f);
                    finish();
                    return false;
                }
            }
        } else {
            // Not looking - reset counters
            if (isStaring) {
                // Player looked away - start disappear timer
                disappearTimer++;
                // This exit, after the player looks away, plays no sound.
                if (disappearTimer >= DISAPPEAR_DELAY) {
                    finish();
                    return false;
                }
            } else if (lookingTicks > 0) {
                lookingTicks--;
            }
        }
        
        // Despawn if too far (50 blocks)
        if (distance > 50) {
            finish();
            return false;
        }
        
        // Time out after random duration
        if (ticksAlive >= maxTicks) {
            finish();
            return false;
        }
        
        // Occasional behind-the-back sounds until it has been seen
        if (ticksAlive % 60 == 0 && distance < 20 && !hasBeenSeen) {
            // Only the unstable watcher gets here with distance under 20, because other watchers
            // under 20 blocks have already returned. The point is 3 blocks from the player along
            // (-sin yaw, cos yaw).
            class_243 behindPos = getBehindPosition(3);
            world.method_8396(null, class_2338.method_49638(behindPos),
                class_3417.field_14621, class_3419.field_15251, 0.1f * ambientVolumeScale, 0.7f);
        }
        
        // Ambient sounds
        ambientSoundTimer--;
        // The first ambient sound comes 200 to 499 ticks after spawn, and each later one 400 to
        // 799 ticks after the previous.
        if (ambientSoundTimer <= 0) {
            world.method_8396(null, entity.method_24515(), BeldavelSounds.AMBIENT, class_3419.field_15256, 0.2f * ambientVolumeScale, 1.0f);
            ambientSoundTimer = 400 + RANDOM.nextInt(400);
        }

        return true;
    }

    /**
     * Updates the three heat scores from the change since the previous call; the first call only
     * stores samples. A wrapped yaw change above 28 degrees adds 1.6 to turnHeat, otherwise 0.18
     * comes off. Five sharp turns lift it from 0 to 8, above the 7.5 teleport threshold.
     */
    private void updatePlayerPattern() {
        if (targetPlayer == null) {
            return;
        }

        float yaw = targetPlayer.method_36454();
        if (!Float.isNaN(lastPlayerYaw)) {
            float delta = wrappedDegrees(yaw - lastPlayerYaw);
            if (Math.abs(delta) > 28f) {
                turnHeat = clamp(turnHeat + 1.6, 0.0, 20.0);
            } else {
                turnHeat = clamp(turnHeat - 0.18, 0.0, 20.0);
            }
        }
        lastPlayerYaw = yaw;

        class_243 pos = targetPlayer.method_19538();
        if (lastPlayerPos == null) {
            lastPlayerPos = pos;
            return;
        }

        double flatSpeed = Math.hypot(pos.field_1352 - lastPlayerPos.field_1352, pos.field_1350 - lastPlayerPos.field_1350);
        // Horizontal movement above 0.23 blocks per tick counts as sprinting even without the
        // sprint flag; under 0.03 counts as idle. Sprint heat passes 6.5 after six sprinting ticks
        // (6.6), and idle heat passes 6.0 after seven idle ticks (6.3).
        boolean sprinting = targetPlayer.method_5624() || flatSpeed > 0.23;
        boolean idle = flatSpeed < 0.03;

        if (sprinting) {
            sprintHeat = clamp(sprintHeat + 1.1, 0.0, 20.0);
        } else {
            sprintHeat = clamp(sprintHeat - 0.14, 0.0, 20.0);
        }

        if (idle) {
            idleHeat = clamp(idleHeat + 0.9, 0.0, 20.0);
        } else {
            idleHeat = clamp(idleHeat - 0.2, 0.0, 20.0);
        }

        lastPlayerPos = pos;
    }

    /**
     * Acts only while the player is not looking. Turn heat triggers an out-of-view teleport 24 to
     * 34 blocks away with a 28-tick cooldown, sprint heat one 22 to 27 blocks away with an 18-tick
     * cooldown. Otherwise idle heat steps the figure 1.2 blocks closer. A failed teleport falls
     * through to the next check.
     */
    private void applyAdaptiveWatcherBehavior(boolean playerLooking) {
        if (!adaptiveEnabled || targetPlayer == null || entity == null) {
            return;
        }

        if (playerLooking) {
            return;
        }

        if (adaptiveTeleportCooldown > 0) {
            adaptiveTeleportCooldown--;
        }

        if (turnHeat > 7.5 && adaptiveTeleportCooldown <= 0 && teleportOutsideView(24.0, 34.0)) {
            adaptiveTeleportCooldown = 28;
            return;
        }

        if (sprintHeat > 6.5 && adaptiveTeleportCooldown <= 0 && teleportOutsideView(22.0, 27.0)) {
            adaptiveTeleportCooldown = 18;
            return;
        }

        if (idleHeat > 6.0) {
            stepCloserToPlayer(1.2);
        }
    }

    /**
     * Creeps only while unseen and more than 23 blocks away. After each roll it waits 9 to 23
     * qualifying ticks, and each roll has a 27 percent chance of a 1.1-block step.
     */
    private void applyNonAdaptiveWatcherStep(boolean playerLooking, double distance) {
        if (playerLooking || distance <= 23.0) {
            return;
        }

        if (watcherMoveCooldown > 0) {
            watcherMoveCooldown--;
            return;
        }

        if (RANDOM.nextFloat() < 0.27f) {
            stepCloserToPlayer(1.1);
        }
        watcherMoveCooldown = 9 + RANDOM.nextInt(15);
    }

    /**
     * Tries up to 10 random surface points in a 170-degree arc opposite the player's facing. A
     * point is rejected when its eye-height spot (1.62 above the block) is within about 70 degrees
     * of the look direction (dot above 0.35). Only spawnX/Y/Z change; tick moves the entity there
     * next tick.
     */
    private boolean teleportOutsideView(double minDistance, double maxDistance) {
        class_243 eye = targetPlayer.method_33571();
        class_243 look = targetPlayer.method_5720().method_1029();
        class_243 pos = targetPlayer.method_19538();

        for (int i = 0; i < 10; i++) {
            double radAngle = Math.toRadians(targetPlayer.method_36454() + 180.0f + (RANDOM.nextDouble() - 0.5) * 170);
            double distance = minDistance + RANDOM.nextDouble() * (maxDistance - minDistance);
            int x = (int) Math.floor(pos.field_1352 - Math.sin(radAngle) * distance);
            int z = (int) Math.floor(pos.field_1350 + Math.cos(radAngle) * distance);
            class_2338 candidate = findSafeSurface(world, x, (int) targetPlayer.method_23318(), z);
            if (candidate == null) {
                continue;
            }

            class_243 candidateEyePos = new class_243(candidate.method_10263() + 0.5, candidate.method_10264() + 1.62, candidate.method_10260() + 0.5);
            class_243 toCandidate = candidateEyePos.method_1020(eye).method_1029();
            double visionDot = look.method_1026(toCandidate);
            if (visionDot > 0.35) {
                continue;
            }

            spawnX = candidate.method_10263() + 0.5;
            spawnY = candidate.method_10264();
            spawnZ = candidate.method_10260() + 0.5;
            return true;
        }
        return false;
    }

    /**
     * Delegates to the positioning helper with the shared random source.
     */
    private class_2338 findSpawnOutsideView(class_3222 player, class_3218 world, double minDistance, double maxDistance) {
        return BeldavelStalkerPositioning.findSpawnOutsideView(
                player,
                world,
                minDistance,
                maxDistance,
                RANDOM
        );
    }

    /**
     * Moves the stored spot horizontally toward the player by at least 0.25 blocks and snaps it to
     * a surface searched from the player's feet height. Nothing changes when the two are under
     * 0.01 blocks apart horizontally or no surface is found. Example: from (0.5, 64, 0.5), with
     * the player at (10.5, 64, 0.5) and a step of 1.2, the target column is floor(1.7) = 1.
     */
    private void stepCloserToPlayer(double stepBlocks) {
        class_243 from = new class_243(spawnX, spawnY, spawnZ);
        class_243 to = targetPlayer.method_19538();
        class_243 dir = new class_243(to.field_1352 - from.field_1352, 0, to.field_1350 - from.field_1350);
        if (dir.method_1027() < 1.0E-4) {
            return;
        }
        class_243 move = dir.method_1029().method_1021(Math.max(0.25, stepBlocks));
        int nx = (int) Math.floor(spawnX + move.field_1352);
        int nz = (int) Math.floor(spawnZ + move.field_1350);
        class_2338 safe = findSafeSurface(world, nx, (int) targetPlayer.method_23318(), nz);
        if (safe == null) {
            return;
        }
        spawnX = safe.method_10263() + 0.5;
        spawnY = safe.method_10264();
        spawnZ = safe.method_10260() + 0.5;
    }

    /**
     * Delegates the observation-spot search with the shared random source.
     */
    private class_2338 findWatcherObservationSpot(class_3222 player, class_3218 world, double minDistance, double maxDistance) {
        return BeldavelStalkerPositioning.findWatcherObservationSpot(
                player,
                world,
                minDistance,
                maxDistance,
                RANDOM
        );
    }

    /**
     * Maps an angle into -180 up to but not including 180, so deltas across the 0/360 seam stay
     * small: 350 becomes -10 and -190 becomes 170.
     */
    private float wrappedDegrees(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f) {
            wrapped -= 360f;
        }
        if (wrapped < -180f) {
            wrapped += 360f;
        }
        return wrapped;
    }

    /**
     * Limits value to the range min to max.
     */
    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
    
    /**
     * True when the direction from the player's method_33571 point to the entity's lies within
     * about 11 degrees of the look vector (dot above 0.98).
     */
    private boolean isPlayerLookingAt() {
        if (entity == null || targetPlayer == null) return false;
        
        class_243 playerLook = targetPlayer.method_5720().method_1029();
        class_243 toEntity = entity.method_33571().method_1020(targetPlayer.method_33571()).method_1029();
        
        double dot = playerLook.method_1026(toEntity);
        return dot > 0.98;
    }
    
    /**
     * Answers for the stored target player; the argument is not read.
     */
    public boolean isPlayerLookingAtBeldavel(class_3222 player) {
        return isPlayerLookingAt();
    }
    
    /**
     * Places a screamer 2.5 blocks ahead of the player, using the horizontal part of the look
     * vector, at the player's feet height. It then plays the sound, applies two effects and deals
     * 4 damage at once. It configures the entity itself rather than through setupEntity.
     */
    public void spawnScreamer(class_3222 player, class_3218 world) {
        this.targetPlayer = player;
        this.world = world;
        this.isScreamer = true;
        this.isHunter = false;
        this.watcherRushTriggered = false;
        this.forcedCameraTicks = 0;
        this.hunterDisguiseKey = "beldavel";
        
        class_243 playerPos = player.method_19538();
        class_243 look = player.method_5720().method_1029();
        
        // Spawn right in front of player
        this.spawnX = playerPos.field_1352 + look.field_1352 * 2.5;
        this.spawnY = playerPos.field_1351;
        this.spawnZ = playerPos.field_1350 + look.field_1350 * 2.5;
        
        entity = new BeldavelStalkerEntity(Beldavel.BELDAVEL_STALKER, world);
        entity.method_5814(spawnX, spawnY, spawnZ);
        entity.method_5684(true);
        entity.method_5977(true);
        entity.method_5803(true); // Silent - screamer sound is enough
        entity.method_5665(class_2561.method_43470("Beldavel"));
        entity.method_5880(false);
        maxTicks = SCREAMER_TIME;
        ticksAlive = 0;
        beldavelNameReactionCooldown = 80 + RANDOM.nextInt(120);
        beldavelNameStareTicks = 0;
        beldavelNameTriggered = false;
        
        world.method_8649(entity);
        forceLookAtPlayer();
        
        // Screamer sound
        world.method_8396(null, player.method_24515(), BeldavelSounds.AMBIENT, 
            class_3419.field_15251, 1.0f, 1.0f);
        
        // The effects last 60 and 40 ticks, at levels 2 and 4.
        player.method_6092(new class_1293(class_1294.field_38092, 60, 2, false, false));
        player.method_6092(new class_1293(class_1294.field_5909, 40, 4, false, false));
        player.method_5643(world.method_48963().method_48831(), 4.0f);
    }

    /**
     * Turns a close watcher into a screamer-style rush. The entity is placed 0.9 blocks in front
     * of the player, both are turned to face each other, and the run ends 16 to 25 ticks later
     * through tickScreamer. forcedCameraTicks keeps the player's view locked on it for at least 18
     * ticks.
     */
    private void triggerWatcherRush() {
        if (entity == null || targetPlayer == null || world == null || !entity.method_5805()) {
            return;
        }

        watcherRushTriggered = true;
        // As a screamer, it is no longer held by tick; tickScreamer holds it at the new spot.
        isScreamer = true;
        isHunter = false;
        entity.method_5977(true);
        entity.method_5980(null);
        entity.method_5942().method_6340();

        class_243 look = targetPlayer.method_5720().method_1029();
        // Move the entity directly in front of the player.
        spawnX = targetPlayer.method_23317() + look.field_1352 * 0.9;
        spawnY = targetPlayer.method_23318();
        spawnZ = targetPlayer.method_23321() + look.field_1350 * 0.9;
        entity.method_5814(spawnX, spawnY, spawnZ);

        maxTicks = ticksAlive + 16 + RANDOM.nextInt(10);
        forcedCameraTicks = Math.max(forcedCameraTicks, 18);
        // Snap the player's camera to the rushing face.
        forcePlayerLookAtEntity();
        forceLookAtPlayer();

        targetPlayer.method_6092(new class_1293(class_1294.field_38092, 45, 1, false, false));
        targetPlayer.method_6092(new class_1293(class_1294.field_5909, 22, 2, false, false));
        targetPlayer.method_5643(world.method_48963().method_48831(), 2.0f);

        world.method_8396(null, targetPlayer.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15251, 0.03f, 1.05f);
        broadcastBeldavelLine(class_2561.method_43471("beldavel.stalker.rush"));
    }

    /**
     * Spawns a close watcher 8 to 12 blocks away out of view, falling back to the surface 8 blocks
     * along x, with adaptive mode off. setupEntity runs first, so maxTicks and the yaw baseline
     * are set after it.
     */
    public void spawnUnstableCloseWatcher(class_3222 player, class_3218 world) {
        this.targetPlayer = player;
        this.world = world;
        this.isScreamer = false;
        this.isHunter = false;
        this.finished = false;
        this.adaptiveEnabled = false;
        this.unstableCloseWatcher = true;
        this.glimpseMode = false;
        this.ambientVolumeScale = 1.0f;

        class_2338 spawnPos = findSpawnOutsideView(player, world, 8.0, 12.0);
        if (spawnPos == null) {
            spawnPos = findSafeSurface(world, (int) player.method_23317() + 8, (int) player.method_23318(), (int) player.method_23321());
        }
        if (spawnPos == null) {
            return;
        }

        this.spawnX = spawnPos.method_10263() + 0.5;
        this.spawnY = spawnPos.method_10264();
        this.spawnZ = spawnPos.method_10260() + 0.5;

        this.entity = new BeldavelStalkerEntity(Beldavel.BELDAVEL_STALKER, world);
        entity.method_5814(spawnX, spawnY, spawnZ);

        setupEntity(player, false);
        maxTicks = 110;
        unstableLastYaw = player.method_36454();
    }

    /**
     * Spawns a glimpse figure 8 to 14 blocks away out of view, falling back to 6 blocks along x
     * and z. It only turns toward the player and ends after 10 ticks.
     */
    public void spawnGlimpseSilhouette(class_3222 player, class_3218 world) {
        this.targetPlayer = player;
        this.world = world;
        this.isScreamer = false;
        this.isHunter = false;
        this.finished = false;
        this.adaptiveEnabled = false;
        this.unstableCloseWatcher = false;
        this.glimpseMode = true;
        this.ambientVolumeScale = 1.0f;

        class_2338 spawnPos = findSpawnOutsideView(player, world, 8.0, 14.0);
        if (spawnPos == null) {
            spawnPos = findSafeSurface(world, (int) player.method_23317() + 6, (int) player.method_23318(), (int) player.method_23321() + 6);
        }
        if (spawnPos == null) {
            return;
        }

        this.spawnX = spawnPos.method_10263() + 0.5;
        this.spawnY = spawnPos.method_10264();
        this.spawnZ = spawnPos.method_10260() + 0.5;

        this.entity = new BeldavelStalkerEntity(Beldavel.BELDAVEL_STALKER, world);
        entity.method_5814(spawnX, spawnY, spawnZ);

        setupEntity(player, false);
        // Glimpse mode is intentionally short.
        maxTicks = GLIMPSE_TIME;
        // These values keep the looking and ambient counters idle; tickWatcher's glimpse branch
        // returns before them anyway.
        lookingRequired = 999;
        ambientSoundTimer = 9999;
    }
    
    /**
     * Keeps the screamer or rush figure at its spot, facing the player, until maxTicks, then ends
     * the run.
     */
    private boolean tickScreamer() {
        forceLookAtPlayer();
        entity.method_5814(spawnX, spawnY, spawnZ); // Stay still
        
        // Screamer duration - just this one scream, then gone
        if (ticksAlive >= maxTicks) {
            finish();
            return false;
        }
        
        return true;
    }
    
    /**
     * The entity moves freely and gets the player through method_5980 every tick. The run ends
     * when the player dies or at maxTicks. Being looked at halts it for 10 ticks, at most once
     * every 30 ticks, and every 40th tick plays a sound.
     */
    private boolean tickHunter() {
        entity.method_5980(targetPlayer);

        // Player died: distort their home and vanish.
        if (targetPlayer.method_29504()) {
            // Runs before the time check, so a death on the last tick still distorts the home.
            BeldavelStalkerHomeDistortion.distortHome(targetPlayer, world, RANDOM);
            finish();
            return false;
        }
        
        if (ticksAlive >= maxTicks) {
            // Time expired
            world.method_8396(null, entity.method_24515(), BeldavelSounds.DISAPPEAR, 
                class_3419.field_15251, 0.5f, 1.0f);
            finish();
            return false;
        }
        
        // While both entity and player pass method_5816, the entity gets a 20-tick level-0 effect,
        // renewed on each such tick.
        if (entity.method_5816() && targetPlayer.method_5816()) {
            entity.method_6092(new class_1293(class_1294.field_5900, 20, 0, false, false));
        }

        if (hunterLookReactCooldown > 0) {
            hunterLookReactCooldown--;
        }

        // The cooldown counts down alongside the halt: a reaction on tick 100 halts ticks 100 to
        // 109, and the next reaction is possible from tick 130.
        if (hunterLookFreezeTicks > 0) {
            hunterLookFreezeTicks--;
        } else if (hunterLookReactCooldown <= 0 && isPlayerLookingAtHunter()) {
            // Hunter freezes briefly when noticed, then continues chasing.
            hunterLookFreezeTicks = 10;
            hunterLookReactCooldown = 30;
        }

        if (hunterLookFreezeTicks > 0) {
            entity.method_5942().method_6340();
            entity.method_18799(class_243.field_1353);
            forceLookAtPlayer();
            if (ticksAlive % 40 == 0) {
                world.method_8396(null, entity.method_24515(), class_3417.field_14670, class_3419.field_15251, 0.3f, 0.5f);
            }
            return true;
        }
        
        // Occasional threatening sounds
        if (ticksAlive % 40 == 0) {
            world.method_8396(null, entity.method_24515(), class_3417.field_14670, 
                class_3419.field_15251, 0.3f, 0.5f);
        }
        
        return true;
    }

    /**
     * Same test as isPlayerLookingAt but with a method_6057 check first and a wider cone: dot
     * above 0.97, about 14 degrees.
     */
    private boolean isPlayerLookingAtHunter() {
        if (entity == null || targetPlayer == null || !targetPlayer.method_6057(entity)) {
            return false;
        }
        class_243 look = targetPlayer.method_5720().method_1029();
        class_243 toHunter = entity.method_33571().method_1020(targetPlayer.method_33571()).method_1029();
        return look.method_1026(toHunter) > 0.97;
    }
    
    /**
     * Offsets the player's feet position by dist along (-sin yaw, cos yaw).
     */
    private class_243 getBehindPosition(double dist) {
        float yaw = targetPlayer.method_36454();
        double radYaw = Math.toRadians(yaw);
        return new class_243(
            targetPlayer.method_23317() - Math.sin(radYaw) * dist,
            targetPlayer.method_23318(),
            targetPlayer.method_23321() + Math.cos(radYaw) * dist
        );
    }
    
    /**
     * Delegates the surface search; callers treat null as no usable spot.
     */
    private class_2338 findSafeSurface(class_3218 world, int x, int startY, int z) {
        return BeldavelStalkerPositioning.findSafeSurface(world, x, startY, z);
    }
    
    /**
     * Creates the cat one block along x from the figure's centre, names it Simba, passes
     * beldavel_simba to method_5780 and adds it to the world.
     */
    private void spawnSimba(class_3218 world, class_2338 pos) {
        simba = new class_1451(class_1299.field_16281, world);
        simba.method_5814(pos.method_10263() + 1.5, pos.method_10264(), pos.method_10260() + 0.5);
        simba.method_5803(true);
        simba.method_5977(true);
        simba.method_5684(true);
        simba.method_6173(false, false);
        simba.method_5665(class_2561.method_43470("Simba"));
        simba.method_5880(false);
        simba.method_47842(class_7923.field_41163.method_40290(class_7375.field_38710));
        simba.method_5780("beldavel_simba");
        world.method_8649(simba);
    }
    
    /**
     * Safe to call repeatedly: the entity and cat are removed only if still live, and both
     * references are dropped so every later check sees null.
     */
    private void finish() {
        finished = true;
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
        entity = null;
        if (simba != null && simba.method_5805()) {
            simba.method_31472();
        }
        simba = null;
    }

    /**
     * Sends the line unchanged to every live player in the world, with an ambient sound whose
     * pitch (0.86 to 1.02) is drawn separately for each player.
     */
    private void broadcastWhiteLine(class_2561 line) {
        if (world == null || world.method_8503() == null || line == null) {
            return;
        }
        for (class_3222 player : world.method_18456()) {
            if (player != null && player.method_5805()) {
                player.method_43496(line);
                player.method_17356(BeldavelSounds.AMBIENT, class_3419.field_15256, 0.28f, 0.86f + (RANDOM.nextFloat() * 0.16f));
            }
        }
    }

    /**
     * Wraps the text in the beldavel.chat.format translation, then sends it the same way as
     * broadcastWhiteLine.
     */
    private void broadcastBeldavelLine(class_2561 text) {
        if (world == null || world.method_8503() == null || text == null) {
            return;
        }
        class_2561 line = class_2561.method_43469("beldavel.chat.format", text);
        for (class_3222 player : world.method_18456()) {
            if (player != null && player.method_5805()) {
                player.method_43496(line);
                player.method_17356(BeldavelSounds.AMBIENT, class_3419.field_15256, 0.28f, 0.86f + (RANDOM.nextFloat() * 0.16f));
            }
        }
    }
    
    public boolean isScreamerType() {
        return isScreamer;
    }
    
    public boolean isHunterType() {
        return isHunter;
    }
    
    /**
     * Null once no live entity exists.
     */
    public class_243 getPosition() {
        return entity != null && entity.method_5805() ? entity.method_19538() : null;
    }
    
    /**
     * Same liveness test that tick starts with; false after finish or after a spawn that found no
     * place.
     */
    public boolean isActive() {
        return !finished && entity != null && entity.method_5805();
    }
    
    /**
     * Public route to finish for callers that end the run early.
     */
    public void forceRemove() {
        finish();
    }
}
