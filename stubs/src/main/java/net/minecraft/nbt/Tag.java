// Stand-in for Minecraft's Tag: an NBT value that can be copied.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    Tag m_6426_();

    byte m_7060_();
}
