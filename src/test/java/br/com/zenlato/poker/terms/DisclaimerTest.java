/*
 * Drives the app under Robolectric through the disclaimer screen against the local terms service
 * that AppHost starts for each test, and checks three things: what the reader dialog shows, what
 * lands in the default preferences and which fragment comes next. Each test reaches a
 * MainMenuActivity by launching SplashActivity or through Terms.startMenu. It ends the splash
 * before touching any disclaimer view, since Terms.view asserts which fragment is showing. The
 * private helpers open the reader, poll until its text arrives and read its text views.
 */
package br.com.zenlato.poker.terms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.SplashActivity;
import br.com.zenlato.poker.activities.fragments.DisclaimerFragment;
import br.com.zenlato.poker.activities.fragments.HomeFragment;
import br.com.zenlato.poker.activities.fragments.LoginFragment;
import standin.WebServer;

/**
 * The disclaimer: reading the terms and privacy texts from the stand-in terms service, agreeing,
 * disagreeing, and the disclaimer opened from the home settings panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

	/**
	 * The opening of the terms text the service gives by default; it is matched with startsWith,
	 * so whatever follows it, such as the link, does not matter.
	 */
	private static final String TERMS_BODY = "Terms of use (stand-in text).";

	private final AppHost mHost = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
	}

	@After
	public void tearDown() {
		AppHost.stopServers();
		// The agent's session count and event list are static, so without this reset an opted-in
		// session from one test would still count as active in the next.
		FlurryAgent.reset();
	}

	/** Read the terms (downloaded once, then stored) and the privacy policy, opt in, agree. */
	@Test
	public void readTermsAndPrivacyThenAgreeWithAnalytics() {
		mHost.launch(SplashActivity.class);
		MainMenuActivity menu = mHost.runUntil(MainMenuActivity.class, 5000);
		// Waits for the splash to store the service's versions, then lets its three-second delay
		// pass, so that the disclaimer is the fragment showing.
		Terms.endSplash(mHost);

		Dialog reader = read(menu, R.id.read_terms);
		// The text is fetched off the main thread, so the reader is polled until its text view
		// fills rather than checked right after it opens.
		waitForText(reader);
		assertEquals(View.GONE, reader.findViewById(R.id.downloadProgress).getVisibility());
		assertTrue(text(reader, R.id.dialog_text).startsWith(TERMS_BODY));
		assertTrue(text(reader, R.id.dialog_link).endsWith("/termsandconditions/terms"));
		// After the first download the text and its version are kept in the default preferences,
		// which the second read relies on.
		SharedPreferences prefs = Terms.prefs();
		assertTrue(prefs.getString("terms_text", "").startsWith(TERMS_BODY));
		assertEquals(1f, prefs.getFloat("terms_version", -1), 0f);
		reader.dismiss();

		// While the versions match, the stored text shows, not the service's.
		WebServer.put("terms.txt", "Other terms. <a href=\"http://127.0.0.1/t\">http://127.0.0.1/t</a>");
		// No waitForText here: with the stored copy current, the text must already be in place
		// once read() has idled the main looper, and the progress view already gone.
		reader = read(menu, R.id.read_terms);
		assertEquals(View.GONE, reader.findViewById(R.id.downloadProgress).getVisibility());
		assertTrue(text(reader, R.id.dialog_text).startsWith(TERMS_BODY));
		reader.dismiss();

		reader = read(menu, R.id.read_privacy);
		waitForText(reader);
		assertTrue(text(reader, R.id.dialog_text).startsWith("Privacy policy (stand-in text)."));
		assertEquals(1f, prefs.getFloat("privacy_version", -1), 0f);
		reader.dismiss();

		((CheckBox) Terms.view(menu, DisclaimerFragment.class, R.id.allow_check_box)).setChecked(true);
		Terms.view(menu, DisclaimerFragment.class, R.id.bt_agree).performClick();
		mHost.run(100);
		assertTrue(prefs.getBoolean("user_agreed", false));
		assertEquals(1f, prefs.getFloat("privacy_version", -1), 0f);
		// The analytics flag lives in the app's own preferences file, Global.PREFS_NAME, not in
		// the default preferences that hold the terms keys.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Global.PREFS_NAME, 0)
				.getBoolean("flurry_enabled", false));
		assertTrue(FlurryAgent.isSessionActive());
		assertTrue(Terms.fragment(menu) instanceof LoginFragment);
	}

	/** The terms text splits at its "<a href" into the body and the link, which opens a browser. */
	@Test
	public void termsLinkSplitsOffAndOpensABrowser() {
		WebServer.put("terms.txt", "Play fair.\n<a href=\"http://127.0.0.1/terms\">http://127.0.0.1/terms</a>");
		MainMenuActivity menu = Terms.startMenu(mHost);
		Dialog reader = read(menu, R.id.read_terms);
		waitForText(reader);

		// The body keeps everything before the anchor, trailing newline included, and the link
		// view shows the anchor's text.
		assertEquals("Play fair.\n", text(reader, R.id.dialog_text));
		assertEquals("http://127.0.0.1/terms", text(reader, R.id.dialog_link));
		reader.findViewById(R.id.dialog_link).performClick();
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/terms", browser.getDataString());
		assertFalse(reader.isShowing());
	}

	/** An empty or unavailable terms or privacy text shows the empty-text toast and closes the reader. */
	@Test
	public void emptyOrUnavailableTextShowsTheToastAndCloses() {
		WebServer.put("terms.txt", "");
		WebServer.put("privacy.txt", "");
		MainMenuActivity menu = Terms.startMenu(mHost);
		for (int id : new int[] {R.id.read_terms, R.id.read_privacy}) {
			readsTheEmptyTextToast(menu, id);
		}

		// The service gone, with nothing kept: the same.
		WebServer.stop();
		// Dropping the stored terms version leaves the reader no current copy to fall back on, so
		// it has to ask the stopped service.
		Terms.prefs().edit().remove("terms_version").commit();
		readsTheEmptyTextToast(menu, R.id.read_terms);
	}

	/** Clicks a "read" link: the reader shows, then closes with the empty-text toast. */
	private void readsTheEmptyTextToast(MainMenuActivity menu, int id) {
		// Cleared so that the toast checked below can only come from this click, not from an
		// earlier read.
		ShadowToast.reset();
		Terms.view(menu, DisclaimerFragment.class, id).performClick();
		Dialog reader = ShadowDialog.getLatestDialog();
		assertTrue(reader.isShowing());
		mHost.runUntil(() -> !reader.isShowing(), "the reader to close", 3000);
		assertEquals(menu.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void disagreeStoresTheRefusalAndCloses() {
		MainMenuActivity menu = Terms.startMenu(mHost);
		Terms.view(menu, DisclaimerFragment.class, R.id.bt_disagree).performClick();

		// The default of true means the assertion only passes if false was actually stored.
		assertFalse(Terms.prefs().getBoolean("user_agreed", true));
		assertTrue(menu.isFinishing());
	}

	/** From the home settings panel the disclaimer has no buttons, and back returns home. */
	@Test
	public void disclaimerFromSettingsHidesItsButtonsAndBackReturnsHome() {
		// Agreed versions of 1 match what the service serves by default, so the menu goes straight
		// to the login fragment instead of the disclaimer.
		Terms.prefs().edit().putFloat("terms_version", 1).putFloat("privacy_version", 1)
				.putBoolean("user_agreed", true).commit();
		MainMenuActivity menu = Terms.startMenu(mHost);
		Terms.view(menu, LoginFragment.class, R.id.tv_play_as_quest).performClick();
		mHost.run(100);
		Terms.view(menu, HomeFragment.class, R.id.openSettingsButton).performClick();
		Terms.view(menu, HomeFragment.class, R.id.ll_settings_disclaimer).performClick();
		mHost.run(100);

		// Opened from settings, the agree and disagree buttons are hidden with INVISIBLE rather
		// than GONE.
		assertEquals(View.INVISIBLE, Terms.view(menu, DisclaimerFragment.class, R.id.ll_disclaimer_buttons).getVisibility());
		menu.onBackPressed();
		mHost.run(100);
		assertTrue(Terms.fragment(menu) instanceof HomeFragment);
	}

	/** Clicks a "read" link of the disclaimer; the reader dialog shows. */
	private Dialog read(MainMenuActivity menu, int id) {
		Terms.view(menu, DisclaimerFragment.class, id).performClick();
		// Runs the work the click posted to the main looper, so the dialog is showing before it is
		// looked up.
		shadowOf(getMainLooper()).idle();
		Dialog reader = ShadowDialog.getLatestDialog();
		assertTrue(reader.isShowing());
		return reader;
	}

	private void waitForText(Dialog reader) {
		mHost.runUntil(() -> !text(reader, R.id.dialog_text).isEmpty(), "the text", 3000);
	}

	private static String text(Dialog reader, int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}
}
