/*
 * Checks local notifications end to end: postNotification, the alarms it schedules, and the
 * grouped notification that NotificationBroadcastReceiver shows. post() always passes title
 * "Farm", ticker "Ticker" and user data "u=3", and it idles so broadcasts are delivered before any
 * assertion. shown() reads the single grouped notification by its fixed ID. setUp clears the
 * receiver's static message stack and sets priority 5, so each test starts with an empty stack.
 */
package com.velvovan.DCPortableGameClient.Notification;

import static com.velvovan.DCPortableGameClient.GameClient.idle;
import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static com.velvovan.DCPortableGameClient.GameClient.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private DCPortableGameClient activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = launch().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The list is static and can outlive the activity. Without clearing it, the first
        // notification's number could start above 1.
        NotificationBroadcastReceiver.stackedMessageList.clear();
        // With priority 5 a post shows PRIORITY_MAX. The first test later sets -9 and gets
        // PRIORITY_MIN.
        DCPortableGameClient.setLocalNotificationPriority(5);
    }

    @Test
    public void postingNowShowsOneGroupedNotificationThatStacks() throws Exception {
        post(3, "Crops ready", now());

        Notification shown = shown();
        assertEquals("Farm", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Crops ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ticker", shown.tickerText.toString());
        // A single post stacks to number 1 with one text line.
        assertEquals(1, shown.number);
        assertEquals(1, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals(NotificationCompat.PRIORITY_MAX, shown.priority);
        // Tapping the notification opens the game activity, with the user data passed as the
        // NotifyUserData extra.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DCPortableGameClient.class.getName(), opens.getComponent().getClassName());
        assertEquals("u=3", opens.getStringExtra("NotifyUserData"));

        // The priority in force at posting time is the one applied, so the next post shows
        // PRIORITY_MIN.
        DCPortableGameClient.setLocalNotificationPriority(-9);
        post(4, "Cows fed", now());
        // The second post joins the same notification, giving number 2 and two text lines.
        assertEquals(2, shown().number);
        assertEquals(2, shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals(NotificationCompat.PRIORITY_MIN, shown().priority);
    }

    @Test
    public void dismissingTheNotificationClearsTheStack() throws Exception {
        post(3, "Crops ready", now());
        post(4, "Cows fed", now());

        // Dismissing sends the delete intent's broadcast. After idle the stack is empty, so the
        // next post shows number 1.
        shown().deleteIntent.send();
        idle();
        post(5, "Eggs laid", now());
        assertEquals(1, shown().number);
    }

    @Test
    public void futureTimeSetsAnAlarmThatShowsTheNotificationWhenItFires() throws Exception {
        // Set 60000 ms ahead of the device clock, so the post only schedules an alarm and nothing
        // is shown until it fires.
        long at = now() + 60000;
        post(6, "Crops ready", at);
        assertEquals(0, notifications.getActiveNotifications().length);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm triggers at the requested time. Once it fires, the notification's when field
        // equals that same time.
        assertEquals(at, alarm.triggerAtTime);
        alarm.operation.send();
        idle();
        assertEquals("Crops ready", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(at, shown().when);

        // Scheduling the same ID again carries the new text.
        post(6, "Cows fed", at);
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        idle();
        assertEquals("Cows fed", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelNotificationRemovesItsAlarm() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        post(7, "Crops ready", now() + 60000);
        post(8, "Cows fed", now() + 60000);

        LocalNotification.cancelNotification(7);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The remaining alarm's PendingIntent has request code 8, the ID that alarm was posted
        // with.
        assertEquals(8, shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void intentWithoutTheLocalFlagGoesToThePushHandler() {
        // With no local flag in the extras, the receiver logs handlePushNotification under
        // NotificationReceiver and shows nothing.
        activity.sendBroadcast(new Intent(activity, NotificationBroadcastReceiver.class).putExtra("origin", "server"));
        idle();
        assertTrue(log("NotificationReceiver").contains("handlePushNotification"));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    private void post(int nNotificationID, String sText, long lTime) {
        // Title, ticker and user data stay the same on every call. Only the ID, text and time
        // vary.
        LocalNotification.postNotification(nNotificationID, "Farm", sText, lTime, "Ticker", "u=3", true, false, false, true);
        idle();
    }

    /** The device's clock, which the project's code reads. */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    private Notification shown() {
        // Every post in these tests lands under this one ID, so any stacking shows up here.
        return shadowOf(notifications).getNotification(NotificationBroadcastReceiver.nGroupedNotificationID);
    }
}
