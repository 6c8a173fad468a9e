package com.galrotix.webview;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

/**
 * Hands JrmgxWebView the canvas of a Surface on the game's GL texture, and posts what was drawn
 * into it. Every onDrawViewBegin is followed by onDrawViewEnd.
 */
public class WebViewToGLRenderer {
    private static final String TAG = "WebViewToGLRenderer";

    private final SurfaceTexture mSurfaceTexture;
    private final Surface mSurface;
    private Canvas mSurfaceCanvas;

    public WebViewToGLRenderer(int textureId, int width, int height) {
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Returns the locked canvas of the texture's Surface, or null when it cannot be locked.
     */
    public Canvas onDrawViewBegin() {
        mSurfaceCanvas = null;
        try {
            mSurfaceCanvas = mSurface.lockCanvas(null);
        } catch (Exception e) {
            Log.e(TAG, "onDrawViewBegin lockCanvas error " + e);
        }
        return mSurfaceCanvas;
    }

    public void onDrawViewEnd() {
        if (mSurfaceCanvas != null) {
            mSurface.unlockCanvasAndPost(mSurfaceCanvas);
        }
        mSurfaceCanvas = null;
    }
}
