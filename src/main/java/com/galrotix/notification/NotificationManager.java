/*
 * Builds and posts system notifications, and gives a bridge for Unity code that reaches the
 * current activity through UnityPlayer. A tap on a notification broadcasts
 * ACTION_NOTIFICATION_OPENED to IntentReceiver. The payload goes under the local or remote key,
 * chosen by the local flag, and the view fields go under rt and rturi. The short showNotification
 * overloads fill in empty strings and the current time before calling the full version. Scheduling
 * is passed to LocalNotification, but only while notificationsEnabled is true. Opened payloads are
 * read from and removed from the GALROTIX_NOTIFICATIONS preferences under the same local or remote
 * key.
 */
package com.galrotix.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.galrotix.util.Util;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationManager {
    private final static String TAG = "NOTIFICATION MANAGER";
    private final static int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    private static NotificationManager _instance = null;
    public static String EXTRA_NOTIF_PAYLOAD = "payload";
    public static String EXTRA_LOCAL_NOTIF_PAYLOAD = "local_payload";
    public static String ACTION_NOTIFICATION_OPENED = "com.galrotix.notification.NotificationManager.ACTION_NOTIFICATION_OPENED";
    public static String PREFS_NOTIFICATIONS_NAME = "GALROTIX_NOTIFICATIONS";
    /**
     * Only scheduleLocalNotification checks this flag. showNotification posts whatever its value.
     */
    public static boolean notificationsEnabled = true;

    public static String EXTRA_NOTIF_RT = "rt";
    public static String EXTRA_NOTIF_RTURI = "rturi";

    private NotificationManager() {

    }

    /**
     * Creates the instance on first call without any locking. The static methods below do not need
     * it.
     */
    public static NotificationManager instance() {
        if (_instance == null) {
            _instance = new NotificationManager();
        }

        return _instance;
    }

    /**
     * Every string argument except uid must be non-null. Calling isEmpty on null throws, the outer
     * catch logs it, and nothing is posted. A null uid is handled by the inner catch instead.
     */
    public static void showNotification(Context context, String contentTitle, String contentText, String icon, String ticker, long when, String uid,
                                        String payload, String largeIconUri, String imageUri, String soundUri, String rturi, String rt, boolean local)
    {
        try {
            Log.i(TAG, "showNotification when: " + Util.getDate(when, "dd.MM.yyyy HH:mm:ss") + " contentText:" + contentText + " uid:" + uid + " payload:" + payload + " rturi: " + rturi + " rt: " + rt);

            // An empty message only logs a warning. The notification is still built and posted.
            if (contentText.isEmpty()) {
                Log.w(TAG, "showNotification message is empty");
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context.getApplicationContext());

            mBuilder.setTicker(ticker);
            // The collapsed text is parsed as HTML, so markup such as bold tags is rendered, not
            // shown as text.
            mBuilder.setContentText(Html.fromHtml(contentText));
            mBuilder.setContentTitle(contentTitle);

            mBuilder.setWhen(when);
            // Tapping does not dismiss the notification. It stays until cancelled.
            mBuilder.setAutoCancel(false);

            Intent resultIntent = new Intent(context, IntentReceiver.class);
            resultIntent.setAction(ACTION_NOTIFICATION_OPENED);

            // The extra key follows the local flag: local notifications use "local_payload" and
            // remote ones use "payload". These are the keys that getOpenedNotification picks
            // between.
            resultIntent.putExtra(local ? EXTRA_LOCAL_NOTIF_PAYLOAD : EXTRA_NOTIF_PAYLOAD, payload);

            resultIntent.putExtra(EXTRA_NOTIF_RT, rt);
            resultIntent.putExtra(EXTRA_NOTIF_RTURI, rturi);

            // setFlags replaces any flags set earlier on the intent rather than adding to them.
            resultIntent = resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            if (icon.isEmpty()) {
                icon = "ic_stat_notify_msg";
            }

            Log.i(TAG, "showNotification icon= " + icon + "  context.getPackageName() " + context.getPackageName());

            // Resolves a drawable by name in this package. If no drawable has that name, the
            // result is 0.
            int iconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            Log.d(TAG, "showNotification iconId=" + iconId);

            mBuilder.setSmallIcon(iconId);

            // Below API 21, no large icon and no expanded style are set, so only the title and
            // text are shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Log.i(TAG, "showNotification setLargeIcon");

                if (!largeIconUri.isEmpty()) {

                    Bitmap bitmap = getBitmapFromURI(largeIconUri);

                    if (bitmap == null) {
                        Log.w(TAG, "showNotification bitmap is null for " + largeIconUri);
                    } else {
                        mBuilder.setLargeIcon(bitmap);
                    }
                }

                // With no image, the expanded view shows the full text. If an image is given but
                // fails to load, no style is set at all.
                if (imageUri.isEmpty()) {

                    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle().bigText(contentText);
                    mBuilder.setStyle(bigStyle);

                } else {

                    Bitmap bitmap = getBitmapFromURI(imageUri);


                    if (bitmap == null) {
                        Log.w(TAG, "showNotification bitmap is null for " + imageUri);
                    } else {
                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                        bigStyle.bigPicture(bitmap);
                        // When there is no separate large icon, the picture also replaces the
                        // large icon while the notification is expanded.
                        if (largeIconUri.isEmpty()) {
                            bigStyle.bigLargeIcon(bitmap);
                        }

                        bigStyle.setBigContentTitle(contentTitle);
                        bigStyle.setSummaryText(contentText);
                        mBuilder.setStyle(bigStyle);
                    }
                }

            }

            // A custom sound removes DEFAULT_SOUND from the defaults, so the default sound does
            // not replace the chosen one.
            if (!soundUri.isEmpty()) {
                Log.d(TAG, "showNotification sound uri " + Uri.parse(soundUri));
                mBuilder.setSound(Uri.parse(soundUri));

                // remove default sound
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            } else {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            }

            android.app.NotificationManager notifMgr =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int nid;
            // because the notification is not unique without uid, try to use hashed text
            try {
                // A uid of "42" gives id 42. An empty uid, or a uid that is not a number such as
                // "abc", falls back to the text's hash. Posting again with the same id replaces
                // the shown notification.
                nid = uid.isEmpty() ? contentText.hashCode() : Integer.parseInt(uid);
            } catch (Exception e) {
                nid = contentText.hashCode();
            }
            // The notification id is the request code, so each shown notification has its own
            // PendingIntent and a tap delivers that notification's extras.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, nid, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            notifMgr.notify(nid, mBuilder.build());

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void showNotification(Context context, String contentTitle, String contentText, String icon, String ticker, long when) {
        // Create a new notification
        showNotification(context, contentTitle, contentText, icon, ticker, when, "", "", "", "", "", "", "", false);
    }

    public static void showNotification(Context context, String contentTitle, String contentText, String icon, String ticker) {
        showNotification(context, contentTitle, contentText, icon, ticker, System.currentTimeMillis());
    }

    public static void showNotification(Context context, String contentTitle, String contentText, String icon, String ticker, String uid, String payload) {
        // Create a new notification

        showNotification(context, contentTitle, contentText, icon, ticker, System.currentTimeMillis(), uid, payload, "", "", "", "", "", false);
    }
    public static void showNotification(Context context, String contentTitle, String contentText, String icon, String ticker, String uid, String payload, String largeIconUrl, String imageUrl, String soundUri, String rturi, String rt) {
        // Create a new notification
        showNotification(context, contentTitle, contentText, icon, ticker, System.currentTimeMillis(), uid, payload, largeIconUrl, imageUrl, soundUri, rturi, rt, false);
    }

    public static void showLocalNotification(Context context, String contentTitle, String contentText, String icon, String ticker, long when, String payload, String rt, String rturi){

        showNotification(context, contentTitle, contentText, icon, ticker, when, "", payload, "", "", "", rturi, rt, true);

    }

    public static void clearAllNotifications() {
        Log.v(TAG, "clearAllNotifications");

        // Uses the current Unity activity, so this must be called while an activity exists.
        android.app.NotificationManager nm = (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        // This cancels the shown notifications a second time and also cancels the alarms kept by
        // LocalNotification.
        LocalNotification.cancelAll(UnityPlayer.currentActivity);
    }

    public static void setNotificationsEnabled(boolean enabled) {

        Log.v(TAG, "setNotificationsEnabled: " + enabled);
        notificationsEnabled = enabled;
    }

    public static void scheduleLocalNotification(String _appName, String _appMessage, String _iconName, long time, String _payload, String _rturi, String _rt) {

        try {
            // When notifications are disabled, the call does nothing and nothing is logged.
            if (notificationsEnabled) {
                LocalNotification.schedule(UnityPlayer.currentActivity, _appName, _appMessage, _iconName, time, _payload, _rturi, _rt);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Strings starting with "http" (which also covers https) are downloaded on the calling thread.
     * Any other string is parsed as a URI and read through MediaStore using the current activity's
     * content resolver. Any failure gives null.
     */
    public static Bitmap getBitmapFromURI(String strURI) {
        Bitmap bitmap = null;
        try {
            // The stream is closed and the connection disconnected only when decoding returns
            // normally.
            if (strURI.startsWith("http")) {
                URL url = new URL(strURI);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap =  BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } else {
                Uri oUri = Uri.parse(strURI);
                bitmap = MediaStore.Images.Media.getBitmap(UnityPlayer.currentActivity.getContentResolver(),oUri);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String getOpenedNotification(boolean remote) {
        Log.i(TAG, "getOpenNotification");

        try {
            SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE);
            // Returns "" when no payload has been stored under the chosen key, and also when
            // reading fails.
            String payload = settings.getString(remote? EXTRA_NOTIF_PAYLOAD : EXTRA_LOCAL_NOTIF_PAYLOAD, "");
            Log.i(TAG, "getOpenNotification  payload " + payload);

            return payload;

        } catch (Exception e) {
            Log.e(TAG, "getOpenNotification" + e.toString());
            return "";
        }
    }

    public static void removeOpenedNotification(boolean remote) {
        Log.i(TAG, "removeOpenedNotification");

        try {
            SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Removes only the payload for the chosen kind, so a pending local payload survives
            // removing the remote one, and the other way round.
            editor.remove(remote?EXTRA_NOTIF_PAYLOAD: EXTRA_LOCAL_NOTIF_PAYLOAD);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "removeOpenedNotification" + e.toString());
        }
    }

}
