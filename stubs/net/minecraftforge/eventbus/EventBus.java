// Stand-in for Forge's event bus.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventBus {
    private final List<Map.Entry<Object, Method>> listeners = new ArrayList<>();

    /** An instance brings its non-static @SubscribeEvent methods, a Class its static ones. */
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                listeners.add(Map.entry(target, m));
            }
        }
    }

    /** Says whether the event was canceled. */
    public boolean post(Event event) {
        // Every matching listener runs, even after a cancel; Forge orders by priority and skips
        // canceled events for listeners without receiveCanceled.
        for (Map.Entry<Object, Method> listener : listeners) {
            Method m = listener.getValue();
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(listener.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
            }
        }
        return event.isCanceled();
    }
}
