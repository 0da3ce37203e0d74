/*
 * Bounded LinkedList.
 */
package com.q1.sdk.apm.utils;

import java.util.LinkedList;

/**
 * A list that keeps only the newest max elements: adding to a full one drops the oldest.
 */
public class LimitedSizeQueue<E> extends LinkedList<E> {
    private final int max;

    public LimitedSizeQueue(int max) {
        this.max = max;
    }

    @Override
    public boolean add(E element) {
        boolean added = super.add(element);
        // Example with max 3: adding a, b, c, d leaves b, c, d. With max 0 nothing is kept, yet
        // add still returns true.
        while (size() > max) {
            removeFirst();
        }
        return added;
    }
}
