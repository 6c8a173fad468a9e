/*
 * Reacts to a tapped notification, a Firebase receive broadcast and the install referrer
 * broadcast. For the first two, it works out whether the payload came from Firebase or from a
 * local notification. On a tap, it saves the payload to
 * NotificationManager.PREFS_NOTIFICATIONS_NAME preferences and forwards it to Unity. It then sends
 * a response request if a response address is present and starts the Unity activity. The referrer
 * is saved as a small JSON string in preferences named after the package.
 */
package com.galrotix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.galrotix.util.Util;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class IntentReceiver extends BroadcastReceiver
{
    private static final String TAG = "IntentReceiver";

    private static final String ON_NOTIFICATION_OPENED = "DispatchOnNotificationOpened";

    public IntentReceiver()
    {

    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {

        // A missing action is treated like a missing intent, since every branch below switches on
        // the action.
        if (intent == null || intent.getAction() == null)
        {
            Log.w(TAG, "Received intent is null");
            return;
        }
        Log.i (TAG, "Received intent: " + intent.toString());
        String action = intent.getAction();

        Log.v(TAG, "Received action: "+action+" context "+context.getPackageName());

        // The RECEIVE action shares this path, so it also launches the activity and may send a
        // response. The preference write and the Unity event happen only for a tap.
        if (action.equals(NotificationManager.ACTION_NOTIFICATION_OPENED)|| "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
        {
            try {
                boolean isFromFirebase = true;
                String payload = intent.getStringExtra(NotificationManager.EXTRA_NOTIF_PAYLOAD);
                String rt = intent.getStringExtra(NotificationManager.EXTRA_NOTIF_RT);
                String rturi = intent.getStringExtra(NotificationManager.EXTRA_NOTIF_RTURI);
                // An empty Firebase payload selects the local case. payload, rt and rturi are read
                // again from the extras, with the payload taken from the local payload key, and
                // all three become null when there are no extras.
                if (payload == null || payload.length() == 0) {
                    isFromFirebase = false;
                    //local push
                    Bundle extras = intent.getExtras();
                    if(extras == null) {
                        payload = null;
                        rt = null;
                        rturi = null;
                    }
                    else {
                        payload = extras.getString(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD);
                        rt = extras.getString(NotificationManager.EXTRA_NOTIF_RT);
                        rturi = extras.getString(NotificationManager.EXTRA_NOTIF_RTURI);
                    }
                }

                Log.i (TAG, "User clicked notification payload=" + payload + " rturi=" + (rturi != null ?rturi:"null"));
                if (action.equals(NotificationManager.ACTION_NOTIFICATION_OPENED))
                {
                    SharedPreferences settings =  context.getSharedPreferences(NotificationManager.PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The two sources are kept under different keys, so a later local tap does not
                    // overwrite a stored Firebase payload, and the reverse also holds.
                    if (isFromFirebase) {
                        editor.putString(NotificationManager.EXTRA_NOTIF_PAYLOAD, payload);
                    }
                    else {
                        editor.putString(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD, payload);
                    }
                    editor.commit();

                    if (UnityPlayer.currentActivity != null) {
                        Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_NOTIFICATION_OPENED, payload);
                    }
                }
                if(rturi != null && rturi.length() > 0) {
                    // Example: a tapped local notification with rt=7 sends rt=7&t=1&a=2, while the
                    // Firebase case sends t=2.
                    String paramsStr = "rt=" + rt + "&t=" + (isFromFirebase ? "2" : "1") + "&a=2";
                    SendResponseTaskParams params = new SendResponseTaskParams(rturi, paramsStr);
                    SendResponseTask.SendResponseTaskAsync myTask = new SendResponseTask.SendResponseTaskAsync(context);
                    myTask.execute(params);
                }
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver context rather than from an activity.
                Intent launch = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
                launch.setClass(context, UnityPlayerNativeActivity.class);
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
            catch (Exception e)
            {
                Log.e (TAG, "onReceive ERROR "+e.toString());
            }

        }
        else if (action.equals("com.android.vending.INSTALL_REFERRER"))
        {
            try {
                Bundle extras = intent.getExtras();
                String referrerString = extras.getString("referrer");
                Log.d(TAG, "Referrer is: " + referrerString);

                SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Stored as {"referrer":"<value>"} under openURLString. A missing referrer extra
                // turns the value into the text null, and a missing extras bundle throws and
                // leaves the preferences unchanged.
                editor.putString("openURLString", String.format("{\"%s\":\"%s\"}", "referrer", referrerString));
                editor.commit();

            } catch (Exception e)
            {
            }

        }

    }

    /**
     * Returns true when Class.forName can load the named class, and false on
     * ClassNotFoundException.
     */
    private boolean isClass(final String className)
    {
        try
        {
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
