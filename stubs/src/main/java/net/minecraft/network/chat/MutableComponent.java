// Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    /**
     * Until setTranslations is called, every lookup gives null, so translatable text shows its
     * bare key; Minecraft looks keys up in the loaded language instead.
     */
    private static volatile Function<String, String> translations = key -> null;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Installs the translations used for translatable text (key to pattern, null when unknown). */
    public static void setTranslations(Function<String, String> lookup) {
        translations = lookup;
    }

    public String getText() { return text; }
    public String getKey() { return key; }
    public Object[] getArgs() { return args.clone(); }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style value) { style = value; return this; }
    public MutableComponent withStyle(Style value) { style = value.applyTo(style); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args).setStyle(style);
        siblings.forEach(s -> copy.append(s.copy()));
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    private String translate() {
        String pattern = translations.apply(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        Matcher m = ARGUMENT.matcher(pattern);
        int next = 0, end = 0;
        while (m.find()) {
            out.append(pattern, end, m.start());
            if (m.group(2).equals("%")) out.append('%');
            else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
            end = m.end();
        }
        return out.append(pattern.substring(end)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
            && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() { return getString(); }
}
