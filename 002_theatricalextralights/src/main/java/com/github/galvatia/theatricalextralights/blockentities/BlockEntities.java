/*
 * Declares every block entity type of the mod in one DeferredRegister. Each static field asks that
 * register for an entry whose supplier builds a BlockEntityType from a constructor reference and
 * its block suppliers. The entity classes read the type back through these fields' get(). 118
 * types are declared: 113 go through the private helper, which ties each type to exactly one
 * block, and 5 call BLOCK_ENTITIES.register directly. Nothing is built while these fields
 * initialise; the register() method at the end must be called to submit them.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.Blocks;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The block entity type of each of the mod's light blocks.
 */
public class BlockEntities {
    /**
     * Must stay the first static field: the fields below run in declaration order and each one
     * calls BLOCK_ENTITIES.register, so moving this lower would leave it null while those
     * initialisers run. Entries land under the "theatricalextralights" namespace in
     * Registries.f_256922_.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create("theatricalextralights", Registries.f_256922_);

    /**
     * The helper returns a RegistrySupplier right away. The type itself, and the Blocks.MAC_VIP
     * lookup it needs, are only built once the register supplies entries. MacVipBlockEntity::new
     * must fit BlockEntityType.BlockEntitySupplier, the two-argument position and state
     * constructor form.
     */
    public static final RegistrySupplier<BlockEntityType<MacVipBlockEntity>> MAC_VIP = register("mac_vip", MacVipBlockEntity::new, Blocks.MAC_VIP);
    public static final RegistrySupplier<BlockEntityType<MiniwashBlockEntity>> MINIWASH = register("miniwash", MiniwashBlockEntity::new, Blocks.MINIWASH);
    /**
     * Each id string is the registry path of its type. It matches the constant's name in lower
     * case, so a rename has to change both places together.
     */
    public static final RegistrySupplier<BlockEntityType<Moving500BlockEntity>> MOVING500 = register("moving500", Moving500BlockEntity::new, Blocks.MOVING500);
    public static final RegistrySupplier<BlockEntityType<MovingBeamBlockEntity>> MOVING_BEAM = register("moving_beam", MovingBeamBlockEntity::new, Blocks.MOVING_BEAM);
    public static final RegistrySupplier<BlockEntityType<MovingScanBlockEntity>> MOVING_SCAN = register("moving_scan", MovingScanBlockEntity::new, Blocks.MOVING_SCAN);
    public static final RegistrySupplier<BlockEntityType<MovingVL2CBlockEntity>> MOVING_VL2C = register("moving_vl2c", MovingVL2CBlockEntity::new, Blocks.MOVING_VL2C);
    /**
     * The Par1000 colour variants are separate types, each bound to its own block. They do not
     * share one type across several blocks.
     */
    public static final RegistrySupplier<BlockEntityType<Par1000BlockEntity>> PAR1000 = register("par1000", Par1000BlockEntity::new, Blocks.PAR1000);
    public static final RegistrySupplier<BlockEntityType<Par1000MagentaBlockEntity>> PAR1000_MAGENTA = register("par1000_magenta", Par1000MagentaBlockEntity::new, Blocks.PAR1000_MAGENTA);
    public static final RegistrySupplier<BlockEntityType<Par1000RedBlockEntity>> PAR1000_RED = register("par1000_red", Par1000RedBlockEntity::new, Blocks.PAR1000_RED);
    /**
     * Fields from here down to the first colour group follow the same one-block helper pattern
     * with no special handling.
     */
    public static final RegistrySupplier<BlockEntityType<SearchlightBlockEntity>> SEARCHLIGHT = register("searchlight", SearchlightBlockEntity::new, Blocks.SEARCHLIGHT);
    public static final RegistrySupplier<BlockEntityType<SharplusBlockEntity>> SHARPLUS = register("sharplus", SharplusBlockEntity::new, Blocks.SHARPLUS);
    public static final RegistrySupplier<BlockEntityType<Source4BlockEntity>> SOURCE_FOUR = register("source_four", Source4BlockEntity::new, Blocks.SOURCE_FOUR);
    /**
     * STROBE and WHITE_STROBE further down are distinct registrations with their own entity
     * classes and blocks.
     */
    public static final RegistrySupplier<BlockEntityType<StrobeBlockEntity>> STROBE = register("strobe", StrobeBlockEntity::new, Blocks.STROBE);
    public static final RegistrySupplier<BlockEntityType<VervespotBlockEntity>> VERVESPOT = register("vervespot", VervespotBlockEntity::new, Blocks.VERVESPOT);
    public static final RegistrySupplier<BlockEntityType<WashlightBlockEntity>> WASHLIGHT = register("washlight", WashlightBlockEntity::new, Blocks.WASHLIGHT);
    /**
     * Each a2x2par64 colour is its own type paired with the block of the same colour. Adding a
     * colour means adding a block in Blocks and a line here.
     */
    public static final RegistrySupplier<BlockEntityType<a2x2par64_blueBlockEntity>> A2X2PAR64_BLUE = register("a2x2par64_blue", a2x2par64_blueBlockEntity::new, Blocks.A2X2PAR64_BLUE);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_greenBlockEntity>> A2X2PAR64_GREEN = register("a2x2par64_green", a2x2par64_greenBlockEntity::new, Blocks.A2X2PAR64_GREEN);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_lightblueBlockEntity>> A2X2PAR64_LIGHTBLUE = register("a2x2par64_lightblue", a2x2par64_lightblueBlockEntity::new, Blocks.A2X2PAR64_LIGHTBLUE);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_orangeBlockEntity>> A2X2PAR64_ORANGE = register("a2x2par64_orange", a2x2par64_orangeBlockEntity::new, Blocks.A2X2PAR64_ORANGE);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_purpleBlockEntity>> A2X2PAR64_PURPLE = register("a2x2par64_purple", a2x2par64_purpleBlockEntity::new, Blocks.A2X2PAR64_PURPLE);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_redBlockEntity>> A2X2PAR64_RED = register("a2x2par64_red", a2x2par64_redBlockEntity::new, Blocks.A2X2PAR64_RED);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_warmBlockEntity>> A2X2PAR64_WARM = register("a2x2par64_warm", a2x2par64_warmBlockEntity::new, Blocks.A2X2PAR64_WARM);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_whiteBlockEntity>> A2X2PAR64_WHITE = register("a2x2par64_white", a2x2par64_whiteBlockEntity::new, Blocks.A2X2PAR64_WHITE);
    public static final RegistrySupplier<BlockEntityType<a2x2par64_yellowBlockEntity>> A2X2PAR64_YELLOW = register("a2x2par64_yellow", a2x2par64_yellowBlockEntity::new, Blocks.A2X2PAR64_YELLOW);
    /**
     * The three scrollers are registered as separate types, each tied to its own block supplier.
     */
    public static final RegistrySupplier<BlockEntityType<bigscrollerBlockEntity>> BIGSCROLLER = register("bigscroller", bigscrollerBlockEntity::new, Blocks.BIGSCROLLER);
    public static final RegistrySupplier<BlockEntityType<horizontalscrollerBlockEntity>> HORIZONTALSCROLLER = register("horizontalscroller", horizontalscrollerBlockEntity::new, Blocks.HORIZONTALSCROLLER);
    public static final RegistrySupplier<BlockEntityType<par56_greenBlockEntity>> PAR56_GREEN = register("par56_green", par56_greenBlockEntity::new, Blocks.PAR56_GREEN);
    public static final RegistrySupplier<BlockEntityType<par56_lightblueBlockEntity>> PAR56_LIGHTBLUE = register("par56_lightblue", par56_lightblueBlockEntity::new, Blocks.PAR56_LIGHTBLUE);
    public static final RegistrySupplier<BlockEntityType<par56_magentaBlockEntity>> PAR56_MAGENTA = register("par56_magenta", par56_magentaBlockEntity::new, Blocks.PAR56_MAGENTA);
    public static final RegistrySupplier<BlockEntityType<par56_orangeBlockEntity>> PAR56_ORANGE = register("par56_orange", par56_orangeBlockEntity::new, Blocks.PAR56_ORANGE);
    public static final RegistrySupplier<BlockEntityType<par56_purpleBlockEntity>> PAR56_PURPLE = register("par56_purple", par56_purpleBlockEntity::new, Blocks.PAR56_PURPLE);
    public static final RegistrySupplier<BlockEntityType<par56_warmBlockEntity>> PAR56_WARM = register("par56_warm", par56_warmBlockEntity::new, Blocks.PAR56_WARM);
    public static final RegistrySupplier<BlockEntityType<par56_whiteBlockEntity>> PAR56_WHITE = register("par56_white", par56_whiteBlockEntity::new, Blocks.PAR56_WHITE);
    /**
     * The constant is TRUSS_3LIGHTS and the id is "truss_3lights", but the class is
     * truss3lightsBlockEntity; all three names have to be kept in step by hand.
     */
    public static final RegistrySupplier<BlockEntityType<truss3lightsBlockEntity>> TRUSS_3LIGHTS = register("truss_3lights", truss3lightsBlockEntity::new, Blocks.TRUSS_3LIGHTS);
    public static final RegistrySupplier<BlockEntityType<verticalscrollerBlockEntity>> VERTICALSCROLLER = register("verticalscroller", verticalscrollerBlockEntity::new, Blocks.VERTICALSCROLLER);
    public static final RegistrySupplier<BlockEntityType<washledBlockEntity>> WASHLED = register("washled", washledBlockEntity::new, Blocks.WASHLED);
    /**
     * These constants begin with a lower-case x, as do the Blocks constants they pair with; other
     * code refers to them under exactly these spellings.
     */
    public static final RegistrySupplier<BlockEntityType<x8par_greenBlockEntity>> x8PAR_GREEN = register("x8par_green", x8par_greenBlockEntity::new, Blocks.x8PAR_GREEN);
    public static final RegistrySupplier<BlockEntityType<x8par_lightblueBlockEntity>> x8PAR_LIGHTBLUE = register("x8par_lightblue", x8par_lightblueBlockEntity::new, Blocks.x8PAR_LIGHTBLUE);
    public static final RegistrySupplier<BlockEntityType<x8par_magentaBlockEntity>> x8PAR_MAGENTA = register("x8par_magenta", x8par_magentaBlockEntity::new, Blocks.x8PAR_MAGENTA);
    public static final RegistrySupplier<BlockEntityType<x8par_purpleBlockEntity>> x8PAR_PURPLE = register("x8par_purple", x8par_purpleBlockEntity::new, Blocks.x8PAR_PURPLE);
    public static final RegistrySupplier<BlockEntityType<x8par_redBlockEntity>> x8PAR_RED = register("x8par_red", x8par_redBlockEntity::new, Blocks.x8PAR_RED);
    public static final RegistrySupplier<BlockEntityType<x8par_whiteBlockEntity>> x8PAR_WHITE = register("x8par_white", x8par_whiteBlockEntity::new, Blocks.x8PAR_WHITE);
    public static final RegistrySupplier<BlockEntityType<x8par_yellowBlockEntity>> x8PAR_YELLOW = register("x8par_yellow", x8par_yellowBlockEntity::new, Blocks.x8PAR_YELLOW);
    /**
     * The magenta a2x2par64 and the blue, red and yellow par56 types sit apart from their colour
     * groups. That only changes where they are added to BLOCK_ENTITIES, since each still names its
     * own block.
     */
    public static final RegistrySupplier<BlockEntityType<a2x2par64_magentaBlockEntity>> A2X2PAR64_MAGENTA = register("a2x2par64_magenta", a2x2par64_magentaBlockEntity::new, Blocks.A2X2PAR64_MAGENTA);
    public static final RegistrySupplier<BlockEntityType<par56_blueBlockEntity>> PAR56_BLUE = register("par56_blue", par56_blueBlockEntity::new, Blocks.PAR56_BLUE);
    public static final RegistrySupplier<BlockEntityType<par56_redBlockEntity>> PAR56_RED = register("par56_red", par56_redBlockEntity::new, Blocks.PAR56_RED);
    public static final RegistrySupplier<BlockEntityType<par56_yellowBlockEntity>> PAR56_YELLOW = register("par56_yellow", par56_yellowBlockEntity::new, Blocks.PAR56_YELLOW);
    public static final RegistrySupplier<BlockEntityType<x8par_blueBlockEntity>> x8PAR_BLUE = register("x8par_blue", x8par_blueBlockEntity::new, Blocks.x8PAR_BLUE);
    public static final RegistrySupplier<BlockEntityType<x8par_orangeBlockEntity>> x8PAR_ORANGE = register("x8par_orange", x8par_orangeBlockEntity::new, Blocks.x8PAR_ORANGE);
    public static final RegistrySupplier<BlockEntityType<x8par_warmBlockEntity>> x8PAR_WARM = register("x8par_warm", x8par_warmBlockEntity::new, Blocks.x8PAR_WARM);
    /**
     * The remaining Par1000 colours, each again a one-block type.
     */
    public static final RegistrySupplier<BlockEntityType<Par1000AmberBlockEntity>> PAR1000_AMBER = register("par1000_amber", Par1000AmberBlockEntity::new, Blocks.PAR1000_AMBER);
    public static final RegistrySupplier<BlockEntityType<Par1000BlueBlockEntity>> PAR1000_BLUE = register("par1000_blue", Par1000BlueBlockEntity::new, Blocks.PAR1000_BLUE);
    public static final RegistrySupplier<BlockEntityType<Par1000GreenBlockEntity>> PAR1000_GREEN = register("par1000_green", Par1000GreenBlockEntity::new, Blocks.PAR1000_GREEN);
    public static final RegistrySupplier<BlockEntityType<Par1000LightblueBlockEntity>> PAR1000_LIGHTBLUE = register("par1000_lightblue", Par1000LightblueBlockEntity::new, Blocks.PAR1000_LIGHTBLUE);
    public static final RegistrySupplier<BlockEntityType<Par1000OrangeBlockEntity>> PAR1000_ORANGE = register("par1000_orange", Par1000OrangeBlockEntity::new, Blocks.PAR1000_ORANGE);
    public static final RegistrySupplier<BlockEntityType<Par1000PurpleBlockEntity>> PAR1000_PURPLE = register("par1000_purple", Par1000PurpleBlockEntity::new, Blocks.PAR1000_PURPLE);
    public static final RegistrySupplier<BlockEntityType<Par1000WhiteBlockEntity>> PAR1000_WHITE = register("par1000_white", Par1000WhiteBlockEntity::new, Blocks.PAR1000_WHITE);
    public static final RegistrySupplier<BlockEntityType<ParLedBlockEntity>> PAR_LED = register("par_led", ParLedBlockEntity::new, Blocks.PAR_LED);
    /**
     * The four blinder types feed the blinder block entities. BLINDER and BLINDER2X2 read four
     * channels, while BLINDER_WARM and BLINDER2X2WARM read one and derive a scaled colour from it.
     */
    public static final RegistrySupplier<BlockEntityType<BlinderBlockEntity>> BLINDER = register("blinder", BlinderBlockEntity::new, Blocks.BLINDER);
    public static final RegistrySupplier<BlockEntityType<BlinderwarmBlockEntity>> BLINDER_WARM = register("blinder_warm", BlinderwarmBlockEntity::new, Blocks.BLINDER_WARM);
    public static final RegistrySupplier<BlockEntityType<Blinder2x2BlockEntity>> BLINDER2X2 = register("blinder2x2", Blinder2x2BlockEntity::new, Blocks.BLINDER2X2);
    public static final RegistrySupplier<BlockEntityType<Blinder2x2warmBlockEntity>> BLINDER2X2WARM = register("blinder2x2warm", Blinder2x2warmBlockEntity::new, Blocks.BLINDER2X2WARM);
    public static final RegistrySupplier<BlockEntityType<WhiteStrobeBlockEntity>> WHITE_STROBE = register("white_strobe", WhiteStrobeBlockEntity::new, Blocks.WHITE_STROBE);
    public static final RegistrySupplier<BlockEntityType<Source4warmBlockEntity>> SOURCE_FOUR_WARM = register("source_four_warm", Source4warmBlockEntity::new, Blocks.SOURCE_FOUR_WARM);
    public static final RegistrySupplier<BlockEntityType<VerticalbarBlockEntity>> VERTICAL_BAR = register("vertical_bar", VerticalbarBlockEntity::new, Blocks.VERTICAL_BAR);
    public static final RegistrySupplier<BlockEntityType<RGBBarBlockEntity>> RGB_BAR = register("rgb_bar", RGBBarBlockEntity::new, Blocks.RGB_BAR);
    public static final RegistrySupplier<BlockEntityType<MiniBarBlockEntity>> MINI_BAR = register("mini_bar", MiniBarBlockEntity::new, Blocks.MINI_BAR);
    /**
     * BIG_PANEL and BIG_PANEL2 back the two four-channel panel entities; each entity's constructor
     * fetches its own field here.
     */
    public static final RegistrySupplier<BlockEntityType<BigPanelBlockEntity>> BIG_PANEL = register("big_panel", BigPanelBlockEntity::new, Blocks.BIG_PANEL);
    public static final RegistrySupplier<BlockEntityType<BigPanel2BlockEntity>> BIG_PANEL2 = register("big_panel2", BigPanel2BlockEntity::new, Blocks.BIG_PANEL2);
    public static final RegistrySupplier<BlockEntityType<LEDPanel2BlockEntity>> LED_PANEL_2 = register("led_panel_2", LEDPanel2BlockEntity::new, Blocks.LED_PANEL_2);
    public static final RegistrySupplier<BlockEntityType<LEDFountainBlockEntity>> LED_FOUNTAIN = register("led_fountain", LEDFountainBlockEntity::new, Blocks.LED_FOUNTAIN);
    public static final RegistrySupplier<BlockEntityType<ParScrollerBlockEntity>> PARSCROLLER = register("parscroller", ParScrollerBlockEntity::new, Blocks.PARSCROLLER);
    /**
     * The factory resolves to AtomictiltBlockEntity's position and state constructor, which calls
     * ATOMICTILT.get(). Building an entity therefore needs this entry to have been registered
     * first; the three-argument constructor is not used here.
     */
    public static final RegistrySupplier<BlockEntityType<AtomictiltBlockEntity>> ATOMICTILT = register("atomictilt", AtomictiltBlockEntity::new, Blocks.ATOMICTILT);
    /**
     * Same round trip as ATOMICTILT: the Beam7R constructor used as the factory reads BEAM_7R
     * back.
     */
    public static final RegistrySupplier<BlockEntityType<Beam7RBlockEntity>> BEAM_7R = register("beam_7r", Beam7RBlockEntity::new, Blocks.BEAM_7R);
    public static final RegistrySupplier<BlockEntityType<Iris700GoboBlockEntity>> IRIS_700_GOBO = register("iris_700_gobo", Iris700GoboBlockEntity::new, Blocks.IRIS_700_GOBO);
    public static final RegistrySupplier<BlockEntityType<MovingScanBeamsBlockEntity>> MOVING_SCAN_BEAMS = register("moving_scan_beams", MovingScanBeamsBlockEntity::new, Blocks.MOVING_SCAN_BEAMS);
    public static final RegistrySupplier<BlockEntityType<MovingVL2CBeamsBlockEntity>> MOVING_VL2C_BEAMS = register("moving_vl2c_beams", MovingVL2CBeamsBlockEntity::new, Blocks.MOVING_VL2C_BEAMS);
    public static final RegistrySupplier<BlockEntityType<MovingVL6BlockEntity>> MOVING_VL6 = register("moving_vl6", MovingVL6BlockEntity::new, Blocks.MOVING_VL6);
    public static final RegistrySupplier<BlockEntityType<MovingbarBlockEntity>> MOVING_BAR = register("moving_bar", MovingbarBlockEntity::new, Blocks.MOVING_BAR);
    public static final RegistrySupplier<BlockEntityType<RobitspotBlockEntity>> ROBITSPOT = register("robitspot", RobitspotBlockEntity::new, Blocks.ROBITSPOT);
    public static final RegistrySupplier<BlockEntityType<SpotXtremeGoboBlockEntity>> SPOT_XTREME_GOBO = register("spot_xtreme_gobo", SpotXtremeGoboBlockEntity::new, Blocks.SPOT_XTREME_GOBO);
    public static final RegistrySupplier<BlockEntityType<VL6000BlockEntity>> VL6000 = register("vl6000", VL6000BlockEntity::new, Blocks.VL6000);
    public static final RegistrySupplier<BlockEntityType<VL6CGoboBlockEntity>> VL6C_GOBO = register("vl6c_gobo", VL6CGoboBlockEntity::new, Blocks.VL6C_GOBO);
    /**
     * The class name uses Gobos, while the constant and id use gobo.
     */
    public static final RegistrySupplier<BlockEntityType<MiniScanGobosBlockEntity>> MINI_SCAN_GOBO = register("mini_scan_gobo", MiniScanGobosBlockEntity::new, Blocks.MINI_SCAN_GOBO);
    public static final RegistrySupplier<BlockEntityType<FollowspotBlockEntity>> FOLLOWSPOT = register("followspot", FollowspotBlockEntity::new, Blocks.FOLLOWSPOT);
    public static final RegistrySupplier<BlockEntityType<LaserBlockEntity>> LASER = register("laser", LaserBlockEntity::new, Blocks.LASER);
    public static final RegistrySupplier<BlockEntityType<LaserMirrorBlockEntity>> LASER_MIRROR = register("laser_mirror", LaserMirrorBlockEntity::new, Blocks.LASER_MIRROR);
    /**
     * The id "invisiblelight" pairs with Blocks.INVISIBLE_LIGHT_BLOCK, whose name differs from the
     * id's.
     */
    public static final RegistrySupplier<BlockEntityType<InvisiblelightBlockEntity>> INVISIBLELIGHT = register("invisiblelight", InvisiblelightBlockEntity::new, Blocks.INVISIBLE_LIGHT_BLOCK);
    /**
     * The AtomicStrobeBlockEntity constructor fetches this field, so its type exists only through
     * this registration.
     */
    public static final RegistrySupplier<BlockEntityType<AtomicStrobeBlockEntity>> ATOMIC_STROBE = register("atomic_strobe", AtomicStrobeBlockEntity::new, Blocks.ATOMIC_STROBE);
    public static final RegistrySupplier<BlockEntityType<a1x1par64BlockEntity>> A1X1PAR64 = register("a1x1par64", a1x1par64BlockEntity::new, Blocks.A1X1PAR64);
    public static final RegistrySupplier<BlockEntityType<a2x8par64BlockEntity>> A2X8PAR64 = register("a2x8par64", a2x8par64BlockEntity::new, Blocks.A2X8PAR64);
    public static final RegistrySupplier<BlockEntityType<a6x3par64_verticalBlockEntity>> A6X3PAR64_VERTICAL = register("a6x3par64_vertical", a6x3par64_verticalBlockEntity::new, Blocks.A6X3PAR64_VERTICAL);
    public static final RegistrySupplier<BlockEntityType<MovingMiniBarBlockEntity>> MOVING_MINI_BAR = register("moving_mini_bar", MovingMiniBarBlockEntity::new, Blocks.MOVING_MINI_BAR);
    /**
     * From here the entries cover effect blocks such as flame, gerb, confetti, fan and fireworks,
     * registered exactly like the lights.
     */
    public static final RegistrySupplier<BlockEntityType<FlameProjectorBlockEntity>> FLAME_PROJECTOR = register("flame_projector", FlameProjectorBlockEntity::new, Blocks.FLAME_PROJECTOR);
    /**
     * The constant and id are gold-specific, but the class is GerbBlockEntity, and this type is
     * tied only to Blocks.GERB_GOLD.
     */
    public static final RegistrySupplier<BlockEntityType<GerbBlockEntity>> GERB_GOLD = register("gerb_gold", GerbBlockEntity::new, Blocks.GERB_GOLD);
    public static final RegistrySupplier<BlockEntityType<ConfettiCannonBlockEntity>> CONFETTI_CANNON = register("confetti_cannon", ConfettiCannonBlockEntity::new, Blocks.CONFETTI_CANNON);
    public static final RegistrySupplier<BlockEntityType<PyroFanBlockEntity>> PYRO_FAN = register("pyro_fan", PyroFanBlockEntity::new, Blocks.PYRO_FAN);
    public static final RegistrySupplier<BlockEntityType<RgbFireworkLauncherBlockEntity>> RGB_FIREWORK_LAUNCHER = register("rgb_firework_launcher", RgbFireworkLauncherBlockEntity::new, Blocks.RGB_FIREWORK_LAUNCHER);
    /**
     * Each water jet variant gets its own entity class, type and block; none of them share a type.
     */
    public static final RegistrySupplier<BlockEntityType<WaterJetBlockEntity>> WATER_JET = register("water_jet", WaterJetBlockEntity::new, Blocks.WATER_JET);
    public static final RegistrySupplier<BlockEntityType<WaterJetCentralBlockEntity>> WATER_JET_CENTRAL = register("water_jet_central", WaterJetCentralBlockEntity::new, Blocks.WATER_JET_CENTRAL);
    public static final RegistrySupplier<BlockEntityType<WaterJetFogBlockEntity>> WATER_JET_FOG = register("water_jet_fog", WaterJetFogBlockEntity::new, Blocks.WATER_JET_FOG);
    public static final RegistrySupplier<BlockEntityType<WaterJetThinBlockEntity>> WATER_JET_THIN = register("water_jet_thin", WaterJetThinBlockEntity::new, Blocks.WATER_JET_THIN);
    public static final RegistrySupplier<BlockEntityType<WaterJetBigBlockEntity>> WATER_JET_BIG = register("water_jet_big", WaterJetBigBlockEntity::new, Blocks.WATER_JET_BIG);
    public static final RegistrySupplier<BlockEntityType<WaterJetBloomBlockEntity>> WATER_JET_BLOOM = register("water_jet_bloom", WaterJetBloomBlockEntity::new, Blocks.WATER_JET_BLOOM);
    public static final RegistrySupplier<BlockEntityType<WaterJetConeBlockEntity>> WATER_JET_CONE = register("water_jet_cone", WaterJetConeBlockEntity::new, Blocks.WATER_JET_CONE);
    public static final RegistrySupplier<BlockEntityType<WaterJetSpreadBlockEntity>> WATER_JET_SPREAD = register("water_jet_spread", WaterJetSpreadBlockEntity::new, Blocks.WATER_JET_SPREAD);
    /**
     * MOVING_JET, the organ pipes, the spinner and the facade continue the one-block helper
     * pattern.
     */
    public static final RegistrySupplier<BlockEntityType<MovingJetBlockEntity>> MOVING_JET = register("moving_jet", MovingJetBlockEntity::new, Blocks.MOVING_JET);
    public static final RegistrySupplier<BlockEntityType<OrganPipesBlockEntity>> ORGANPIPES = register("organpipes", OrganPipesBlockEntity::new, Blocks.ORGANPIPES);
    public static final RegistrySupplier<BlockEntityType<OrganPipesInvBlockEntity>> ORGANPIPES_INV = register("organpipes_inv", OrganPipesInvBlockEntity::new, Blocks.ORGANPIPES_INV);
    public static final RegistrySupplier<BlockEntityType<SpinnerBlockEntity>> SPINNER = register("spinner", SpinnerBlockEntity::new, Blocks.SPINNER);
    public static final RegistrySupplier<BlockEntityType<LedFacadeBlockEntity>> LED_FACADE = register("led_facade", LedFacadeBlockEntity::new, Blocks.LED_FACADE);
    /**
     * Registered directly, with no block passed to m_155273_ after the factory. The helper, by
     * contrast, always passes exactly one block.
     */
    public static final RegistrySupplier<BlockEntityType<ProSpotGoboBlockEntity>> PRO_SPOT_GOBO = BLOCK_ENTITIES.register("pro_spot_gobo", () -> BlockEntityType.Builder.m_155273_(ProSpotGoboBlockEntity::new).m_58966_(null));
    /**
     * Built the same way as PRO_SPOT_GOBO, with only the factory given to m_155273_.
     */
    public static final RegistrySupplier<BlockEntityType<FollowspotConsoleBlockEntity>> FOLLOWSPOT_CONSOLE = BLOCK_ENTITIES.register("followspot_console", () -> BlockEntityType.Builder.m_155273_(FollowspotConsoleBlockEntity::new).m_58966_(null));
    /**
     * One type shared by four blocks: all four launcher block suppliers are resolved inside the
     * lambda, so each must be available when this type is built.
     */
    public static final RegistrySupplier<BlockEntityType<FireworkLauncherBlockEntity>> FIREWORK_LAUNCHER = BLOCK_ENTITIES.register("firework_launcher", () -> BlockEntityType.Builder.m_155273_(FireworkLauncherBlockEntity::new, Blocks.FIREWORK_LAUNCHER_RED_BALL.get(), Blocks.FIREWORK_LAUNCHER_GOLD_WILLOW.get(), Blocks.FIREWORK_LAUNCHER_BLUE_STAR.get(), Blocks.FIREWORK_LAUNCHER_GREEN_BURST.get()).m_58966_(null));
    /**
     * Like PRO_SPOT_GOBO and FOLLOWSPOT_CONSOLE, this passes no block to the builder.
     */
    public static final RegistrySupplier<BlockEntityType<VaseWaterJetBlockEntity>> VASE_WATER_JET = BLOCK_ENTITIES.register("vase_water_jet", () -> BlockEntityType.Builder.m_155273_(VaseWaterJetBlockEntity::new).m_58966_(null));
    /**
     * Same direct form as VASE_WATER_JET, with the factory alone.
     */
    public static final RegistrySupplier<BlockEntityType<WaltzesWaterJetBlockEntity>> WALTZES_WATER_JET = BLOCK_ENTITIES.register("waltzes_water_jet", () -> BlockEntityType.Builder.m_155273_(WaltzesWaterJetBlockEntity::new).m_58966_(null));
    /**
     * Back to the helper, so this type is tied to the single Blocks.CAKE_WATER_JET entry.
     */
    public static final RegistrySupplier<BlockEntityType<CakeWaterJetBlockEntity>> CAKE_WATER_JET = register("cake_water_jet", CakeWaterJetBlockEntity::new, Blocks.CAKE_WATER_JET);
    /**
     * The last declared field. New entries can go anywhere after BLOCK_ENTITIES, since each one
     * names its own block.
     */
    public static final RegistrySupplier<BlockEntityType<FanWaterJetBlockEntity>> FAN_WATER_JET = register("fan_water_jet", FanWaterJetBlockEntity::new, Blocks.FAN_WATER_JET);

    /**
     * The type parameter ties the factory's entity class to the returned supplier, so every
     * field's generic type matches the constructor it passes. The block arrives as a supplier
     * rather than a Block, so nothing is looked up while the static fields initialise.
     */
    private static <T extends BlockEntity> RegistrySupplier<BlockEntityType<T>> register(String id, BlockEntityType.BlockEntitySupplier<T> factory, RegistrySupplier<Block> block) {
        // block.get() sits inside the lambda, so the block is only fetched when the register
        // builds the type, after Blocks' entries can be resolved. m_58966_ receives null here, as
        // in every direct registration above.
        return BLOCK_ENTITIES.register(id, () -> BlockEntityType.Builder.m_155273_(factory, block.get()).m_58966_(null));
    }

    /**
     * Call this during mod setup to hand every declared entry to the platform registry. The fields
     * above only queue suppliers, and none of them produces a type until this has run.
     */
    public static void register() {
        BLOCK_ENTITIES.register();
    }
}
