// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.EventBus: a working bus that dispatches by event type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to class (\\S+)");

    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Type genericFilter;
        final Consumer<Event> call;
        // null while the type of a lambda is not known yet; learned from its first refused cast.
        volatile Class<?> eventType;

        Listener(Object owner, Class<?> eventType, Type genericFilter, EventPriority priority,
                boolean receiveCanceled, Consumer<Event> call) {
            this.owner = owner;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
        }
    }

    private volatile List<Listener> listeners = List.of();

    public EventBus() {
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            // Methods with the wrong parameter count are skipped silently here; Forge's bus throws
            // IllegalArgumentException for them.
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics
                    || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> eventType = method.getParameterTypes()[0];
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(eventType)
                    && method.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                filter = p.getActualTypeArguments()[0];
                if (filter instanceof WildcardType) {
                    filter = null;
                }
            }
            Object receiver = statics ? null : target;
            add(new Listener(target, eventType, filter, sub.priority(), sub.receiveCanceled(), event -> {
                try {
                    method.invoke(receiver, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw EventBus.<RuntimeException>rethrow(e.getCause());
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge resolves a lambda's event type when it is added and throws if it cannot; here an
        // unknown type is left null and learned from the first refused cast in post.
        add(consumerListener(EventPriority.NORMAL, false, declaredType(consumer), consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer) {
        add(consumerListener(priority, receiveCancelled, eventType, consumer));
    }

    @Override
    public synchronized void unregister(Object object) {
        List<Listener> kept = new ArrayList<>(listeners);
        kept.removeIf(l -> l.owner == object);
        listeners = List.copyOf(kept);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            Class<?> type = listener.eventType;
            if (type != null && !type.isInstance(event)) {
                continue;
            }
            if (listener.genericFilter != null && (!(event instanceof GenericEvent<?> generic)
                    || !listener.genericFilter.equals(generic.getGenericType()))) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            if (type != null) {
                listener.call.accept(event);
                continue;
            }
            // Unlike Forge, a listener whose type is not known yet is called with every event that
            // passes the checks above; a refused cast is swallowed once its wanted type is
            // learned, and any other exception propagates.
            try {
                listener.call.accept(event);
            } catch (ClassCastException e) {
                Class<?> wanted = refusedType(e, listener, event);
                if (wanted == null) {
                    throw e;
                }
                listener.eventType = wanted;
            }
        }
        return event.isCanceled();
    }

    private synchronized void add(Listener listener) {
        // Kept sorted by priority; equal priorities keep the order they were added in.
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        listeners = List.copyOf(sorted);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Listener consumerListener(EventPriority priority, boolean receiveCanceled,
            Class<?> eventType, Consumer<T> consumer) {
        Consumer<Event> call = event -> consumer.accept((T) event);
        return new Listener(consumer, eventType, null, priority, receiveCanceled, call);
    }

    // A class implementing Consumer<X> declares accept(X); a lambda or method reference does not say its
    // type, so it is left unknown and learned when it first refuses an event (see refusedType).
    private static Class<?> declaredType(Consumer<?> consumer) {
        for (Method method : consumer.getClass().getDeclaredMethods()) {
            if (method.getName().equals("accept") && method.getParameterCount() == 1 && !method.isBridge()
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return method.getParameterTypes()[0];
            }
        }
        return null;
    }

    // The generated class of a lambda casts its argument before running the body; that frame is hidden,
    // so a refused cast shows this bus as the top frame, and its message names the wanted type.
    private static Class<?> refusedType(ClassCastException e, Listener listener, Event event) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0 || e.getMessage() == null) {
            return null;
        }
        String top = trace[0].getClassName();
        if (!top.startsWith(EventBus.class.getName()) && !top.contains("$$Lambda")) {
            return null;
        }
        Matcher m = CAST_TARGET.matcher(e.getMessage());
        if (!m.find()) {
            return null;
        }
        try {
            Class<?> wanted = Class.forName(m.group(1), false, listener.owner.getClass().getClassLoader());
            return Event.class.isAssignableFrom(wanted) && !wanted.isInstance(event) ? wanted : null;
        } catch (ClassNotFoundException notFound) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }
}
