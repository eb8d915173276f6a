/*
 * Walks one session through the main menu with analytics opted in on the disclaimer, checking
 * which FlurryAgent events it logs and when the session starts and ends. The path runs through
 * help, rating, the profile's more-apps and invite buttons, an online table left with the back
 * key, and a fired reminder notification. The logged list must match them in that order. Menu
 * starts the menu activity and waits on conditions, and its reset runs after each test.
 */
package br.com.zenlato.poker.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.HelpMenuActivity;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.PokerTableActivity;
import br.com.zenlato.poker.activities.fragments.DisclaimerFragment;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void tearDown() {
		Menu.reset();
	}

	@Test
	public void optedInOnTheDisclaimerTheMenuKeepsSessionsAndLogsEachEvent() throws Exception {
		// Short hand pauses and bot delays on GameServer keep the table phase quick; they are
		// static fields, set before the menu starts.
		GameServer.handPauseMs = 100;
		GameServer.botDelayMs = 50;
		AppHost host = new AppHost();
		final MainMenuActivity menu = Menu.start(host);
		Menu.runUntil(host, () -> Menu.shown(menu) instanceof DisclaimerFragment);
		// Ticking the allow box before agreeing is what opts in, so the session is active
		// afterwards.
		menu.findViewById(R.id.allow_check_box).performClick();
		menu.findViewById(R.id.bt_agree).performClick();
		host.run(300);
		assertTrue(FlurryAgent.isSessionActive());
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(300);

		menu.findViewById(R.id.helpButton).performClick();
		host.runUntil(HelpMenuActivity.class, 2000).finish();
		host.runUntil(MainMenuActivity.class, 2000);
		menu.findViewById(R.id.ll_settings_rating_app).performClick();
		View profile = Menu.profile(host, menu);
		profile.findViewById(R.id.user_profile_more_apps).performClick();
		profile.findViewById(R.id.user_profile_invite_friends).performClick();
		profile.findViewById(R.id.user_profile_close_button).performClick();

		menu.findViewById(R.id.multiPlayerButton).performClick();
		// OK in the multiplayer dialog leads to the table, and the loading dialog must close
		// before the test leaves.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		PokerTableActivity table = host.runUntil(PokerTableActivity.class, 10000);
		final Dialog loading = ShadowDialog.getLatestDialog();
		Menu.runUntil(host, () -> !loading.isShowing());
		// Back asks for confirmation, and OK returns to the main menu.
		table.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		host.runUntil(MainMenuActivity.class, 5000);

		// The reminder fires and is tapped.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
		// Firing the next scheduled alarm posts the reminder; sending its content intent opens a
		// new main menu and logs the sixth event.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		host.run(100);
		NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		MainMenuActivity opened = (MainMenuActivity) host.run(300);

		assertEquals("[Rule_view {Rule_id=Rule}, Rating_view {Rating_id=Rating}, MoreApp_click {MoreApp_id=MoreApp}, "
				+ "InviteFriends_click {InviteFriends_id=InviteFriends}, Online_play {Online_id=Online}, "
				+ "Notification_view {Notification_id=Notification}]", FlurryAgent.getLoggedEvents().toString());
		// The session ends only once both menu instances are finished.
		opened.finish();
		menu.finish();
		host.run(100);
		assertFalse(FlurryAgent.isSessionActive());
	}
}
