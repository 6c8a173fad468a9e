/*
 * Reacts to connectivity broadcasts by deciding whether the device may be online and, if so,
 * starting a background thread that resends requests kept in the "requests" cache. The replay
 * waits one second, then sends each cached entry through SendResponseTask.execute with
 * cachedRequest set to true, so failures are not cached a second time. An entry is deleted from
 * the cache only when the send returns a non-empty response. A static AtomicBoolean stops
 * overlapping passes when broadcasts arrive in quick succession.
 */
package com.galrotix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galrotix.cache.CacheManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class receives network state changes.
 * State change could be network connect, wifi connect, no connect, CDMA.
 * When the network is available, cached requests are resent on a background thread.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";
    /**
     * Shared by every receiver instance, because the system may create a new receiver object for
     * each broadcast.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "Network connectivity change");
        try {
            // This becomes true if any one of the three checks below passes, and no later check
            // sets it back to false.
            boolean shouldLoadRequest = false;

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if ((netInfo != null)
                    && netInfo.isAvailable()
                    && netInfo.isConnected()) {
                shouldLoadRequest = true;
                Log.i(TAG, "Network " + netInfo.getTypeName() + " connected.");
            }

            // A network that is still connecting also counts, so a replay can begin before the
            // link is fully up.
            if ((netInfo != null) && netInfo.isAvailable()
                    && netInfo.isConnectedOrConnecting()) {
                shouldLoadRequest = true;
                Log.i(TAG, "Network " + netInfo.getTypeName() + " connected or connecting.");
            }

            if (intent.getExtras() != null) {
                boolean mNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                Log.d(TAG, "noConnectivity=" + mNoConnectivity);

                // Any broadcast that carries extras and does not report no connectivity starts a
                // replay. For example, extras holding only a network info with state DISCONNECTED
                // still set the flag.
                if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d(TAG, "There's no network connectivity");
                } else {
                    shouldLoadRequest = true;
                }

                // The network info, other network, reason and failover values below are only
                // logged and do not change the decision.
                NetworkInfo mNetworkInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (mNetworkInfo != null) {
                    final NetworkInfo.State state = mNetworkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        Log.i(TAG, "Network " + mNetworkInfo.getTypeName() + " connected");
                    }
                }

                if (mNetworkInfo != null) {
                    Log.i(TAG, "Network state " + mNetworkInfo.getState());
                }

                NetworkInfo mOtherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                String mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                Boolean mIsFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
                Log.d(TAG, "onReceive(): mNetworkInfo=" + mNetworkInfo + " mOtherNetworkInfo = " + (mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo + " noConn=" + mNoConnectivity));
            }

            Log.i(TAG, "ShouldLoadRequest " + shouldLoadRequest);
            if (shouldLoadRequest) {
                // send cached requests
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            TryToSendCachedRequests(context);
                        } catch (Exception e) {
                            //just log the exception
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public void TryToSendCachedRequests(Context context) {
        // Checks and sets the flag in one step, so two passes never both start.
        if (!isRunning.compareAndSet(false, true)) {
            return;
        }

        try {
            // The first send happens one second after the broadcast.
            Thread.sleep(1000);

            CacheManager<SendResponseTaskParams> cache = new CacheManager<SendResponseTaskParams>();
            cache.init("requests", context);
            HashMap<String, SendResponseTaskParams> requests = cache.getCachedRequests();
            Iterator<Map.Entry<String, SendResponseTaskParams>> it = requests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SendResponseTaskParams> pair = it.next();
                Log.d(TAG, "read request " + pair.getKey() + " = " + pair.getValue());
                SendResponseTaskParams params = pair.getValue();
                // Passing true means a failed resend is not written to the cache again, so the
                // entry stays there for a later pass.
                String result = SendResponseTask.execute(params.dataUrl, params.dataUrlParameters, context, true);

                Log.d(TAG, "send response result = " + result);

                // remove from cache after successful send
                if (!result.isEmpty()) {
                    cache.deleteRequest(pair.getKey());
                }

                it.remove(); // avoids a ConcurrentModificationException
            }
        } catch (Exception e) {
            Log.e(TAG, "saveRequest error: ", e);
        } finally {
            // The flag is reset even when the pass throws, so a later broadcast can start a new
            // pass.
            isRunning.set(false);
        }
    }
}
