/*
 * Contract for a device UUID and an emulator check.
 */
package com.q1.sdk.abroad.manager;

import java.util.UUID;

public interface DeviceManager {
    UUID getDeviceUuid();

    boolean isEmulator();
}
