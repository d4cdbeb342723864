/*
 * Stand-in for the Reyun SDK's device id helper (see Tracking): one random id per app install.
 */
package com.reyun.tracking.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {

    public static String b(Context context) {
        SharedPreferences sp = context.getSharedPreferences("reyun_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
