package br.com.zenlato.poker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.SplashActivity;

/**
 * Starts the app in its host (README: the start command): the stand-in servers on 127.0.0.1, then
 * the launcher activity, and writes a picture of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost.startServers();
		try {
			AppHost host = new AppHost();
			host.launch(SplashActivity.class);
			host.run(200);
			System.out.println("splash: " + host.screenshot("1_splash").getAbsolutePath());
			host.runUntil(MainMenuActivity.class, 5000);
			host.run(500);
			System.out.println("main menu splash: " + host.screenshot("2_main_menu_splash").getAbsolutePath());
			host.run(4000);
			System.out.println("main menu, after its splash: " + host.screenshot("3_main_menu").getAbsolutePath());
		} finally {
			AppHost.stopServers();
		}
	}
}
