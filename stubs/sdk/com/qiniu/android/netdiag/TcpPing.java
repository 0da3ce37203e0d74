/* Stand-in for qiniu android-netdiag's TcpPing (com.qiniu.android.netdiag, the startBy... forms): opens count TCP
 * connections to the address on its own thread, times each with the JDK socket API, and reports the timings. */
package com.qiniu.android.netdiag;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpPing {
    private static final int DEFAULT_PORT = 80;
    private static final int TIMEOUT_MILLIS = 2000;

    public interface Callback {
        void complete(Result result);
    }

    public static class Result {
        public final String ip;
        public final int port;
        public final int maxTime;
        public final int minTime;
        public final int avgTime;
        public final int stddevTime;
        public final int count;
        public final int dropped;

        Result(String ip, int port, int maxTime, int minTime, int avgTime, int stddevTime, int count, int dropped) {
            this.ip = ip;
            this.port = port;
            this.maxTime = maxTime;
            this.minTime = minTime;
            this.avgTime = avgTime;
            this.stddevTime = stddevTime;
            this.count = count;
            this.dropped = dropped;
        }
    }

    public static void startByHost(final String host, final int count, final Output output, final Callback callback) {
        start(host, DEFAULT_PORT, count, output, callback);
    }

    public static void startByIp(final String ip, final int port, final int count, final Output output, final Callback callback) {
        start(ip, port, count, output, callback);
    }

    private static void start(final String address, final int port, final int count, final Output output, final Callback callback) {
        new Thread(() -> callback.complete(run(address, port, count, output)), "TcpPing").start();
    }

    private static Result run(String address, int port, int count, Output output) {
        String ip;
        try {
            ip = InetAddress.getByName(address).getHostAddress();
        } catch (Exception e) {
            output.write("unknown host " + address + ": " + e.getMessage());
            return new Result(address, port, 0, 0, 0, 0, count, count);
        }
        output.write("connect to " + ip + ":" + port);
        long[] times = new long[count];
        int connected = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MILLIS);
                times[connected++] = (System.nanoTime() - start) / 1000000;
                output.write("connected to " + ip + ":" + port + ", " + times[connected - 1] + "ms");
            } catch (Exception e) {
                output.write("connect failed to " + ip + ":" + port + ", " + e.getMessage());
            }
        }
        if (connected == 0) {
            return new Result(ip, port, 0, 0, 0, 0, count, count);
        }
        long min = Long.MAX_VALUE;
        long max = 0;
        long sum = 0;
        for (int i = 0; i < connected; i++) {
            min = Math.min(min, times[i]);
            max = Math.max(max, times[i]);
            sum += times[i];
        }
        double avg = (double) sum / connected;
        double squares = 0;
        for (int i = 0; i < connected; i++) {
            squares += (times[i] - avg) * (times[i] - avg);
        }
        int stddev = (int) Math.round(Math.sqrt(squares / connected));
        return new Result(ip, port, (int) max, (int) min, (int) Math.round(avg), stddev, count, count - connected);
    }
}
