/*
 * Covers Firebase Cloud Messaging as the game sees it: registering yields a token dispatched to
 * the game and stored by FCMRegister, unregistering clears it and deletes the token, and push is
 * available only once the Play services package is installed. A data message handed to
 * FCMMessagingService reaches the game, appears in the status bar and sends the push response to
 * the message's rt URL. A token refresh logs the current token.
 */
package com.galrotix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.galrotix.Game;
import com.galrotix.GalrotixUnityPlayerActivity;
import com.galrotix.ResponseServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static String registerToken() throws InterruptedException {
        FCMRegister.instance().register("1234567890", "Galrotix", "api-key");
        String message = Game.await("DispatchOnRegistered");
        // Pulls the token out of the dispatched message; for example, "data":{"data":"abc123"}}
        // yields abc123, so a token must consist of word characters.
        return message.replaceAll(".*\"data\":\\{\"data\":\"(\\w+)\"}}", "$1");
    }

    @Test
    public void registerStoresTheTokenAndUnregisterClearsIt() throws Exception {
        GalrotixUnityPlayerActivity activity = Game.start();

        String token = registerToken();

        assertTrue(FCMRegister.instance().isRegistered());
        assertEquals(token, FCMRegister.instance().getRegistrationId());
        // Registering also stores the app version, 1, in the preferences named after the package.
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("appVersion", -1));

        FCMRegister.instance().unregister();
        Game.await("DispatchOnUnregistered");
        assertFalse(FCMRegister.instance().isRegistered());
        assertEquals("", FCMRegister.instance().getRegistrationId());
        // The token is deleted as well, so the instance id then hands out a different one.
        assertNotEquals("the push token is deleted too", token, FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void registerWithoutSenderIdFails() throws Exception {
        Game.start();

        FCMRegister.instance().register("", "Galrotix", "api-key");

        // The full text shows the layout every plug-in message has: a section, a method and a data
        // object holding one data string.
        assertEquals("UnityPluginBridge.Perform {\"section\":\"notification\",\"method\":\"DispatchOnRegisteredFailed\",\"data\":{\"data\":\"senderIds is empty\"}}",
                Game.await("DispatchOnRegisteredFailed"));
        assertFalse(FCMRegister.instance().isRegistered());
    }

    @Test
    public void notificationsNeedPlayServicesOnTheDevice() {
        Game.start();
        // Without the Play services package installed notifications are unavailable; installing it
        // makes the check pass.
        assertFalse(FCMRegister.instance().checkForNotifications());

        Game.installPackage("com.google.android.gms");

        assertTrue(FCMRegister.instance().checkForNotifications());
    }

    @Test
    public void aDataMessageReachesTheGameAndTheStatusBar() throws Exception {
        Game.start();
        try (ResponseServer server = new ResponseServer(0, "ok".getBytes(StandardCharsets.UTF_8))) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("content_title", "Galrotix");
            data.put("text", "Your fleet is back");
            data.put("payload", "{\"fleet\":3}");
            data.put("rturi", server.url("/rt"));
            data.put("rt", "77");
            FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

            // A message with no data dispatches nothing to the game.
            service.onMessageReceived(new RemoteMessage("1234567890", new HashMap<String, String>()));
            assertTrue(Game.received().toString(), Game.received().stream().noneMatch(m -> m.contains("DispatchOnMessage")));

            // The data carries a title, text, payload, rt URL and rt value 77.
            service.onMessageReceived(new RemoteMessage("1234567890", data));

            String message = Game.await("DispatchOnMessage");
            // The JSON after the first brace holds data.data as a string, which is itself JSON and
            // so is parsed a second time.
            JSONObject pushed = new JSONObject(new JSONObject(message.substring(message.indexOf('{'))).getJSONObject("data").getString("data"));
            assertEquals("Your fleet is back", pushed.getString("text"));
            assertEquals("{\"fleet\":3}", pushed.getString("payload"));
            List<Notification> shown = shadowOf((android.app.NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("Galrotix", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Your fleet is back", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The push response is sent as shown, rt=77&t=2&a=1, and only once.
            assertEquals(List.of("rt=77&t=2&a=1"), server.bodies);
        }
    }

    @Test
    public void tokenRefreshLogsTheCurrentToken() throws Exception {
        Game.start();
        String token = registerToken();

        // A refresh logs whatever token is current, here the one just registered.
        Robolectric.setupService(InstanceIDService.class).onTokenRefresh();

        assertEquals("Refreshed token: " + token, ShadowLog.getLogsForTag("GalrotixFirebaseIIDService").get(0).msg);
    }
}
