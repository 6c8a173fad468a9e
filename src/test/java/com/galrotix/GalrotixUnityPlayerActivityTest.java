/*
 * Checks that GalrotixUnityPlayerActivity, once set up as Unity would start it, becomes
 * UnityPlayer.currentActivity, shows a GalrotixUnityPlayer as its first content view and registers
 * a NetworkStateReceiver for connectivity changes. It then drives the activity through a
 * trim-memory call and a full pause, stop, restart and destroy cycle, and checks that the game
 * received one lifecycle message per callback, in order.
 */
package com.galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.galrotix.notification.NetworkStateReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalrotixUnityPlayerActivityTest {

    @Test
    public void everyLifecycleCallbackReachesTheGame() {
        ActivityController<GalrotixUnityPlayerActivity> controller =
                Robolectric.buildActivity(GalrotixUnityPlayerActivity.class).setup();
        GalrotixUnityPlayerActivity activity = controller.get();

        assertSame(activity, UnityPlayer.currentActivity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GalrotixUnityPlayer);
        boolean networkReceiverRegistered = false;
        // The flag is OR-ed over every registered receiver, so it is true if any one of them is a
        // NetworkStateReceiver whose filter has the connectivity action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            networkReceiverRegistered |= wrapper.broadcastReceiver instanceof NetworkStateReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(networkReceiverRegistered);

        activity.onTrimMemory(15);
        // The expected list below shows that restart() yields OnRestart followed by OnStart.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        List<String> lifecycle = new ArrayList<String>();
        for (String message : Game.received()) {
            assertTrue(message, message.startsWith("UnityPluginBridge.Perform {\"section\":\"lifecycle\""));
            // Reduces each message to its method name with the data value appended; for example,
            // "method":"OnTrimMemory","data":{"data":"15"}} becomes OnTrimMemory15, and an empty
            // data value leaves just OnCreate.
            lifecycle.add(message.replaceAll(".*\"method\":\"(\\w+)\",\"data\":\\{\"data\":\"(\\w*)\"}}", "$1$2"));
        }
        // The first three entries come from setup(), which creates, starts and resumes the
        // activity.
        assertEquals(List.of("OnCreate", "OnStart", "OnResume", "OnTrimMemory15", "OnPause", "OnStop", "OnRestart",
                "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"), lifecycle);
    }
}
