package br.com.zenlato.poker.network.xmpp.messages;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Gera o XML de acordo com o templete
 * <game type="chat">
 * <command>command-here</command>
 * </game>
 */
public class GameMessage implements PacketExtension {

    /**
     * URI de identificação
     */
    public final static String XMLNS = "urn:xmpp:game";

	/**
	 * This always returns false; no error state is kept.
	 */
	public boolean hasError() {
		return false;
	}

    private Game mGameObject;

    /**
     * Gestão da mensagem
     *
     * @param gameObject
     */
    public GameMessage(Game gameObject) {
        mGameObject = gameObject;
    }

    /**
     * @return o objeto mensagem
     */
    public Game getGame() {

        return mGameObject;

    }

    // Implemented Methods
    @Override
    public String toXML() {

        // With type "chat" and command "fold", this builds <game xmlns="urn:xmpp:game"
        // type="chat"><command>fold</command></game>.
        StringBuilder buf = new StringBuilder();

        //Inicio do TAG XML
        buf.append("<").append(getElementName());

        //Adiciona o atributo, no caso ser for cmd
        buf.append(" xmlns=\"").append(XMLNS).append("\"");
        // The type and the command are escaped for XML; a null is written as the text "null".
        buf.append(" type=\"").append(StringUtils.escapeForXML(mGameObject.getType())).append("\"");

        //Finaliza o <game>
        buf.append(">");

        //<command> - caso seja msg <body> uma string
        buf.append("<command>");
        buf.append(StringUtils.escapeForXML(mGameObject.getCommand()));
        buf.append("</command>");

        //</game>
        buf.append("</").append(getElementName()).append(">");

        return buf.toString();
    }

    /**
     * @return nome o elemento
     */
    @Override
    public String getElementName() {
        return "game";
    }

    /**
     * @return tipo da mensagem
     */
    public String getElementType() {
        // This is the same value that toXML writes as the type attribute.
        return mGameObject.getType();

    }

    /**
     * @return namespace
     */
    @Override
    public String getNamespace() {
        return XMLNS;
    }

}
