/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): answers synchronously from its input. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
