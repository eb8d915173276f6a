package br.com.zenlato.poker.network.xmpp.messages;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Realiza o parser do GameMessage
 */
public class GameProvider implements PacketExtensionProvider {

	/**
	 * Expects the parser to be on the <game> start tag and reads until the matching </game>. If
	 * the current tag is not game, no Game is created and the message wraps null.
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
	throws Exception {

		Game gameObject = null;
		boolean parsing = true;

		//inicio do elemento <game>
		if ("game".equals(parser.getName())) {

			//busca o atributo type
			String gameType = parser.getAttributeValue(null, "type");
			//cria o objeto de msg com o type
			gameObject = new Game(gameType);
		}

		while (parsing) {
			//le o elemento do packET
			int eventType = parser.next();
			String tagName = parser.getName();

			//faz o parser dos dados do paccket
			switch (eventType) {
			case (XmlPullParser.START_TAG):
				if ("command".equals(tagName)) {
					if (gameObject != null) {
						try {
							// Steps onto the text inside <command>; that text becomes the command.
							parser.next();
							//seta o texto da msg
							gameObject.setCommand(parser.getText());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				break;
			case (XmlPullParser.END_TAG):
				if ("game".equals(tagName)) {
					parsing = false;
				}
				break;
			default:
				break;
			}

		}
		return new GameMessage(gameObject);
	}
}
