/*
 * Looks up the SDK's display texts. A shared map filled from server-sent entries is checked first,
 * and the app's string resources are the fallback, matched by resource entry name. Numbered texts
 * are named "text_" plus their number, and Google billing codes are mapped onto that numbering.
 * getTextToMultiLanguage pairs the player-facing text with the simplified Chinese resource text.
 */
package com.q1.sdk.abroad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.MultiLanguage;
import com.q1.sdk.abroad.entity.TextBean;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's texts: the server's language settings (loaded at start) replace the string resource of the same name.
 */
public class TextManager {

    /**
     * Keyed by resource entry name; a ConcurrentHashMap, so loading and lookups can run on
     * different threads without locking.
     */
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
                // Entries are only added or overwritten and never cleared, so a key missing from a
                // later list keeps its earlier value.
                sServerTexts.put(text.key, text.value);
            }
        }
        LogUtils.d("TextManager", "server texts loaded: " + sServerTexts.size());
    }

    public static String getTextByResId(int resId) {
        // The entry name of a resource such as R.string.foo is "foo", the same key the server
        // entries use.
        String name = Q1Sdk.sharedInstance().getContext().getResources().getResourceEntryName(resId);
        String text = sServerTexts.get(name);
        return text != null ? text : ResUtils.getString(resId);
    }

    public static String getTextByStrName(String name) {
        String text = sServerTexts.get(name);
        return text != null ? text : ResUtils.getStringValue(name);
    }

    /**
     * A numbered text (e.g. 31005, a cancelled payment), named "text_<number>": in the player's language (the
     * server's text first), and the Chinese resource text for the reports.
     */
    public static MultiLanguage getTextToMultiLanguage(int textId) {
        String name = "text_" + textId;
        return new MultiLanguage.Builder()
                .language(getTextByStrName(name))
                .languageToZN(chineseText(name))
                .build();
    }

    /**
     * The numbered text of a Google Play Billing response code: 31001 (-3) to 31012 (8), 31013 for any other.
     */
    public static int googleCodeToFormatCode(int googleCode) {
        if (googleCode >= -3 && googleCode <= 8) {
            // e.g. -3 gives 31001, 1 gives 31005 and 8 gives 31012; 9 or -4 fall through to 31013.
            return 31004 + googleCode;
        }
        return 31013;
    }

    public static String getTextByGoogleCode(int googleCode) {
        return getTextToMultiLanguage(googleCodeToFormatCode(googleCode)).getLanguage();
    }

    private static String chineseText(String name) {
        Context context = Q1Sdk.sharedInstance().getContext();
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId == 0) {
            return name;
        }
        // Works on a copy, so the app's own configuration keeps the player's locale; the derived
        // context then resolves the zh-CN resource.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
