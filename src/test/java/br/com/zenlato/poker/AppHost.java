package br.com.zenlato.poker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.SmackConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import br.com.zenlato.poker.utils.CheckForUpdate;
import br.ufc.great.termsandconditionslib.utils.WebServiceUtil;
import standin.GameServer;
import standin.WebServer;

/**
 * The device's part when the app runs under Robolectric: starts the stand-in servers on
 * 127.0.0.1 and points the app's settings at them, runs the paused main looper in step with the
 * wall clock (the app's network threads run in real time), and launches each activity the app
 * starts, pausing the one below and resuming it when the top one finishes.
 */
public class AppHost {

	private static final long STEP_MS = 20;

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();

	public static void startServers() throws IOException {
		// Smack's SOCKS5 proxy would listen on port 7777 on all interfaces.
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
		Global.serverAddress = "127.0.0.1";
		Global.serverPort = GameServer.start(0);
		int webPort = WebServer.start(0);
		CheckForUpdate.sServiceUrl = "http://127.0.0.1:" + webPort + "/versionmanager/poker/version";
		WebServiceUtil.baseUrl = "http://127.0.0.1:" + webPort + "/termsandconditions";
	}

	public static void stopServers() {
		GameServer.stop();
		WebServer.stop();
	}

	public AppHost() {
		// A device plays the raw sounds; Robolectric's player needs to be told they exist.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public <T extends Activity> T launch(Class<T> activityClass) {
		return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), activityClass), activityClass);
	}

	private <T extends Activity> T launch(Intent intent, Class<T> activityClass) {
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).stop();
		}
		mStack.add(controller);
		return controller.get();
	}

	public Activity current() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/**
	 * Runs the main looper for about millis of wall-clock time, launching the app's own activities
	 * as they are started and closing finished ones. Intents for other apps stay recorded.
	 */
	public Activity run(long millis) {
		long last = System.currentTimeMillis();
		long end = last + millis;
		do {
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			long now = System.currentTimeMillis();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			followActivities();
		} while (System.currentTimeMillis() < end);
		shadowOf(getMainLooper()).idle();
		return current();
	}

	/**
	 * Runs until the top activity is of the given class, or fails after timeoutMillis.
	 */
	public <T extends Activity> T runUntil(Class<T> activityClass, long timeoutMillis) {
		runUntil(() -> activityClass.isInstance(current()), activityClass.getSimpleName(), timeoutMillis);
		return activityClass.cast(current());
	}

	/**
	 * Runs until done says so, or fails after timeoutMillis, naming what it waited for.
	 */
	public void runUntil(BooleanSupplier done, String what, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + what + ", at " + current());
			}
			run(STEP_MS);
		}
	}

	@SuppressWarnings("unchecked")
	private void followActivities() {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity activity = mStack.get(i).get();
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				shadowOf(activity).getNextStartedActivity();
				try {
					launch(next, (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				return;
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = mStack.get(i);
			if (controller.get().isFinishing()) {
				boolean top = i == mStack.size() - 1;
				mStack.remove(i);
				controller.pause().stop().destroy();
				if (top && !mStack.isEmpty()) {
					mStack.get(mStack.size() - 1).restart().resume();
				}
			}
		}
	}

	/**
	 * Ends the view animations (fragment transitions) that a display would have run by now; drawn
	 * by hand, views keep the drawing time of their first frame.
	 */
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				endAnimations(group.getChildAt(i));
			}
		}
	}

	/**
	 * Draws the top activity, and the dialog showing over it, into target/screens/name.png.
	 */
	public File screenshot(String name) throws IOException {
		View root = current().getWindow().getDecorView();
		endAnimations(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogRoot = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
