/*
 * Sends the SDK's account, payment, probe and log calls by building each call's full URL and
 * handing a JSON body to HttpUtil. The public endpoint methods each build a request model and pass
 * it to requestUserApi, requestPayApi, reportDataProbe or reportLog, which pick a release or dev
 * host from XNSDK.isRelease and prepend it to the path. sendRequest adds the app key and optional
 * cpSign, builds headers and calls HttpUtil.requestJson; sendLogRequest calls
 * HttpUtil.requestString and forwards only zero-status replies. Every send passes its final URL
 * through rebase, which reads the static baseUrl at that moment.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.http.request.BaseRequestModel;
import com.quatatec.enter.http.threadpoll.RequestParams;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.http.request.AuthTokenRequest;
import com.quatatec.enter.http.request.BindPhoneInfoRequest;
import com.quatatec.enter.http.request.BindPhoneNumRequest;
import com.quatatec.enter.http.request.ChangePassWordRequest;
import com.quatatec.enter.http.request.ChargeConfigRequest;
import com.quatatec.enter.http.request.CheckVerificationRequest;
import com.quatatec.enter.http.request.ConfigResRequest;
import com.quatatec.enter.http.request.CreateUserNameRequest;
import com.quatatec.enter.http.request.DataProbeEvent;
import com.quatatec.enter.http.request.DataProbeRequest;
import com.quatatec.enter.http.request.JXWKeyRequest;
import com.quatatec.enter.http.request.LoginOutRequest;
import com.quatatec.enter.http.request.LoginRequest;
import com.quatatec.enter.http.request.OrderRecordRequest;
import com.quatatec.enter.http.request.OrderStateRequest;
import com.quatatec.enter.http.request.PayMethodRequest;
import com.quatatec.enter.http.request.PayRequest;
import com.quatatec.enter.http.request.ReYunWhoRequest;
import com.quatatec.enter.http.request.RechargeRequest;
import com.quatatec.enter.http.request.RegisterRequest;
import com.quatatec.enter.http.request.TkioInstallRequest;
import com.quatatec.enter.http.request.UserInfoRequest;
import com.quatatec.enter.http.request.VerificationCodeRequest;
import com.quatatec.enter.http.response.ChargeConfigResponse;
import com.quatatec.enter.http.response.ConfigResResponse;
import com.quatatec.enter.http.response.JXWKeyResponse;
import com.quatatec.enter.http.response.OrderRecordResponse;
import com.quatatec.enter.http.response.OrderStateResponse;
import com.quatatec.enter.http.response.PayMethodResponse;
import com.quatatec.enter.http.response.PayResponse;
import com.quatatec.enter.http.response.RechargeReponse;
import com.quatatec.enter.http.response.UserInfoResponse;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.provider.InstallProbeProvider;

import java.util.List;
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
        path = (XNSDK.getInstance().isRelease() ? "https://accounts.example" : "https://dev.accounts.example") + path;
        sendRequest(context, path, model, cpSign, callback);
    }

    /**
     * Same as requestUserApi but against the payment host, so all /pay/ calls below share this
     * host choice.
     */
    public static <T> void requestPayApi(Context context, String path, BaseRequestModel model, String cpSign, HttpCallback<T> callback) {
        path = (XNSDK.getInstance().isRelease() ? "https://payments.example" : "https://dev.payments.example") + path;
        sendRequest(context, path, model, cpSign, callback);
    }

    /**
     * The test URL is the default and is replaced only when XNSDK reports a release build. No
     * cpSign is ever sent here, because the empty string is skipped by sendRequest.
     */
    public static <T> void reportDataProbe(Context context, BaseRequestModel model, HttpCallback<T> callback) {
        String url = "https://test.probe.example/apis/v1/dataprobe/";
        url = XNSDK.getInstance().isRelease() ? "https://probe.example/apis/v1/dataprobe/" : url;
        sendRequest(context, url, model, "", callback);
    }

    /**
     * Unlike the other senders, this uses one fixed host for release and dev builds alike. It goes
     * through sendLogRequest, so it gets no appKey and no signing headers.
     */
    public static <T> void reportLog(Context context, String path, BaseRequestModel model, HttpCallback<T> callback) {
        path = "http://log.reyun.com" + path;
        sendLogRequest(context, path, model, callback);
    }

    /**
     * When model is null nothing is sent and the callback is never called. Params is a TreeMap, so
     * its keys iterate in sorted order whatever order they were added in.
     */
    private static <T> void sendRequest(Context context, String url, BaseRequestModel model, String cpSign, HttpCallback<T> callback) {
        if(model != null) {
            TreeMap params = model.toMap();
            // appKey and cpSign must be in params before the next step, because
            // buildRequestPropertyHeaders is given this map to derive the headers from.
            params.put("appKey", XNConstant.sAppKey);
            if(!TextUtils.isEmpty(cpSign)) {
                params.put("cpSign", cpSign);
            }

            TreeMap headers = model.buildRequestPropertyHeaders(context, params);
            // The body is the model's own JSON string, taken separately from the params map built
            // above.
            RequestParams requestParams = new RequestParams(context, model.requestToJSONStr(), headers, callback);
            HttpUtil.requestJson(rebase(url), requestParams, callback);
        }

    }

    /**
     * When model is null nothing is sent and the callback receives nothing. The anonymous
     * ApiCallback adapts the raw string reply before handing it to the caller's callback.
     */
    private static <T> void sendLogRequest(final Context context, String url, BaseRequestModel model, final HttpCallback<T> callback) {
        if(model != null) {
            RequestParams requestParams = new RequestParams(context, model.requestToJSONStr(), callback);
            HttpUtil.requestString(rebase(url), requestParams, new ApiCallback<String>() {
                @Override
                public void onSuccess(Context callbackContext, String response) {
                    super.onSuccess(callbackContext, response);
                    // the log endpoint reports success with a zero status
                    if(!MyUtil.isEmpty(response) && response.contains("\"status\":0")) {
                        // The reply is handed on as T without conversion. Every caller shown here
                        // uses HttpCallback<String>.
                        callback.onSuccess(callbackContext, (T) response);
                    }

                }

                @Override
                public void onFailure(Context callbackContext, String code, String message) {
                    super.onFailure(callbackContext, code, message);
                    // Failures are forwarded with their code and message unchanged, after
                    // ApiCallback's own handling.
                    callback.onFailure(callbackContext, code, message);
                }

                @Override
                public void onFinish(Context callbackContext) {
                    // This forwards only to the caller's callback; super.onFinish is not called
                    // here.
                    callback.onFinish(callbackContext);
                }
            });
        }

    }

    // The SDK's server calls: each builds its request model and sends it through the requests above.

    public static void login(Context context, LoginRequest request, HttpCallback<LoginUserBean> callback) {
        requestUserApi(context, "/user/login", request, "", callback);
    }

    public static void register(Context context, String userName, String password, HttpCallback<LoginUserBean> callback) {
        requestUserApi(context, "/user/register", new RegisterRequest(context, userName, password), "", callback);
    }

    /**
     * Answers a new account name.
     */
    public static void touristRegister(Context context, HttpCallback<String> callback) {
        requestUserApi(context, "/user/createUserName", new CreateUserNameRequest(context), "", callback);
    }

    /**
     * Sends a code to phone, or, where phone is empty, to the phone bound to userName.
     */
    public static void sendSmsCode(Context context, String phone, String userName, String bizKey, HttpCallback<Object> callback) {
        requestUserApi(context, "/user/sendSmsCode", new VerificationCodeRequest(phone, userName, bizKey), "", callback);
    }

    public static void verifySmsCode(Context context, String userName, String code, String checkType, String bizKey, HttpCallback<Object> callback) {
        requestUserApi(context, "/user/checkSmsCode", new CheckVerificationRequest(userName, code, checkType, bizKey), "", callback);
    }

    public static void bindPhone(Context context, String phone, String code, String bizKey, HttpCallback<Object> callback) {
        requestUserApi(context, "/user/bindPhone", new BindPhoneNumRequest(context, phone, code, bizKey), "", callback);
    }

    /**
     * Answers the phone bound to userName, "" where there is none.
     */
    public static void getBindPhoneInfo(Context context, String userName, HttpCallback<String> callback) {
        requestUserApi(context, "/user/bindPhoneInfo", new BindPhoneInfoRequest(userName), "", callback);
    }

    public static void resetPassword(Context context, String type, String userName, String code, String pass, String bizKey, HttpCallback<Object> callback) {
        requestUserApi(context, "/user/changePassword", new ChangePassWordRequest(context, type, userName, code, pass, bizKey), "", callback);
    }

    public static void getUserInfo(Context context, HttpCallback<UserInfoResponse> callback) {
        requestUserApi(context, "/user/userInfo", new UserInfoRequest(context), "", callback);
    }

    /**
     * Answers the gift token.
     */
    public static void requestGiftInfo(Context context, HttpCallback<String> callback) {
        requestUserApi(context, "/user/authToken", new AuthTokenRequest(context), "", callback);
    }

    public static void logout(Context context, HttpCallback<Object> callback) {
        requestUserApi(context, "/user/logout", new LoginOutRequest(context), "", callback);
    }

    public static void getConfigRes(Context context, HttpCallback<ConfigResResponse> callback) {
        requestUserApi(context, "/config/res", new ConfigResRequest(), "", callback);
    }

    public static void getJXWKey(Context context, HttpCallback<JXWKeyResponse> callback) {
        requestUserApi(context, "/config/jxwKey", new JXWKeyRequest(context), "", callback);
    }

    public static void getPayMethods(Context context, HttpCallback<List<PayMethodResponse>> callback) {
        requestPayApi(context, "/pay/payMethods", new PayMethodRequest(context), "", callback);
    }

    /**
     * extra is the game's cpSign.
     */
    public static void createPayOrder(Activity activity, String payType, PayParams params, String extra, HttpCallback<PayResponse> callback) {
        // The Activity also serves as the Context for the request and the model.
        requestPayApi(activity, "/pay/createOrder", new PayRequest(activity, payType, params), extra, callback);
    }

    public static void recharge(Context context, String payChannel, String giftFee, String remark, String prodName, String prodCode, String prodPrice, HttpCallback<RechargeReponse> callback) {
        requestPayApi(context, "/pay/recharge", new RechargeRequest(context, payChannel, giftFee, remark, prodName, prodCode, prodPrice), "", callback);
    }

    public static void getChargeConfig(Context context, HttpCallback<ChargeConfigResponse> callback) {
        requestPayApi(context, "/pay/chargeConfig", new ChargeConfigRequest(context), "", callback);
    }

    public static void getOrderRecords(Context context, String page, String date, HttpCallback<OrderRecordResponse> callback) {
        requestPayApi(context, "/pay/orderRecords", new OrderRecordRequest(context, page, date), "", callback);
    }

    public static void getOrderState(Context context, String orderId, HttpCallback<OrderStateResponse> callback) {
        requestPayApi(context, "/pay/orderState", new OrderStateRequest(context, orderId), "", callback);
    }

    public static void reportDataProbe(Context context, DataProbeEvent event, TreeMap<String, String> info) {
        // The empty ApiCallback discards the outcome, so probe reports give their caller no
        // result.
        reportDataProbe(context, new DataProbeRequest(context, event, info), new ApiCallback<Object>() {
        });
    }

    public static void reportFirstInstall(Context context, HttpCallback<String> callback) {
        // The body is built from the install device info, including OS details, taken when the
        // call is made.
        reportLog(context, "/receive/tkio/install", new TkioInstallRequest(InstallProbeProvider.getInstance().buildDeviceInfoWithOs(context)), callback);
    }

    public static void reportStartup(Context context, HttpCallback<String> callback) {
        // A null event code leaves "_event" out of the info map.
        reportWho(context, "/receive/tkio/startup", null, callback);
    }

    public static void reportEvent(Context context, String eventCode, HttpCallback<String> callback) {
        reportWho(context, "/receive/tkio/event", eventCode, callback);
    }

    public static void reportCustomEvent(Context context, String eventCode, HttpCallback<String> callback) {
        reportWho(context, "/receive/tkio/userevent", eventCode, callback);
    }

    /**
     * Shared by the startup, event and custom-event reports. They differ only in the path and
     * whether "_event" is set.
     */
    private static void reportWho(Context context, String path, String eventCode, HttpCallback<String> callback) {
        TreeMap<String, String> info = InstallProbeProvider.getInstance().getDeviceInfoForLog(context);
        if (eventCode != null) {
            // This changes the map returned by InstallProbeProvider before it is wrapped in the
            // request.
            info.put("_event", eventCode);
        }
        reportLog(context, path, new ReYunWhoRequest(context, "", info), callback);
    }
}
