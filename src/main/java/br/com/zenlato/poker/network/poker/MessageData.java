/*
 * Holds the wire constants shared by message building and parsing: field delimiters, numeric event
 * codes, literal tokens, and enums whose name() values are used directly as message tokens, as
 * GameMessage does with Messages and PlayerActions.
 */
package br.com.zenlato.poker.network.poker;

/**
 * Constants, Enums and such used for message parsing and processing
 */
public abstract class MessageData {
  public static final String FIELD_DELIMITER = "|";
  /**
   * Regex form of FIELD_DELIMITER for String.split. An unescaped | would be read as an empty
   * alternation and split the text between every character.
   */
  public static final String FIELD_DELIMITER_SPLITTER = "\\|";
  public static final String AVATAR_DELIMITER = "/";
  public static final String AVATAR_SEPARATOR = ",";
 
  /**
   * Distinct integer codes from 1 to 9, one for each event kind.
   */
  public static final int NO_ROOM_ERROR = 1;
  public static final int OLD_VERSION_ERROR = 2;
  public static final int NEW_PLAYER = 3;
  public static final int WINNER_DRAW = 4;
  public static final int GAME_OVER = 5; 
  public static final int NETWORK_ERROR = 6;
  public static final int GENERAL_POPUP = 7;
  public static final int DISCONNECTED = 8;
  public static final int NO_PLAYERS = 9;

  public static final String YES = "YES";
  public static final String NO  = "NO";
  public static final String WINNER = "WINNER";
  public static final String DRAW = "DRAW";
  public static final String NEWPLAYER = "new";
  public static final String OLDPLAYER = "old";
  
  /**
   * Enum that identifies known message types.
   */
  public static enum Messages {
    JOIN_GAME,
    PLAYER_ACTION,
    /**
     * Lower-case constants keep their case because name() is sent as it stands, so this one goes
     * out exactly as keepAlive.
     */
    keepAlive,
    NEWGAMERESP,
    NOROOM,
    PLAYERCARDS,
    FLOPCARDS,
    TURNCARD,
    RIVERCARD,
    SETDEALER,
    ENABLEPLAYERBUTTONS,
    SETBALLOON,
    CLEARBALLOON,
    SHOWDOWN,
    NEWPLAYER,
    playerExit,
    setDealer2,
    leave;
    
  };

  public static enum ErrorMessages {
    noRoom,
    oldVersion;
  };

  public static enum ButtonDisplay {
    enableBtns,
    disableBtns;
  };

  public static enum PlayerActions {
    FOLD,
    RAISE,
    CALL,
    CHECK,
    BET;
  };
  
}
