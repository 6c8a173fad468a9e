/*
 * Checks how JrmgxWebView feeds a GL texture. init must yield a nonzero texture id, and each draw
 * must take its canvas from the WebViewToGLRenderer. The texture must be made on the thread that
 * calls init. Subclasses record handed-out canvases and calling threads so the order of calls can
 * be seen.
 */
package com.galrotix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galrotix.Game;
import com.galrotix.GalrotixUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JrmgxWebViewTest {

    @Test
    public void eachDrawPaintsThePageThroughTheRenderersCanvas() {
        GalrotixUnityPlayerActivity activity = Game.start();
        JrmgxWebView view = new JrmgxWebView(activity, 512, 256);
        view.init(0, 512, 256);
        int textureId = view.getTextureId();
        assertNotEquals(0, textureId);

        final List<Canvas> handedOut = new ArrayList<Canvas>();
        // The override records every canvas it hands out, null included, so the test can count
        // draws and see whether a later draw still got a canvas.
        view.setViewToGLRenderer(new WebViewToGLRenderer(textureId, 512, 256) {
            @Override
            public Canvas onDrawViewBegin() {
                Canvas canvas = super.onDrawViewBegin();
                handedOut.add(canvas);
                return canvas;
            }
        });
        view.loadData("<h1>Galrotix</h1>");
        assertEquals("<h1>Galrotix</h1>", shadowOf(view).getLastLoadData().data);

        // The screen canvas is only draw's target; the page is expected to reach the renderer's
        // canvas instead.
        Canvas screen = new Canvas(Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888));
        view.draw(screen);
        view.draw(screen);

        assertEquals(2, handedOut.size());
        assertNotNull("the first draw posted its canvas, so the second could lock it", handedOut.get(1));
    }

    @Test
    public void initMakesTheTextureOnUnitysThreadWhichHoldsTheGlContext() throws Exception {
        GalrotixUnityPlayerActivity activity = Game.start();
        final List<Thread> glThreads = new ArrayList<Thread>();
        final JrmgxWebView view = new JrmgxWebView(activity, 512, 256) {
            @Override
            public int createTexture() {
                glThreads.add(Thread.currentThread());
                return super.createTexture();
            }
        };
        // init runs on its own thread, and createTexture is expected there exactly once, not on
        // the test's main thread.
        Thread unity = new Thread(() -> view.init(0, 512, 256));
        unity.start();
        unity.join(5000);
        // Called after the join so that any work left for later has run before the thread list is
        // compared.
        Game.idle();

        assertEquals(List.of(unity), glThreads);
        assertNotEquals(0, view.getTextureId());
    }
}
