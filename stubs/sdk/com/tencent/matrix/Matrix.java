/* Stand-in for Tencent Matrix (com.tencent.matrix): holds the plugins built with it and hands each the listener.
 * As in Matrix, only the first init installs an instance; later ones are ignored. */
package com.tencent.matrix;

import android.app.Application;
import android.util.Log;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;

import java.util.ArrayList;
import java.util.List;

public class Matrix {
    private static final String TAG = "Matrix.Matrix";
    private static volatile Matrix sInstance;

    private final Application application;
    private final List<Plugin> plugins;

    private Matrix(Application application, PluginListener listener, List<Plugin> plugins) {
        this.application = application;
        this.plugins = plugins;
        for (Plugin plugin : plugins) {
            plugin.init(application, listener);
        }
    }

    public static synchronized Matrix init(Matrix matrix) {
        if (sInstance == null) {
            sInstance = matrix;
        } else {
            Log.e(TAG, "Matrix instance is already set. this invoking will be ignored");
        }
        return sInstance;
    }

    /**
     * Returns null before any init in this stub, unlike Matrix, which throws.
     */
    public static Matrix with() {
        return sInstance;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public static boolean isInstalled() {
        return sInstance != null;
    }

    public static class Builder {
        private final Application application;
        private PluginListener pluginListener;
        private final List<Plugin> plugins = new ArrayList<>();

        public Builder(Application application) {
            this.application = application;
        }

        public Builder pluginListener(PluginListener listener) {
            this.pluginListener = listener;
            return this;
        }

        public Builder plugin(Plugin plugin) {
            plugins.add(plugin);
            return this;
        }

        /**
         * This stub hands a null listener to the plugins as it is, unlike Matrix, which supplies a
         * default one.
         */
        public Matrix build() {
            return new Matrix(application, pluginListener, plugins);
        }
    }
}
