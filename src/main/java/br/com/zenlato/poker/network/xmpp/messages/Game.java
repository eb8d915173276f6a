/*
 * Holds the type attribute and command text of a game message; the one-argument constructor leaves
 * the command null until setCommand fills it.
 */
package br.com.zenlato.poker.network.xmpp.messages;

/**
 * Parametros para criação do XML
 * <game type="chat">
 *
 */
public class Game {

    private String mType;
    private String mCommand;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String mCommand) {
        this.mCommand = mCommand;
    }

    public Game(String type, String command) {
        mType = type;
        mCommand = command;
    }

    public Game(String type) {
        mType = type;
    }

}
