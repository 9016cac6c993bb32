// Stand-in for Minecraft's Formatting (net.minecraft.class_124): chat colours with their legacy code chars.
package net.minecraft;

/**
 * Only five of vanilla Formatting's colours exist in this stub.
 */
public enum class_124 {
    field_1068("white", 'f'),
    field_1080("gray", '7'),
    field_1060("green", 'a'),
    field_1061("red", 'c'),
    field_1054("yellow", 'e');

    public static final char FORMATTING_CODE_PREFIX = '\u00a7';

    private final String name;
    private final char code;

    class_124(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "" + FORMATTING_CODE_PREFIX + code;
    }
}
