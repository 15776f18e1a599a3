// Stand-in for Forge's IEventBus: listeners by event type (and generic type), subscriber objects/classes, and post.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericType, Consumer<T> listener);

    void register(Object target);

    void post(Event event);
}
