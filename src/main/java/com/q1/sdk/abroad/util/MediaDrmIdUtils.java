/*
 * Produces a device identifier from the DRM system's deviceUniqueId property. The raw bytes are
 * hashed with SHA-256 and returned as 64 uppercase hex characters, or as "" when any step throws.
 */
package com.q1.sdk.abroad.util;

import android.annotation.SuppressLint;
import android.media.MediaDrm;
import android.os.Build;

import java.security.MessageDigest;
import java.util.UUID;

public class MediaDrmIdUtils {

    // Widevine DRM 方案 UUID
    private static final Long mostSigBits = -1301668207276963122L;
    private static final Long leastSigBits = -6645017420763422227L;

    @SuppressLint("NewApi")
    public static String getDrmId() {
        UUID WIDEVINE_UUID = new UUID(mostSigBits, leastSigBits);
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] widevineId = mediaDrm.getPropertyByteArray("deviceUniqueId");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(widevineId);
            return bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // MediaDrm.close() exists only from API 28 (P); older releases free the object with
            // release() instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mediaDrm != null) {
                    mediaDrm.close();
                }
            } else {
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }
        return "";
    }

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Example: the byte 0xA7 (-89 signed) becomes c = 167. Its high nibble 10 picks 'A' and its
     * low nibble 7 picks '7', giving "A7".
     */
    private static String bytesToHex(byte[] data) {
        char[] hexChars = new char[data.length * 2]; //每个字节2个16进制数
        for (int j = 0; j < data.length; j++) {
            int c = data[j] & 0xFF; //byte是有符号数，需要&0xFF转成无符号数，否则会造成数组越界
            hexChars[j * 2] = HEX_ARRAY[c >>> 4]; // >>>表示无符号右移，即左侧补0，相当于除以16
            hexChars[j * 2 + 1] = HEX_ARRAY[c & 0xF]; // &0xF取低4位，在HEX_ARRAY中取值
        }
        return new String(hexChars);
    }
}
