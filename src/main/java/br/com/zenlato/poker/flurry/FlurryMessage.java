package br.com.zenlato.poker.flurry;

/**
 * One analytics event: its name, and the key and value sent with it.
 */
public class FlurryMessage {

	private String mMessageEvent;
	private String mMessageKey;
	private String mMessageValue;

	public String getMessageEvent() {
		return mMessageEvent;
	}

	public void setMessageEvent(String messageEvent) {
		mMessageEvent = messageEvent;
	}

	public String getMessageKey() {
		return mMessageKey;
	}

	public void setMessageKey(String messageKey) {
		mMessageKey = messageKey;
	}

	public String getMessageValue() {
		return mMessageValue;
	}

	public void setMessageValue(String messageValue) {
		mMessageValue = messageValue;
	}
}
