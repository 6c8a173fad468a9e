// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), a sign-in service that is not
// rebuilt: it signs in a credential that has an ID token and fails one without.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new HashMap<FirebaseApp, FirebaseAuth>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, key -> new FirebaseAuth());
    }

    /**
     * Finishes at once, with no server check: the uid is a name-based UUID of the token, whereas
     * real Firebase Auth asks its servers, which assign the uid.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return new Task<AuthResult>(null, new IllegalArgumentException("The credential has no ID token."));
        }
        String uid = UUID.nameUUIDFromBytes(credential.idToken.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        GoogleSignInAccount account = GoogleSignInApi.accountForIdToken(credential.idToken);
        currentUser = account == null ? new FirebaseUser(uid, null, null)
                : new FirebaseUser(uid, account.getDisplayName(), account.getEmail());
        return new Task<AuthResult>(new AuthResult(), null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
