/*
 * Runs HTTP calls on a fresh TaskThreadPool per request and reports the outcome to a callback.
 * Each method hands its RequestParams to startUnnamedTask, so doInBackground receives that same
 * object, fills in its response and data, and returns it. The pool then passes it to
 * onPostExecute, which chooses onSuccess or onFailure from response.code and ends with onFinish.
 * The JSON-POST and GET variants share the same parsing and error mapping, while the string
 * variant skips parsing and reports the raw body.
 */
package com.quatatec.enter.http.threadpoll;

import android.text.TextUtils;
import android.util.Log;

import com.quatatec.enter.Utils.JsonUtils;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.http.response.ApiOuterResponse;
import com.quatatec.enter.http.response.ResponseCode;
import com.quatatec.enter.provider.GsonHolder;

import app.network.ApiCallback;
import app.network.HttpCallback;
import app.network.HttpUtil;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.json.JSONObject;

public class RequestTasks {

    /**
     * json请求
     */
    public static <T> void requestJson(final String url, final RequestParams<T> param, final HttpCallback<T> callback){
        // The no-argument constructor sets maxConcurrent to Integer.MAX_VALUE, so the task is
        // never queued. The pool's Handler is created here, so onPostExecute runs on the looper of
        // the thread that calls requestJson.
        new TaskThreadPool() {
            @Override
            public Object doInBackground(Object... params) {
                // params[0] is the same param object passed to startUnnamedTask, so the fields
                // written here reach onPostExecute through the returned value.
                RequestParams<T> requestParam = (RequestParams<T>) params[0];
                try {

                    // Both the url argument and requestParam.url are passed along with the
                    // TreeMap. An empty body leaves response null, which the finally block turns
                    // into UN_KNOWN.
                    String text = HttpUtil.postJson(url, requestParam.url, requestParam.params);
                    if (!MyUtil.isEmpty(text)) {
                        //返回格式都是 {code:, msg:, data:}
                        requestParam.response = (ApiOuterResponse) JsonUtils.fromJson(text, ApiOuterResponse.class);
                        // Data is converted only for a SUCCESS code with non-empty data. A SUCCESS
                        // reply with empty data keeps data null and still reaches onSuccess, with
                        // null.
                        if(TextUtils.equals(ResponseCode.SUCCESS.code, requestParam.response.code)
                                && !MyUtil.isEmpty(requestParam.response.data)){
                            //将datatype类型设置成响应的对象的class，然后直接将ApiOuterResponse中的字符串数据设置成该对象的对象
                            if(requestParam.callback.dataType == JSONObject.class){
                                // A JSONObject dataType parses the data text directly. A
                                // JSONException here leaves data null, so the generic catch
                                // replaces the SUCCESS response with UN_KNOWN.
                                requestParam.data = (T) new JSONObject(requestParam.response.data);
                            }else if(requestParam.callback.dataType == String.class){
                                try{
                                    // A String dataType reads the data as a JSON object and takes
                                    // the value under its first key; for example, {"token":"abc"}
                                    // yields "abc". An object with no keys leaves data null.
                                    JSONObject jsonObj = new JSONObject(requestParam.response.data);
                                    Iterator keysIterator = jsonObj.keys();
                                    if(keysIterator.hasNext()){
                                        requestParam.data = (T) jsonObj.getString((String)keysIterator.next());
                                    }
                                }catch (Exception e){
                                    // When the data is not a JSON object, or reading the first
                                    // value throws, Gson converts the whole data text to the
                                    // String type instead.
                                    requestParam.data = GsonHolder.getInstance().getGson()
                                            .fromJson(requestParam.response.data, requestParam.callback.dataType);
                                }
                            }else{
                                // Any other dataType is mapped by Gson from the data text onto
                                // that class.
                                requestParam.data = GsonHolder.getInstance().getGson()
                                        .fromJson(requestParam.response.data, requestParam.callback.dataType);
                            }
                        }
                    }
                } catch (UnknownHostException e) {
                    // UnknownHostException is caught before IOException, which it extends, so a
                    // failed host lookup reports NET_ERROR rather than DATA_PARSE_EXCEPTION.
                    requestParam.response = new ApiOuterResponse();
                    requestParam.response.code = ResponseCode.NET_ERROR.code;
                    requestParam.response.msg = ResponseCode.NET_ERROR.msg;
                } catch (IOException e) {
                    // Other failures keep a response that was already parsed.
                    if(requestParam.response == null){
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.DATA_PARSE_EXCEPTION.code;
                        requestParam.response.msg = ResponseCode.DATA_PARSE_EXCEPTION.msg;
                    }
                } catch (Exception e) {
                    // This includes SUCCESS data that fails to convert, which is reported as a
                    // failure.
                    if(requestParam.response == null || requestParam.data == null){
                        // This also covers JsonUtils.fromJson returning null: reading
                        // response.code then throws NullPointerException while response is null.
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.UN_KNOWN.code;
                        requestParam.response.msg = ResponseCode.UN_KNOWN.msg;
                    }
                } finally{
                    // Guarantees a non-null response, which onPostExecute dereferences for its
                    // code.
                    if(requestParam.response == null){
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.UN_KNOWN.code;
                        requestParam.response.msg = ResponseCode.UN_KNOWN.msg;
                    }
                }
                return requestParam;
            }

            @Override
            public void onPostExecute(Object result, String tag) {
                super.onPostExecute(result, tag);
                try{
                    RequestParams<T> rspParam = (RequestParams<T>) result;
                    if(rspParam != null){
                        // Only a code that resolves to ResponseCode.SUCCESS takes the success
                        // path; every other result takes the failure branch.
                        if(ResponseCode.getEnum(rspParam.response.code) == ResponseCode.SUCCESS){
                            rspParam.callback.onSuccess(param.context,rspParam.data);
                        }else{
                            // An expired or invalid session clears the stored user, calls
                            // login(false) and notifies any registered user listener of the
                            // logout. The failure callback still runs afterwards with the same
                            // code and message.
                            if(TextUtils.equals(ResponseCode.USER_SESSION_EXPIRE.code, rspParam.response.code)
                                    ||TextUtils.equals(ResponseCode.USER_SESSION_IS_ERROR.code, rspParam.response.code)){
                                UserPrefs.clearUser(param.context);
                                XNSDK.getInstance().login(false);
                                if(XNSDK.getInstance().getIXNSDKUserListener() != null)
                                    XNSDK.getInstance().getIXNSDKUserListener().onLogout();
                            }
                            rspParam.callback.onFailure(param.context, rspParam.response.code, rspParam.response.msg);
                        }
                        // Runs after either branch, but is skipped when onSuccess or onFailure
                        // throws, because the catch below only logs.
                        rspParam.callback.onFinish(rspParam.context);
                    }

                }catch (Exception e){
                    // Exceptions from the cast or the callbacks are logged at debug level under
                    // the "hsc" tag and are not rethrown.
                    Log.d("hsc", e.toString());
                }
            }
        }.startUnnamedTask(param);
    }

    /**
     * get请求
     */
    public static <T> void requestUrl(final String url, final RequestParams<T> param, final HttpCallback<T> callback){
        // Pool setup, parsing and result delivery match requestJson; only the fetch differs.
        new TaskThreadPool() {
            @Override
            public Object doInBackground(Object... params) {
                RequestParams<T> requestParam = (RequestParams<T>) params[0];
                try {
                    // The GET uses only the url argument, wrapped in java.net.URL. A malformed
                    // address throws MalformedURLException, an IOException, so the response
                    // becomes DATA_PARSE_EXCEPTION.
                    String text = HttpUtil.getText(new URL(url));

                    if (!MyUtil.isEmpty(text)) {
                        //返回格式都是 {code:, msg:, data:}
                        requestParam.response = (ApiOuterResponse) JsonUtils.fromJson(text, ApiOuterResponse.class);
                        // As in requestJson, conversion happens only for SUCCESS with non-empty
                        // data, with the same dataType branches and fallbacks.
                        if(TextUtils.equals(ResponseCode.SUCCESS.code, requestParam.response.code)
                                && !MyUtil.isEmpty(requestParam.response.data)){
                            //将datatype类型设置成响应的对象的class，然后直接将ApiOuterResponse中的字符串数据设置成该对象的对象
                            if(requestParam.callback.dataType == JSONObject.class){
                                requestParam.data =(T) new JSONObject(requestParam.response.data);
                            }else if(requestParam.callback.dataType == String.class){
                                try{
                                    JSONObject jsonObj = new JSONObject(requestParam.response.data);
                                    Iterator keysIterator = jsonObj.keys();
                                    if(keysIterator.hasNext()){
                                        requestParam.data = (T) jsonObj.getString((String)keysIterator.next());
                                    }
                                }catch (Exception e){
                                    requestParam.data = GsonHolder.getInstance().getGson()
                                            .fromJson(requestParam.response.data, requestParam.callback.dataType);
                                }
                            }else{
                                requestParam.data = GsonHolder.getInstance().getGson()
                                    .fromJson(requestParam.response.data, requestParam.callback.dataType);
                            }

                        }
                    }
                } catch (UnknownHostException e) {
                    requestParam.response = new ApiOuterResponse();
                    requestParam.response.code = ResponseCode.NET_ERROR.code;
                    requestParam.response.msg = ResponseCode.NET_ERROR.msg;
                } catch (IOException e) {
                    // An IOException raised after parsing keeps the parsed response and its code.
                    if(requestParam.response == null){
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.DATA_PARSE_EXCEPTION.code;
                        requestParam.response.msg = ResponseCode.DATA_PARSE_EXCEPTION.msg;
                    }
                } catch (Exception e) {
                    // This includes SUCCESS data that fails to convert, which is reported as a
                    // failure.
                    if(requestParam.response == null || requestParam.data == null){
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.UN_KNOWN.code;
                        requestParam.response.msg = ResponseCode.UN_KNOWN.msg;
                    }
                } finally{
                    // Guarantees a non-null response for onPostExecute to read.
                    if(requestParam.response == null){
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.UN_KNOWN.code;
                        requestParam.response.msg = ResponseCode.UN_KNOWN.msg;
                    }
                }
                return requestParam;
            }

            @Override
            public void onPostExecute(Object result, String tag) {
                super.onPostExecute(result, tag);
                try{
                    RequestParams<T> rspParam = (RequestParams<T>) result;
                    if(rspParam != null){
                        if(ResponseCode.getEnum(rspParam.response.code) == ResponseCode.SUCCESS){
                            rspParam.callback.onSuccess(param.context,rspParam.data);
                        }else{
                            if(TextUtils.equals(ResponseCode.USER_SESSION_EXPIRE.code, rspParam.response.code)
                                    ||TextUtils.equals(ResponseCode.USER_SESSION_IS_ERROR.code, rspParam.response.code)){
                                // The same session-expiry handling as requestJson: the user is
                                // cleared and logged out before onFailure.
                                UserPrefs.clearUser(param.context);
                                XNSDK.getInstance().login(false);
                                if(XNSDK.getInstance().getIXNSDKUserListener() != null)
                                    XNSDK.getInstance().getIXNSDKUserListener().onLogout();
                            }

                            rspParam.callback.onFailure(param.context, rspParam.response.code, rspParam.response.msg);
                        }

                        rspParam.callback.onFinish(rspParam.context);
                    }

                }catch (Exception e){
                    Log.d("hsc", e.toString());
                }
            }
        }.startUnnamedTask(param);
    }


    /**
     * string请求
     */
    public static <T> void requestString(final String url, final RequestParams<T> param, final ApiCallback<String> callback){
        // Unlike the other two methods, the result goes to the ApiCallback<String> argument rather
        // than param.callback, and no session-expiry handling is done.
        new TaskThreadPool() {
            @Override
            public Object doInBackground(Object... params) {
                RequestParams<T> requestParam = (RequestParams<T>) params[0];
                try {
                    // The same POST as requestJson, but the body is kept as text and not parsed.
                    String text = HttpUtil.postJson(url, requestParam.url, requestParam.params);

                    // Any call that returns without an exception counts as SUCCESS, including an
                    // empty body.
                    requestParam.response = new ApiOuterResponse();
                    requestParam.response.code = ResponseCode.SUCCESS.code;
                    requestParam.response.msg = ResponseCode.SUCCESS.msg;
                    // The cast to T is unchecked and erased at runtime, so the String is stored as
                    // it is and cast back to String in onPostExecute.
                    requestParam.data = (T) text;
                } catch (Exception e) {
                    // response is still null only when postJson threw, so every failure, including
                    // an unknown host, reports UN_KNOWN.
                    if(requestParam.response == null){
                        requestParam.response = new ApiOuterResponse();
                        requestParam.response.code = ResponseCode.UN_KNOWN.code;
                        requestParam.response.msg = ResponseCode.UN_KNOWN.msg;
                    }
                }
                return requestParam;
            }

            @Override
            public void onPostExecute(Object result, String tag) {
                super.onPostExecute(result, tag);
                try{
                    RequestParams<T> rspParam = (RequestParams<T>) result;
                    if(rspParam != null){
                        if(ResponseCode.getEnum(rspParam.response.code) == ResponseCode.SUCCESS){
                            // onSuccess receives the raw response body.
                            callback.onSuccess(param.context, (String) rspParam.data);
                        }else{
                            callback.onFailure(param.context, rspParam.response.code, rspParam.response.msg);
                        }
                        // Runs after either branch unless a callback throws first.
                        callback.onFinish(rspParam.context);
                    }

                }catch (Exception e){
                    // Callback exceptions are only logged, as in the other methods.
                    Log.d("hsc", e.toString());
                }
            }
        }.startUnnamedTask(param);
    }
}
