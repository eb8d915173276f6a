package br.com.zenlato.poker.network;

/**
 * Interface for listeners notified of network events.
 */
public interface NetworkListener {
  /** Handle incoming data. **/
  void onDataReceived(String host, String data);
  
  /** Handle any errors received during network communication. **/
  void onErrorReceived(String host, String message, boolean fatal);
  
  /** Notification about a successful connection. **/
  void onConnected(String host);
  
  /** Notification about a disconnection. **/
  void onDisconnected(String host, String message, boolean clientInitiated);

  /**
   * Notification about a chat message received over the connection: its sender, text and
   * message type.
   */
  void onChatReceived(String from, String msg, String chatType);
}
