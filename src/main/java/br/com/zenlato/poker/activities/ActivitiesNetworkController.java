/*
 * Routes events from the poker network connector to whichever PokerActivity is current. The single
 * instance registers itself as a connector listener when getInstance first creates it, and
 * activities call setCurrentActivity so callbacks reach them. Most game callbacks are forwarded
 * only when the current activity is a PokerTableActivity and are dropped otherwise. It also drives
 * joining: connect stores the buy-in, connected saves it and opens the table screen, and release
 * sends the join-game message with that amount. Popup callbacks turn server codes into dialogs and
 * numeric popup types passed to displayDialog.
 */
package br.com.zenlato.poker.activities;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.network.poker.GameMessage;
import br.com.zenlato.poker.network.poker.MessageData;
import br.com.zenlato.poker.network.poker.PokerNetworkConnector;
import br.com.zenlato.poker.network.poker.PokerNetworkInterface;
import br.com.zenlato.poker.pojo.Avatar;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.pojo.Player;

import java.util.List;

public class ActivitiesNetworkController implements PokerNetworkInterface{

    public static String TAG = ActivitiesNetworkController.class.getSimpleName();
    private static ActivitiesNetworkController activitiesController;

    /**
     * Callbacks such as connected, release and both onSetPopup methods use this without a null
     * check, so it must be set before the connector reports those events.
     */
    private PokerActivity mCurrentActivity;
    /**
     * Buy-in from connect; connected saves it and passes it to the table screen, and release sends
     * it in the join message.
     */
    private int mInitialMoney;
    private Avatar mAvatar;

    public static ActivitiesNetworkController getInstance(){

        if(activitiesController == null)
            activitiesController = new ActivitiesNetworkController();

        return activitiesController;
    }

    /**
     * Private, so getInstance is the only way to get an instance, and the listener is registered
     * once per instance.
     */
    private ActivitiesNetworkController(){
        PokerNetworkConnector.getInstance().addListener(this);
    }

    public void setCurrentActivity(PokerActivity activity){
        mCurrentActivity = activity;
    }

    public PokerActivity getCurrentActivity(){
        return mCurrentActivity;
    }

    /**
     * The amount is stored first because the connected callback needs it when the connector
     * reports success.
     */
    public void connect(int initialMoney){
        mInitialMoney = initialMoney;
        PokerNetworkConnector.getInstance().connect();
    }

    /**
     * Disconnects only when currently connected, but destroys the connector in every case.
     */
    public void disconnect(){

        if(PokerNetworkConnector.getInstance().isConnected())
            PokerNetworkConnector.getInstance().disconnect();
        PokerNetworkConnector.getInstance().destroy();
    }

    @Override
    public void connected() {
        // The preference key is the player name with spaces removed plus "_key", so name "Big
        // Blind" gives "BigBlind_key".
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(mCurrentActivity);
        String keyPlayer = MyPlayer.getInstance().name.replace(" ","")+"_key";
        // After saving, the current activity is cast to MainMenuActivity, so this callback
        // requires the main menu to be current; the menu is told before the table screen starts
        // with the buy-in as an int EXTRA_TEXT extra.
        sPrefs.edit().putInt(keyPlayer,mInitialMoney).apply();
        ((MainMenuActivity)mCurrentActivity).connected();
        Intent intent = new Intent(mCurrentActivity, PokerTableActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, mInitialMoney);

        // The slide transition uses ActivityOptions, which needs Jelly Bean; older versions start
        // the table screen without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(mCurrentActivity, R.anim.slide_in_from_right,R.anim.slide_out_to_left).toBundle();
            mCurrentActivity.startActivity(intent, bndlanimation);

        } else {
            mCurrentActivity.startActivity(intent);
        }
    }

    @Override
    public void disconnected(){
    }

    /**
     * Builds the joining Player from the avatar stored in the PREFS_NAME preferences and
     * Global.username, then sends a join-game message carrying the stored buy-in. The message is
     * built once for the log and again for sending.
     */
    public void release(){
        SharedPreferences avatarPref = mCurrentActivity.getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE);
        mAvatar = Avatar.loadFromSharedPreference(avatarPref);
        Player player = new Player(Global.username, mAvatar);
        Log.d(TAG, "Message: " + GameMessage.joinGame(player, mInitialMoney));
        PokerNetworkConnector.getInstance().send(GameMessage.joinGame(player, mInitialMoney));
    }

    @Override
    public void errorReceived(){

    }

    @Override
    public void onNewPlayer(){
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onNewPlayer();
    }

    /**
     * Turns a server code into a dialog and popup type, only while the activity is running.
     * popupCode starts at 1, meaning unset, and the grouped cases fall through: NO_ROOM_ERROR sets
     * 4 and the later checks keep it, GENERAL_POPUP sets 6 and OLD_VERSION_ERROR alone sets 5, and
     * all three share one alert.
     */
    @Override
    public void onSetPopup(int message_id, int code){
        boolean displayPopup = false;
        int popupCode = 1;
        Dialog dialog = null;

        if(mCurrentActivity.isRunning()){

            // Cases fall through on purpose; popupCode keeps the first type set
            switch (code) {

                case MessageData.NO_ROOM_ERROR:
                    popupCode = 4;

                case MessageData.GENERAL_POPUP:
                    if (popupCode == 1) {
                        popupCode = 6;
                    }

                case MessageData.OLD_VERSION_ERROR:
                    if (popupCode == 1) {
                        popupCode = 5;
                    }
                    // canFinish is false here, so cancel only closes the popup and the activity
                    // stays open.
                    dialog = Global.getAlertDialog(mCurrentActivity, false , true , false, mCurrentActivity.getString(message_id));
                    displayPopup = true;

                    break;

                case MessageData.NEW_PLAYER:
                    // Low-opacity popup whose cancel button shows the watch label; unlike the
                    // others it is cancelable, the table is put into its waiting-round state, and
                    // the type is 7.
                    dialog = Global.getAlertDialog(mCurrentActivity, false, true, true, mCurrentActivity.getString(message_id), mCurrentActivity.getString(R.string.watch_popup));
                    dialog.setCancelable(true);

                    if (mCurrentActivity instanceof PokerTableActivity) {
                        ((PokerTableActivity) mCurrentActivity).setWaitingRound(true);
                    }

                    displayPopup = true;
                    popupCode = 7;

                    break;

                case MessageData.DISCONNECTED:
                    disconnect();

                    // Falls into NETWORK_ERROR and GAME_OVER. The later checks replace only the initial 1,
                    // so 91 is kept.
                    popupCode = 91;
                // Entered directly or by falling through from DISCONNECTED, so on that path
                // disconnect runs a second time; 93 is set only on direct entry.
                case MessageData.NETWORK_ERROR:
                    disconnect();

                    if (popupCode == 1)
                        popupCode = 93;


                // canFinish is true, so cancel finishes the activity; on the table screen its
                // label reads leave table. GAME_OVER reached directly gets type 92.
                case MessageData.GAME_OVER:
                    if(mCurrentActivity instanceof PokerTableActivity){
                        dialog = Global.getAlertDialog(mCurrentActivity, true, true, false, mCurrentActivity.getString(message_id), mCurrentActivity.getString(R.string.leave_table));
                    }
                    else {
                        dialog = Global.getAlertDialog(mCurrentActivity, true, true, false, mCurrentActivity.getString(message_id));
                    }

                    displayPopup = true;

                    if (popupCode == 1) {
                        popupCode = 92;
                    }

                    break;

                // Low-opacity finishing alert with the leave-table label, sharing popup type 4
                // with NO_ROOM_ERROR.
                case MessageData.NO_PLAYERS:
                    dialog = Global.getAlertDialog(mCurrentActivity, true, true, true, mCurrentActivity.getString(message_id), mCurrentActivity.getString(R.string.leave_table));
                    displayPopup = true;
                    popupCode = 4;
                    break;
            }

            // Codes without a case leave displayPopup false, so nothing is shown.
            if(displayPopup){ // Display Popup

                mCurrentActivity.displayDialog(dialog, popupCode);
            }
        }
    }

    /**
     * Handles a lost connection with a text message: any code other than NETWORK_ERROR swaps the
     * message for the connection-terminated text and uses type 91, while NETWORK_ERROR keeps the
     * given text and uses 93. On the table cancel finishes the activity; elsewhere it only closes
     * and the main menu is told of the disconnect. The connection is torn down before the dialog
     * is shown.
     */
    @Override
    public void onSetPopup(String message, int code) {

        if (mCurrentActivity.mIsRunning) {

            Dialog dialog;
            if (code != MessageData.NETWORK_ERROR) {
                message = mCurrentActivity.getString(R.string.connection_terminated);
            }

            if (mCurrentActivity instanceof PokerTableActivity) {
                dialog = Global.getAlertDialog(mCurrentActivity, true, true, false, message, mCurrentActivity.getString(R.string.leave_table));
            } else {
                dialog = Global.getAlertDialog(mCurrentActivity, false, true, false, message);
                ((MainMenuActivity) mCurrentActivity).onDisconnect();
            }

            disconnect();

            mCurrentActivity.displayDialog(dialog, (code != MessageData.NETWORK_ERROR) ? 91 : 93);
        }
    }

    @Override
    public void onSetPlayers(List<Player> players){
        Log.d(TAG, "Entrou onSetPlayers.. activity atual: " + mCurrentActivity);
        // Off the table screen the player list is only logged, not kept.
        if (mCurrentActivity instanceof PokerTableActivity) {
            ((PokerTableActivity)mCurrentActivity).updatePlayerList(players);
        } else {
            Log.d(TAG, "Entrou no MainMenuActiviy: " + mCurrentActivity);
        }
    }


    @Override
    public void onSetPlayerCards(Player player){
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onSetPlayerCards(player);
    }


    @Override
    public void onSetTableCard(int cardPosition, String card) {
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onSetTableCard(cardPosition, card);
    }

    @Override
    public void onSetPots(int[] pots) {
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onSetPots(pots);
    }

    @Override
    public void onNewRound(int dealer, int small, int big , List<Player> players){
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onNewRound(dealer, small, big, players);
    }

    @Override
    public void onToogleButtons(Player player, boolean enable, int timeout, String highestCall){
        // player = the player who's playing
        // enable = if is enabled or not.

        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onToogleButtons(player, enable, timeout, highestCall);
    }

    @Override
    public void onSetBalloon(Player player, int bet){

        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onSetBalloon(player, bet);
    }

    @Override
    public void onClearBalloon(int index){

        // Only index -1 is handled, making the table recheck player cards; every other index is
        // ignored here.
        if(index == -1){
            if (mCurrentActivity instanceof PokerTableActivity)
                ((PokerTableActivity)mCurrentActivity).checkPlayerCards();
        }
    }

    @Override
    public void onPlayerExit(Player player){
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onPlayerExit(player);
    }

    @Override
    public void onSetDealer(int position) {
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onSetDealer(position);
    }

    @Override
    public void onShowdown(List<Player> players){

        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity)mCurrentActivity).onShowdown(players);
    }

    @Override
    public void sendToChatInterface(String sender, String message, Player[] players) {
        if (mCurrentActivity instanceof PokerTableActivity)
            ((PokerTableActivity) mCurrentActivity).sendToChatInterface(sender, message, players);
    }
}
