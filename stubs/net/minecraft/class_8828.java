// Stand-in for Minecraft's PlainTextContent (net.minecraft.class_8828): a literal string shown as is.
package net.minecraft;

import java.util.Objects;

public record class_8828(String string) implements class_7417 {
    public class_8828 {
        Objects.requireNonNull(string, "string");
    }

    @Override
    public String asString() {
        return string;
    }
}
