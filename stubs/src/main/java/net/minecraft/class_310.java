// Stand-in for Minecraft's MinecraftClient (class_310): the player, world, screen, thread and task queue the host drives.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public class_634 networkHandler;
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();
    private final int width, height;

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_634 method_1562() { return networkHandler; }
    public class_1144 method_1483() { return soundManager; }

    /**
     * A null screen simply clears it, and the old screen gets no removal call; Minecraft shows the
     * title screen when no world is loaded.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, width, height);
            ScreenEvents.afterInit(this, screen, width, height);
        }
    }

    public boolean method_18854() { return Thread.currentThread() == thread; }

    public synchronized void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = nextTask()) != null) task.run();
    }

    private synchronized Runnable nextTask() { return tasks.poll(); }
}
