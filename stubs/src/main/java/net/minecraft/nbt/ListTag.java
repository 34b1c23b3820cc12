// Stand-in for Minecraft's ListTag: an NBT list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int index) { return tags.get(index); }

    @Override
    public int size() { return tags.size(); }

    /**
     * Accepts mixed tag types; Minecraft's ListTag throws instead.
     */
    @Override
    public void add(int index, Tag tag) { tags.add(index, tag); }

    /** The compound at index, or an empty one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        tags.forEach(t -> copy.add(t.m_6426_()));
        return copy;
    }
}
