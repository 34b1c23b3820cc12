// Stand-in for Minecraft's Items: the one vanilla item the stand-ins need, air (the empty hand).
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item();

    private Items() {}
}
