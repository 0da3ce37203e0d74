/*
 * Runs app start-up under Robolectric. It checks that the manifest declares Q1InitProvider under
 * its authority, then creates the provider as Android does at process start. It then checks the
 * static state the provider is expected to leave: the application context, the log directory and
 * key in LogUtils, and a log/data folder on disk. Last, it starts, stops and restarts an Activity
 * to see the lifecycle callbacks the provider registered flip the background flag.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.LifeCyclerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void providerFromManifestRegistersLifecycleAndSetsLogConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // resolveContentProvider reads the manifest Robolectric loaded, so this fails if the
        // authority or the provider entry changes.
        ProviderInfo declared = app.getPackageManager().resolveContentProvider("com.q1.sdk.abroad.q1apm.initprovider", 0);
        assertEquals(Q1InitProvider.class.getName(), declared.name);
        // The app process starts: Android creates the providers its manifest declares.
        Robolectric.setupContentProvider(Q1InitProvider.class);

        assertNotNull(Q1InitProvider.context);
        assertSame(app, Q1InitProvider.context.getApplicationContext());
        String expected = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "q1_apm_log";
        assertEquals(expected, LogUtils.logDir);
        assertEquals(GlobalConfig.getConfigBean().logKey, LogUtils.PUB_KEY);
        // The folder exists only if start-up created it on disk, not just computed its path.
        assertTrue(new File(expected, "log/data").isDirectory());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(LifeCyclerCallback.AppInBackground);
        // The flag is checked after both onPause and onStop have run, in the order Android uses
        // when an Activity leaves the screen.
        controller.pause().stop();
        assertTrue("the lifecycle callbacks the provider registered saw the app go to the background",
                LifeCyclerCallback.AppInBackground);
        controller.start();
        assertFalse(LifeCyclerCallback.AppInBackground);
    }
}
