/*
 * Stand-in for Firebase instance id (a push service, not served at this API). The token is made
 * once per install and kept in the app's files; it is known once the host has started the app's
 * FirebaseInstanceIdService, as Firebase does at first launch.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    static Context context;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences store = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
        }
        return token;
    }
}
