package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.http.request.BaseRequestModel;
import com.quatatec.enter.http.threadpoll.RequestParams;

import java.util.TreeMap;

public class ApiClient {

    /**
     * When set, e.g. to "http://127.0.0.1:8080", it replaces the scheme and host of every URL
     * below; unset, the URLs stay as written.
     */
    public static String baseUrl;

    private static String rebase(String url) {
        return baseUrl == null ? url : url.replaceFirst("^[a-z]+://[^/]+", baseUrl);
    }

    public static <T> void requestUserApi(Context context, String path, BaseRequestModel model, String cpSign, HttpCallback<T> callback) {
        // The release flag chooses the host, and path is appended unchanged, so it has to carry
        // its own leading slash.
        path = (XNSDK.getInstance().isRelease() ? "https://accounts.example" : "https://dev.accounts.example") + path;
        sendRequest(context, path, model, cpSign, callback);
    }

    public static <T> void requestPayApi(Context context, String path, BaseRequestModel model, String cpSign, HttpCallback<T> callback) {
        path = (XNSDK.getInstance().isRelease() ? "https://payments.example" : "https://dev.payments.example") + path;
        sendRequest(context, path, model, cpSign, callback);
    }

    public static <T> void reportDataProbe(Context context, BaseRequestModel model, HttpCallback<T> callback) {
        String url = "https://test.probe.example/apis/v1/dataprobe/";
        url = XNSDK.getInstance().isRelease() ? "https://probe.example/apis/v1/dataprobe/" : url;
        // The empty cpSign means no cpSign entry is added for probe reports.
        sendRequest(context, url, model, "", callback);
    }

    public static <T> void reportLog(Context context, String path, BaseRequestModel model, HttpCallback<T> callback) {
        // Log reports use plain http and the same host whether or not the build is a release.
        path = "http://log.reyun.com" + path;
        sendLogRequest(context, path, model, callback);
    }

    private static <T> void sendRequest(Context context, String url, BaseRequestModel model, String cpSign, HttpCallback<T> callback) {
        // With a null model nothing is sent and the callback is never invoked.
        if(model != null) {
            // The TreeMap keeps keys sorted. appKey and cpSign therefore land among the model's
            // own entries in key order before the headers are built from params.
            TreeMap params = model.toMap();
            params.put("appKey", XNConstant.sAppKey);
            if(!TextUtils.isEmpty(cpSign)) {
                params.put("cpSign", cpSign);
            }

            // The headers are derived from params, so every entry must be added before this call.
            TreeMap headers = model.buildRequestPropertyHeaders(context, params);
            RequestParams requestParams = new RequestParams(context, model.requestToJSONStr(), headers, callback);
            HttpUtil.requestJson(rebase(url), requestParams, callback);
        }

    }

    private static <T> void sendLogRequest(final Context context, String url, BaseRequestModel model, final HttpCallback<T> callback) {
        if(model != null) {
            // No headers are built here, so log requests carry neither appKey nor cpSign.
            RequestParams requestParams = new RequestParams(context, model.requestToJSONStr(), callback);
            HttpUtil.requestString(rebase(url), requestParams, new ApiCallback<String>() {
                @Override
                public void onSuccess(Context callbackContext, String response) {
                    super.onSuccess(callbackContext, response);
                    // the log endpoint reports success with a zero status
                    if(!MyUtil.isEmpty(response) && response.contains("\"status\":0")) {
                        callback.onSuccess(callbackContext, (T) response);
                    }

                }

                @Override
                public void onFailure(Context callbackContext, String code, String message) {
                    super.onFailure(callbackContext, code, message);
                    callback.onFailure(callbackContext, code, message);
                }

                @Override
                public void onFinish(Context callbackContext) {
                    callback.onFinish(callbackContext);
                }
            });
        }

    }
}
