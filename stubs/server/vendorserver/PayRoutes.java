/* Stand-in for the vendor server's payment endpoints: the order (MOrderAdd: a new 19-digit SDK order id for the
 * game's order), the store confirms (Google Play, subscription, ONE store, Huawei: the signature must be the store's
 * over the purchase data, and the purchase must name an order made here, for its product, user and role; a Google
 * in-app purchase accepted is consumed at the store), and the Catappult pay URL of an order. Orders are kept in
 * memory; V1 answers, code 1 is success. */
package vendorserver;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes {

    /** The game's order number was ordered before. */
    public static final int CODE_ORDER_EXISTS = 4;
    public static final int CODE_PARAMS = 2;
    public static final int CODE_ORDER_UNKNOWN = -105;
    public static final int CODE_SIGNATURE = -110;
    public static final int CODE_MISMATCH = -111;

    /** One order: what the game asked for, and the purchase that paid it once confirmed. */
    public static class Order {
        public final String orderId;
        public final int payType;
        public final String userId;
        public final String roleId;
        public final String money;
        public final String orderItem;
        public final String orderNo;
        public final String currencyType;
        public volatile String confirmedBy;
        public volatile String confirmedPurchase;

        Order(String orderId, VendorServer.Request request) {
            this.orderId = orderId;
            this.payType = Integer.parseInt(request.param("PayType"));
            this.userId = request.param("UserID");
            this.roleId = request.param("ActorID");
            this.money = request.param("Money");
            this.orderItem = request.param("OrderItem");
            this.orderNo = request.param("OrderNO");
            this.currencyType = request.param("CurrencyType");
        }

        /** The product id: the last '*' part of the order item. */
        public String productId() {
            String[] parts = orderItem.split("\\*");
            return parts[parts.length - 1];
        }
    }

    private static final Map<Integer, PayRoutes> BY_PORT = new ConcurrentHashMap<>();

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long lastOrderId;
    private boolean refuseConfirms;
    private String orderRefusal;

    public static PayRoutes register(VendorServer server) {
        PayRoutes pay = new PayRoutes();
        server.route("MOrderAdd", pay::order);
        server.route("GooglePlay/PayOrderConfirmV2", request -> pay.confirm(request, "google", 0, 1, 6));
        server.route("GooglePlay/SubOrderConfirm", request -> pay.confirm(request, "google", 6, 1));
        server.route("OneStore/PayOrderConfirm", request -> pay.confirm(request, "onestore", 2));
        server.route("HuaWei/PayOrderConfirm", request -> pay.confirm(request, "huawei", 4));
        server.route("Catappult/GenerateUrl", pay::payUrl);
        BY_PORT.put(server.port(), pay);
        return pay;
    }

    /** The payment endpoints of that server. */
    public static PayRoutes of(VendorServer server) {
        return BY_PORT.get(server.port());
    }

    /** Test hook: while set, every order is refused (code 2) with this message. */
    public synchronized void setOrderRefusal(String message) {
        orderRefusal = message;
    }

    /** Test hook: while set, every confirm is answered 503 (the server is unavailable). */
    public synchronized void setRefuseConfirms(boolean refuse) {
        refuseConfirms = refuse;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** The order made for the game's order number, or null. */
    public synchronized Order orderOfGameOrder(String orderNo) {
        for (Order order : orders.values()) {
            if (order.orderNo.equals(orderNo)) {
                return order;
            }
        }
        return null;
    }

    private synchronized String order(VendorServer.Request request) {
        if (orderRefusal != null) {
            return answer(CODE_PARAMS, orderRefusal, null);
        }
        for (String name : new String[]{"PayType", "UserID", "ActorID", "OrderItem", "OrderNO", "OrderSign", "CurrencyType"}) {
            if (isEmpty(request.param(name))) {
                return answer(CODE_PARAMS, name + " is missing", null);
            }
        }
        if (orderOfGameOrder(request.param("OrderNO")) != null) {
            return answer(CODE_ORDER_EXISTS, "order " + request.param("OrderNO") + " exists", null);
        }
        // 13 digits of time and 6 of sequence: always 19 digits, always increasing.
        long id = Math.max(System.currentTimeMillis() * 1_000_000L, lastOrderId + 1);
        lastOrderId = id;
        Order order = new Order(String.valueOf(id), request);
        orders.put(order.orderId, order);
        JsonObject extra = new JsonObject();
        extra.addProperty("orderid", order.orderId);
        return answer(1, "ok", extra);
    }

    /**
     * Checks a store purchase: the store's signature over it, the order it names (its developer payload's orderId, or
     * that of the purchase data's payload), the pay type of the order, and its product, user and role.
     */
    private synchronized String confirm(VendorServer.Request request, String store, int... payTypes) throws Exception {
        if (refuseConfirms) {
            throw new VendorServer.Refusal(503, "{\"code\":503,\"message\":\"unavailable\"}");
        }
        String purchaseData = request.param("purchaseData");
        String signature = request.param("signature");
        if (isEmpty(purchaseData) || isEmpty(signature)) {
            return answer(CODE_PARAMS, "purchaseData and signature are needed", null);
        }
        JsonObject purchase = JsonParser.parseString(purchaseData).getAsJsonObject();
        if (!signature.equals(storeSignature(store, purchase, purchaseData))) {
            return answer(CODE_SIGNATURE, "signature does not match the purchase data", null);
        }
        JsonObject payload = json(request.param("developerPayload"));
        if (payload == null || !payload.has("orderId")) {
            payload = json(string(purchase, "developerPayload"));
        }
        String orderId = payload == null ? null : string(payload, "orderId");
        Order order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return answer(CODE_ORDER_UNKNOWN, "no order " + orderId, null);
        }
        boolean typeMatches = false;
        for (int payType : payTypes) {
            typeMatches |= order.payType == payType;
        }
        if (!typeMatches || !order.productId().equals(string(purchase, "productId"))
                || !order.userId.equals(string(payload, "userid")) || !order.roleId.equals(string(payload, "actorid"))) {
            return answer(CODE_MISMATCH, "the purchase is not the one of order " + orderId, null);
        }
        if (order.confirmedPurchase != null && !order.confirmedPurchase.equals(purchaseData)) {
            return answer(CODE_MISMATCH, "order " + orderId + " was paid by another purchase", null);
        }
        order.confirmedBy = request.path.substring(request.path.lastIndexOf('/', request.path.lastIndexOf('/') - 1) + 1);
        order.confirmedPurchase = purchaseData;
        if ("google".equals(store)) {
            // a Google purchase accepted is consumed at the store (an in-app one; a subscription stays)
            BillingClient.consumeFromServer(string(purchase, "purchaseToken"));
        }
        return answer(1, "ok", null);
    }

    private synchronized String payUrl(VendorServer.Request request) {
        Order order = orders.get(request.param("orderId"));
        if (order == null) {
            return answer(CODE_ORDER_UNKNOWN, "no order " + request.param("orderId"), null);
        }
        if (!order.productId().equals(request.param("goodsId")) || !order.userId.equals(request.param("userId"))) {
            return answer(CODE_MISMATCH, "goods or user are not those of order " + order.orderId, null);
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("url", "https://wallet.catappult.example/pay?product=" + request.param("goodsId")
                + "&value=" + request.param("money") + "&currency=" + request.param("currencyType")
                + "&domain=" + request.param("packageName") + "&reference=" + order.orderId);
        return answer(1, "ok", extra);
    }

    /** The stand-in stores sign with SHA-256: Google and Huawei over the purchase data, ONE store over its fields. */
    private static String storeSignature(String store, JsonObject purchase, String purchaseData) throws Exception {
        String signed = purchaseData;
        if ("onestore".equals(store)) {
            signed = string(purchase, "orderId") + "|" + string(purchase, "packageName") + "|"
                    + string(purchase, "productId") + "|" + string(purchase, "purchaseTime") + "|"
                    + string(purchase, "purchaseId") + "|" + string(purchase, "developerPayload");
        }
        // Here the signature is a keyless SHA-256 digest of the signed text, in Base64. Google
        // Play and Huawei instead sign purchase data with RSA, and a server checks that signature
        // against the app's public key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static String answer(int code, String message, JsonObject extra) {
        JsonObject body = extra == null ? new JsonObject() : extra;
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
