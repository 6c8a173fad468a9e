/*
 * Handles a fired local-notification alarm and the device boot broadcast by displaying the
 * notification and, when a response address is set, sending a response request in the background.
 * For an alarm, the details come from the intent extras. After boot, they come from
 * LocalNotification.PREFS_NAME preferences, and a notification whose time is still ahead is
 * rescheduled through LocalNotification.schedule instead of being shown.
 */
package com.galrotix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "LOCAL PUSH";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d(TAG,"AlarmReceiver onReceive() ");
		try
		{
			String title="", message="", icon="", local_payload="", rturi="", rt = "";
			SharedPreferences settings = context.getSharedPreferences(LocalNotification.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Boot example: with when set one hour ahead, the notification is rescheduled and the
			// method returns. With when already past, the code falls through and shows it now.
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			{
				Log.d(TAG,"Boot completed");
				title = settings.getString("title","");
				message = settings.getString("message","");
				icon = settings.getString("icon","");
				long when = settings.getLong("when", 0);
				local_payload = settings.getString(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD, "");
				rt = settings.getString(NotificationManager.EXTRA_NOTIF_RT, "");
				rturi = settings.getString(NotificationManager.EXTRA_NOTIF_RTURI, "");
				// An empty stored title means nothing is pending, including after an earlier
				// delivery cleared the title below.
				if("".equals(title)) {
					return;
				}
				if(when > System.currentTimeMillis()) {
					LocalNotification.schedule(context, title, message, icon, when, local_payload, rturi, rt);
					return;
				}
			}
			else
			{
				Bundle b = intent.getExtras();
				title = b.getString("title");
				message = b.getString("message");
				icon = b.getString("icon");
				local_payload = b.getString(NotificationManager.EXTRA_LOCAL_NOTIF_PAYLOAD);
				rturi = b.getString(NotificationManager.EXTRA_NOTIF_RTURI);
				rt = b.getString(NotificationManager.EXTRA_NOTIF_RT);
			}
			Log.d(TAG,"AlarmReceiver title=" + title + " message=" + message + " icon=" + icon + " local_payload="
					+ local_payload + "rturi=" + rturi + "rt=" + rt);
			// Clearing the saved title on either path makes a later boot broadcast return early
			// instead of showing this notification again.
			editor.putString("title","");
			editor.commit();

			NotificationManager.showLocalNotification(context, title, message, icon,
					title, System.currentTimeMillis(), local_payload, rt, rturi);

			if(rturi != null && rturi.length() > 0)
			{
				// t=1 matches the local case in IntentReceiver, and a=1 is the value sent on
				// delivery, whereas IntentReceiver sends a=2 when a notification is opened.
				String paramsStr = "rt=" + rt + "&t=1&a=1";
				SendResponseTaskParams params = new SendResponseTaskParams(rturi, paramsStr );
				SendResponseTask.SendResponseTaskAsync myTask = new SendResponseTask.SendResponseTaskAsync(context);
				myTask.execute(params);
			}
		}
		catch (Exception e)
		{
			Log.e (TAG, "LOCAL PUSH onReceive ERROR" + e.toString());
		}
	}
}
