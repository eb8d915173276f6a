package br.com.zenlato.poker.table;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.PokerTableActivity;
import br.com.zenlato.poker.network.poker.PokerNetworkConnector;
import br.com.zenlato.poker.pojo.MyPlayer;
import standin.GameServer;

/**
 * What the table tests share: the stand-in servers with short pauses, the way from the home
 * screen (as a guest) to the table, a second person at the table, and resetting it all.
 */
final class TableRun {

	private TableRun() {
	}

	static void startServers() throws IOException {
		GameServer.botDelayMs = 50;
		GameServer.handPauseMs = 300;
		AppHost.startServers();
	}

	static void reset() {
		// Closed before the server goes, so no connection error reaches the next test.
		PokerNetworkConnector connector = PokerNetworkConnector.getInstance();
		if (connector.isConnected()) {
			connector.disconnect();
		}
		connector.destroy();
		AppHost.stopServers();
		GameServer.version = "1";
		GameServer.bots = 3;
		GameServer.seed = 1;
		GameServer.botDelayMs = 800;
		GameServer.handPauseMs = 2000;
		GameServer.turnTimeoutMs = 13000;
		Global.defaultInitialMoney = 200;
		MyPlayer.resetPlayer();
	}

	/** The menu after its splash, on the home screen after "play as guest" (terms agreed before). */
	static MainMenuActivity toHome(AppHost host) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.user_agreed), true).commit();
		MainMenuActivity menu = host.launch(MainMenuActivity.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
		host.run(100);
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(100);
		return menu;
	}

	/** Play online from the home screen, with the lowest stake. */
	static Dialog playOnline(MainMenuActivity menu) {
		menu.findViewById(R.id.multiPlayerButton).performClick();
		Dialog slide = ShadowDialog.getLatestDialog();
		slide.findViewById(R.id.btnOk).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static PokerTableActivity toTable(AppHost host) {
		playOnline(toHome(host));
		return host.runUntil(PokerTableActivity.class, 10000);
	}

	/** Runs the app until the latest dialog shows the given text. */
	static Dialog awaitDialog(AppHost host, String text) {
		host.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.txtMessage) != null
					&& text.equals(((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
		}, "dialog: " + text, 10000);
		return ShadowDialog.getLatestDialog();
	}

	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A second person at the stand-in: raw XMPP on a socket, joining a room by its name. */
	static final class OtherPlayer {
		private static final Pattern RECEIVED = Pattern.compile("<(command|body)>([^<]*)</(command|body)>");
		private final Socket mSocket;
		private final Writer mOut;
		/** Game commands received; group chat bodies as "chat:" + text. */
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

		OtherPlayer(String room, String nick) throws IOException {
			mSocket = new Socket(InetAddress.getLoopbackAddress(), Global.serverPort);
			mOut = new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8");
			final Reader in = new InputStreamReader(mSocket.getInputStream(), "UTF-8");
			Thread reader = new Thread(() -> {
				StringBuilder text = new StringBuilder();
				char[] buffer = new char[4096];
				try {
					for (int n; (n = in.read(buffer)) > 0;) {
						text.append(buffer, 0, n);
						Matcher m = RECEIVED.matcher(text);
						int end = 0;
						while (m.find()) {
							received.add((m.group(1).equals("body") ? "chat:" : "") + m.group(2));
							end = m.end();
						}
						text.delete(0, end);
					}
				} catch (IOException e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			send("<stream:stream to='poker' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " version='1.0'><iq id='a1' type='set'><query xmlns='jabber:iq:auth'/></iq>"
					+ "<presence to='" + room + "@poker.cpro/" + nick + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
		}

		void send(String xml) throws IOException {
			mOut.write(xml);
			mOut.flush();
		}

		void game(String command) throws IOException {
			send("<message to='poker@pokerlgameservice.cpro'><game xmlns='urn:xmpp:game' type='poker'><command>"
					+ command + "</command></game></message>");
		}

		/** Waits (the app's looper stands still meanwhile) for a command starting with prefix. */
		String await(String prefix) throws InterruptedException {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
				String s = received.poll(100, TimeUnit.MILLISECONDS);
				if (s != null && s.startsWith(prefix)) {
					return s;
				}
			}
			fail("not received: " + prefix);
			return null;
		}

		void close() throws IOException {
			mSocket.close();
		}
	}
}
