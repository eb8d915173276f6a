/*
 * Tests how the player's bank is saved to and loaded from the games service's saved game. They
 * also cover the refill before online play and how a snapshot open result is kept, resolved or
 * dropped by its status. playAndLeave takes a home menu through the stake dialog to a table and
 * back. holdSnapshots blocks the saved games from another thread to make a load slow. loading
 * finds the load progress dialog among newly shown dialogs. score reads the player's all-time
 * public leaderboard entry.
 */
package br.com.zenlato.poker.signin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.PokerTableActivity;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.pojo.SaveGame;
import br.com.zenlato.poker.utils.ParcelableUtil;
import br.com.zenlato.poker.utils.SavedGamesUtils;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SavedGoldTest {

	@After
	public void tearDown() {
		Menu.reset();
	}

	/** Plays online from home with the stake offered, then leaves the table as a user does. */
	private static void playAndLeave(AppHost host, MainMenuActivity menu) {
		menu.findViewById(R.id.multiPlayerButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Without a stake slider the first dialog is the refill prompt, and its OK opens the stake
		// dialog.
		if (dialog.findViewById(R.id.slide_value) == null) {
			dialog.findViewById(R.id.btnOk).performClick();
			dialog = ShadowDialog.getLatestDialog();
		}
		dialog.findViewById(R.id.btnOk).performClick();
		// The table may take up to 10 s to appear. The test then waits for its loading dialog to
		// close before leaving.
		PokerTableActivity table = host.runUntil(PokerTableActivity.class, 10000);
		final Dialog loading = ShadowDialog.getLatestDialog();
		Menu.runUntil(host, () -> !loading.isShowing());
		// Back at the table asks for confirmation, and its OK returns to the main menu.
		table.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		host.runUntil(MainMenuActivity.class, 5000);
	}

	/** Holds the saved games from another thread for a while, as a slow games service does. */
	private static void holdSnapshots(final long millis) throws Exception {
		// Reads the private static sSaved field of Snapshots through reflection. The thread then
		// keeps that object's monitor for the given time, blocking code that synchronizes on it.
		Field field = Snapshots.class.getDeclaredField("sSaved");
		field.setAccessible(true);
		final Object saved = field.get(null);
		final CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (saved) {
				held.countDown();
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		// The await returns only once the lock is held, so the app started next cannot get in
		// first.
		held.await();
	}

	/** The load progress dialog shown since the first "before" dialogs, or null. */
	private static Dialog loading(MainMenuActivity menu, int before) {
		Dialog loading = null;
		// Only dialogs shown after the first "before" count; the last match wins if several
		// loading dialogs appear.
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
			if (message != null && message.getText().toString().equals(menu.getString(R.string.save_game_loading))) {
				loading = dialog;
			}
		}
		return loading;
	}

	private static LeaderboardScore score(MainMenuActivity menu) {
		// Blocks on the result; getScore is null when the player has no score on the board.
		return Games.Leaderboards.loadCurrentPlayerLeaderboardScore(MainMenuActivity.mGoogleApiClient,
				menu.getString(R.string.leaderboard_poker_ranking), LeaderboardVariant.TIME_SPAN_ALL_TIME,
				LeaderboardVariant.COLLECTION_PUBLIC).await().getScore();
	}

	@Test
	public void leavingTheTableSavesTheBankOfASignedInPlayerAndHomeLoadsItBack() throws Exception {
		// Shorter hand pauses and bot delays speed up the tables; Menu.reset puts back 2000 and
		// 800.
		GameServer.handPauseMs = 100;
		GameServer.botDelayMs = 50;
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.guestWithAccount(host);
		playAndLeave(host, menu);

		// The guest's $1000 was neither saved nor submitted: signed in, the new saved game is empty.
		View profile = Menu.profile(host, menu);
		Menu.signIn(host, menu, profile.findViewById(R.id.btn_sign_in));
		// The guest's bank was never saved, so the new signed-in saved game reads 0 and there is
		// no leaderboard score.
		assertEquals("0", Menu.text(profile, R.id.user_profile_score));
		assertNull(score(menu));
		profile.findViewById(R.id.user_profile_close_button).performClick();

		playAndLeave(host, menu);
		// Signed in, leaving the table writes the bank to "pokerSaveGame". It also submits bank ×
		// 1000000, so a bank of 1500 gives a raw score of 1500000000.
		long bank = MyPlayer.getInstance().getBankGold();
		assertTrue(bank > 0);
		Snapshot saved = Games.Snapshots.open(MainMenuActivity.mGoogleApiClient, "pokerSaveGame", false)
				.await().getSnapshot();
		SaveGame game = ParcelableUtil.unmarshall(saved.getSnapshotContents().readFully(), SaveGame.CREATOR);
		assertEquals(bank, game.getBankGold());
		assertEquals(bank * 1000000L, score(menu).getRawScore());

		// Saved from a second device meanwhile, from the same version: the newer save conflicts.
		Snapshot first = Games.Snapshots.open(MainMenuActivity.mGoogleApiClient, "pokerSaveGame", false).await()
				.getSnapshot();
		Snapshot second = Games.Snapshots.open(MainMenuActivity.mGoogleApiClient, "pokerSaveGame", false).await()
				.getSnapshot();
		first.getSnapshotContents().writeBytes(ParcelableUtil.marshall(new SaveGame(bank - 1)));
		Games.Snapshots.commitAndClose(MainMenuActivity.mGoogleApiClient, first, new SnapshotMetadataChange.Builder().build());
		Thread.sleep(5);
		second.getSnapshotContents().writeBytes(ParcelableUtil.marshall(new SaveGame(bank)));
		Games.Snapshots.commitAndClose(MainMenuActivity.mGoogleApiClient, second, new SnapshotMetadataChange.Builder().build());

		// The next start, still signed in, loads the newer bank with its progress dialog.
		MyPlayer.resetPlayer();
		AppHost.stopServers();
		int before = ShadowDialog.getShownDialogs().size();
		menu = Menu.start(new AppHost());
		assertEquals("$" + bank, Menu.text(menu.findViewById(R.id.person_photo_view), R.id.user_score));
		// The load showed its progress dialog and had dismissed it by the time home showed the
		// loaded bank.
		assertFalse(loading(menu, before).isShowing());

		// Closed while still loading: the dialog goes with it.
		AppHost.stopServers();
		// With snapshots held for 2 s, start returns while the load is still blocked. Finishing
		// the menu must then dismiss the dialog.
		holdSnapshots(2000);
		before = ShadowDialog.getShownDialogs().size();
		AppHost slow = new AppHost();
		menu = Menu.start(slow);
		Dialog loading = loading(menu, before);
		assertTrue(loading.isShowing());
		menu.finish();
		slow.run(100);
		assertFalse(loading.isShowing());
	}

	@Test
	public void refillTopsTheBankUpToTheStakeOnlyBelowIt() throws Exception {
		// No device account, so the player goes on as a guest.
		Menu.agreed(false);
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.start(host);
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(300);
		View play = menu.findViewById(R.id.multiPlayerButton);

		// A bank of 150 is below the stake of 200, so the refill message is formatted with 200.
		// Its OK raises the bank to exactly 200, updates home and opens the stake dialog.
		MyPlayer.getInstance().setBankGold(150);
		play.performClick();
		Dialog refill = ShadowDialog.getLatestDialog();
		assertEquals(String.format(menu.getString(R.string.money_refill), 200),
				Menu.text(refill.getWindow().getDecorView(), R.id.txtMessage));
		refill.findViewById(R.id.btnOk).performClick();
		assertEquals(200, MyPlayer.getInstance().getBankGold());
		assertEquals("$200", Menu.text(menu.findViewById(R.id.person_photo_view), R.id.user_score));
		Dialog stake = ShadowDialog.getLatestDialog();
		assertTrue(stake.findViewById(R.id.slide_value) != null);
		stake.cancel();

		// At the stake itself: no refill, the stake dialog at once.
		play.performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.slide_value) != null);
		assertEquals(200, MyPlayer.getInstance().getBankGold());
	}

	@Test
	public void snapshotOpenResultIsKeptResolvedOrDroppedByStatus() throws Exception {
		// Signs the account in and connects a client directly, without the menu; idling the main
		// looper lets the connect finish.
		DeviceAccount.set("Ana", "http://127.0.0.1/photo.png?sz=50");
		DeviceAccount.signIn();
		GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		client.connect();
		shadowOf(getMainLooper()).idle();
		// processSnapshotOpenResult is private, so it is called through reflection, always with 0
		// as its int argument.
		Method process = SavedGamesUtils.class.getDeclaredMethod("processSnapshotOpenResult",
				Snapshots.OpenSnapshotResult.class, int.class, GoogleApiClient.class);
		process.setAccessible(true);
		SavedGamesUtils utils = SavedGamesUtils.getInstance();

		Snapshots.OpenSnapshotResult ok = Games.Snapshots.open(client, "game", true).await();
		// An OK result comes back as is. Opening a missing name without create gives null.
		// CONTENTS_UNAVAILABLE is kept, and the other code tried, 7, is dropped.
		assertSame(ok, process.invoke(utils, ok, 0, client));
		assertNull(process.invoke(utils, Games.Snapshots.open(client, "none", false).await(), 0, client));
		Snapshots.OpenSnapshotResult unavailable = status(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE);
		assertSame(unavailable, process.invoke(utils, unavailable, 0, client));
		assertNull(process.invoke(utils, status(7), 0, client));

		// Two saves from one open: the newer one wins the conflict.
		Snapshot first = Games.Snapshots.open(client, "game", true).await().getSnapshot();
		Snapshot second = Games.Snapshots.open(client, "game", true).await().getSnapshot();
		first.getSnapshotContents().writeBytes(new byte[] {1});
		Games.Snapshots.commitAndClose(client, first, new SnapshotMetadataChange.Builder().build());
		Thread.sleep(5);
		second.getSnapshotContents().writeBytes(new byte[] {2});
		Games.Snapshots.commitAndClose(client, second, new SnapshotMetadataChange.Builder().build());
		Snapshots.OpenSnapshotResult conflict = Games.Snapshots.open(client, "game", true).await();
		// Two commits from separate opens of one name make the next open report a conflict.
		assertEquals(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, conflict.getStatus().getStatusCode());
		Snapshots.OpenSnapshotResult resolved = (Snapshots.OpenSnapshotResult) process.invoke(utils, conflict, 0, client);
		// The conflict is resolved to an OK result holding {2}, the bytes of the later commit.
		assertEquals(GamesStatusCodes.STATUS_OK, resolved.getStatus().getStatusCode());
		assertArrayEquals(new byte[] {2}, resolved.getSnapshot().getSnapshotContents().readFully());
	}

	/**
	 * Builds an open result that carries only a status code, with every snapshot and conflict
	 * getter returning null.
	 */
	private static Snapshots.OpenSnapshotResult status(final int code) {
		return new Snapshots.OpenSnapshotResult() {
			@Override
			public Status getStatus() {
				return new Status(code);
			}

			@Override
			public Snapshot getSnapshot() {
				return null;
			}

			@Override
			public String getConflictId() {
				return null;
			}

			@Override
			public Snapshot getConflictingSnapshot() {
				return null;
			}
		};
	}
}
