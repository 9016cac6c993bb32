// Stand-in for Minecraft's MinecraftClient (net.minecraft.class_310): one client with options, language, its world, player and connection.
package net.minecraft;

public class class_310 {
    private static class_310 instance;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final class_1076 languageManager = new class_1076();
    private final class_1041 window = new class_1041();
    private class_634 networkHandler;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Joins the given server player's world as this client's player. */
    public void connect(class_3222 serverPlayer, class_634 handler) {
        this.networkHandler = handler;
        follow(serverPlayer);
    }

    /** Mirrors the server player's world and position. */
    public void follow(class_3222 serverPlayer) {
        if (field_1687 == null || field_1687.getMirrored() != serverPlayer.method_37908()) {
            field_1687 = new class_638(serverPlayer.method_37908());
        }
        field_1724 = new class_746(field_1687, serverPlayer.method_7334());
        field_1724.method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
    }
}
