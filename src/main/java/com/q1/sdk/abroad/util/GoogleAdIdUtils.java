/*
 * Reads the device's advertising ID and hands it to a callback. The public getGoogleAdId checks
 * the calling thread. Off the main thread it reads synchronously and calls back on that same
 * thread. On the main thread it runs the read on the Bolts background executor and delivers the
 * result on the UI executor. The read first binds to the Play services advertising-ID service and
 * queries it with raw Binder transactions. Only if that yields an empty result does it fall back
 * to calling AdvertisingIdClient by reflection. Both paths catch their exceptions, so a failed
 * read reaches the callback as an empty string rather than as a thrown error.
 */
package com.q1.sdk.abroad.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GoogleAdIdUtils {

    /**
     * 获取googleAd id, 主线程调用时在异步线程读取并回调主线程
     *
     * @param context      上下文
     * @param googleAdIdCallback 回调接口,非主线程调用时在当前线程回调
     */
    public static void getGoogleAdId(final Context context, final GoogleAdIdCallback googleAdIdCallback) {
        // A null context returns without ever invoking the callback, so a caller waiting on it
        // gets no answer.
        if (null == context) {
            return;
        }
        // The blocking read runs directly only off the main thread, because the service path can
        // wait up to 11000 ms for the binder.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.d("GoogleAdIdUtils:getGoogleAdId, GoogleAdId being read in the foreground");
            // The callback must be non-null here; it runs synchronously before this method
            // returns.
            googleAdIdCallback.onGoogleAdIdRead(getGoogleAdId(context));
        } else {
            LogUtils.d("GoogleAdIdUtils:getGoogleAdId, GoogleAdId being read in the foreground");
            // onSuccess runs its continuation on the UI executor only when the background task
            // completed without an exception or cancellation.
            Task
                    .call(new Callable<String>() {
                        @Override
                        public String call() {
                            return getGoogleAdId(context);
                        }
                    }, Task.BACKGROUND_EXECUTOR)
                    .onSuccess(new Continuation<String, Void>() {
                        @Override
                        public Void then(Task<String> task) {
                            googleAdIdCallback.onGoogleAdIdRead(task.getResult());
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private static String getGoogleAdId(Context context) {
        // 方式一:先读取服务，读取不到或为空或无服务，再使用反射
        String googleAdId = getGoogleAdIdByService(context);
        // TextUtils.isEmpty treats null and "" alike, so either result from the service path
        // triggers the reflection fallback.
        if (TextUtils.isEmpty(googleAdId)) {
            googleAdId = getGoogleAdIdByReflect(context);
        }
        return googleAdId;
    }


    /**
     * 通过反射获取google play id
     *
     * @return googleAdId
     */
    private static String getGoogleAdIdByReflect(Context context) {
        String googleAdId = "";
        try {
            // Loading the class by name means the method does not need the ads-identifier library
            // at compile time. If the class is absent, ClassNotFoundException is caught and "" is
            // returned.
            Class<?> advertisingIdClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingInfoMethod = advertisingIdClass.getMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, so invoke gets a null receiver.
            Object advertisingInfo = getAdvertisingInfoMethod.invoke(null, context);
            Method getIdMethod = advertisingInfo.getClass().getMethod("getId");
            googleAdId = (String) getIdMethod.invoke(advertisingInfo);
        } catch (Exception e) {

        }
        LogUtils.d("GoogleAdIdUtils:getGoogleAdIdByReflect, second time getGoogleId: " + googleAdId);
        return googleAdId;
    }

    /**
     * 通过查找服务的方式获取google play id
     *
     * @return googleAdId
     */
    private static String getGoogleAdIdByService(Context context) {
        String googleAdId = "";
        try {
            // getPackageInfo throws NameNotFoundException when the Play Store package is not
            // installed. The outer catch turns that into "", and the service is never bound.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdvertisingConnection connection = new AdvertisingConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            // Setting the package makes the intent explicit, so it can only reach the Play
            // services package.
            intent.setPackage("com.google.android.gms");
            // When bindService returns false, nothing is bound, and the unbind in the finally
            // block below is never reached.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // getBinder returns null after its 11000 ms wait. The following getId call then
                    // throws and is caught, leaving "" (the service is unbound all the same).
                    AdvertisingInterface advertisingInterface = new AdvertisingInterface(connection.getBinder());
                    String id = "";
                    // A null or empty reply from the service is replaced by "", so this path
                    // returns a non-null value.
                    if (!TextUtils.isEmpty(advertisingInterface.getId()))
                        id = advertisingInterface.getId();
                    googleAdId = id;
                } finally {
                    // Unbinding in finally releases the connection whether the transaction
                    // succeeded, threw, or the binder never arrived.
                    context.unbindService(connection);
                }
            }
        } catch (Exception exception) {
        }
        LogUtils.d("GoogleAdIdUtils:getGoogleAdIdByService, first time getGoogleId: " + googleAdId);
        return googleAdId;
    }

    /**
     * Passes the binder from the binding callback to the thread waiting in getGoogleAdIdByService
     * through a one-slot queue. Each instance allows a single retrieval.
     */
    private final static class AdvertisingConnection implements ServiceConnection {

        /**
         * Set by the first getBinder call; a second call on the same connection throws
         * IllegalStateException.
         */
        boolean retrieved = false;
        private static final String EventName_offerError = "offerError";
        private static final String EventName_offerTime = "offerTime";
        private static final String Msg = "msg";
        private static final String Time = "time";
        /**
         * With capacity 1, a second offer waits until the queued binder has been taken, or until
         * its timeout runs out.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // onServiceConnected runs on the main thread, so the possibly blocking offer is done
            // on a new thread. The time spent offering is reported as offerTime, and an
            // interruption is reported as offerError with its message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();
                        // offer returns false if the slot stays full for 11000 ms, and that binder
                        // is then dropped. The elapsed time is reported either way.
                        queue.offer(service, 11000, TimeUnit.MILLISECONDS);
                        long time = System.currentTimeMillis() - start;
                        ReportHelper.track(EventName_offerTime, ParamsHelper.createParams(Time, time));
                    } catch (InterruptedException e) {
                        ReportHelper.track(EventName_offerError, ParamsHelper.createParams(Msg, e.getMessage()));
                    }
                }
            }).start();
        }

        /**
         * Blocks the calling thread until onServiceConnected queues the binder.
         */
        IBinder getBinder() throws InterruptedException {
            if (retrieved) throw new IllegalStateException();
            retrieved = true;
            return queue.poll(11000, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Hand-built Binder proxy for the advertising-ID service. Each call writes the interface token
     * and transacts a fixed code. readException rethrows any exception the service reported, and
     * only then is the reply read. Both parcels are recycled in finally, even when the call
     * throws.
     */
    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Code 1 returns the id as a string. Flag 0 makes this a synchronous call that
                // waits for the reply.
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        /**
         * Code 2 sends the boolean as the int 1 or 0 and treats any nonzero int in the reply as
         * true.
         */
        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    /**
     * Receives the id on the UI thread when the read started on the main thread, and otherwise on
     * the calling thread.
     */
    public interface GoogleAdIdCallback {

        /**
         * 读取google id
         *
         * @param googleId google ad id
         */
        void onGoogleAdIdRead(String googleId);
    }
}
