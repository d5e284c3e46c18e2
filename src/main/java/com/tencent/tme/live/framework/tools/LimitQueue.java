/*
 * Keeps a bounded FIFO list, and every accessor locks on the instance. A single offer drops
 * removeNum of the oldest entries once the list is full. A bulk offer drops only as many of the
 * oldest entries as it takes to get back to the limit.
 */
package com.tencent.tme.live.framework.tools;

import java.util.LinkedList;
import java.util.List;

public class LimitQueue<E> {
    private final int limit;
    /**
     * How many of the oldest entries a single offer drops once size reaches limit. The
     * two-argument constructor caps it at limit, so the subList range stays inside the list.
     */
    private int removeNum = 1;
    public final LinkedList<E> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
        removeNum = 1;
    }

    public LimitQueue(int limit, int removeNum) {
        this.limit = limit;
        this.removeNum = Math.min(limit, removeNum);
    }

    public synchronized void offer(E e) {
        try {
            if (queue.size() >= limit) {
                if (removeNum == 1) {
                    queue.poll();
                } else {
                    // With limit 5 and removeNum 3, a full list of 5 loses its 3 oldest entries,
                    // and the new item then makes 3.
                    queue.subList(0, removeNum).clear();
                }
            }
            queue.offer(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public synchronized void offer(List<E> es) {
        try {
            queue.addAll(es);
            // Adds first, then trims: 4 held plus 3 added with limit 5 gives deleteNum 2, which
            // removes the two oldest.
            int deleteNum = queue.size() - limit;
            if (deleteNum > 0) {
                queue.subList(0, deleteNum).clear();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public synchronized E poll() {
        return queue.poll();
    }

    public synchronized E pollLast() {
        return queue.pollLast();
    }

    public synchronized void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public synchronized E get(int position) {
        return queue.get(position);
    }

    public synchronized List<E> getRange(int first, int last) {
        // Returns a subList view backed by queue rather than a copy, so clearing or editing it
        // changes the queue itself.
        return queue.subList(first, last);
    }

    public synchronized E getLast() {
        return queue.getLast();
    }

    public synchronized E getFirst() {
        return queue.getFirst();
    }

    public synchronized int getLimit() {
        return limit;
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }


}
