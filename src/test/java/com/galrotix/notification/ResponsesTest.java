/*
 * SendResponseTask.execute posts parameters to a URL and returns the answer body, each line ending
 * in a carriage return. When the request is refused it returns an empty string and caches the
 * request under files/requests, and a later connectivity broadcast resends the request and removes
 * its file.
 */
package com.galrotix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galrotix.Game;
import com.galrotix.ResponseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    @Test
    public void sendsTheParametersAndReturnsTheBody() throws Exception {
        try (ResponseServer server = new ResponseServer(0, "a\nb".getBytes(StandardCharsets.UTF_8))) {
            String body = SendResponseTask.execute(server.url("/rt"), "rt=5&t=2&a=1", RuntimeEnvironment.getApplication(), false);

            // Each line read from the answer is followed by a carriage return, so "a\nb" comes
            // back as "a\rb\r".
            assertEquals("a\rb\r", body);
            assertEquals(List.of("rt=5&t=2&a=1"), server.bodies);
        }
    }

    @Test
    public void aRefusedRequestIsCachedThenResentWhenTheNetworkIsBack() throws Exception {
        // Starting the activity registers the network receiver that the connectivity broadcast
        // below needs.
        Game.start();
        Application app = RuntimeEnvironment.getApplication();
        File requests = new File(app.getFilesDir(), "requests");
        int port;
        // Binding to port 0 and closing at once gives a free port where the first request is
        // refused.
        try (ResponseServer closed = new ResponseServer(0, new byte[0])) {
            port = closed.port();
        }

        // A refused request returns an empty body and leaves one cached file.
        assertEquals("", SendResponseTask.execute("http://127.0.0.1:" + port + "/rt", "rt=9&t=1&a=2", app, false));
        assertEquals(1, requests.list().length);

        try (ResponseServer server = new ResponseServer(port, "ok".getBytes(StandardCharsets.UTF_8))) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Game.idle();

            assertEquals("rt=9&t=1&a=2", server.await(1).get(0));
            // The file is deleted after the resend, so the test polls for up to 100 rounds of 20
            // ms.
            for (int i = 0; i < 100 && requests.list().length > 0; i++) {
                Thread.sleep(20);
            }
            assertEquals(0, requests.list().length);
        }
    }
}
