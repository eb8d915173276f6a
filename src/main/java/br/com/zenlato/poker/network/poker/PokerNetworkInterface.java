/*
 * Defines the callbacks PokerNetworkConnector calls to push game state to screens. Most are sent
 * through its Handler as parsed messages arrive; connected() is called straight from the network
 * callback.
 */
package br.com.zenlato.poker.network.poker;

import br.com.zenlato.poker.pojo.Player;

import java.util.List;

public interface PokerNetworkInterface {
	public void connected();
	public void onNewPlayer();
	public void disconnected();
	public void errorReceived();
	public void onSetPlayers(List<Player> list);
	public void onToogleButtons(Player player, boolean enableButtons,
			int timeoutSeconds, String buttons);
	public void onSetBalloon(Player player, int bet);
	public void onClearBalloon(int position);
	/**
	 * Positions are seat indexes into the players list, which is the connector's live array.
	 */
	public void onNewRound(int dealerPosition, int smallPosition,
			int bigPosition, List<Player> players);
	public void onSetDealer(int tablePosition);
	public void onPlayerExit(Player player);
	public void onSetTableCard(int index, String card);
	public void onSetPlayerCards(Player player);
	public void onShowdown(List<Player> players);
	public void onSetPots(int[] pots);
	/**
	 * Used for network and disconnect texts; the int overload takes a string resource id.
	 */
	public void onSetPopup(String extra, int errorCode);
	public void onSetPopup(int message_id, int errorCode);
	public void sendToChatInterface(final String clientName,
			final String result, Player[] players);
}
