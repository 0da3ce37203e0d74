/*
 * A task record ordered for priority queues through compareTo.
 */
package com.q1.sdk.apm.bean;

/**
 * A unit of work for TaskManager. type: 1 report, 2 write log, 3 upload file. status: 0 new, 2 reloaded from the
 * database. Queues take the higher priority first.
 */
public class Task implements Comparable<Task> {
    public String id;
    public int type;
    public int status;
    public int priority;
    public Object taskInfo;

    @Override
    public int compareTo(Task other) {
        // The arguments are swapped so a higher priority sorts first, e.g. 5 before 1;
        // Integer.compare also avoids the overflow that subtraction could cause.
        return Integer.compare(other.priority, priority);
    }

    @Override
    public String toString() {
        return "Task{id='" + id + "', type=" + type + ", status=" + status + ", priority=" + priority
                + ", taskInfo=" + taskInfo + '}';
    }
}
