/*
 * Holds per-frame state shared by the minimap provider and renderer: the gathered chunk elements,
 * a read cursor, the current zoom and the zone dimension.
 */
package dev.obveren.xaerolocalzones.client.minimap;

import dev.obveren.xaerolocalzones.zone.ZoneDimension;

import java.util.ArrayList;
import java.util.List;

final class ZoneMinimapContext {
    final List<ZoneMinimapElement> elements = new ArrayList<>();
    int index;
    double zoom = 0.1D;
    ZoneDimension dimension;
}
