// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), a sign-in service that is
// not rebuilt: the signed-in user, whose uid is derived from the ID token it signed in with.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        return new Task<GetTokenResult>(new GetTokenResult(UUID.randomUUID().toString()), null);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProviderId() {
        return "firebase";
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }
}
