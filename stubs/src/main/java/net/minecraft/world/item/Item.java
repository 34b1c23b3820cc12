// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item of each block that has a BlockItem. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    public Item() {}

    public Item(Properties properties) {}

    @Override
    public Item m_5456_() { return this; }

    public static class Properties {}
}
