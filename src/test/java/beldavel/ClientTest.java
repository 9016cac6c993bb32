/*
 * Tests the mod's client side against the shared launcher from ModFixture: renderer registration,
 * the glitch that hides the hotbar for a fixed number of ticks, language reporting, overlay alphas
 * driven by time of day and the void command, the renderer's texture choice, and each client
 * mixin's handlers. Mixin handlers are reached by reflection. assertListedClientMixin first checks
 * that the mod's mixin config lists the mixin, shadow fills a shadowed field on an empty anonymous
 * subclass, and handler calls the private handler with the arguments an injected call would pass.
 * Results are read from CallbackInfo cancellation or return values and from the draw log of
 * class_332.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import beldavel.mixin.client.CatRendererMixin;
import beldavel.mixin.client.DebugScreenOverlayMixin;
import beldavel.mixin.client.FogRendererMixin;
import beldavel.mixin.client.GuiMixin;
import beldavel.mixin.client.KeyboardHandlerMixin;
import beldavel.mixin.client.TitleScreenMixin;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.SinglePlayerLauncher;
import net.minecraft.class_1299;
import net.minecraft.class_1451;
import net.minecraft.class_1642;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_5498;
import net.minecraft.class_5617;
import net.minecraft.class_758;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The client side: entrypoint, payload receiver, overlay rules and the client mixins' handlers. */
class ClientTest {
    /**
     * Every test drives commands and ticks through this one launcher, so state set by one call,
     * such as time of day or a glitch timer, carries into the ticks that follow.
     */
    private static final SinglePlayerLauncher GAME = ModFixture.LAUNCHER;

    /** The mixin config shipped with the mod lists the mixin among its client mixins. */
    private static void assertListedClientMixin(Class<?> mixin) throws Exception {
        // Only the first entry of the "mixins" array is read as the config file name, so a mixin
        // listed only in a later config would fail this assertion.
        JsonObject mod;
        try (InputStreamReader in = new InputStreamReader(
                ClientTest.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        String configName = mod.getAsJsonArray("mixins").get(0).getAsString();
        JsonObject config;
        try (InputStreamReader in = new InputStreamReader(
                ClientTest.class.getClassLoader().getResourceAsStream(configName), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Builds fully qualified names by prefixing the config's "package" value. For example,
        // "beldavel.mixin" plus "client.GuiMixin" gives "beldavel.mixin.client.GuiMixin", which is
        // what getName() returns for that class.
        List<String> client = new ArrayList<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            client.add(config.get("package").getAsString() + "." + name.getAsString());
        }
        // On failure the message shows every listed name, so a misspelt entry is easy to spot.
        assertTrue(client.contains(mixin.getName()), client.toString());
    }

    /** Runs a mixin handler the way the injected call would (the handlers are private to their mixin). */
    private static void handler(Object mixin, Class<?> type, String name, Object... args) throws Exception {
        // Matches by name alone and runs the first declared method that has it, so overloads are
        // not told apart. The arguments must fit the parameter types after unboxing, or invoke
        // throws.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(mixin, args);
                return;
            }
        }
        // Reached only when the type declares no method with this name.
        throw new NoSuchMethodException(name);
    }

    /**
     * getDeclaredField searches only the given class, so type must be the class that declares the
     * shadowed field. The tests pass the mixin class itself.
     */
    private static void shadow(Object mixin, Class<?> type, String field, Object value) throws Exception {
        Field shadowed = type.getDeclaredField(field);
        shadowed.setAccessible(true);
        shadowed.set(mixin, value);
    }

    @Test
    void clientInitRegistersRenderersAndTheGlitchHidesTheHudForItsTicks() {
        ModFixture.start();
        // These 30 ticks come before any check, and the hotbar must start out shown.
        GAME.tick(30);
        assertFalse(BeldavelClient.isHotbarHidden());
        for (class_1299<?> type : List.of(Beldavel.BELDAVEL_STALKER, Beldavel.BELDAVEL_BOSS, Beldavel.BELDAVEL_CLONE, Beldavel.BELDAVEL_FRIEND)) {
            assertTrue(EntityRendererRegistry.get(type).create(new class_5617.class_5618()) instanceof BeldavelZombieRenderer);
        }
        // The glitch hides the hotbar for the next 7 ticks, and the 8th tick shows it again, so
        // the hidden span ends on tick 8.
        GAME.handle("/peltniktest paranoia_glitch");
        GAME.tick(7);
        assertTrue(BeldavelClient.isHotbarHidden());
        GAME.tick(1);
        assertFalse(BeldavelClient.isHotbarHidden());

        // The popup glitch with argument 3 must neither hide the hotbar nor open any AWT window.
        BeldavelNetworking.sendGlitch(GAME.player(), BeldavelNetworking.GLITCH_WINDOWS_ERROR_POPUP, 3);
        assertFalse(BeldavelClient.isHotbarHidden());
        assertEquals(0, java.awt.Window.getWindows().length);
    }

    @Test
    void languageChangesAreSentAndTheCameraStaysFirstPerson() {
        class_3222 player = ModFixture.start();
        class_310 client = GAME.client();
        assertEquals("en_us", BeldavelPlayerLanguage.resolve(player));
        // The perspective is set to field_26665 so that, one tick later, the mod can be seen to
        // have switched it to field_26664.
        client.field_1690.method_31043(class_5498.field_26665);
        client.method_1526().setLanguage("ru_ru");
        try {
            GAME.tick(1);
            assertEquals(class_5498.field_26664, client.field_1690.method_31044());
            // The changed language reaches the server's record within 100 ticks, not on the first
            // tick.
            GAME.tick(100);
            assertEquals("ru_ru", BeldavelPlayerLanguage.resolve(player));
        } finally {
            // Restored in finally because the client is shared, and a leftover "ru_ru" would
            // change what later tests resolve.
            client.method_1526().setLanguage("en_us");
        }
    }

    @Test
    void overlaysFollowTheNightAndTheVoid() {
        class_3222 player = ModFixture.start();
        class_310 client = GAME.client();
        // At time 6000 the nightmare alpha is exactly zero. At 18000 it falls in (0.2, 0.82].
        player.method_51469().setTimeOfDay(6000);
        GAME.tick(1);
        assertEquals(0.0f, BeldavelClient.getNightmareOverlayAlpha(client));
        player.method_51469().setTimeOfDay(18000);
        GAME.tick(1);
        float night = BeldavelClient.getNightmareOverlayAlpha(client);
        assertTrue(night > 0.2f && night <= 0.82f, "night alpha " + night);
        assertEquals(0.0f, BeldavelClient.getVoidDesaturationOverlayAlpha(client));

        // After /peltnikvoid the grey overlay takes an alpha in [0.13, 0.15] and the nightmare
        // alpha drops to zero, so here only one of the two overlays shows.
        GAME.handle("/peltnikvoid");
        GAME.tick(1);
        float grey = BeldavelClient.getVoidDesaturationOverlayAlpha(client);
        assertTrue(grey >= 0.13f && grey <= 0.15f, "void alpha " + grey);
        assertEquals(0.0f, BeldavelClient.getNightmareOverlayAlpha(client));
    }

    @Test
    void rendererPicksTheOwnersSkinTheBeldavelSkinAndTheFriendsSkin() {
        class_3222 player = ModFixture.start();
        BeldavelZombieRenderer renderer = (BeldavelZombieRenderer) EntityRendererRegistry.get(Beldavel.BELDAVEL_CLONE)
                .create(new class_5617.class_5618());
        // The box passed to method_8390 for the entity lookups below.
        class_238 around = new class_238(player.method_24515()).method_1014(96);
        GAME.handle("/clone");
        BeldavelCloneEntity clone = player.method_51469().method_8390(BeldavelCloneEntity.class, around, e -> true).get(0);
        // A clone's texture must equal the one the client's listing holds for its owner's
        // method_5667 value.
        assertEquals(GAME.client().method_1562().method_2871(player.method_5667()).method_52810().comp_1626(), renderer.method_3931(clone));

        GAME.handle("/peltniktest watcher");
        BeldavelStalkerEntity watcher = player.method_51469().method_8390(BeldavelStalkerEntity.class, around, e -> true).get(0);
        assertEquals(class_2960.method_60655("beldavel", "textures/entity/beldavel_skin.png"), renderer.method_3931(watcher));

        BeldavelFriendEntity friend = new BeldavelFriendEntity(Beldavel.BELDAVEL_FRIEND, player.method_51469());
        friend.setFriendKey("rivermoth");
        friend.setTrueMemory(true);
        assertEquals(class_2960.method_60655("beldavel", "textures/entity/friend_rivermoth_true.png"), renderer.method_3931(friend));
        // A stalker built directly, with no command having set it up, falls back to the vanilla
        // zombie texture.
        class_1642 unnamed = new BeldavelStalkerEntity(Beldavel.BELDAVEL_STALKER, player.method_51469());
        assertEquals(class_2960.method_60656("textures/entity/zombie/zombie.png"), renderer.method_3931(unnamed));
    }

    @Test
    void guiMixinHidesTheHudWhileGlitchedAndDrawsTheNightTint() throws Exception {
        assertListedClientMixin(GuiMixin.class);
        class_3222 player = ModFixture.start();
        GAME.tick(30);
        // The empty anonymous subclass only provides an instance that the handlers can be called
        // on.
        GuiMixin gui = new GuiMixin() {
        };
        // The handlers read the client through this shadowed field, so it must point at the
        // running client before any call.
        shadow(gui, GuiMixin.class, "field_2035", GAME.client());

        GAME.handle("/peltniktest paranoia_glitch");
        CallbackInfo hud = new CallbackInfo("method_55805", true);
        // While the glitch is active, the HUD callback is cancelled.
        handler(gui, GuiMixin.class, "beldavel$hideHotbar", new class_332(), null, hud);
        assertTrue(hud.isCancelled());

        player.method_51469().setTimeOfDay(18000);
        // These 20 ticks outlast the 8-tick glitch and let the night take hold, so the HUD is no
        // longer cancelled.
        GAME.tick(20);
        hud = new CallbackInfo("method_55805", true);
        class_332 drawn = new class_332();
        handler(gui, GuiMixin.class, "beldavel$hideHotbar", drawn, null, hud);
        // Both handlers share one callback. Together they leave it uncancelled and record exactly
        // one draw, a fill starting at 0,0 and spanning the 427 by 240 surface that class_332
        // reports here.
        handler(gui, GuiMixin.class, "beldavel$renderNightmareOverlay", drawn, null, hud);
        assertFalse(hud.isCancelled());
        assertEquals(1, drawn.getDrawn().size());
        assertTrue(drawn.getDrawn().get(0).startsWith("fill 0,0,427,240"));
    }

    @Test
    void fogMixinPullsTheNightFogIn() throws Exception {
        assertListedClientMixin(FogRendererMixin.class);
        class_3222 player = ModFixture.start();
        player.method_51469().setTimeOfDay(18000);
        GAME.tick(1);
        RenderSystem.setShaderFogEnd(192.0f);
        // The instance argument is null, which Method.invoke accepts only for a static method, so
        // this handler must be static.
        handler(null, FogRendererMixin.class, "beldavel$alphaNightFog", new class_4184(), class_758.class_4596.field_20946,
                192.0f, false, 0.0f, new CallbackInfo("method_3211", false));
        float end = RenderSystem.getShaderFogEnd();
        // With the fog end at 192 at night, the handler must pull it into [7, 192).
        assertTrue(end >= 7.0f && end < 192.0f, "fog end " + end);
    }

    @Test
    void debugScreenShowsMorseAndTheF3KeyIsSwallowed() throws Exception {
        assertListedClientMixin(DebugScreenOverlayMixin.class);
        assertListedClientMixin(KeyboardHandlerMixin.class);
        DebugScreenOverlayMixin debug = new DebugScreenOverlayMixin() {
        };
        shadow(debug, DebugScreenOverlayMixin.class, "field_2079", GAME.client());
        class_332 drawn = new class_332();
        CallbackInfo render = new CallbackInfo("method_1846", true);
        // The handler cancels the vanilla render and draws the single text line it replaces it
        // with.
        handler(debug, DebugScreenOverlayMixin.class, "beldavel$renderCustomDebugOverlay", drawn, render);
        assertTrue(render.isCancelled());
        assertEquals(List.of("text ... - --- .--.  -.-. .... . .- - .. -. --. -.-.--"), drawn.getDrawn());

        KeyboardHandlerMixin keyboard = new KeyboardHandlerMixin() {
        };
        CallbackInfo f3 = new CallbackInfo("method_1466", true);
        // An F3 press is cancelled, while the F5 press below is left alone.
        handler(keyboard, KeyboardHandlerMixin.class, "beldavel$disableDebugKey", 0L, GLFW.GLFW_KEY_F3, 0, GLFW.GLFW_PRESS, 0, f3);
        assertTrue(f3.isCancelled());
        CallbackInfo f5 = new CallbackInfo("method_1466", true);
        handler(keyboard, KeyboardHandlerMixin.class, "beldavel$disableDebugKey", 0L, GLFW.GLFW_KEY_F5, 0, GLFW.GLFW_PRESS, 0, f5);
        assertFalse(f5.isCancelled());
    }

    @Test
    void catsNamedSimbaWearTheSimbaTexture() throws Exception {
        assertListedClientMixin(CatRendererMixin.class);
        class_3222 player = ModFixture.start();
        CatRendererMixin mixin = new CatRendererMixin() {
        };
        class_1451 simba = class_1299.field_16281.method_5883(player.method_51469());
        simba.method_5665(class_2561.method_43470("Simba"));
        // The callback starts with no return value, so a non-null value afterwards can only come
        // from the handler.
        CallbackInfoReturnable<class_2960> named = new CallbackInfoReturnable<>("method_4078", true);
        handler(mixin, CatRendererMixin.class, "beldavel$overrideSimbaTexture", simba, named);
        assertEquals(class_2960.method_60655("beldavel", "textures/entity/simba.png"), named.getReturnValue());

        class_1451 plain = class_1299.field_16281.method_5883(player.method_51469());
        CallbackInfoReturnable<class_2960> untouched = new CallbackInfoReturnable<>("method_4078", true);
        handler(mixin, CatRendererMixin.class, "beldavel$overrideSimbaTexture", plain, untouched);
        // A cat with no name leaves the return value unset.
        assertNull(untouched.getReturnValue());
        // The untouched callback is reused, so the non-null value below comes from the method_5780
        // call with "beldavel_simba".
        plain.method_5780("beldavel_simba");
        handler(mixin, CatRendererMixin.class, "beldavel$overrideSimbaTexture", plain, untouched);
        assertNotNull(untouched.getReturnValue());
    }

    @Test
    void titleScreenLosesQuitAndPanoramaAndWarnsAboutOverlappingMods() throws Exception {
        assertListedClientMixin(TitleScreenMixin.class);
        // Registering "zoomify" as loaded makes the warning handler list it as an overlapping mod.
        FabricLoader.getInstance().addLoadedMod("zoomify");
        var screen = new TitleScreenMixin(class_2561.method_43471("narrator.screen.title")) {
            {
                // The initializer sets the client and the 427 by 240 size that the handlers read
                // from the screen.
                field_22787 = GAME.client();
                field_22789 = 427;
                field_22790 = 240;
            }

            // Adds the two buttons that vanilla screen setup would add, so the removal handler has
            // a quit button to drop.
            void open() {
                addChild(new class_4185(class_2561.method_43471("menu.singleplayer")));
                addChild(new class_4185(class_2561.method_43471("menu.quit")));
            }
        };
        screen.open();
        handler(screen, TitleScreenMixin.class, "beldavel$removeQuitButton", new CallbackInfo("method_25426", false));
        assertEquals(List.of(class_2561.method_43471("menu.singleplayer")), screen.method_25396().stream()
                .map(b -> ((class_4185) b).method_25369()).toList());

        CallbackInfo panorama = new CallbackInfo("method_57728", true);
        handler(screen, TitleScreenMixin.class, "beldavel$disablePanorama", new class_332(), 0.0f, panorama);
        assertTrue(panorama.isCancelled());

        class_332 drawn = new class_332();
        handler(screen, TitleScreenMixin.class, "beldavel$drawBlackBackground", drawn, 0, 0, 0.0f, new CallbackInfo("method_25394", false));
        handler(screen, TitleScreenMixin.class, "beldavel$drawExternalModsWarning", drawn, 0, 0, 0.0f, new CallbackInfo("method_25394", false));
        // The black background is the first thing drawn, an opaque fill over the whole screen, and
        // the warning text follows it.
        assertEquals("fill 0,0,427,240 #ff000000", drawn.getDrawn().get(0));
        assertTrue(drawn.getDrawn().contains("text [Beldavel Warning] Detected: Zoomify"), drawn.getDrawn().toString());
    }
}
