/*
 * Checks which fragment MainMenuActivity shows once its splash ends. The result depends on the
 * versions agreed in the default preferences, the versions the local terms service serves, and
 * whether a device account is signed in. A second test attaches SplashFragment to a bare
 * FragmentActivity with a listener that records onDisclaimerChanged, so that its version handler
 * is checked by itself. Served versions are changed with WebServer.put before the next start.
 */
package br.com.zenlato.poker.terms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.DeviceAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.SplashActivity;
import br.com.zenlato.poker.activities.fragments.DisclaimerFragment;
import br.com.zenlato.poker.activities.fragments.HomeFragment;
import br.com.zenlato.poker.activities.fragments.LoginFragment;
import br.com.zenlato.poker.activities.fragments.SplashFragment;
import standin.WebServer;

/**
 * The terms check on the main menu's splash, against the stand-in terms service.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsCheckTest {

	private final AppHost mHost = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
	}

	@After
	public void tearDown() {
		AppHost.stopServers();
		// The first test sets and signs in a DeviceAccount, so it is reset after each test along
		// with the servers.
		DeviceAccount.reset();
	}

	/** The disclaimer until the versions are agreed, then login, or home when signed in. */
	@Test
	public void agreedVersionsLeadToLoginOrHomeOnTheNextStarts() {
		mHost.launch(SplashActivity.class);
		MainMenuActivity menu = mHost.runUntil(MainMenuActivity.class, 5000);
		Terms.endSplash(mHost);
		// Nothing is agreed yet, so the splash ends on the disclaimer; agreeing moves on to login.
		Terms.view(menu, DisclaimerFragment.class, R.id.bt_agree).performClick();
		mHost.run(100);
		assertTrue(Terms.fragment(menu) instanceof LoginFragment);

		menu.finish();
		// The agreed versions now match the service's, so the restarted menu skips the disclaimer.
		menu = Terms.startMenu(mHost);
		assertTrue(Terms.fragment(menu) instanceof LoginFragment);

		menu.finish();
		DeviceAccount.set("Ana Souza", "http://127.0.0.1:1/photo.png?sz=50");
		DeviceAccount.signIn();
		// With an account signed in, the restart lands on home instead of login.
		menu = Terms.startMenu(mHost);
		assertTrue(Terms.fragment(menu) instanceof HomeFragment);

		// Changed terms while signed in: the connection coming back leaves the disclaimer up.
		menu.finish();
		WebServer.put("terms_version.txt", "2");
		menu = Terms.startMenu(mHost);
		assertTrue(Terms.fragment(menu) instanceof DisclaimerFragment);
		// The shared client is disconnected and the suspension callback called by hand; run(100)
		// then gives the activity time to react before the fragment is checked.
		MainMenuActivity.mGoogleApiClient.disconnect();
		menu.onConnectionSuspended(0);
		mHost.run(100);
		assertTrue(Terms.fragment(menu) instanceof DisclaimerFragment);
	}

	/**
	 * SplashFragment's version handler stores the service's versions and asks for the disclaimer
	 * unless both agreed versions equal them and the user agreed; a change withdraws the agreement.
	 */
	@Test
	public void versionHandlerAsksForTheDisclaimerUnlessTheAgreedVersionsMatch() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// With nothing agreed, the handler asks for the disclaimer and stores the service's
		// versions, privacy included.
		assertTrue(disclaimerChanged(activity));
		assertEquals(1f, prefs.getFloat("privacy_version_remote", -1), 0f);

		prefs.edit().putFloat("terms_version", 1).putFloat("privacy_version", 1).putBoolean("user_agreed", true).commit();
		assertFalse(disclaimerChanged(activity));

		WebServer.put("terms_version.txt", "1.5");
		// A changed terms version both triggers the disclaimer and clears the stored agreement.
		assertTrue(disclaimerChanged(activity));
		assertEquals(1.5f, prefs.getFloat("terms_version_remote", -1), 0f);
		assertFalse(prefs.getBoolean("user_agreed", true));

		// Same versions, agreement refused.
		WebServer.put("terms_version.txt", null);
		// The agreement stays false from the previous step, so even with matching versions the
		// handler still asks.
		assertTrue(disclaimerChanged(activity));

		// Closed while the answer is on its way: the answer is dropped.
		Terms.prefs().edit().remove("terms_version_remote").commit();
		SplashFragment closed = new SplashFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, closed).commitNow();
		// The fetch runs on a real thread, so real time is slept to let its answer come back. The
		// fragment is then removed before the main looper is idled, so the answer reaches a
		// detached fragment.
		Thread.sleep(1000);
		activity.getSupportFragmentManager().beginTransaction().remove(closed).commitNow();
		shadowOf(getMainLooper()).idle();
		assertFalse(prefs.contains("terms_version_remote"));
	}

	private boolean disclaimerChanged(FragmentActivity activity) {
		// An array, so that the anonymous listener can set the flag from inside.
		final boolean[] changed = {false};
		SplashFragment splash = new SplashFragment();
		splash.setListener(new SplashFragment.Listener() {
			@Override
			public void onSplashFinished() {
			}

			@Override
			public void onDisclaimerChanged() {
				changed[0] = true;
			}
		});
		// Cleared so that waitForVersions waits for this fragment's answer, not for one stored by
		// an earlier call.
		Terms.prefs().edit().remove("terms_version_remote").commit();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, splash).commitNow();
		Terms.waitForVersions(mHost);
		// Reports whether the listener was called by the time the versions were stored.
		return changed[0];
	}
}
