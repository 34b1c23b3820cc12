// Stand-in for Minecraft's Player: a living entity that can be shown messages.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(Level level) { super(level); }

    /**
     * actionBar is ignored here.
     */
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }
}
