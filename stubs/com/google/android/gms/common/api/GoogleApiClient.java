// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api), a sign-in
// service that is not rebuilt: the connection to the device's Play services.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {
    private GoogleApiClient() {
    }

    public void connect() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
