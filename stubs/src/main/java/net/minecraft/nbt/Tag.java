// Stand-in for Minecraft's Tag: an NBT value that can be copied.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;

    Tag m_6426_();
}
