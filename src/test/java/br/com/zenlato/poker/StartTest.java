/*
 * Launches the splash activity while the servers from AppHost are running, and checks that a first
 * start ends on the main menu showing the disclaimer fragment.
 */
package br.com.zenlato.poker;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.SplashActivity;
import br.com.zenlato.poker.activities.fragments.DisclaimerFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Stops the servers after each test, whether it passed or failed.
	 */
	@After
	public void tearDown() {
		AppHost.stopServers();
	}

	@Test
	public void launcherReachesTheMainMenuDisclaimerOnAFirstStart() throws Exception {
		AppHost.startServers();
		AppHost host = new AppHost();
		host.launch(SplashActivity.class);

		MainMenuActivity menu = host.runUntil(MainMenuActivity.class, 5000);
		// The extra four seconds let the menu's own opening screen give way to the fragment the
		// assertion reads.
		host.run(4000);

		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DisclaimerFragment);
	}
}
