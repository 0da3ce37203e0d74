/*
 * Decodes a JWT without checking its signature. The constructor splits the token on dots,
 * Base64url-decodes the first two segments, and reads the header's alg and typ fields and every
 * payload member into a map of Claim objects. The third segment is kept as raw signature text. A
 * wrong segment count, bad Base64 or empty decoded JSON throws a RuntimeException from the
 * constructor. Malformed JSON inside a segment is only logged and leaves the header or payload
 * partly filled.
 */
package com.q1.sdk.abroad.jwt;

import android.util.Base64;

import com.q1.sdk.abroad.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtDecoder {

    private static final String ENCODING_UTF_8 = "UTF-8";
    private final String token;

    private HeadEntity header;
    private JwtEntity payload;
    private String signature;


    /**
     * decode runs before token is assigned, so a malformed token throws here and no decoder object
     * is returned.
     */
    public JwtDecoder(String jwtToken) {
        decode(jwtToken);
        this.token = jwtToken;
    }

    private void decode(String token) {
        String[] parts = splitToken(token);
        // Segment 0 is the header and segment 1 the payload, and each is decoded to a UTF-8 string
        // before parsing.
        parseHeaderJson(base64Decode(parts[0]));
        parsePayloadJson(base64Decode(parts[1]));
        signature = parts[2];
    }

    private void parseHeaderJson(String headerJsonStr) {
        if (headerJsonStr == null || "".equals(headerJsonStr)) {
            throw new RuntimeException("header json string is null");
        }
        header = parseHeader(headerJsonStr);
    }

    /**
     * getString throws when alg or typ is absent or null. The exception is printed and the entity
     * is returned with only the fields set before the failure, so a missing alg leaves both fields
     * unset.
     */
    private HeadEntity parseHeader(String headerJsonStr) {
        HeadEntity headerEntity = new HeadEntity();
        try {
            JSONObject header = new JSONObject(headerJsonStr);
            headerEntity.setAlg(header.getString("alg"));
            headerEntity.setTyp(header.getString("typ"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerEntity;
    }

    private void parsePayloadJson(String payloadJsonStr) {
        if (payloadJsonStr == null || "".equals(payloadJsonStr)) {
            throw new RuntimeException("payload json string is null");
        }
        payload = parsePayload(payloadJsonStr);
    }

    private JwtEntity parsePayload(String payloadJsonStr) {
        Map<String, Claim> tree = new HashMap<>();
        JwtEntity jwtEntity = new JwtEntity(tree);
        try {
            JSONObject json = new JSONObject(payloadJsonStr);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!json.has(key)) {
                    continue;
                }
                // Values keep their org.json types, such as String, Integer, Long, Double,
                // Boolean, JSONObject, JSONArray or JSONObject.NULL, and Claim later converts them
                // through their string form.
                Object value = json.get(key);
                tree.put(key, new Claim(value));
            }
        } catch (JSONException e) {
            LogUtils.d("parsePayload failed");
        }
        return jwtEntity;
    }

    /**
     * String.split drops trailing empty strings, so "h.p." yields two parts, and the endsWith
     * check restores the empty third part. "h.p" with no trailing dot still yields two parts and
     * is rejected below, as is "h.p.s.x" with four.
     */
    private String[] splitToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 2 && token.endsWith(".")) {
            //A token ending with '.' has an empty signature.
            parts = new String[]{parts[0], parts[1], ""};
        }
        if (parts.length != 3) {
            throw new RuntimeException(String.format("The token was expected to have 3 parts, but got %s.", parts.length));
        }
        return parts;
    }

    private String base64Decode(String string) {
        try {
            // URL_SAFE decodes the '-' and '_' alphabet that JWT segments use, and NO_PADDING
            // accepts segments without trailing '=' signs.
            byte[] decoded = Base64.decode(string, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new String(decoded, ENCODING_UTF_8);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Received bytes didn't correspond to a valid Base64 encoded string.", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Device doesn't support UTF-8 charset encoding.", e);
        }
    }

    public String getToken() {
        return token;
    }

    public HeadEntity getHeader() {
        return header;
    }

    /**
     * Returns Claim("") rather than null for an absent claim, so asString gives an empty string
     * and asInt throws NumberFormatException.
     */
    public Claim getPayload(String name) {
        return payload.getForName(name);
    }

    public String getSignature() {
        return signature;
    }
}
