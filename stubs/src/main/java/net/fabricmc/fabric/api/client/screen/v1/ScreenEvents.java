// Stand-in for Fabric API's screen events: before and after a screen's init, and its removal.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(ls -> (c, s, w, h) ->
            ls.forEach(l -> l.beforeInit(c, s, w, h)));
    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (c, s, w, h) ->
            ls.forEach(l -> l.afterInit(c, s, w, h)));

    private ScreenEvents() {
    }

    /**
     * A screen not yet initialised gets new events here, where Fabric API throws instead.
     */
    public static Event<Remove> remove(class_437 screen) {
        return ScreenExtensions.of(screen).remove;
    }

    public interface BeforeInit {
        void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface Remove {
        void onRemove(class_437 screen);
    }
}
