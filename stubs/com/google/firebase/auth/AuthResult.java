// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth): a successful sign-in.
package com.google.firebase.auth;

public class AuthResult {
}
