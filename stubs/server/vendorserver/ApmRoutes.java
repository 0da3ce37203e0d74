/* Stand-in for the vendor server's APM endpoints: the APM config (from apm-config.json beside this file), the
 * server's log-upload tasks (registered by tests), upload records, task status, file upload, server time, and the
 * BC start and login logs, whose Sign it checks. Uploaded files, records and tasks are kept in memory. */
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApmRoutes {
    /** The key the SDK signs BC logs with in a debug build (the server stand-in serves the debug hosts). */
    static final String DEBUG_APP_LOG_KEY = "YOUR_DEBUG_APP_LOG_KEY";
    static final String FILE_HOST = "http://files.test.vendor.example/apm/";

    private static final Gson GSON = new Gson();
    private static final Map<VendorServer, ApmRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** A log-upload task: the logs of one device (uuid) from startTime to endTime (seconds); status 0 open, 1 done, 2 failed. */
    public static class LogUploadTask {
        public final long taskId;
        public final String uuid;
        public final long startTime;
        public final long endTime;
        public volatile int status;
        public volatile String message;

        LogUploadTask(long taskId, String uuid, long startTime, long endTime) {
            this.taskId = taskId;
            this.uuid = uuid;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    private final JsonObject config;
    private final Map<Long, LogUploadTask> tasks = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Map<String, String>> uploadRecords = new ArrayList<>();
    private long nextTaskId = 1;

    private ApmRoutes() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs", "server", "vendorserver", "apm-config.json")),
                StandardCharsets.UTF_8);
        config = JsonParser.parseString(json).getAsJsonObject();
    }

    public static ApmRoutes register(VendorServer server) throws IOException {
        ApmRoutes apm = new ApmRoutes();
        BY_SERVER.put(server, apm);
        server.route("apm/config", apm::config);
        server.route("apm/task", apm::queryTasks);
        server.route("apm/upload", apm::addUploadRecord);
        server.route("apm/status", apm::updateTaskStatus);
        server.route("apm/file", apm::uploadFile);
        server.route("getservertime", request -> "{\"code\":1,\"message\":\"ok\",\"result\":"
                + System.currentTimeMillis() / 1000 + "}");
        server.route("AppLog/AddAppStartLog", request -> appLog(request,
                "PID", "APPID", "OS", "MOD", "VER", "MAC", "UUID", "RADID", "RSID", "StartTime"));
        server.route("AppLog/AddAppLoginLog", request -> appLog(request,
                "APPID", "MAC", "UUID", "RADID", "RSID", "LoginTime", "ServerID"));
        return apm;
    }

    /** The APM routes of a started server. */
    public static ApmRoutes of(VendorServer server) {
        return BY_SERVER.get(server);
    }

    /** The config the server hands out; a test may change it before the SDK asks. */
    public JsonObject config() {
        return config;
    }

    /** Registers a log-upload task for the device and returns its id. */
    public synchronized long addLogUploadTask(String uuid, long startTimeSec, long endTimeSec) {
        LogUploadTask task = new LogUploadTask(nextTaskId++, uuid, startTimeSec, endTimeSec);
        tasks.put(task.taskId, task);
        return task.taskId;
    }

    public synchronized LogUploadTask task(long taskId) {
        return tasks.get(taskId);
    }

    /** The upload records received so far (sourceType, fileUrl, taskId, appId, uuid). */
    public synchronized List<Map<String, String>> uploadRecords() {
        return new ArrayList<>(uploadRecords);
    }

    /** The bytes stored under a URL the file upload answered, or null. */
    public synchronized byte[] file(String url) {
        return files.get(url);
    }

    /** The entries of an uploaded zip: name → text. */
    public Map<String, String> zipEntries(String url) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        byte[] zip = file(url);
        if (zip == null) {
            return entries;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                entries.put(entry.getName(), new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private String config(VendorServer.Request request) throws VendorServer.Refusal {
        require(request, "appId");
        return succeed(config);
    }

    private synchronized String queryTasks(VendorServer.Request request) throws VendorServer.Refusal {
        require(request, "appId");
        String uuid = require(request, "uuid");
        List<Map<String, Object>> open = new ArrayList<>();
        for (LogUploadTask task : tasks.values()) {
            if (task.status == 0 && task.uuid.equals(uuid)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("taskId", task.taskId);
                item.put("startTime", task.startTime);
                item.put("endTime", task.endTime);
                open.add(item);
            }
        }
        return succeed(GSON.toJsonTree(open));
    }

    private synchronized String addUploadRecord(VendorServer.Request request) throws VendorServer.Refusal {
        require(request, "appId");
        String sourceType = require(request, "sourceType");
        String fileUrl = require(request, "fileUrl");
        if (!files.containsKey(fileUrl)) {
            return failed(404, "no uploaded file " + fileUrl);
        }
        if (!sourceType.matches("[124]")) {
            return failed(400, "unknown sourceType " + sourceType);
        }
        long taskId = Long.parseLong(require(request, "taskId"));
        if (taskId != 0 && !tasks.containsKey(taskId)) {
            return failed(404, "no task " + taskId);
        }
        Map<String, String> record = new LinkedHashMap<>();
        for (String key : new String[]{"sourceType", "fileUrl", "taskId", "appId", "uuid"}) {
            record.put(key, request.param(key));
        }
        uploadRecords.add(record);
        return succeed(GSON.toJsonTree(record));
    }

    private synchronized String updateTaskStatus(VendorServer.Request request) throws VendorServer.Refusal {
        require(request, "appId");
        LogUploadTask task = tasks.get(Long.parseLong(require(request, "taskId")));
        if (task == null) {
            return failed(404, "no task " + request.param("taskId"));
        }
        String status = require(request, "status");
        if (!status.matches("[12]")) {
            return failed(400, "unknown status " + status);
        }
        task.status = Integer.parseInt(status);
        task.message = request.param("message");
        return succeed(null);
    }

    private synchronized String uploadFile(VendorServer.Request request) throws VendorServer.Refusal {
        require(request, "appId");
        String fileName = require(request, "fileName");
        String content = require(request, "file");
        if (!md5(content).equals(request.param("md5"))) {
            return failed(400, "md5 mismatch");
        }
        byte[] bytes = Base64.getDecoder().decode(content);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            if (zip.getNextEntry() == null) {
                return failed(400, "not a zip or an empty one: " + fileName);
            }
        } catch (IOException e) {
            return failed(400, "not a zip: " + e.getMessage());
        }
        String url = FILE_HOST + (files.size() + 1) + "/" + fileName;
        files.put(url, bytes);
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        return succeed(result);
    }

    /** BC log: {"code":1} when accepted. A signed log must carry the Sign of its fields; one without a Sign
     * (the SDK's report pipeline sends none) is checked for its action only. */
    private static String appLog(VendorServer.Request request, String... signedFields) {
        if (request.param("action") == null || request.param("action").isEmpty()) {
            return "{\"code\":0,\"message\":\"no action\"}";
        }
        String sign = request.param("Sign");
        if (sign != null) {
            StringBuilder text = new StringBuilder();
            for (String field : signedFields) {
                text.append(request.param(field)).append('_');
            }
            text.append(DEBUG_APP_LOG_KEY);
            if (!md5(text.toString()).equals(sign)) {
                return "{\"code\":0,\"message\":\"sign error\"}";
            }
        }
        return "{\"code\":1,\"message\":\"ok\"}";
    }

    private static String require(VendorServer.Request request, String name) throws VendorServer.Refusal {
        String value = request.param(name);
        if (value == null || value.isEmpty()) {
            throw new VendorServer.Refusal(400, "{\"succeed\":false,\"errorCode\":400,\"message\":\"missing " + name + "\"}");
        }
        return value;
    }

    private static String succeed(JsonElement result) {
        JsonObject body = new JsonObject();
        body.addProperty("succeed", true);
        body.addProperty("errorCode", 0);
        body.addProperty("message", "");
        body.add("result", result);
        return body.toString();
    }

    private static String failed(int errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("succeed", false);
        body.addProperty("errorCode", errorCode);
        body.addProperty("message", message);
        return body.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
