package br.com.zenlato.poker.terms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;

/** What the terms tests share: the main menu started without waiting out its splash in real time. */
final class Terms {

	private Terms() {
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs until SplashFragment's handler has stored the service's versions. */
	static void waitForVersions(AppHost host) {
		host.runUntil(() -> prefs().contains("terms_version_remote"), "versions from the terms service", 3000);
	}

	/** Once the versions are handled, lets the splash's three seconds pass at once. */
	static void endSplash(AppHost host) {
		waitForVersions(host);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		host.run(20);
	}

	/** Starts the main menu again (the finished one closes) and ends its splash. */
	static MainMenuActivity startMenu(AppHost host) {
		host.run(20);
		prefs().edit().remove("terms_version_remote").commit();
		MainMenuActivity menu = host.launch(MainMenuActivity.class);
		endSplash(host);
		return menu;
	}

	static Fragment fragment(MainMenuActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** A view of the fragment showing, which must be of the given class. */
	static View view(MainMenuActivity menu, Class<? extends Fragment> shown, int id) {
		Fragment fragment = fragment(menu);
		assertTrue("showing " + fragment, shown.isInstance(fragment));
		return fragment.getView().findViewById(id);
	}
}
