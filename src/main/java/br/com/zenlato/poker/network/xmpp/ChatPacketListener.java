/*
 * Forwards incoming XMPP messages to the connector's listeners as chat. processPacket runs on the
 * connection's packet thread, so it posts a runnable to the connector's handler, and there each
 * listener's onChatReceived gets the sender, the body and the message type name.
 */
package br.com.zenlato.poker.network.xmpp;

import br.com.zenlato.poker.network.NetworkListener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Class to handle incoming Messages
 */
public class ChatPacketListener implements PacketListener {
	
	private XMPPConnector mXmppConnector;

	public ChatPacketListener(XMPPConnector xmppConnector){
		mXmppConnector = xmppConnector;
	}
	
	@Override
	public void processPacket(Packet packet) {

		// Packets that are not Messages are dropped without any notice to listeners.
		if (packet instanceof Message) {
			Message chat = (Message) packet;
		
			// Alert any listener of the connector about the message
			Runnable runOnUI = new Runnable () {
				@Override
				public void run(){
					for (NetworkListener l:mXmppConnector.getmListeners()){
						// can be GROUPCHAT
						l.onChatReceived (	chat.getFrom(),
											chat.getBody(),
											chat.getType().name());
					}
				}
			};
		
			mXmppConnector.getmHandler().post(runOnUI);
		}
	}
}
