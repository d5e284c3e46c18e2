// Stand-in for Tencent's notification library (outside code): a synchronous bus by topic and by
// event class; subscribing the same instance to the same key twice keeps one subscription.
package com.tencent.tme.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {
    private static final NotificationCenter DEFAULT = new NotificationCenter();
    private final Map<String, List<TopicSubscriber<Object>>> topics = new HashMap<>();
    private final Map<Class<?>, List<Subscriber<?>>> classes = new HashMap<>();

    public static NotificationCenter defaultCenter() {
        return DEFAULT;
    }

    public synchronized void subscriber(String topic, TopicSubscriber<Object> subscriber) {
        List<TopicSubscriber<Object>> list = topics.computeIfAbsent(topic, k -> new ArrayList<>());
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unsubscribe(String topic, TopicSubscriber<Object> subscriber) {
        List<TopicSubscriber<Object>> list = topics.get(topic);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public synchronized <T> void subscriber(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = classes.computeIfAbsent(type, k -> new ArrayList<>());
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized <T> void unsubscribe(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = classes.get(type);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void publish(String topic, Object data) {
        List<TopicSubscriber<Object>> list;
        synchronized (this) {
            List<TopicSubscriber<Object>> found = topics.get(topic);
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list != null) {
            for (TopicSubscriber<Object> s : list) {
                s.onEvent(topic, data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void publish(Object event) {
        if (event == null) {
            return;
        }
        List<Subscriber<?>> list;
        synchronized (this) {
            List<Subscriber<?>> found = classes.get(event.getClass());
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list != null) {
            for (Subscriber<?> s : list) {
                ((Subscriber<Object>) s).onEvent(event);
            }
        }
    }

    public synchronized void release() {
        topics.clear();
        classes.clear();
    }
}
