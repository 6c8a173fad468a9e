/*
 * Renders a WebView page into a GL texture that Unity can sample. init creates an external OES
 * texture on the calling GL thread, then builds a SurfaceTexture and Surface around it on the UI
 * thread. The static volatile fields hold that shared state across threads and across every
 * instance. onDraw paints the page into the Surface's canvas instead of the screen. draw renders
 * through a WebViewToGLRenderer, which must be set with setViewToGLRenderer before any draw call.
 */
package com.galrotix.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class JrmgxWebView extends WebView {
    private static final String TAG = "WebView";

    private WebViewToGLRenderer mViewToGLRenderer;
    private GLSurfaceView surfaceView;
    /**
     * Static, so every instance shares one texture and surface. Volatile, because the UI thread
     * writes these fields while other threads read them.
     */
    private static volatile SurfaceTexture surfaceTexture = null;
    
    /**
     * Stays 0 until init's runnable runs, so callers of getTextureId can read 0 as "not ready
     * yet".
     */
    private static volatile int surfaceTextureId = 0;
    private static volatile Surface surface = null;
    
    public JrmgxWebView(Context context)
    {
        super(context);
        
        Log.i(TAG, "Constructor with context");
    }

    public JrmgxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.i(TAG, "Constructor with context + attrs");
    }

    public JrmgxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Log.i(TAG, "Constructor with context + attrs + styleAttr");
    }

    /**
     * The view starts GONE, so it is not shown on screen. Its size comes only from these layout
     * params, which also size the page layout.
     */
    public JrmgxWebView(Context context, int width, int height) {
        super(context);

        Log.i(TAG, "Constructor with context + width + height = " + width + " + " + height);
        setVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        setWebChromeClient(new WebChromeClient());
        
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "onReceivedError: "+ failingUrl);
                // Any load error replaces the page with a blank one, so the error page is never
                // rendered into the texture.
                loadUrl("about:blank");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "onPageStarted: "+ url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "onPageFinished: "+ url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource: "+ url);
            }
        });
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        setLayoutParams(params);
    }
    
    public int init(int textureId,int width,int height)
    {
    	Log.i(TAG, "init");
    	
        Activity unityActivity = UnityPlayer.currentActivity;
        // The texture is made here, on Unity's thread, which holds the GL context. The rest of the
        // setup runs later on the UI thread, so this returns 0 at once and getTextureId stays 0
        // until the runnable has run.
        final int textid = createTexture();
        unityActivity.runOnUiThread(new Runnable() { 
            @Override
            public void run() {
            	// Binds to the GL texture name created on the calling thread. That texture must
            	// therefore be an external OES texture.
            	surfaceTexture = new SurfaceTexture(textid);
            	if (surfaceTexture == null)
            		Log.i(TAG, "surfaceTexture NULL");
            	else
            		Log.i(TAG, "surfaceTexture is ok");
            	// Sets the pixel size of canvases that lockCanvas hands out; for example, 1024 by
            	// 512 gives a 1024x512 drawing target.
            	surfaceTexture.setDefaultBufferSize(width, height);
                surface = new Surface(surfaceTexture);
                if (surface == null)
                	Log.d(TAG,"surface NULL");
                else
                	Log.d(TAG,"surface is ok");
                // The surface is assigned before the id, and both fields are volatile. A reader
                // that sees a nonzero id therefore also sees the surface.
                surfaceTextureId = textid;
                Log.d(TAG, "surfaceTextureId="+surfaceTextureId);
            }
        });
		return 0;
    }
    public int getTextureId()
    {
    	return surfaceTextureId;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	Log.i(TAG, "onDraw");
    	// Until init's runnable has run, the surface is null and nothing is drawn, not even to the
    	// view's own canvas.
    	if (surface != null)
    	{
    		try{
    			// Passing null locks the whole surface. A failure anywhere in this block is
    			// logged, and that frame is dropped.
    			Canvas surcanvas = surface.lockCanvas(null);
    			super.onDraw(surcanvas);
    			surface.unlockCanvasAndPost(surcanvas);
    			Log.i(TAG, "onDraw not null + success");
    		}catch(Exception e)
    		{
    			Log.e(TAG,"onDraw exception "+e.getMessage());
    		}
    		
    	}
    }
    public void draw(Canvas canvas) {
        Log.i(TAG, "draw");
    	final Canvas glCanvas = mViewToGLRenderer.onDrawViewBegin();
        if (glCanvas != null) {
            // Maps view pixels onto the GL canvas; for example, a 1024-wide GL canvas and a
            // 512-wide view canvas give a scale of 2.0.
            final float scale = glCanvas.getWidth() / (float) canvas.getWidth();
            glCanvas.scale(scale, scale);
            
            // Shifts by the scroll offset so the visible part of the page lands at the canvas
            // origin.
            glCanvas.translate(-getScrollX(), -getScrollY());
            
            super.draw(glCanvas);
        }
        // Called even when no canvas was returned, so every onDrawViewBegin is paired with an end
        // call.
        mViewToGLRenderer.onDrawViewEnd();
    }
    public void setViewToGLRenderer(WebViewToGLRenderer viewTOGLRenderer) {
        mViewToGLRenderer = viewTOGLRenderer;
    }
    @Override
    public void loadUrl(String url) {
    	Log.i(TAG, "load url "+url);
        super.loadUrl(url);
    }
    public void loadData(String data, String mimeType, String encoding)
    {
    	super.loadData(data, mimeType, encoding);
    }
    public void loadData(String data) {
    	Log.i(TAG, "load data with: "+data);
        // Shortcut that always treats the data as UTF-8 HTML.
        super.loadData(data, "text/html; charset=utf-8", "UTF-8");
    }
    public int createTexture()
    {
    	Log.d(TAG,"createTexture");
    	int[] textures = new int[1];
	
        // Must run on a thread with a current GL context. The texture uses linear filtering and
        // clamps at its edges, so sampling outside the range repeats the edge pixels.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        
        return textures[0];
    
    }
    
}
