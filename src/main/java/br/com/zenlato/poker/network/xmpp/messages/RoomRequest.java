package br.com.zenlato.poker.network.xmpp.messages;

import org.jivesoftware.smack.packet.IQ;

/**
 * Mensagem para solicitar o JID da service mensagemagem
 */
public class RoomRequest extends IQ {

    /**
     * Namespace XMLNS para as messagemagens do jogo
     */
    public static final String XMLNS = "urn:xmpp:game:iq:poker_roomrequest";

    /**
     * Cria a Mensagem
     * <iq to="server.example" id="..." type="get">
     * <query xmlns="urn:xmpp:game:iq:poker_roomrequest"/>
     * </iq>
     */
    @Override
    public String getChildElementXML() {
        // Only the child element is built here; the enclosing <iq> with to, id and type comes from
        // the IQ base class.
        StringBuilder buf = new StringBuilder();

        //inicio do elemento
        buf.append("<query xmlns=\"").append(XMLNS).append("\"/>");

        return buf.toString();
    }

}
