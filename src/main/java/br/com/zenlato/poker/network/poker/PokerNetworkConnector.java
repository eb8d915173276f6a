/*
 * Turns pipe-separated game messages from a network client into player-state updates and listener
 * callbacks for the poker UI. onDataReceived splits each message on '|' and routes on its first
 * field to a handler. Each handler updates the shared six-seat mPlayerArray and posts a Runnable
 * on mUiHandler, which calls every registered PokerNetworkInterface. The listener list is static,
 * so it outlives destroy() and is reused by the next instance that getInstance() creates.
 * connect() must run before send() or sendChatMessage(); both silently drop messages while the
 * client is not connected.
 */
package br.com.zenlato.poker.network.poker;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.network.NetworkListener;
import br.com.zenlato.poker.network.NetworkMethods;
import br.com.zenlato.poker.network.xmpp.XMPPConnector;
import br.com.zenlato.poker.pojo.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PokerNetworkConnector implements NetworkListener {
	public static String TAG = PokerNetworkConnector.class.getSimpleName();
	/**
	 * Singleton slot; destroy() clears it so the next getInstance() call builds a fresh connector
	 * with a new client.
	 */
	private static PokerNetworkConnector pokerNetworkConnector;
	private static List<PokerNetworkInterface> activityListeners;
	private static int destroyThreadCounter = 0;
	private static int connectThreadCounter = 0;
	private boolean mIsDisconnected = false;
	private int _newRoundRunBigPos;
	private int _newRoundRunDealerPos;
	private int _newRoundRunSmallPos;

	/**
	 * Seat index of the local player, or -1 until a NEWGAMERESP arriving after a JOIN_GAME send
	 * identifies it; PLAYERCARDS is refused while it is -1.
	 */
	private int myPlayerIndex = -1;

	private StringBuilder mButtonsText;
	private Player[] mPlayerArray;
	/**
	 * Set by send() for a JOIN_GAME message and cleared by newGameResp(), so only the first roster
	 * reply after joining searches for the local seat.
	 */
	private boolean mSentJoinGame;

	/**
	 * Reposts itself every 59000 ms through keepAlive() until the client reports it is ending.
	 */
	private Runnable _keepItAlive = new Runnable() {
		@Override
		public void run() {
			keepAlive();
		}
	};

	/**
	 * Reads the _newRoundRun fields when it runs, not when it is posted, so a second SETDEALER
	 * handled before it runs changes what listeners receive.
	 */
	private Runnable _newRoundRunnable = new Runnable() {
		@Override
		public void run() {

			for (PokerNetworkInterface ca : activityListeners) {
				ca.onNewRound(_newRoundRunDealerPos, _newRoundRunSmallPos,
						_newRoundRunBigPos,
						Arrays.asList(PokerNetworkConnector.this.mPlayerArray));
			}
		}
	};

	private final Handler mKeepAliveHandler = new Handler();
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that created the connector, and every posted listener callback runs there.
	 */
	private final Handler mUiHandler = new Handler();

	/**
	 * private variable to work with messages
	 */
	private String mReceivedMessage;
	private String[] mFields;

	/**
	 * network client
	 */
	public NetworkMethods mWifiClient;

	public static PokerNetworkConnector getInstance() {
		if (pokerNetworkConnector == null) {
			pokerNetworkConnector = new PokerNetworkConnector();
		}

		return pokerNetworkConnector;
	}

	// destroy and release all isntances
	public void destroy() {
		// Disconnects on a new thread so close() does not block the caller, then clears the
		// singleton; the static listener list is kept.
		final PokerNetworkConnector pkrConnector = PokerNetworkConnector
				.getInstance();
		mIsDisconnected = true;
		if (pkrConnector != null && pkrConnector.isConnected()) {
			Thread t = new Thread() {
				@Override
				public void run() {
					pkrConnector.disconnect();
					super.run();
				}
			};
			t.setName("Destroy thread #" + (++destroyThreadCounter));
			t.start();
		}

		pokerNetworkConnector = null;
	}

	// ADDS A LISTENER
	public void addListener(PokerNetworkInterface listener) {
		if (listener != null && !activityListeners.contains(listener)) {
			activityListeners.add(listener);
		}
	}

	public void removeListener(PokerNetworkInterface listener) {
		if (listener != null) {
			activityListeners.remove(listener);
		}
	}

	/**
	 * Reuses the static listener list when one exists, so listeners registered before a destroy()
	 * are still notified by the new instance.
	 */
	public PokerNetworkConnector() {
		mWifiClient = new XMPPConnector();

		if (activityListeners == null) {
			activityListeners = new ArrayList<PokerNetworkInterface>();
		}

		mPlayerArray = new Player[] { new Player(), new Player(), new Player(),
				new Player(), new Player(), new Player() };

		mButtonsText = new StringBuilder();
		this.mSentJoinGame = false;
	}

	/**
	 * Does nothing while connected; a client that reports it is ending is replaced, because that
	 * one is not reused. The client runs on its own thread and reports back through this class's
	 * NetworkListener methods.
	 */
	public void connect() {
		if (!mWifiClient.isConnected()) {
			if (mWifiClient.isEnding()) {
				mWifiClient = new XMPPConnector();
			}
			// Cleared here so that onConnected notifies listeners instead of closing the new
			// connection at once.
			this.mIsDisconnected = false;
			mWifiClient.addNetworkListener(this);
			Thread t = new Thread((Runnable) mWifiClient);
			t.setName("Thread Connect #" + (++connectThreadCounter));
			t.start();
		}
	}

	public boolean isConnected() {
		return mWifiClient.isConnected();
	}

	public void disconnect() {
		mWifiClient.close();
	}

	public void send(final String message) {
		Log.d("send", message);
		if (isConnected()) {
			// Marks that the next NEWGAMERESP should locate the local player's seat.
			if (message.startsWith(MessageData.Messages.JOIN_GAME.name())) {
				this.mSentJoinGame = true;
			}

			mWifiClient.write(message);

		}
	}

	private void keepAlive() {
		if (mWifiClient.isEnding()) {
			return;
		}

		this.send(GameMessage.keepAlive());
		mKeepAliveHandler.postDelayed(_keepItAlive, 59000);
	}

	@Override
	public void onDataReceived(String name, String data) {

		// Splits on a literal '|'; for example "TURNCARD|c|p1|p2|p3|p4|p5|p6" gives eight fields,
		// with the message type in fields[0], matched without regard to case.
		mReceivedMessage = data.trim();
		mFields = mReceivedMessage.split("\\|");

		Log.d(TAG, "Received data: " + mReceivedMessage + "\t\tFields: "
				+ mFields.length);

		if (mFields[0].equalsIgnoreCase(MessageData.Messages.NEWGAMERESP.name())) {
			/**
			 * we expect at least 6 parameters, including param 0 [message type]
			 */
			validateMinMessage(mReceivedMessage, mFields, 6);
			newGameResp(mReceivedMessage);
		}
		else if (mFields[0].equalsIgnoreCase(MessageData.Messages.NEWPLAYER.name())) {
			validateMessage(mReceivedMessage, mFields, 1);
			newPlayer(mFields);
		}

		else if (mFields[0].equalsIgnoreCase(MessageData.Messages.PLAYERCARDS.name())) {
			if (myPlayerIndex != -1) {
				validateMessage(mReceivedMessage, mFields, 3);
				updatePlayerCards(mFields);
			} else {
				Log.e(TAG, "Error, unable to identify which player am I");
			}
		}

		else if (mFields[0].equalsIgnoreCase(MessageData.Messages.FLOPCARDS.name())) {
			validateMessage(mReceivedMessage, mFields, 10);
			updateCards(mFields, 3, false);

		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.TURNCARD.name())) {
			validateMessage(mReceivedMessage, mFields, 8);
			updateCards(mFields, 1, false);

		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.RIVERCARD.name())) {
			validateMessage(mReceivedMessage, mFields, 8);
			updateCards(mFields, 1, true);
		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.SETDEALER.name())) {
			validateMessage(mReceivedMessage, mFields, 20);
			newRound(mFields);
		} else if (mFields[0]
				.equalsIgnoreCase(MessageData.Messages.ENABLEPLAYERBUTTONS.name())) {
			validateMinMessage(mReceivedMessage, mFields, 6);
			enableButtons(mReceivedMessage, mFields);
		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.SETBALLOON.name())) {
			validateMinMessage(mReceivedMessage, mFields, 7);
			updateBalloon(mReceivedMessage, mFields);
		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.CLEARBALLOON.name())
				&& mFields.length > 1) {
			// Only a position of -1 is forwarded to clearBalloon.
			int playerPos = Integer.parseInt(mFields[1]);
			if (playerPos == -1) {
				clearBalloon(playerPos);
			}
		}

		else if (mFields[0].equalsIgnoreCase(MessageData.Messages.SHOWDOWN.name())) {
			validateMinMessage(mReceivedMessage, mFields, 10);
			showDown(mFields);
		}

		else if (mFields[0].equalsIgnoreCase(MessageData.Messages.playerExit.name())) {
			validateMessage(mReceivedMessage, mFields, 2);
			playerExit(mFields);
		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.setDealer2.name())) {
			// Este comando seleciona o novo dealer
			validateMessage(mReceivedMessage, mFields, 2);
			setDealer(mFields);

		} else if (mFields[0].equalsIgnoreCase(MessageData.Messages.leave.name())) {
			validateMessage(mReceivedMessage, mFields, 2);
			// A leave message of two fields shows the game-over popup; its second field is not
			// read.
			showPopup(R.string.game_over_popup, MessageData.GAME_OVER);
		} else if (mFields[0].equalsIgnoreCase(MessageData.ErrorMessages.noRoom.name())) {
			showPopup(R.string.no_room_popup, MessageData.NO_ROOM_ERROR);
		} else if (mFields[0].equalsIgnoreCase(MessageData.ErrorMessages.oldVersion.name())) {
			// An old version is shown the no-room text.
			showPopup(R.string.no_room_popup, MessageData.OLD_VERSION_ERROR);
		}

		else {
			Log.e(TAG, "Invalid message received: " + mReceivedMessage);
		}

	}

	/**
	 * Logs when the field count differs from the exact expected count but lets the message
	 * through.
	 */
	private void validateMessage(String message, String[] fields,
			int numberOfParams) {
		if (fields.length != numberOfParams) {
			Log.e(TAG,
					String.format(
							"Invalid message params. Expected %d params, Received %d. Message: %s",
							numberOfParams, fields.length, message));
		}
	}

	/**
	 * Builds a " - field|" trace of every field for the debug log, then logs an error if there are
	 * fewer fields than the minimum.
	 */
	private void validateMinMessage(String message, String[] fields,
			int numberOfParams) {

		String saida = "";
		for (int i = 0; i < fields.length; i++) {
			saida = saida + " - " + fields[i] + "|";
		}

		Log.d("validateMinMessage", "message: " + message + "Fields: " + saida);

		if (fields.length < numberOfParams) {
			Log.e(TAG,
					String.format(
							"Invalid message params. Expected at least %d params, Received %d. Message: %s",
							numberOfParams, fields.length, message));
		}
	}

	/**
	 * fields[1] is a seat index into mPlayerArray; listeners receive that player's table position
	 * rather than the index.
	 */
	private void setDealer(final String[] fields) {

		if (fields.length < 2) {
			return;
		}
		int playerPos = Integer.parseInt(fields[1]);
		if (!isValidPlayerPosition(playerPos)) {
			Log.e(TAG, "Invalid player position: " + playerPos);
			return;
		}
		// Read before posting, so the callback sees the value as it was when the message arrived.
		final int playerTablePosition = mPlayerArray[playerPos].position;

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onSetDealer(playerTablePosition);
				}

			}
		});

	}

	private void playerExit(final String[] fields) {

		if (fields.length < 2) {
			return;
		}
		int playerPos = Integer.parseInt(fields[1]);
		if (!isValidPlayerPosition(playerPos)) {
			Log.e(TAG, "Invalid player position: " + playerPos);
			return;
		}
		final Player player = mPlayerArray[playerPos];

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onPlayerExit(player);
				}

			}
		});

	}

	/**
	 * Stores the local player's two hole cards from fields 1 and 2 into the seat found by
	 * newGameResp.
	 */
	private void updatePlayerCards(final String[] fields) {
		if (fields.length < 3 || !isValidPlayerPosition(myPlayerIndex)) {
			Log.e(TAG, "Invalid player cards message");
			return;
		}
		mPlayerArray[myPlayerIndex].cards[0] = fields[1];
		mPlayerArray[myPlayerIndex].cards[1] = fields[2];

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onSetPlayerCards(mPlayerArray[myPlayerIndex]);
				}

			}
		});

	}

	/**
	 * Field layout: 1 seat, 2 action, 3 money, 4 stack for WINNER or DRAW, 5 bet, 6 stack for
	 * other actions, 7 optional text. For example, an eight-field WINNER message sets stack from
	 * fields[4] and both gameInfo and winnerHand from fields[7].
	 */
	private void updateBalloon(String receivedMessage, final String[] fields) {
		Log.d("updateBalloon", receivedMessage);
		if (fields.length < 7) {
			return;
		}
		int playerPos = Integer.parseInt(fields[1]);
		if (!isValidPlayerPosition(playerPos)) {
			Log.e(TAG, "Invalid player position: " + playerPos);
			return;
		}
		final Player player = mPlayerArray[playerPos];
		final int bet = Integer.parseInt(fields[5]);
		player.action = fields[2];
		player.money = Integer.parseInt(fields[3]);

		if (player.action.equalsIgnoreCase("WINNER")
				|| player.action.equalsIgnoreCase("DRAW")) {
			player.stack = Integer.parseInt(fields[4]);
			// Only WINNER and DRAW update gameInfo; for other actions it keeps its earlier value.
			player.gameInfo = fields.length > 7 ? fields[7] : "";
		} else {
			player.stack = Integer.parseInt(fields[6]);
		}

		player.winnerHand = fields.length >= 8 ? fields[7] : "";

		if (player.action
				.equalsIgnoreCase(MessageData.PlayerActions.FOLD.name())) {
			// A FOLD action marks the player folded; other actions leave hasFolded unchanged until
			// the next new round resets it.
			player.hasFolded = true;
		}

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onSetBalloon(player, bet);
				}

			}
		});
	}

	/**
	 * Six pot amounts fill fields 1 to 6; from field 7 on, each player takes three fields: seat,
	 * card 1, card 2.
	 */
	private void showDown(final String[] fields) {
		if (fields.length < 7) {
			return;
		}
		int index = 1;
		// Get pots
		final int[] pots = getPots(fields, index);
		index = 7;

		final List<Player> showDownPlayers = new ArrayList<Player>();

		// each entry after the pots: player position, card 1, card 2
		while (index + 2 < fields.length) {
			int playerPos = Integer.parseInt(fields[index++]);
			if (!isValidPlayerPosition(playerPos)) {
				Log.e(TAG, "Invalid player position: " + playerPos);
				// Skips the two card fields of a bad seat so the next entry stays aligned.
				index += 2;
				continue;
			}
			Player p = mPlayerArray[playerPos];
			p.cards[0] = fields[index++];
			p.cards[1] = fields[index++];
			showDownPlayers.add(p);
		}

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onShowdown(showDownPlayers);
					ca.onSetPots(pots);
				}

			}
		});
	}

	/**
	 * Builds the button list from fields 3 and 4, adding fields[5] only when the message has
	 * exactly seven fields; for example fields "a", "b", "c" give "a,b,c".
	 */
	private void enableButtons(String receivedMessage, final String[] fields) {
		if (fields.length < 5) {
			return;
		}
		final int playerPos = Integer.parseInt(fields[1]);
		if (!isValidPlayerPosition(playerPos)) {
			Log.e(TAG, "Invalid player position: " + playerPos);
			return;
		}
		// A flag of 1 in fields[2] gives a 3-second timeout; any other value gives 13 seconds.
		final int timeoutSeconds = (Integer.parseInt(fields[2]) == 1) ? 3 : 13;
		// Whether buttons are shown depends on the raw message ending with the enableBtns name,
		// not on a fixed field.
		final boolean enableButtons = receivedMessage
				.endsWith(MessageData.ButtonDisplay.enableBtns.name());

		// mButtonsText is reused across calls, so it is emptied first; the posted callback gets an
		// immutable copy taken by toString().
		if (mButtonsText.length() > 0) {
			mButtonsText.delete(0, mButtonsText.length());
		}

		mButtonsText.append(fields[3]);
		mButtonsText.append(',');
		mButtonsText.append(fields[4]);

		if (fields.length == 7) {

			mButtonsText.append(',');
			mButtonsText.append(fields[5]);
		}

		final String buttons = mButtonsText.toString();

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onToogleButtons(mPlayerArray[playerPos], enableButtons,
							timeoutSeconds, buttons);
				}

			}
		});
	}

	private void newGameResp(final String receivedMessage) {

		// Player.parsePlayers may return a new array, so mPlayerArray is reassigned and later seat
		// lookups use the result.
		mPlayerArray = Player.parsePlayers(receivedMessage, mPlayerArray,
				mSentJoinGame, myPlayerIndex);

		if (mSentJoinGame) {

			for (int i = 0; i < mPlayerArray.length; i++) {
				Player p = mPlayerArray[i];
				if (!p.isNull && p.isMe) {
					myPlayerIndex = i;
					// The local player is marked folded right after joining, so they do not take
					// part in the hand already in progress.
					p.hasFolded = true;
					Log.d(TAG, "myPlayer: " + p.stringfy());
					break;
				}
			}

			mSentJoinGame = false;
		}

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onSetPlayers(Arrays.asList(mPlayerArray));
				}

			}
		});
	}

	/**
	 * Fields 1 to 3 are the dealer, small-blind and big-blind seats; 4 and 5 set the blinds'
	 * money; 6 and 7 set their stacks; per-seat data starts at field 8.
	 */
	private void newRound(final String[] fields) {

		if (fields.length < 8) {
			return;
		}
		int i = 1;
		int dealerPos = Integer.parseInt(fields[i++]);
		int smallPos = Integer.parseInt(fields[i++]);
		int bigPos = Integer.parseInt(fields[i++]);
		if (!isValidPlayerPosition(dealerPos) || !isValidPlayerPosition(smallPos)
				|| !isValidPlayerPosition(bigPos)) {
			Log.e(TAG, "Invalid player positions in new round message");
			return;
		}
		this._newRoundRunDealerPos = dealerPos;
		this._newRoundRunSmallPos = smallPos;
		this._newRoundRunBigPos = bigPos;

		Player dealer = mPlayerArray[_newRoundRunDealerPos];
		Player small = mPlayerArray[_newRoundRunSmallPos];
		// When the dealer is also the big blind, the dealer's Player object receives the big-blind
		// values.
		Player big = (_newRoundRunDealerPos != _newRoundRunBigPos) ? mPlayerArray[_newRoundRunBigPos]
				: dealer;

		small.money = Integer.parseInt(fields[i++]);
		big.money = Integer.parseInt(fields[i++]);

		small.stack = Integer.parseInt(fields[i++]);
		big.stack = Integer.parseInt(fields[i++]);

		int playerFields = i;
		int status;
		// Seat c reads its status from field 8+c and its money from field 14+c; for example seat 5
		// uses fields 13 and 19, so a full 20-field message covers all six seats.
		for (int c = 0; c < mPlayerArray.length; c++, playerFields++) {
			// Set players innactive
			Player player = mPlayerArray[c];
			// Every seat is first reset to not playing and not folded; empty seats (isNull) and
			// seats beyond the message's fields stay that way.
			player.isPlaying = false;
			player.hasFolded = false;

			if (!player.isNull && playerFields + 6 < fields.length) {
				// to check player status and enable fold functionality
				status = Integer.parseInt(fields[playerFields]);
				// A status of 0 means the seat is in this hand.
				player.isPlaying = status == 0;

				// to update money
				// For seats covered here, this replaces the money set for the blinds above.
				player.money = Integer.parseInt(fields[playerFields + 6]);
			}
		}

		// Send message to activity

		mUiHandler.post(_newRoundRunnable);

	}

	/**
	 * The flop has three cards in fields 1 to 3 with pots at 4 to 9; the turn or river has one
	 * card in field 1 with pots at 2 to 7. The flop goes to table slots 0 to 2, the turn to slot 3
	 * and the river to slot 4.
	 */
	private void updateCards(final String[] fields, final int numberOfCards,
			final boolean isRiver) {

		int startField = (numberOfCards > 1) ? 4 : 2;
		if (fields.length < startField + 6) {
			return;
		}

		// Set last balloon amounts to zero
		for (int i = 0; i < mPlayerArray.length; i++) {
			// Every seat's stack is zeroed when new table cards arrive, before the pots are read.
			mPlayerArray[i].stack = 0;
		}

		// find correct pot totals
		final int[] pots = getPots(fields, startField);

		// Send message to activity
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					if (numberOfCards > 1) {
						for (int i = 1; i <= numberOfCards; i++) {
							ca.onSetTableCard(i - 1, fields[i]);
						}

					} else {
						ca.onSetTableCard(isRiver ? 4 : 3, fields[1]);
					}

					ca.onSetPots(pots);
				}

			}
		});

	}

	private void newPlayer(final String[] fields) {
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onNewPlayer();
				}

			}
		});
	}

	private void showPopup(final int message_id, final int errorCode) {
		Log.d(TAG, "showPopup, errorCode: " + errorCode + " message_id: "
				+ message_id);
		// Send message to activity
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onSetPopup(message_id, errorCode);
				}
			}
		});
	}

	/**
	 * Accepts 0 up to the current array length, which the constructor sets to six seats.
	 */
	private boolean isValidPlayerPosition(int position) {
		return position >= 0 && position < mPlayerArray.length;
	}

	/**
	 * Reads six consecutive integer fields from startField; the caller must make sure startField+5
	 * exists.
	 */
	private int[] getPots(final String[] fields, int startField) {
		int index = startField;
		return new int[] { Integer.parseInt(fields[index++]),
				Integer.parseInt(fields[index++]),
				Integer.parseInt(fields[index++]),

				Integer.parseInt(fields[index++]),
				Integer.parseInt(fields[index++]),
				Integer.parseInt(fields[index++]) };
	}

	public void clearBalloon(final int position) {
		// Send message to activity
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					ca.onClearBalloon(position);
				}

			}
		});
	}

	@Override
	public void onConnected(String clientName) {
		Log.d(TAG, "Connected");
		// When destroy() ran before the connection completed, the new connection is closed instead
		// of announced; here listeners are called on the calling thread rather than through
		// mUiHandler.
		if (!mIsDisconnected) {
			for (PokerNetworkInterface listener : activityListeners) {
				listener.connected();
			}
		} else {
			disconnect();
		}
	}

	@Override
	public void onDisconnected(String clientName, final String extra,
			final boolean isStringResource) {
		Log.d(TAG, "Disconnected");
		// The client is closed before listeners see the popup; the popup carries error code -1.
		disconnect();
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					if (isStringResource) {
						// When isStringResource is set, extra is a resource name, passed with
						// R.string.class to Global.resourceIDFromString to select the int-id popup
						// overload.
						ca.onSetPopup(Global.resourceIDFromString(extra,
								R.string.class), -1);
					} else {
						ca.onSetPopup(extra, -1);
					}

				}

			}
		});

	}

	@Override
	public void onErrorReceived(String clientName, final String errorMessage,
			final boolean isStringResource) {
		Log.d(TAG, "Network Error Received message: " + errorMessage);
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					if (isStringResource) {
						ca.onSetPopup(Global.resourceIDFromString(errorMessage,
								R.string.class), MessageData.NETWORK_ERROR);
					} else {
						ca.onSetPopup(errorMessage, MessageData.NETWORK_ERROR);
					}

				}

			}
		});
	}

	@Override
	public void onChatReceived(final String clientName, final String result,
			String chatType) {

		Log.d("onChatReceived", clientName);
		// Direct chat is accepted only from a sender whose part before '@' is "admin"; group chat
		// uses the part after the first '/', so "room@conf/nick" is shown as "nick". Other chat is
		// ignored.
		if (chatType.equals("chat") && clientName.split("@")[0].equals("admin")) {
			handleChatMessage(clientName, result);
		} else if (chatType.equals("groupchat") && clientName.contains("/")) {
			handleChatMessage(clientName.split("/")[1], result);
		}

	}

	private void handleChatMessage(final String clientName, final String result) {

		mUiHandler.post(new Runnable() {

			@Override
			public void run() {

				for (PokerNetworkInterface ca : activityListeners) {
					// Listeners get the live seat array so they can match the sender against the
					// players.
					ca.sendToChatInterface(clientName, result, mPlayerArray);
				}

			}
		});

		Log.d("ChatMessageListener", "clientName: " + clientName);
		for (String str : clientName.split("/")) {
			Log.d("ChatMessageListener", "srt: " + str);
		}

	}

	/**
	 * Chat is written only while connected; otherwise the message is logged and dropped.
	 */
	public void sendChatMessage(String message) {
		if (isConnected()) {
			mWifiClient.writeChat(message);
		} else {
			Log.e("ChatMessageListener", "message: " + message);
		}
	}

}
