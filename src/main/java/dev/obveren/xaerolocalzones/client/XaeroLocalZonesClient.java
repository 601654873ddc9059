/*
 * Client entry point that runs the client setup once, loading the config first and then
 * registering the key bindings, the map screen hooks and the minimap integration, in that order.
 */
package dev.obveren.xaerolocalzones.client;

import dev.obveren.xaerolocalzones.client.minimap.ZoneMinimapIntegration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class XaeroLocalZonesClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ZoneClientConfig.load();
        ZoneKeyBindings.register();
        MapScreenHooks.register();
        ZoneMinimapIntegration.register();
    }
}
