/* Stand-in for Tencent MMKV (com.tencent.mmkv): a key-value store per id, kept as a properties file in
 * <app files dir>/mmkv and written through on every change. */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The stub keeps each id as a java.util.Properties text file and rewrites the whole file on every
 * change, not MMKV's memory-mapped binary format.
 */
public class MMKV {
    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sets the store's directory under the app's files dir and returns it. */
    public static synchronized String initialize(Context context) {
        String dir = context.getFilesDir().getAbsolutePath() + File.separator + "mmkv";
        if (!dir.equals(rootDir)) {
            rootDir = dir;
            instances.clear();
        }
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static synchronized MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV mmkv = instances.get(mmapID);
        if (mmkv == null) {
            mmkv = new MMKV(new File(rootDir, mmapID));
            instances.put(mmapID, mmkv);
        }
        return mmkv;
    }

    /**
     * putString, putInt and putLong return a boolean here; in MMKV they come from
     * SharedPreferences.Editor and return the MMKV itself.
     */
    public synchronized boolean putString(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        values.setProperty(key, value);
        return save();
    }

    public synchronized boolean putInt(String key, int value) {
        values.setProperty(key, String.valueOf(value));
        return save();
    }

    public synchronized boolean putLong(String key, long value) {
        values.setProperty(key, String.valueOf(value));
        return save();
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(values.getProperty(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized long getLong(String key, long defValue) {
        try {
            return Long.parseLong(values.getProperty(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) {
            save();
        }
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    private boolean save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
