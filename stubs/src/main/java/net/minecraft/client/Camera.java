// Stand-in for Minecraft's Camera: where the viewer is (given by the host; the origin when not given).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;

    public Camera() { this(Vec3.f_82478_); }

    public Camera(Vec3 position) { this.position = position; }

    public Vec3 m_90583_() { return position; }
}
