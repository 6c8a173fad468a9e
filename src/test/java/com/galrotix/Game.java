package com.galrotix;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side in tests: starts the activity as Unity does, and reads what the game received
 * through UnityPlayer.UnitySendMessage.
 */
public final class Game {
    private Game() {
    }

    public static GalrotixUnityPlayerActivity start() {
        return Robolectric.buildActivity(GalrotixUnityPlayerActivity.class).setup().get();
    }

    public static List<String> received() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Installs a package of that name on the device. */
    public static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where background work posts its messages, until the game has received
     * one for that method; returns it.
     */
    public static String await(String method) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (String message : received()) {
                if (message.contains("\"method\":\"" + method + "\"")) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the game received no " + method + ": " + received());
    }
}
