package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Stand-in game server's plain dealer for one room of six seats (seats 0..5): fixed-limit hold'em,
 * blinds 5/10, bet and raise one big blind, at most three raises a round. Speaks the pipe-separated
 * commands that PokerNetworkConnector and Player.parsePlayers read. Bots (names are the "g:i" codes
 * of Player.parseBotName) check or call. Every method runs under GameServer.LOCK.
 */
final class Table {
	static final int SEATS = 6;
	static final int SMALL = 5;
	static final int BIG = 10;
	static final int MAX_RAISES = 3;
	static final String[] HANDS = { "High Card", "Pair", "Two Pair", "Three-Of-A-Kind", "Straight",
			"Flush", "Full House", "Four of a Kind", "Straight Flush" };

	/** A seated person (human != null) or bot. */
	static final class Seat {
		String name;
		String photo;
		int money;
		GameServer.Session human;
		/** In the running hand; folded also when not in it. */
		boolean inHand, folded, acted, left;
		/** Put in during this betting round / during the whole hand. */
		int bet, total;
		final int[] cards = new int[2];

		Seat(String name, String photo, int money, GameServer.Session human) {
			this.name = name;
			this.photo = photo;
			this.money = money;
			this.human = human;
			this.folded = true;
		}

		boolean person() {
			return human != null && !left;
		}

		boolean playing() {
			return inHand && !folded;
		}
	}

	final String name;
	private final Random mRandom = new Random(GameServer.seed);
	private final Seat[] mSeats = new Seat[SEATS];
	private final List<Integer> mDeck = new ArrayList<Integer>();
	private final int[] mBoard = new int[5];
	private boolean mRunning, mStartPending, mBotsSeated;
	private int mDealer = -1, mTurn = -1, mStreet, mCurrentBet, mRaises, mDealt;
	/** Bumped on every change; a timer whose step is stale does nothing. */
	private int mStep;

	Table(String name) {
		this.name = name;
		for (int c = 0; c < 52; c++) {
			mDeck.add(c);
		}
	}

	/** card_<rank><suit>, the app's drawable name. */
	static String card(int c) {
		return "card_" + "23456789tjqka".charAt(c / 4) + "cdhs".charAt(c % 4);
	}

	int freeSeat() {
		for (int i = 0; i < SEATS; i++) {
			if (mSeats[i] == null) {
				return i;
			}
		}
		return -1;
	}

	private int seatOf(GameServer.Session s) {
		for (int i = 0; i < SEATS; i++) {
			if (mSeats[i] != null && mSeats[i].human == s && mSeats[i].person()) {
				return i;
			}
		}
		return -1;
	}

	/** Sends a command to every seated person except skip. */
	private void broadcast(String command, Seat skip) {
		for (Seat p : mSeats) {
			if (p != null && p.person() && p != skip) {
				p.human.game(command);
			}
		}
	}

	void command(GameServer.Session s, String command) {
		String[] f = command.trim().split("\\|");
		int seat = seatOf(s);
		if (f[0].equals("JOIN_GAME") && seat < 0) {
			join(s, f);
		} else if (f[0].equals("PLAYER_ACTION") && f.length > 1 && seat >= 0 && seat == mTurn) {
			act(seat, f[1].toLowerCase());
		}
		// keepAlive and anything else: ignored
	}

	/** JOIN_GAME|version|cel|name|photo|money */
	private void join(GameServer.Session s, String[] f) {
		if (f.length < 6 || !f[1].equals(GameServer.version)) {
			s.game("oldVersion");
			return;
		}
		int i = freeSeat();
		if (i < 0) {
			s.game("noRoom");
			return;
		}
		String money = f[5].trim();
		Seat p = new Seat(f[3], f[4], money.matches("\\d{1,9}") ? Integer.parseInt(money) : 0, s);
		mSeats[i] = p;
		for (int k = 0; !mBotsSeated && k < GameServer.bots && freeSeat() >= 0; k++) {
			mSeats[freeSeat()] = new Seat(mRandom.nextInt(6) + ":" + k, "avatar_0" + (k % 6 + 1),
					GameServer.botMoney, null);
		}
		mBotsSeated = true;
		sendPlayers(p);
		s.adminChat("Welcome to " + name + ", " + p.name + "!");
		if (mRunning) {
			s.game("NEWPLAYER");
			s.game("setDealer2|" + mDealer);
		} else {
			scheduleHand(0);
		}
	}

	/** NEWGAMERESP|seat|name|money|photo|status ... to everyone seated; "new" only for joiner's own. */
	private void sendPlayers(Seat joiner) {
		for (Seat to : mSeats) {
			if (to == null || !to.person()) {
				continue;
			}
			StringBuilder m = new StringBuilder("NEWGAMERESP");
			for (int i = 0; i < SEATS; i++) {
				Seat p = mSeats[i];
				if (p != null && !p.left) {
					m.append('|').append(i).append('|').append(p.name).append('|').append(p.money)
							.append('|').append(p.photo).append('|')
							.append(p == joiner && to == joiner ? "new" : "old");
				}
			}
			to.human.game(m.toString());
		}
	}

	void leave(GameServer.Session s) {
		int i = seatOf(s);
		if (i < 0) {
			return;
		}
		Seat p = mSeats[i];
		p.left = true;
		p.folded = true;
		broadcast("playerExit|" + i, p);
		if (clearIfEmpty()) {
			return;
		} else if (!mRunning || !p.inHand) {
			mSeats[i] = null;
			sendPlayers(null);
		} else if (mTurn == i || count(Seat::playing) == 1) {
			advance(i);
		}
	}

	/** With no person left the table is cleared, bots too, and stops dealing. */
	private boolean clearIfEmpty() {
		if (count(Seat::person) > 0) {
			return false;
		}
		mStep++;
		mRunning = false;
		mStartPending = false;
		mBotsSeated = false;
		mDealer = -1;
		mTurn = -1;
		for (int k = 0; k < SEATS; k++) {
			mSeats[k] = null;
		}
		return true;
	}

	private int count(Predicate<Seat> test) {
		int n = 0;
		for (Seat p : mSeats) {
			if (p != null && test.test(p)) {
				n++;
			}
		}
		return n;
	}

	private int seated() {
		return count(p -> !p.left);
	}

	private void scheduleHand(int delayMs) {
		if (mRunning || mStartPending || seated() < 2) {
			return;
		}
		mStartPending = true;
		final int step = mStep;
		GameServer.schedule(() -> {
			if (step == mStep) {
				mStartPending = false;
				startHand();
			}
		}, delayMs);
	}

	/**
	 * The next seat after from (round the table) still in the hand; with toAct, the next that
	 * still has to act in this betting round. -1 when there is none.
	 */
	private int next(int from, boolean toAct) {
		for (int k = 1; k <= SEATS; k++) {
			Seat p = mSeats[(from + k + SEATS) % SEATS];
			if (p != null && p.playing()
					&& (!toAct || p.money > 0 && (!p.acted || p.bet < mCurrentBet))) {
				return (from + k + SEATS) % SEATS;
			}
		}
		return -1;
	}

	private void pay(Seat p, int amount) {
		p.money -= amount;
		p.bet += amount;
		p.total += amount;
	}

	private int deal() {
		return mDeck.get(mDealt++);
	}

	private void startHand() {
		if (mRunning) {
			return;
		}
		if (dropSeats()) {
			sendPlayers(null);
		}
		if (seated() < 2) {
			return;
		}
		mRunning = true;
		mStep++;
		for (Seat p : mSeats) {
			if (p != null) {
				p.inHand = true;
				p.folded = false;
				p.acted = false;
				p.bet = 0;
				p.total = 0;
			}
		}
		mDealer = next(mDealer, false);
		int small = seated() == 2 ? mDealer : next(mDealer, false);
		int big = next(small, false);
		pay(mSeats[small], SMALL);
		pay(mSeats[big], BIG);
		StringBuilder m = new StringBuilder("SETDEALER|").append(mDealer).append('|').append(small)
				.append('|').append(big).append('|').append(mSeats[small].money).append('|')
				.append(mSeats[big].money).append('|').append(SMALL).append('|').append(BIG);
		for (Seat p : mSeats) {
			m.append('|').append(p != null ? 0 : 1);
		}
		for (Seat p : mSeats) {
			m.append('|').append(p != null ? p.money : 0);
		}
		broadcast(m.toString(), null);

		Collections.shuffle(mDeck, mRandom);
		mDealt = 0;
		for (Seat p : mSeats) {
			if (p != null) {
				p.cards[0] = deal();
				p.cards[1] = deal();
				if (p.human != null) {
					p.human.game("PLAYERCARDS|" + card(p.cards[0]) + "|" + card(p.cards[1]));
				}
			}
		}
		mStreet = 0;
		mCurrentBet = BIG;
		mRaises = 0;
		mTurn = -1;
		advance(big);
	}

	/** ENABLEPLAYERBUTTONS|seat|0|fold|call or check[|raise or bet]|enableBtns or disableBtns */
	private void prompt(final int i) {
		mTurn = i;
		final Seat p = mSeats[i];
		final int call = mCurrentBet - p.bet;
		String buttons = "fold|" + (call > 0 ? "call" : "check");
		if (mRaises < MAX_RAISES && p.money > call) {
			buttons += mCurrentBet == 0 ? "|bet" : "|raise";
		}
		for (Seat to : mSeats) {
			if (to != null && to.person()) {
				to.human.game("ENABLEPLAYERBUTTONS|" + i + "|0|" + buttons
						+ (to == p ? "|enableBtns" : "|disableBtns"));
			}
		}
		final int step = ++mStep;
		GameServer.schedule(() -> {
			if (step == mStep) {
				act(i, p.human != null ? "fold" : call > 0 ? "call" : "check");
			}
		}, p.human != null ? GameServer.turnTimeoutMs : GameServer.botDelayMs);
	}

	/** Plays action for seat i (a wrong one is taken as the nearest allowed) and moves on. */
	private void act(int i, String action) {
		Seat p = mSeats[i];
		int call = mCurrentBet - p.bet;
		int amount = 0;
		mStep++;
		mTurn = -1;
		if (action.equals("fold")) {
			p.folded = true;
		} else if ((action.equals("raise") || action.equals("bet")) && mRaises < MAX_RAISES
				&& p.money > call) {
			amount = Math.min(call + BIG, p.money);
			action = mCurrentBet == 0 ? "bet" : "raise";
			if (mCurrentBet > 0) {
				mRaises++;
			}
			for (Seat o : mSeats) {
				if (o != null) {
					o.acted = false;
				}
			}
		} else if (call > 0) {
			amount = Math.min(call, p.money);
			action = "call";
		} else {
			action = "check";
		}
		pay(p, amount);
		p.acted = true;
		mCurrentBet = Math.max(mCurrentBet, p.bet);
		if (amount > 0 && p.money == 0) {
			action = "sidepot";
		}
		// SETBALLOON|seat|action|money|stack|bet|stack: money left, chips in front, this action
		broadcast("SETBALLOON|" + i + "|" + action + "|" + p.money + "|" + p.bet + "|" + amount + "|"
				+ p.bet, null);
		advance(i);
	}

	private void advance(int from) {
		if (count(Seat::playing) == 1) {
			winAlone();
			return;
		}
		int n = next(from, true);
		if (n >= 0) {
			prompt(n);
		} else {
			endRound();
		}
	}

	private void endRound() {
		mTurn = -1;
		for (Seat p : mSeats) {
			if (p != null) {
				p.bet = 0;
				p.acted = false;
			}
		}
		mCurrentBet = 0;
		mRaises = 0;
		broadcast("CLEARBALLOON|-1", null);
		if (mStreet == 3) {
			showdown();
			return;
		}
		mStreet++;
		String pots = potsText();
		if (mStreet == 1) {
			mBoard[0] = deal();
			mBoard[1] = deal();
			mBoard[2] = deal();
			broadcast("FLOPCARDS|" + card(mBoard[0]) + "|" + card(mBoard[1]) + "|" + card(mBoard[2])
					+ pots, null);
		} else {
			mBoard[mStreet + 1] = deal();
			broadcast((mStreet == 2 ? "TURNCARD|" : "RIVERCARD|") + card(mBoard[mStreet + 1]) + pots,
					null);
		}
		int first = next(mDealer, true);
		if (count(p -> p.playing() && p.money > 0) >= 2 && first >= 0) {
			prompt(first);
		} else {
			endRound();
		}
	}

	/**
	 * Main pot and side pots from what each seat put in this hand: {amount, level below} each; a
	 * pot goes to the best hand among the seats still in that put in more than its level below.
	 */
	private List<int[]> pots() {
		TreeSet<Integer> tops = new TreeSet<Integer>();
		int max = 0;
		for (Seat p : mSeats) {
			if (p != null && p.inHand) {
				max = Math.max(max, p.total);
				if (!p.folded && p.money == 0) {
					tops.add(p.total);
				}
			}
		}
		tops.add(max);
		List<int[]> pots = new ArrayList<int[]>();
		int below = 0;
		for (int top : tops) {
			int sum = 0;
			for (Seat p : mSeats) {
				sum += p != null && p.inHand ? Math.max(0, Math.min(p.total, top) - below) : 0;
			}
			if (sum > 0) {
				pots.add(new int[] { sum, below });
			}
			below = top;
		}
		return pots;
	}

	/** |pot|pot|pot|pot|pot|pot: always six, zero when unused. */
	private String potsText() {
		List<int[]> pots = pots();
		StringBuilder m = new StringBuilder();
		for (int k = 0; k < SEATS; k++) {
			m.append('|').append(k < pots.size() ? pots.get(k)[0] : 0);
		}
		return m.toString();
	}

	/** SHOWDOWN|six pots|seat|c1|c2 ..., then SETBALLOON|seat|WINNER or DRAW|...|hand name */
	private void showdown() {
		StringBuilder m = new StringBuilder("SHOWDOWN").append(potsText());
		int[] score = new int[SEATS];
		for (int i = 0; i < SEATS; i++) {
			Seat p = mSeats[i];
			if (p != null && p.playing()) {
				m.append('|').append(i).append('|').append(card(p.cards[0])).append('|')
						.append(card(p.cards[1]));
				score[i] = best(new int[] { p.cards[0], p.cards[1], mBoard[0], mBoard[1], mBoard[2],
						mBoard[3], mBoard[4] });
			}
		}
		broadcast(m.toString(), null);
		int[] won = new int[SEATS];
		boolean[] split = new boolean[SEATS];
		for (int[] pot : pots()) {
			List<Integer> winners = new ArrayList<Integer>();
			// from the dealer's left, so an odd chip goes to the first winner there
			for (int k = 1, best = -1; k <= SEATS; k++) {
				int j = (mDealer + k) % SEATS;
				if (mSeats[j] != null && mSeats[j].playing() && mSeats[j].total > pot[1]
						&& score[j] >= best) {
					if (score[j] > best) {
						best = score[j];
						winners.clear();
					}
					winners.add(j);
				}
			}
			for (int w = 0; w < winners.size(); w++) {
				int j = winners.get(w);
				won[j] += pot[0] / winners.size() + (w == 0 ? pot[0] % winners.size() : 0);
				split[j] |= winners.size() > 1;
			}
		}
		for (int i = 0; i < SEATS; i++) {
			if (won[i] > 0) {
				mSeats[i].money += won[i];
				broadcast("SETBALLOON|" + i + "|" + (split[i] ? "DRAW" : "WINNER") + "|"
						+ mSeats[i].money + "|" + won[i] + "|" + won[i] + "|" + won[i] + "|"
						+ handName(score[i]), null);
			}
		}
		endHand();
	}

	/** Everyone else folded: SETBALLOON|seat|WINNER|money|won|won|won, no showdown. */
	private void winAlone() {
		int w = next(mDealer, false);
		int sum = 0;
		for (Seat p : mSeats) {
			if (p != null && p.inHand) {
				sum += p.total;
			}
		}
		Seat p = mSeats[w];
		p.money += sum;
		broadcast("SETBALLOON|" + w + "|WINNER|" + p.money + "|" + sum + "|" + sum + "|" + sum, null);
		endHand();
	}

	/**
	 * Ends the hand and waits for the next one, whose start frees the seats of those who left or
	 * ran out: until then a leaver's seat stays as the app shows it (leaving, folded).
	 */
	private void endHand() {
		mRunning = false;
		mTurn = -1;
		mStep++;
		if (!clearIfEmpty()) {
			scheduleHand(GameServer.handPauseMs);
		}
	}

	/**
	 * At a hand's start: frees the seats of those who left; a person with less than the big blind
	 * gets leave|seat and the others playerExit|seat; a bot that low gets its money again.
	 * Returns whether a seat was freed.
	 */
	private boolean dropSeats() {
		boolean changed = false;
		for (int i = 0; i < SEATS; i++) {
			Seat p = mSeats[i];
			if (p == null) {
				continue;
			}
			p.inHand = false;
			p.folded = true;
			if (p.left) {
				mSeats[i] = null;
				changed = true;
			} else if (p.money < BIG && p.human == null) {
				p.money = GameServer.botMoney;
			} else if (p.money < BIG) {
				p.human.game("leave|" + i);
				broadcast("playerExit|" + i, p);
				mSeats[i] = null;
				changed = true;
			}
		}
		return changed;
	}

	/** Score of the best five of seven cards; a higher score wins. */
	static int best(int[] seven) {
		int best = 0;
		int[] five = new int[5];
		for (int a = 0; a < 7; a++) {
			for (int b = a + 1; b < 7; b++) {
				int n = 0;
				for (int c = 0; c < 7; c++) {
					if (c != a && c != b) {
						five[n++] = seven[c];
					}
				}
				best = Math.max(best, five(five));
			}
		}
		return best;
	}

	/** category << 20 | ranks by (count, rank) as hex digits; category indexes HANDS. */
	static int five(int[] cards) {
		int[] count = new int[13];
		int mask = 0;
		boolean flush = true;
		for (int c : cards) {
			count[c / 4]++;
			mask |= 1 << (c / 4);
			flush &= c % 4 == cards[0] % 4;
		}
		int straight = -1;
		for (int hi = 12; hi >= 4 && straight < 0; hi--) {
			if ((mask >> (hi - 4) & 31) == 31) {
				straight = hi;
			}
		}
		if (straight < 0 && mask == (1 << 12 | 15)) {
			straight = 3; // A-2-3-4-5
		}
		int key = 0, most = 0, pairs = 0;
		for (int n = 4; n >= 1; n--) {
			for (int r = 12; r >= 0; r--) {
				if (count[r] == n) {
					key = key * 16 + r;
					most = Math.max(most, n);
					pairs += n == 2 ? 1 : 0;
				}
			}
		}
		if (straight >= 0) {
			return (flush ? 8 : 4) << 20 | straight;
		}
		int category = most == 4 ? 7 : most == 3 ? (pairs == 1 ? 6 : 3) : flush ? 5 : pairs;
		return category << 20 | key;
	}

	static String handName(int score) {
		return score == (8 << 20 | 12) ? "Royal Flush" : HANDS[score >> 20];
	}
}
