// Stand-in for Fabric API's Event: listeners in registration order, called through an invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        synchronized (ALL) { ALL.add(this); }
    }

    /**
     * Unlike Fabric's Event, registering takes no lock here.
     */
    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invokerFactory.apply(List.copyOf(listeners)); }

    /** A new game starts with no listeners. */
    public static void resetAll() {
        synchronized (ALL) { ALL.forEach(e -> e.listeners.clear()); }
    }
}
