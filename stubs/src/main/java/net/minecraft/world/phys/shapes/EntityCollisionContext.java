// Stand-in for Minecraft's EntityCollisionContext: a collision context for an entity (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    private final Entity entity;

    /**
     * Holds only the entity; Minecraft's also records held item, descending and foot height.
     */
    public EntityCollisionContext(Entity entity) { this.entity = entity; }

    public Entity m_193113_() { return entity; }
}
