package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's instance-ID push-token source (play-services-gcm is not served).
 * A token is made once per install for each sender and scope, and kept in the app's
 * SharedPreferences file "InstanceID".
 */
public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String key = authorizedEntity + ":" + scope;
        synchronized (InstanceID.class) {
            String token = store.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!store.edit().putString(key, token).commit()) {
                    throw new IOException("token not kept");
                }
            }
            return token;
        }
    }
}
