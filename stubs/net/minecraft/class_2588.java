// Stand-in for Minecraft's TranslatableTextContent (net.minecraft.class_2588): a language key with format arguments.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2588 implements class_7417 {
    /** "%s" takes the next argument, "%2$s" the second. */
    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = Objects.requireNonNull(key, "key");
        this.args = args == null ? new Object[0] : args.clone();
    }

    public String method_11022() {
        return key;
    }

    public Object[] method_11023() {
        return args.clone();
    }

    @Override
    public String asString() {
        String text = class_2477.getInstance().get(key);
        Matcher slot = SLOT.matcher(text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (slot.find()) {
            int index = slot.group(1) != null ? Integer.parseInt(slot.group(1)) - 1 : next++;
            // %% is never turned into a single %, as Minecraft does.
            String arg = index >= 0 && index < args.length ? argString(args[index]) : slot.group();
            slot.appendReplacement(out, Matcher.quoteReplacement(arg));
        }
        return slot.appendTail(out).toString();
    }

    private static String argString(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 other && key.equals(other.key) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }
}
