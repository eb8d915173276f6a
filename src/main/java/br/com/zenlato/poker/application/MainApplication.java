package br.com.zenlato.poker.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import br.com.zenlato.poker.flurry.FlurryMessage;

/**
 * The application object. Keeps the process-wide instance, so code without a context (such as
 * Player.parseBotName) can still reach the resources.
 */
public class MainApplication extends Application {

	private static final String TAG = MainApplication.class.getSimpleName();

	private static MainApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static MainApplication getInstance() {
		return sInstance;
	}

	/**
	 * Sends the message's event to Flurry, with its key and value as the only parameter.
	 */
	public static void sendClickToFlurry(Context context, FlurryMessage message) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(message.getMessageKey(), message.getMessageValue());

		Log.d(TAG, "Flurry event " + message.getMessageEvent() + " " + params);
		FlurryAgent.logEvent(message.getMessageEvent(), params);
	}
}
