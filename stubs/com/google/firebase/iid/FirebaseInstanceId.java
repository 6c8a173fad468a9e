// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which these machines lack:
// each app's registration token is made once from a random value and kept until deleteInstanceId.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final Map<FirebaseApp, FirebaseInstanceId> instances = new HashMap<FirebaseApp, FirebaseInstanceId>();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance(FirebaseApp.DEFAULT_APP_NAME));
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, key -> new FirebaseInstanceId());
    }

    public String getToken() {
        return token;
    }

    /** Invalidates this instance and its token; the next getInstance makes a new one. */
    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            instances.values().remove(this);
        }
    }
}
