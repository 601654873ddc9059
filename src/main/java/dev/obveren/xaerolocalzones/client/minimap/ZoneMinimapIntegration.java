/*
 * Attaches the zone renderer to the minimap once the minimap exists, polling at the end of every
 * client tick until the attach succeeds. It also reads the minimap's current zoom for the renderer
 * by reflection. One shared context is created at attach time and stays with that renderer.
 */
package dev.obveren.xaerolocalzones.client.minimap;

import java.lang.reflect.Field;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import dev.obveren.xaerolocalzones.XaeroLocalZonesMod;

import xaero.minimap.XaeroMinimap;

public final class ZoneMinimapIntegration {
    private static boolean registered;
    private static boolean attachFailureLogged;
    /**
     * Cached after the first lookup so the reflective search runs only once, on whichever handler
     * class is seen first.
     */
    private static Field zoomField;

    private ZoneMinimapIntegration() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> tryRegister());
    }

    /**
     * Runs every tick, but does nothing after the first successful attach. A failed attach is
     * retried on the next tick; the first failure is logged.
     */
    private static void tryRegister() {
        // Skips the tick until both the minimap instance and its minimap are available.
        if (registered || XaeroMinimap.instance == null
                || XaeroMinimap.instance.getMinimap() == null) {
            return;
        }

        try {
            XaeroMinimap.instance.getMinimap()
                    .getOverMapRendererHandler()
                    .add(new ZoneMinimapRenderer(new ZoneMinimapContext()));
            registered = true;
        } catch (Throwable e) {
            // Retried on the next client tick.
            if (!attachFailureLogged) {
                attachFailureLogged = true;
                XaeroLocalZonesMod.LOGGER.warn("Failed to attach zones to the minimap", e);
            }
        }
    }

    static double readZoom() {
        try {
            Object handler = XaeroMinimap.instance.getMinimap().getOverMapRendererHandler();
            if (zoomField == null) {
                zoomField = handler.getClass().getDeclaredField("zoom");
                zoomField.setAccessible(true);
            }
            // Clamps the zoom to at least 0.01. Any failure, such as a missing field, falls back
            // to 0.1, the same default the context starts with.
            return Math.max(0.01D, zoomField.getDouble(handler));
        } catch (Throwable ignored) {
            return 0.1D;
        }
    }
}
