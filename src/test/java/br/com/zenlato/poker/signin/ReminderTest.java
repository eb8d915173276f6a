/*
 * Checks that the main menu schedules reminder alarms and that a fired alarm posts, or skips, a
 * notification. The alarm helper picks out the single scheduled alarm whose pending intent carries
 * a given NotificationPublisher id. The test walks through start, guest play, sign-in, sign-out, a
 * return from the help screen, firing with notifications on and off, and a tap on the posted
 * notification. Alarms and notifications are read from Robolectric shadows.
 */
package br.com.zenlato.poker.signin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.HelpMenuActivity;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.utils.NotificationPublisher;
import br.com.zenlato.poker.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * One week in milliseconds, the delay expected for the inactive reminder.
	 */
	private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;
	/**
	 * These two values are matched against the NOTIFICATION_ID extra of each alarm and also serve
	 * as the ids of posted notifications.
	 */
	private static final int LOGIN = 0;
	private static final int INACTIVE = 1;

	private ShadowAlarmManager mAlarms;

	@After
	public void tearDown() {
		Menu.reset();
	}

	/** The reminder alarm of the mode, or null; fails when the mode has more than one. */
	private ScheduledAlarm alarm(int mode) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
			// The default of -1 keeps alarms without the extra from matching any mode.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1) == mode) {
				// A second match fails here, which catches a reminder that was added again instead
				// of replaced.
				assertNull(found);
				found = alarm;
			}
		}
		return found;
	}

	@Test
	public void remindersAreScheduledByTheMenuAndPostedWhenTheyFire() throws Exception {
		Menu.agreed(false);
		Menu.account("Ana Carolina Souza");
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.start(host);
		mAlarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
		long inactiveAt = alarm(INACTIVE).getTriggerAtMs();
		// The alarm was set during start, while the clock moved by several seconds of idling, so a
		// 10-second tolerance around now plus a week is allowed.
		assertTrue(Math.abs(SystemClock.elapsedRealtime() + WEEK - inactiveAt) < 10000);
		// Right after start, with no guest play yet, there is no login reminder.
		assertNull(alarm(LOGIN));

		// Guest play schedules the login reminder; signing in cancels it, signing out again sets it.
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(300);
		assertNotNull(alarm(LOGIN));
		// Signing in from the profile cancels the login reminder; logging out from settings below
		// sets it again.
		Menu.signIn(host, menu, Menu.profile(host, menu).findViewById(R.id.btn_sign_in));
		assertNull(alarm(LOGIN));
		Menu.profile(host, menu).findViewById(R.id.user_profile_close_button).performClick();
		menu.findViewById(R.id.openSettingsButton).performClick();
		host.run(400);
		menu.findViewById(R.id.ll_settings_logout).performClick();
		host.run(300);
		assertNotNull(alarm(LOGIN));

		// Back from another screen a minute later: the inactive reminder moves a week from then.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(300);
		menu.findViewById(R.id.helpButton).performClick();
		host.runUntil(HelpMenuActivity.class, 2000).finish();
		host.runUntil(MainMenuActivity.class, 2000);
		assertTrue(alarm(INACTIVE).getTriggerAtMs() >= inactiveAt + 60000);

		NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager posted = shadowOf(notifications);
		// Firing the inactive alarm posts a notification under id INACTIVE whose text uses the
		// stored name "Player".
		mAlarms.fireAlarm(alarm(INACTIVE));
		host.run(100);
		Notification reminder = posted.getNotification(INACTIVE);
		assertEquals("Player, the tables miss you! Come back and play.", shadowOf(reminder).getContentText().toString());

		// Notifications off: the login reminder fires and nothing is posted.
		SharedPrefUtils.getInstance(menu).setBoolean("notificationOn", false);
		mAlarms.fireAlarm(alarm(LOGIN));
		host.run(100);
		assertEquals(1, posted.getAllNotifications().size());

		// Sending the notification's content intent opens a new MainMenuActivity carrying
		// notification_click set to true.
		reminder.contentIntent.send();
		MainMenuActivity opened = (MainMenuActivity) host.run(300);
		assertTrue(opened != menu);
		assertTrue(opened.getIntent().getBooleanExtra("notification_click", false));
	}
}
