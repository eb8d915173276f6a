/*
 * Drives the app through online play under Robolectric against the GameServer that setUp starts
 * locally. Each test reaches the home screen as a guest through TableRun and waits on the main
 * looper through AppHost until the screen shows an expected state. The tests change static
 * settings of GameServer, Global and MyPlayer's bank, which tearDown restores after each test.
 * Some tests add a second client with TableRun.OtherPlayer, whose await blocks the test thread
 * while the app's looper stands still, so screen changes are waited for only after it returns.
 */
package br.com.zenlato.poker.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.PokerTableActivity;
import br.com.zenlato.poker.graphics.GraphicsObject;
import br.com.zenlato.poker.graphics.poker.PokerTableScene;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.sound.GameMusicManager;
import br.com.zenlato.poker.sound.GameSoundManager;
import br.com.zenlato.poker.sound.MusicManager;
import br.com.zenlato.poker.sound.SoundManager;
import standin.GameServer;

/**
 * The online jobs, each from the home screen as a guest, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh host.
	 */
	private final AppHost mHost = new AppHost();

	@Before
	public void setUp() throws Exception {
		// Shortens the bots' delay and the pause between hands before the servers start, so a
		// whole hand fits inside the tests' wait limits.
		TableRun.startServers();
	}

	@After
	public void tearDown() {
		// Disconnects before the servers stop, then restores every GameServer setting, the
		// starting money and the player that a test may have changed.
		TableRun.reset();
	}

	/**
	 * Runs the app for at most 10000 ms until condition holds, with what as the label of the wait;
	 * used for states that follow the server's asynchronous replies.
	 */
	private void until(BooleanSupplier condition, String what) {
		mHost.runUntil(condition, what, 10000);
	}

	/**
	 * Runs 100 ms before and after the pause and resume, so messages posted on either side of the
	 * lifecycle change are handled before the test checks the screen.
	 */
	private void pauseAndResume(PokerTableActivity table) {
		mHost.run(100);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(table);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(table);
		mHost.run(100);
	}

	/**
	 * The id must name a TextView inside this dialog, or the cast or the null view fails the test.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Covers the stake slider, cancelling while connecting, and the bank refill below the starting
	 * amount.
	 */
	@Test
	public void playOnlineRefillsTheBankTakesTheStakeAndCanBeCancelled() throws Exception {
		MainMenuActivity menu = TableRun.toHome(mHost);
		View play = menu.findViewById(R.id.multiPlayerButton);

		// The slider goes from 200 up to the bank (a guest's 1000) by 10; cancel while connecting.
		play.performClick();
		Dialog slide = ShadowDialog.getLatestDialog();
		((SeekBar) slide.findViewById(R.id.slide_bar)).setProgress(10);
		// Progress 10 gives 200 plus 10 steps of 10, which is 300.
		assertEquals("300", text(slide, R.id.slide_value).trim());
		slide.findViewById(R.id.btnOk).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.connecting), text(progress, R.id.txtMessage));
		// The play button stays disabled for the whole connection attempt and is enabled again
		// only after cancel, checked below.
		assertFalse(play.isClickable());
		progress.findViewById(R.id.btnCancel).performClick();
		// Cancelling completes asynchronously; 1500 ms of looper time lets the dialog close and
		// the button come back before the checks.
		mHost.run(1500);
		assertFalse(progress.isShowing());
		assertTrue(play.isClickable());
		// No table was opened, so the menu is still the current activity.
		assertSame(menu, mHost.current());

		// Below the starting amount the bank is refilled first.
		MyPlayer.getInstance().setBankGold(50);
		play.performClick();
		Dialog refill = ShadowDialog.getLatestDialog();
		// The refill message carries 200, the starting amount that tearDown restores in
		// Global.defaultInitialMoney.
		assertEquals(menu.getString(R.string.money_refill, 200), text(refill, R.id.txtMessage));
		refill.findViewById(R.id.btnOk).performClick();
		// The bank is set to 200, not raised by it: 50 plus 200 would have given 250.
		assertEquals(200, MyPlayer.getInstance().getBankGold());
		// Confirms the stake dialog that opens after the refill, left at its lowest value.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

		PokerTableActivity table = mHost.runUntil(PokerTableActivity.class, 10000);
		// The chosen stake reaches the table as the intent's EXTRA_TEXT integer.
		assertEquals(200, table.getIntent().getIntExtra(Intent.EXTRA_TEXT, 0));
		until(() -> table.playerViews[0].getVisibility() == View.VISIBLE, "own seat");
		// A guest with no saved name is seated as Player.
		assertEquals("Player", table.playerViews[0].getNameText());
	}

	@Test
	public void aHandIsPlayedAtTheTable() throws Exception {
		final PokerTableActivity table = TableRun.toTable(mHost);
		final PokerTableScene scene = (PokerTableScene) table.findViewById(R.id.pts_scene);
		final View slideMenu = table.findViewById(R.id.sm_options);
		Button fold = (Button) table.findViewById(R.id.bt_fold);
		Button callCheck = (Button) table.findViewById(R.id.bt_callcheck);
		Button raiseBet = (Button) table.findViewById(R.id.bt_raisebet);
		View help = table.findViewById(R.id.btnShowHelp);
		TextView winnerHand = (TextView) table.findViewById(R.id.tvWinnerHand);

		// The slide menu of action buttons opens on our turn; by then the blinds are posted and
		// the bot after the big blind has acted, which the checks below rely on.
		until(() -> slideMenu.getVisibility() == View.VISIBLE, "own turn");
		// Seats: own at the bottom, three bots named from the arrays with their avatars, the dealer
		// button and both blinds, own cards face up.
		List<String> names = new ArrayList<String>(Arrays.asList(table.getResources().getStringArray(
				R.array.player_names_array_male)));
		// A bot's name may come from either list, so both are merged before the lookup.
		names.addAll(Arrays.asList(table.getResources().getStringArray(R.array.player_names_array_fem)));
		assertEquals("Player", table.playerViews[0].getNameText());
		// Six seat views; with the three bots that tearDown restores, seats 1 to 3 are shown and
		// seats 4 and 5 stay hidden.
		for (int i = 1; i < 6; i++) {
			assertEquals(i <= 3, table.playerViews[i].getVisibility() == View.VISIBLE);
			assertEquals(i <= 3, names.contains(table.playerViews[i].getNameText()));
		}
		for (int i = 1; i <= 3; i++) {
			ImageView photo = (ImageView) table.playerViews[i].findViewById(R.id.ivPlayerPhoto);
			// Seat i must show avatar_0i, compared through the resource id the bitmap was created
			// from.
			assertEquals(table.getResources().getIdentifier("avatar_0" + i, "drawable", table.getPackageName()),
					shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId());
		}
		// dealerObj is private to the scene, so it is read by reflection.
		assertTrue(((GraphicsObject) TableRun.field(PokerTableScene.class, scene, "dealerObj")).isVisible());
		assertTrue(scene.playersChips[1].isVisible() && scene.playersChips[2].isVisible());
		// isFlipped means face up: our two cards are, a bot's are not until showdown.
		assertTrue(scene.playersCards[0][0].isFlipped && scene.playersCards[0][1].isFlipped);
		assertFalse(scene.playersCards[1][0].isFlipped);
		// The bot after the big blind has called: its action text and chips.
		assertEquals(table.getString(R.string.player_call_action), table.playerViews[3].getActionText());
		assertTrue(scene.playersChips[3].isVisible());
		// Own turn: the server's tokens on the buttons, vibration, the timer; music plays.
		assertEquals(View.VISIBLE, fold.getVisibility());
		assertEquals("Call", callCheck.getText().toString());
		assertEquals("Raise", raiseBet.getText().toString());
		// Our turn vibrates the device for 500 ms.
		assertEquals(500, shadowOf((Vibrator) table.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(((GraphicsObject) TableRun.field(PokerTableScene.class, scene, "timerObj")).isVisible());
		// The music manager's static instance and its private MediaPlayer are reached by
		// reflection.
		Object music = TableRun.field(GameMusicManager.class, null, "instance");
		assertTrue(((MediaPlayer) TableRun.field(MusicManager.class, music, "mediaPlayer")).isPlaying());
		// The help button is hidden during our turn and appears after we act, which is waited for
		// below.
		assertEquals(View.INVISIBLE, help.getVisibility());

		// A tap sends the action; the server's answer shows as the seat's action text.
		callCheck.performClick();
		// The server has to answer before our seat shows the call text, so the test waits instead
		// of asserting at once.
		until(() -> table.getString(R.string.player_call_action).equals(table.playerViews[0].getActionText()), "call");
		until(() -> help.getVisibility() == View.VISIBLE, "help button");
		help.performClick();
		Dialog helpDialog = ShadowDialog.getLatestDialog();
		assertTrue(helpDialog.isShowing());
		helpDialog.findViewById(R.id.btnClose).performClick();

		// Check or call to the end: board, pots, the others' cards at showdown, the winner.
		boolean potShown = false;
		// Runs the app in 20 ms steps for up to 15000 ms of wall time, calling on each of our
		// turns, until the winning hand's text appears; potShown is gathered along the way because
		// the pot chips need not still show when the hand ends.
		for (long end = System.currentTimeMillis() + 15000; winnerHand.getVisibility() != View.VISIBLE; mHost.run(20)) {
			assertTrue("hand ended", System.currentTimeMillis() < end);
			potShown |= scene.tableChips[0].isVisible();
			// Taps only while our turn's menu is open and the button accepts clicks.
			if (slideMenu.getVisibility() == View.VISIBLE && callCheck.isClickable()) {
				callCheck.performClick();
			}
		}
		assertTrue(potShown);
		for (int i = 0; i < 5; i++) {
			assertTrue(scene.tableCards[i].isVisible() && scene.tableCards[i].isFlipped);
		}
		// The bots in seats 1 and 3 have their cards turned at showdown.
		assertTrue(scene.playersCards[1][0].isFlipped && scene.playersCards[3][1].isFlipped);
		// With the deck's seed 1 we win this one with a full house.
		assertEquals(table.getString(R.string.player_winner_action), table.playerViews[0].getActionText());
		// Our details panel switches to the winner background.
		assertEquals(R.drawable.winner_player_background, shadowOf(table.playerViews[0]
				.findViewById(R.id.lytPlayerDetails).getBackground()).getCreatedFromResId());
		assertEquals(table.getString(R.string.wh_full_house), winnerHand.getText().toString());
		// The bank follows the stack: 1000 less the 200 brought, plus what is in front.
		String stack = ((TextView) table.playerViews[0].findViewById(R.id.tvPlayerMoney)).getText().toString();
		// For example, a stack of 450 requires a bank of 800 + 450 = 1250.
		assertEquals(800 + Integer.parseInt(stack), MyPlayer.getInstance().getBankGold());

		// After the 300 ms pause between hands set in setUp, the winner text hides and our new
		// cards are dealt face up.
		until(() -> winnerHand.getVisibility() != View.VISIBLE && scene.playersCards[0][0].isFlipped, "next hand");
	}

	@Test
	public void chatAtTheTable() throws Exception {
		PokerTableActivity table = TableRun.toTable(mHost);
		ImageButton chatButton = (ImageButton) table.findViewById(R.id.btnShowChat);
		// The server's greeting marks the icon while the chat is closed.
		until(() -> shadowOf(chatButton.getDrawable()).getCreatedFromResId() == R.drawable.chat_icon_has_msg,
				"unread mark");
		// Opening the chat puts back the plain icon, clearing the unread mark.
		chatButton.performClick();
		Dialog chat = ShadowDialog.getLatestDialog();
		assertTrue(chat.isShowing());
		assertEquals(R.drawable.chat_icon, shadowOf(chatButton.getDrawable()).getCreatedFromResId());
		EditText messages = (EditText) chat.findViewById(R.id.edtChatMsg);
		EditText writer = (EditText) chat.findViewById(R.id.edtWriter);
		// The greeting names the room table1 and our guest name Player, after the app's
		// serverMessage label.
		String greeting = table.getString(R.string.serverMessage) + ": Welcome to table1, Player!\n";
		assertEquals(greeting, messages.getText().toString());

		// Empty text is not sent; Send and the keyboard's send action are.
		chat.findViewById(R.id.btnSend).performClick();
		writer.setText("hello");
		chat.findViewById(R.id.btnSend).performClick();
		// Sending clears the writer at once, before the server's echo arrives.
		assertEquals("", writer.getText().toString());
		until(() -> messages.getText().toString().contains("hello"), "chat echo");
		writer.setText("again");
		// The keyboard's send action sends the text just as the button does.
		writer.onEditorAction(EditorInfo.IME_ACTION_SEND);
		until(() -> messages.getText().toString().contains("again"), "second echo");

		String text = messages.getText().toString();
		// Each line is the nick, a colon and the text, in the order sent.
		assertEquals(greeting + "Player: hello\nPlayer: again\n", text);
		Spanned spans = messages.getText();
		// The first 7 characters of our line, "Player:", carry a blue colour span.
		ForegroundColorSpan[] colours = spans.getSpans(text.indexOf("Player: hello"), text.indexOf("Player: hello") + 7,
				ForegroundColorSpan.class);
		assertEquals(Color.BLUE, colours[0].getForegroundColor());
	}

	@Test
	public void leavingTheTableReturnsToTheMenuAndTheOthersSeeTheSeatFreed() throws Exception {
		// Nicknames as people write them, with XML's markup characters and with a colon.
		MainMenuActivity menu = TableRun.toHome(mHost);
		// Saved before play so the table seats us under it; the & and < must come through the XML
		// the messages travel in unchanged.
		menu.getSharedPreferences(Global.PREFS_NAME, 0).edit().putString("name", "Al & <B>").commit();
		TableRun.playOnline(menu);
		PokerTableActivity table = mHost.runUntil(PokerTableActivity.class, 10000);
		until(() -> "Al & <B>".equals(table.playerViews[0].getNameText()), "seated");
		// A second client joins table1 with a nickname holding a colon, which must show exactly as
		// written.
		TableRun.OtherPlayer other = new TableRun.OtherPlayer("table1", "Bob");
		other.game("JOIN_GAME|1|cel|B:b|avatar_02|500");
		// Blocks until the server answers the join; the app's looper does not run meanwhile, so
		// the new seat is waited for afterwards.
		other.await("NEWGAMERESP");
		until(() -> Arrays.stream(table.playerViews).anyMatch(seat -> "B:b".equals(seat.getNameText())), "B:b seated");

		// The screen goes off and on again (pausing the table): its sounds still play.
		table.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pauseAndResume(table);
		// The private SoundPool is reached by reflection and its record cleared, so only the Back
		// key's sound is checked.
		Object sounds = TableRun.field(SoundManager.class, GameSoundManager.getInstance(table), "soundPool");
		shadowOf((SoundPool) sounds).clearPlayed();
		// Back plays the option sound and asks to leave with a confirmation dialog.
		table.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf((SoundPool) sounds).wasResourcePlayed(R.raw.option_selection));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(table.getString(R.string.confirm_leave), text(confirm, R.id.txtMessage));
		confirm.findViewById(R.id.btnOk).performClick();
		mHost.runUntil(MainMenuActivity.class, 5000);
		// The other client is told that seat 0, ours, was left.
		assertEquals("playerExit|0", other.await("playerExit"));
		other.close();
	}

	@Test
	public void theServerRefusingASeatShowsTheNoRoomPopup() throws Exception {
		// A version the server no longer takes.
		GameServer.version = "2";
		// The table still opens, and the server's refusal arrives as the no-room popup.
		PokerTableActivity table = TableRun.toTable(mHost);
		TableRun.awaitDialog(mHost, table.getString(R.string.no_room_popup)).findViewById(R.id.btnCancel).performClick();
		// Cancel keeps the table open; Back and its confirmation then return to the menu.
		table.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		MainMenuActivity menu = mHost.runUntil(MainMenuActivity.class, 5000);

		// Someone else takes the last seat while the table opens.
		GameServer.version = "1";
		// Five bots leave a single seat of six free.
		GameServer.bots = 5;
		TableRun.playOnline(menu);
		// Runs the looper only until the table activity is requested, not created, so the other
		// client can take the last seat in between.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(menu).peekNextStartedActivity() == null;) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Joins whichever room Global.pokerRoom names.
		TableRun.OtherPlayer other = new TableRun.OtherPlayer(Global.pokerRoom, "Bob");
		other.game("JOIN_GAME|1|cel|Bob|avatar_02|500");
		other.await("NEWGAMERESP");
		// The table then opens with all six seats taken and shows the no-room popup.
		mHost.runUntil(PokerTableActivity.class, 5000);
		TableRun.awaitDialog(mHost, menu.getString(R.string.no_room_popup));
		other.close();
	}

	@Test
	public void tooFewPlayersShowTheWaitingPopup() throws Exception {
		// Alone at the table: waiting for players, until a second person sits down.
		GameServer.bots = 0;
		// With no bots we sit alone, so the server sends the waiting popup.
		PokerTableActivity table = TableRun.toTable(mHost);
		Dialog waiting = TableRun.awaitDialog(mHost, table.getString(R.string.waiting_for_player_popup));
		// A pause hides it until the table is back; once closed it stays closed.
		pauseAndResume(table);
		// After resume the popup shows again.
		assertTrue(waiting.isShowing());
		TableRun.OtherPlayer other = new TableRun.OtherPlayer("table1", "Bob");
		other.game("JOIN_GAME|1|cel|Bob|avatar_02|500");
		// SETDEALER reaching the other client shows that a hand has started with two players.
		other.await("SETDEALER");
		until(() -> !waiting.isShowing(), "waiting popup closed");
		pauseAndResume(table);
		// Closed once by the new hand, it is not reopened by another pause and resume.
		assertFalse(waiting.isShowing());
		// When the other leaves, the seat shows leaving and the popup is back.
		other.close();
		// The other client took seat 1 counted from ours and now shows the leaving text.
		until(() -> table.getString(R.string.player_leaving).equals(table.playerViews[1].getActionText()), "leaving");
		TableRun.awaitDialog(mHost, table.getString(R.string.waiting_for_player_popup))
				.findViewById(R.id.btnCancel).performClick();
		// Cancel on the waiting popup leaves the table.
		mHost.runUntil(MainMenuActivity.class, 5000);
	}

	@Test
	public void joiningDuringAHandShowsTheWaitForTheNextRoundPopup() throws Exception {
		// One bot and the other client play a hand before we join.
		GameServer.bots = 1;
		TableRun.OtherPlayer other = new TableRun.OtherPlayer("table1", "Bob");
		other.game("JOIN_GAME|1|cel|Bob|avatar_02|500");
		// Returns once the other client has its turn, so the hand is running when we arrive.
		other.await("ENABLEPLAYERBUTTONS|0|0|fold|call|raise|enableBtns");
		PokerTableActivity table = TableRun.toTable(mHost);
		Dialog nextRound = TableRun.awaitDialog(mHost, table.getString(R.string.wait_next_round_popup));
		// This popup's cancel button reads watch_popup.
		assertEquals(table.getString(R.string.watch_popup), text(nextRound, R.id.btnCancel));
		// The hand ends; the next round closes the popup.
		other.game("PLAYER_ACTION|fold");
		until(() -> !nextRound.isShowing(), "next round");
		other.close();
	}

	@Test
	public void gameOverAndALostConnectionLeaveTheTable() throws Exception {
		// A stake under the big blind: the server says leave when the hand starts.
		Global.defaultInitialMoney = 5;
		// A stake of 5 is below the big blind, so the game-over popup comes when the hand starts,
		// and its cancel button leaves the table.
		PokerTableActivity table = TableRun.toTable(mHost);
		Dialog gameOver = TableRun.awaitDialog(mHost, table.getString(R.string.game_over_popup));
		assertEquals(table.getString(R.string.leave_table), text(gameOver, R.id.btnCancel));
		gameOver.findViewById(R.id.btnCancel).performClick();
		MainMenuActivity menu = mHost.runUntil(MainMenuActivity.class, 5000);

		// The normal stake again for the second table.
		Global.defaultInitialMoney = 200;
		TableRun.playOnline(menu);
		PokerTableActivity second = mHost.runUntil(PokerTableActivity.class, 10000);
		// Gives the second table 500 ms to connect before the server is stopped.
		mHost.run(500);
		// Stopping the server drops the connection, which brings the no-connection popup; its
		// cancel returns to the menu.
		GameServer.stop();
		Dialog lost = TableRun.awaitDialog(mHost, second.getString(R.string.no_internet_connection));
		lost.findViewById(R.id.btnCancel).performClick();
		mHost.runUntil(MainMenuActivity.class, 5000);
	}
}
