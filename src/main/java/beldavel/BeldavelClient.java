/*
 * Client-side setup for the mod: it registers one zombie renderer for four entity types, applies
 * glitch messages from the server, and keeps the server told of the game language. Static fields
 * hold the state shared by the network receiver, the end-of-tick callback and the static query
 * methods that rendering code can call. A hide-hotbar glitch starts a countdown that each client
 * tick lowers. Popup glitches open a short-lived Swing error dialog, only on Windows desktops. The
 * language is sent on join and then checked every 100 ticks, and it is sent only when it differs
 * from the last value sent.
 */
package beldavel;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5498;

@Environment(EnvType.CLIENT)
public class BeldavelClient implements ClientModInitializer {
    /**
     * Ticks left with the hotbar hidden; zero means visible, and tickGlitches lowers it once per
     * client tick.
     */
    private static int hideHotbarTicks = 0;
    /**
     * Last language code sent to the server; it is cleared on join so that a code sent during an
     * earlier connection is sent again.
     */
    private static String lastSentLanguage = "";
    /**
     * Countdown to the next periodic language check; it is reset to 100 ticks after each check.
     */
    private static int languageSyncTimer = 0;
    /**
     * Wall-clock time of the last popup shown, used to drop popups that arrive within 1200 ms of
     * it.
     */
    private static long lastWindowsPopupMs = 0L;

    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(Beldavel.BELDAVEL_STALKER, BeldavelZombieRenderer::new);
        EntityRendererRegistry.register(Beldavel.BELDAVEL_BOSS, BeldavelZombieRenderer::new);
        EntityRendererRegistry.register(Beldavel.BELDAVEL_CLONE, BeldavelZombieRenderer::new);
        EntityRendererRegistry.register(Beldavel.BELDAVEL_FRIEND, BeldavelZombieRenderer::new);
        ClientPlayNetworking.registerGlobalReceiver(
                BeldavelGlitchPayload.TYPE,
                (payload, context) -> triggerGlitch(payload.glitchType(), payload.durationTicks())
        );
        // The timer is set to 0 here, so the first connected tick also runs a check; that check is
        // skipped because the language was just recorded.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            lastSentLanguage = "";
            languageSyncTimer = 0;
            sendClientLanguage();
        });
        // tickGlitches runs before the null checks so the hotbar countdown keeps running even with
        // no player or connection.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickGlitches();
            // Keep the camera locked to first person.
            if (client.field_1690 != null && client.field_1690.method_31044() != class_5498.field_26664) {
                client.field_1690.method_31043(class_5498.field_26664);
            }

            // Language sync runs only with a player and a live connection; otherwise the timer
            // stays frozen.
            if (client.field_1724 == null || client.method_1562() == null) {
                return;
            }

            languageSyncTimer--;
            if (languageSyncTimer <= 0) {
                sendClientLanguage();
                languageSyncTimer = 100;
            }
        });
    }

    public static void tickGlitches() {
        if (hideHotbarTicks > 0) {
            hideHotbarTicks--;
        }
    }

    public static boolean isHotbarHidden() {
        return hideHotbarTicks > 0;
    }

    /**
     * Worked example: at time 18000, nightT is 0.5 and nightCurve is 1; with render distance 8 and
     * clear weather, alpha = 0.04 + 0.62 * 0.78 = 0.5236. At render distance 4 or less with
     * method_8546 true, the result would be 1.057, which is clamped to 0.82.
     */
    public static float getNightmareOverlayAlpha(class_310 mc) {
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null || mc.field_1690 == null) {
            return 0.0f;
        }

        if (mc.field_1687.method_27983() != class_1937.field_25179) {
            return 0.0f;
        }

        // The game time modulo 24000 gives the position within the day; the overlay is active only
        // from 13000 to 23000 inclusive.
        long time = mc.field_1687.method_8532() % 24000L;
        if (time < 13000L || time > 23000L) {
            return 0.0f;
        }

        float nightT = (time - 13000L) / 10000.0f;
        // nightCurve rises linearly from 0 at 13000 to 1 at 18000 and falls back to 0 at 23000.
        float nightCurve = 1.0f - Math.abs(0.5f - nightT) * 2.0f;
        int renderDistance = mc.field_1690.method_38521();
        float distanceFactor;
        if (renderDistance <= 4) {
            distanceFactor = 1.35f;
        } else if (renderDistance <= 6) {
            distanceFactor = 1.05f;
        } else if (renderDistance <= 8) {
            distanceFactor = 0.78f;
        } else if (renderDistance <= 10) {
            distanceFactor = 0.55f;
        } else {
            distanceFactor = 0.28f;
        }
        // method_8546 is tested first, so its 0.18 bonus takes precedence over the 0.08 from
        // method_8419.
        float weatherBonus = mc.field_1687.method_8546() ? 0.18f : (mc.field_1687.method_8419() ? 0.08f : 0.0f);

        float alpha = 0.04f + nightCurve * 0.62f * distanceFactor + weatherBonus;
        return Math.max(0.0f, Math.min(0.82f, alpha));
    }

    /**
     * Inside BELDAVEL_VOID_LEVEL the result swings between 0.13 and 0.15 along a sine of
     * method_8510; the pulse is only ±0.01, so the 0.10–0.18 clamp is never reached.
     */
    public static float getVoidDesaturationOverlayAlpha(class_310 mc) {
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            return 0.0f;
        }
        if (mc.field_1687.method_27983() != Beldavel.BELDAVEL_VOID_LEVEL) {
            return 0.0f;
        }

        long time = mc.field_1687.method_8510();
        float pulse = (float) Math.sin(time * 0.04f) * 0.01f;
        return Math.max(0.10f, Math.min(0.18f, 0.14f + pulse));
    }

    /**
     * Hide-hotbar keeps the longer of the remaining and the new duration, so a shorter message
     * never cuts an active one short. Force-crash shows popup variant 4. The popup type reads
     * durationTicks as its message variant. Any other type is ignored.
     */
    private static void triggerGlitch(int glitchType, int durationTicks) {
        if (glitchType == BeldavelNetworking.GLITCH_HIDE_HOTBAR) {
            hideHotbarTicks = Math.max(hideHotbarTicks, durationTicks);
            return;
        }
        if (glitchType == BeldavelNetworking.GLITCH_FORCE_CRASH) {
            showWindowsErrorPopup(4);
            return;
        }
        if (glitchType == BeldavelNetworking.GLITCH_WINDOWS_ERROR_POPUP) {
            showWindowsErrorPopup(durationTicks);
        }
    }

    /**
     * The Russian text is chosen when the selected language code starts with "ru". Variants 1 to 4
     * pick a fixed message and any other value falls to the default.
     */
    private static void showWindowsErrorPopup(int variant) {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (!os.contains("win") || GraphicsEnvironment.isHeadless()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastWindowsPopupMs < 1200L) {
            return;
        }
        // The timestamp is recorded before the dialog is built, so a popup that fails still counts
        // toward the 1200 ms gap.
        lastWindowsPopupMs = now;

        boolean russian = false;
        class_310 mc = class_310.method_1551();
        if (mc.method_1526() != null && mc.method_1526().method_4669() != null) {
            russian = mc.method_1526().method_4669().toLowerCase().startsWith("ru");
        }
        String title = russian ? "Системная ошибка" : "System Error";
        String message;
        if (russian) {
            message = switch (variant) {
                case 1 -> "Исключение в потоке \"world\":\nplayer_state_corrupted";
                case 2 -> "Контекст рендера потерян:\nfallback в nightmare mode";
                case 3 -> "Warning: несанкционированный доступ\nк памяти от Beldavel";
                case 4 -> "Fatal: контрольная сумма\nреальности не совпадает";
                default -> "Таймаут подключения\nк безопасному миру";
            };
        } else {
            message = switch (variant) {
                case 1 -> "Exception in thread \"world\":\nplayer_state_corrupted";
                case 2 -> "Render context lost:\nfallback to nightmare mode";
                case 3 -> "Warning: unauthorized memory access\nby Beldavel";
                case 4 -> "Fatal: reality checksum mismatch";
                default -> "Connection to safe world timed out";
            };
        }

        // The dialog is built on the AWT event thread and is non-modal, so nothing waits on it. A
        // one-shot Timer disposes it after 4200 ms, and any Throwable is swallowed so a Swing
        // failure stays out of the game.
        SwingUtilities.invokeLater(() -> {
            try {
                JOptionPane pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
                JDialog dialog = pane.createDialog(title);
                dialog.setModal(false);
                dialog.setAlwaysOnTop(true);
                dialog.setVisible(true);
                Timer timer = new Timer(4200, e -> dialog.dispose());
                timer.setRepeats(false);
                timer.start();
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * Nothing is sent if the server cannot receive this payload type. The code is lowercased with
     * '-' changed to '_', and defaults to "en_us" when no language is available.
     */
    private static void sendClientLanguage() {
        if (!ClientPlayNetworking.canSend(BeldavelLanguagePayload.TYPE)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        String lang = "en_us";
        if (mc.method_1526() != null && mc.method_1526().method_4669() != null) {
            lang = mc.method_1526().method_4669().toLowerCase().replace('-', '_');
        }
        if (lang.equals(lastSentLanguage)) {
            return;
        }
        // The value is recorded before sending, so identical codes on later checks return early.
        lastSentLanguage = lang;
        ClientPlayNetworking.send(new BeldavelLanguagePayload(lang));
    }
}
