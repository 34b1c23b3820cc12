// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments, plus appended siblings. With no language loaded a translation reads as its key followed by its arguments in brackets.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public boolean isTranslatable() { return translatable; }

    public String getKey() { return text; }

    public Object[] getArgs() { return args; }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        if (translatable && args.length > 0) {
            b.append(Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toList());
        }
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    @Override
    public String toString() { return getString(); }
}
