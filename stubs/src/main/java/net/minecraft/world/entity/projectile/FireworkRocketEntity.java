// Stand-in for Minecraft's FireworkRocketEntity: a rocket made from a firework item, rising from where it was launched a block a tick until its flight is over (10 ticks per flight level, plus 10), then removed; the burst is the game's to draw.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    private final ItemStack stack;
    private final int lifetime;
    private int life;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        m_6034_(x, y, z);
        this.stack = stack.m_41777_();
        CompoundTag tag = stack.m_41783_();
        // Fixed here (Flight 2 gives 30); Minecraft adds 0 to 5 plus 0 to 6 random ticks.
        this.lifetime = 10 * (1 + (tag == null ? 0 : tag.m_128469_("Fireworks").m_128445_("Flight")));
    }

    /** The firework item the rocket was made from, for the host to read. */
    public ItemStack stack() { return stack; }

    @Override
    public void m_8119_() {
        m_6034_(m_20185_(), m_20186_() + 1, m_20189_());
        if (++life >= lifetime) m_146870_();
    }
}
