/*
 * Helpers the APM tests share. startAppProcess puts the SDK's static state back to that of a new
 * process and lets Robolectric create Q1InitProvider, which starts the SDK. Events records what
 * the V2 report callback receives and Messages records one message bus. Both wait by polling
 * against a deadline, as waitUntil does for any condition. Messages must be registered after
 * startAppProcess, since it clears the bus observers.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertNotNull;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.message.IMessageObserver;
import com.q1.sdk.apm.message.MsgPublisher;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the APM tests share: the start of an app process, and waiting for the events and messages the SDK sends. */
final class ApmTestSupport {

    private ApmTestSupport() {
    }

    /**
     * A new app process: Android creates the manifest's Q1InitProvider. Robolectric keeps the SDK's statics between
     * tests, so what a new process starts without is cleared: the once-per-process flag of the remote requests, the
     * config in use and the observers of the message buses; and block detection (started once per process) is stopped so that init
     * starts it on this test's main looper.
     */
    static void startAppProcess() throws Exception {
        // release runs first so the reflective resets below act on a stopped SDK. The field names
        // must match the SDK classes exactly, or getDeclaredField throws NoSuchFieldException.
        Q1ApmSDK.release();
        Field executed = Q1ApmSDK.class.getDeclaredField("executed");
        executed.setAccessible(true);
        // A static field, hence the null receiver. Setting false lets the once-per-process remote
        // requests run again on this init.
        executed.setBoolean(null, false);
        Field config = GlobalConfig.class.getDeclaredField("configBean");
        config.setAccessible(true);
        config.set(null, null);
        Field buses = MsgPublisher.class.getDeclaredField("mMsgObservers");
        buses.setAccessible(true);
        ((Map<?, ?>) buses.get(MsgPublisher.get())).clear();
        // Creating the provider comes last, after the resets, so init starts with no config and no
        // observers.
        Robolectric.setupContentProvider(Q1InitProvider.class);
    }

    /** Collects the events the SDK hands to the V2 report callback. */
    static final class Events {
        final List<ReportBean> all = new CopyOnWriteArrayList<>();

        Events register() {
            // The callback only appends, so it works from any thread the SDK reports on. The
            // copy-on-write list lets the polling loops iterate while it grows.
            Q1ApmSDK.registerReportCallbackV2(bean -> {
                all.add(bean);
            });
            return this;
        }

        /** The first event with this name, waiting for it if it has not come yet. */
        ReportBean await(String eventName, long timeoutMillis) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMillis;
            while (true) {
                for (ReportBean bean : all) {
                    if (eventName.equals(bean.eventName)) {
                        return bean;
                    }
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no " + eventName + " event within " + timeoutMillis + " ms; got " + names());
                }
                Thread.sleep(10);
            }
        }

        boolean seen(String eventName) {
            for (ReportBean bean : all) {
                if (eventName.equals(bean.eventName)) {
                    return true;
                }
            }
            return false;
        }

        String names() {
            StringBuilder sb = new StringBuilder();
            for (ReportBean bean : all) {
                sb.append(bean.eventName).append(' ');
            }
            return sb.toString();
        }
    }

    /** Collects the messages of a bus. */
    static final class Messages implements IMessageObserver {
        /**
         * An unbounded queue, so every message is kept until await reads it.
         */
        final BlockingQueue<Message> queue = new LinkedBlockingQueue<>();

        static Messages on(MsgPublisher.MsgBus bus) {
            Messages messages = new Messages();
            bus.registerObserver(messages);
            return messages;
        }

        @Override
        public void onReceiveMsg(Message message) {
            queue.add(message);
        }

        /**
         * Each poll waits only for the time left, so the total wait stays within about
         * timeoutMillis. Messages that fail the predicate are taken off the queue and lost to
         * later awaits.
         */
        Message await(Predicate<Message> wanted, long timeoutMillis) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMillis;
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                Message message = queue.poll(left, TimeUnit.MILLISECONDS);
                if (message != null && wanted.test(message)) {
                    return message;
                }
            }
            throw new AssertionError("no such message within " + timeoutMillis + " ms");
        }
    }

    /**
     * Tests the condition before the deadline, so a condition that is already true returns at once
     * even with a zero timeout. Otherwise it polls every 20 ms.
     */
    static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within " + timeoutMillis + " ms: " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Returns the value so a test can assert and use it in one expression.
     */
    static <T> T notNull(String what, T value) {
        assertNotNull(what, value);
        return value;
    }
}
