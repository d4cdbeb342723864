/*
 * Bundles one HTTP request's context, address, form parameters and callback with the converted
 * data and parsed response, which RequestTasks writes back onto this same object. The fields are
 * package-private so that class can read and fill them.
 */
package com.quatatec.enter.http.threadpoll;

import android.content.Context;

import app.network.HttpCallback;

import com.quatatec.enter.http.response.ApiOuterResponse;

import java.util.TreeMap;

/**
 * Holds the parameters of a request task and its result.
 *
 */
public class RequestParams<T> {

    Context context;
    String url;
    HttpCallback<T> callback;
    TreeMap<String,String> params;
    /**
     * Both stay null until the background step fills them.
     */
    T data;
    ApiOuterResponse response;

    public RequestParams(Context context, String url, TreeMap<String, String> params, HttpCallback<T> callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public RequestParams(Context context, String url, HttpCallback<T> callback) {
        this.context = context;
        this.url = url;
        this.params = null;
        this.callback = callback;
    }
}
