/*
 * Pairs one chunk on the minimap with the zone that owns it.
 */
package dev.obveren.xaerolocalzones.client.minimap;

import dev.obveren.xaerolocalzones.zone.ZoneArea;

record ZoneMinimapElement(int chunkX, int chunkZ, ZoneArea zone) {
}
