/*
 * Checks the device identity the SDK sets up at start: the device UUID and the Google advertising
 * id. Before TestGame.start it installs a Play Store package and maps the advertising id service
 * intent to an AdvertisingIdService double, so the SDK's id lookup has a service to bind to. The
 * UUID must be the same across calls, from a new DeviceManagerImpl and through Q1Sdk.getUuid. The
 * advertising id must end up both in googleIdManager and in the gms_advertising_id preferences,
 * followed by a getAdidSuc event.
 */
package com.q1.sdk.abroad.manager;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.impl.DeviceManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    @Test
    public void theDeviceUuidStaysTheSameAndTheAdvertisingIdIsReadAndSaved() throws Exception {
        // a device with the Play Store and the Play services advertising id service
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        AdvertisingIdService service = Robolectric.setupService(AdvertisingIdService.class);
        // Maps the explicit START intent to the double's binder, so a bindService with that intent
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()), service.onBind(bind));

        TestGame.start();
        Q1Sdk sdk = Q1Sdk.sharedInstance();

        DeviceManager deviceManager = (DeviceManager) sdk.getManager("deviceManager");
        UUID uuid = deviceManager.getDeviceUuid();
        assertEquals(uuid, deviceManager.getDeviceUuid());
        // A new DeviceManagerImpl returns the same UUID, so the value is stored and not only kept
        // by one instance.
        assertEquals(uuid, new DeviceManagerImpl().getDeviceUuid());
        assertEquals(uuid.toString(), sdk.getUuid());

        GoogleIdManager googleIdManager = (GoogleIdManager) sdk.getManager("googleIdManager");
        // The saved id must equal googleIdManager's value; the "?" default keeps a missing
        // preference from passing as an id.
        await("the advertising id", () -> app.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE)
                .getString("id", "?").equals(googleIdManager.getGoogleId()));
        // The event is checked separately because it can arrive after the id is saved.
        await("getAdidSuc", () -> lastEvent(TestGame.thinkingSdk(), "getAdidSuc") != null);
    }
}
