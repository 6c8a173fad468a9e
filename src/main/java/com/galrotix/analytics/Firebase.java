/*
 * Lazy singleton that holds a single FirebaseAnalytics handle and lets callers set the analytics
 * user id. initialize must run first. It takes the application context of Unity's current activity
 * and returns 0 on success, or -1 when the activity or context is null or an exception is thrown.
 * Before a successful initialize, setUserId only logs.
 */
package com.galrotix.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

public final class Firebase
{
	private static Firebase _instance = null;
	private static final String TAG = "FA";
	private FirebaseAnalytics mFirebaseAnalytics;

	private Firebase() 
	{}
	
	public static Firebase instance()
	{
		if(_instance == null) {_instance = new Firebase();}
		return _instance;
	}

	public int initialize(String token)
	{
		try
		{
			Activity activity = UnityPlayer.currentActivity;
			if(activity == null)
			{
				Log.e(TAG, "Unity player activity is null ");
				return -1;
			}

			Context context = activity.getApplicationContext();
			if(context == null)
			{
				Log.e(TAG, "Unity player context is null ");
				return -1;
			}

			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

			Log.d(TAG, "initialize done.");
			return 0;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			Log.e(TAG, "FirebaseAnalytics.initialize error " + ex);
			return -1;
		}
	}

	public void setUserId(String id)
	{
		try
		{
			// Until initialize succeeds the id is dropped without an error.
			if(mFirebaseAnalytics != null)
			{
				mFirebaseAnalytics.setUserId(id);
			}
			Log.d(TAG, "setUserId done.");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			Log.e(TAG, "FirebaseAnalytics.initialize error " + ex);
		}
	}
}
