/*
 * Reads the whole file into memory, Base64-encodes it and posts it through OkHttpUtils together
 * with appId, uuid, the file name and an MD5 of the encoded text. Failures map to onFailed codes.
 * The code is -1 for read, network or URL errors and the HTTP status for a non-200 answer. It is
 * the server's errorCode when succeed is false, and -2 when the answer cannot be parsed. A read
 * error or a bad URL calls onFailed at once on the caller's thread.
 */
package com.q1.sdk.apm.fileserver;

import android.util.Base64;

import com.q1.common.util.DigestUtils;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.utils.Exceptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads one file to the APM file service ("apm/file" on the host of the log-upload commands) as a form: its
 * name, its bytes in Base64, and the MD5 of that Base64 text. The answer {"succeed":true,"result":{"url":...}}
 * gives the file's URL. The callback runs on the HTTP thread.
 */
public class FileUploader {
    private static final String TAG = "Q1SDK_APM_Upload";
    private static final String PATH_UPLOAD_FILE = "apm/file";

    public interface UploadCallback {
        void onSuccess(String fileUrl);

        void onFailed(int errorCode, String errorMsg);
    }

    public void uploadFile(String zipPath, final UploadCallback callback) {
        File file = new File(zipPath);
        String content;
        try {
            content = Base64.encodeToString(readAll(file), Base64.NO_WRAP);
        } catch (IOException e) {
            callback.onFailed(-1, Exceptions.cause(e));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appId", MetaUtils.appId());
        Object uuid = Properties.getParam("uuid");
        // A missing uuid is sent as an empty value rather than left out of the form.
        params.put("uuid", uuid == null ? "" : uuid);
        params.put("fileName", file.getName());
        params.put("file", content);
        // The hash is taken over the Base64 text, so it matches the file field as sent, not the
        // bytes on disk.
        params.put("md5", DigestUtils.getMD5(content));
        // The host is the one routed for AddUploadRecord, with the upload path appended.
        String url = Router.getHost(Router.Cmd.AddUploadRecord) + PATH_UPLOAD_FILE;
        LogUtils.i(TAG, "uploadFile(), " + zipPath + " -> " + url);
        try {
            OkHttpUtils.post().url(url).params(params).build().call().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailed(-1, Exceptions.cause(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once here. It serves both as the error text of a non-200
                    // answer and as the JSON parsed below.
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.code() != 200) {
                        callback.onFailed(response.code(), body);
                        return;
                    }
                    try {
                        JSONObject answer = new JSONObject(body);
                        if (answer.optBoolean("succeed")) {
                            // A success answer without result or url throws JSONException, which
                            // becomes failure code -2 below.
                            callback.onSuccess(answer.getJSONObject("result").getString("url"));
                        } else {
                            callback.onFailed(answer.optInt("errorCode"), answer.optString("message"));
                        }
                    } catch (Exception e) {
                        callback.onFailed(-2, Exceptions.cause(e));
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            callback.onFailed(-1, "url: " + url + ", " + Exceptions.cause(e));
        }
    }

    private static byte[] readAll(File file) throws IOException {
        // The whole file is held in memory and then again as Base64 text, which is about a third
        // larger. The buffer is sized from the length at the start, so a file that grows meanwhile
        // is read only up to that length.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full. Reaching end of stream first becomes an IOException and therefore onFailed -1.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("file shrank while reading: " + file);
                }
                read += n;
            }
        }
        return data;
    }
}
