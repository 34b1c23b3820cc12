// Stand-in for Minecraft's EntityType: a kind of entity (only passed around by the mod).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    private final String name;

    public EntityType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
