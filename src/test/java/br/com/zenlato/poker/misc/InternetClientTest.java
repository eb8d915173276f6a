/*
 * Runs InternetClient against a one-connection ServerSocket on loopback and records every listener
 * call as a line of text. The server thread writes zero-terminated messages and records what it
 * reads. The test thread connects, writes and closes, pumping the main looper so the client's
 * callbacks reach the Recorder. Both record lists are copy-on-write because another thread adds to
 * them while the test thread reads them.
 */
package br.com.zenlato.poker.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.zenlato.poker.network.NetworkListener;
import br.com.zenlato.poker.network.sockets.InternetClient;

/**
 * The socket client against a small server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetClientTest {

	private final List<String> mEvents = new CopyOnWriteArrayList<String>();
	private final List<String> mServerLines = new CopyOnWriteArrayList<String>();
	private ServerSocket mServer;
	private InternetClient mClient = new InternetClient();

	@After
	public void tearDown() throws IOException {
		mClient.close();
		mServer.close();
	}

	@Test
	public void clientConnectsReceivesMessagesWritesAndReportsTheEndOfTheStream() throws Exception {
		// The server greets, answers the client's line and hangs up.
		final String host = serve("hello\0", "table 1\0");
		connect();

		mClient.write("join");

		// Four events: connected, both messages with the zero byte stripped, and the disconnect
		// when the server closes.
		waitFor(4);
		assertEquals(Arrays.asList("connected " + host, "data " + host + " hello", "data " + host + " table 1",
				"disconnected " + host + " connection_terminated"), mEvents);
		assertEquals(Arrays.asList("join"), mServerLines);
	}

	@Test
	public void closeEndsTheConnectionAndARefusedOneReportsAnError() throws Exception {
		final String host = serve();
		connect();

		mClient.close();

		waitFor(2);
		// The reader meets the end of the stream or the closed socket, whichever comes first.
		assertTrue(mEvents.get(1), mEvents.get(1).startsWith("disconnected " + host + " "));
		assertEquals(2, mEvents.size());
		assertFalse(mClient.isConnected());
		assertTrue(mClient.isEnding());
		waitForServer();
		assertEquals(Arrays.asList("end"), mServerLines);

		mEvents.clear();
		mServer.close();
		InternetClient refused = new InternetClient();
		refused.addNetworkListener(new Recorder());
		// Port 0 is refused at once with false; a real but closed port returns true, and the
		// failure arrives later as an error event.
		assertFalse(refused.connect("127.0.0.1", 0));
		assertTrue(refused.connect("127.0.0.1", mServer.getLocalPort()));
		waitFor(1);
		assertTrue(mEvents.get(0), mEvents.get(0).startsWith("error ") && mEvents.get(0).contains(" Connection error: "));
	}

	/**
	 * Starts a one-connection server that sends the first message, reads a line (or the end of
	 * the stream, recorded as "end"), sends the rest and closes. Returns the address the client
	 * will report.
	 */
	private String serve(final String... messages) throws IOException {
		// Port 0 picks a free port; backlog 1 and the loopback bind serve this one client.
		mServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			@Override
			public void run() {
				try {
					Socket socket = mServer.accept();
					OutputStream out = socket.getOutputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (int i = 0; i < messages.length; i++) {
						out.write(messages[i].getBytes("UTF-8"));
						out.flush();
						// The server waits for the client's line only after the first message, so
						// later messages go out after the client has written.
						if (i == 0) {
							String line = in.readLine();
							mServerLines.add(line == null ? "end" : line);
						}
					}
					// With no messages, the server only waits for a line or the end of the stream,
					// which is what close produces.
					if (messages.length == 0) {
						String line = in.readLine();
						mServerLines.add(line == null ? "end" : line);
					}
					socket.close();
				} catch (IOException e) {
					mServerLines.add(e.toString());
				}
			}
		}.start();
		// The client is expected to report its host in this form: a slash, then the address and
		// port.
		return "/127.0.0.1:" + mServer.getLocalPort();
	}

	private void connect() throws InterruptedException {
		mClient.addNetworkListener(new Recorder());
		assertTrue(mClient.connect("127.0.0.1", mServer.getLocalPort()));
		waitFor(1);
	}

	/** Runs the main looper, which the client posts its news to, until count events came. */
	private void waitFor(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		// Polls for up to 3 seconds, idling the main looper each time so posted callbacks run.
		while (mEvents.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last wait and idle let any extra event arrive, so size checks after this can catch one
		// too many.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForServer() throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		// There is no looper to idle here, because the server thread adds its line directly.
		while (mServerLines.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private class Recorder implements NetworkListener {
		public void onConnected(String host) {
			mEvents.add("connected " + host);
		}

		public void onDataReceived(String host, String data) {
			mEvents.add("data " + host + " " + data);
		}

		public void onDisconnected(String host, String message, boolean clientInitiated) {
			mEvents.add("disconnected " + host + " " + message);
		}

		public void onErrorReceived(String host, String message, boolean fatal) {
			mEvents.add("error " + host + " " + message);
		}

		public void onChatReceived(String from, String msg, String chatType) {
		}
	}
}
