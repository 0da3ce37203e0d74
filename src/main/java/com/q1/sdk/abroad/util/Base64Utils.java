/*
 * Converts strings to and from Base64 without line breaks. On failure each method logs and returns
 * the input unchanged, or "" when the input is null or empty.
 */
package com.q1.sdk.abroad.util;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Utils {

    public static String decodeToString(String content) {
        try {
            // Decoded bytes become a String in the platform default charset, while encoding uses
            // UTF-8.
            return new String(Base64.decode(content, Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtils.e("开发者提示", "Base64 解密失败, content = " + content + ", errorMsg = " + e.getMessage());
            return TextUtils.isEmpty(content) ? "" : content;
        }
    }

    public static String encodeToString(String content) {
        try {
            return Base64.encodeToString(content.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("开发者提示", "Base64 加密失败, content = " + content + ", errorMsg = " + e.getMessage());
            return TextUtils.isEmpty(content) ? "" : content;
        }
    }
}
