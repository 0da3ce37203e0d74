/* Stand-in for qiniu android-netdiag's TraceRoute (com.qiniu.android.netdiag, the startByIp form): probes the address
 * with rising TTLs through the JDK's InetAddress.isReachable; every hop short of the target is reported as "*" (the
 * JDK does not tell the address that answered), the target's hop with its time. At most 30 hops. */
package com.qiniu.android.netdiag;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class TraceRoute {
    private static final int MAX_HOPS = 30;
    private static final int TIMEOUT_MILLIS = 1000;

    public interface Callback {
        void complete(Result result);
    }

    public static class Result {
        public final String ip;
        private final List<String> lines;

        Result(String ip, List<String> lines) {
            this.ip = ip;
            this.lines = lines;
        }

        /** The hops, one per ';'-separated entry, e.g. "1 *;2 10.0.0.1 3ms". */
        public String content() {
            return String.join(";", lines);
        }
    }

    public static void startByIp(final String ip, final Output output, final Callback callback) {
        new Thread(() -> callback.complete(run(ip, output)), "TraceRoute").start();
    }

    private static Result run(String ip, Output output) {
        List<String> lines = new ArrayList<>();
        InetAddress target;
        try {
            target = InetAddress.getByName(ip);
        } catch (Exception e) {
            output.write("unknown host " + ip);
            return new Result(ip, lines);
        }
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            long start = System.nanoTime();
            boolean reached;
            try {
                reached = target.isReachable(null, ttl, TIMEOUT_MILLIS);
            } catch (Exception e) {
                reached = false;
            }
            String line = reached
                    ? ttl + " " + target.getHostAddress() + " " + (System.nanoTime() - start) / 1000000 + "ms"
                    : ttl + " *";
            lines.add(line);
            output.write(line);
            if (reached) {
                break;
            }
        }
        return new Result(ip, lines);
    }
}
