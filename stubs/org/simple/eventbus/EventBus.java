// Small working replacement for AndroidEventBus, which Maven Central does not serve. post(event,
// tag) calls, on the main thread, every registered method annotated @Subscriber with that tag
// whose one parameter takes the event, private methods included.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Always delivers on the main thread, unlike AndroidEventBus, where a subscriber's thread mode
     * can also pick the posting thread or a background one.
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    post(event, tag);
                }
            });
            return;
        }
        for (Object subscriber : subscribers) {
            for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    Class<?>[] params = method.getParameterTypes();
                    if (annotation != null && annotation.tag().equals(tag)
                            && params.length == 1 && params[0].isInstance(event)) {
                        invoke(method, subscriber, event);
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
