/*
 * A fixed-size sliding window of frame timestamps kept in an ArrayDeque, with no locking.
 */
package com.q1.sdk.apm.block;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The latest frame times, oldest first; adding to a full queue drops the oldest.
 */
public class BlockCheckQueen {
    private final int capacity;
    private final ArrayDeque<Long> deque;

    public BlockCheckQueen(int capacity) {
        // At least 1, so a capacity of 0 or less still keeps the newest time.
        this.capacity = Math.max(1, capacity);
        this.deque = new ArrayDeque<>(this.capacity);
    }

    public void add(long frameTimeNanos) {
        // Evicting before adding keeps the size at most capacity; e.g. with capacity 3, adding 1,
        // 2, 3, 4 leaves 2, 3, 4.
        if (deque.size() >= capacity) {
            deque.pollFirst();
        }
        deque.addLast(frameTimeNanos);
    }

    /**
     * 0 when empty.
     */
    public long getOldest() {
        Long oldest = deque.peekFirst();
        return oldest == null ? 0 : oldest;
    }

    public int size() {
        return deque.size();
    }

    public void clear() {
        deque.clear();
    }

    public Iterator<Long> iterator() {
        return deque.iterator();
    }
}
