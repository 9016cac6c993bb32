/*
 * Starts the mod once and checks that its initializer registered everything. This covers entity
 * types and their renderers, items, blocks, sounds, both network payload directions, the
 * creative-tab entries and the root commands. Every lookup builds its key with the id helper in
 * the beldavel namespace.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class StartupTest {
    private static class_2960 id(String path) {
        return class_2960.method_60655("beldavel", path);
    }

    @Test
    void initializeRegistersContentPayloadsTabsAndCommands() {
        ModFixture.start();
        // Each of the four ids must resolve to an entry whose id reads back non-null and which has
        // a renderer. The later check that "stalker" maps to Beldavel.BELDAVEL_STALKER ties this
        // registry to the mod's field.
        for (String type : List.of("stalker", "boss", "player_clone", "friend_apparition")) {
            assertNotNull(class_7923.field_41177.method_10221(class_7923.field_41177.get(id(type))), type);
            assertNotNull(EntityRendererRegistry.get(class_7923.field_41177.get(id(type))), type);
        }
        assertEquals(Beldavel.BELDAVEL_STALKER, class_7923.field_41177.get(id("stalker")));
        for (String item : List.of("watcher_egg", "hunter_egg", "memory_fragment", "void_gate", "void_return", "fractured_memory")) {
            assertTrue(class_7923.field_41178.containsId(id(item)), item);
        }
        for (String block : List.of("void_gate", "void_return", "fractured_memory")) {
            assertTrue(class_7923.field_41175.containsId(id(block)), block);
        }
        for (String sound : List.of("beldavel_appear", "beldavel_disappear", "beldavel_ambient")) {
            assertTrue(class_7923.field_41172.containsId(id(sound)), sound);
        }
        // One payload is registered for sending from server to client and one for client to
        // server.
        assertTrue(PayloadTypeRegistry.playS2C().isRegistered(id("trigger_glitch")));
        assertTrue(PayloadTypeRegistry.playC2S().isRegistered(id("client_language")));

        FabricItemGroupEntries eggs = new FabricItemGroupEntries();
        // Runs the tab's modify-entries event into an empty collector. List equality then demands
        // exactly the two eggs, watcher first.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).invoker().modifyEntries(eggs);
        assertEquals(List.of(Beldavel.WATCHER_EGG, Beldavel.HUNTER_EGG), eggs.items());

        List<String> commands = ModFixture.server().getCommandDispatcher().getChildNames(
                ModFixture.server().getCommandDispatcher().getRoot(), null);
        // containsAll only needs these six root commands, so other registered commands do not fail
        // the test.
        assertTrue(commands.containsAll(List.of("beldavel", "peltniktest", "peltnikpc", "peltnikboss", "peltnikvoid", "clone")), commands.toString());
    }
}
