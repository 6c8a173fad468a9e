/*
 * Static helpers that link a Unity game to Android. They read device, locale, network, storage and
 * package facts through the current Unity activity, and open store, email and share screens.
 * Messages back to Unity are built as JSON text and passed to UnityPlayer.UnitySendMessage on the
 * UI thread, always addressed to the receiver and method held in two constants. Most getters first
 * fetch UnityPlayer.currentActivity and its application context, then return a fixed fallback such
 * as "", "en", -1 or "n/a" when either is null or a call throws. The only shared state is a lazily
 * made instance and three static fields that pass the app size from an asynchronous observer to a
 * waiting caller.
 */
package com.galrotix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Util {
	/**
	 * Target object name given to UnitySendMessage; with RECEIVER_METHOD it fixes where every
	 * outgoing message is delivered on the Unity side.
	 */
	private static final String RECEIVER_NAME = "UnityPluginBridge";
	private static final String RECEIVER_METHOD = "Perform";
	/**
	 * Created on the first instance() call; every other member is static, so the instance holds no
	 * state of its own.
	 */
	private static Util _instance = null;
	
	public static Util instance() {
		if (_instance == null)
			_instance = new Util();
		return _instance;
	}
	
	/**
	 * Private, so instance() is the only way to get an object.
	 */
	private Util() {}

	/**
	 * a simple message sending method. Just section & method & message
	 * @param section
	 * @param method
	 * @param message
	 */
	public static void sendMessage( final String section, final String method, int status, final String message) {
		// message is escaped as a JSON string, and status is written as a bare number. For
		// example, status 0 and message "ok" give {"status":0,"message":"ok"}.
		final String data = "{\"status\":" + status + ",\"message\":"+ JSONObject.quote(String.valueOf(message)) + "}";
		// The status/message object becomes the data field of the section/method envelope built
		// below.
		sendJsonMessage(section, method, data);
	}

	/* send a JSON event message*/
	public static void sendJsonMessage( final String section, final String method, final String data) {
		// Without an activity there is no UI thread to post to, so the message is logged and
		// dropped.
		if (UnityPlayer.currentActivity == null) {
			Log.e("Util", "There is not Unity player activity");
		}
		else {
			// Posting returns at once, so callers never wait for delivery, and UnitySendMessage
			// always runs on the UI thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// section and method are inserted between quotes without escaping, while
						// data is inserted raw and must already be a JSON value; for example
						// section "ads", method "load" and data {"x":1} give
						// {"section":"ads","method":"load","data":{"x":1}}.
						String json = "{" 
									+ "\"section\":\"" + section + "\"," 
									+ "\"method\":\"" + method +"\","
									+ "\"data\":" + (data == null ? "" : data) + "}";
						Log.i("Util","UnitySendMessage"+json);
						UnityPlayer.UnitySendMessage(RECEIVER_NAME, RECEIVER_METHOD, json);
						
					} catch (UnsatisfiedLinkError e) {
						e.printStackTrace();
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/* send a JSON event message*/
	public static void sendDataMessage( final String section, final String method, final String data) {
		// Same guard and UI-thread posting as sendJsonMessage; only the shape of the payload
		// differs.
		if (UnityPlayer.currentActivity == null) {
			Log.e("Util", "There is not Unity player activity");
		}
		else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Unlike sendJsonMessage, data is escaped as a JSON string under
						// data.data, so plain text fits here.
						String json = "{" 
									+ "\"section\":\"" + section + "\"," 
									+ "\"method\":\"" + method +"\","
									+ "\"data\":{"
									+ "\"data\":" + JSONObject.quote(data == null ? "" : data) + "}}";
						Log.i("Util","UnitySendMessage"+json);
						UnityPlayer.UnitySendMessage(RECEIVER_NAME, RECEIVER_METHOD, json);
						
					} catch (UnsatisfiedLinkError e) {
						e.printStackTrace();
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Does nothing without an activity; the toast is posted to the UI thread because Toast needs a
	 * Looper thread to show.
	 */
	public static void showToast(final String msg) {
		if (UnityPlayer.currentActivity == null) {
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Only ConnectionResult.SUCCESS gives true; every other code, such as missing, outdated or
	 * disabled services, gives false.
	 */
	public static boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Formats epoch milliseconds with the pattern in the default locale and time zone; a new
	 * formatter is made per call, so none is shared between threads.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public static int getAppVersion(Context context) {
	    // Stays 0 when the package lookup fails, so 0 reads as an unknown version.
	    int versionCode = 0;
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e("getAppVersion", e.toString());
	    }
	    return versionCode;
	}
	
	/**
	 * Returns -1 with no activity, -2 with no context, and 0 once the launch is posted; 0 does not
	 * mean the store opened, since the intent starts later on the UI thread.
	 */
	public static int openAppStore(String packageName) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "openAppShop Unity player activity is null");
			return -1;
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "openAppShop Unity player context is null");
		    return -2;
		}
		
		final String finalPackageName;
		// An empty name opens this app's own listing.
		if (packageName.length() == 0) {
			finalPackageName = UnityPlayer.currentActivity.getPackageName();
		} else {
			finalPackageName = packageName;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Open the Google Play web page by default.
				String url = "https://play.google.com/store/apps/details?id=" + finalPackageName;
				// Open the Google Play app if it's installed.
				try {
					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo( "com.android.vending", 0);
					url = "market://details?id=" + finalPackageName;
				} catch (Exception e) { }
				Log.i("Util", "openAppShop url=" + url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// Opened as a new task so the store or browser does not join the game's task
				// stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
		return 0;
	}
	
	/**
	 * Two-letter country from the app's resource configuration locale, such as "US"; it can be ""
	 * when the locale has no country.
	 */
	public static String getCountry() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getCountry Unity player activity is null");
			return "";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getCountry Unity player context is null");
			return "";
		}
		return applicationContext.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Returns the charge as a fraction from level and scale, e.g. level 45 over scale 100 gives
	 * 0.45; -1 means no activity, no context or a failed read.
	 */
	public static float getBatteryLevel() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getBatteryLevel Unity player activity is null");
			return -1f;
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getBatteryLevel Unity player context is null");
			return -1f;
		}

		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// With a null receiver nothing is registered; the call just returns the current sticky
			// ACTION_BATTERY_CHANGED intent.
			Intent batteryStatus = applicationContext.registerReceiver(null, ifilter);
			
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	
			float batteryPct = level / (float) scale;
			return batteryPct;
		} catch(Exception e) {
			Log.e("Util", "getBatteryLevel error:" + e.getMessage());
		}
		return -1;
	}
	
	/**
	 * The value comes from Locale.getDefault(), not from the context; the context checks only
	 * decide whether the "en" fallback is used.
	 */
	public static String getLanguage() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getLanguage Unity player activity is null");
			return "en";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getLanguage Unity player context is null");
			return "en";
		}
		try {
			return Locale.getDefault().getLanguage();
		} catch(Exception e) {
			Log.e("Util", "getLanguage error:" + e.getMessage());
		}
		return "en";
	}
	
	/**
	 * Gives the three-letter code, such as "eng", while every fallback returns the two-letter
	 * "en", so callers can see both forms.
	 */
	public static String getISO3Language() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getISO3Language Unity player activity is null");
			return "en";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getISO3Language Unity player context is null");
			return "en";
		}
		try {
			return Locale.getDefault().getISO3Language();
		} catch(Exception e) {
			Log.e("Util", "getISO3Language error:" + e.getMessage());
		}
		return "en";
	}

	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE"; with no active network
	 * getActiveNetworkInfo returns null, and the resulting exception is caught, giving "".
	 */
	public static String getConnectionType() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getConnectionType Unity player activity is null");
			return "";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getConnectionType Unity player context is null");
			return "";
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			return activeNetwork.getTypeName();
		} catch(Exception e) {
			Log.e("Util", "getConnectionType error:" + e.getMessage());
		}
		return "";
	}
	
	/**
	 * Same lookup as getConnectionType, but returns the subtype name of the active network; "" on
	 * any failure.
	 */
	public static String getCarrierDataNetwork() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getCarrierDataNetwork Unity player activity is null");
			return "";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getCarrierDataNetwork Unity player context is null");
			return "";
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			return activeNetwork.getSubtypeName();
		} catch(Exception e) {
			Log.e("Util", "getCarrierDataNetwork error:" + e.getMessage());
		}
		return "";
	}
	
	/**
	 * Operator name as reported by TelephonyManager; "" when the service call throws.
	 */
	public static String getCarrierName() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getCarrierName Unity player activity is null");
			return "";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getCarrierName Unity player context is null");
			return "";
		}
		try {
			TelephonyManager manager = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getNetworkOperatorName();
		} catch(Exception e) {
			Log.e("Util", "getCarrierName error:" + e.getMessage());
		}
		return "";
	}

	/**
	 * Reads ANDROID_ID from secure settings; "" on missing activity, context or a thrown
	 * exception.
	 */
	public static String getAndroidId() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getAndroidId Unity player activity is null");
			return "";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getAndroidId Unity player context is null");
			return "";
		}
		try {
			return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Log.e("Util", "getAndroidId error:" + e.getMessage());
		}
		return "";
	}
	  
	/**
	 * getAdvertisingIdInfo blocks and throws when called on the main thread; that exception is
	 * caught here and the result is "".
	 */
	public static String getAdvertisingId() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getAdvertisingId Unity player activity is null");
			return "";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getAdvertisingId Unity player context is null");
			return "";
		}
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
			return adInfo.getId();
		} catch(Exception e) {
			Log.e("Util", "getAdvertisingId error:" + e.getMessage());
		}
		return "";
	}
	
	/**
	 * True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as unavailable.
	 */
	public static boolean externalMemoryAvailable() {
		  return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Free bytes are available blocks times block size, both as long, e.g. 1,000,000 blocks of
	 * 4096 bytes give 4,096,000,000 without int overflow.
	 */
	public static long getAvailableInternalMemorySize() {
		  File path = Environment.getDataDirectory();
		  StatFs stat = new StatFs(path.getPath());
		  long blockSize = stat.getBlockSize();
		  long availableBlocks = stat.getAvailableBlocks();
		  return (availableBlocks * blockSize);
	}

	/**
	 * Same product as above but with the total block count, so it includes space already in use.
	 */
	public static long getTotalInternalMemorySize() {
		  File path = Environment.getDataDirectory();
		  StatFs stat = new StatFs(path.getPath());
		  long blockSize = stat.getBlockSize();
		  long totalBlocks = stat.getBlockCount();
		  return (totalBlocks * blockSize);
	}
	
	/**
	 * Returns -1 instead of sizes when external storage is not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if(externalMemoryAvailable()) {
		    File path = Environment.getExternalStorageDirectory();
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    long availableBlocks = stat.getAvailableBlocks();
		    return (availableBlocks * blockSize);
		} else {
		    return -1;
		}
	}

	public static long getTotalExternalMemorySize() {
		if(externalMemoryAvailable()) {
		    File path = Environment.getExternalStorageDirectory();
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    long totalBlocks = stat.getBlockCount();
		    return (totalBlocks * blockSize);
		} else {
		    return -1;
		}
	}
	
	/**
	 * Monitor for the hand-off between the package-stats observer and the thread blocked in
	 * getDocumentsFolderSize.
	 */
	static final Object waitOnMe = new Object();
	/**
	 * Byte total written by the observer; it keeps the last answer between calls and is -1 until
	 * one arrives.
	 */
	private static long size = -1;
	/**
	 * Set by the observer when size is written; reset to false before each new request.
	 */
	private static boolean sizeReady = false;
	
	/**
	 * Returns the app's data and cache bytes, inside and outside storage, or -1 when the activity,
	 * the context or the reflective call fails; the caller's thread blocks until the observer
	 * answers.
	 */
	public static long getDocumentsFolderSize() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getDocumentsFolderSize Unity player activity is null");
			return -1;
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getDocumentsFolderSize Unity player context is null");
			return -1;
		}
		PackageManager pm = applicationContext.getPackageManager();
	    try {
            // Hidden API, looked up by reflection; the result arrives asynchronously in the observer.
            Method getPackageSizeInfo = pm.getClass().getMethod( "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                   
            // The size lookup is looked up by name and answers asynchronously, so this only starts
            // it. The observer writes size and sets sizeReady before notifyAll, and the wait below
            // blocks the calling thread until sizeReady is set, however early the answer comes.
            // For example, cacheSize 1000, dataSize 5000 and both external sizes 0 give 6000.
            sizeReady = false;
            getPackageSizeInfo.invoke(pm, applicationContext.getPackageName(), new IPackageStatsObserver.Stub() {

				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
			        Log.i("Util", "codeSize: " + pStats.codeSize);
			        Log.i("Util", "externalCacheSize: " + pStats.externalCacheSize);
			        Log.i("Util", "externalDataSize: " + pStats.externalDataSize);
			        Log.i("Util", "cacheSize: " + pStats.cacheSize);
			        Log.i("Util", "dataSize: " + pStats.dataSize);
			        Log.i("Util", "package stats: " + pStats.toString());
			        // codeSize is only logged; the sum counts data and cache, both internal and
			        // external.
			        size = pStats.externalCacheSize + pStats.cacheSize + pStats.dataSize + pStats.externalDataSize;
	                // The flag is set and the waiter woken under the same lock the waiting loop
	                // holds, so the wake-up cannot slip in between its check and its wait.
	                synchronized (waitOnMe) {
	                    sizeReady = true;
	                    waitOnMe.notifyAll();
	                }
				}
            });
        }
	    catch( Exception ex) {
	    	Log.e("Util", "getDocumentsFolderSize error:" + ex.getMessage());
	    	return -1;
	    }
        // The loop also covers spurious wake-ups; an interrupt ends the wait and returns whatever
        // size holds, which may be -1 or an earlier call's result.
        synchronized (waitOnMe) {
            try {
                while (!sizeReady)
                    waitOnMe.wait();
            } catch (InterruptedException ex) {  	
            }
        }
		return size;
	}

	/**
	 * Prefers external storage when mounted, otherwise the data partition; -1 when StatFs throws
	 * or external space reports -1.
	 */
	public static long getFreeDiskspace() {
		long freeSize = -1;
		try {
			if (externalMemoryAvailable()) {
				freeSize = getAvailableExternalMemorySize();
			} else {
				freeSize = getAvailableInternalMemorySize();
			}
		} catch( Exception e) {
	    	Log.e("Util", "getFreeDiskspace error:" + e.getMessage());
		}
		return freeSize;
	}

	/**
	 * Same choice of storage as getFreeDiskspace, but returns total capacity instead of free
	 * space.
	 */
	public static long getTotalDiskspace() {
		long totalSize = -1;
		try {
			if (externalMemoryAvailable()) {
				totalSize = getTotalExternalMemorySize();
			} else {
				totalSize = getTotalInternalMemorySize();
			}
		} catch( Exception e) {
	    	Log.e("Util", "getTotalDiskspace error:" + e.getMessage());
		}
		return totalSize;
	}

	/**
	 * Tri-state result: 1 installed, 0 not found, -1 for no activity, no context or any other
	 * exception.
	 */
	public static int isPackageInstalled(String pkgName) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "isPackageInstalled Unity player activity is null");
			return -1;
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "isPackageInstalled Unity player context is null");
		    return -1;
		}
		try {
			applicationContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
		    return 0;
		} catch (Exception ex) {
			Log.e("Util", "isPackageInstalled Exception " + ex.getMessage());
		}
		return -1;
	}

	/**
	 * These Build getters read static fields fixed for the running system image and need no
	 * context.
	 */
	public static String getBuildBrand() {
		return android.os.Build.BRAND;
	}

	public static String getBuildFingerprint() {
		return android.os.Build.FINGERPRINT;
	}

	public static String getBuildModel() {
		return android.os.Build.MODEL;
	}

	public static String getBuildManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String getBuildDevice() {
		return android.os.Build.DEVICE;
	}

	public static String getBuildProduct() {
		return android.os.Build.PRODUCT;
	}

	public static String getBuildSerial() {
		return android.os.Build.SERIAL;
	}

	/**
	 * True only when the build tags contain "test-keys"; no other sign is checked.
	 */
	public static boolean isDeviceRooted() {
		String buildTags = android.os.Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}
	
	/**
	 * Returns "null" as text when no installer is recorded and "n/a" when the activity, the
	 * context or the lookup fails, so Unity can tell the two apart.
	 */
	public static String getInstallerPackageName() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "getInstallerPackageName Unity player activity is null");
			return "n/a";
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "getInstallerPackageName Unity player context is null");
		    return "n/a";
		}
		try {
			PackageManager pm = applicationContext.getPackageManager();
			String installer = pm.getInstallerPackageName(applicationContext.getPackageName());
			return installer == null ? "null" : installer;
		} catch (Exception ex) {
			Log.e("Util", "isPackageInstalled Exception " + ex.getMessage());
		}
		return "n/a";
	}
	
	/**
	 * 0, 1 and any unknown type throw in the caller's thread; 2 throws later on the UI thread
	 * after this returns; 3 ends the process with status 10; 4 only shows a dialog.
	 */
	public static void forceAppCrash(int crashType) {
		switch(crashType) {
        	case 0:
            	int x = 0;
            	// Integer division by zero throws ArithmeticException.
            	x = 1 / x;
            	break; //divide by zero
            
        	case 1:
        		String[] arrr = new String[2];
        		// Index 3 is outside the length-2 array, so ArrayIndexOutOfBoundsException is
        		// thrown.
        		arrr[3] = "array index out of bounds";
        		break; //array index out of bounds
        	
        	case 2:
        		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        			public void run() {
	        			final List l = new ArrayList();
	        			// Reading index 0 of an empty list throws IndexOutOfBoundsException on the
	        			// UI thread.
	        			l.get(0);
        			}
	        	});
        		break; //index out of bounds on the UI thread
            
        	case 3:
        		// Ends the process directly, so the break below is never reached.
        		System.exit(10);
        		break;
        	
            case 4:
        		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        			public void run() {
        			// Throws nothing: builds an alert with a single ok button whose null listener
        			// just dismisses it.
        			AlertDialog LDialog = new AlertDialog
        			.Builder(UnityPlayer.currentActivity) 
        			.setTitle("Call Blocked") 
        			.setMessage("Call Blocked, reroute call?") 
        			.setPositiveButton("ok", null)
        			.create();
        			LDialog.show();
        			}
	        	});
            	break;

			default:
                throw new RuntimeException ("Runtime exception");
                
        }
	}
	
	/**
	 * to, cc, bcc, fileNames and mimes are comma-separated lists; returns true once the chooser
	 * starts or when no mail app exists, and false for a missing activity or context or any other
	 * error.
	 */
	public static boolean sendEmail(final String subject,final String to,final String message,final String fileNames,final String cc,final String bcc, final String mimes) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "sendEmail Unity player activity is null");
			return false;
		}
		final Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "sendEmail Unity player context is null");
		    return false;
		}
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// message/rfc822 narrows the chooser to mail apps; when attachments are given it is
			// replaced by the first listed MIME type.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			if(!cc.isEmpty())
				emailIntent.putExtra(Intent.EXTRA_CC, cc.split(","));
			if(!bcc.isEmpty())
				emailIntent.putExtra(Intent.EXTRA_BCC, bcc.split(","));

			// Prepare the attachment
			if(!fileNames.isEmpty()) {
				ContextWrapper cw = new ContextWrapper(activity);
				String[] fileList = fileNames.split(",");
				// Only the first entry is used, for all attachments; "image/png,text/plain" types
				// every file as image/png, and an empty list falls back to text/plain.
				String[] mimeList = mimes.isEmpty() ? (new String[] { "text/plain" }) : mimes.split(",");
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for(int i=0; i<fileList.length; ++i) {
					String fileName = fileList[i];
					File externalFile = null;
					File internalFile = null;
					// Each name is tried first in the external files directory, then in
					// dataDir/files; the first file that exists wins.
					File dir = applicationContext.getExternalFilesDir(null);
					if(dir != null) {
						externalFile = new File(dir.getAbsolutePath() + "/" + fileName);
					}
					if(applicationContext.getApplicationInfo() != null) {
						internalFile = new File(applicationContext.getApplicationInfo().dataDir + "/files/" + fileName);
					}
	
					File file = null;
					if(externalFile != null && externalFile.exists()) {
						file = externalFile;
					} else if(internalFile != null && internalFile.exists()) {
						file = internalFile;
					}
	
					if(file != null && file.exists()) {
						Uri uri = Uri.fromFile(file);
						uris.add(uri);
						Log.d("Util", "sendEmail attachment file " + uri.getPath());
					}
					else
					{
						// A missing file is logged for each place tried and then skipped, so fewer
						// attachments than names may be sent.
						if(externalFile != null)
							Log.e("Util", "external file doesn't exist fileName:" + externalFile.getAbsolutePath());
						if(internalFile != null)
							Log.e("Util", "internal file doesn't exist fileName:" + internalFile.getAbsolutePath());
					}
				}
				emailIntent.putExtra(Intent.EXTRA_STREAM, uris);

				String mime = mimeList[0];
				emailIntent.setType(mime);
			}

			// The NEW_TASK flag on the inner intent lets the chosen app open in its own task.
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			return true;
			
		} catch (ActivityNotFoundException ex) {
		    // No app handles the send; a toast is shown and true is still returned.
		    Toast.makeText(applicationContext, "There are no email clients!", Toast.LENGTH_SHORT).show();
		    return true;
		} catch( Exception e) {
	    	Log.e("Util", "sendEmail error:" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Returns 1 with no activity, 2 with no context, 99 when building or starting the intent
	 * throws, and 0 once the chooser starts.
	 */
	public static int share(final String shareText, final String imagePath, final String url, final String subject) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "share Unity player activity is null");
			return 1;	
		}
		Context applicationContext = activity.getApplicationContext();
		if (applicationContext == null) {
			Log.e("Util", "share Unity player context is null");
		    return 2;
		}
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if(imagePath != null)
			{
				Uri screenshotUri = Uri.parse("file://"+imagePath);
			    shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			    shareIntent.setType("image/png");
			}

			if (shareText != null)
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : "");
		    // A null subject becomes "" both for the subject extra and for the chooser title.
		    activity.startActivity(Intent.createChooser(shareIntent, subject != null ? subject : ""));
		} catch( Exception e) {
	    	Log.e("Util", "share error:" + e.getMessage());
	    	return 99;
		}
		return 0;
	}

}
