/*
 * Static HTTP helper built on one shared OkHttp client. Each GET, JSON POST and multipart form
 * method builds a Request and passes it to request, which enqueues it asynchronously. On OkHttp's
 * background thread, the response body is read as bytes or as a string depending on the callback's
 * valueType. netComplete then posts the result to the main looper and calls exactly one of the
 * three complete overloads. valueType is queried once when the body is read and again at dispatch,
 * so it must return the same value both times.
 */
package com.garderio.qmlkit.Widget.QMLNet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QMLNet {
    /**
     * Media type for every JSON string or map body sent by the post overloads.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static String BASE_URL = "http://service.example/";

    public interface QMLNetCallback {
        /**
         * 网络回调结果类型
         */
        public static enum ValueType {
            /**
             * BYTES delivers the raw byte array, JSON the body string, and QMLREV the body parsed
             * by mapFromJson.
             */
            BYTES,
            JSON,
            QMLREV
        }

        void complete(Boolean isSuccess, QMLNetRev<HashMap<String, Object>> result);

        void complete(Boolean isSuccess, String result);

        void complete(Boolean isSuccess, byte[] results);

        ValueType valueType();
    }

    /**
     * All requests share this client, with a 5000 ms read timeout and OkHttp's defaults for the
     * other timeouts.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();

    public static void get(String url, QMLNetCallback callback) {
        get(url, null, callback);
    }

    public static void get(String url, Map<String, String> headers, QMLNetCallback callback) {
        Request.Builder builder = new Request.Builder();
        // Headers are sent only for a non-empty map; a null or empty map adds none.
        if (headers != null && headers.size() > 0) {
            builder.headers(Headers.of(headers));
        }
        Request request = builder.url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        request(request, callback);
    }

    /**
     * Params become text parts; a file is sent as the part "resFiles" with a fixed file name and
     * image/jpeg type whatever the file holds.
     */
    public static void form(String url, Map<String, String> params, Map<String, String> headers, File file, QMLNetCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
        }
        if (file != null) {
            // 追加参数
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"resFiles\";filename=\"timg.jpg\""),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        RequestBody requestBody = builder.build();
        post(url, requestBody, headers, callback);
    }

    public static void post(String url, Map<String, Object> params, Map<String, String> headers, QMLNetCallback callback) {
        Gson gson = new Gson();
        // Gson turns a null map into the JSON text "null".
        String paramsJson = gson.toJson(params);
        RequestBody body = RequestBody.create(
                JSON,
                paramsJson
        );
        post(url, body, headers, callback);
    }

    public static void post(String url, String paramsJson, QMLNetCallback callback) {
        RequestBody body = RequestBody.create(
                JSON,
                paramsJson
        );
        post(url, body, null, callback);
    }

    public static void post(String url, String paramsJson, Map<String, String> headers, QMLNetCallback callback) {
        RequestBody body = RequestBody.create(
                JSON,
                paramsJson
        );
        post(url, body, headers, callback);
    }

    /**
     * Every post overload ends here, so the header handling matches get.
     */
    public static void post(String url, RequestBody body, Map<String, String> headers, QMLNetCallback callback) {
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            builder.headers(Headers.of(headers));
        }
        Request request = builder.url(url)
                .post(body)
                .build();
        request(request, callback);
    }

    public static void request(Request request, QMLNetCallback callback) {
        // enqueue returns at once; both callbacks below run on OkHttp's dispatcher thread, which
        // is why results go through netComplete.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("NetAction", "onFailure: 未接受到数据"+e );
                netComplete(false, null, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // With no callback the body is still read as a string, which also closes the
                // response.
                QMLNetCallback.ValueType resultsType = QMLNetCallback.ValueType.JSON;
                if (callback != null) {
                    resultsType = callback.valueType();
                }
                // An error status (4xx, 5xx) reports failure; its body is still handed on, as the
                // backend tells its errors there.
                boolean ok = response.isSuccessful();
                try {
                    if (resultsType == QMLNetCallback.ValueType.BYTES) {
                        byte[] value = response.body().bytes();
                        Log.e("NetAction", "rev bytes: " + value);
                        netComplete(ok, null, value, callback);
                    } else {
                        String value = response.body().string();
                        Log.e("NetAction", "rev Josn: " + value);
                        netComplete(ok, value, null, callback);
                    }
                } catch (IOException e) {
                    // The connection dropped while the body was read: a failure like onFailure.
                    Log.e("NetAction", "onResponse: 未接受到数据" + e);
                    netComplete(false, null, null, callback);
                }

            }
        });
    }

    /**
     * A new main-looper Handler is created per call, so complete always runs on the UI thread;
     * with a null callback the result is dropped.
     */
    private static void netComplete(Boolean isSuccess, String result, byte[] resultByte, QMLNetCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    QMLNetCallback.ValueType resultType = callback.valueType();
                    switch (resultType) {
                        case BYTES:
                            callback.complete(isSuccess, resultByte);
                            break;
                        case JSON:
                            callback.complete(isSuccess, result);
                            break;
                        case QMLREV:
                            // Parsed only for a successful, non-empty body; otherwise null is
                            // delivered. A body that is not valid JSON (an error page) is
                            // delivered as a failure.
                            QMLNetRev<HashMap<String, Object>> rev = null;
                            // For example, a 200 response with an empty body yields complete(true,
                            // null), and a 500 response yields complete(false, null) without
                            // parsing.
                            boolean parsed = isSuccess;
                            if (isSuccess && !TextUtils.isEmpty(result)) {
                                try {
                                    rev = QMLNet.mapFromJson(result);
                                } catch (JsonParseException e) {
                                    parsed = false;
                                }
                            }
                            callback.complete(parsed, rev);
                            break;
                    }
                }
            }
        });
    }


    /**
     * The anonymous TypeToken carries the full generic type to Gson; malformed input throws
     * JsonParseException (or its subclass JsonSyntaxException), which netComplete catches.
     */
    public static QMLNetRev<HashMap<String,Object>> mapFromJson(String jsonString) {
        Gson gson = new Gson();
        Type resultType = new TypeToken<QMLNetRev<HashMap<String, Object>>>() {
        }.getType();
        return gson.fromJson(jsonString, resultType);
    }
}
