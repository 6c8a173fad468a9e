/*
 * Receives Firebase data messages, forwards the raw data to the Unity side and turns it into a
 * status-bar notification. The data map is first serialized to JSON and passed to
 * Util.sendDataMessage when a Unity activity exists. Each known key is then read into a local
 * string that defaults to empty, and NotificationManager.showNotification is called when both a
 * title and a text are present. Whether or not anything was shown, a non-empty rturi triggers a
 * response request through SendResponseTask.
 */
package com.galrotix.notification;

import android.util.Log;

import com.galrotix.util.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String ON_MESSAGE = "DispatchOnMessage";
    private static final String ON_DELETE_MESSAGES = "DispatchOnDeleteMessages";
    private static final String ON_ERROR = "DispatchOnError";

    private static final String TAG = "GalrotixFirebaseMsgService";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i (TAG, "Remote message receive from: " + remoteMessage.getFrom());

        if (remoteMessage == null)
        return;


        // Messages that carry no data map end here, so neither Unity nor the status bar sees them.
        if (remoteMessage.getData() == null || remoteMessage.getData().size() <= 0)
        {
            return; // ignore not data messages
        }
        // Unity receives the whole data map, including keys this method does not read, but only
        // while an activity exists. The notification below is shown either way.
        if (UnityPlayer.currentActivity != null) {
            Util.sendDataMessage(FCMRegister.SECTION_NAME, ON_MESSAGE, new JSONObject(remoteMessage.getData()).toString());
        }
        try
        {
            String content_title = "";
            String ticker="";
            String rt = "";
            String rturi = "";
            String payload = "";
            String icon = "";
            String message = "";
            String imageuri = "";
            String largeiconuri = "";
            String sounduri = "";

            // Each key is read in its own try, so one failing lookup leaves the others intact. A
            // missing key yields null from the map and keeps the empty default.
            try {
                String myContent_title = remoteMessage.getData().get("title");
                if (myContent_title != null) {
                    content_title = myContent_title;
                }
            } catch (Exception e) {
            }
            // content_title is consulted only when title is absent or empty. For example,
            // {content_title: News} gives a title of News, while {title: Hi, content_title: News}
            // keeps Hi.
            try {
                if (content_title.isEmpty()) {
                    String myContent_title = remoteMessage.getData().get("content_title");
                    if (myContent_title != null) {
                        content_title = myContent_title;
                    }
                }
            } catch (Exception e) {
            }

            try {
                String myContent_message = remoteMessage.getData().get("text");
                if (myContent_message != null) {
                    message = myContent_message;
                }
            } catch (Exception e) {
            }
            // Without a ticker key, or if the lookup throws, the ticker repeats the title resolved
            // above.
            try {
                String myContent_ticker = remoteMessage.getData().get("ticker");
                if (myContent_ticker != null) {
                    ticker = myContent_ticker;
                }
                else
                {
                    ticker = content_title;
                }
            } catch (Exception e) {
                ticker = content_title;
            }
            try {
                String myContent_icon = remoteMessage.getData().get("icon");
                if (myContent_icon != null) {
                    icon = myContent_icon;
                }
            } catch (Exception e) {
            }
            try {
                String myContent_payload = remoteMessage.getData().get("payload");
                if (myContent_payload != null) {
                    payload = myContent_payload;
                }
            } catch (Exception e) {
            }
            try {
                String myContent_largeiconuri = remoteMessage.getData().get("largeiconuri");
                if (myContent_largeiconuri != null) {
                    largeiconuri = myContent_largeiconuri;
                }
            } catch (Exception e) {
            }
            try {
                String myContent_imageuri = remoteMessage.getData().get("imageuri");
                if (myContent_imageuri != null) {
                    imageuri = myContent_imageuri;
                }
            } catch (Exception e) {
            }
            try {
                String myContent_sounduri = remoteMessage.getData().get("sounduri");
                if (myContent_sounduri != null) {
                    sounduri = myContent_sounduri;
                }
            } catch (Exception e) {
            }
            try {
                String myContent_rturi = remoteMessage.getData().get("rturi");
                if (myContent_rturi != null) {
                    rturi = myContent_rturi;
                }
            } catch (Exception e) {
            }
            try {
                String myContent_rt = remoteMessage.getData().get("rt");
                if (myContent_rt != null) {
                    rt = myContent_rt;
                }
            } catch (Exception e) {
            }

            //show a notification only if both title and text are present
            if (!content_title.isEmpty() && !message.isEmpty()) {
                // The string form of the whole RemoteMessage is passed alongside the parsed
                // fields.
                NotificationManager.showNotification(this, content_title, message,
                        icon, ticker, remoteMessage.toString(), payload, largeiconuri,
                        imageuri, sounduri, rturi, rt);
            }
            Log.i (TAG, "Received: " + remoteMessage.toString());
            // The response goes out even when no notification was shown, for example for a message
            // with rturi but empty text. t=2 marks the Firebase source, as in IntentReceiver, and
            // a=1 marks delivery.
            if (rturi != null && rt != null && rturi.length() > 0) {
                String params = "rt=" + rt + "&t=2&a=1";
                SendResponseTask.execute(rturi, params, getApplicationContext(), false);
            }
        }
        catch (Exception e)
        {
            Log.v(TAG, "not showing anything in Android status bar"+e.getMessage());
        }
    }

    /**
     * This callback and onDeletedMessages only log; no Unity event is dispatched for send errors
     * or deleted messages.
     */
    @Override
    public void onSendError(String s, Exception e) {
        Log.d(TAG, "onSendError: " + s + " " + e.getMessage());
    }

    @Override
    public void onDeletedMessages() {

        Log.d(TAG, "onDeletedMessages: ");
    }
}
