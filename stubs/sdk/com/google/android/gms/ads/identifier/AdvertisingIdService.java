/* Stand-in for the Google Play services advertising id service (action com.google.android.gms.ads.identifier.service.START,
 * interface com.google.android.gms.ads.identifier.internal.IAdvertisingIdService): a plain stand-in that answers the
 * device's advertising id (made once and kept in the service's preferences) and whether ad tracking is limited (no). */
package com.google.android.gms.ads.identifier;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Service {

    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != 1 && code != 2) {
                    return false;
                }
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(advertisingId());
                } else {
                    // Limited tracking is always reported off (0); Play services reports the
                    // user's setting.
                    reply.writeInt(0);
                }
                return true;
            }
        };
    }

    private String advertisingId() {
        SharedPreferences prefs = getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
