/*
 * Receives the broadcasts from LocalNotification, whether fired by an alarm or sent at once, and
 * routes each by its bIsLocalNoti extra. Each local message's text is appended to a static list,
 * and the list is shown as one inbox-style notification under a fixed id. Each new message
 * therefore replaces the shown notification with one that lists every message so far. Dismissing
 * it fires a delete broadcast back to this receiver, which empties the list. Intents without the
 * flag are logged and, when their origin is "helpshift", handed by reflection to a customer
 * support class.
 */
package com.velvovan.DCPortableGameClient.Notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Every local notification is posted under this one id, so they collapse into a single
	 * notification.
	 */
	public static final int nGroupedNotificationID = 260216;
	/**
	 * Message texts since the last dismissal, in arrival order, duplicates kept; static, so it
	 * lasts only as long as the process.
	 */
	public static ArrayList<String> stackedMessageList = new ArrayList<String>();

	public static final String deleteAction = "LOCAL_NOTIFICATION_DELETE";
	public static int nNotificationPriority = NotificationCompat.PRIORITY_HIGH;
	
	/**
	 * Clamps to PRIORITY_MIN..PRIORITY_MAX (-2..2): 5 becomes 2 and -7 becomes -2. It affects only
	 * notifications built afterwards.
	 */
	public static void setNotificationPriority(int nPriority)
	{
		if(nPriority > NotificationCompat.PRIORITY_MAX)
			nNotificationPriority = NotificationCompat.PRIORITY_MAX;
		else if(nPriority < NotificationCompat.PRIORITY_MIN)
			nNotificationPriority = NotificationCompat.PRIORITY_MIN;
		else
			nNotificationPriority = nPriority;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d("NotificationReceiver", "onReceive");
			Bundle bundle = intent.getExtras();
			// With no extras the intent is only logged and no result code is set.
			if(bundle == null) {
				Log.d("NotificationReceiver", "extras null");
			} else {
				boolean bIsLocalNoti = bundle.getBoolean("bIsLocalNoti", false);
				if (bIsLocalNoti) {
					this.handleLocalNotification(context, intent);
				} else {
					this.handlePushNotification(context, intent);
				}
				this.setResultCode(Activity.RESULT_OK);
			}
		} catch (SecurityException e) {
			Log.d("NotificationReceiver", "NotificationBroadcastReceiver::onReceive - error " + e.getMessage());
		}
	}

	private void handleLocalNotification(Context context, Intent intent) {
		try {
			Log.d("NotificationReceiver", "handleLocalNotification");
			
			// The delete intent set below carries bIsLocalNoti, so dismissing the notification
			// reaches this branch.
			if(intent.getAction() != null && intent.getAction().equals(deleteAction))
			{
				Log.d("NotificationReceiver", "clear stack");
				stackedMessageList.clear();
			}
			else
			{
				String sContentTitle = intent.getStringExtra("sContentTitle");
				String sContentText = intent.getStringExtra("sContentText");
				// Defaults to 0 when the extra is absent.
				long lNotificationTime = intent.getLongExtra("lNotificationTime", 0);
				String sTickerText = intent.getStringExtra("sTicketText");
				String sUserData = intent.getStringExtra("sUserData");
				boolean bUseVibrate = intent.getBooleanExtra("bUseVibrate", false);
				boolean bUseSound = intent.getBooleanExtra("bUseSound", false);
				boolean bUseLights = intent.getBooleanExtra("bUseLights", false);
				Log.d("NotificationReceiver", "sContent title: " + sContentTitle);
				Log.d("NotificationReceiver", "sContent text: " + sContentText);
				Log.d("NotificationReceiver", "lNotificationTime: " + lNotificationTime);
				Log.d("NotificationReceiver", "sTicketText: " + sTickerText);
				Log.d("NotificationReceiver", "sUserData: " + sUserData);
				Log.d("NotificationReceiver", "bUseVibrate: " + bUseVibrate);
				Log.d("NotificationReceiver", "bUseSound: " + bUseSound);
				Log.d("NotificationReceiver", "bUseLights: " + bUseLights);
				// Resolves a drawable named in the app's manifest meta-data. getIdentifier returns
				// 0 when no such drawable exists, which falls back to the application icon.
				int icon = 0;
				try {
					PackageManager pm = context.getPackageManager();
					ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					Bundle metaData = info.metaData;
					
					String metaDataName = "com.velvovan.DCPortableGameClient.Notification.icon";
					
					if (metaData.containsKey(metaDataName)) {
						String iconName = metaData.getString(metaDataName);
						icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
					}
					
					if (icon == 0) {
						icon = context.getApplicationInfo().icon;
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.d("NotificationReceiver", "NotificationBroadcastReceover::onReceive - get icon failed " + e.getMessage());
					e.printStackTrace();
				}
				
				// Added before building, so both the count and the inbox lines include this
				// message.
				stackedMessageList.add(sContentText);
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setAutoCancel(true);
				builder.setContentTitle(sContentTitle);
				builder.setContentText(sContentText);
				builder.setSmallIcon(icon);
				builder.setWhen(lNotificationTime);
				builder.setPriority(nNotificationPriority);
				// The badge number is the stack size: the third message since the last dismissal
				// shows 3.
				builder.setNumber(stackedMessageList.size());
				
				
				
				// The intent targets this receiver and carries bIsLocalNoti=true, so onReceive
				// routes it to the action check above.
				Intent delIntent = new Intent(context, this.getClass());
				delIntent.setAction(deleteAction);
				delIntent.putExtra("bIsLocalNoti", true);
				delIntent.setPackage(context.getPackageName());
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one shared delete PendingIntent
				// across all notifications.
				PendingIntent pDelIntent = PendingIntent.getBroadcast(context, 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setDeleteIntent(pDelIntent);
				
				// Show stacked notification
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.setBigContentTitle(sContentTitle);
				for(int i = 0; i < stackedMessageList.size(); ++i)
				{
					inboxStyle.addLine(stackedMessageList.get(i));
				}
				builder.setStyle(inboxStyle);

				
				// Flags are OR-ed together: vibrate plus sound gives
				// DEFAULT_VIBRATE|DEFAULT_SOUND. With none chosen, setDefaults is skipped
				// entirely.
				int nSettings = 0;
				if(bUseVibrate) nSettings |= Notification.DEFAULT_VIBRATE;
				if(bUseSound) nSettings |= Notification.DEFAULT_SOUND;
				if(bUseLights) nSettings |= Notification.DEFAULT_LIGHTS;
				if(nSettings != 0)
					builder.setDefaults(nSettings);
				
				if (sTickerText != null && sTickerText.length() > 0) {
					builder.setTicker(sTickerText);
				}
				
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A tap opens the game activity, passing sUserData as the "NotifyUserData" extra
				// only when it is non-empty.
				Intent notificationIntent = new Intent(context, DCPortableGameClient.class);
				if (sUserData != null && sUserData.length() > 0) {
					notificationIntent.putExtra("NotifyUserData", sUserData);
				}

				// One shared PendingIntent (request code 0) is updated in place, so the latest
				// message's user data replaces any earlier one.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(contentIntent);
				
				// Posting under the same id replaces the earlier notification instead of adding
				// another.
				notificationManager.notify(nGroupedNotificationID, builder.build());
			}
		} catch (SecurityException e) {
			Log.d("NotificationReceiver", "NotificationBroadcastReceiver::onReceive - error " + e.getMessage());
		}
	}
	
	private void handlePushNotification(Context context, Intent intent) {
		Log.d("NotificationReceiver", "handlePushNotification");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object obj = extras.get(key);
				// Logs each extra's key, value and runtime class.
				Log.d("NotificationReceiver", String.format("handlePushNotification %s %s (%s)", key, obj.toString(), obj.getClass().getName()));
			}
			// An absent origin defaults to "", so the intent is treated as not from helpshift.
			String origin = extras.getString("origin", "");
			if (origin.equals("helpshift")) {
				Log.d("NotificationReceiver", "handlePushNotification intent");
				try {
					// The class and method are looked up by name at run time, so a failure lands
					// in the catch and is only printed.
					Class<?> reflectClass = Class.forName("com.velvovan.DCPortableGameClient.CustomerSupport.CustomerSupportManager");
					Method reflectMethod = reflectClass.getMethod("handlePushNotification", Intent.class);
					// A null target invokes it as a static method.
					reflectMethod.invoke(null, intent);
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
			}
		}
	}
}
