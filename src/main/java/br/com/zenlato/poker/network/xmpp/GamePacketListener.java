/*
 * Turns incoming messages that carry the game extension into data events. It reads the extension
 * registered under element "game" and namespace "urn:xmpp:game", then posts to the connector's
 * handler so each listener's onDataReceived gets the game command.
 */
package br.com.zenlato.poker.network.xmpp;

import br.com.zenlato.poker.network.NetworkListener;
import br.com.zenlato.poker.network.xmpp.messages.GameMessage;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Class to handle Incoming packets with Game extensions only.
 */
public class GamePacketListener implements PacketListener {

	private XMPPConnector mXmppConnector;
	
	public GamePacketListener(XMPPConnector xmppConnector){
		mXmppConnector = xmppConnector;
	}
	
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			GameMessage message = (GameMessage) packet.getExtension("game", "urn:xmpp:game");
			
			// Messages without that extension yield null here and are ignored.
			if(message != null) {
				Runnable runOnUI = new Runnable() {
					
					@Override
					public void run() {
						for (NetworkListener l:mXmppConnector.getmListeners()){
							//FIXME: get the remote User
							l.onDataReceived("player", message.getGame().getCommand());
						}
					}
				};
				mXmppConnector.getmHandler().post(runOnUI);
				
			}			
		}				
	}
}
