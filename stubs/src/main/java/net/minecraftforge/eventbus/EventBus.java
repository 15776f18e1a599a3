// Stand-in for Forge's EventBus: resolves a listener's event type with typetools and posts events to matching listeners in order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, boolean unresolved, Consumer<Event> action) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { add(null, listener); }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericType, Consumer<T> listener) {
        add(genericType, listener);
    }

    @SuppressWarnings("unchecked")
    private void add(Type generic, Consumer<? extends Event> listener) {
        Class<?> type;
        try {
            type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        } catch (RuntimeException e) {
            type = TypeResolver.Unknown.class;
        }
        // A listener whose event type cannot be resolved is kept under Event here, and post
        // swallows its ClassCastException, unlike Forge, which throws IllegalStateException when
        // typetools cannot resolve the consumer's event type.
        boolean unresolved = !Event.class.isAssignableFrom(type);
        listeners.add(new Listener(unresolved ? Event.class : type, generic, unresolved, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0]) && method.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                Type arg = p.getActualTypeArguments()[0];
                generic = arg instanceof ParameterizedType a ? a.getRawType() : arg instanceof Class<?> ? arg : null;
            }
            method.setAccessible(true);
            Object instance = statics ? null : target;
            listeners.add(new Listener(params[0], generic, false, event -> invoke(method, instance, event)));
        }
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void post(Event event) {
        // Listeners run in the order they were added, with no EventPriority ordering and no
        // cancellation check, both of which Forge's bus applies.
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            if (listener.generic() != null && !(event instanceof GenericEvent<?> g && listener.generic().equals(g.getGenericType()))) continue;
            if (!listener.unresolved()) {
                listener.action().accept(event);
                continue;
            }
            try {
                listener.action().accept(event);
            } catch (ClassCastException ignored) {
            }
        }
    }
}
