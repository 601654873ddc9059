/*
 * Builds the zone repository once at mod start-up from a JSON file in the Fabric config folder,
 * loads it, and exposes it through a static getter for the rest of the mod.
 */
package dev.obveren.xaerolocalzones;

import dev.obveren.xaerolocalzones.zone.ZoneRepository;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XaeroLocalZonesMod implements ModInitializer {
    public static final String MOD_ID = "xaero_local_zones";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null until onInitialize has run. Every caller checks for that.
     */
    private static ZoneRepository repository;

    @Override
    public void onInitialize() {
        ZoneRepository loaded = new ZoneRepository(
                FabricLoader.getInstance().getConfigDir().resolve("xaero-local-zones.json"));
        loaded.load();
        // Assigned only after load returns, so a non-null result from getRepository has already
        // read the file.
        repository = loaded;
    }

    public static ZoneRepository getRepository() {
        return repository;
    }
}
