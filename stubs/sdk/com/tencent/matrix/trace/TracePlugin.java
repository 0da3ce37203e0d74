/* Stand-in for Tencent Matrix's trace canary (com.tencent.matrix.trace): detects nothing by itself; the test hook
 * reportIssue makes the started trace plugin of the installed Matrix report an issue, as the canary does when it
 * finds one. An ANR issue (detail ANR or SIGNAL_ANR) is first dumped to the configured ANR trace file, where the
 * canary writes its traces. */
package com.tencent.matrix.trace;

import com.tencent.matrix.Matrix;
import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.config.TraceConfig;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TracePlugin extends Plugin {
    private final TraceConfig traceConfig;

    public TracePlugin(TraceConfig traceConfig) {
        this.traceConfig = traceConfig;
    }

    public TraceConfig getTraceConfig() {
        return traceConfig;
    }

    /** Test hook: the started trace plugin of the installed Matrix reports an issue with this tag and content. */
    public static void reportIssue(String tag, JSONObject content) {
        Matrix matrix = Matrix.with();
        if (matrix == null) {
            return;
        }
        for (Plugin plugin : matrix.getPlugins()) {
            if (!(plugin instanceof TracePlugin) || !plugin.isPluginStarted()) {
                continue;
            }
            String anrTracePath = ((TracePlugin) plugin).traceConfig.anrTracePath;
            String detail = content.optString("detail");
            if (("ANR".equals(detail) || "SIGNAL_ANR".equals(detail)) && anrTracePath != null) {
                try (OutputStream out = new FileOutputStream(anrTracePath)) {
                    out.write(content.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            plugin.onDetectIssue(new Issue(tag, content));
        }
    }
}
