// Stand-in for Minecraft's EntityType (net.minecraft.class_1299): a factory, a spawn group and a size.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1538> field_6112 = register("lightning_bolt", class_1538::new, class_1311.field_6303, 0.0f, 0.0f);
    public static final class_1299<class_1451> field_16281 = register("cat", class_1451::new, class_1311.field_6294, 0.6f, 0.7f);
    public static final class_1299<class_1642> ZOMBIE = register("zombie", class_1642::new, class_1311.field_6302, 0.6f, 1.95f);
    public static final class_1299<class_1430> COW = register("cow", class_1430::new, class_1311.field_6294, 0.9f, 1.4f);
    public static final class_1299<class_1548> CREEPER = register("creeper", class_1548::new, class_1311.field_6302, 0.6f, 1.7f);
    public static final class_1299<class_1646> VILLAGER = register("villager", class_1646::new, class_1311.field_6294, 0.6f, 1.95f);
    public static final class_1299<class_1439> IRON_GOLEM = register("iron_golem", class_1439::new, class_1311.field_6294, 1.4f, 2.7f);
    public static final class_1299<class_1690> BOAT = register("boat", class_1690::new, class_1311.field_6303, 1.375f, 0.5625f);
    public static final class_1299<class_1542> ITEM = register("item", class_1542::new, class_1311.field_6303, 0.25f, 0.25f);
    /**
     * This type is not put in the entity registry here, so toString falls back to the fixed text
     * "player"; vanilla registers it under the id player.
     */
    public static final class_1299<class_3222> PLAYER = new class_1299<>((type, world) -> null, class_1311.field_6303, class_4048.method_18385(0.6f, 1.8f));

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> register(String name, class_4049<T> factory, class_1311 group, float width, float height) {
        class_1299<T> type = new class_1299<>(factory, group, class_4048.method_18385(width, height));
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(name), type);
        return type;
    }

    static void bootstrap() {
        // Every type gets the same generic mob attributes (20 health, speed 0.25), while vanilla
        // gives each its own, such as 10 health for cows and 100 for iron golems.
        for (class_1299<?> type : new class_1299<?>[] {field_16281, ZOMBIE, COW, CREEPER, VILLAGER, IRON_GOLEM}) {
            class_5135.register(type, class_1308.method_26828().method_26866());
        }
    }

    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    public class_4048 getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id != null ? id.toString() : "player";
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
