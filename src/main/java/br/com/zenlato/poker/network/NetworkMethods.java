package br.com.zenlato.poker.network;

/**
 * Interface that defines all exposed networking methods.
 */
public interface NetworkMethods {
  /** Add listener to be notified of network events. **/
  void addNetworkListener(NetworkListener listener);

  /** Remove listener instance from being notified. **/
  void removeNetworkListener(NetworkListener listener);

  /** Connect to the specified host and port. **/
  boolean connect(String host, int port);

  /** Determines whether the connection is open. **/
  boolean isConnected();

  /** Closes the connection. **/
  void close();

  /** Sends a message to the server. **/
  void write(String msg);

  /**
   * Reports whether the connection is ending, separate from isConnected.
   */
  boolean isEnding();
  
  /**
   * Sends a chat message, separate from the game commands sent through write.
   */
  public void writeChat(String msg);
}
