/*
 * Fragment base that subscribes to NotifyEvent topics and delivers each notification to onNotify
 * on the UI thread. It unsubscribes every recorded subscriber in onDestroy.
 */
package com.tencent.tme.live.framework.shatter;

import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.notification.TopicSubscriber;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseNotifyFragment extends BaseFragment {
    private final Map<String, TopicSubscriber<Object>> mTopicSubscriberMap = new HashMap<>();

    protected void addEvent(String... topics) {
        for (String topic : topics) {
            // Each topic gets its own subscriber. Exceptions from onNotify are printed, not
            // rethrown, and notifications that arrive while detached are dropped by runMain.
            TopicSubscriber<Object> subscriber = (topic1, data) -> runMain(() -> {
                try {
                    onNotify(topic1, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            NotifyEvent.add(topic, subscriber);
            mTopicSubscriberMap.put(topic, subscriber);
        }
    }

    protected abstract void onNotify(String topic, Object data);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so onPreDestroy still sees the subscriptions.
        for (Map.Entry<String, TopicSubscriber<Object>> entry : mTopicSubscriberMap.entrySet()) {
            NotifyEvent.remove(entry.getKey(), entry.getValue());
        }
        mTopicSubscriberMap.clear();
    }
}
