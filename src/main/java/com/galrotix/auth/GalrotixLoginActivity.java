/*
 * Short-lived activity that runs the interactive Google sign-in screen and hands the outcome to
 * the GoogleSignIn singleton. onCreate launches the sign-in intent built from
 * GoogleSignIn.mGoogleApiClient. onActivityResult forwards a successful account to
 * firebaseAuthWithGoogle, or reports a failure through loginFailed. Each outcome, including a
 * thrown exception, ends with finish.
 */
package com.galrotix.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class GalrotixLoginActivity extends Activity
{
    /**
     * Request code that onActivityResult checks to recognise the result of the sign-in screen
     * launched in onCreate.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "GalrotixLoginActivity";
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            Log.d(TAG, "onCreate called!");
            // Needs GoogleSignIn.mGoogleApiClient from initialize. Any exception here reaches the
            // game as a login failure instead of escaping onCreate, and closes this activity.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleSignIn.mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            GoogleSignIn.instance().loginFailed(e.getMessage());
            finish();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RC_SIGN_IN)
            {
                // Decodes the sign-in outcome carried by the intent that the sign-in screen
                // returns.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    Log.d(TAG, "GoogleSignIn login success. Authenticate with Firebase started: " + result.getStatus());

                    GoogleSignInAccount acct = result.getSignInAccount();
                    // Firebase authentication then continues asynchronously inside GoogleSignIn
                    // after this activity finishes, and its result reaches the game from there.
                    GoogleSignIn.instance().firebaseAuthWithGoogle(acct);
                }
                else {
                    Log.d(TAG, "GoogleSignIn login failed with result " + result.getStatus());
                    // The failure payload becomes "Error: " followed by the status text, because
                    // loginFailed adds the prefix.
                    GoogleSignIn.instance().loginFailed(result.getStatus().toString());
                }
            }
            // Runs for every request code once the outcome has been forwarded. If an exception is
            // thrown first, the catch below finishes instead.
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            GoogleSignIn.instance().loginFailed(e.getMessage());
            finish();
        }
    }
}
