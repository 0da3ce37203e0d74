/*
 * Sends one report to a BC endpoint. It first resends stored failures when retry is on, then posts
 * the form, and retries only transport or HTTP failures before storing the form in the events
 * table. Each post runs synchronously on the calling thread, and the retry waits block that thread
 * too.
 */
package com.q1.common.reporter.strategy;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.db.DatabaseAdapter;
import com.q1.common.reporter.entity.EventDBEntity;
import com.q1.common.reporter.entity.ReportConfig;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.util.CommLogUtils;
import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Posts BC events as a form to getUrl(): the request's params, its action, and its ext map as the JSON
 * field ExtInfo. The reply {"code":1,...} is success, another code a refusal. When the config asks for retries, a failed post is
 * tried again retryCount times, retryIntervalMillis apart; if it still fails it is kept in the events
 * table and sent again before the next event.
 */
public abstract class BCCommonStrategy implements ReportStrategy {

    /**
     * Only this code counts as failed, so only it is retried, stored or kept for a later resend.
     */
    public static final int CODE_POST_FAILED = -3;
    /**
     * A server refusal is final; it is never retried or stored.
     */
    public static final int CODE_REFUSED = -4;

    public abstract ReportTarget getReportTarget();

    public abstract String getUrl();

    @Override
    public ReportResponse report(ReportRequest request) {
        // The params map is copied, so the request is not changed. An action or ExtInfo param is
        // overwritten by the values put after it.
        Map<String, Object> form = new HashMap<>(request.getParamsMaps());
        form.put("action", request.getAction());
        if (!request.getReportExtMaps().isEmpty()) {
            form.put("ExtInfo", GsonUtils.toJson(request.getReportExtMaps()));
        }
        ReportConfig config = ReportRepository.getInstance().getConfig();
        if (config.isRetry()) {
            // Stored events go out before the new one, each tried once.
            sendStored();
        }
        String url = getUrl();
        Answer answer = post(url, form);
        // With retryCount 2 and an interval of 1000 ms, a server that keeps failing gets three
        // posts about 2 s apart in total. The count lives on the request, so another strategy that
        // reports the same request starts from the count left here.
        while (answer.failed() && config.isRetry() && request.getRetryCount() < config.getRetryCount()) {
            sleep(config.getRetryIntervalMillis());
            request.setRetryCount(request.getRetryCount() + 1);
            answer = post(url, form);
        }
        if (answer.failed() && config.isRetry()) {
            // Stored with its url, so sendStored can resend it to the same endpoint.
            DatabaseAdapter.getInstance().insert(url, GsonUtils.toJson(form).getBytes(StandardCharsets.UTF_8));
        }
        return new ReportResponse(request, answer.code, answer.msg);
    }

    private void sendStored() {
        for (EventDBEntity event : DatabaseAdapter.getInstance().queryHistoryList()) {
            // Gson reads numbers into an Object map as Double, so a stored step of 3 is posted
            // again as 3.0.
            Map<String, Object> form = new Gson().fromJson(new String(event.getData(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
            // A refused resend is deleted too; only a failed post keeps its row.
            if (!post(event.getUrl(), form).failed()) {
                DatabaseAdapter.getInstance().delete(event.getId());
            }
        }
    }

    private Answer post(String url, Map<String, Object> form) {
        // try-with-resources closes the response, and its body, on every path.
        try (Response response = OkHttpUtils.post().url(url).params(form).build().call().execute()) {
            String body = response.body() != null ? response.body().string() : "";
            // A non-200 status counts as a post failure and is retried.
            if (response.code() != 200) {
                return new Answer(CODE_POST_FAILED, "HTTP " + response.code() + " " + body);
            }
            Reply reply = GsonUtils.toBean(body, Reply.class);
            // A body like {"code":1,"msg":"ok"} gives 0, while {"code":0} or a body that parses to
            // null gives -4.
            return new Answer(reply != null && reply.code == 1 ? 0 : CODE_REFUSED, body);
        } catch (IOException | RuntimeException e) {
            CommLogUtils.e("BC report to " + url + " failed: " + e.getMessage());
            return new Answer(CODE_POST_FAILED, String.valueOf(e.getMessage()));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored. Every later sleep then returns at once, so the
            // remaining retries run without waiting.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only code is read, so a reply with no code field parses as 0 and counts as a refusal.
     */
    private static class Reply {
        int code;
    }

    private static class Answer {
        final int code;
        /**
         * The response body, or the error message when no body was read.
         */
        final String msg;

        Answer(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        boolean failed() {
            return code == CODE_POST_FAILED;
        }
    }
}
