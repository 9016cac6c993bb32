// Stand-in for Minecraft's LivingEntity (net.minecraft.class_1309): health, effects, attributes, equipment and sight.
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final class_5131 attributes;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    protected final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private boolean dead;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.attributes = new class_5131(class_5135.method_26873(type));
        this.health = method_6063();
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
    }

    public class_5131 method_6127() {
        return attributes;
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.getCustomInstance(attribute);
    }

    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 instance = method_5996(attribute);
        return instance != null ? instance.method_6194() : attribute.comp_349().fallback();
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    public float method_55693() {
        return (float) method_45325(class_5134.field_47760);
    }

    public boolean method_29504() {
        return health <= 0.0f || dead;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !method_29504();
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerable() || method_29504()) {
            return false;
        }
        // Takes the full amount off health, unlike Minecraft, which reduces damage by armor and
        // ignores hits during its invulnerability ticks.
        method_6033(health - amount);
        if (health <= 0.0f) {
            onDeath(source);
        }
        return true;
    }

    protected void onDeath(class_1282 source) {
        dead = true;
        if (method_37908() != null) {
            method_37908().onLivingDeath(this, source);
        }
    }

    public boolean method_6092(class_1293 effect) {
        // Always replaces an existing effect of the same kind and returns true, while Minecraft
        // merges it with the current one and can refuse it.
        effects.put(effect.method_5579(), effect);
        if (method_37908() != null) {
            method_37908().onEffectAdded(this, effect);
        }
        return true;
    }

    public boolean hasStatusEffect(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public class_1293 getStatusEffect(class_6880<class_1291> effect) {
        return effects.get(effect);
    }

    public class_1799 method_5998(class_1268 hand) {
        return equipment.getOrDefault(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
    }

    /** Line of sight: no collidable block on the line between the two eyes. */
    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != method_37908()) {
            return false;
        }
        class_243 from = method_33571();
        class_243 to = other.method_33571();
        double distance = Math.sqrt(from.method_1025(to));
        if (distance > 128.0) {
            return false;
        }
        int steps = (int) Math.ceil(distance * 4);
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            class_2338 pos = class_2338.method_49637(from.field_1352 + (to.field_1352 - from.field_1352) * t,
                    from.field_1351 + (to.field_1351 - from.field_1351) * t, from.field_1350 + (to.field_1350 - from.field_1350) * t);
            class_2680 state = method_37908().method_8320(pos);
            // Sight is tested at sample points every quarter block against solid opaque states,
            // while Minecraft raycasts collision shapes, so non-opaque blocks such as glass also
            // block sight there.
            if (state.method_51366() && state.isOpaque()) {
                return false;
            }
        }
        return true;
    }
}
