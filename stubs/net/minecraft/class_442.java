// Stand-in for Minecraft's TitleScreen (net.minecraft.class_442): its buttons, quit among them.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    /**
     * Minecraft's title screen adds more buttons than these three.
     */
    @Override
    protected void method_25426() {
        addChild(new class_4185(class_2561.method_43471("menu.singleplayer")));
        addChild(new class_4185(class_2561.method_43471("menu.options")));
        addChild(new class_4185(class_2561.method_43471("menu.quit")));
    }
}
