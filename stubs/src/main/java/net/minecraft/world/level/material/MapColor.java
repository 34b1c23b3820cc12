// Stand-in for Minecraft's MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);

    public final int f_283805_;
    public final int f_283871_;

    public MapColor(int id, int col) { this.f_283805_ = id; this.f_283871_ = col; }
}
