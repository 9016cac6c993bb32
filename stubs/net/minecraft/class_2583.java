// Stand-in for Minecraft's Style (net.minecraft.class_2583): immutable colour, bold flag and click event of a text.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    /**
     * Only colour, bold and click event exist here; the game's Style also holds italic, hover,
     * font and more.
     */
    private final class_124 color;
    private final Boolean bold;
    private final class_2558 clickEvent;

    private class_2583(class_124 color, Boolean bold, class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
    }

    public class_124 getColor() {
        return color;
    }

    public class_2558 getClickEvent() {
        return clickEvent;
    }

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 other && color == other.color
                && Objects.equals(bold, other.bold) && Objects.equals(clickEvent, other.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, clickEvent);
    }
}
