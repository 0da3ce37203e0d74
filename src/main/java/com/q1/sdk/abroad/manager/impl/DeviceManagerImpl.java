/*
 * Gives the device a stable UUID and detects an emulator. getDeviceUuid first looks for a saved id
 * in private preferences, then in a hidden file on external storage. Only when both are empty does
 * it derive an id from ANDROID_ID, or make a random one. Whichever id it uses is written back to
 * both places and cached in mUUID for the rest of the object's life. The external file is read and
 * written only with the matching storage permission, and its name depends on the current
 * activity's package.
 */
package com.q1.sdk.abroad.manager.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.DeviceManager;
import com.q1.sdk.abroad.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceManagerImpl implements DeviceManager {
    private static final String DEVICE_PREFS_FILE = "q1device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private UUID mUUID;

    @Override
    public UUID getDeviceUuid() {
        if (mUUID != null) {
            return mUUID;
        }

        Context context = Q1Sdk.sharedInstance().getContext();

        // 获取保存的uuid
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, "");

        // recoverFromSD returns "" without read permission or on error, and null when the file is
        // absent; isEmpty treats both as no id.
        if (TextUtils.isEmpty(id)) {
            id = recoverFromSD(getUuidFileName());
        }

        if (!TextUtils.isEmpty(id)) {
            // The stored value must be in UUID text form, because fromString throws
            // IllegalArgumentException otherwise.
            mUUID = UUID.fromString(id);
            // Writing the id back to both stores keeps them in step, whichever store it was read
            // from.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
            saveToSD(id, getUuidFileName());
            return mUUID;
        }

        String androidId = null;

        try {
            // Exceptions from each lookup are swallowed, so a failure here just falls through to
            // the Settings.Secure lookup below.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(androidId)) {
            // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to the
            // same UUID. A random UUID stays stable only through the saved copies.
            mUUID = UUID.nameUUIDFromBytes(androidId.getBytes());
        } else {
            mUUID = UUID.randomUUID();
        }
        prefs.edit().putString(PREFS_DEVICE_ID, mUUID.toString()).apply();
        saveToSD(mUUID.toString(), getUuidFileName());
        return mUUID;
    }

    @SuppressWarnings("deprecation")
    public static String getAndroidId(Context context) {
        String id = "";
        try {
            id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        try {
            if (TextUtils.isEmpty(id)) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
        }
        return id;
    }

    private String getUuidFileName() {
        // With no current activity the name is empty; otherwise it is a dot-prefixed name such as
        // ".com.example.game.q1devid", a hidden file in the external storage root.
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        if (activity == null) {
            return "";
        }
        return "." + activity.getPackageName() + ".q1devid";
    }

    @Override
    public boolean isEmulator() {
        // Reads the system property ro.kernel.qemu by reflection on the hidden SystemProperties
        // class. Any failure leaves "" and so gives false; only the value "1" counts as an
        // emulator.
        String qemu = "";
        try {
            Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClazz.getMethod("get", String.class);
            Object[] params = new Object[1];
            params[0] = "ro.kernel.qemu";
            qemu = (String) get.invoke(systemPropertyClazz, params);
        } catch (Exception e) {

        }
        return "1".equals(qemu);
    }

    @SuppressLint("MissingPermission")
    private void saveToSD(String deviceId, String name) {
        // Without write permission nothing is saved and no error is given. Write errors are
        // ignored too, so the preference copy may be the only one.
        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path, name);
        try (OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), "utf-8")) {
            fw.write(deviceId);
            fw.flush();
        } catch (Exception e) {
        }
    }

    private String recoverFromSD(String name) {
        if (!Q1Sdk.sharedInstance().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            return "";

        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(path);
            File idFile = new File(dir, name);
            if (dir.exists() && idFile.exists()) {
                // The file is read whole in 100-char chunks with no trimming, so its content must
                // be exactly the UUID text that saveToSD wrote.
                FileReader fr = new FileReader(idFile);
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[100];
                int len = 0;
                while ((len = fr.read(buffer)) > 0) {
                    sb.append(buffer, 0, len);
                }
                fr.close();
                return sb.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return null;
    }
}
