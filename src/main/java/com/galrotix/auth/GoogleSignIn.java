/*
 * Lazy singleton that links Google sign-in to Firebase authentication and reports login results to
 * the game through Util. initialize checks the request token, Unity's current activity, its
 * context and Play Services, then builds and connects the shared GoogleApiClient. logIn needs that
 * client, creates the FirebaseAuth handle on first use and tries a silent sign-in, falling back to
 * GalrotixLoginActivity. Both paths end in firebaseAuthWithGoogle, which trades the Google ID
 * token for a Firebase sign-in and then sends either a JSON login message or a failure message.
 * logOut and revokeAccess sign out of both services and rely on logIn having set the auth handle.
 */
package com.galrotix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.galrotix.util.Util;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class GoogleSignIn
{
    private static GoogleSignIn _instance = null;
    private static final String TAG = "GoogleSignIn";
	private static final String SECTION_NAME = "social";
    /**
     * Message names in the "social" section; the success message carries a JSON payload and the
     * failure message carries plain text.
     */
    private static final String ON_LOGIN_SUCESS = "DispatchOnLogin";
    private static final String ON_LOGIN_FAILED = "DispatchOnLoginFailed";    
    /**
     * Replaced by the request id passed to initialize, which then serves for both the ID-token
     * request and the server-auth-code request.
     */
    String APP_ID = "Your-Request-ID-Token";

    /**
     * Created lazily in logIn from the default FirebaseApp and reused after that;
     * firebaseAuthWithGoogle, logOut and revokeAccess use it directly, so logIn must have run
     * first.
     */
    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Public and static so GalrotixLoginActivity can build its sign-in intent from it. It stays null
     * until initialize succeeds.
     */
    public static GoogleApiClient mGoogleApiClient;

	private GoogleSignIn() 
    {}

	public static GoogleSignIn instance()
	{
		if(_instance == null) {_instance = new GoogleSignIn();}
		return _instance;
	}

	/**
	 * Returns 0 once the client has started connecting, and -1 when a check fails or an exception
	 * is thrown. The checks run in order: empty token, missing activity, missing context, then
	 * Play Services. Failures here are only logged and are never sent to the game.
	 */
	public int initialize(String RequestID)
	{
        
		try
		{
            if (TextUtils.isEmpty(RequestID))
            {
                Log.e(TAG, "requestIdToken is empty ");
                return -1;
            }
			// Unity's current activity must exist, but only its application context is passed to
			// the client builder.
			Activity activity = UnityPlayer.currentActivity;
			if(activity == null)
			{
				Log.e(TAG, "Unity player activity is null ");
				return -1;
			}

			Context context = activity.getApplicationContext();
			if(context == null)
			{
				Log.e(TAG, "Unity player context is null ");
				return -1;
			}
            
            if (Util.checkPlayServices() == false)
            {
            	Log.e(TAG, "Google Play Services are not available!");
            	return -1;
            }

            // The field changes only after every check has passed, so a failed call keeps the
            // previous value.
            APP_ID = RequestID;
			// Asks for profile, email, an ID token and a server auth code, the last two tied to
			// the same id. firebaseAuthWithGoogle later exchanges the ID token for a Firebase
			// credential.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			        .requestProfile()
			        .requestScopes(new Scope(Scopes.PROFILE))
			        .requestIdToken(APP_ID)
			        .requestServerAuthCode(APP_ID)
			        .requestEmail()
			        .build();

			// Build a GoogleApiClient with access to the Google Sign-In API and the
			// options specified by gso.
			mGoogleApiClient = new GoogleApiClient.Builder(context)
					        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					        .build();

            // connect only starts the connection, so a return of 0 does not mean the client is
            // already connected.
            mGoogleApiClient.connect();
            
			Log.d(TAG, "initialize done.");
			return 0;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			Log.e(TAG, "GoogleSignIn.initialize error " + ex);
			return -1;
		}
	}


    /**
     * Requires mAuth to have been set by logIn and acct to carry an ID token. Two asynchronous
     * steps are chained: a Firebase sign-in with the Google credential, then a forced token
     * refresh. Only the second step sends the success message. If the refresh fails, the message
     * is still sent, with token as an empty string.
     */
    public void firebaseAuthWithGoogle(final GoogleSignInAccount acct)
    {
                Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

                // Only the Google ID token is passed; the access-token argument is null.
                AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                // The listener is bound to Unity's current activity, so it is removed if that
                // activity stops before the task completes.
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                                if (task.isSuccessful()) {
                                    try
                                    {
                                        Log.d(TAG,"GoogleSignIn with Firebase success. ");
                                        final FirebaseUser user = mAuth.getCurrentUser();
                                        if (user != null)
                                        {

                                            // Passing true forces a new token from the server
                                            // instead of a cached one.
                                            user.getToken(true).addOnCompleteListener(
                                                    new OnCompleteListener<GetTokenResult>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                            String token = "";
                                                            if (task.isSuccessful()) {
                                                                token = task.getResult().getToken();
                                                            }
                                                            // Values are escaped as JSON strings, and a null
                                                            // field appears as quoted text. For example, a
                                                            // user without a photo yields "photoUrl":"null".
                                                            String json = "{\"uid\":" + JSONObject.quote(String.valueOf(user.getUid()))
                                                            + ",\"token\":" + JSONObject.quote(String.valueOf(token))
                                                            + ",\"name\":" + JSONObject.quote(String.valueOf(user.getDisplayName()))
                                                            + ",\"providerId\":" + JSONObject.quote(String.valueOf(user.getProviderId()))
                                                            + ",\"photoUrl\":" + JSONObject.quote(String.valueOf(user.getPhotoUrl()))
                                                            + ",\"email\":" + JSONObject.quote(String.valueOf(user.getEmail()))
                                                            + ",\"googleId\":" + JSONObject.quote(String.valueOf(acct.getId()))
                                                            + ",\"googleIdToken\":" + JSONObject.quote(String.valueOf(acct.getIdToken()))
                                                            + ",\"serverAuthToken\":" + JSONObject.quote(String.valueOf(acct.getServerAuthCode()))
                                                            + "}";

                                                            // The payload is the JSON object built above, with
                                                            // all nine fields always present.
                                                            Util.sendJsonMessage( SECTION_NAME, ON_LOGIN_SUCESS, json );
                                                        }
                                                    });
                                        }
                                        else
                                        {
                                            Log.w(TAG, "onAuthStateChanged:signed_out");
                                            // Sign-in succeeded but no current user is available.
                                            // This failure text has no "Error: " prefix, unlike
                                            // the text from loginFailed.
                                            Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "Firebase user is null!" );
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                        Log.w(TAG, "onAuthStateChanged:signed_out");
                                        Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "Firebase user is null!" );
                                    }

                                } else {
                                    Log.w(TAG, "signInWithCredential", task.getException());
                                    // The exception's string form is appended directly to the
                                    // text, with no separator between them.
                                    Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "GoogleSignIn with Firebase auth failed." + task.getException() );
                                }
                            }
                        });
    }
    
    /**
     * Reports every failure through a login-failed message instead of a return value. It requires
     * initialize to have built the client. On the first call it also gets FirebaseAuth for the
     * default app and keeps it in mAuth for later calls.
     */
    public void logIn()
    {
		try
		{
            Log.d(TAG,"logIn started");
            if (mGoogleApiClient == null)
            {
                Log.e(TAG,"mGoogleApiClient is not initialized!!!");
                Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "GoogleApiClient is not initialized!" );
                return;
            }

            // Logging only; the number of FirebaseApp instances does not change the flow.
            Log.d(TAG,"logIn FirebaseApp size=" + FirebaseApp.getApps(UnityPlayer.currentActivity.getApplicationContext()).size());

            if (mAuth == null)
            {
                FirebaseApp app = FirebaseApp.getInstance(FirebaseApp.DEFAULT_APP_NAME);

                if (app == null)
                {
                    Log.e(TAG, "Firebase app is not initialized!!!");
                    Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "Firebase app is not initialized!" );
                    return;
                }
                else
                {
                    Log.d(TAG, "Firebase app getInstance from app");
                }
                mAuth = FirebaseAuth.getInstance(app);

            }
            // The pending result is either already done from cached credentials or completes
            // later. Both branches below apply the same handling for success and for the fallback.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

            if (opr.isDone())
            {
                // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                // and the GoogleSignInResult will be available instantly.
                Log.d(TAG, "logIn cached sign in result immediate done with result " + opr.get().toString() );
                GoogleSignInResult result = opr.get();
                if (result.isSuccess()) {
                    Log.d(TAG, "GoogleSignIn login success. Authenticate with Firebase started: " + result.getStatus());

                    GoogleSignInAccount acct = result.getSignInAccount();
                    firebaseAuthWithGoogle(acct);
                }
                else {
                    Log.d(TAG, "GoogleSignIn login failed with result " + result.getStatus());
                    // Silent sign-in failed; fall back to the interactive sign-in activity.
                    Intent intent = new Intent(UnityPlayer.currentActivity, GalrotixLoginActivity.class);
                    // The launched activity reports its outcome back through
                    // firebaseAuthWithGoogle or loginFailed.
                    UnityPlayer.currentActivity.startActivity(intent);
                }
            }
            else
            {
                // Otherwise wait for the asynchronous silent sign-in to finish.
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult result) {
                        if (result.isSuccess()) {
                            Log.d(TAG, "GoogleSignIn login success. Authenticate with Firebase started: " + result.getStatus());

                            GoogleSignInAccount acct = result.getSignInAccount();
                            firebaseAuthWithGoogle(acct);
                        }
                        else {
                            Log.d(TAG, "GoogleSignIn login failed with result " + result.getStatus());
                            // Silent sign-in failed; fall back to the interactive sign-in activity.
                            Intent intent = new Intent(UnityPlayer.currentActivity, GalrotixLoginActivity.class);
                            UnityPlayer.currentActivity.startActivity(intent);
                        }
                    }
                });
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			Log.e(TAG, "logIn error " + ex);
            // Uses the same "Error: " prefix as loginFailed, but builds the text inline.
            Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "Error: " + ex.getLocalizedMessage() );
		}
    }

    /**
     * Signs out of Firebase first and then Google, and only logs the Google result. Any exception
     * is printed and swallowed, and no message is sent to the game.
     */
    public void logOut()
    {
        Log.d(TAG,"GoogleSignInActivity logout started");
        try
        {
            mAuth.signOut();
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.d(TAG, "GoogleSign logout result status:" + status.toString());
                        }
                    });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shared failure path, also used by GalrotixLoginActivity. The text always carries an "Error: "
     * prefix.
     */
    public void loginFailed(String msg)
    {
        Util.sendDataMessage( SECTION_NAME, ON_LOGIN_FAILED, "Error: " + msg );
    }

    /**
     * Like logOut, but it also revokes the app's Google access. Exceptions are not caught here, so
     * they reach the caller.
     */
    public void revokeAccess() {
        Log.d(TAG,"GoogleSignInActivity revokeAccess started");
        mAuth.signOut();
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }

}
