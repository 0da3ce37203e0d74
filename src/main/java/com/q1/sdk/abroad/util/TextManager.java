package com.q1.sdk.abroad.util;

import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.TextBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's texts: the server's language settings (loaded at start) replace the string resource of the same name.
 */
public class TextManager {

    private static final Map<String, String> sServerTexts = new ConcurrentHashMap<>();

    /**
     * Keeps the server's texts; items without key or value are skipped.
     */
    public static void setTexts(List<TextBean> texts) {
        if (texts == null) {
            return;
        }
        for (TextBean text : texts) {
            if (!TextUtils.isEmpty(text.key) && !TextUtils.isEmpty(text.value)) {
                sServerTexts.put(text.key, text.value);
            }
        }
        LogUtils.d("TextManager", "server texts loaded: " + sServerTexts.size());
    }

    public static String getTextByResId(int resId) {
        String name = Q1Sdk.sharedInstance().getContext().getResources().getResourceEntryName(resId);
        String text = sServerTexts.get(name);
        return text != null ? text : ResUtils.getString(resId);
    }

    public static String getTextByStrName(String name) {
        String text = sServerTexts.get(name);
        return text != null ? text : ResUtils.getStringValue(name);
    }
}
