/*
 * Fabric entry point that logs once at startup and offers a helper building class_2960 values in
 * this mod's namespace.
 */
package io.github.quavoza.stam1ocreatetweaks;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Stam1oTweaks implements ModInitializer {
	public static final String MODID = "stam1ocreatetweaks";
    public static final Logger LOGGER = LoggerFactory.getLogger("Stam1oTweaks");

	@Override
	public void onInitialize() {
		LOGGER.info("Initialising Stam1oTweaks");
	}

	/**
	 * Pairs MODID with the given path, so callers pass only the path, for example
	 * "prevents/levitation".
	 */
	public static class_2960 asId(String id) {
		return new class_2960(MODID, id);
	}
}
