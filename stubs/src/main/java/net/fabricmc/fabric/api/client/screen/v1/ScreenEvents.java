// Stand-in for Fabric API's ScreenEvents: AFTER_INIT, and each screen's own afterRender event.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
    });

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /**
     * A null screen gets an event here, as WeakHashMap allows null keys; Fabric API throws for a
     * null screen.
     */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (scr, ctx, mx, my, delta) -> {
            for (AfterRender l : listeners) l.afterRender(scr, ctx, mx, my, delta);
        }));
    }

    /** A screen's init starts its afterRender listeners afresh, then AFTER_INIT runs. */
    public static void afterInit(class_310 client, class_437 screen, int width, int height) {
        AFTER_RENDER.remove(screen);
        AFTER_INIT.invoker().afterInit(client, screen, width, height);
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
