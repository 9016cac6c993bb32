// Stand-in for Minecraft's SoundEvents (net.minecraft.class_3417): the vanilla sounds the mod plays; a few are registry entries, as in the game.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14562 = of("entity.enderman.teleport");
    public static final class_6880.class_6883<class_3414> field_14564 = entry("ambient.cave");
    public static final class_3414 field_14621 = of("entity.player.breath");
    public static final class_3414 field_14627 = of("block.stone.break");
    public static final class_6880.class_6883<class_3414> field_14654 = entry("music_disc.11");
    public static final class_3414 field_14664 = of("block.wooden_door.open");
    public static final class_3414 field_14670 = of("entity.zombie.ambient");
    public static final class_3414 field_14696 = of("block.portal.ambient");
    public static final class_3414 field_14703 = of("ambient.underwater.loop");
    public static final class_3414 field_14713 = of("entity.zombie.attack_wooden_door");
    public static final class_3414 field_14726 = of("block.fire.extinguish");
    public static final class_3414 field_14780 = of("entity.cow.hurt");
    public static final class_3414 field_14840 = of("entity.generic.explode");
    public static final class_3414 field_14879 = of("entity.enderman.stare");
    public static final class_3414 field_14891 = of("block.portal.trigger");
    public static final class_3414 field_14967 = of("block.stone.step");
    public static final class_3414 field_15008 = of("entity.wolf.howl");
    public static final class_3414 field_15026 = of("block.gravel.step");
    public static final class_3414 field_15057 = of("entity.creeper.primed");
    public static final class_3414 field_15102 = of("block.wooden_trapdoor.open");
    public static final class_3414 field_15115 = of("entity.player.hurt");
    public static final class_3414 field_15117 = of("entity.zombie.infect");
    public static final class_3414 field_15136 = of("entity.enderman.scream");
    public static final class_6880.class_6883<class_3414> field_15152 = entry("ambient.soul_sand_valley.mood");
    public static final class_3414 field_15163 = of("entity.ghast.scream");
    public static final class_3414 field_15174 = of("entity.zombie.death");
    public static final class_3414 field_15215 = of("block.wooden_door.close");
    public static final class_6880.class_6883<class_3414> field_18311 = entry("ambient.basalt_deltas.additions");
    public static final class_6880.class_6883<class_3414> field_23060 = entry("ambient.crimson_forest.mood");
    public static final class_3414 field_26942 = of("block.amethyst_block.chime");
    public static final class_3414 field_26980 = of("block.sculk_sensor.clicking");
    public static final class_3414 field_28973 = of("block.pointed_dripstone.drip_water");
    public static final class_3414 field_38366 = of("entity.warden.heartbeat");
    public static final class_3414 field_43154 = of("block.chiseled_bookshelf.pickup");

    private class_3417() {
    }

    private static class_3414 of(String name) {
        return class_3414.method_47908(class_2960.method_60656(name));
    }

    private static class_6880.class_6883<class_3414> entry(String name) {
        class_2960 id = class_2960.method_60656(name);
        // The reference is built directly and not taken from the registry, unlike the game's
        // registered references.
        return new class_6880.class_6883<>(class_5321.method_29179(class_7923.field_41172.getKey(), id), class_3414.method_47908(id));
    }

    /**
     * Sounds reach the registry only when this runs; in the game each sound is registered as its
     * field is set.
     */
    static void bootstrap() {
        for (java.lang.reflect.Field field : class_3417.class.getFields()) {
            try {
                Object value = field.get(null);
                class_3414 sound = value instanceof class_6880<?> entry ? (class_3414) entry.comp_349() : (class_3414) value;
                class_2378.method_10230(class_7923.field_41172, sound.method_14833(), sound);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
