// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth), a sign-in service that is
// not rebuilt: the ID token a provider gave.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
