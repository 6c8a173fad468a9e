/*
 * Hosts the Unity player as the activity's content view and reports its lifecycle events to the
 * game. Each lifecycle callback logs itself and, apart from onLowMemory, passes the "lifecycle"
 * section and an event name to Util.sendDataMessage before calling the superclass. onCreate
 * optionally loads a native library, sets up the window and replaces the inherited player with a
 * GalrotixUnityPlayer. It also registers a NetworkStateReceiver that onDestroy unregisters, so the
 * two steps must stay paired.
 */
package com.galrotix;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.galrotix.notification.NetworkStateReceiver;
import com.galrotix.util.Util;
import com.unity3d.player.UnityPlayerActivity;

public class GalrotixUnityPlayerActivity extends UnityPlayerActivity 
{ 
	/**
	 * Section name shared by every lifecycle message; the constants below name the event within
	 * it.
	 */
	private static final String SECTION_NAME = "lifecycle";
    private static final String ON_CREATE = "OnCreate";
    private static final String ON_START = "OnStart";
    private static final String ON_STOP = "OnStop";
    private static final String ON_RESTART = "OnRestart";
    private static final String ON_RESUME = "OnResume";
    private static final String ON_PAUSE = "OnPause";
    private static final String ON_DESTROY = "OnDestroy";
    private static final String ON_TRIM_MEMORY = "OnTrimMemory";
	private static String TAG = "GalrotixUnityActivity";
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; unregistering a receiver
	 * that is not registered throws, so both paths must stay in step.
	 */
	private BroadcastReceiver networkStateReceiver;

	@Override protected void onCreate(Bundle savedInstanceState) 
	{
        // Optional native library; its absence is not an error
        try
        {
            System.loadLibrary("MGD");
        }
        catch(UnsatisfiedLinkError err)
        {
            Log.i("[ MGD ]", "libMGD.so not loaded.");
        }

		// Window features must be requested before any content is added, so this call has to come
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Opaque 32-bit surface format in which the fourth byte is ignored.
        getWindow().setFormat(PixelFormat.RGBX_8888);
		// mUnityPlayer is the field inherited from UnityPlayerActivity. It is assigned after
		// super.onCreate so the content view shows a GalrotixUnityPlayer.
		mUnityPlayer = new GalrotixUnityPlayer(this);
		setContentView(mUnityPlayer);
		// Gives the player view input focus so key events reach it.
		mUnityPlayer.requestFocus();
        
        // NetworkStateReceiver
        networkStateReceiver = new NetworkStateReceiver();
        // A single receiver handles both connectivity changes and boot completion. It is
        // registered on every onCreate and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(networkStateReceiver, filter);
        
        // Sent last, after the receiver is registered, with an empty payload like the other
        // lifecycle events except trim memory.
        Util.sendDataMessage( SECTION_NAME, ON_CREATE, "" );
	} 
	
    @Override protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        // Sent before the receiver is removed and before the superclass tears down the player.
        Util.sendDataMessage( SECTION_NAME, ON_DESTROY, "" );
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        Log.i(TAG, "onPause");
        Util.sendDataMessage( SECTION_NAME, ON_PAUSE, "" );
        super.onPause();
    }

    @Override protected void onResume()
    {
        Log.i(TAG, "onResume");
        Util.sendDataMessage( SECTION_NAME, ON_RESUME, "" );
        super.onResume();
    }

    @Override protected void onStop()
    {
        Log.i(TAG, "onStop");
        Util.sendDataMessage( SECTION_NAME, ON_STOP, "" );
        super.onStop();
    }

    @Override protected void onStart()
    {
        Log.i(TAG, "onStart");
        Util.sendDataMessage( SECTION_NAME, ON_START, "" );
        super.onStart();
    }

    @Override protected void onRestart()
    {
        Log.i(TAG, "onRestart");
        Util.sendDataMessage( SECTION_NAME, ON_RESTART, "" );
        super.onRestart();
    }

    /**
     * Only logs; unlike the other callbacks it sends no message through Util.
     */
    @Override public void onLowMemory()
    {
        Log.i(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        Log.i(TAG, "onTrimMemory level=" + level);
        // The payload is the trim level as decimal text, so level 20 is sent as "20".
        Util.sendDataMessage( SECTION_NAME, ON_TRIM_MEMORY, "" + level );
        super.onTrimMemory(level);
    }
}
