// Stand-in for Minecraft's Component: a text that is either literal or a translation key with arguments. getString() is the host's reading of it.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false, new Object[0]); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, true, args); }

    String getString();
}
