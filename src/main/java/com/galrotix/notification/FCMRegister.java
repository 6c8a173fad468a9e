/*
 * Keeps a single process-wide helper that obtains a Firebase messaging token, caches it in
 * preferences and reports outcomes to the Unity side. register records the caller's sender id, app
 * name and key, takes the app id from the package name, and starts a background task that
 * initializes Firebase if needed and retries token retrieval. Success saves the token and
 * dispatches DispatchOnRegistered, while repeated failure dispatches DispatchOnRegisteredFailed.
 * unregister clears the saved token and deletes the instance id, and the query methods read only
 * the saved token or the Play Services status, each through UnityPlayer.currentActivity.
 */
package com.galrotix.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galrotix.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

public class FCMRegister {

    private static final String TAG = "FCMRegister";
    public static final String SECTION_NAME = "notification";

    private static final String ON_REGISTERED = "DispatchOnRegistered";
    private static final String ON_REGISTERED_FAILED = "DispatchOnRegisteredFailed";
    private static final String ON_UNREGISTERED = "DispatchOnUnregistered";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * register overwrites all four of these before starting registerInBackground, and the
     * background task reads them when it runs.
     */
    String
            SENDER_IDS = "Your-Sender-ID",
            APP_ID = "Your-App-ID",
            APP_NAME = "Your-App-Name",
            APP_KEY = "Your-App-Key";
    
    /**
     * Holds the saved token that register loads and that unregister sets to empty.
     * registerInBackground declares its own local regid and leaves this field alone.
     */
    String regid;

    /**
     * Created lazily by instance() on first use and shared by every caller after that.
     */
    private static FCMRegister _instance = null;

    //================================================================================
    // Singleton stuff
    //================================================================================
    private FCMRegister() {
    }

    public static FCMRegister instance() {
        if (_instance == null) {
            _instance = new FCMRegister();
        }

        return _instance;
    }

    //================================================================================
    // Public functions
    //================================================================================

    public void register(String senderIds, String appName, String appKey) {
        // An empty sender id fails immediately with a DispatchOnRegisteredFailed event, before any
        // field is changed.
        Log.i(TAG, "register with sender id " + senderIds + " appName " + appName);
        if (TextUtils.isEmpty(senderIds)) {
            Log.i(TAG, "senderIds is empty ");
            Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_REGISTERED_FAILED, "senderIds is empty");
            return;
        }
        SENDER_IDS = senderIds;
        APP_NAME = appName;
        APP_KEY = appKey;

        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.i(TAG, "FCMregister Unity player activity is null ");
            Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_REGISTERED_FAILED, "FCMregister Unity player activity is null");
            return;
        } else {
            // The package name serves as the Firebase application id in registerInBackground.
            APP_ID = activity.getPackageName();
            Log.i(TAG, "FCMregister APP_ID " + APP_ID);
        }
        Context context = activity.getApplicationContext();
        if (context == null) {
            Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_REGISTERED_FAILED, "FCMregister Unity player context is null");
        } else {
            // The previously saved token is loaded only into the field and the log; a fresh token
            // is requested in either case.
            regid = getRegistrationId(context);
            Log.i(TAG, "saved regid=" + regid);
            registerInBackground(context);
        }
    }

    public void unregister() {
        Activity activity = UnityPlayer.currentActivity;

        if (activity == null) {
            Log.e(TAG, "unregister Unity player activity is null");
        } else {
            Context context = activity.getApplicationContext();
            if (context == null) {
                Log.e(TAG, "unregister Unity player context is null");
            } else {
                unregisterInBackground(context);
            }
        }
    }

    /**
     * Reports only whether a non-empty token is stored in preferences; it does not contact
     * Firebase.
     */
    public boolean isRegistered() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return false;
        } else {
            String regid = getRegistrationId(activity.getApplicationContext());
            return (!regid.isEmpty()) ? true : false;
        }
    }

    public String getRegistrationId() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return "";
        }
        return getRegistrationId(activity.getApplicationContext());
    }

    /**
     * Returns true only when Play Services report SUCCESS. With no activity, checkPlayServices
     * returns INTERNAL_ERROR, so the answer is false.
     */
    public boolean checkForNotifications() {
        if (checkPlayServices() == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    //================================================================================
    // Private functions
    //================================================================================

    private int checkPlayServices() {
        Log.i(TAG, "checkPlayServices started");
        Activity activity = UnityPlayer.currentActivity;
        int statuscode = ConnectionResult.INTERNAL_ERROR; //returned when there is no activity
        if (activity == null) {
            return statuscode;
        }
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        statuscode = api.isGooglePlayServicesAvailable(activity.getApplicationContext());
        Log.i(TAG, "checkPlayServices done with status  " + statuscode);
        return statuscode;
    }

    /**
     * Stores the token together with the current app version in preferences named after the
     * package; getRegistrationId reads back only the token.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getFcmPreferences(context);
        int appVersion = Util.getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Returns an empty string for a null context or a missing entry, so callers test for emptiness
     * rather than null.
     */
    private String getRegistrationId(Context context) {
        if (context == null) {
            Log.e(TAG, "Context for getRegistrationId is null!");
            return "";
        }
        final SharedPreferences prefs = getFcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration Id not found.");
            return "";
        }
        return registrationId;
    }

    /**
     * Runs up to five attempts on a background thread. Each attempt initializes the default
     * FirebaseApp with the stored sender id, app id and key only when no app exists yet, and
     * otherwise reuses the existing default app. A non-empty token is saved and dispatched, and
     * the loop ends before the sleep.
     */
    private void registerInBackground(final Context context) {
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    for (int i=0; i<5; i++) {
                        try {
                            Log.d(TAG, "registerInBackground FirebaseApp.getApps(context) size=" + FirebaseApp.getApps(context).size());
                            FirebaseApp instance;
                            if (FirebaseApp.getApps(context).isEmpty()) {
                                Log.d(TAG, "registerInBackground FirebaseApp is empty");
                                FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                                        .setGcmSenderId(SENDER_IDS)
                                        .setApplicationId(APP_ID)
                                        .setApiKey(APP_KEY);
                                instance = FirebaseApp.initializeApp(context, builder.build(), FirebaseApp.DEFAULT_APP_NAME);
                            } else {
                                instance = FirebaseApp.getInstance(FirebaseApp.DEFAULT_APP_NAME);
                            }
                            FirebaseInstanceId fiid = FirebaseInstanceId.getInstance(instance);
                            String regid = fiid.getToken();
                            if (regid != null && !regid.isEmpty()) {
                                storeRegistrationId(context, regid);
                                Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_REGISTERED, regid);
                                break;
                            }
                            // Failure is reported once, on the fifth attempt. For example, if the
                            // token stays null throughout, four silent attempts, each followed by
                            // a one-second sleep, come before a single failure event.
                            if (i == 4) {
                                msg = "The token is not yet available";
                                Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_REGISTERED_FAILED, msg);
                            }
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            // An attempt that throws skips the sleep, so the next attempt starts
                            // at once. Only an exception on the last attempt is dispatched, with
                            // its message.
                            Log.e(TAG, "APP_NAME=" + APP_NAME + " " + ex.getMessage());
                            if (i == 4) {
                                msg = "Error :" + ex.getMessage();
                                Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_REGISTERED_FAILED, msg);
                            }
                        }
                    }
                    return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    Log.i(TAG, "Registration: " + msg);
                }
            }.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved token is cleared before the instance id is deleted, so the stored state is already
     * empty even if deletion throws. Because the field is reset first, the unregistered event
     * carries the emptied value.
     */
    private void unregisterInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    regid = "";
                    storeRegistrationId(context, regid);
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, "Unregistration: " + msg);
                Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_UNREGISTERED, regid);
            }
        }.execute(null, null, null);

    }

    /**
     * Preferences are named after the package, so the install referrer entry written by
     * IntentReceiver lives in the same store.
     */
    private SharedPreferences getFcmPreferences(Context context) {
        if (context == null) {
            Log.e(TAG, "context for getFcmPreferences is null");
        }
        Log.i(TAG, "getFcmPreferences context.getPackageName()" + context.getPackageName());
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

}
