// Stand-in for Minecraft's CollisionContext: who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /**
     * A new context is built on every call here, unlike Minecraft's single shared empty context.
     */
    static CollisionContext m_82749_() { return new EntityCollisionContext(null); }

    static CollisionContext m_82750_(Entity entity) { return new EntityCollisionContext(entity); }
}
