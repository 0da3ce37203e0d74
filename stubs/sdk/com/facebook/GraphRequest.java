/* Stand-in for the Facebook Android SDK (com.facebook): the /me request answers, on the main thread, the asked
 * fields (default id,name) of the token's local account; the email only when the token holds "email". An expired or
 * missing token answers a null object. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Makes no network request: the object is built at once from the token's local account,
     * whereas the Facebook SDK queries the Graph API in the background.
     */
    public void executeAsync() {
        final JSONObject object = answerMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null || accessToken.isExpired()) return null;
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", accessToken.getUserId());
                        break;
                    case "name":
                        me.put("name", accessToken.accountName);
                        break;
                    case "email":
                        if (accessToken.permissions.contains("email")) me.put("email", accessToken.accountEmail);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
