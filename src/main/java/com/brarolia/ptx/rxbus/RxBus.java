/*
 * Delivers posted values to methods marked @RxSubscribe. register scans an object's class chain
 * for annotated single-parameter methods and stores them per object. post finds methods whose
 * annotation code equals the posted code and whose parameter type accepts the value, then invokes
 * each match on mainScheduler. Each queued delivery checks registration again, so an object
 * unregistered in between is not called.
 */
package com.brarolia.ptx.rxbus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Scheduler;

/**
 * 事件总线：按事件码和参数类型把 post 的值交给 @RxSubscribe 方法
 */
public class RxBus extends BaseBus {
    private static final RxBus DEFAULT = new RxBus();
    /**
     * Keyed by subscriber object, so each object registers once; the method lists are
     * copy-on-write so post can iterate over one while a scan replaces it.
     */
    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void register(final Object subscriber) {
        if (subscriber == null || subscribers.containsKey(subscriber)) {
            return;
        }
        // 先占位：扫描完成前注销的，扫描结束后不会再被加回
        subscribers.put(subscriber, new CopyOnWriteArrayList<Method>());
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                List<Method> methods = new CopyOnWriteArrayList<>();
                // Walks superclasses too, so annotated methods declared in a base class are found,
                // including private ones through setAccessible.
                for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.isAnnotationPresent(RxSubscribe.class) && m.getParameterTypes().length == 1) {
                            m.setAccessible(true);
                            methods.add(m);
                        }
                    }
                }
                // Until this replace runs, the placeholder list is empty, so posts made during a
                // background scan reach no methods of this subscriber.
                subscribers.replace(subscriber, methods);
            }
        };
        // scanExecutor is inherited from BaseBus; when it is null the scan runs on the calling
        // thread and is finished before register returns.
        if (scanExecutor != null) {
            scanExecutor.execute(scan);
        } else {
            scan.run();
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber != null) {
            subscribers.remove(subscriber);
        }
    }

    public void post(int code, Object value) {
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (Method m : entry.getValue()) {
                RxSubscribe sub = m.getAnnotation(RxSubscribe.class);
                if (sub.code() == code && accepts(m.getParameterTypes()[0], value)) {
                    deliver(entry.getKey(), m, value, mainScheduler());
                }
            }
        }
    }

    private void deliver(final Object target, final Method m, final Object value, Scheduler scheduler) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (!subscribers.containsKey(target)) {
                    return;
                }
                try {
                    m.invoke(target, value);
                } catch (Exception e) {
                    // Unwraps the InvocationTargetException so the subscriber's own exception is
                    // rethrown on the delivering thread.
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        };
        scheduler.scheduleDirect(call);
    }

    private static boolean accepts(Class<?> type, Object value) {
        if (value == null) {
            // null matches any object parameter but never a primitive one, since null cannot be
            // unboxed.
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            // Primitive parameters are boxed before isInstance, so an Integer posted to a method
            // taking int matches.
            type = type == int.class ? Integer.class : type == boolean.class ? Boolean.class
                    : type == long.class ? Long.class : type == float.class ? Float.class
                    : type == double.class ? Double.class : type;
        }
        return type.isInstance(value);
    }
}
