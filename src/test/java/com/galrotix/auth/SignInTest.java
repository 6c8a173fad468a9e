/*
 * Drives Google sign-in the way the game does: GoogleSignIn.logIn starts GalrotixLoginActivity,
 * which opens the Google sign-in screen, and the tests answer that screen and read the
 * DispatchOnLogin or DispatchOnLoginFailed message the game receives. Each test begins signed out,
 * with the activity running, the Play services package installed, push registration dispatched and
 * the client initialized. Further tests cover logging out, revoking access, a login activity that
 * fails on its own, an uninitialized client, and Firebase analytics taking a user id only while
 * the game runs.
 */
package com.galrotix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galrotix.Game;
import com.galrotix.GalrotixUnityPlayerActivity;
import com.galrotix.analytics.Firebase;
import com.galrotix.notification.FCMRegister;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private GalrotixUnityPlayerActivity game;

    @Before
    public void startSignedOut() throws Exception {
        game = Game.start();
        Game.installPackage("com.google.android.gms");
        FCMRegister.instance().register("1234567890", "Galrotix", "api-key");
        // Blocks until the game has received DispatchOnRegistered, so registration has finished
        // before sign-in is initialized.
        Game.await("DispatchOnRegistered");
        // A return value of 0 means the client was initialized; the test for an empty client id
        // below expects -1.
        assertEquals(0, GoogleSignIn.instance().initialize("client-id.apps.example"));
        // Signing out here means the next logIn must go through the sign-in screen rather than
        // succeed silently.
        Auth.GoogleSignInApi.signOut(GoogleSignIn.mGoogleApiClient);
    }

    /** Plays the sign-in screen that logIn opens; a null id cancels it. */
    private GalrotixLoginActivity answerSignInScreen(String googleId) {
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(GalrotixLoginActivity.class.getName(), login.getComponent().getClassName());
        // Building the activity from the captured intent gives it the extras that logIn put there.
        GalrotixLoginActivity loginActivity = Robolectric.buildActivity(GalrotixLoginActivity.class, login).setup().get();
        Intent screen = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, screen.getAction());
        Intent answer = new Intent();
        if (googleId != null) {
            // The display name holds quote characters, so the login check can confirm they arrive
            // escaped in the game's JSON.
            answer.putExtra(GoogleSignInApi.EXTRA_ID, googleId).putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-" + googleId)
                    .putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, "auth-code").putExtra(GoogleSignInApi.EXTRA_EMAIL, "ann@example.com")
                    .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ann \"Ace\"");
        }
        // With no id the screen answers RESULT_CANCELED and an empty intent; otherwise it answers
        // RESULT_OK with every account extra set.
        shadowOf(loginActivity).receiveResult(screen, googleId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        return loginActivity;
    }

    private static int logins() {
        // Counts every login the game has received since the test began, because the received log
        // keeps all messages.
        return (int) Game.received().stream().filter(m -> m.contains("\"method\":\"DispatchOnLogin\"")).count();
    }

    @Test
    public void logInThroughTheSignInScreenThenSilently() throws Exception {
        GoogleSignIn.instance().logIn();
        GalrotixLoginActivity loginActivity = answerSignInScreen("1001");

        String login = Game.await("DispatchOnLogin");
        // The uid must be word characters and the token word characters or hyphens; the display
        // name's quotes must arrive escaped, and the photo URL arrives as the text null.
        assertTrue(login, login.matches(".*\"data\":\\{\"uid\":\"\\w+\",\"token\":\"[\\w-]+\",\"name\":\"Ann \\\\\"Ace\\\\\"\",\"providerId\":\"firebase\","
                + "\"photoUrl\":\"null\",\"email\":\"ann@example.com\",\"googleId\":\"1001\",\"googleIdToken\":\"id-token-1001\","
                + "\"serverAuthToken\":\"auth-code\"}}"));
        assertTrue(loginActivity.isFinishing());

        // Already signed in, a second logIn starts no activity, yet it still dispatches a second
        // login.
        GoogleSignIn.instance().logIn();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, logins());
    }

    @Test
    public void aCancelledSignInScreenFailsTheLogin() throws Exception {
        GoogleSignIn.instance().logIn();
        answerSignInScreen(null);

        // Cancelling the screen reaches the game as the cancelled status text.
        assertTrue(Game.await("DispatchOnLoginFailed").endsWith("{\"data\":\"Error: Status{statusCode=CANCELED}\"}}"));
    }

    @Test
    public void logOutAndRevokeAccessOpenTheSignInScreenAgain() throws Exception {
        // Both logOut and revokeAccess leave the next logIn needing the sign-in screen again,
        // which answerSignInScreen asserts by finding that screen, so three logins are counted.
        GoogleSignIn.instance().logIn();
        answerSignInScreen("1002");
        GoogleSignIn.instance().logOut();
        GoogleSignIn.instance().logIn();
        answerSignInScreen("1002");
        GoogleSignIn.instance().revokeAccess();
        GoogleSignIn.instance().logIn();
        answerSignInScreen("1002");

        assertEquals(3, logins());
    }

    @Test
    public void theSignInActivityClosesWhenItFails() throws Exception {
        // While activity checks are on, starting an activity that no installed component matches
        // fails, so the login activity cannot open the sign-in screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Built without the intent that logIn gives it, the login activity finishes at once and
        // the game receives a failure whose text begins with "Error: ".
        GalrotixLoginActivity unlaunched = Robolectric.buildActivity(GalrotixLoginActivity.class).setup().get();
        assertTrue(unlaunched.isFinishing());
        assertTrue(Game.await("DispatchOnLoginFailed").contains("Error: "));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // With the auth object cleared, even an OK result carrying an id must still finish the
        // login activity.
        GoogleSignIn.instance().mAuth = null;
        GalrotixLoginActivity loginActivity = Robolectric.buildActivity(GalrotixLoginActivity.class).setup().get();
        shadowOf(loginActivity).receiveResult(shadowOf(loginActivity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "1003"));
        assertTrue(loginActivity.isFinishing());
    }

    @Test
    public void logInNeedsAnInitializedClient() throws Exception {
        // An empty client id is refused with -1; clearing the client afterwards makes logIn find
        // none.
        assertEquals(-1, GoogleSignIn.instance().initialize(""));
        GoogleSignIn.mGoogleApiClient = null;

        GoogleSignIn.instance().logIn();

        assertTrue(Game.await("DispatchOnLoginFailed").endsWith("{\"data\":\"GoogleApiClient is not initialized!\"}}"));
    }

    @Test
    public void analyticsTakesTheUserIdOnlyWithTheGameRunning() {
        // Firebase initializes with 0 while an activity is current and logs each user id under the
        // FirebaseAnalytics tag; once currentActivity is null, initialize returns -1.
        assertEquals(0, Firebase.instance().initialize("token"));
        Firebase.instance().setUserId("player-7");
        assertEquals("setUserId player-7", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);

        UnityPlayer.currentActivity = null;
        assertEquals(-1, Firebase.instance().initialize("token"));
    }
}
