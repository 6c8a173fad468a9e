/*
 * Exercises Util against a Robolectric device. Each test starts the game activity and shapes the
 * shadowed system state: locale, battery, network, storage, packages and activities. It then
 * checks what Util reports or which activity it starts. Messages are read back from
 * Game.received() and started activities from the application's shadow. Calls that Util answers
 * only off the main thread are driven from worker threads. Clearing UnityPlayer.currentActivity is
 * how the tests reach each fallback value.
 */
package com.galrotix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galrotix.Game;
import com.galrotix.GalrotixUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private GalrotixUnityPlayerActivity game;
    private Application app;

    /**
     * Runs before each test, so every test gets a newly started game activity; app is
     * Robolectric's application, the context used to shape system services.
     */
    @Before
    public void startGame() {
        game = Game.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs call on a new single thread and blocks until it returns, so Util calls that refuse the
     * test's main thread can be checked; an exception thrown by call arrives wrapped in
     * ExecutionException.
     */
    private static <T> T onWorkerThread(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void messagesReachTheGameAsJsonAndAreDroppedWithoutTheGame() {
        // Status 0 and the quoted message are folded into a data object, with the inner quotes
        // escaped once more for JSON.
        Util.sendMessage("shop", "Bought", 0, "ok \"1\"");
        // Already JSON, so the array is placed unquoted as data.
        Util.sendJsonMessage("shop", "Items", "[1,2]");
        // Plain text is wrapped in an object under the key data, its quotes escaped.
        Util.sendDataMessage("shop", "Note", "plain \"text\"");
        // Without an activity the next message is expected to be dropped, not queued.
        UnityPlayer.currentActivity = null;
        Util.sendDataMessage("shop", "Dropped", "lost");

        // Game.start may already have delivered messages, so only the last three are compared; the
        // Dropped message must not be among them.
        List<String> received = Game.received();
        assertEquals(List.of("UnityPluginBridge.Perform {\"section\":\"shop\",\"method\":\"Bought\",\"data\":{\"status\":0,\"message\":\"ok \\\"1\\\"\"}}",
                "UnityPluginBridge.Perform {\"section\":\"shop\",\"method\":\"Items\",\"data\":[1,2]}",
                "UnityPluginBridge.Perform {\"section\":\"shop\",\"method\":\"Note\",\"data\":{\"data\":\"plain \\\"text\\\"\"}}"),
                received.subList(received.size() - 3, received.size()));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceFactsComeFromTheDevice() throws Exception {
        // Level 45 on scale 100 is expected back as 45 / 100 = 0.45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Type mobile, subtype 13, available and connected; the type and subtype names are set by
        // reflection because Util is expected to report them as text.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, true);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Galrotix Mobile");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setBrand("galrotix");
        ShadowBuild.setModel("G1");
        ShadowBuild.setTags("release-keys");
        // UTC makes the epoch-based date below independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        assertEquals("FR", Util.getCountry());
        assertEquals("fr", Util.getLanguage());
        assertEquals("fra", Util.getISO3Language());
        assertEquals(0.45f, Util.getBatteryLevel(), 0.0001f);
        assertEquals("MOBILE", Util.getConnectionType());
        assertEquals("LTE", Util.getCarrierDataNetwork());
        assertEquals("Galrotix Mobile", Util.getCarrierName());
        assertEquals("a1b2c3", Util.getAndroidId());
        assertEquals("galrotix", Util.getBuildBrand());
        assertEquals("G1", Util.getBuildModel());
        // Only the build tags change between these two checks: release-keys must read as not
        // rooted and test-keys as rooted.
        assertFalse(Util.isDeviceRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(Util.isDeviceRooted());
        // 3600000 ms is one hour after the epoch, so in UTC it formats as 01.01.1970 01:00.
        assertEquals("01.01.1970 01:00", Util.getDate(3600000L, "dd.MM.yyyy HH:mm"));

        // The test body runs on the main thread, where the advertising-id stub throws, so Util is
        // expected to answer with an empty string.
        assertEquals("", Util.getAdvertisingId());
        String advertisingId = onWorkerThread(Util::getAdvertisingId);
        assertNotEquals("", advertisingId);
        // The stub keeps one id for the whole process, so two worker calls must agree.
        assertEquals(advertisingId, onWorkerThread(Util::getAdvertisingId));
    }

    @Test
    public void withoutTheGameEachCallAnswersItsFallback() {
        // This is the only setup; each line below checks the value a call gives when there is no
        // current activity.
        UnityPlayer.currentActivity = null;

        assertEquals("", Util.getCountry());
        assertEquals("en", Util.getLanguage());
        assertEquals("en", Util.getISO3Language());
        assertEquals(-1f, Util.getBatteryLevel(), 0f);
        assertEquals("", Util.getConnectionType());
        assertEquals("", Util.getAdvertisingId());
        assertEquals(-1, Util.isPackageInstalled("com.android.vending"));
        assertEquals("n/a", Util.getInstallerPackageName());
        assertEquals(-1, Util.openAppStore(""));
        assertEquals(-1, Util.getDocumentsFolderSize());
        assertFalse(Util.sendEmail("s", "a@example.com", "m", "", "", "", ""));
        assertEquals(1, Util.share("text", null, null, "s"));
    }

    @Test
    public void storageSizesComeFromTheMountedVolume() throws Exception {
        // The arguments are block count, free blocks and available blocks; Util is expected to
        // count available blocks (250, not 300) at Robolectric's 4096-byte block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 900, 800);

        // While external storage is mounted, sizes come from the external volume, 1000 × 4096
        // bytes in total. Once it is removed, the data directory's 2000 and 800 blocks are used
        // and the external size becomes -1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(250L * 4096, Util.getFreeDiskspace());
        assertEquals(1000L * 4096, Util.getTotalDiskspace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(800L * 4096, Util.getFreeDiskspace());
        assertEquals(2000L * 4096, Util.getTotalDiskspace());
        assertEquals(-1, Util.getAvailableExternalMemorySize());

        // The expected documents size is cache plus data, 1000 + 5000 = 6000; the code size of
        // 70000 is left out.
        PackageStats stats = new PackageStats(app.getPackageName());
        stats.cacheSize = 1000;
        stats.dataSize = 5000;
        stats.codeSize = 70000;
        shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(app.getPackageName(), 0), stats);
        // A one-element array lets the lambda hand its result back to the test thread.
        final long[] size = {0};
        Thread worker = new Thread(() -> size[0] = Util.getDocumentsFolderSize());
        worker.start();
        // Polls until the worker waits on Util.waitOnMe or has already ended, so the notify below
        // reaches a waiting thread.
        while (worker.getState() != Thread.State.WAITING && worker.isAlive()) {
            Thread.sleep(5);
        }
        synchronized (Util.waitOnMe) {
            Util.waitOnMe.notifyAll(); // a wakeup that is not the answer
        }
        // The short join gives a worker that woke too early time to finish with a wrong size. The
        // right size is expected only after Game.idle(), and the long join then waits for it.
        worker.join(200);
        Game.idle();
        worker.join(5000);
        assertEquals(6000L, size[0]);
    }

    @Test
    public void packagesAndTheStore() {
        // A second package gives isPackageInstalled one present name (1) and one absent name (0)
        // to report.
        Game.installPackage("com.example.other");
        assertEquals(1, Util.getAppVersion(app));
        assertEquals(1, Util.isPackageInstalled("com.example.other"));
        assertEquals(0, Util.isPackageInstalled("com.example.missing"));
        // With no installer recorded, the expected answer is the text null, not n/a, which is the
        // no-activity fallback.
        assertEquals("null", Util.getInstallerPackageName());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", Util.getInstallerPackageName());

        // No store app is installed yet, so the store page is expected to open as an https link.
        assertEquals(0, Util.openAppStore("com.example.other"));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.other"), shadowOf(app).getNextStartedActivity().getData());
        // Once com.android.vending is installed, the market: scheme is used, and an empty name
        // stands for this app's own package.
        Game.installPackage("com.android.vending");
        assertEquals(0, Util.openAppStore(""));
        assertEquals(Uri.parse("market://details?id=com.galrotix.PLT3"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void mailAndShareOpenTheChooser() throws Exception {
        // There is one attachment in the external files folder and one in the internal files
        // folder, while missing.txt is never made. Only two URIs are expected, external first.
        File external = new File(app.getExternalFilesDir(null), "save.dat");
        File internal = new File(app.getApplicationInfo().dataDir + "/files/log.txt");
        internal.getParentFile().mkdirs();
        assertTrue(external.createNewFile() && internal.createNewFile());

        assertTrue(Util.sendEmail("Bug", "a@example.com,b@example.com", "It broke", "save.dat,log.txt,missing.txt", "c@example.com", "", ""));
        // Util starts a chooser; the mail itself is the intent held in its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.of("a@example.com", "b@example.com"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(List.of("c@example.com"), List.of(mail.getStringArrayExtra(Intent.EXTRA_CC)));
        // An empty BCC list must add no extra at all.
        assertFalse(mail.hasExtra(Intent.EXTRA_BCC));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(new ArrayList<Uri>(List.of(Uri.fromFile(external), Uri.fromFile(internal))), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertFalse(Util.sendEmail("Bug", null, "It broke", "", "", "", ""));

        // A plain path is expected to become a file: URI and to set the type to image/png.
        assertEquals(0, Util.share("Play Galrotix", "/sdcard/shot.png", null, "Galrotix"));
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play Galrotix", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());
        // From here Robolectric makes startActivity throw when nothing resolves, which share must
        // answer with 99. That differs from the 1 it gives with no activity.
        shadowOf(app).checkActivities(true);
        assertEquals(99, Util.share("Play Galrotix", null, null, null));
    }

    @Test
    public void toastAndForcedCrashes() {
        Util.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Each code picks a failure; code 4 instead shows a Call Blocked dialog and returns
        // normally.
        assertThrows(ArithmeticException.class, () -> Util.forceAppCrash(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Util.forceAppCrash(1));
        assertThrows(IndexOutOfBoundsException.class, () -> Util.forceAppCrash(2));
        Util.forceAppCrash(4);
        assertEquals("Call Blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertThrows(RuntimeException.class, () -> Util.forceAppCrash(5));
    }
}
