// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments. With no language loaded a translation reads as its key followed by its arguments in brackets.
package net.minecraft.network.chat;

import java.util.Arrays;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        if (translatable && args.length > 0) {
            b.append(Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toList());
        }
        return b.toString();
    }

    @Override
    public String toString() { return getString(); }
}
