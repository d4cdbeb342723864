/*
 * Drives ApiClient against a LocalHttp server whose base URL is placed in ApiClient.baseUrl, and
 * records each callback as a string in calls. After each request the test idles the main looper
 * until the finish entry appears, then compares the whole call list, so both the result and the
 * finish that follows it are checked in order. One server serves every request of a test, and its
 * answer is changed between sends.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quatatec.enter.http.request.JXWKeyRequest;
import com.quatatec.enter.http.response.PayMethodResponse;
import com.quatatec.enter.http.response.UserInfoResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The request path's rules: the code/msg/data envelope, the data converted to the callback's
 * type, and failures mapped to codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private LocalHttp http;
    /**
     * Shared by every Recorder; each send clears it first, so the list holds the callbacks of
     * exactly one request.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Tests create it as an anonymous subclass, new Recorder<T>() {}, so the type argument is kept
     * in the subclass's signature; the assertions show the same data arriving as String,
     * JSONObject, a bean or a list according to that argument.
     */
    private abstract class Recorder<T> extends ApiCallback<T> {
        @Override
        public void onSuccess(Context context, T data) {
            calls.add("success " + describe(data));
        }

        @Override
        public void onFailure(Context context, String code, String msg) {
            calls.add("failure " + code + " " + msg);
        }

        @Override
        public void onFinish(Context context) {
            calls.add("finish");
        }

        /**
         * Tests override this to print a single field, because String.valueOf only suits strings
         * and null.
         */
        String describe(T data) {
            return String.valueOf(data);
        }
    }

    @Before
    public void start() throws Exception {
        http = new LocalHttp();
        ApiClient.baseUrl = http.base;
    }

    @After
    public void stop() {
        http.server.stop(0);
        // baseUrl is static, so it is reset to keep one test's server out of the next test.
        ApiClient.baseUrl = null;
    }

    /**
     * Every request uses the same path, an empty fourth argument and a JXWKeyRequest built from
     * null, so only the server's answer differs between cases.
     */
    private void send(HttpCallback<?> callback) {
        calls.clear();
        ApiClient.requestUserApi(RuntimeEnvironment.getApplication(), "/any", new JXWKeyRequest(null), "", callback);
        awaitFinish();
    }

    /**
     * Callbacks reach calls through the main looper, which Robolectric only runs when idled. The
     * loop idles until finish arrives or 15 seconds pass; on timeout the list assertion fails
     * instead of the test hanging.
     */
    private void awaitFinish() {
        long end = System.currentTimeMillis() + 15000;
        while (!calls.contains("finish") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void envelopeDataArrivesAsTheCallbacksType() throws Exception {
        http.answer(200, "{\"code\":\"00000000\",\"msg\":\"ok\",\"data\":{\"token\":\"abc\"}}");
        send(new Recorder<String>() {
        });
        // Code 00000000 counts as success here, and a String callback receives abc from a data
        // object that holds only token.
        assertEquals("[success abc, finish]", calls.toString());

        send(new Recorder<JSONObject>() {
            @Override
            String describe(JSONObject data) {
                return data.optString("token");
            }
        });
        assertEquals("[success abc, finish]", calls.toString());

        http.answer(200, "{\"code\":\"00000000\",\"data\":{\"userName\":\"amy\",\"vipLevel\":3}}");
        send(new Recorder<UserInfoResponse>() {
            @Override
            String describe(UserInfoResponse data) {
                return data.userName + data.vipLevel;
            }
        });
        assertEquals("[success amy3, finish]", calls.toString());

        // A JSON array as data arrives as a list of beans.
        http.answer(200, "{\"code\":\"00000000\",\"data\":[{\"code\":4,\"name\":\"微信\"}]}");
        send(new Recorder<List<PayMethodResponse>>() {
            @Override
            String describe(List<PayMethodResponse> data) {
                return data.get(0).code + data.get(0).name;
            }
        });
        assertEquals("[success 4微信, finish]", calls.toString());

        // With no data field the callback still succeeds, and receives null.
        http.answer(200, "{\"code\":\"00000000\",\"msg\":\"ok\"}");
        send(new Recorder<String>() {
        });
        assertEquals("[success null, finish]", calls.toString());
    }

    @Test
    public void refusalsAndBrokenAnswersReachOnFailure() throws Exception {
        // Any other code goes to onFailure with the server's own code and msg, and the data is
        // ignored.
        http.answer(200, "{\"code\":\"10010002\",\"msg\":\"账号或密码错误\",\"data\":{\"a\":1}}");
        send(new Recorder<String>() {
        });
        assertEquals("[failure 10010002 账号或密码错误, finish]", calls.toString());

        // A body that is not JSON gives the fixed code 999999999 with its message.
        http.answer(200, "<html>bad gateway</html>");
        send(new Recorder<String>() {
        });
        assertEquals("[failure 999999999 服务器数据异常，请重试, finish]", calls.toString());

        // A host name that cannot be resolved gives 888888888, the code for a failed connection.
        ApiClient.baseUrl = "http://no-such-host.invalid";
        send(new Recorder<String>() {
        });
        assertEquals("[failure 888888888 网络不给力，请稍后重试, finish]", calls.toString());
    }

    @Test
    public void logPostsSucceedOnlyOnStatusZero() throws Exception {
        http.answer(200, "{\"status\":0}");
        calls.clear();
        ApiClient.reportLog(RuntimeEnvironment.getApplication(), "/log", new JXWKeyRequest(null), new Recorder<String>() {
        });
        awaitFinish();
        // reportLog hands over the raw body with a newline appended, not a parsed data field.
        assertEquals("[success {\"status\":0}\n, finish]", calls.toString());

        http.answer(200, "{\"status\":1}");
        calls.clear();
        ApiClient.reportLog(RuntimeEnvironment.getApplication(), "/log", new JXWKeyRequest(null), new Recorder<String>() {
        });
        awaitFinish();
        // A status other than 0 calls neither onSuccess nor onFailure, so only finish is recorded.
        assertEquals("[finish]", calls.toString());
    }
}
