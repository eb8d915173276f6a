package br.com.zenlato.poker.signin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.DeviceAccount;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.SplashActivity;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.utils.SharedPrefUtils;
import standin.GameServer;

/**
 * The user's part in the sign-in tests: a device that agreed to the disclaimer (as its agree
 * button stores it), a Google account whose photo a loopback server serves, the app started from
 * its launcher, and the account picker answered.
 */
final class Menu {

	/** The photo the account's URL serves, 64 x 64. */
	static final File PHOTO = new File("src/main/res/drawable/avatar_01.png");

	/** Paths and queries of the photo requests. */
	static final List<String> sPhotoRequests = new CopyOnWriteArrayList<String>();

	private static HttpServer sPhotoServer;

	/** How long the photo server takes to answer. */
	static volatile long sPhotoDelayMs;

	private Menu() {
	}

	/** Stores what the disclaimer's agree button stores for the served versions (1). */
	static void agreed(boolean analytics) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("user_agreed", true).putFloat("terms_version", 1f)
				.putFloat("privacy_version", 1f).commit();
		SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication()).setBoolean("flurry_enabled", analytics);
	}

	/** Puts a Google account on the device, its photo served on loopback. */
	static void account(String name) throws IOException {
		final byte[] png = Files.readAllBytes(PHOTO.toPath());
		sPhotoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sPhotoServer.createContext("/", exchange -> {
			sPhotoRequests.add(exchange.getRequestURI().toString());
			try {
				Thread.sleep(sPhotoDelayMs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		sPhotoServer.start();
		DeviceAccount.set(name, "http://127.0.0.1:" + sPhotoServer.getAddress().getPort() + "/photo.png?sz=50");
	}

	/** Stops the servers and forgets the account, the player and the analytics. */
	static void reset() {
		AppHost.stopServers();
		GameServer.handPauseMs = 2000;
		GameServer.botDelayMs = 800;
		if (sPhotoServer != null) {
			sPhotoServer.stop(0);
			sPhotoServer = null;
		}
		sPhotoRequests.clear();
		sPhotoDelayMs = 0;
		DeviceAccount.reset();
		FlurryAgent.reset();
		MyPlayer.resetPlayer();
	}

	/**
	 * Starts the app from its launcher and runs it past both splashes (their timers skipped ahead
	 * on the main looper's clock).
	 */
	static MainMenuActivity start(AppHost host) throws IOException {
		AppHost.startServers();
		host.launch(SplashActivity.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		MainMenuActivity menu = host.runUntil(MainMenuActivity.class, 2000);
		host.run(200);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
		host.run(200);
		return menu;
	}

	/** Started on a device that agreed (no analytics) and holds Ana's account, then played as a guest. */
	static MainMenuActivity guestWithAccount(AppHost host) throws IOException {
		agreed(false);
		account("Ana Carolina Souza");
		MainMenuActivity menu = start(host);
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(300);
		return menu;
	}

	/** Runs the app until done says so, failing after five seconds. */
	static void runUntil(AppHost host, BooleanSupplier done) {
		host.runUntil(done, "the app", 5000);
	}

	/** Runs the app until the downloaded photo is the player's. */
	static void runUntilPhoto(AppHost host) {
		runUntil(host, () -> MyPlayer.getInstance().photo instanceof BitmapDrawable);
	}

	static Fragment shown(MainMenuActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks a sign-in button and picks the device account in the account picker. */
	static void signIn(AppHost host, Activity activity, View button) {
		button.performClick();
		host.run(100);
		shadowOf(activity).receiveResult(picker(activity), Activity.RESULT_OK, null);
		host.run(300);
	}

	/** The account picker intent started for result, or null. */
	static Intent picker(Activity activity) {
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (DeviceAccount.ACTION_PICK_ACCOUNT.equals(started.intent.getAction())) {
				return started.intent;
			}
		}
		return null;
	}

	/** Taps the home screen's profile and gives the dialog's view. */
	static View profile(AppHost host, MainMenuActivity menu) {
		menu.findViewById(R.id.person_photo_view).performClick();
		host.run(200);
		return ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("user_profile_dialog")).getView();
	}
}
