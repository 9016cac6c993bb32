// Stand-in for Minecraft's Entity (net.minecraft.class_1297): position, motion, rotation, names, tags, flags and tracked data.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public abstract class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private float headYaw;
    private float bodyYaw;
    public float field_5982;
    public int field_6012;
    protected final class_2945 field_6011;
    private class_2561 customName;
    private boolean customNameVisible;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private boolean silent;
    private boolean invisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean sneaking;
    private boolean sprinting;
    private int fireTicks;
    private class_5529 removalReason;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** Saves the entity as its chunk does when it unloads: the entity's own data. */
    public class_2487 method_5647(class_2487 nbt) {
        // Only the subclass data hook runs here, and method_5651 likewise reads only subclass
        // data; Minecraft's Entity also writes and reads position, motion, rotation, UUID, custom
        // name, command tags and flags.
        method_5652(nbt);
        return nbt;
    }

    /** Loads the entity as its chunk does when it loads again. */
    public void method_5651(class_2487 nbt) {
        method_5749(nbt);
    }

    protected void method_5652(class_2487 nbt) {
    }

    protected void method_5749(class_2487 nbt) {
    }

    public class_1299<?> getType() {
        return type;
    }

    /** One game tick: age, motion, fire. */
    public void tick() {
        // Unlike Minecraft's Entity.tick, which does not move the entity and hurts it while it
        // burns, this stub moves it by its velocity with no gravity or collision, keeps 0.91 of
        // the velocity while the squared speed is above 1.0E-7, and only counts fire ticks down.
        field_6012++;
        field_5982 = yaw;
        if (velocity.method_1027() > 1.0E-7) {
            method_5814(x + velocity.field_1352, y + velocity.field_1351, z + velocity.field_1350);
            velocity = velocity.method_1021(0.91);
        }
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(defaultName());
    }

    protected String defaultName() {
        // Minecraft names an entity without a custom name by its type's translated name; this stub
        // builds the name from the type's string form, so a string like "minecraft:armor_stand"
        // gives "Armor stand".
        String id = String.valueOf(type);
        String path = id.substring(id.indexOf(':') + 1).replace('_', ' ');
        return path.isEmpty() ? id : Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    public class_2561 method_5797() {
        return customName;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31478() {
        return (int) Math.floor(y);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
    }

    public void method_24203(double x, double y, double z) {
        method_5814(x, y, z);
    }

    public float method_5751() {
        return type.getDimensions().height() * 0.85f;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    public class_238 method_5829() {
        float half = type.getDimensions().width() / 2.0f;
        return new class_238(x - half, y, z - half, x + half, y + type.getDimensions().height(), z + half);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = Math.max(-90.0f, Math.min(90.0f, pitch));
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    public class_243 method_5720() {
        float pitchRad = pitch * ((float) Math.PI / 180f);
        float yawRad = -yaw * ((float) Math.PI / 180f);
        double cosPitch = Math.cos(pitchRad);
        return new class_243(Math.sin(yawRad) * cosPitch, -Math.sin(pitchRad), Math.cos(yawRad) * cosPitch);
    }

    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        class_243 from = anchor == class_2183.class_2184.field_9851 ? method_33571() : method_19538();
        double dx = target.field_1352 - from.field_1352;
        double dy = target.field_1351 - from.field_1351;
        double dz = target.field_1350 - from.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        method_36457((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Unlike Minecraft's lookAt, no angle is wrapped to -180..180, so dx = -1 and dz = -1 give
        // a yaw of -135 - 90 = -225.
        method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        method_5847(yaw);
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_5809() {
        return fireTicks > 0;
    }

    public void method_20803(int ticks) {
        this.fireTicks = ticks;
    }

    public void method_5646() {
        this.fireTicks = 0;
    }

    public boolean method_5816() {
        return world != null && world.method_8320(method_24515()).method_51176();
    }

    public boolean method_7325() {
        return false;
    }

    protected boolean method_5860(class_1297 vehicle) {
        return true;
    }

    public class_8109 method_48923() {
        return world.method_48963();
    }

    /** Plain entities take no damage; living entities override. */
    public boolean method_5643(class_1282 source, float amount) {
        // Minecraft's base Entity returns false from damage in every case; this stub returns true
        // whenever the entity is not invulnerable.
        return !invulnerable;
    }

    public boolean method_5805() {
        return removalReason == null;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (world != null) {
                world.onEntityRemoved(this);
            }
        }
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_43496(class_2561 message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "' " + type + " at "
                + String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", x, y, z) + "]";
    }

    public enum class_5529 {
        field_26998,
        field_26999,
        field_27000,
        field_27001
    }
}
