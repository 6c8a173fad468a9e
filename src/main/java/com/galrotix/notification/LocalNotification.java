/*
 * Schedules one-shot wake-up alarms that later hand a notification's title, message, icon, payload
 * and view fields to AlarmReceiver, and cancels them again. Each schedule call registers a
 * receiver on first use, arms an alarm with a PendingIntent keyed by the message text, writes the
 * same fields to shared preferences and adds the PendingIntent to a static list. cancelAll
 * dismisses the app's shown notifications and then cancels the alarms in that list, which is held
 * only in memory.
 */
package com.galrotix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class LocalNotification {

    private static final String TAG = "LOCAL PUSH";
    public static String ALARM_ACTION = "GALROTIX_ALARM_ACTION";
    public static String PREFS_NAME = "GALROTIX_LOCAL_NOTIFICATION";

    /**
     * Filled only by schedule and emptied by cancelAll. Scheduling the same message twice adds the
     * same PendingIntent twice, and cancelling it twice does no harm.
     */
    public static ArrayList<PendingIntent> pendingIntentArray = new ArrayList<PendingIntent>();

    /**
     * Overwritten by every cancelAll and schedule call, so it holds whichever context was passed
     * last.
     */
    private static Context context;

    /**
     * Registered once, on the application context, by the first schedule call.
     */
    private static AlarmReceiver receiver;

    public static void cancelAll(Context _context) {

        context = _context;

        try {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Shown notifications are dismissed before the alarms are cancelled, so a notification
            // that has already fired is cleared too.
            notificationManager.cancelAll();

            if (pendingIntentArray.size() > 0) {

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // cancel alarm for each pending intent.
                for (int i = 0; i < pendingIntentArray.size(); i++) {
                    Log.i(TAG, "LocalNotification: cancel alarm id" + String.valueOf(pendingIntentArray.get(i)));
                    am.cancel(pendingIntentArray.get(i));

                }
            }
            Log.i(TAG, "LocalNotification: remove pending intents");
            // The list is cleared even if it was empty, so the next schedule starts from nothing.
            pendingIntentArray.clear();

        } catch (Exception e) {
            Log.e(TAG, "LocalNotification cancelAll() ERROR" + e.toString());
        }
    }


    public static void cancelAll(Activity activity) {
        // The application context is passed on instead of the activity, so the static field does
        // not keep the activity alive.
        Context context = activity.getApplicationContext();
        LocalNotification.cancelAll(context);
    }


    public static void schedule(Activity activity, String _appName,
                                String _appMessage,
                                String _iconName,
                                long time,
                                String _payload, String _rturi, String _rt) {
        Context context = activity.getApplicationContext();
        LocalNotification.schedule(context, _appName, _appMessage, _iconName, time, _payload, _rturi, _rt);
    }

    /**
     * Schedule a new notification
     *
     * @param _context
     * @param _appName    notification title
     * @param _appMessage notification text
     * @param time        date-time value in milliseconds for exact time
     * @param _payload    local notification payload
     * @param _rturi      notification view URI to override defaults for view
     * @param _rt         notification view type
     */
    public static void schedule(Context _context, String _appName,
                                String _appMessage,
                                String _iconName,
                                long time,
                                String _payload, String _rturi, String _rt) {

        // The time is logged as raw wall-clock milliseconds, the same value that is handed to the
        // alarm.
        Log.d(TAG, "LocalNotification schedule() start " + _appMessage + " time " + time + " _payload " + _payload + " rturi " + _rturi + " rt " + _rt);

        context = _context;

        try {
            // A missing message stops scheduling here, before its hashCode is used as the request
            // code.
            if (_appMessage == null || _appMessage.isEmpty()) {
                Log.e(TAG, "LocalNotification schedule() ERROR Message is empty or null");
                return;
            }

            long when = time;

            // register alarm receiver once. The application context also takes it when a receiver's
            // context, which may register none, is passed in, as after a boot.
            // alarm will be trigger even if application is killed. so register a receiver and process notification in onReceive() method.
            if (receiver == null) {
                receiver = new AlarmReceiver();

                IntentFilter filter = new IntentFilter(ALARM_ACTION);
                context.getApplicationContext().registerReceiver(receiver, filter);
            }

            // The intent names AlarmReceiver as its component and sets no action. The bundle keys
            // match the preference keys written below.
            Intent intent1 = new Intent(context, AlarmReceiver.class);
            Bundle c = new Bundle();
            c.putString("title", _appName);
            c.putString("message", _appMessage);
            c.putString("icon", _iconName);
            c.putString(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD, _payload);
            c.putString(NotificationManager.EXTRA_NOTIF_RT, _rt);
            c.putString(NotificationManager.EXTRA_NOTIF_RTURI, _rturi);

            intent1.putExtras(c);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The request code is the message's hash. With FLAG_UPDATE_CURRENT, a second call with
            // the same message gets the same PendingIntent with its extras replaced, and set()
            // then replaces the earlier alarm. For example, "Hi" at t1 and then "Hi" at t2 leaves
            // one alarm, at t2.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, _appMessage.hashCode(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when it
            // fires.
            am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);

            // The keys are fixed, so the preferences only ever hold the most recently scheduled
            // notification.
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("title", _appName);
            editor.putString("message", _appMessage);
            editor.putString("icon", _iconName);

            editor.putLong("when", when);
            editor.putString(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD, _payload);
            editor.putString(NotificationManager.EXTRA_NOTIF_RT, _rt);
            editor.putString(NotificationManager.EXTRA_NOTIF_RTURI, _rturi);

            // commit() writes synchronously before the PendingIntent is recorded. If any earlier
            // step throws, nothing is added to the list.
            editor.commit();
            pendingIntentArray.add(pendingIntent);

        } catch (Exception e) {
            Log.e(TAG, "LocalNotification schedule() ERROR" + e.toString());
        }

        Log.d(TAG, "LocalNotification schedule() done");
    }

}
