/*
 * Declares every block of the mod and, for each, a block item with the same id, through two
 * Architectury deferred registers. Loading the class runs all the static field initializers in
 * order, and each one queues a block entry and a matching item entry through the private register
 * helper. Nothing reaches the game's registries until the public register() hands both deferred
 * registers to the platform, so code reading a field's value must wait until then. The fields are
 * the handles the rest of the mod uses to reach a block, and through BlockItem its item.
 */
package com.github.galvatia.theatricalextralights.blocks;

import java.util.function.Supplier;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The mod's blocks, each with a block item of the same id.
 */
public class Blocks {
    /**
     * Both registers use the same namespace, so each id below becomes theatricalextralights:<id>
     * for the block and its item alike. These two fields must stay above all the register calls:
     * static fields are set in textual order, and a register call placed earlier would still see
     * them as null.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create("theatricalextralights", Registries.f_256747_);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create("theatricalextralights", Registries.f_256913_);

    /**
     * Each field is a RegistrySupplier, a handle whose get() gives the block only after
     * registration. Entries are queued in the order of these declarations, which is also the order
     * of their items.
     */
    public static final RegistrySupplier<Block> MAC_VIP = register("mac_vip", MacVipBlock::new);
    public static final RegistrySupplier<Block> MINIWASH = register("miniwash", MiniwashBlock::new);
    public static final RegistrySupplier<Block> MOVING500 = register("moving500", Moving500Block::new);
    public static final RegistrySupplier<Block> MOVING_BEAM = register("moving_beam", MovingBeamBlock::new);
    public static final RegistrySupplier<Block> MOVING_SCAN = register("moving_scan", MovingScanBlock::new);
    public static final RegistrySupplier<Block> MOVING_VL2C = register("moving_vl2c", MovingVL2CBlock::new);
    public static final RegistrySupplier<Block> PAR1000 = register("par1000", Par1000Block::new);
    public static final RegistrySupplier<Block> PAR1000_MAGENTA = register("par1000_magenta", Par1000MagentaBlock::new);
    public static final RegistrySupplier<Block> PAR1000_RED = register("par1000_red", Par1000RedBlock::new);
    public static final RegistrySupplier<Block> SEARCHLIGHT = register("searchlight", SearchlightBlock::new);
    public static final RegistrySupplier<Block> SHARPLUS = register("sharplus", SharplusBlock::new);
    public static final RegistrySupplier<Block> SOURCE_FOUR = register("source_four", Source4Block::new);
    public static final RegistrySupplier<Block> STROBE = register("strobe", StrobeBlock::new);
    public static final RegistrySupplier<Block> VERVESPOT = register("vervespot", VervespotBlock::new);
    public static final RegistrySupplier<Block> WASHLIGHT = register("washlight", WashlightBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_BLUE = register("a2x2par64_blue", a2x2par64_blueBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_GREEN = register("a2x2par64_green", a2x2par64_greenBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_LIGHTBLUE = register("a2x2par64_lightblue", a2x2par64_lightblueBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_ORANGE = register("a2x2par64_orange", a2x2par64_orangeBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_PURPLE = register("a2x2par64_purple", a2x2par64_purpleBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_RED = register("a2x2par64_red", a2x2par64_redBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_WARM = register("a2x2par64_warm", a2x2par64_warmBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_WHITE = register("a2x2par64_white", a2x2par64_whiteBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_YELLOW = register("a2x2par64_yellow", a2x2par64_yellowBlock::new);
    public static final RegistrySupplier<Block> BIGSCROLLER = register("bigscroller", bigscrollerBlock::new);
    public static final RegistrySupplier<Block> HORIZONTALSCROLLER = register("horizontalscroller", horizontalscrollerBlock::new);
    public static final RegistrySupplier<Block> PAR56_GREEN = register("par56_green", par56_greenBlock::new);
    public static final RegistrySupplier<Block> PAR56_LIGHTBLUE = register("par56_lightblue", par56_lightblueBlock::new);
    public static final RegistrySupplier<Block> PAR56_MAGENTA = register("par56_magenta", par56_magentaBlock::new);
    public static final RegistrySupplier<Block> PAR56_ORANGE = register("par56_orange", par56_orangeBlock::new);
    public static final RegistrySupplier<Block> PAR56_PURPLE = register("par56_purple", par56_purpleBlock::new);
    public static final RegistrySupplier<Block> PAR56_WARM = register("par56_warm", par56_warmBlock::new);
    public static final RegistrySupplier<Block> PAR56_WHITE = register("par56_white", par56_whiteBlock::new);
    public static final RegistrySupplier<Block> TRUSS_3LIGHTS = register("truss_3lights", truss3lightsBlock::new);
    public static final RegistrySupplier<Block> VERTICALSCROLLER = register("verticalscroller", verticalscrollerBlock::new);
    public static final RegistrySupplier<Block> WASHLED = register("washled", washledBlock::new);
    public static final RegistrySupplier<Block> x8PAR_GREEN = register("x8par_green", x8par_greenBlock::new);
    public static final RegistrySupplier<Block> x8PAR_LIGHTBLUE = register("x8par_lightblue", x8par_lightblueBlock::new);
    public static final RegistrySupplier<Block> x8PAR_MAGENTA = register("x8par_magenta", x8par_magentaBlock::new);
    public static final RegistrySupplier<Block> x8PAR_PURPLE = register("x8par_purple", x8par_purpleBlock::new);
    public static final RegistrySupplier<Block> x8PAR_RED = register("x8par_red", x8par_redBlock::new);
    public static final RegistrySupplier<Block> x8PAR_WHITE = register("x8par_white", x8par_whiteBlock::new);
    public static final RegistrySupplier<Block> x8PAR_YELLOW = register("x8par_yellow", x8par_yellowBlock::new);
    public static final RegistrySupplier<Block> A2X2PAR64_MAGENTA = register("a2x2par64_magenta", a2x2par64_magentaBlock::new);
    public static final RegistrySupplier<Block> PAR56_BLUE = register("par56_blue", par56_blueBlock::new);
    public static final RegistrySupplier<Block> PAR56_RED = register("par56_red", par56_redBlock::new);
    public static final RegistrySupplier<Block> PAR56_YELLOW = register("par56_yellow", par56_yellowBlock::new);
    public static final RegistrySupplier<Block> x8PAR_BLUE = register("x8par_blue", x8par_blueBlock::new);
    public static final RegistrySupplier<Block> x8PAR_ORANGE = register("x8par_orange", x8par_orangeBlock::new);
    public static final RegistrySupplier<Block> x8PAR_WARM = register("x8par_warm", x8par_warmBlock::new);
    public static final RegistrySupplier<Block> PAR1000_AMBER = register("par1000_amber", Par1000AmberBlock::new);
    public static final RegistrySupplier<Block> PAR1000_BLUE = register("par1000_blue", Par1000BlueBlock::new);
    public static final RegistrySupplier<Block> PAR1000_GREEN = register("par1000_green", Par1000GreenBlock::new);
    public static final RegistrySupplier<Block> PAR1000_LIGHTBLUE = register("par1000_lightblue", Par1000LightblueBlock::new);
    public static final RegistrySupplier<Block> PAR1000_ORANGE = register("par1000_orange", Par1000OrangeBlock::new);
    public static final RegistrySupplier<Block> PAR1000_PURPLE = register("par1000_purple", Par1000PurpleBlock::new);
    public static final RegistrySupplier<Block> PAR1000_WHITE = register("par1000_white", Par1000WhiteBlock::new);
    public static final RegistrySupplier<Block> PAR_LED = register("par_led", ParLedBlock::new);
    public static final RegistrySupplier<Block> BLINDER = register("blinder", BlinderBlock::new);
    public static final RegistrySupplier<Block> BLINDER_WARM = register("blinder_warm", BlinderwarmBlock::new);
    public static final RegistrySupplier<Block> BLINDER2X2 = register("blinder2x2", Blinder2x2Block::new);
    public static final RegistrySupplier<Block> BLINDER2X2WARM = register("blinder2x2warm", Blinder2x2warmBlock::new);
    public static final RegistrySupplier<Block> WHITE_STROBE = register("white_strobe", WhiteStrobeBlock::new);
    public static final RegistrySupplier<Block> SOURCE_FOUR_WARM = register("source_four_warm", Source4warmBlock::new);
    public static final RegistrySupplier<Block> VERTICAL_BAR = register("vertical_bar", VerticalbarBlock::new);
    public static final RegistrySupplier<Block> RGB_BAR = register("rgb_bar", RGBbarBlock::new);
    public static final RegistrySupplier<Block> MINI_BAR = register("mini_bar", MiniBarBlock::new);
    public static final RegistrySupplier<Block> BIG_PANEL = register("big_panel", BigPanelBlock::new);
    public static final RegistrySupplier<Block> BIG_PANEL2 = register("big_panel2", BigPanel2Block::new);
    public static final RegistrySupplier<Block> LED_PANEL_2 = register("led_panel_2", LEDPanel2Block::new);
    public static final RegistrySupplier<Block> LED_FOUNTAIN = register("led_fountain", LEDfountainBlock::new);
    public static final RegistrySupplier<Block> PARSCROLLER = register("parscroller", ParScrollerBlock::new);
    public static final RegistrySupplier<Block> ATOMICTILT = register("atomictilt", AtomictiltBlock::new);
    public static final RegistrySupplier<Block> BEAM_7R = register("beam_7r", Beam7RBlock::new);
    public static final RegistrySupplier<Block> IRIS_700_GOBO = register("iris_700_gobo", Iris700GoboBlock::new);
    public static final RegistrySupplier<Block> MOVING_SCAN_BEAMS = register("moving_scan_beams", MovingScanBeamsBlock::new);
    public static final RegistrySupplier<Block> MOVING_VL2C_BEAMS = register("moving_vl2c_beams", MovingVL2CBeamsBlock::new);
    public static final RegistrySupplier<Block> MOVING_VL6 = register("moving_vl6", MovingVL6Block::new);
    public static final RegistrySupplier<Block> MOVING_BAR = register("moving_bar", MovingbarBlock::new);
    public static final RegistrySupplier<Block> ROBITSPOT = register("robitspot", RobitspotBlock::new);
    public static final RegistrySupplier<Block> SPOT_XTREME_GOBO = register("spot_xtreme_gobo", SpotXtremeGoboBlock::new);
    public static final RegistrySupplier<Block> VL6000 = register("vl6000", VL6000Block::new);
    public static final RegistrySupplier<Block> VL6C_GOBO = register("vl6c_gobo", VL6CGoboBlock::new);
    public static final RegistrySupplier<Block> MINI_SCAN_GOBO = register("mini_scan_gobo", MiniScanGobosBlock::new);
    public static final RegistrySupplier<Block> FOLLOWSPOT = register("followspot", FollowspotBlock::new);
    public static final RegistrySupplier<Block> LASER = register("laser", LaserBlock::new);
    public static final RegistrySupplier<Block> LASER_MIRROR = register("laser_mirror", LaserMirrorBlock::new);
    public static final RegistrySupplier<Block> INVISIBLE_LIGHT_BLOCK = register("invisible_light", InvisiblelightBlock::new);
    /**
     * The block class sits in the rig subpackage and is not imported, so it is named in full here.
     * Its id still lives in the same namespace as the others.
     */
    public static final RegistrySupplier<Block> TRUSS_JOINT = register("truss_joint", com.github.galvatia.theatricalextralights.blocks.rig.TrussJointBlock::new);
    public static final RegistrySupplier<Block> ATOMIC_STROBE = register("atomic_strobe", AtomicStrobeBlock::new);
    public static final RegistrySupplier<Block> A1X1PAR64 = register("a1x1par64", a1x1par64Block::new);
    public static final RegistrySupplier<Block> A2X8PAR64 = register("a2x8par64", a2x8par64Block::new);
    public static final RegistrySupplier<Block> A6X3PAR64_VERTICAL = register("a6x3par64_vertical", a6x3par64_verticalBlock::new);
    public static final RegistrySupplier<Block> MOVING_MINI_BAR = register("moving_mini_bar", MovingMiniBarBlock::new);
    public static final RegistrySupplier<Block> FLAME_PROJECTOR = register("flame_projector", FlameProjectorBlock::new);
    public static final RegistrySupplier<Block> GERB_GOLD = register("gerb_gold", GerbBlock::new);
    public static final RegistrySupplier<Block> CONFETTI_CANNON = register("confetti_cannon", ConfettiCannonBlock::new);
    public static final RegistrySupplier<Block> PYRO_FAN = register("pyro_fan", PyroFanBlock::new);
    public static final RegistrySupplier<Block> RGB_FIREWORK_LAUNCHER = register("rgb_firework_launcher", RgbFireworkLauncherBlock::new);
    public static final RegistrySupplier<Block> WATER_JET = register("water_jet", WaterJetBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_CENTRAL = register("water_jet_central", WaterJetCentralBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_FOG = register("water_jet_fog", WaterJetFogBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_THIN = register("water_jet_thin", WaterJetThinBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_BIG = register("water_jet_big", WaterJetBigBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_BLOOM = register("water_jet_bloom", WaterJetBloomBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_CONE = register("water_jet_cone", WaterJetConeBlock::new);
    public static final RegistrySupplier<Block> WATER_JET_SPREAD = register("water_jet_spread", WaterJetSpreadBlock::new);
    public static final RegistrySupplier<Block> MOVING_JET = register("moving_jet", MovingJetBlock::new);
    public static final RegistrySupplier<Block> ORGANPIPES = register("organpipes", OrganPipesBlock::new);
    public static final RegistrySupplier<Block> ORGANPIPES_INV = register("organpipes_inv", OrganPipesInvBlock::new);
    public static final RegistrySupplier<Block> SPINNER = register("spinner", SpinnerBlock::new);
    public static final RegistrySupplier<Block> LED_FACADE = register("led_facade", LedFacadeBlock::new);
    /**
     * The firework launchers share one block class and differ only in the preset passed to its
     * constructor. A constructor with an argument can't be given as a method reference, so a
     * lambda builds each one. Each preset thus gets its own id, block and item.
     */
    public static final RegistrySupplier<Block> FIREWORK_LAUNCHER_RED_BALL = register("firework_launcher_red_ball", () -> new FireworkLauncherBlock(com.github.galvatia.theatricalextralights.firework.FireworkPreset.RED_BALL));
    public static final RegistrySupplier<Block> FIREWORK_LAUNCHER_GOLD_WILLOW = register("firework_launcher_gold_willow", () -> new FireworkLauncherBlock(com.github.galvatia.theatricalextralights.firework.FireworkPreset.GOLD_WILLOW));
    public static final RegistrySupplier<Block> FIREWORK_LAUNCHER_BLUE_STAR = register("firework_launcher_blue_star", () -> new FireworkLauncherBlock(com.github.galvatia.theatricalextralights.firework.FireworkPreset.BLUE_STAR));
    public static final RegistrySupplier<Block> FIREWORK_LAUNCHER_GREEN_BURST = register("firework_launcher_green_burst", () -> new FireworkLauncherBlock(com.github.galvatia.theatricalextralights.firework.FireworkPreset.GREEN_BURST));
    /**
     * The last two water jets are queued after the firework launchers, so in the item register
     * their items also come after the launchers' items.
     */
    public static final RegistrySupplier<Block> CAKE_WATER_JET = register("cake_water_jet", CakeWaterJetBlock::new);
    public static final RegistrySupplier<Block> FAN_WATER_JET = register("fan_water_jet", FanWaterJetBlock::new);

    /**
     * Queues the block under id, then an item under the same id that wraps it. The item supplier
     * reads registered.get() only when it runs. This matters because the block is not created
     * until its register runs, so the value cannot be read when this method is called. Keep that
     * call inside the lambda for the same reason. The RegistrySupplier for the block is returned
     * so the caller can store it in a field.
     */
    private static RegistrySupplier<Block> register(String id, Supplier<Block> block) {
        RegistrySupplier<Block> registered = BLOCKS.register(id, block);
        // Each block item is built with default Item.Properties. A block that needs different item
        // properties would need its own item registration in place of this shared one.
        ITEMS.register(id, () -> new BlockItem(registered.get(), new Item.Properties()));
        return registered;
    }

    /**
     * This no-argument overload is the public entry point, separate from the private two-argument
     * helper above. It hands the block register to the platform before the item register. Calling
     * it loads the class first, so every field above has queued its entries by the time either
     * register is handed over.
     */
    public static void register() {
        BLOCKS.register();
        ITEMS.register();
    }
}
