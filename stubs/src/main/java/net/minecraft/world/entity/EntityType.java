// Stand-in for Minecraft's EntityType: a kind of entity (only named in types by the mod).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
