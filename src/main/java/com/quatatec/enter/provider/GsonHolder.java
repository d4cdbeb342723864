/*
 * Lazily creates one Gson with default GsonBuilder settings and hands the same instance to every
 * caller, using double-checked locking on the class.
 */
package com.quatatec.enter.provider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
    private Gson gson;
    private static GsonHolder instance;

    private GsonHolder() {
        gson = new GsonBuilder().create();
    }

    public static GsonHolder getInstance() {
        if (instance == null) {
            synchronized (GsonHolder.class) {
                if (instance == null)
                    instance = new GsonHolder();
            }
        }

        return instance;
    }

    public Gson getGson() {
        return gson;
    }

}
