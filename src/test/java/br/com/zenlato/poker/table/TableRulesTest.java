/*
 * Tests the table's parsing and mapping rules with no server: one Proxy takes the place of the
 * connector's network client, reporting itself connected and keeping what is written, and another
 * records the last arguments of each listener method by name. receive feeds commands through the
 * connector's onDataReceived and idles the main looper so that posted callbacks run before the
 * checks. The connector is a singleton, so tearDown puts ActivitiesNetworkController back as its
 * listener and destroys it.
 */
package br.com.zenlato.poker.table;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.ActivitiesNetworkController;
import br.com.zenlato.poker.activities.PokerActivity;
import br.com.zenlato.poker.activities.PokerTableActivity;
import br.com.zenlato.poker.network.NetworkMethods;
import br.com.zenlato.poker.network.poker.PokerNetworkConnector;
import br.com.zenlato.poker.network.poker.PokerNetworkInterface;
import br.com.zenlato.poker.pojo.Player;

/**
 * The rules the table rests on: seats from the player lists, the server's field layouts as the
 * connector reads them, the button tokens and the popup codes.
 */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

	/** What the connector wrote to the network. */
	private final List<String> mSent = new ArrayList<String>();
	/** The arguments of the last call of each listener method. */
	private final Map<String, Object[]> mCalls = new HashMap<String, Object[]>();
	/**
	 * equals and hashCode answer by identity so removeListener can find this proxy; every other
	 * call stores its arguments under the method name, replacing the previous call's, and returns
	 * null.
	 */
	private final PokerNetworkInterface mRecorder = (PokerNetworkInterface) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { PokerNetworkInterface.class }, (proxy, method, args) -> {
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				} else if (method.getName().equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				mCalls.put(method.getName(), args);
				return null;
			});
	/**
	 * The connector singleton, taken again in each setUp.
	 */
	private PokerNetworkConnector mConnector;

	@Before
	public void setUp() {
		// A connected network client that keeps what is written.
		mConnector = PokerNetworkConnector.getInstance();
		// The client field is replaced directly: isConnected answers true, other boolean methods
		// false, all else null, and each write's text is added to mSent.
		mConnector.mWifiClient = (NetworkMethods) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { NetworkMethods.class }, (proxy, method, args) -> {
					if (method.getName().equals("write")) {
						mSent.add((String) args[0]);
					}
					return method.getName().equals("isConnected") ? Boolean.TRUE
							: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
	}

	@After
	public void tearDown() {
		mConnector.removeListener(mRecorder);
		// Puts the app's controller back as listener for the tests that follow in the same
		// process.
		mConnector.addListener(ActivitiesNetworkController.getInstance());
		PokerNetworkConnector.getInstance().destroy();
	}

	private void receive(String command) {
		// Delivers the command as if sent by "player", then idles the main looper so callbacks the
		// connector posted to it run.
		mConnector.onDataReceived("player", command);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void relativePositionCountsClockwiseFromOurSeat() {
		// The first argument is our seat and the second the other seat; every case fits (seat -
		// ours + 6) mod 6, for example ours 4 and seat 1 give 1 - 4 + 6 = 3.
		assertEquals(0, Player.relativePosition(2, 2));
		assertEquals(3, Player.relativePosition(4, 1));
		assertEquals(5, Player.relativePosition(0, 5));
		assertEquals(1, Player.relativePosition(5, 0));
	}

	@Test
	public void parsePlayersSeatsEachRecordAndFindsOurSeatByNewAfterOurJoin() {
		// One Player for each of the six seats.
		Player[] players = { new Player(), new Player(), new Player(), new Player(), new Player(), new Player() };
		// Our join: "new" marks our seat; a seat out of range is skipped; bot codes are named.
		Player.parsePlayers("NEWGAMERESP|3|Me|200|avatar_01|new|5|4:2|1000|avatar_02|old|7|X|1|a|old"
				+ "|1|Ann|500|avatar_03|old", players, true, -1);
		// Records are seat, name, money, avatar and new or old; seat 3 is ours at position 0, seat
		// 5 is two on and seat 1 four on.
		assertTrue(players[3].isMe);
		assertEquals(0, players[3].position);
		assertEquals(2, players[5].position);
		assertEquals(4, players[1].position);
		// The colon-coded name of seat 5 is replaced by a name from the app's lists.
		assertEquals("Clara", players[5].name);
		assertEquals("avatar_02", players[5].photoUrl);
		assertEquals(1000, players[5].money);
		// Seats with no record, and the record for the nonexistent seat 7, leave seats 0, 2 and 4
		// empty.
		assertTrue(players[0].isNull && players[2].isNull && players[4].isNull);
		assertFalse(players[1].isNull || players[1].isMe);

		// Later lists: another's "new" does not move our seat; seats left out are emptied.
		Player.parsePlayers("NEWGAMERESP|3|Me|190|avatar_01|old|0|Bob|300|avatar_01|new", players, false, 3);
		// With false and our seat 3 passed in, the new mark on seat 0 does not make it ours; it
		// lies (0 - 3 + 6) mod 6 = 3 on.
		assertTrue(players[3].isMe);
		assertFalse(players[0].isMe);
		assertEquals(3, players[0].position);
		// Seats 5 and 1, absent from this list, are emptied.
		assertTrue(players[5].isNull && players[1].isNull);
	}

	@Test
	public void theConnectorReadsTheServersFieldLayouts() {
		// The recorder replaces the app's controller, so no screen acts on these commands.
		mConnector.removeListener(ActivitiesNetworkController.getInstance());
		mConnector.addListener(mRecorder);
		// Our join and the server's reply seat the players before later commands refer to them by
		// seat.
		mConnector.send("JOIN_GAME|1|cel|Me|avatar_01|200");
		receive("NEWGAMERESP|1|Me|200|avatar_01|new|2|0:1|1000|avatar_02|old|4|Ann|500|avatar_03|old");

		// SETDEALER: dealer, small, big, blinds' money left and bets, six statuses, six moneys.
		receive("SETDEALER|1|2|4|995|490|5|10|1|0|0|1|0|1|0|200|995|0|490|0");
		// onNewRound receives the dealer, small blind and big blind seats, 1, 2 and 4, then the
		// players.
		Object[] round = mCalls.get("onNewRound");
		assertArrayEquals(new Object[] { 1, 2, 4 }, new Object[] { round[0], round[1], round[2] });
		@SuppressWarnings("unchecked")
		List<Player> players = (List<Player>) round[3];
		// Seat 2 takes the small blind's money and bet, 995 and 5; seat 4 takes the big blind's,
		// 490 and 10.
		assertEquals(995, players.get(2).money);
		assertEquals(5, players.get(2).stack);
		assertEquals(10, players.get(4).stack);
		assertEquals(490, players.get(4).money);
		assertTrue(players.get(1).isPlaying && players.get(4).isPlaying);
		assertFalse(players.get(0).isPlaying || players.get(3).isPlaying);

		// ENABLEPLAYERBUTTONS: seat, timeout flag, two or three button tokens, then the flag.
		receive("ENABLEPLAYERBUTTONS|1|0|fold|call|raise|enableBtns");
		// The listener gets the seat's player, a flag from the second field (0 gives true, 1
		// false), an integer (13 here, 3 below) and the tokens joined by commas without the
		// trailing enable or disable word.
		assertArrayEquals(new Object[] { players.get(1), true, 13, "fold,call,raise" }, mCalls.get("onToogleButtons"));
		receive("ENABLEPLAYERBUTTONS|2|1|fold|check|disableBtns");
		assertArrayEquals(new Object[] { players.get(2), false, 3, "fold,check" }, mCalls.get("onToogleButtons"));

		// SETBALLOON: seat, action, money left, round bet, this amount, round bet [, hand].
		receive("SETBALLOON|2|raise|975|20|10|20");
		// onSetBalloon gets the player and this action's amount, 10; the action, money left and
		// round bet are written into the player.
		assertArrayEquals(new Object[] { players.get(2), 10 }, mCalls.get("onSetBalloon"));
		assertEquals("raise", players.get(2).action);
		assertEquals(975, players.get(2).money);
		assertEquals(20, players.get(2).stack);
		receive("SETBALLOON|4|fold|490|10|0|10");
		assertTrue(players.get(4).hasFolded);
		// A WINNER balloon carries the hand's name as a seventh field.
		receive("SETBALLOON|1|WINNER|260|60|60|60|Full House");
		assertEquals(260, players.get(1).money);
		assertEquals(60, players.get(1).stack);
		assertEquals("Full House", players.get(1).winnerHand);

		// SHOWDOWN: six pots, then seat and two cards for each player still in.
		receive("SHOWDOWN|60|5|0|0|0|0|1|card_as|card_ad|2|card_2c|card_7h");
		@SuppressWarnings("unchecked")
		List<Player> shown = (List<Player>) mCalls.get("onShowdown")[0];
		// Two seat records follow the six pots, so two players are shown, seat 2 second and the
		// same object as in the round list.
		assertEquals(2, shown.size());
		assertSame(players.get(2), shown.get(1));
		assertArrayEquals(new String[] { "card_2c", "card_7h" }, shown.get(1).cards);
		assertArrayEquals(new int[] { 60, 5, 0, 0, 0, 0 }, (int[]) mCalls.get("onSetPots")[0]);
	}

	@Test
	public void theButtonsFollowTheServersTokensAndSendTheirAction() {
		// Launched with no server; clicks still write through the proxy client from setUp.
		PokerTableActivity table = new AppHost().launch(PokerTableActivity.class);
		Button fold = (Button) table.findViewById(R.id.bt_fold);
		Button callCheck = (Button) table.findViewById(R.id.bt_callcheck);
		Button raiseBet = (Button) table.findViewById(R.id.bt_raisebet);
		// Drops whatever the launch wrote, so only the clicks are compared.
		mSent.clear();

		table.updateSlideMenuButtons("fold,call,raise");
		assertEquals("Call|Raise", callCheck.getText() + "|" + raiseBet.getText());
		fold.performClick();
		callCheck.performClick();
		raiseBet.performClick();
		// "call" wins over "check" and "raise" over "bet".
		table.updateSlideMenuButtons("fold,check,bet,call,raise");
		assertEquals("Call|Raise", callCheck.getText() + "|" + raiseBet.getText());
		table.updateSlideMenuButtons("fold,check,bet");
		assertEquals("Check|Bet", callCheck.getText() + "|" + raiseBet.getText());
		callCheck.performClick();
		raiseBet.performClick();
		// Each click writes PLAYER_ACTION with the token behind the button's current label.
		assertEquals(List.of("PLAYER_ACTION|fold", "PLAYER_ACTION|call", "PLAYER_ACTION|raise",
				"PLAYER_ACTION|check", "PLAYER_ACTION|bet"), mSent);

		// A token left out hides its button.
		table.updateSlideMenuButtons("fold,check");
		assertEquals(View.INVISIBLE, raiseBet.getVisibility());
		table.updateSlideMenuButtons("call");
		assertEquals(View.INVISIBLE, fold.getVisibility());
		assertEquals(View.VISIBLE, callCheck.getVisibility());
		table.updateSlideMenuButtons("fold");
		assertEquals(View.INVISIBLE, callCheck.getVisibility());
	}

	@Test
	public void popupCodesMapToTheirPopupTypes() throws Exception {
		PokerTableActivity table = new AppHost().launch(PokerTableActivity.class);
		ActivitiesNetworkController controller = ActivitiesNetworkController.getInstance();
		// Code 42 matches no case and opens no dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		controller.onSetPopup(R.string.no_room_popup, 42);
		assertSame(before, ShadowDialog.getLatestDialog());

		// code, popup type, the cancel button's label (leaving the table where the popup finishes it).
		int[][] cases = { { 1, 4, R.string.cancel }, { 7, 6, R.string.cancel }, { 2, 5, R.string.cancel },
				{ 3, 7, R.string.watch_popup }, { 9, 4, R.string.leave_table }, { 5, 92, R.string.leave_table },
				{ 6, 93, R.string.leave_table }, { 8, 91, R.string.leave_table } };
		// Each code must set the popup type kept in mPopupTypeDisplayed and the cancel label; for
		// example code 3 gives type 7 and the watch_popup label.
		for (int[] c : cases) {
			controller.onSetPopup(R.string.no_room_popup, c[0]);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("code " + c[0], c[1], TableRun.field(PokerActivity.class, table, "mPopupTypeDisplayed"));
			assertEquals(table.getString(c[2]), ((TextView) d.findViewById(R.id.btnCancel)).getText().toString());
		}
		// Text popups: only code 6 keeps its text.
		controller.onSetPopup("gone", 6);
		// Code 6 shows the given text as the message, with type 93.
		assertEquals("gone", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText());
		assertEquals(93, TableRun.field(PokerActivity.class, table, "mPopupTypeDisplayed"));
		// Code -1 drops the given text for connection_terminated and sets type 91, the type code 8
		// also gives.
		controller.onSetPopup("gone", -1);
		assertEquals(table.getString(R.string.connection_terminated),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText());
		assertEquals(91, TableRun.field(PokerActivity.class, table, "mPopupTypeDisplayed"));
	}
}
