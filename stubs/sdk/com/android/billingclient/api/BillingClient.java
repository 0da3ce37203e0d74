/* Stand-in for Google Play Billing (com.android.billingclient.api): the client connects, answers product
 * queries with the products a test or run registered (addProduct; unknown ids are not found), and a billing
 * flow ends USER_CANCELED with no purchase unless a test called setNextPurchasePaid(true). A paid flow gives
 * a purchase built from the launched product and the ids set on the flow; it is returned by
 * queryPurchasesAsync until consumed. Listeners are called on the main looper, as the real library does. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    // The store side, shared by every client: registered products, and purchases made and not consumed
    // (keyed by purchase token, with their product type).
    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedType = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;
    private static int purchaseCount;

    /** Test hook: a product the store knows, returned by both product queries for its id and type. */
    public static void addProduct(String productId, String productType, String title, String description,
                                  long priceAmountMicros, String priceCurrencyCode) {
        products.put(productId, new Product(productId, productType, title, description, priceAmountMicros, priceCurrencyCode));
    }

    /** Test hook: the next billing flow ends paid (true) or cancelled; it is reset by that flow. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: forgets products, purchases and the paid flag. */
    public static void reset() {
        products.clear();
        owned.clear();
        ownedType.clear();
        nextPurchasePaid = false;
        purchaseCount = 0;
    }

    /**
     * The store's server side, which a vendor server calls once it has credited a purchase: an owned in-app
     * purchase is consumed (a subscription stays owned). Run on the main looper, with the clients' calls.
     */
    public static void consumeFromServer(final String purchaseToken) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ProductType.INAPP.equals(ownedType.get(purchaseToken))) {
                    owned.remove(purchaseToken);
                    ownedType.remove(purchaseToken);
                }
            }
        });
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the Play Billing library needs it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub does nothing here, and no purchase it makes is ever pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds even with no listener or without enablePendingPurchases; the Play
         * Billing builder throws IllegalArgumentException in those cases. With no listener, every
         * flow outcome here is dropped.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Connection always succeeds in this stub, and onBillingServiceDisconnected is
                // never called; with Google Play, setup can fail, for example with
                // BILLING_UNAVAILABLE, or the connection can drop later.
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Any feature counts as supported once connected; Play answers FEATURE_NOT_SUPPORTED for
        // features the device's Play Store lacks.
        return ready ? result(BillingResponseCode.OK, "") : disconnected();
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
                    return;
                }
                List<Purchase> list = new ArrayList<>();
                for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                    if (ownedType.get(entry.getKey()).equals(params.getProductType())) {
                        list.add(entry.getValue());
                    }
                }
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onAcknowledgePurchaseResponse(disconnected());
                    return;
                }
                Purchase purchase = owned.get(params.getPurchaseToken());
                if (purchase == null) {
                    responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
                    return;
                }
                try {
                    String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
                    owned.put(params.getPurchaseToken(), new Purchase(json, sign(json)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                String token = params.getPurchaseToken();
                if (!ready) {
                    responseListener.onConsumeResponse(disconnected(), token);
                } else if (owned.remove(token) == null) {
                    responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), token);
                } else {
                    ownedType.remove(token);
                    responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
                }
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onSkuDetailsResponse(disconnected(), new ArrayList<SkuDetails>());
                    return;
                }
                List<SkuDetails> list = new ArrayList<>();
                for (String sku : params.getSkus()) {
                    Product p = products.get(sku);
                    if (p != null && p.type.equals(params.getType())) {
                        list.add(new SkuDetails(p.id, p.type, p.title, p.description, p.formattedPrice(), p.micros, p.currency));
                    }
                }
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
                    return;
                }
                List<ProductDetails> list = new ArrayList<>();
                for (QueryProductDetailsParams.Product product : params.getProducts()) {
                    Product p = products.get(product.getProductId());
                    if (p != null && p.type.equals(product.getProductType())) {
                        list.add(new ProductDetails(p.id, p.type, p.title, p.description, p.micros, p.currency, p.formattedPrice()));
                    }
                }
                responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /** Answers OK when the flow opens; its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final String productId;
        final String productType;
        if (params.getSkuDetails() != null) {
            productId = params.getSkuDetails().getSku();
            productType = params.getSkuDetails().getType();
        } else if (params.getProductDetailsParamsList() != null && !params.getProductDetailsParamsList().isEmpty()) {
            ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
            productId = details.getProductId();
            productType = details.getProductType();
        } else {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product in BillingFlowParams");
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
                for (Purchase purchase : owned.values()) {
                    if (purchase.getProducts().contains(productId)) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
                        return;
                    }
                }
                if (!paid) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                    return;
                }
                Purchase purchase = newPurchase(packageName, productId, params);
                owned.put(purchase.getPurchaseToken(), purchase);
                ownedType.put(purchase.getPurchaseToken(), productType);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase newPurchase(String packageName, String productId, BillingFlowParams params) {
        purchaseCount++;
        byte[] seed = sha256(productId + "|" + params.getObfuscatedAccountId() + "|"
                + params.getObfuscatedProfileId() + "|" + purchaseCount);
        String token = String.format("%064x", new BigInteger(1, seed));
        String digits = new BigInteger(1, seed).toString() + "00000000000000000";
        String orderId = "GPA." + digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-"
                + digits.substring(8, 12) + "-" + digits.substring(12, 17);
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            if (params.getObfuscatedProfileId() != null) {
                json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            }
            String originalJson = json.toString();
            return new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signature is a Base64 SHA-256 digest of the JSON, not the RSA signature Play makes, so a
     * check against the app's Play license public key fails for these purchases.
     */
    private static String sign(String data) {
        return Base64.encodeToString(sha256(data), Base64.NO_WRAP);
    }

    private static byte[] sha256(String data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Product {
        final String id;
        final String type;
        final String title;
        final String description;
        final long micros;
        final String currency;

        Product(String id, String type, String title, String description, long micros, String currency) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.description = description;
            this.micros = micros;
            this.currency = currency;
        }

        String formattedPrice() {
            try {
                // Prices always use US formatting here, so 1990000 micros in USD gives $1.99; Play
                // formats the price for the user's country instead.
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(currency));
                return format.format(micros / 1_000_000d);
            } catch (RuntimeException e) {
                return currency + " " + micros / 1_000_000d;
            }
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
