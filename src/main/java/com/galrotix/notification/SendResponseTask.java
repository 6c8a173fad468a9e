/*
 * Performs a blocking HTTP exchange: it writes the parameter string as the request body, reads the
 * whole response and returns it, or returns "" on failure. When a request made outside a replay
 * fails with an unknown host or most other exceptions, its URL and parameters are saved to the
 * "requests" cache, which NetworkStateReceiver later resends with cachedRequest set to true. The
 * nested AsyncTask runs the same call off the main thread for first-time sends.
 */
package com.galrotix.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrotix.cache.CacheManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class SendResponseTask {

    private static final String TAG = "SendResponseTask";

    public static String execute(String dataUrl, String dataUrlParameters, Context context, boolean cachedRequest) {
        String ret = "";
        HttpURLConnection conn = null;
        try {
            Log.d(TAG, "Server request dataUrl=" + dataUrl);
            Log.d(TAG, "Server request dataUrlParameters=" + dataUrlParameters);

            URL url = new URL(dataUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod( "GET" );
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (conn.getOutputStream());
            // The parameters go in the body, not in the URL, so the dataUrl must already hold any
            // query string it needs.
            wr.writeBytes(dataUrlParameters);
            wr.flush ();
            wr.close ();

            //Get Response
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line is followed by '\r', so a body "a\nb" is returned as "a\rb\r". Any
                // non-empty response therefore ends with '\r'.
                response.append('\r');
            }
            rd.close();
            ret = response.toString();
        } catch (UnknownHostException e) {
            Log.w(TAG, "No internet connection");
            // Requests that are already being replayed from the cache are not saved again.
            if (!cachedRequest)
                saveRequest(new SendResponseTaskParams(dataUrl, dataUrlParameters), context);
        } catch (NullPointerException e){
            Log.e(TAG, "Error:", e);
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
            if (!cachedRequest)
                saveRequest(new SendResponseTaskParams(dataUrl, dataUrlParameters), context);
        } finally {
            // The connection is released on every path, including after a failure.
            if(conn != null) {
                conn.disconnect();
            }
        }
        Log.d(TAG, "Server response=" + ret);
        return ret;
    }

    private static void saveRequest(SendResponseTaskParams request, Context context) {
        try {
            CacheManager<SendResponseTaskParams> cache = new CacheManager<SendResponseTaskParams>();
            cache.init("requests", context);
            cache.cacheRequest(request);

        } catch (Exception e) {
            Log.e(TAG, "saveRequest error: ", e);
        }
    }

    public static class SendResponseTaskAsync extends AsyncTask<SendResponseTaskParams, Void, String> {
        private Context mContext;

        public SendResponseTaskAsync(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(SendResponseTaskParams... params) {
            // Only the first element of the varargs is used. Passing no element throws.
            String dataUrl = params[0].dataUrl;
            String dataUrlParameters = params[0].dataUrlParameters;
            return SendResponseTask.execute(dataUrl, dataUrlParameters, mContext, false);
        }
    }
}
