/*
 * Checks CheckForUpdate against version.txt on the local service, both at app start through
 * SplashActivity and by calling checkUpdate directly on a bare Activity. Shown dialogs are counted
 * with ShadowDialog, whose list keeps every dialog shown during the test, so one final count
 * covers all the checks that must show nothing.
 */
package br.com.zenlato.poker.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.SplashActivity;
import br.com.zenlato.poker.utils.CheckForUpdate;
import standin.WebServer;

/**
 * The update check against the stand-in version service (stubs/standin/web/version.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private final AppHost mHost = new AppHost();

	@Before
	public void setUp() throws Exception {
		AppHost.startServers();
	}

	@After
	public void tearDown() {
		AppHost.stopServers();
	}

	/** A newer version on the service offers the store page at the start; the app goes on. */
	@Test
	public void newerVersionOffersTheStorePageAtTheStart() {
		// Above the app's own version, so the splash shows the update dialog.
		WebServer.put("version.txt", "2");
		SplashActivity splash = mHost.launch(SplashActivity.class);
		Dialog dialog = waitForDialogs(1);

		assertEquals(splash.getString(R.string.update_available),
				((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
		// The OK button closes the dialog and opens the store link in a viewing intent.
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Global.APP_PLAY_STORE_LINK, store.getDataString());

		// Fails only if the main menu does not follow the dialog within the limit.
		mHost.runUntil(MainMenuActivity.class, 5000);
	}

	/**
	 * Only a newer whole-number version shows the dialog: the same version, an unreadable one and
	 * no answer (not found, nothing listening) show nothing.
	 */
	@Test
	public void onlyANewerVersionShowsTheDialog() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WebServer.put("version.txt", "2");
		new CheckForUpdate(activity).checkUpdate();
		waitForDialogs(1);

		WebServer.put("version.txt", Global.VERSION_NUMBER);
		checkAndWait(activity);
		WebServer.put("version.txt", "1.1");
		checkAndWait(activity);
		String serviceUrl = CheckForUpdate.sServiceUrl;
		// A path the service does not have, for the not-found case; the address is restored before
		// the next step.
		CheckForUpdate.sServiceUrl = serviceUrl + "/missing";
		checkAndWait(activity);
		CheckForUpdate.sServiceUrl = serviceUrl;
		// Nothing listening is the last case.
		WebServer.stop();
		checkAndWait(activity);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private void checkAndWait(Activity activity) {
		new CheckForUpdate(activity).checkUpdate();
		// Nothing is expected to appear, so there is no condition to poll for; a fixed run gives
		// the check time to answer.
		mHost.run(300);
	}

	private Dialog waitForDialogs(int count) {
		mHost.runUntil(() -> ShadowDialog.getShownDialogs().size() >= count, count + " dialogs", 3000);
		// The exact count makes an extra dialog fail too, not only a missing one.
		assertEquals(count, ShadowDialog.getShownDialogs().size());
		return ShadowDialog.getLatestDialog();
	}
}
