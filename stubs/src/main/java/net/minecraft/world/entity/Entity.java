// Stand-in for Minecraft's Entity: level, position, yaw/pitch (facing), crouching, UUID, the messages sent to it, its tick and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Level level;
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean crouching;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    /** Messages sent to this entity, for the host to read. */
    public final List<Component> messages = new ArrayList<>();

    public Entity(Level level) { this.level = level; }

    public Level m_9236_() { return level; }

    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }

    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    /** Square of the distance from the entity's position to the point. */
    public double m_20275_(double x, double y, double z) { return new Vec3(x, y, z).m_82546_(position).m_82556_(); }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public float m_146909_() { return xRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** The horizontal direction the entity faces, from its yaw. */
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public boolean m_6047_() { return crouching; }

    public void setCrouching(boolean crouching) { this.crouching = crouching; }

    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /**
     * Recorded for every entity; in Minecraft only a ServerPlayer acts on it.
     */
    public void m_213846_(Component message) { messages.add(message); }

    /** One game tick of this entity (nothing for a plain entity). */
    public void m_8119_() {}

    public boolean m_213877_() { return removed; }

    /** Takes the entity out of the world. */
    public void m_146870_() { removed = true; }
}
