// Stand-in for Minecraft's ClickEvent (net.minecraft.class_2558): what clicking a chat text does.
package net.minecraft;

import java.util.Objects;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = Objects.requireNonNull(action, "action");
        this.value = Objects.requireNonNull(value, "value");
    }

    public String method_10844() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 other && action == other.action && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /**
     * Has one action constant, unlike Minecraft's ClickEvent.Action, which has several.
     */
    public enum class_2559 {
        field_11750
    }
}
