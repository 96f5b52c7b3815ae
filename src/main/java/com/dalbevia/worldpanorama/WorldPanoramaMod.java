/*
 * Common entrypoint holding the mod id, which names the logger and the key category; its
 * initializer does nothing.
 */
package com.dalbevia.worldpanorama;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorldPanoramaMod implements ModInitializer {
	public static final String MOD_ID = "menu-captures";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
	}
}
