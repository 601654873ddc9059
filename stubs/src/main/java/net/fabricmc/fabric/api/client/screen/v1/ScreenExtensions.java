// Stand-in for Fabric API's per-screen events, made new at each init of a screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenExtensions {
    private static final Map<class_437, ScreenExtensions> EXTENSIONS = new WeakHashMap<>();

    final Event<ScreenEvents.Remove> remove = new Event<>(ls -> s -> ls.forEach(l -> l.onRemove(s)));
    final Event<ScreenKeyboardEvents.AllowKeyPress> allowKeyPress = new Event<>(ls -> (s, k, c, m) ->
            ls.stream().allMatch(l -> l.allowKeyPress(s, k, c, m)));
    final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = new Event<>(ls -> (s, x, y, b) ->
            ls.stream().allMatch(l -> l.allowMouseClick(s, x, y, b)));
    final Event<ScreenMouseEvents.AllowMouseRelease> allowMouseRelease = new Event<>(ls -> (s, x, y, b) ->
            ls.stream().allMatch(l -> l.allowMouseRelease(s, x, y, b)));
    final Event<ScreenMouseEvents.AllowMouseDrag> allowMouseDrag = new Event<>(ls -> (s, x, y, b, h, v) ->
            ls.stream().allMatch(l -> l.allowMouseDrag(s, x, y, b, h, v)));

    public static void reset(class_437 screen) {
        EXTENSIONS.put(screen, new ScreenExtensions());
    }

    /**
     * Makes events for a screen that was never initialised; Fabric API throws when such a screen's
     * events are asked for.
     */
    static ScreenExtensions of(class_437 screen) {
        return EXTENSIONS.computeIfAbsent(screen, s -> new ScreenExtensions());
    }
}
