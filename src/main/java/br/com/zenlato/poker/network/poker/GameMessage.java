/*
 * Builds the pipe-delimited command strings sent to the game server, each one starting with a
 * Messages name. Both builder methods clear and reuse one shared static StringBuilder, then return
 * a new String of its contents, so no text carries over from one call to the next. keepAlive
 * returns the bare message name without touching the builder.
 */
package br.com.zenlato.poker.network.poker;

import br.com.zenlato.poker.pojo.Player;

/**
 * Builds the command strings sent to the game server.
 */
public abstract class GameMessage {
  public MessageData.Messages mMessageType;
  private static StringBuilder messageBuilder = new StringBuilder();

  public GameMessage(MessageData.Messages msgType) {
    this.mMessageType = msgType;
  }

  private static void clearBuilder() {
    if(messageBuilder.length() > 0) {
      messageBuilder.delete(0, messageBuilder.length());
    }
  }

  /**
   * Example: an initialMoney of 1000 gives JOIN_GAME|1|cel|<player.stringfy()>|1000.
   */
  public static String joinGame(Player player, int initialMoney) {
    clearBuilder();
    messageBuilder.append(MessageData.Messages.JOIN_GAME.name())
                  .append(MessageData.FIELD_DELIMITER)
                  .append("1").append(MessageData.FIELD_DELIMITER)
                  .append("cel").append(MessageData.FIELD_DELIMITER)
                  .append(player.stringfy()).append(MessageData.FIELD_DELIMITER)
                  .append(String.valueOf(initialMoney));
    return messageBuilder.toString(); 
  }

 
  public static String playerAction(MessageData.PlayerActions action) {
    clearBuilder();
    messageBuilder.append(MessageData.Messages.PLAYER_ACTION.name())
                  .append(MessageData.FIELD_DELIMITER)
                  .append(action.name().toLowerCase());
    return messageBuilder.toString();
  }

  public static String keepAlive() {
    return MessageData.Messages.keepAlive.name();
  }
  

}
