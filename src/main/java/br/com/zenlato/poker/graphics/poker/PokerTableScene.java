/*
 * Builds and drives a poker table view: once the view first gets a size, it parses the raw SVG
 * layout resource and scales each rect element to the view's pixels. From each rect's id it
 * creates hidden card, chip and dealer-marker objects, or just records a timer slot, in fixed-size
 * arrays indexed by seat and slot. Game logic then shows, hides, flips, resets and moves those
 * objects by seat position. Most methods index the arrays directly, so they need loadScene to have
 * filled them first; several check isLoaded and return quietly before that. One dealer marker and
 * one timer are shared and moved from seat to seat.
 */
package br.com.zenlato.poker.graphics.poker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.graphics.GraphicSceneView;
import br.com.zenlato.poker.graphics.poker.ChipsObject.Direction;
import br.com.zenlato.poker.pojo.BitmapPool;
import br.com.zenlato.poker.pojo.Player;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PokerTableScene extends GraphicSceneView implements View.OnClickListener {

	public static final String TABLE_TAG = "table";
	public static final String PLAYER_TAG = "player";
	public static final String CARD_TAG = "card";
	public static final String TIMER_TAG = "timer";
	public static final String POT_TAG = "pot";
	public static final String DEALER_TAG = "dealer";

	/**
	 * Sizes every per-seat array, so seat indices in SVG ids and every Player.position must lie in
	 * 0..5.
	 */
	public static final int MAX_PLAYERS = 6;
	public static final int MAX_CARDS_PLAYER = 2;
	public static final int MAX_CARDS_TABLE = 5;
	public static final int MAX_TABLE_CHIPS = 6;

	/**
	 * Equal to MAX_CARDS_TABLE; the loops use this constant while tableCards is sized by the
	 * other, so both must stay equal.
	 */
	public static final int MAX_TABLE_CARDS = 5;


	/**
	 * Layout rects per seat and card slot; resetPlayerCards moves cards back to the top-left
	 * corner of these.
	 */
	public final Rect playersCardsRects[][] = new Rect[MAX_PLAYERS][MAX_CARDS_PLAYER];
	public final Rect playersChipsRects[] = new Rect[MAX_PLAYERS];
	public final CardObject playersCards[][] = new CardObject[MAX_PLAYERS][MAX_CARDS_PLAYER];
	public final ChipsObject playersChips[] = new ChipsObject[MAX_PLAYERS];
	public final Rect dealerRects[] = new Rect[MAX_PLAYERS];

	private final Rect timerRects[] = new Rect[MAX_PLAYERS];

	public final Rect tableCardsRects[] = new Rect[MAX_TABLE_CARDS];
	public final Rect tablePotsRects[] = new Rect[MAX_TABLE_CHIPS];
	public final ChipsObject tableChips[] = new ChipsObject[MAX_TABLE_CHIPS];
	public final CardObject tableCards[] = new CardObject[MAX_CARDS_TABLE];

	/**
	 * Set to true right after the first loadScene call in onSizeChanged.
	 */
	public boolean isLoaded = false;

	/**
	 * Created from the first dealer rect found in the layout and null until then; the other dealer
	 * rects serve only as move targets.
	 */
	private ChipsObject dealerObj;
	private TimerObject timerObj;

	public PokerTableScene(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Made here rather than in loadScene, so the timer exists before the layout is parsed; it
		// gets its bounds later in showPlayerTimer.
		timerObj = new TimerObject();
		addItem(timerObj);

		// Reserva espaço na tween manager para as animações desta tela
		Global.tweenManager.ensureCapacity(50);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Scaling needs the real view width and height, which are known only here; later size
		// changes do not rescale the objects.
		if(!isLoaded)
		{
			loadScene();
			isLoaded = true;
		}
	}

	private Bitmap bitmapFromR(String resourceID) {
		return BitmapFactory.decodeResource(getResources(),
				Global.resourceIDFromString(resourceID, R.drawable.class));
	}

	public void foldPlayerCards(Player player) {

		// Returns with no effect for a null player or before the scene is loaded.
		if (player == null || !isLoaded) {
			return;
		}
		Log.v("SP", "foldplayercard Player Pos: " + player.position);
		CardObject firstCard, secondCard;

		// Hides and resets both cards of the seat whenever at least one of them is still showing.
		if (playersCards[player.position][0].isVisible()
				|| playersCards[player.position][1].isVisible()) {
			firstCard = playersCards[player.position][0];
			secondCard = playersCards[player.position][1];
			secondCard.setVisible(false);
			firstCard.setVisible(false);
			firstCard.resetCard();
			secondCard.resetCard();
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Parses the table_positions raw resource with the platform DOM parser and fills the slot
	 * arrays; returns false when the parse fails and also at the end of a full parse.
	 */
	public boolean loadScene() {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

		DocumentBuilder dBuilder;
		Document doc;
		InputStream svg = null;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			svg = getResources().openRawResource(R.raw.table_positions);
			doc = dBuilder.parse(svg);
		} catch (Exception e) {
			Log.v("SP", "Unable to open raw svg file!");
			return false;
		} finally {
			try {
				if (svg != null) {
					svg.close();
				}
			} catch (IOException e) {
				Log.v("SP", "Unable to close raw svg file!");
			}
		}

		// The root svg element's width and height define the coordinate space that every rect is
		// scaled from.
		Element elem = (Element) doc.getElementsByTagName("svg").item(0);
		if (elem == null) {
			Log.v("SP", "Null SVG");
		}

		int svgWidth = (int) Double.parseDouble(elem.getAttribute("width"));
		int svgheight = (int) Double.parseDouble(elem.getAttribute("height"));

		// Only rect elements carry positions; any other element is ignored.
		NodeList nList = doc.getElementsByTagName("rect");

		for (int i = 0; i < nList.getLength(); i++) {
			if (nList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nList.item(i);

				// ids no formato tipo_indice_..., separados por '#' ou '_'
				String tag[] = element.getAttribute("id").split("(#|_)");

				int objWidth = (int) Double.parseDouble(element
						.getAttribute("width"));
				int objheight = (int) Double.parseDouble(element
						.getAttribute("height"));

				int objX = (int) Double.parseDouble(element.getAttribute("x"));
				int objY = (int) Double.parseDouble(element.getAttribute("y"));

				// Converte as coordenadas do SVG para o tamanho da view
				objX = (int) ((double) objX * getWidth() / svgWidth);
				objY = (int) ((double) objY * getHeight() / svgheight);

				int left = objX;
				int top = objY;
				// Example: svg width 800 and view width 1600 turn x = 100 into 200, and a rect
				// width of 50 gives right = 200 + 100 = 300.
				int bottom = (int) (top + (double) objheight * getHeight() / svgheight);
				int right = (int) (left + (double) objWidth * getWidth() / svgWidth);

				Rect rect = new Rect(left, top, right, bottom);

				// Player ids read as player, seat, kind and, for cards, a 1-based card number;
				// "player_2_card_1" fills slot [2][0].
				if (tag[0].equals(PLAYER_TAG) && tag.length >= 3) {
					if (tag[2].equals(CARD_TAG)) {
						playersCardsRects[Integer.parseInt(tag[1])][Integer
								.parseInt(tag[3]) - 1] = rect;

						// Both faces start as the card back; the real front bitmap is set later by
						// setPlayerCards or setTableCard.
						CardObject obj = new CardObject(rect, getResources(),
								R.drawable.card_back, R.drawable.card_back);
						obj.setVisible(false);
						obj.id = element.getAttribute("id");

						playersCards[Integer.parseInt(tag[1])][Integer
								.parseInt(tag[3]) - 1] = obj;

						addItem(obj);
					}
					if (tag[2].equals(POT_TAG)) {
						playersChipsRects[Integer.parseInt(tag[1])] = rect;

						playersChips[Integer.parseInt(tag[1])] = new ChipsObject(
								rect, getResources(), R.drawable.chips_1);
						playersChips[Integer.parseInt(tag[1])]
								.setVisible(false);
						addItem(playersChips[Integer.parseInt(tag[1])]);
					}
					// Every dealer rect is stored, but the marker is built only once, at the first
					// one.
					if (tag[2].equals(DEALER_TAG)) {
						Log.v("SP",
								"DEALER RECT #" + Integer.parseInt(tag[1]));
						dealerRects[Integer.parseInt(tag[1])] = rect;

						if (dealerObj == null) {
							dealerObj = new ChipsObject(rect, getResources(),
									R.drawable.chips_dealer);
							dealerObj.setVisible(false);
							addItem(dealerObj);
						}

					}
					// Timer rects are only recorded; the single timerObj is moved onto them in
					// showPlayerTimer.
					if (tag[2].equals(TIMER_TAG)) {

						Log.v("SP", "Timer RECT #" + Integer.parseInt(tag[1]));
						timerRects[Integer.parseInt(tag[1])] = rect;
					}
				} else if (tag[0].equals(TABLE_TAG) && tag.length >= 2) {
					if (tag[1].equals(CARD_TAG)) {
						tableCardsRects[Integer.parseInt(tag[2]) - 1] = rect;

						CardObject obj = new CardObject(rect, getResources(),
								R.drawable.card_back, R.drawable.card_back);
						obj.setVisible(false);
						obj.id = element.getAttribute("id");
						tableCards[Integer.parseInt(tag[2]) - 1] = obj;

						addItem(obj);
					} else if (tag[1].equals(POT_TAG)) {
						tablePotsRects[Integer.parseInt(tag[2]) - 1] = rect;

						ChipsObject obj = new ChipsObject(rect, getResources(),
								R.drawable.chips_2);
						obj.setVisible(false);
						obj.id = element.getAttribute("id");
						tableChips[Integer.parseInt(tag[2]) - 1] = obj;

						addItem(obj);
					}
				}
			}
		}
		Log.v("SP", BitmapPool.getInfo());

		return false;
	}

	/**
	 * Has no isLoaded check and expects all 12 player card slots to exist; a card is moved back
	 * only when its position differs from its layout corner.
	 */
	public void resetPlayerCards() {
		for (int i = 0; i < MAX_PLAYERS; i++) {
			for (int j = 0; j < MAX_CARDS_PLAYER; j++) {
				playersCards[i][j].resetCard();

				Point point = new Point(playersCardsRects[i][j].left,
						playersCardsRects[i][j].top);
				if (!playersCards[i][j].pos().equals(point)) {
					playersCards[i][j].move(point.x, point.y);
				}

			}
		}
	}

	public void showTableCards() {
		if (!isLoaded) {
			return;
		}

		// Shows all five community slots at once.
		for (int i = 0; i < MAX_TABLE_CARDS; i++) {
			tableCards[i].setVisible(true);
		}
	}

	public void resetPlayerChips() {
		if (!isLoaded) {
			return;
		}

		for (int i = 0; i < MAX_PLAYERS; i++) {
			// Clears each seat's chip amount before hiding the stack.
			playersChips[i].setValue(0, Direction.Right);
			playersChips[i].setVisible(false);
		}
	}

	public void resetTableCards() {
		for (int i = 0; i < MAX_TABLE_CARDS; i++) {
			tableCards[i].resetCard();
		}
	}

	public void resetTableChips() {
		if (!isLoaded) {
			return;
		}

		for (int i = 0; i < MAX_TABLE_CHIPS; i++) {
			tableChips[i].setVisible(false);
		}
	}

	/**
	 * Empty, non-playing or folded seats lose both cards and their chip stack; active seats show
	 * both cards while the chip visibility is left unchanged. Any exception, such as an
	 * out-of-range position or an unloaded slot, is logged and swallowed.
	 */
	public void updatePlayer(Player player, boolean folded) {
		try {
			if (player.isNull || !player.isPlaying || folded) {
				playersChips[player.position].setVisible(false);

				playersCards[player.position][0].setVisible(false);
				playersCards[player.position][1].setVisible(false);
			} else {
				playersCards[player.position][0].setVisible(true);
				playersCards[player.position][1].setVisible(true);
			}
		} catch (Exception e) {
			Log.v("SP", "Erro updatePlayer Player Pos: " + player.position
					+ " Name: " + player.name + ": " + e.getMessage());
		}
	}

	/**
	 * foldedPositions is indexed by seat position, not list order, so it must be longer than every
	 * position in the list.
	 */
	public void updatePlayers(List<Player> players, boolean[] foldedPositions) {
		for (Player player : players) {
			updatePlayer(player, foldedPositions[player.position]);
		}
	}

	/**
	 * Treats every listed player as not folded.
	 */
	public void updatePlayers(List<Player> players) {

		for (Player player : players) {
			updatePlayer(player, false);
		}
	}

	/**
	 * Card strings are drawable names resolved to resource ids; each card flips only if it is not
	 * already face up, and a card already flipped is just logged.
	 */
	public void setPlayerCards(Player player) {
		if (player.isNull) {
			return;
		}

		if (player.cards[0] == null || player.cards[1] == null) {
			Log.v("SP", "Invalid Player Cards");
			return;
		}

		playersCards[player.position][0].setFrontBitmap(getResources(),
				Global.resourceIDFromString(player.cards[0],
						R.drawable.class));
		playersCards[player.position][1].setFrontBitmap(getResources(),
				Global.resourceIDFromString(player.cards[1],
						R.drawable.class));

		if(!playersCards[player.position][0].isFlipped)
		{
			playersCards[player.position][0].flip();
		}
		else
		{
			Log.v("FLIPBUG", "Carta já flipada antes de flipar");
		}

		if(!playersCards[player.position][1].isFlipped)
		{
			playersCards[player.position][1].flip();
		}
		else
		{
			Log.v("FLIPBUG", "Carta já flipada antes de flipar");
		}

	}

	/**
	 * Dealing a community card first fades every seat's chip stack. If the target slot is hidden,
	 * all five slots are revealed; then this slot gets its front and flips. cardPosition must be
	 * 0..4.
	 */
	public void setTableCard(int cardPosition, String card) {
		if (!isLoaded) {
			return;
		}

		for (int i = 0; i < playersChips.length; i++) {
			playersChips[i].fade();
		}

		if (!tableCards[cardPosition].isVisible()) {
			showTableCards();
		}
		tableCards[cardPosition].setFrontBitmap(getResources(),
				Global.resourceIDFromString(card, R.drawable.class));
		tableCards[cardPosition].flip();
	}

	/**
	 * dealer, small and big are indices into the players list, not seat positions; the marker and
	 * the blind stacks are placed at each player's own position. Empty or inactive players are
	 * skipped. dealerObj is used without a null check, so the layout must be loaded.
	 */
	public void setNewRound(int dealer, int small, int big, List<Player> players) {
		showTableCards();
		resetPlayerCards();
		resetPlayerChips();
		resetTableCards();
		resetTableChips();


        Log.v("SP", "Set New Round!");

		// Move o dealer para a posicao certa
		Player playerDealer = players.get(dealer);
		Player playerSmall = players.get(small);
		Player playerBig = players.get(big);

		if (!playerDealer.isNull && playerDealer.isPlaying) {
			dealerObj.move(
					dealerRects[playerDealer.position].left,
					dealerRects[playerDealer.position].top);
			dealerObj.setVisible(true);
		}

		if (!playerSmall.isNull && playerSmall.isPlaying) {

            Log.v("SP", "Small: " + playerSmall.toString());

			// The chip amount shown here is the player's stack value.
			showPlayerPot(playerSmall.position, playerSmall.stack);
		}

		if (!playerBig.isNull && playerBig.isPlaying) {

            Log.v("SP", "Big: " + playerBig.toString());

			showPlayerPot(playerBig.position, playerBig.stack);
		}
	}

	public void showPlayerTimer(Player player, int seconds) {
		// Restarts the shared timer at the player's seat, which cuts off any countdown still
		// running for another seat.
		timerObj.moveAndStart(timerRects[player.position], seconds);
	}

	public void hidePlayerTimer() {

		if ((timerObj != null) && (timerObj.isVisible())) {
			timerObj.setVisible(false);
		}
	}

	public void showPlayerPot(int pos, int value) {
		// Seats 0 to 3 lay their chips out to the right; seats 4 and 5 lay them to the left.
		Direction dir = pos < 4 ? Direction.Right
				: Direction.Left;

		playersChips[pos].setValue(value, dir);
		playersChips[pos].setVisible(true);
		playersChips[pos].show();
	}

	public void hidePlayerPot(int pos) {

		playersChips[pos].setVisible(false);
	}

	public void showTableChips(int pos, int value) {
		// A pot slot exists only when the layout has a matching rect, so missing slots are
		// skipped.
		if (tableChips[pos] != null) {
			tableChips[pos].setValue(value, Direction.Right);
			tableChips[pos].setVisible(true);
			tableChips[pos].show();
		}
	}

	public void hideTableChips(int pos) {

		if (tableChips[pos] != null) {

			tableChips[pos].setVisible(false);
		}
	}

	public void showDealer(int pos) {
		if (!isLoaded) {
			return;
		}

		dealerObj.move(dealerRects[pos].left, dealerRects[pos].top);
		dealerObj.setVisible(true);
	}

	public void hideDealer() {
		if ((dealerObj != null) && (dealerObj.isVisible())) {
			dealerObj.setVisible(false);
		}
	}

    public void initTable() {
        // The first card slot acts as the sign that the layout has been loaded.
        if (playersCards[0][0] != null) {
            for (int i = 0; i < MAX_PLAYERS; i++) {
                playersCards[i][0].setVisible(false);
                playersCards[i][1].setVisible(false);
            }
        }
    }

    public boolean isCardTurned(Player player, int card) {
        return playersCards[player.position][card].isFlipped;
    }

    /**
     * Uses flipCard rather than flip and resets the animation angle to 0 after it.
     */
    public void forceTurnPlayerCard(Player player, int card) {
        playersCards[player.position][card].flipCard();
        playersCards[player.position][card].setAnimationAngle(0);
    }
}
