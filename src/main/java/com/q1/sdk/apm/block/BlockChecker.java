/*
 * Detects main-thread stalls from frame timestamps. addElement hands each frame time to a
 * single-thread executor, where BlockCheckRunnable stores it in a BlockCheckQueen and compares it
 * with earlier frames. Each check also schedules dumpRunnable on a HandlerThread after
 * littleBlockTime, so a stack sample is taken only if the next frame is late. When one frame gap
 * reaches littleBlockTime and the span back to the oldest queued frame exceeds period, handleBlock
 * builds a BlockInfo with stacks, frame data, memory and CPU data, publishes it, resets the state
 * and starts a ten-second cooling period. The stackTraces queue is written from both the executor
 * and the HandlerThread, so writes lock on it.
 */
package com.q1.sdk.apm.block;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.utils.AppInfo;
import com.q1.sdk.apm.utils.DeviceInfo;
import com.q1.sdk.apm.utils.LifeCyclerCallback;
import com.q1.sdk.apm.utils.LimitedSizeQueue;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.TimeUtils;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.q1.sdk.apm.utils.memory.MemoryInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockChecker {
    /**
     * Its looper runs the delayed stack dumps and the cooling reset, away from the main thread.
     */
    private HandlerThread mDumpLogThread;
    private BlockCheckRunnable mBlockCheckRunnable;
    /**
     * Set true after a reported block and set false again by coolingTime ten seconds later; while
     * it is true, addElement drops frames and run returns early.
     */
    private boolean cooling = false;

    private ExecutorService singleThreadExecutor;
    private LimitedSizeQueue<String> stackTraces;
    /**
     * The frame queue capacity is read once here, so a later setFrameCount call does not change a
     * checker that already exists.
     */
    private int dequeLength;

    public BlockChecker() {
        mDumpLogThread = new HandlerThread("log");
        dequeLength = BlockCheckConfig.getFrameCount();
        mDumpLogThread.start();
        mBlockCheckRunnable = new BlockCheckRunnable();
        //栈信息
        stackTraces = new LimitedSizeQueue<>(4);
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 使用单线程避免并发问题
     */
    public void addElement(long elt) {
        if (cooling) {
            return;
        }
        // The setter task is queued before the check task, and the single-thread executor runs
        // them in that order, so the check always reads this frame's time.
        singleThreadExecutor.execute(new AddElementRunnable(elt));
        singleThreadExecutor.execute(mBlockCheckRunnable);
    }

    /**
     * Carries one frame time into the shared BlockCheckRunnable; running it on the executor keeps
     * the write on the same thread as the reads in run.
     */
    private class AddElementRunnable implements Runnable {
        private final long mElement;

        public AddElementRunnable(long element) {
            mElement = element;
        }

        @Override
        public void run() {
            mBlockCheckRunnable.setElement(mElement);
        }
    }

    /**
     * One instance is reused for every frame and holds the detection state: the last frame time,
     * the frame queue and the handler for delayed dumps.
     */
    private class BlockCheckRunnable implements Runnable {
        private long element;
        private long lastFrameTimeNanos;//延时回调时，上次的帧率时间
        private BlockCheckQueen mQueen;
        private Handler mHandler;

        public BlockCheckRunnable() {
            mQueen = new BlockCheckQueen(dequeLength);
            mHandler = new Handler(mDumpLogThread.getLooper());
        }

        /**
         * Posted on mHandler ten seconds after a report to end the cooling period.
         */
        Runnable coolingTime = new Runnable() {
            @Override
            public void run() {
                cooling = false;
            }
        };

        public void setElement(long elt) {
            element = elt;
        }

        @Override
        public void run() {
            //冷却期间不做检测
            if (cooling) {
                return;
            }
            //在后台时重置检测数据
            if (LifeCyclerCallback.AppInBackground) {
                resetCheckData();
                return;
            }

            //1，添加一个延时任务，在小卡顿阈值后，收集一波堆栈数据。
            mHandler.removeCallbacks(dumpRunnable);
            mHandler.postDelayed(dumpRunnable, BlockCheckConfig.littleBlockTime);

            //2，把本次帧率数据加入队列
            mQueen.add(element);

            //两次帧率的时间差
            long elapsed = 0L;
            // The first frame after a reset has no predecessor, so elapsed stays 0 and the method
            // returns at the threshold check below.
            if (lastFrameTimeNanos != 0) {
                long nanos = element - lastFrameTimeNanos;
                // Example: frames at 1,000,000,000 ns and 1,400,000,000 ns give elapsed 400 ms,
                // which passes the default 300 ms threshold and moves on to the window check.
                elapsed = TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS);
            }
            lastFrameTimeNanos = element;

            //3，当前帧率时间与上次帧率时间差
            if (elapsed < BlockCheckConfig.littleBlockTime) {
                //小卡顿不用统计
                return;
            }
            // bigDiff spans from the oldest stored frame to this one. With the defaults, a block
            // needs a single gap of at least 300 ms and more than 2000 ms across the queued
            // frames.
            long oldest = mQueen.getOldest();
            long nanos = element - oldest;
            long bigDiff = TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS);
            LogUtils.d(BlockListener.TAG, "mQueen.size(): " + mQueen.size() + ", bigDiff:" + bigDiff);

            if (mQueen.size() <= 1) {
                return; //至少2帧才判断
            }
            if (bigDiff > BlockCheckConfig.period) {
                LogUtils.d(BlockListener.TAG, "mQueen.size(): " + mQueen.size() + ", element: " + element + ",oldest: " + oldest + ", bigDiff:" + bigDiff);
                handleBlock(false, bigDiff);
            }
        }

        /**
         * Appends the queued timestamps with no separator, and after every entry except the first
         * adds its gap in ms in brackets. For example, 1000000000 and then 1400000000 gives
         * "10000000001400000000,[400]". The text is written to the block_log file and returned as
         * frame_data.
         */
        private String printQueenData() {
            Iterator<Long> iterator = mQueen.iterator();
            long previousElt = 0;
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                long nanos = iterator.next();
                stringBuilder.append(nanos + "");
                if (previousElt != 0) {
                    long diff = nanos - previousElt;
                    long diff2Millis = TimeUnit.MILLISECONDS.convert(diff, TimeUnit.NANOSECONDS);
                    stringBuilder.append(",[").append(diff2Millis).append("]");
                }
                previousElt = nanos;
            }
            LogUtils.write2File("block_log", "发现卡顿事件", stringBuilder.toString());
            return stringBuilder.toString();
        }

        /**
         * 重置
         */
        private void resetCheckData() {
            // Zeroing the last frame time makes the next frame start fresh, with elapsed 0.
            lastFrameTimeNanos = 0;
            mQueen.clear();
            synchronized (stackTraces) {
                stackTraces.clear();
            }
        }

        private void handleBlock(boolean little, long diff2Millis) {
            // A window longer than 15000 ms is dropped without a report, and detection starts
            // over.
            if (diff2Millis > 15000) {//超过15s的数据直接丢弃并重置
                resetCheckData();
                return;
            }
            BlockInfo blockInfo = new BlockInfo();
            // One more stack sample is taken now, so the report contains the current main-thread
            // stack even if no delayed dump has fired.
            addStaceTraceInfo(stackTrace());
            blockInfo.stackTraceInfo = reportInfo().toString();
            blockInfo.frame_count = BlockCheckConfig.getFrameCount();
            blockInfo.period = BlockCheckConfig.period;
            blockInfo.frame_cost = diff2Millis;
            blockInfo.osVersion = Build.VERSION.RELEASE;
            blockInfo.blockTime = TimeUtils.getDateTime(TimeSync.currentTimeMillis());
            blockInfo.apm_version = "1.0.11.3";
            blockInfo.frame_data = printQueenData();
            //DeviceInfo
            blockInfo.mem_free = MemoryInfo.getAvailMemory(Q1ApmSDK.mApplication);
            blockInfo.cpu_free = CpuHelper.getAvailCpu(Q1ApmSDK.mApplication);
            blockInfo.cpu_arc = CpuInfo.getCpuAbi();

            //发布消息
            Message msg = new Message(48, blockInfo);
            // Published on the block bus of MsgPublisher before the state is reset, so the
            // BlockInfo already holds its stacks and frame data.
            MsgPublisher.get().blockMsgBus().publishMsg(msg);
            //重置信息
            resetCheckData();
            cooling = true;
            // Cooling lasts 10 * 1000 ms, which is 10 s. coolingTime runs on the HandlerThread to
            // clear the flag.
            mHandler.postDelayed(coolingTime, 10 * 1000);
        }

        /**
         * 所有的堆栈
         */
        private String allStackTrace() {
            StringBuilder stringBuilder = new StringBuilder();
            HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
            synchronized (stackTraces) {
                stringBuilder.append("发生卡顿：\r\n").append(DeviceInfo.HEAD_INFO).append(AppInfo.memoryInfo());
                stringBuilder.append("主线程堆栈:\r\n");
                for (String stackT : stackTraces) {
                    if (stringIntegerHashMap.containsKey(stackT)) {
                        continue;
                    }
                    stringBuilder.append(stackT);
                    stringBuilder.append("\r\n");
                    stringIntegerHashMap.put(stackT, 1);
                }
            }
            return stringBuilder.toString();
        }

        /**
         * Joins the distinct, non-empty stack samples with no separator under error.stack_trace,
         * and puts memory info under system. If JSONException is thrown, the partly filled object
         * is returned.
         */
        private JSONObject reportInfo() {
            StringBuilder stringBuilder = new StringBuilder();
            HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
            if (stackTraces != null && stackTraces.size() > 0) {
                synchronized (stackTraces) {
                    for (String stackT : stackTraces) {
                        if (stackT.length() == 0) {
                            continue;
                        }
                        if (stringIntegerHashMap.containsKey(stackT)) {
                            continue;
                        }
                        stringBuilder.append(stackT);
                        stringIntegerHashMap.put(stackT, 1);
                    }
                }
            }
            JSONObject info = new JSONObject();
            JSONObject error = new JSONObject();
            JSONObject system = new JSONObject();
            try {
                error.put("stack_trace", stringBuilder);
                system.put("memory", AppInfo.memoryInfoJson());
                info.put("error", error);
                info.put("system", system);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
    }

    /**
     * Runs on the HandlerThread once frames have stopped for littleBlockTime, and reads the main
     * thread's stack from there.
     */
    private Runnable dumpRunnable = new Runnable() {
        @Override
        public void run() {
            String currentStackTrace = stackTrace();
            addStaceTraceInfo(currentStackTrace);
        }
    };

    /**
     * Both the HandlerThread and the executor call this method, so adding to the shared queue
     * happens under its lock.
     */
    private void addStaceTraceInfo(String stackTrace) {
        synchronized (stackTraces) {
            StringBuilder stringBuilder = new StringBuilder(stackTrace);
            stringBuilder.append("\n").append("--stack_trace_collect_time:" + TimeSync.currentTimeMillis());
            stackTraces.add(stackTrace);
        }
    }

    private void clearStaceTraceInfo() {
        synchronized (stackTraces) {
            stackTraces.clear();
        }
    }

    /**
     * Takes a snapshot of the main looper thread's stack, one frame per line ending in CRLF; it
     * can be called from any thread.
     */
    public String stackTrace() {
        StringBuilder sb = new StringBuilder();
        Thread thread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append(element.toString() + "\r\n");
        }
        return sb.toString();
    }

    public void stop() {
        // quitSafely lets messages that are already due run and then ends the looper, so pending
        // delayed dumps and cooling resets are dropped.
        mDumpLogThread.quitSafely();
    }

    /**
     * Static settings shared by every checker; the setters clamp their input.
     */
    public static class BlockCheckConfig {
        /**
         * 比较的帧数
         */
        private static int frameCount = 10;
        /**
         * 阈值
         */
        private static long period = 2000;
        /**
         * 小卡顿时间
         */
        private static long littleBlockTime = 300;


        /**
         * 比较的帧数
         */
        public static void setFrameCount(int times) {
            // A value below 1 is raised to 1, so the frame queue has room for at least one entry.
            if (times < 1) {
                times = 1;
            }
            frameCount = times;
        }

        public static int getFrameCount() {
            return frameCount;
        }


        /**
         * 小卡顿时间
         */
        public static void setSmallBlockThreshold(long t) {
            // Example: setSmallBlockThreshold(100) stores 150, while setSmallBlockThreshold(400)
            // stores 400.
            if (t < 150) {
                littleBlockTime = 150;//不能小于150ms
            } else {
                littleBlockTime = t;
            }
        }


        /**
         * 卡顿的阈值
         */
        public static void setPeriod(long t) {
            // The period is clamped to the range 2000 to 5000 ms: 1000 becomes 2000, and 8000
            // becomes 5000.
            if (t > 5000) {
                t = 5000;
            } else if (t < 2000) {
                t = 2000;
            }
            period = t;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("BlockCheckConfig{").append("period=").append(period)
                    .append(", times=").append(frameCount)
                    .append('}');
            return stringBuilder.toString();
        }
    }
}
