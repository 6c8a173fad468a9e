/*
 * Exercises the plug-in's NotificationManager against Robolectric's notification and alarm
 * services: each showNotification overload, the content intent that a tap sends, local
 * notifications scheduled as alarms for AlarmReceiver, their rescheduling after a boot, clearing
 * everything, and the install referrer. Images and rt responses go to a ResponseServer, whose
 * recorded bodies show which requests were made. Going by the expected bodies across these tests,
 * the local path sends t=1 and the push path t=2, while showing sends a=1 and opening sends a=2.
 */
package com.galrotix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galrotix.Game;
import com.galrotix.ResponseServer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void startGame() {
        Game.start();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private List<Notification> shown() {
        // Uses the fully qualified Android NotificationManager because the unqualified name in
        // this package is the plug-in's own class.
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void everyOverloadShowsTheNotificationWithItsImagesAndContentIntent() throws Exception {
        // Serves the app's own notification icon so that the image downloads decode to real
        // bitmaps.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_notify_msg.png"));
        // Port 0 lets the system choose a free port, and url() reports the one actually bound.
        try (ResponseServer images = new ResponseServer(0, png)) {
            NotificationManager.showNotification(app, "one", "text one", "", "ticker");
            NotificationManager.showNotification(app, "two", "text two", "", "ticker", 1000L);
            NotificationManager.showNotification(app, "three", "text three", "", "ticker", "3", "p3");
            // The full overload takes the notification id 42, a payload, a large-icon URL, a
            // big-picture URL, a sound URI, an rt URL and the rt value 44.
            NotificationManager.showNotification(app, "four", "text four", "", "ticker", "42", "{\"gift\":4}",
                    images.url("/large.png"), images.url("/big.png"), "content://sounds/4", "http://127.0.0.1:1/rt", "44");

            // All four calls leave their own notification showing.
            assertEquals(4, shown().size());
            // The id passed as the string "42" becomes notification id 42.
            Notification four = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
            assertEquals("four", title(four));
            // The small icon is looked up by drawable name; being non-zero shows the resource
            // exists.
            assertEquals(app.getResources().getIdentifier("ic_stat_notify_msg", "drawable", app.getPackageName()), four.icon);
            assertTrue(four.icon != 0);
            // The big picture and the large icon are present only if both downloads succeeded,
            // which matches the two requests the server counts at the end.
            assertNotNull(four.extras.get(Notification.EXTRA_PICTURE));
            assertNotNull(four.getLargeIcon());
            assertEquals("content://sounds/4", four.sound.toString());
            // A tap goes to IntentReceiver, carrying the payload and the rt value as extras.
            Intent tap = shadowOf(four.contentIntent).getSavedIntent();
            assertEquals(IntentReceiver.class.getName(), tap.getComponent().getClassName());
            assertEquals("{\"gift\":4}", tap.getStringExtra(NotificationManager.EXTRA_NOTIF_PAYLOAD));
            assertEquals("44", tap.getStringExtra(NotificationManager.EXTRA_NOTIF_RT));
            assertEquals(2, images.bodies.size());
        }
    }

    @Test
    public void tappingTheOlderOfTwoNotificationsDeliversItsOwnPayload() throws Exception {
        NotificationManager.showNotification(app, "old", "older news", "", "ticker", "1", "old-payload");
        NotificationManager.showNotification(app, "new", "newer news", "", "ticker", "2", "new-payload");

        for (Notification notification : shown()) {
            if (title(notification).equals("old")) {
                // Only the older notification's content intent is sent; its own payload must
                // arrive, so the newer notification's intent does not replace the older one's
                // extras.
                notification.contentIntent.send();
            }
        }
        Game.idle();

        // Opened payloads from showNotification are read back with true; the opened local
        // notification below is read with false.
        assertEquals("old-payload", NotificationManager.getOpenedNotification(true));
    }

    @Test
    public void scheduleSetsAnAlarmForAlarmReceiverUnlessDisabledOrEmpty() {
        long time = System.currentTimeMillis() + 3600000;
        NotificationManager.setNotificationsEnabled(false);
        // Disabled notifications and then an empty message each keep an alarm from being set, so
        // none exists yet.
        NotificationManager.scheduleLocalNotification("Galrotix", "Base ready", "", time, "local-1", "", "");
        NotificationManager.setNotificationsEnabled(true);
        NotificationManager.scheduleLocalNotification("Galrotix", "", "", time, "local-1", "", "");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        NotificationManager.scheduleLocalNotification("Galrotix", "Base ready", "", time, "local-1", "", "");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm wakes the device at exactly the requested time.
        assertEquals(time, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("local-1", fired.getStringExtra(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD));
        // The message and time are also saved to preferences, which is what a boot uses to
        // reschedule.
        SharedPreferences saved = app.getSharedPreferences(LocalNotification.PREFS_NAME, 0);
        assertEquals("Base ready", saved.getString("message", ""));
        assertEquals(time, saved.getLong("when", 0));
    }

    @Test
    public void theAlarmShowsTheLocalNotificationAndSendsTheResponse() throws Exception {
        try (ResponseServer server = new ResponseServer(0, "ok".getBytes(StandardCharsets.UTF_8))) {
            NotificationManager.scheduleLocalNotification("Galrotix", "Base ready", "", System.currentTimeMillis() + 1000,
                    "local-2", server.url("/rt"), "12");

            // Firing the alarm and idling the main looper shows the notification and sends the
            // local, shown response, rt=12&t=1&a=1.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
            Game.idle();

            assertEquals("Galrotix", title(shown().get(0)));
            assertEquals("rt=12&t=1&a=1", server.await(1).get(0));
        }
    }

    @Test
    public void afterABootTheSavedNotificationIsScheduledAgainOrShown() throws Exception {
        long later = System.currentTimeMillis() + 3600000;
        LocalNotification.schedule(app, "Galrotix", "Base ready", "", later, "local-3", "", "");
        // Cancelling the alarm that schedule set means any alarm found later must come from the
        // boot handling.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);

        // Android hands a manifest receiver a context that may register no receiver.
        Context receiverContext = (Context) ReflectionHelpers.callConstructor(Class.forName("android.app.ReceiverRestrictedContext"),
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        // With a saved time still ahead, a boot sets the alarm again for that time and shows
        // nothing.
        new AlarmReceiver().onReceive(receiverContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(later, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(0, shown().size());

        // A saved time of 1000 ms is long past, so the next boot shows the notification at once.
        app.getSharedPreferences(LocalNotification.PREFS_NAME, 0).edit().putLong("when", 1000L).commit();
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("Galrotix", title(shown().get(0)));
    }

    @Test
    public void clearAllRemovesShownNotificationsAndAlarms() {
        NotificationManager.showNotification(app, "one", "text one", "", "ticker");
        NotificationManager.scheduleLocalNotification("Galrotix", "Base ready", "", System.currentTimeMillis() + 60000, "p", "", "");

        // One call removes both the showing notification and the pending alarm.
        NotificationManager.clearAllNotifications();

        assertEquals(0, shown().size());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void anOpenedNotificationIsStoredSentToTheGameAndLaunchesIt() throws Exception {
        try (ResponseServer server = new ResponseServer(0, "ok".getBytes(StandardCharsets.UTF_8))) {
            // Shows a local notification with payload local-4, rt value 31 and the server as rt
            // URL.
            NotificationManager.showLocalNotification(app, "Galrotix", "Base ready", "", "ticker", 0L, "local-4", "31", server.url("/rt"));

            shown().get(0).contentIntent.send();
            Game.idle();

            // After a tap the payload is stored under false and not under true, reaches the game
            // as DispatchOnNotificationOpened, sends the local opened response rt=31&t=1&a=2 and
            // starts UnityPlayerNativeActivity.
            assertEquals("local-4", NotificationManager.getOpenedNotification(false));
            assertEquals("", NotificationManager.getOpenedNotification(true));
            assertTrue(Game.await("DispatchOnNotificationOpened").endsWith("{\"data\":\"local-4\"}}"));
            assertEquals(List.of("rt=31&t=1&a=2"), server.await(1));
            assertEquals(UnityPlayerNativeActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Removing the opened notification empties what getOpenedNotification(false) returns.
            NotificationManager.removeOpenedNotification(false);
            assertEquals("", NotificationManager.getOpenedNotification(false));
        }
    }

    @Test
    public void anInstallReferrerIsStored() {
        // An install referrer broadcast is stored as JSON under openURLString in the preferences
        // named after the package.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=galrotix"));
        Game.idle();

        assertEquals("{\"referrer\":\"utm_source=galrotix\"}",
                app.getSharedPreferences(app.getPackageName(), 0).getString("openURLString", ""));
    }
}
