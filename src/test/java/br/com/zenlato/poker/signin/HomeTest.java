/*
 * Robolectric tests that drive the main menu as a user would, through the Menu helpers. The first
 * test covers the settings panel: opening and closing it, the sound and notification toggles, the
 * rate link, sign-out, and the exit confirmation. The other tests cover the profile dialog, which
 * signs a guest in, loads the account photo and shows ranks, and check that home stays signed in
 * when that dialog closes mid-download. Each test makes a fresh AppHost and advances it with
 * host.run so posted callbacks and transitions finish before views are checked.
 */
package br.com.zenlato.poker.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.fragments.LoginFragment;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		// Menu.reset runs after every test because the account, player, photo server, game servers
		// and analytics are all static and would otherwise carry into the next test.
		Menu.reset();
	}

	private static int icon(View view) {
		// Gives the drawable resource id the ImageView was built from, so icons can be compared
		// with R.drawable ids; the view must be an ImageView whose drawable came from a resource.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsPanelTogglesSettingsRatesAndSignsOut() throws Exception {
		// Analytics are declined here, which is why the last assertions expect no logged events
		// and no active session.
		Menu.agreed(false);
		Menu.account("Ana Carolina Souza");
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.start(host);
		Menu.signIn(host, menu, menu.findViewById(R.id.btn_sign_in));
		View gear = menu.findViewById(R.id.openSettingsButton);
		View panel = menu.findViewById(R.id.frame_config_dialog);

		// The gear toggles the panel, so the second click closes it; each click is followed by
		// host.run(400) so the transition ends before visibility is read.
		gear.performClick();
		host.run(400);
		assertEquals(View.VISIBLE, panel.getVisibility());
		gear.performClick();
		host.run(400);
		assertEquals(View.GONE, panel.getVisibility());
		gear.performClick();
		host.run(400);
		// A tap on the area behind the panel also closes it.
		menu.findViewById(R.id.frame_config_main).performClick();
		host.run(400);
		assertEquals(View.GONE, panel.getVisibility());
		gear.performClick();
		host.run(400);
		// Back while the panel is open closes only the panel, so the latest dialog must not be
		// showing afterwards.
		menu.onBackPressed();
		host.run(400);
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		gear.performClick();
		host.run(400);
		View sound = menu.findViewById(R.id.btn_settings_sound);
		// Every read uses the default opposite to the expected value, so an assertion passes only
		// if the key was really written by the click.
		sound.performClick();
		assertFalse(SharedPrefUtils.getInstance(menu).getBoolean("enableSound", true));
		assertEquals(R.drawable.sound_off, icon(sound));
		sound.performClick();
		assertTrue(SharedPrefUtils.getInstance(menu).getBoolean("enableSound", false));
		assertEquals(R.drawable.sound_on, icon(sound));
		View notifications = menu.findViewById(R.id.btn_settings_notification);
		notifications.performClick();
		assertFalse(SharedPrefUtils.getInstance(menu).getBoolean("notificationOn", true));
		assertEquals(R.drawable.notifications_off, icon(notifications));
		notifications.performClick();
		assertTrue(SharedPrefUtils.getInstance(menu).getBoolean("notificationOn", false));
		assertEquals(R.drawable.notifications_on, icon(notifications));

		// The rate entry starts a plain VIEW intent on the app's store page, read back with
		// getNextStartedActivity.
		menu.findViewById(R.id.ll_settings_rating_app).performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=br.com.zenlato.poker", store.getDataString());

		// After logout the login fragment is back, the device account is signed out, the player's
		// name is null, the stored name falls back to "Player" and play-online is stored false.
		menu.findViewById(R.id.ll_settings_logout).performClick();
		host.run(400);
		assertTrue(Menu.shown(menu) instanceof LoginFragment);
		assertFalse(DeviceAccount.isSignedIn());
		assertNull(MyPlayer.getInstance().name);
		assertEquals("Player", SharedPrefUtils.getInstance(menu).getString("name"));
		assertFalse(SharedPrefUtils.getInstance(menu).getBoolean(MyPlayer.KEY_PLAY_ONLINE));

		// Signed in again, then the account is taken off the device: not connected any more.
		Menu.signIn(host, menu, menu.findViewById(R.id.btn_sign_in));
		// With the account gone, logout cannot reach the service and only shows the not-connected
		// toast.
		DeviceAccount.remove();
		menu.findViewById(R.id.openSettingsButton).performClick();
		host.run(400);
		menu.findViewById(R.id.ll_settings_logout).performClick();
		assertEquals(menu.getString(R.string.msg_not_connected), ShadowToast.getTextOfLatestToast());

		// Back closes the panel first, then asks to exit.
		menu.onBackPressed();
		host.run(400);
		// The first back closed the panel; this second one opens the exit confirmation, and its OK
		// finishes the activity.
		menu.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.confirm_exit), Menu.text(exit.getWindow().getDecorView(), R.id.txtMessage));
		exit.findViewById(R.id.btnOk).performClick();
		assertTrue(menu.isFinishing());
		// Opted out of analytics: nothing was logged.
		assertTrue(FlurryAgent.getLoggedEvents().isEmpty());
		assertFalse(FlurryAgent.isSessionActive());
	}

	@Test
	public void closingTheProfileWhileItsPhotoLoadsLeavesHomeSignedIn() throws Exception {
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.guestWithAccount(host);
		// Set after the app has started, so only the photo fetched by the sign-in below waits 1000
		// ms; the profile is then closed before the photo arrives.
		Menu.sPhotoDelayMs = 1000;
		View profile = Menu.profile(host, menu);
		Menu.signIn(host, menu, profile.findViewById(R.id.btn_sign_in));
		profile.findViewById(R.id.user_profile_close_button).performClick();
		// 1500 ms runs past the 1000 ms photo delay, so the late photo result lands after the
		// dialog is gone.
		host.run(1500);
		assertEquals("Ana", Menu.text(menu.findViewById(R.id.person_photo_view), R.id.user_name));
	}

	@Test
	public void profileDialogSignsAGuestInAndShowsRanks() throws Exception {
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.guestWithAccount(host);
		View home = menu.findViewById(R.id.person_photo_view);
		// A guest starts with a bank of 1000, shown with a dollar sign on home.
		assertEquals("Guest", Menu.text(home, R.id.user_name));
		assertEquals("$1000", Menu.text(home, R.id.user_score));
		// Turned, the home screen is built again with the name.
		menu.onConfigurationChanged(new Configuration(menu.getResources().getConfiguration()));
		home = menu.findViewById(R.id.person_photo_view);
		assertEquals("Guest", Menu.text(home, R.id.user_name));

		View profile = Menu.profile(host, menu);
		assertEquals("Guest", Menu.text(profile, R.id.user_profile_name));
		// The profile shows the score without the dollar sign. The ranking block is INVISIBLE, not
		// GONE, until the player signs in.
		assertEquals("1000", Menu.text(profile, R.id.user_profile_score));
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.user_profile_ranking).getVisibility());
		Menu.signIn(host, menu, profile.findViewById(R.id.btn_sign_in));
		// The photo downloads after sign-in, so the test waits until the player's photo is a
		// BitmapDrawable; its width of 64 matches the served file.
		Menu.runUntilPhoto(host);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_ranking).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.btn_sign_in).getVisibility());
		assertEquals("Ana", Menu.text(profile, R.id.user_profile_name));
		assertEquals(64, ((BitmapDrawable) MyPlayer.getInstance().photo).getBitmap().getWidth());
		profile.findViewById(R.id.user_profile_close_button).performClick();
		host.run(300);
		// home is the view looked up after the rebuild, and closing the dialog updates it in place
		// with the short name.
		assertEquals("Ana", Menu.text(home, R.id.user_name));

		profile = Menu.profile(host, menu);
		// No score has been submitted yet, so the world rank reads "-".
		assertEquals("-", Menu.text(profile, R.id.user_profile_world_ranking));
		profile.findViewById(R.id.user_profile_close_button).performClick();
		host.run(300);
		// A score is submitted straight through the menu's games client. With only that score
		// submitted, the reopened profile shows rank 1º both worldwide and among friends.
		Games.Leaderboards.submitScore(MainMenuActivity.mGoogleApiClient,
				menu.getString(R.string.leaderboard_poker_ranking), 5000000L);
		profile = Menu.profile(host, menu);
		assertEquals("1º", Menu.text(profile, R.id.user_profile_world_ranking));
		assertEquals("1º", Menu.text(profile, R.id.user_profile_friends_ranking));

		// The ranking tap starts the leaderboard for a result. More apps opens market_link. Invite
		// wraps a text share in a chooser, read back from EXTRA_INTENT.
		profile.findViewById(R.id.user_profile_ranking).performClick();
		Intent leaderboard = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", leaderboard.getAction());
		profile.findViewById(R.id.user_profile_more_apps).performClick();
		assertEquals(menu.getString(R.string.market_link), shadowOf(menu).getNextStartedActivity().getDataString());
		profile.findViewById(R.id.user_profile_invite_friends).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Come and play poker with me: https://goo.gl/MCt31M", share.getStringExtra(Intent.EXTRA_TEXT));
		profile.findViewById(R.id.user_profile_close_button).performClick();
		host.run(300);
		// Closing the dialog removes its fragment, which is found by the "user_profile_dialog"
		// tag.
		assertNull(menu.getSupportFragmentManager().findFragmentByTag("user_profile_dialog"));
	}
}
