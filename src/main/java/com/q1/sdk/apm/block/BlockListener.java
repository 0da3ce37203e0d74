/*
 * Feeds BlockChecker from Choreographer frame callbacks. start creates a checker and, on the main
 * thread, registers a callback that passes each frame time to it and posts itself again after 52
 * ms for as long as started is true. stop clears the flag and ends the checker's thread. reStart
 * stops and then starts again one second later.
 */
package com.q1.sdk.apm.block;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.BcReporterHelper;

public class BlockListener {
    public static final String TAG = "Q1SDK_APM_Block";
    private static BlockChecker mBlockChecker;
    /**
     * Guards against starting twice; stop clears it, which keeps the frame callback from posting
     * itself again.
     */
    private static boolean started = false;

    public static void start() {
        if (started) {
            return;
        }
        LogUtils.w(TAG, "BlockListener, start() 开始上报，开启卡顿监听");

        BcReporterHelper.startBlockListening();
        started = true;

        mBlockChecker = new BlockChecker();

        // Choreographer.getInstance is tied to the calling thread, so posting to the main looper
        // makes the callbacks time main-thread frames.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        // Stops without re-posting while openBlocked is false; a config that turns it
                        // on starts it again.
                        if (!GlobalConfig.getConfigBean().openBlocked) {
                            stop();
                            return;
                        }
                        mBlockChecker.addElement(frameTimeNanos);
                        if (started) {
                            // The 52 ms delay samples one frame after each pause rather than every
                            // vsync.
                            Choreographer.getInstance().postFrameCallbackDelayed(this, 52);
                        }
                    }
                });
            }
        });
    }

    public static boolean stop() {
        if (mBlockChecker == null) {
            return false;
        }
        started = false;
        mBlockChecker.stop();

        return true;
    }

    public static void reStart() {
        if (stop()) {
            // A Handler built with no arguments binds to the calling thread's looper, so reStart
            // must be called on a thread that has a Looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, 1000);
        }
    }
}
