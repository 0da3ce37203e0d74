/* Stand-in for ONE store IAP (com.gaa.sdk.iap): the client connects (login needed, 10, while the user is signed
 * out of the GaaSignInClient stand-in) and a test can make its service be lost; a purchase flow ends user-cancelled (1)
 * with no purchase unless a test called setNextPurchasePaid(true), then the listener gets a purchase built
 * from the flow's product and payload. Purchases made and not consumed are returned by queryPurchasesAsync.
 * Listeners are called on the main looper. */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final int RESULT_NEED_LOGIN = 10;

    // Purchases made and not consumed, keyed by purchase id; shared by every client.
    private static final Map<String, PurchaseData> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;
    private static int purchaseCount;
    // The last client that connected, and the listener it connected with.
    private static PurchaseClient lastConnected;

    /** Test hook: the next purchase flow ends paid (true) or cancelled; it is reset by that flow. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: the store service of the last connected client is lost; its listener is told. */
    public static void disconnectService() {
        final PurchaseClient client = lastConnected;
        post(new Runnable() {
            @Override
            public void run() {
                client.connected = false;
                client.stateListener.onServiceDisconnected();
            }
        });
    }

    /** Test hook: forgets purchases, the paid flag, the last client and the sign-in state. */
    public static void reset() {
        owned.clear();
        nextPurchasePaid = false;
        purchaseCount = 0;
        lastConnected = null;
        com.gaa.sdk.auth.GaaSignInClient.reset();
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;
    private PurchaseClientStateListener stateListener;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }

    public void startConnection(final PurchaseClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!com.gaa.sdk.auth.GaaSignInClient.isSignedIn()) {
                    stateListener.onSetupFinished(new IapResult(RESULT_NEED_LOGIN, "login needed"));
                    return;
                }
                connected = true;
                PurchaseClient.this.stateListener = stateListener;
                lastConnected = PurchaseClient.this;
                stateListener.onSetupFinished(new IapResult(RESULT_OK, "ok"));
            }
        });
    }

    /** Answers at once whether the flow opened; its outcome goes to the PurchasesUpdatedListener. */
    public IapResult launchPurchaseFlow(Activity activity, final PurchaseFlowParams params) {
        // No payment screen is shown, where the SDK opens the store's; the outcome comes only from
        // owned purchases and setNextPurchasePaid.
        if (!connected) {
            return new IapResult(RESULT_SERVICE_UNAVAILABLE, "service not connected");
        }
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        final String packageName = activity.getPackageName();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                for (PurchaseData purchase : owned.values()) {
                    if (purchase.getProductId().equals(params.getProductId())) {
                        listener.onPurchasesUpdated(new IapResult(RESULT_ITEM_ALREADY_OWNED, "item already owned"), null);
                        return;
                    }
                }
                if (!paid) {
                    listener.onPurchasesUpdated(new IapResult(RESULT_USER_CANCELED, "user canceled"), null);
                    return;
                }
                PurchaseData purchase = newPurchase(packageName, params);
                owned.put(purchase.getPurchaseId(), purchase);
                listener.onPurchasesUpdated(new IapResult(RESULT_OK, "ok"), Collections.singletonList(purchase));
            }
        });
        return new IapResult(RESULT_OK, "ok");
    }

    public void queryPurchasesAsync(final String productType, final QueryPurchasesListener queryListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    queryListener.onPurchasesResponse(new IapResult(RESULT_SERVICE_UNAVAILABLE, "service not connected"), null);
                    return;
                }
                List<PurchaseData> list = new ArrayList<>();
                for (PurchaseData purchase : owned.values()) {
                    if (purchase.getProductType().equals(productType)) {
                        list.add(purchase);
                    }
                }
                queryListener.onPurchasesResponse(new IapResult(RESULT_OK, "ok"), list);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeListener consumeListener) {
        post(new Runnable() {
            @Override
            public void run() {
                PurchaseData purchase = params.getPurchaseData();
                if (!connected) {
                    consumeListener.onConsumeResponse(new IapResult(RESULT_SERVICE_UNAVAILABLE, "service not connected"), purchase);
                } else if (purchase == null || owned.remove(purchase.getPurchaseId()) == null) {
                    consumeListener.onConsumeResponse(new IapResult(RESULT_ITEM_NOT_OWNED, "item not owned"), purchase);
                } else {
                    consumeListener.onConsumeResponse(new IapResult(RESULT_OK, "ok"), purchase);
                }
            }
        });
    }

    private static PurchaseData newPurchase(String packageName, PurchaseFlowParams params) {
        // In the SDK the store issues the ids, time and signature; here they come from a SHA-256
        // digest of package, product, payload and a running count: the order id takes its first 16
        // decimal digits (zero-padded when shorter), the purchase id its first 32 hex digits, and
        // the signature is a Base64 SHA-256 of the joined fields, not a store-key signature.
        purchaseCount++;
        long purchaseTime = System.currentTimeMillis();
        byte[] seed = sha256(packageName + "|" + params.getProductId() + "|" + params.getDeveloperPayload() + "|" + purchaseCount);
        String digits = new BigInteger(1, seed).toString() + "0000000000000000";
        String orderId = "ONESTORE7_" + digits.substring(0, 16);
        String purchaseId = String.format("%064x", new BigInteger(1, seed)).substring(0, 32);
        String signed = orderId + "|" + packageName + "|" + params.getProductId() + "|" + purchaseTime + "|"
                + purchaseId + "|" + params.getDeveloperPayload();
        String signature = Base64.encodeToString(sha256(signed), Base64.NO_WRAP);
        return new PurchaseData(orderId, packageName, params.getProductId(), params.getProductType(), purchaseTime,
                purchaseId, params.getDeveloperPayload(), signature);
    }

    private static byte[] sha256(String data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
