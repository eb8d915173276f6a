/*
 * Runs the poker table screen. It binds six seat views, a table scene, an action slide menu and a
 * chat dialog, then redraws them whenever the network layer calls its public on… methods with
 * player lists, cards, pots and actions. Our player's moves go out through PokerNetworkConnector
 * as GameMessage player actions, and the menu is disabled after each one, so a move is sent once
 * per turn. The callbacks update shared state (foldedPositions, mActivePlayers, mIsRoundActive,
 * mOurPlayer) that later callbacks read, for example to decide when to show the
 * waiting-for-players popup. A Google API client connects in onStart and disconnects in onStop; it
 * is used to submit the leaderboard score on the first round and on leaving, and to save game data
 * on leaving.
 */
package br.com.zenlato.poker.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.application.MainApplication;
import br.com.zenlato.poker.flurry.FlurryMessage;
import br.com.zenlato.poker.graphics.poker.PlayerView;
import br.com.zenlato.poker.graphics.poker.PokerTableScene;
import br.com.zenlato.poker.menu.SlideMenu;
import br.com.zenlato.poker.network.poker.GameMessage;
import br.com.zenlato.poker.network.poker.MessageData;
import br.com.zenlato.poker.network.poker.PokerNetworkConnector;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.pojo.Player;
import br.com.zenlato.poker.sound.GameMusicManager;
import br.com.zenlato.poker.sound.GameSoundManager;
import br.com.zenlato.poker.utils.SavedGamesUtils;
import br.com.zenlato.poker.utils.SharedPrefUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the single click listener for the action, help, chat and own-seat views, and as the
 * connection callback target of the Google API client built in onCreate.
 */
public class PokerTableActivity extends PokerActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = PokerTableActivity.class.getSimpleName();
    Typeface impactFont;
    private SlideMenu slideMenu;
    private PlayerView mPlayerView1;
    private PokerTableScene scene;
    private Dialog mChatDialog;
    private Button mBtnFold, mBtnCallCheck, mBtnRaiseBet;
    private ImageButton mHelpButton, mChatButton;
    private Vibrator mVibrator;
    private GameSoundManager mGameSoundManager;
    /**
     * Set through setWaitingRound; onNewRound checks it before dismissing the popup of type 7,
     * then clears it.
     */
    private boolean mWaitingRound;
    /**
     * True from onCreate until the first player-list update, which then resets every seat's action
     * label once through resetPlayerActions(List).
     */
    private boolean mResetPlayersAction;
    /**
     * True from onNewRound until a WINNER or DRAW balloon arrives; while false, fewer than two
     * active players brings up the waiting popup.
     */
    private boolean mIsRoundActive;
    private TextView tvWinnerHand;

    /**
     * Recounted from scratch on every updatePlayerViews call as the number of non-null seats, and
     * lowered by onPlayerExit between updates.
     */
    private int mActivePlayers; // number of active players

    /**
     * One flag per seat position, indexed by Player.position, so positions must lie in 0..5.
     * onNewRound resets each entry to whether that seat is null, and folds, exits and empty seats
     * set it to true.
     */
    private boolean[] foldedPositions = {
            false, false, false, false, false, false
    };

    private Dialog mLoadingDialog;
    private ActivitiesNetworkController mActivitiesController;
    /**
     * mInitialMoney comes from the launching Intent, or stays 0 when that extra is absent.
     * mLastSyncedMoney is the table stack last applied to the bank gold, and it starts from that
     * same value.
     */
    private int mInitialMoney, mLastSyncedMoney;
    private Bundle mSavedInstanceState; // initial activity creation bundle
    /**
     * Filled with 0..5 and shuffled in onCreate, then read in updatePlayerView to choose each
     * seat's ring colours.
     */
    private ArrayList<Integer> mSeatColorIndexes;
    private GoogleApiClient mGoogleApiClient;
    private Player mOurPlayer;
    private Dialog mHelpDialog;

    /**
     * Lets other classes mark that we joined mid-game and are waiting for a round, so the next
     * onNewRound dismisses the type-7 popup.
     */
    public void setWaitingRound(boolean waitingRound) {
        this.mWaitingRound = waitingRound;
    }

    /**
     * The first position of this array is our player's position. Following
     * positions are ordered clockwise.
     */
    public final PlayerView[] playerViews = new PlayerView[Global.MAX_PLAYERS];

    /**
     * Our actions and help/chat are clickable in turn: enabling the actions makes help and chat
     * unclickable, hides the help button and slides the menu in. Disabling does the reverse for
     * clickability but leaves the help button's visibility as it was.
     */
    public void updateMenu(boolean enableActions) {
        mBtnCallCheck.setClickable(enableActions);
        mBtnFold.setClickable(enableActions);
        mBtnRaiseBet.setClickable(enableActions);
        mHelpButton.setClickable(!enableActions);
        mChatButton.setClickable(!enableActions);
        if (enableActions) {
            updateHelpChatButtons(false);
            slideMenu.show();
        } else {
            slideMenu.hide();
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the layout keeps the button's space.
     */
    public void updateHelpChatButtons(boolean visible) {
        if (visible) {
            mHelpButton.setVisibility(View.VISIBLE);
        } else {
            mHelpButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gamescreen);

        mWaitingRound = false;
        mResetPlayersAction = false;
        mIsRoundActive = false;
        mActivePlayers = 0;

        mSavedInstanceState = savedInstanceState;

        // A cancelable loading dialog stays up until the first dialog, dealer or new-round
        // callback dismisses it. Its visibility also decides whether onNewRound treats the round
        // as the first one.
        mLoadingDialog = Global.getProgressDialog(this, false, true, getString(R.string.loading_popup));
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.show();

        // The controller is a shared instance, so it is pointed at this activity before any
        // network callback can reach it.
        mActivitiesController = ActivitiesNetworkController.getInstance();
        mActivitiesController.setCurrentActivity(this);
        impactFont = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");

        // Seat views are looked up by the resource names playerView_0 to playerView_5. Index 0 is
        // our seat, and initTable hides them all until player data arrives.
        for (int i = 0; i < playerViews.length; i++) {
            Log.v("SP", "playerView_" + i);
            playerViews[i] = (PlayerView) findViewById(Global
                    .resourceIDFromString("playerView_" + i, R.id.class));
        }
        scene = (PokerTableScene) findViewById(R.id.pts_scene);
        initTable();

        mSeatColorIndexes = new ArrayList<Integer>();
        mSeatColorIndexes.add(new Integer(0));
        mSeatColorIndexes.add(new Integer(1));
        mSeatColorIndexes.add(new Integer(2));
        mSeatColorIndexes.add(new Integer(3));
        mSeatColorIndexes.add(new Integer(4));
        mSeatColorIndexes.add(new Integer(5));

        // Shuffling gives each seat position a distinct colour index that changes each time the
        // activity is created.
        Collections.shuffle(mSeatColorIndexes);

        mPlayerView1 = (PlayerView) findViewById(R.id.playerView_1);
        slideMenu = (SlideMenu) findViewById(R.id.sm_options);
        slideMenu.setPokerTableActivity(this);
        mHelpButton = (ImageButton) findViewById(R.id.btnShowHelp);
        mChatButton = (ImageButton) findViewById(R.id.btnShowChat);

        mBtnFold = (Button) findViewById(R.id.bt_fold);
        mBtnFold.setTypeface(impactFont);
        mBtnFold.setOnClickListener(this);
        mBtnCallCheck = (Button) findViewById(R.id.bt_callcheck);
        mBtnCallCheck.setTypeface(impactFont);
        mBtnCallCheck.setOnClickListener(this);
        mBtnRaiseBet = (Button) findViewById(R.id.bt_raisebet);
        mBtnRaiseBet.setTypeface(impactFont);
        mBtnRaiseBet.setOnClickListener(this);
        slideMenu.setVisibility(View.INVISIBLE);
        mHelpButton.setOnClickListener(this);
        mChatButton.setOnClickListener(this);
        // Starts with our action buttons disabled and the menu hidden; they stay that way until
        // onToogleButtons enables them for our turn.
        updateMenu(false);
        mPlayerView1.setOnClickListener(this);

        // Makes the first updatePlayerViews call clear the stale action labels on every seat.
        mResetPlayersAction = true;
        mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        tvWinnerHand = (TextView) findViewById(R.id.tvWinnerHand);
        tvWinnerHand.setVisibility(View.INVISIBLE);

        mChatDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // The chat window uses a custom show/hide animation, set through its layout params before
        // the content is attached.
        WindowManager.LayoutParams lp = mChatDialog.getWindow()
                .getAttributes();
        lp.windowAnimations = R.style.ChatAnimation;
        mChatDialog.getWindow().setAttributes(lp);
        mChatDialog.setCancelable(true);
        mChatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChatDialog.setContentView(R.layout.chat);
        // Dismissing the chat always resets the icon, clearing the unread marker that
        // sendToChatInterface sets.
        mChatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mChatButton.setImageResource(R.drawable.chat_icon);
            }
        });
        final Button btnSend = (Button) mChatDialog.findViewById(R.id.btnSend);
        btnSend.setVisibility(View.VISIBLE);
        final EditText chat = (EditText) mChatDialog.findViewById(R.id.edtWriter);
        // The keyboard's Send action reuses the send button's handler. Returning false lets the
        // editor go on with its default handling.
        chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    btnSend.performClick();
                }
                return false;
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = chat.getText().toString();

                // Empty input is ignored. The field is cleared before sending, and the message
                // reaches the chat log only when it comes back through sendChatMessage's handling
                // and sendToChatInterface.
                if (chat.getText().length() > 0) {
                    chat.setText("");
                    PokerNetworkConnector.getInstance().sendChatMessage(message);
                }
            }
        });

        Button btnClose = (Button) mChatDialog.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChatDialog.dismiss();
            }
        });

        mChatDialog.setOwnerActivity(this);

        // Runs last in onCreate, after every view, the chat dialog and the controller's current
        // activity are in place.
        mActivitiesController.release();

        // The client asks for the Games and Drive app-folder scopes, which the leaderboard
        // submission and saved-game calls below depend on. It is only built here; onStart connects
        // it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API)
                .addScope(Games.SCOPE_GAMES).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER).build();

        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            mInitialMoney = getIntent().getIntExtra(Intent.EXTRA_TEXT, 0);
        }
        // This is the baseline for the bank-gold sync in updatePlayerView: the first stack change
        // is measured against the money we sat down with.
        mLastSyncedMoney = mInitialMoney;

        MainMenuActivity.mGameStarted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): connecting");
        // connect() is skipped when the client is already connected, so returning from the
        // background does not start a second connection.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music plays only when the enableSound preference is on, which is the default. Sound
        // effects are re-enabled whatever that setting is.
        if (SharedPrefUtils.getInstance(this).getBoolean("enableSound", true)) {
            GameMusicManager.prepare(getApplicationContext());
            GameMusicManager.start();
        }
        if (mGameSoundManager == null) {
            mGameSoundManager = GameSoundManager.getInstance(this);
        }
        if (mGameSoundManager != null) {
            mGameSoundManager.enableSounds();
        }
        // A popup of type 1 that was open when the activity paused is dropped on resume, not shown
        // again.
        if (mCurrentDialog != null && mPopupTypeDisplayed == 1) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
            mPopupTypeDisplayed = 0;
        }

        // Check internet connection
        if (!Global.hasInternetConnection(this)) {
            // Display no internet connection popup
            Dialog internetDialog = Global.getAlertDialog(this, true, true, false,
                    getString(R.string.no_internet_connection));
            internetDialog.show();
        }
        // isRunning() reads this flag, and card-flip sounds and vibration are skipped while it is
        // false.
        mIsRunning = true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        // Reconnects right away after a suspension, with no retry limit or delay.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
    }

    @Override
    protected void onPause() {
        // Music and effects are stopped before super.onPause, and the running flag is cleared
        // after it.
        GameMusicManager.stop();
        if (mGameSoundManager != null) {
            mGameSoundManager.disableSounds();
        }
        super.onPause();
        mIsRunning = false;
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop(): disconnecting");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivitiesController != null) {
            // Leaving the screen by any path disconnects the network controller that onCreate
            // pointed at this activity.
            mActivitiesController.disconnect();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the loading dialog is showing, so the table cannot be left
        // halfway through loading.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        // Returns true only for the back key, which is consumed by the leave confirmation. Every
        // other key returns false so the system handles it, though a click sound plays for any
        // key.
        boolean _res = true;
        super.onKeyDown(_keyCode, _event);
        mGameSoundManager.playButtonClick();

        switch (_keyCode) {
            case KeyEvent.KEYCODE_BACK:
                final Dialog dialog = Global.getAlertDialog(this, false, true,
                        false, getString(R.string.confirm_leave));

                android.widget.Button btnOk = (android.widget.Button) dialog
                        .findViewById(R.id.btnOk);
                btnOk.setText(getString(R.string.leave));
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Leaving disconnects only when a connection is open, but always destroys
                        // the connector. It then saves game data and submits the score before
                        // finishing, so both use the bank gold as last synced.
                        if (PokerNetworkConnector.getInstance().isConnected()) {
                            PokerNetworkConnector.getInstance().disconnect();
                        }
                        PokerNetworkConnector.getInstance().destroy();
                        dialog.dismiss();
                        SavedGamesUtils.getInstance().saveGameData(PokerTableActivity.this, null, mGoogleApiClient);
                        submitScore(mGoogleApiClient, mGoogleApiClient.getContext()
                                .getString(R.string.leaderboard_poker_ranking));
                        PokerTableActivity.this.finish();
                    }
                });
                dialog.show();
                break;
            default:
                _res = false;
                break;
        }

        return _res;
    }

    /**
     * Submits only when the online-play preference is set. The bank gold is multiplied by
     * 1,000,000, the micro-unit scale of Play Games currency leaderboards, so a bank of 250 is
     * submitted as 250000000.
     */
    private void submitScore(GoogleApiClient apiClient, String leaderboardId) {
        if (SharedPrefUtils.getInstance(PokerTableActivity.this).getBoolean(MyPlayer.KEY_PLAY_ONLINE, false)) {
            MyPlayer myPlayer = MyPlayer.getInstance();
            long bankGold = myPlayer.getBankGold();
            long goldInCurrencyUSD = bankGold * 1000000L;
            Games.Leaderboards.submitScore(apiClient, leaderboardId, goldInCurrencyUSD);
        }
    }

    @Override
    public void onClick(View v) {
        PokerNetworkConnector networkConnector = PokerNetworkConnector
                .getInstance();
        mGameSoundManager.playButtonClick();

        // Each action button sends a single player action and then disables the menu, so one tap
        // sends one move per turn.
        switch (v.getId()) {
            case R.id.bt_fold:
                networkConnector
                        .send(GameMessage.playerAction(MessageData.PlayerActions.FOLD));
                updateMenu(false);
                break;
            case R.id.bt_raisebet:
                // Whether this button means BET or RAISE is read from its label, which
                // updateSlideMenuButtons sets from the server's allowed actions. The same holds
                // for CALL and CHECK below.
                if (((Button) v).getText().equals(getString(R.string.bet))) {
                    networkConnector.send(GameMessage.playerAction(
                            MessageData.PlayerActions.BET));
                } else {
                    networkConnector.send(GameMessage.playerAction(
                            MessageData.PlayerActions.RAISE));
                }
                updateMenu(false);
                break;
            case R.id.bt_callcheck:
                if (((Button) v).getText().equals(getString(R.string.call))) {
                    networkConnector.send(GameMessage.playerAction(
                            MessageData.PlayerActions.CALL));
                } else {
                    networkConnector.send(GameMessage.playerAction(
                            MessageData.PlayerActions.CHECK));
                }
                updateMenu(false);
                break;
            case R.id.btnShowHelp:
                // A new help dialog is built on every tap and replaces the previous reference.
                mHelpDialog = Global.getHelpDialog(this);
                mHelpDialog.setCancelable(true);
                mHelpDialog.show();
                break;
            case R.id.btnShowChat:
                if (mChatDialog != null) {
                    // Opening the chat clears the unread-message icon.
                    mChatButton.setImageResource(R.drawable.chat_icon);

                    mChatDialog.show();
                }
                break;
        }
    }

    @Override
    public void displayDialog(Dialog d, int type) {
        // Any popup shown through this activity replaces the loading dialog first.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.displayDialog(d, type);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Uses a 16-bit window format and keeps the screen on while the table is attached.
        // onDetachedFromWindow clears the keep-on flag again.
        window.setFormat(PixelFormat.RGB_565);

        // force the screen to stay on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // allow the screen to turn off again once we're detached
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Passes initiatePlayers as true, so seats keep their name labels instead of showing the last
     * action. After the refresh it closes a popup of type 4, and it asks for the waiting popup
     * when no round is running and fewer than two seats are occupied.
     */
    public void updatePlayerList(List<Player> playerlist) {
        updatePlayerViews(playerlist, true);
        scene.updatePlayers(playerlist, foldedPositions);

        if (mCurrentDialog != null && mCurrentDialog.isShowing()
                && mPopupTypeDisplayed == 4) {
            mCurrentDialog.dismiss();
            setPopupTypeDisplayed(0);
        }

        if (!mIsRoundActive && mActivePlayers < 2) {
            mActivitiesController.onSetPopup(R.string.waiting_for_player_popup, MessageData.NO_PLAYERS);
        }
    }

    /**
     * A dealer position means the table is live, so the loading dialog is dismissed first.
     */
    public void onSetDealer(int dealerPosition) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        scene.showDealer(dealerPosition);
    }

    public void initTable() {
        for (int i = 0; i < Global.MAX_PLAYERS; i++) {
            playerViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws one seat from a Player. Occupied, playing seats get avatar, name, money, ring
     * colours and an action label. Any other seat is hidden and its cards are folded. With
     * initiatePlayers false the label shows the player's last action; with true it keeps the name.
     */
    private void updatePlayerView(Player p, boolean initiatePlayers) {
        if (!p.isNull && p.isPlaying) {
            // A seat that last showed the leaving or winner background is switched back to the
            // normal one. For a winner that happens on the first redraw after the WINNER balloon
            // set isWinner.
            if (playerViews[p.position].hasLeaveBackground || p.isWinner) {
                View rl = playerViews[p.position].findViewById(R.id.lytPlayerDetails);
                rl.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.player_details_rounded)
                );
                playerViews[p.position].hasLeaveBackground = false;
            }
            playerViews[p.position].setVisibility(View.VISIBLE);

            String colors[] = getResources().getStringArray(R.array.major_ring);
            String colors2[] = getResources().getStringArray(R.array.minor_ring);

            // For our own seat the photo and name come from MyPlayer, not from the server data,
            // and the photo must be a BitmapDrawable.
            if (p.isMe) {
                MyPlayer myPlayer = MyPlayer.getInstance();
                BitmapDrawable photo = (BitmapDrawable) myPlayer.photo;
                playerViews[p.position].setBitmap(photo.getBitmap());
                playerViews[p.position].setName(myPlayer.name);

                if (mLastSyncedMoney != p.money) {
                    // Bank gold follows the table stack by the change since the last update. With
                    // mLastSyncedMoney 1000 and p.money 800, the bank drops by 200. If the stack later
                    // climbs to 1200, the bank rises by 400. mLastSyncedMoney then becomes the new
                    // baseline, so each change is applied only once.
                    myPlayer.setBankGold(myPlayer.getBankGold() - (mLastSyncedMoney - p.money));
                    Log.i("debug", "initial " + mLastSyncedMoney + " p-mon " + p.money + " mymoney "
                            + myPlayer.getBankGold());
                    mLastSyncedMoney = p.money;
                }
                // The bank gold is written on every redraw of our seat, under a key made from our
                // name with spaces removed plus _key, so Big Bob is stored under BigBob_key.
                // commit() writes synchronously.
                SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                String keyPlayer = myPlayer.name.replace(" ", "") + "_key";
                sPrefs.edit().putLong(keyPlayer, myPlayer.getBankGold()).commit();
            } else {
                // Avatars without inline image data are loaded from photoUrl. The seat tag holds
                // the URL of the last successful download, so an unchanged URL is not fetched
                // again.
                if (p.avatar == null) {
                    String tag = (String) playerViews[p.position].getTag();
                    if (tag == null || !p.photoUrl.equals(tag)) {
                        loadAvatarImage(p);
                    }
                } else {
                    playerViews[p.position].setBitmap(p.avatar.toBitmap(this));
                }
            }
            // A missing name is shown as the new-player placeholder.
            if (p.name == null) {
                playerViews[p.position].setName(getString(R.string.new_player));
            } else {
                playerViews[p.position].setName(p.name);
            }
            playerViews[p.position].setMoney(p.money);
            // mSeatColorIndexes is a shuffled permutation of 0..5 that maps a seat position to a ring colour
            // index. Each seat gets a distinct colour, and the assignment changes every time the
            // activity is created. Both colour arrays need at least six entries.
            playerViews[p.position]
                    .setMajorRingColor(Color.parseColor(colors[mSeatColorIndexes.get(p.position)]));
            playerViews[p.position]
                    .setMinorRingColor(Color.parseColor(colors2[mSeatColorIndexes.get(p.position)]));
            // Folded seats and seats marked new have their cards folded in the scene, but only
            // once the scene has loaded.
            if (foldedPositions[p.position] || p.status.equals("new")) {
                // check if the scene is loaded yet (could double load)
                if (scene.isLoaded)
                    scene.foldPlayerCards(p);
            }
            if (!initiatePlayers) {
                // Server actions are matched case-insensitively to a localized label. An unknown
                // action leaves the previous label in place.
                if ("FOLD".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_fold_action));
                } else if ("CALL".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_call_action));
                } else if ("CHECK".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_check_action));
                } else if ("BET".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_bet_action));
                } else if ("SIDEPOT".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_allin_action));
                } else if ("RAISE".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_raise_action));
                } else if ("WINNER".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_winner_action));
                } else if ("DRAW".equalsIgnoreCase(p.action)) {
                    playerViews[p.position].setActionText(getString(R.string.player_draw_action));
                }
            } else {
                // On a player-list refresh the name is put back only over an empty label, over the
                // leaving label, or for a new player. Any other action label stays until the next
                // reset.
                if (playerViews[p.position].getActionText().equalsIgnoreCase("")
                        || playerViews[p.position].getActionText().equalsIgnoreCase(
                        getString(R.string.player_leaving))
                        || p.status.equalsIgnoreCase("new")) {
                    playerViews[p.position].setActionText(p.name);
                }
            }
        } else {
            // An empty or non-playing seat is hidden and counted as folded, so the scene does not
            // draw cards for it.
            playerViews[p.position].setVisibility(View.INVISIBLE);
            foldedPositions[p.position] = true;
            scene.foldPlayerCards(p);
        }

        // hasFolded folds the cards even for an occupied seat, on top of the branches above.
        if (p.hasFolded) {
            foldedPositions[p.position] = true;
            scene.foldPlayerCards(p);
        }
    }

    /**
     * Downloads one avatar on a background thread. The seat position is fixed at construction, and
     * the URL is kept so it can be stored as the seat's tag once the bitmap arrives.
     */
    @SuppressWarnings("WeakerAccess") private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {

        private String urldisplay;
        private int playerPosition;

        public LoadProfileImage(int position) {
            this.playerPosition = position;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            urldisplay = urls[0];
            Log.d("Photo", "Photo url:" + urldisplay);
            Bitmap bitmap = null;
            try {
                // Any failure, including a bad URL, a network error or undecodable data, is logged
                // and gives null. The stream is closed whether or not decoding succeeded.
                InputStream in = new URL(urldisplay).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e("HomeActivity", ">> Photo downloaded!! " + result);
            // A null result leaves both the current image and the tag unchanged, so the next
            // update for that seat tries the download again.
            if (result != null) {
                playerViews[playerPosition].setBitmap(result);
                playerViews[playerPosition].setTag(urldisplay);

            }
        }
    }

    private void loadAvatarImage(Player p) {
        // URLs starting with http, which includes https, are downloaded. Any other value is taken
        // as a drawable resource name and set at once, without setting the tag.
        if (p.photoUrl.startsWith("http")) {
            new LoadProfileImage(p.position).execute(p.photoUrl);
        } else {
            int icon = Global.resourceIDFromString(p.photoUrl, R.drawable.class);
            BitmapDrawable photo = (BitmapDrawable) ContextCompat.getDrawable(this, icon);
            playerViews[p.position].setBitmap(photo.getBitmap());
        }
    }

    /**
     * Puts every seat's label back to its displayed name. It is used when a table card is dealt
     * and at a new round, to clear last-street actions.
     */
    private void resetPlayerActions() {
        for (int i = 0; i < playerViews.length; i++) {
            playerViews[i].setActionText(playerViews[i].getNameText());
        }
    }

    private void resetWinnerHand() {
        tvWinnerHand.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows names on occupied, playing seats and blanks the rest, then clears mResetPlayersAction
     * so this runs once per activity creation.
     */
    public void resetPlayerActions(List<Player> playerlist) {
        for (Player p : playerlist) {
            if (!p.isNull && p.isPlaying) {
                playerViews[p.position].setActionText(p.name);
            } else {
                playerViews[p.position].setActionText("");
            }
        }
        mResetPlayersAction = false;
    }

    /**
     * Takes a list of all the players in the game and updates the player views with their
     * appropriate states/
     */
    private void updatePlayerViews(List<Player> playerlist, boolean initiatePlayers) {
        // The count restarts at zero and goes up for each non-null seat, whether or not it is
        // playing. Callers read it afterwards to decide whether two players are present.
        mActivePlayers = 0;
        if (mResetPlayersAction) {
            resetPlayerActions(playerlist);
        }
        for (Player p : playerlist) {
            // mOurPlayer follows our seat in every list update, and chat and checkPlayerCards both
            // rely on it being set.
            if (p.isMe)
                mOurPlayer = p;
            if (!p.isNull)
                mActivePlayers++;
            updatePlayerView(p, initiatePlayers);
        }
    }

    /**
     * Sets the cards for the player.
     */
    public void onSetPlayerCards(Player player) {
        Log.v("SP", player.cards[0] + " " + player.cards[1]);

        mOurPlayer = player;

        // The flip sound plays only while the activity is in the foreground. The cards are set
        // either way.
        if (isRunning()) {
            mGameSoundManager.playFlipCard();
        }
        scene.setPlayerCards(player);
    }

    /**
     * Turns the player's cards only if they are not turned yet.
     */
    public void checkPlayerCards() {
        // Each of our two cards is checked separately, so only a card still face down is forced
        // over.
        if (mOurPlayer != null && !scene.isCardTurned(mOurPlayer, 0)) {
            scene.forceTurnPlayerCard(mOurPlayer, 0);
        }
        if (mOurPlayer != null && !scene.isCardTurned(mOurPlayer, 1)) {
            scene.forceTurnPlayerCard(mOurPlayer, 1);
        }

    }

    /**
     * Places the table card on the given position.
     */
    public void onSetTableCard(int position, String card) {
        // A new table card starts a new street, so last-street action labels go back to names and
        // the chips in front of players are cleared.
        this.resetPlayerActions();

        if (isRunning()) {
            mGameSoundManager.playFlipCard();
        }
        scene.setTableCard(position, card);
        scene.resetPlayerChips();
    }

    /**
     * Displays the pots in the middle of the table
     */
    public void onSetPots(int[] pots) {
        // Index i is the pot slot in the scene. A positive amount shows its chips; zero or less
        // hides that slot.
        for (int i = 0; i < pots.length; i++) {
            if (pots[i] > 0) {
                scene.showTableChips(i, pots[i]);
            } else {
                scene.hideTableChips(i);
            }
        }
    }

    public void onNewRound(int dealer, int small, int big,
            List<Player> playerlist) {
        // The loading dialog showing marks the first round after joining. Only then is the
        // analytics event sent, if enabled, and the score submitted.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();

            if (SharedPrefUtils.getInstance(PokerTableActivity.this)
                    .getBoolean(getString(R.string.flurry_enabled))) {
                FlurryMessage flurryMessage = new FlurryMessage();

                flurryMessage.setMessageValue("Online");
                flurryMessage.setMessageKey("Online_id");
                flurryMessage.setMessageEvent("Online_play");

                MainApplication.sendClickToFlurry(PokerTableActivity.this, flurryMessage);
            }

            submitScore(mGoogleApiClient, mGoogleApiClient.getContext()
                    .getString(R.string.leaderboard_poker_ranking));
        }

        // The type-7 wait popup is dismissed only when setWaitingRound(true) was called earlier.
        // The type-4 popup below is dismissed at any new round.
        if (mWaitingRound && mCurrentDialog!=null && mCurrentDialog.isShowing()
                && mPopupTypeDisplayed == 7) {
            mWaitingRound = false;
            mCurrentDialog.dismiss();
            mPopupTypeDisplayed = 0;
        }

        // Check, if the current dialog is displayed then close it
        if (mCurrentDialog != null && mCurrentDialog.isShowing()
                && mPopupTypeDisplayed == 4) {
            mCurrentDialog.dismiss();
            mPopupTypeDisplayed = 0;
        }

        // A new round clears the new-player status and resets every fold flag to whether the seat
        // is empty.
        for (Player p : playerlist) {
            p.status = "old";
            foldedPositions[p.position] = p.isNull;
        }
        mIsRoundActive = true;
        // Passing false would show each player's last action. resetPlayerActions right after
        // overwrites those labels with names, so the round starts clean.
        updatePlayerViews(playerlist, false);

        this.resetPlayerActions();

        resetWinnerHand();
        // The scene gets the players and fold flags before the new round's dealer and blinds are
        // applied.
        scene.updatePlayers(playerlist, foldedPositions);
        scene.setNewRound(dealer, small, big, playerlist);
    }

    public void onToogleButtons(Player player, boolean enable, int timeout,
            String buttons) {
        // The action menu and vibration apply only to our turn. The countdown timer below is shown
        // for whichever player is acting.
        if (player.isMe) {
            if (enable) {
                updateSlideMenuButtons(buttons);
                // Vibration uses its own preferences file, read with a default of on, and lasts
                // 500 ms only while the activity is running.
                if (this.getSharedPreferences("PrefsFile", MODE_PRIVATE).getBoolean(
                        "enableVibration", true)) {
                    if (isRunning()) {
                        mVibrator.vibrate(500);
                    }
                }
                updateMenu(true);
            } else {
                updateMenu(false);
            }
        }

        scene.showPlayerTimer(player, timeout);
    }

    /**
     * buttons is a text of allowed actions matched by substring. call is checked before check and
     * raise before bet. For example, fold,check,bet shows Fold, Check and Bet, and a text without
     * fold hides Fold.
     */
    public void updateSlideMenuButtons(String buttons) {
        mBtnFold.setVisibility(View.VISIBLE);
        mBtnCallCheck.setVisibility(View.VISIBLE);
        mBtnRaiseBet.setVisibility(View.VISIBLE);

        if (!buttons.contains("fold")) {
            mBtnFold.setVisibility(View.INVISIBLE);
        }

        if (buttons.contains("call")) {
            mBtnCallCheck.setText(getString(R.string.call));
        } else if (buttons.contains("check")) {
            mBtnCallCheck.setText(getString(R.string.check));
        } else {
            mBtnCallCheck.setVisibility(View.INVISIBLE);
        }

        if (buttons.contains("raise")) {
            mBtnRaiseBet.setText(getString(R.string.raise));
        } else if (buttons.contains("bet")) {
            mBtnRaiseBet.setText(getString(R.string.bet));
        } else {
            mBtnRaiseBet.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows one player's latest action. It disables our menu when the player is us, records folds,
     * shows or hides the bet in front of the seat, and redraws the seat's label. A WINNER or DRAW
     * action also ends the round.
     */
    public void onSetBalloon(Player player, int bet) {
        if (player.isMe) {
            updateMenu(false);
        }
        if (player.hasFolded) {
            foldedPositions[player.position] = true;
        }
        Log.v("SP", "Player: " + player.position + " Stack:" + player.stack);
        // A positive stack is drawn as chips in front of the seat, except for WINNER and DRAW. A
        // zero stack hides them.
        if (player.stack > 0) {
            if (!player.action.equalsIgnoreCase("WINNER")
                    && !player.action.equalsIgnoreCase("DRAW")) {
                scene.showPlayerPot(player.position, player.stack);
            }
        } else {
            scene.hidePlayerPot(player.position);
        }
        scene.hidePlayerTimer();
        updatePlayerView(player, false);
        // Sound choice matches the action with a case-sensitive substring test, unlike the
        // case-insensitive matching used for labels.
        if (player.action.contains("bet")) {
            mGameSoundManager.playBet();
        } else if (player.action.contains("raise")) {
            mGameSoundManager.playRaise();
        } else if (player.action.contains("sidepot")) {
            mGameSoundManager.playAllIn();
        }
        // Known hand names get a localized label and any other non-empty text is shown as sent.
        // The centre pot chips are hidden in every case, since the pot has been awarded.
        if (player.winnerHand.length() != 0) {
            if (player.winnerHand.equals("Royal Flush")) {
                tvWinnerHand.setText(R.string.wh_royal_flush);
            } else if (player.winnerHand.equals("Straight Flush")) {
                tvWinnerHand.setText(R.string.wh_straight_flush);
            } else if (player.winnerHand.equals("Four of a Kind")) {
                tvWinnerHand.setText(R.string.wh_four_kind);
            } else if (player.winnerHand.equals("Full House")) {
                tvWinnerHand.setText(R.string.wh_full_house);
            } else if (player.winnerHand.equals("Flush")) {
                tvWinnerHand.setText(R.string.wh_flush);
            } else if (player.winnerHand.equals("Straight")) {
                tvWinnerHand.setText(R.string.wh_straight);
            } else if (player.winnerHand.equals("Three-Of-A-Kind")) {
                tvWinnerHand.setText(R.string.wh_three_kind);
            } else if (player.winnerHand.equals("Two Pair")) {
                tvWinnerHand.setText(R.string.wh_two_pairs);
            } else if (player.winnerHand.equals("Pair")) {
                tvWinnerHand.setText(R.string.wh_pair);
            } else if (player.winnerHand.equals("High Card")) {
                tvWinnerHand.setText(R.string.wh_high_card);
            } else {
                tvWinnerHand.setText(player.winnerHand);
            }
            for (int i = 0; i < PokerTableScene.MAX_TABLE_CHIPS; i++) {
                scene.hideTableChips(i);
            }
            tvWinnerHand.setVisibility(View.VISIBLE);
        }
        /**
         * Yay! Someone's the winner!
         */
        if (player.action.equalsIgnoreCase("WINNER")
                || player.action.equalsIgnoreCase("DRAW")) {
            // The round is over: the dealer button is hidden and a shuffle sound plays.
            scene.hideDealer();
            mGameSoundManager.playShuffleCards(2);

            // Game is inactive until next round starts
            mIsRoundActive = false;

            // The winner background stays until updatePlayerView sees isWinner and restores the
            // normal one.
            View rl = playerViews[player.position].findViewById(R.id.lytPlayerDetails);
            rl.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.winner_player_background)
            );
            player.isWinner = true;

            // With fewer than two seats occupied, no new round can start, so the waiting popup is
            // requested.
            if (mActivePlayers < 2) {
                mActivitiesController.onSetPopup(R.string.waiting_for_player_popup, MessageData.NO_PLAYERS);
            }
        }
    }

    /**
     * At showdown the cards of every listed player are sent to the scene to be shown.
     */
    public void onShowdown(List<Player> playerlist) {
        for (Player player : playerlist) {
            scene.setPlayerCards(player);
        }
    }

    /**
     * Clears the leaving player's displayed data. Until the next player list arrives, the seat
     * stays on screen folded, with a leaving background and zero money.
     */
    public void onPlayerExit(Player player) {

        // Set player data to default (so his subimage isn't displayed)
        player.money = 0;
        player.action = "";
        player.name = "";
        player.status = "";
        player.gameInfo = "";

        // Don't forget to decrement count of active players
        if (!player.isNull || player.isPlaying)
            mActivePlayers--;

        // We haven't left yet, just "folded"
        if (!player.isNull && player.isPlaying) {
            player.hasFolded = true;

            foldedPositions[player.position] = true;

            PlayerView playerView = playerViews[player.position];

            // Update background for a leaving player view
            View rl = playerView.findViewById(R.id.lytPlayerDetails);
            rl.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.leaving_player_background)
            );

            playerView.setActionText(getString(R.string.player_leaving)); // "Leaving..."
            playerView.setMoney(0);
            // The flag makes the next updatePlayerView for this seat restore the normal background
            // once it is filled again.
            playerView.hasLeaveBackground = true;

            scene.foldPlayerCards(player);
        }

        if (mActivePlayers < 2) {
            mActivitiesController.onSetPopup(R.string.waiting_for_player_popup, MessageData.NO_PLAYERS);
        }
    }

    /**
     * A player joining mid-round only shows the table cards and a wait-for-next-round popup. Seats
     * are redrawn when the next player list arrives.
     */
    public void onNewPlayer() {
        scene.showTableCards();
        mActivitiesController.onSetPopup(R.string.wait_next_round_popup, MessageData.NEW_PLAYER);
    }

    /**
     * Appends one chat line. Messages are ignored until our own player is known, and the chat icon
     * shows an unread marker while the dialog is closed.
     */
    public void sendToChatInterface(String origin, String message, Player[] players) {
        if (mOurPlayer != null) {
            if (!mChatDialog.isShowing()) {
                mChatButton.setImageResource(R.drawable.chat_icon_has_msg);
            }

            @SuppressLint("CutPasteId") EditText chat = (EditText) mChatDialog
                    .findViewById(R.id.edtChatMsg);

            // Any sender containing admin@ is shown under the localized server label.
            if (origin.contains("admin@")) {
                origin = getString(R.string.serverMessage);
            }
            String wholeText = origin + ": " + message + "\n";

            Spannable spannable = new SpannableString(wholeText);
            // The span covers the sender plus the colon. For sender Bob (length 3) it spans 0 to
            // 4, which is Bob:.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, origin.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int color = Color.WHITE;

            // The sender's colour depends on which index in players has the same name, and players
            // is read up to index 5 unless an earlier name matches. A sender matching none stays
            // white.
            if (origin.equals(players[0].name)) {
                color = Color.BLUE;
            } else if (origin.equals(players[1].name)) {
                color = Color.RED;
            } else if (origin.equals(players[2].name)) {
                color = Color.MAGENTA;
            } else if (origin.equals(players[3].name)) {
                color = Color.CYAN;
            } else if (origin.equals(players[4].name)) {
                color = Color.YELLOW;
            } else if (origin.equals(players[5].name)) {
                color = Color.GREEN;
            }
            spannable.setSpan(new ForegroundColorSpan(color), 0, origin.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            chat.append(spannable);
            // Moving the cursor to the end keeps the newest message in view.
            chat.setSelection(chat.getText().length());
        }
    }
}
