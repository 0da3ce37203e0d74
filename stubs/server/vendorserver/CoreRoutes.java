/* Stand-in for the vendor server's SDK endpoints of the core: the V2 app settings, developer settings, texts,
 * server time, guest / third-party login (Twitter's user from its authorization code), token refresh and guest /
 * user bind (the BC start and login logs are ApmRoutes'). Settings and texts come from core-data.json beside this
 * file; accounts are kept in memory. Access tokens are JWTs (HS256) with the claims userId, isTry, isNewUser and
 * openInfo {userType, usertypelist}. */
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CoreRoutes {

    /** Bind answers: the platform account belongs to another user (the SDK then offers to force it). */
    public static final int CODE_ALREADY_BOUND = 6;
    /** Twitter's login sends the OAuth redirect's query (code=…&state=…) as token and no openId. */
    private static final String TYPE_TWITTER = "20";
    public static final int CODE_TOKEN_INVALID = 1001;
    public static final int CODE_SESSION_INVALID = 1002;

    private static final byte[] SECRET = "core-stand-in".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new Gson();

    /** One account: a guest of a device (uuid) until a platform account is bound. */
    public static class Account {
        public final String userId;
        public final String guestUuid;
        /** Bound platform accounts: userType → platform user id. */
        public final Map<String, String> bound = new LinkedHashMap<>();

        Account(String userId, String guestUuid) {
            this.userId = userId;
            this.guestUuid = guestUuid;
        }

        boolean isTry() {
            return guestUuid != null && bound.isEmpty();
        }
    }

    private final JsonObject data;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private int nextUserId = 100001;

    private CoreRoutes() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs", "server", "vendorserver", "core-data.json")),
                StandardCharsets.UTF_8);
        data = JsonParser.parseString(json).getAsJsonObject();
    }

    public static CoreRoutes register(VendorServer server) throws IOException {
        CoreRoutes core = new CoreRoutes();
        server.route("appsetting/v2", request -> core.appSetting());
        server.route("appsetting/developer", request -> core.developerSetting());
        server.route("appsetting/language", core::texts);
        server.route("accounts/action/guestlogin", core::guestLogin);
        server.route("accounts/action/thirdlogin", core::thirdLogin);
        server.route("tokens/action/refresh", core::refresh);
        server.route("accounts/action/guestbind", core::bind);
        server.route("accounts/action/userbind", core::bind);
        return core;
    }

    /** The account of a user id, or null. */
    public synchronized Account account(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private String appSetting() {
        JsonObject result = data.getAsJsonObject("appSetting").deepCopy();
        JsonObject extKeys = new JsonObject();
        extKeys.add("extConfig", result.remove("extKeys"));
        result.addProperty("extKeys", extKeys.toString());
        return ok(result);
    }

    private String developerSetting() {
        JsonObject result = data.getAsJsonObject("developerSetting").deepCopy();
        result.addProperty("customParams", result.remove("customParams").toString());
        return ok(result);
    }

    /** The texts of the request's Language (its part before '_'), English when there are none. */
    private String texts(VendorServer.Request request) {
        String language = String.valueOf(request.param("Language")).split("_")[0];
        JsonObject all = data.getAsJsonObject("texts");
        JsonObject texts = all.has(language) ? all.getAsJsonObject(language) : all.getAsJsonObject("en");
        JsonArray details = new JsonArray();
        for (Map.Entry<String, JsonElement> text : texts.getAsJsonObject("texts").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", text.getKey());
            item.add("value", text.getValue());
            details.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("version", texts.get("version"));
        result.add("multiLangConfigDetails", details);
        return ok(result);
    }

    /** The guest of the device (UUID); a device seen for the first time gets a new guest. */
    private synchronized String guestLogin(VendorServer.Request request) throws VendorServer.Refusal {
        String uuid = request.param("UUID");
        if (uuid == null || uuid.isEmpty()) {
            throw refusal(CODE_TOKEN_INVALID, "UUID missing");
        }
        for (Account account : accounts) {
            if (uuid.equals(account.guestUuid)) {
                return tokens(account, false);
            }
        }
        return tokens(newAccount(uuid), true);
    }

    /** The user the platform account (type, openId) belongs to; an unknown one registers a new user. */
    private synchronized String thirdLogin(VendorServer.Request request) throws VendorServer.Refusal {
        String type = request.param("type");
        String openId = request.param("openId");
        if (TYPE_TWITTER.equals(type) && isEmpty(openId)) {
            openId = twitterUser(request.param("token"));
        }
        if (isEmpty(request.param("token")) || isEmpty(type) || isEmpty(openId)) {
            throw refusal(CODE_TOKEN_INVALID, "token, type and openId are needed");
        }
        Account owner = owner(type, openId);
        if (owner != null) {
            return tokens(owner, false);
        }
        Account account = newAccount(null);
        account.bound.put(type, openId);
        return tokens(account, true);
    }

    private synchronized String refresh(VendorServer.Request request) throws VendorServer.Refusal {
        Account account = refreshTokens.remove(String.valueOf(request.param("refreshToken")));
        if (account == null) {
            throw refusal(CODE_TOKEN_INVALID, "unknown refresh token");
        }
        return tokens(account, false);
    }

    /** Binds (type, openId) to the user of the session; one bound to another user needs force. */
    private synchronized String bind(VendorServer.Request request) throws VendorServer.Refusal {
        Account account = accessTokens.get(String.valueOf(request.param("session")));
        if (account == null) {
            throw refusal(CODE_SESSION_INVALID, "not logged in");
        }
        String type = request.param("type");
        String openId = request.param("openId");
        if (isEmpty(request.param("token")) || isEmpty(type) || isEmpty(openId)) {
            throw refusal(CODE_TOKEN_INVALID, "token, type and openId are needed");
        }
        Account owner = owner(type, openId);
        if (owner != null && owner != account) {
            if (!"true".equals(request.param("force"))) {
                return "{\"code\":" + CODE_ALREADY_BOUND + ",\"message\":\"already bound to another user\"}";
            }
            owner.bound.remove(type);
        }
        account.bound.put(type, openId);
        JsonObject result = new JsonObject();
        result.addProperty("usertype", Integer.parseInt(type));
        return ok(result);
    }

    /** The Twitter user the redirect's authorization code stands for, or null without a code. */
    private static String twitterUser(String query) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith("code=") && pair.length() > 5) {
                return "twitter-" + pair.substring(5);
            }
        }
        return null;
    }

    private Account newAccount(String guestUuid) {
        Account account = new Account(String.valueOf(nextUserId++), guestUuid);
        accounts.add(account);
        return account;
    }

    private Account owner(String type, String openId) {
        for (Account account : accounts) {
            if (openId.equals(account.bound.get(type))) {
                return account;
            }
        }
        return null;
    }

    private String tokens(Account account, boolean isNewUser) {
        Map<String, Object> openInfo = new LinkedHashMap<>();
        openInfo.put("userType", account.bound.isEmpty() ? "guest" : account.bound.keySet().iterator().next());
        openInfo.put("usertypelist", String.join(",", new TreeSet<>(account.bound.keySet())));
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("userId", account.userId);
        claims.put("isTry", account.isTry() ? "1" : "0");
        claims.put("isNewUser", isNewUser ? "1" : "0");
        claims.put("openInfo", openInfo);
        long now = System.currentTimeMillis() / 1000;
        claims.put("iat", now);
        claims.put("exp", now + 7200);
        String accessToken = jwt(claims);
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account);
        refreshTokens.put(refreshToken, account);
        JsonObject result = new JsonObject();
        result.addProperty("accessToken", accessToken);
        result.addProperty("refreshToken", refreshToken);
        return ok(result);
    }

    private static String jwt(Map<String, Object> claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String content = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return content + "." + base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(Object result) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "ok");
        body.add("result", GSON.toJsonTree(result));
        return body.toString();
    }

    /** A V2 refusal: HTTP 400 whose body carries the code, as the SDK reads it. */
    private static VendorServer.Refusal refusal(int code, String message) {
        return new VendorServer.Refusal(400, "{\"code\":" + code + ",\"message\":\"" + message + "\"}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
