// Stand-in for Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin), a sign-in
// service that is not rebuilt. The sign-in screen's answer is the result Intent that whoever plays
// that screen returns, with the account in its extras (no account: cancelled). A successful
// account is remembered for silentSignIn until signOut or revokeAccess.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private static final Map<String, GoogleSignInAccount> accountsByIdToken = new HashMap<String, GoogleSignInAccount>();
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status("CANCELED"));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME));
        accountsByIdToken.put(signedIn.getIdToken(), signedIn);
        return new GoogleSignInResult(signedIn, new Status("SUCCESS"));
    }

    public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (signedIn == null) {
            return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(null, new Status("SIGN_IN_REQUIRED")));
        }
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(signedIn, new Status("SUCCESS")));
    }

    public synchronized PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<Status>(new Status("SUCCESS"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }

    /**
     * The account that an ID token was issued to, as Google's servers tell Firebase Auth; null for
     * a token this service never issued.
     */
    public static synchronized GoogleSignInAccount accountForIdToken(String idToken) {
        return accountsByIdToken.get(idToken);
    }
}
