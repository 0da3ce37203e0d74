/*
 * Runs the system ping binary against one host, gathers its standard output into a single string
 * for a callback, and parses the round-trip and packet-loss summary lines out of that text. The
 * parsers signal failure with -1 or null instead of throwing, and ping blocks the calling thread
 * until the process closes its output.
 */
package com.q1.sdk.apm.network.check;

import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.Exceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class PingUtils {
    static final String TAG = "Q1SDK_NET_CHECK";


    public static void ping(Callback callback, int pingTime, String ip) {
        // -c is the number of echo requests and -w is the overall deadline handed to ping, in seconds.
        String command = "/system/bin/ping -c " + pingTime + " -w " + "10 " + ip;
        LogUtils.i(TAG, "command: " + command);

        Process process = null;

        InputStream inputStream;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;
        StringBuilder sb;
        try {
            LogUtils.i(TAG, "command 0");
            process = Runtime.getRuntime().exec(command);
            LogUtils.i(TAG, "command 1");
            inputStream = process.getInputStream();

            LogUtils.i(TAG, "command 2");
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String str;
            sb = new StringBuilder();

            LogUtils.i(TAG, "command 3");

            // Reads until the process closes its output; each line is re-terminated with \n so the
            // parsers below can search across the joined text.
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str).append("\n");
            }

            LogUtils.i(TAG, "command 4");

            bufferedReader.close();
            inputStream.close();

            LogUtils.i(TAG, "command 5");

            String result = sb.toString();
            LogUtils.i(TAG, "onPingFinish: " + result);
            // The callback runs only on this success path; an IOException is logged and the
            // callback is never called.
            callback.onPingFinish(result);

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "IOException: " + Exceptions.cause(e));
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public interface Callback {
        void onPingFinish(String data);
    }

    /**
     * 获取最小时延、最大时延、平均时延
     */
    public static float[] minMaxAvgTime(String text) {
        float[] result = new float[4];

        try {
            // Skips the 16-character label plus three more characters, so for a line such as 'rtt
            // min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms' the substring begins at 1.2 and splits into
            // 1.2, 3.4, 5.6 and '0.7 ms'.
            String lastLine = text.substring(text.indexOf("min/avg/max/mdev") + 19);
            String[] times = lastLine.split("/");
            BigDecimal min = new BigDecimal(Float.parseFloat(times[0]));

            // Values go in field order: min, avg, max, then mdev, each rounded half-up to two
            // decimals through BigDecimal, with the ms unit stripped from the last field before
            // parsing.
            result[0] = min.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            result[1] = new BigDecimal(Float.parseFloat(times[1])).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            result[2] = new BigDecimal(Float.parseFloat(times[2])).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            result[3] = new BigDecimal(Float.parseFloat(times[3].replace("ms", "").trim())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "minMaxAvgTime(): " + Exceptions.cause(e));

            // Slots filled before the failure keep their values and every slot still at 0 becomes
            // -1, so a measured value of exactly 0 is also reported as -1.
            for (int i = 0; i < result.length; i++) {
                if (result[i] == 0) {
                    result[i] = -1;
                }
            }
        }
        LogUtils.i(TAG, "minMaxAvgTime(): result[0] " + result[0]);
        LogUtils.i(TAG, "minMaxAvgTime(): result[1] " + result[1]);
        LogUtils.i(TAG, "minMaxAvgTime(): result[2] " + result[2]);
        LogUtils.i(TAG, "minMaxAvgTime(): result[3] " + result[3]);
        return result;
    }

    /**
     * 从ping结果中获取丢包率
     */
    public static float getPacketLossFloat(String text) {
        String packetLoss = getPacketLoss(text);
        if (packetLoss != null) {
            try {
                // For ' 0% ' this strips the percent sign and parseFloat ignores the surrounding
                // spaces, returning 0.0; a null or unparsable loss gives -1.
                float pecentPacketLoss = Float.parseFloat(packetLoss.replace("%", ""));
                LogUtils.i(TAG, "getPacketLoss(), result: " + pecentPacketLoss);
                return pecentPacketLoss;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    public static String getPacketLoss(String text) {
        // Takes the text between "received," and "packet" in the ping statistics line
        if (text == null) {
            return null;
        }
        String packetLoss = null;
        String splitter = "received,";
        try {
            // Without 'received,' substring gets -1 and throws, caught below as a null return; '4
            // packets transmitted, 4 received, 0% packet loss' yields ' 0% '.
            String lastLine = text.substring(text.indexOf(splitter));
            int i = lastLine.indexOf("packet");
            packetLoss = lastLine.substring(splitter.length(), i);
            LogUtils.i(TAG, "getPacketLoss(), result: " + packetLoss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packetLoss;
    }


}
