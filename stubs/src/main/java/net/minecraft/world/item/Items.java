// Stand-in for Minecraft's Items: the vanilla items the mod and stand-ins use: air (the empty hand) and the firework rocket.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item();
    public static final Item f_42688_ = new Item();

    private Items() {}
}
