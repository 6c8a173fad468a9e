package com.galrotix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.galrotix.GalrotixUnityPlayerActivity;
import com.galrotix.notification.FCMRegister;
import com.galrotix.notification.NotificationManager;
import com.galrotix.util.Util;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part of the game, and no more: Unity starts GalrotixUnityPlayerActivity (here in
 * Robolectric), takes it through its lifecycle, and the game's scripts call the plug-in. Prints
 * each message that the game receives through UnityPlayer.UnitySendMessage.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void playTheGame() throws InterruptedException {
        ActivityController<GalrotixUnityPlayerActivity> unity =
                Robolectric.buildActivity(GalrotixUnityPlayerActivity.class).setup();

        // the game's scripts
        System.out.println("country=" + Util.getCountry() + " language=" + Util.getLanguage()
                + " appVersion=" + Util.getAppVersion(UnityPlayer.currentActivity));
        Util.sendMessage("game", "Hello", 0, "the plug-in is ready");
        FCMRegister.instance().register("1234567890", "Galrotix", "example-api-key");
        NotificationManager.scheduleLocalNotification("Galrotix", "Your base is ready", "",
                System.currentTimeMillis() + 60000, "{\"base\":1}", "", "");
        for (int i = 0; i < 50 && !FCMRegister.instance().isRegistered(); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("registered=" + FCMRegister.instance().isRegistered());

        // the player leaves the game, and Android reclaims memory
        unity.pause().stop();
        unity.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        unity.restart().resume().pause().stop().destroy();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("game received: " + item.msg);
        }
    }
}
