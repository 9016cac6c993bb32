/*
 * Performs one-time setup in a fixed order: default attributes for four entity types, sounds,
 * network payloads, block and item registration, then creative-tab entries. initialize is the only
 * public entry point and runs every step on each call. The four attribute builders all start from
 * class_1642.method_26828 and override the same five attributes with fixed numbers per entity
 * type.
 */
package beldavel;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1642;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class BeldavelBootstrap {
    private BeldavelBootstrap() {
    }

    /**
     * Attributes are attached to the entity types before any block or item is registered, and tab
     * entries are added last.
     */
    public static void initialize(Beldavel mod) {
        registerAttributes();
        BeldavelSounds.init();
        BeldavelNetworking.registerPayloads();
        registerContent();
        registerCreativeTabs();
    }

    /**
     * Each entity type gets its own builder below, so changing one type's numbers leaves the other
     * three unchanged.
     */
    private static void registerAttributes() {
        FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_STALKER, createStalkerAttributes());
        FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_BOSS, createBossAttributes());
        FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_CLONE, createCloneAttributes());
        FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_FRIEND, createFriendAttributes());
    }

    /**
     * Blocks go into class_7923.field_41175 and items into class_7923.field_41178, all under the
     * beldavel namespace.
     */
    private static void registerContent() {
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("beldavel", "watcher_egg"),
                Beldavel.WATCHER_EGG
        );
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("beldavel", "hunter_egg"),
                Beldavel.HUNTER_EGG
        );
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("beldavel", "memory_fragment"),
                Beldavel.MEMORY_FRAGMENT
        );
        // void_gate is used twice, once with VOID_GATE_BLOCK in field_41175 and once with
        // VOID_GATE_ITEM in field_41178. void_return and fractured_memory follow the same pattern,
        // so each block shares its path with its item.
        class_2378.method_10230(
                class_7923.field_41175,
                class_2960.method_60655("beldavel", "void_gate"),
                Beldavel.VOID_GATE_BLOCK
        );
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("beldavel", "void_gate"),
                Beldavel.VOID_GATE_ITEM
        );
        class_2378.method_10230(
                class_7923.field_41175,
                class_2960.method_60655("beldavel", "void_return"),
                Beldavel.VOID_RETURN_BLOCK
        );
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("beldavel", "void_return"),
                Beldavel.VOID_RETURN_ITEM
        );
        class_2378.method_10230(
                class_7923.field_41175,
                class_2960.method_60655("beldavel", "fractured_memory"),
                Beldavel.FRACTURED_MEMORY_BLOCK
        );
        class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655("beldavel", "fractured_memory"),
                Beldavel.FRACTURED_MEMORY_ITEM
        );
    }

    /**
     * Adds items to existing tabs through modify-entries listeners; nothing here creates a new
     * tab.
     */
    private static void registerCreativeTabs() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).register(entries -> {
            entries.method_45421(Beldavel.WATCHER_EGG);
            entries.method_45421(Beldavel.HUNTER_EGG);
        });
        // field_40197 gets two separate listeners, one for each void item, rather than one
        // listener that adds both.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries ->
                entries.method_45421(Beldavel.VOID_GATE_ITEM)
        );
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries ->
                entries.method_45421(Beldavel.VOID_RETURN_ITEM)
        );
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195).register(entries ->
                entries.method_45421(Beldavel.FRACTURED_MEMORY_ITEM)
        );
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries ->
                entries.method_45421(Beldavel.MEMORY_FRAGMENT)
        );
    }

    /**
     * All four builders share the same shape. The stalker has the largest first attribute (1024.0,
     * against 200.0, 46.0 and 32.0) and the largest fourth attribute (64.0).
     */
    private static class_5132.class_5133 createStalkerAttributes() {
        return class_1642.method_26828()
                .method_26868(class_5134.field_23716, 1024.0D)
                .method_26868(class_5134.field_23719, 0.30D)
                .method_26868(class_5134.field_23721, 10.0D)
                .method_26868(class_5134.field_23717, 64.0D)
                .method_26868(class_5134.field_23718, 1.0D);
    }

    /**
     * Its third attribute, 12.0, is the highest among the four builders, above the stalker's 10.0.
     */
    private static class_5132.class_5133 createBossAttributes() {
        return class_1642.method_26828()
                .method_26868(class_5134.field_23716, 200.0D)
                .method_26868(class_5134.field_23719, 0.25D)
                .method_26868(class_5134.field_23721, 12.0D)
                .method_26868(class_5134.field_23717, 48.0D)
                .method_26868(class_5134.field_23718, 0.80D);
    }

    /**
     * The clone has the highest second attribute: 0.35, against 0.30, 0.25 and 0.24 for the other
     * types.
     */
    private static class_5132.class_5133 createCloneAttributes() {
        return class_1642.method_26828()
                .method_26868(class_5134.field_23716, 46.0D)
                .method_26868(class_5134.field_23719, 0.35D)
                .method_26868(class_5134.field_23721, 7.0D)
                .method_26868(class_5134.field_23717, 40.0D)
                .method_26868(class_5134.field_23718, 0.20D);
    }

    /**
     * The friend has the lowest value of the four builders in each of the first four attributes.
     * Its fifth attribute, 0.20, matches the clone's.
     */
    private static class_5132.class_5133 createFriendAttributes() {
        return class_1642.method_26828()
                .method_26868(class_5134.field_23716, 32.0D)
                .method_26868(class_5134.field_23719, 0.24D)
                .method_26868(class_5134.field_23721, 3.0D)
                .method_26868(class_5134.field_23717, 32.0D)
                .method_26868(class_5134.field_23718, 0.20D);
    }
}
