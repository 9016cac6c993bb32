// Stand-in for Minecraft's TranslatableTextContent (net.minecraft.class_2588): a language key with format arguments.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2588 implements class_7417 {
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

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
        String pattern = class_2477.getInstance().get(key);
        String formatted = format(pattern);
        return formatted != null ? formatted : pattern;
    }

    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARG_FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            String type = matcher.group(2);
            if ("%".equals(type) && "%%".equals(matcher.group())) {
                out.append('%');
            } else if ("s".equals(type)) {
                String position = matcher.group(1);
                int index = position != null ? Integer.parseInt(position) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    return null;
                }
                out.append(argString(args[index]));
            } else {
                return null;
            }
            last = matcher.end();
        }
        out.append(pattern, last, pattern.length());
        return out.toString();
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

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
