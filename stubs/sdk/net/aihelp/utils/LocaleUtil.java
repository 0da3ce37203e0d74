/* Stand-in for the AIHelp customer-support SDK (net.aihelp): turns a Java locale string into the language code
 * the SDK takes: the language alone ("en_US" -> "en"), Chinese with its script region ("zh_CN" -> "zh-CN",
 * "zh_TW"/"zh_HK" -> "zh-TW"), and Java's old codes renamed ("in" -> "id", "iw" -> "he"). */
package net.aihelp.utils;

import java.util.Locale;

public class LocaleUtil {

    public static String getFormatLanguage(String locale) {
        if (locale == null || locale.isEmpty()) {
            return "en";
        }
        String[] parts = locale.split("[_-]");
        String language = parts[0].toLowerCase(Locale.ROOT);
        String region = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
        switch (language) {
            case "zh":
                return "TW".equals(region) || "HK".equals(region) || "MO".equals(region) ? "zh-TW" : "zh-CN";
            case "in":
                return "id";
            case "iw":
                return "he";
            default:
                return language;
        }
    }
}
