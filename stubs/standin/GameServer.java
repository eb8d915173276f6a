package standin;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's XMPP server (the real one is not served here): the subset that
 * XMPPConnector speaks (stream, anonymous non-SASL login, room request and invitation, MUC join
 * with the 409 nick conflict, group chat echo, game commands in normal messages, disconnect),
 * with a Table dealing in each room. Listens on 127.0.0.1 only. Reads the socket with Smack's
 * bundled MXParser, not with Smack's provider machinery (one per JVM, shared with the app in tests).
 * Settings are the public static fields; set them before start() or between hands.
 */
public final class GameServer {

	/** The JOIN_GAME version the server accepts; any other gets oldVersion. */
	public static volatile String version = "1";
	/** Bots seated at a table when its first person sits down (0 to 5). */
	public static volatile int bots = 3;
	/** A bot's money when it sits down, and again when it falls below the big blind. */
	public static volatile int botMoney = 1000;
	/** Seed of each table's deck shuffle, so a run can be repeated. */
	public static volatile long seed = 1;
	/** Pause between the end of a hand and the next SETDEALER. */
	public static volatile int handPauseMs = 2000;
	/** A person who does not act within this time is folded (the app's timer shows 13 s for the 0 sent). */
	public static volatile int turnTimeoutMs = 13000;
	/** How long a bot takes to check or call. */
	public static volatile int botDelayMs = 800;
	/** Prints every stanza read and written. */
	public static volatile boolean trace = false;

	static final String HOST = "cpro";
	static final String MUC = "poker.cpro";
	static final String GAME_JID = "poker@pokerlgameservice.cpro";

	/** Guards the sessions, the rooms and every Table. */
	static final Object LOCK = new Object();
	private static final List<Session> sessions = new ArrayList<Session>();
	private static final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private static ServerSocket sServer;
	private static volatile ScheduledExecutorService sTimer;
	private static int sAnonCount;

	private GameServer() {
	}

	/** Starts listening on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		if (sServer != null) {
			return sServer.getLocalPort();
		}
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		sServer = server;
		sTimer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-dealer"));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Session s = new Session(server.accept());
					synchronized (LOCK) {
						sessions.add(s);
					}
					daemon(s, "standin-xmpp-" + s.socket.getPort()).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "standin-accept").start();
		return server.getLocalPort();
	}

	/** Closes the port and every connection, and forgets all rooms. */
	public static synchronized void stop() {
		if (sServer == null) {
			return;
		}
		try {
			sServer.close();
		} catch (IOException e) {
			// ignore
		}
		sTimer.shutdownNow();
		synchronized (LOCK) {
			for (Session s : sessions) {
				s.close();
			}
			sessions.clear();
			tables.clear();
			sAnonCount = 0;
		}
		sServer = null;
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** Runs r under LOCK after delayMs. */
	static void schedule(final Runnable r, int delayMs) {
		try {
			sTimer.schedule(() -> {
				synchronized (LOCK) {
					try {
						r.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, delayMs, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// stopped
		}
	}

	static void log(String s) {
		if (trace) {
			System.out.println("[standin] " + s);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** The first room with a free seat for one more person, making a new one when all are full. */
	private static Table freeTable(Session asker) {
		int people = 6 - Math.max(0, Math.min(5, bots));
		for (Table t : tables.values()) {
			int n = 0;
			for (Session s : sessions) {
				if (s != asker && s.table == t) {
					n++;
				}
			}
			if (n < people && t.freeSeat() >= 0) {
				return t;
			}
		}
		return table("table" + (tables.size() + 1));
	}

	private static Table table(String name) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table(name);
			tables.put(name, t);
		}
		return t;
	}

	/** A stanza read whole: name, attributes, text and children. */
	static final class El {
		String name;
		final Map<String, String> attrs = new HashMap<String, String>();
		final List<El> kids = new ArrayList<El>();
		String text = "";

		static El read(XmlPullParser p) throws Exception {
			El e = new El();
			e.name = p.getName();
			for (int i = 0; i < p.getAttributeCount(); i++) {
				e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
			}
			StringBuilder text = new StringBuilder();
			for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					e.kids.add(read(p));
				} else if (ev == XmlPullParser.TEXT) {
					text.append(p.getText());
				}
			}
			e.text = text.toString();
			return e;
		}

		String a(String name) {
			String v = attrs.get(name);
			return v == null ? "" : v;
		}

		El kid(String name) {
			for (El k : kids) {
				if (k.name.equals(name)) {
					return k;
				}
			}
			return null;
		}
	}

	/** One client connection: its stream, its room (Table) and its nick there. */
	static final class Session implements Runnable {
		final Socket socket;
		private final Writer mOut;
		String jid = "";
		Table table;
		String nick;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		void send(String xml) {
			log("-> " + jid + " " + xml);
			synchronized (mOut) {
				try {
					mOut.write(xml);
					mOut.flush();
				} catch (IOException e) {
					// the client has gone; the reader thread cleans up
				}
			}
		}

		/** A game command as a normal message from the game service. */
		void game(String command) {
			send("<message from=\"" + GAME_JID + "\" to=\"" + esc(jid) + "\"><game xmlns=\"urn:xmpp:game\""
					+ " type=\"poker\"><command>" + esc(command) + "</command></game></message>");
		}

		/** A direct chat message from the server's admin. */
		void adminChat(String body) {
			send("<message from=\"admin@" + HOST + "\" to=\"" + esc(jid) + "\" type=\"chat\"><body>"
					+ esc(body) + "</body></message>");
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// ignore
			}
		}

		@Override
		public void run() {
			try {
				MXParser p = new MXParser();
				p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG && p.getDepth() == 1) {
						send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\""
								+ " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + HOST
								+ "\" id=\"s" + socket.getPort() + "\" version=\"1.0\"><stream:features/>");
					} else if (ev == XmlPullParser.START_TAG) {
						El e = El.read(p);
						log("<- " + jid + " " + e.name + " " + e.attrs);
						synchronized (LOCK) {
							handle(e);
						}
					} else if (ev == XmlPullParser.END_TAG) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				log("connection ended: " + e);
			} finally {
				synchronized (LOCK) {
					leaveRoom();
					sessions.remove(this);
				}
				close();
			}
		}

		private void handle(El e) {
			String type = e.a("type");
			String id = esc(e.a("id"));
			String to = e.a("to");
			if (e.name.equals("iq")) {
				El query = e.kid("query");
				String ns = query == null ? "" : query.a("xmlns");
				if (type.equals("set") && ns.equals("jabber:iq:auth")) {
					jid = "anon" + (++sAnonCount) + "@" + HOST + "/poker";
					send("<iq type=\"result\" id=\"" + id + "\" to=\"" + esc(jid) + "\"/>");
				} else if (type.equals("get") && ns.equals("urn:xmpp:game:iq:poker_roomrequest")) {
					table = freeTable(this);
					send("<iq type=\"result\" id=\"" + id + "\" from=\"poker@" + HOST + "\" to=\""
							+ esc(jid) + "\"/>");
					send("<message from=\"" + table.name + "@" + MUC + "\" to=\"" + esc(jid) + "\"><x"
							+ " xmlns=\"http://jabber.org/protocol/muc#user\"><invite from=\"poker@"
							+ HOST + "\"/></x></message>");
				} else if (type.equals("get") || type.equals("set")) {
					send("<iq type=\"error\" id=\"" + id + "\" to=\"" + esc(jid) + "\"><error"
							+ " type=\"cancel\" code=\"501\"><feature-not-implemented"
							+ " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
				}
			} else if (e.name.equals("presence")) {
				// Unavailable, to the room or to no one (disconnect), leaves the room; initial
				// presence without "to" is ignored.
				if (type.equals("unavailable")) {
					leaveRoom();
				} else if (to.contains("@" + MUC + "/") && type.isEmpty()) {
					joinRoom(to.substring(0, to.indexOf('@')), to.substring(to.indexOf('/') + 1));
				}
			} else if (e.name.equals("message")) {
				El game = e.kid("game");
				El body = e.kid("body");
				if (game != null && game.kid("command") != null) {
					if (table == null) {
						table = freeTable(this);
					}
					table.command(this, game.kid("command").text);
				} else if (type.equals("groupchat") && body != null && nick != null) {
					for (Session s : occupants()) {
						s.send("<message from=\"" + table.name + "@" + MUC + "/" + esc(nick) + "\" to=\""
								+ esc(s.jid) + "\" type=\"groupchat\"><body>" + esc(body.text)
								+ "</body></message>");
					}
				}
			}
		}

		private List<Session> occupants() {
			List<Session> list = new ArrayList<Session>();
			for (Session s : sessions) {
				if (s.table == table && s.nick != null) {
					list.add(s);
				}
			}
			return list;
		}

		private String presence(Table t, String occupant, String extra) {
			return "<presence from=\"" + t.name + "@" + MUC + "/" + esc(occupant) + "\" to=\"" + esc(jid)
					+ "\"" + extra + "><x xmlns=\"http://jabber.org/protocol/muc#user\">";
		}

		private void joinRoom(String room, String newNick) {
			Table t = table(room);
			for (Session s : sessions) {
				if (s != this && s.table == t && newNick.equals(s.nick)) {
					send("<presence from=\"" + room + "@" + MUC + "/" + esc(newNick) + "\" to=\""
							+ esc(jid) + "\" type=\"error\"><error type=\"cancel\" code=\"409\"><conflict"
							+ " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></presence>");
					return;
				}
			}
			if (nick != null) {
				leaveRoom();
			}
			table = t;
			List<Session> others = occupants();
			for (Session s : others) {
				send(presence(t, s.nick, "") + "<item affiliation=\"none\" role=\"participant\"/></x>"
						+ "</presence>");
			}
			nick = newNick;
			send(presence(t, nick, "") + "<item affiliation=\"none\" role=\"participant\"/>"
					+ "<status code=\"110\"/></x></presence>");
			for (Session s : others) {
				s.send(s.presence(t, nick, "") + "<item affiliation=\"none\" role=\"participant\"/></x>"
						+ "</presence>");
			}
		}

		/** Leaves the room and its game, telling the other occupants. */
		private void leaveRoom() {
			if (table == null) {
				return;
			}
			Table t = table;
			if (nick != null) {
				for (Session s : occupants()) {
					if (s != this) {
						s.send(s.presence(t, nick, " type=\"unavailable\"") + "<item affiliation=\"none\""
								+ " role=\"none\"/></x></presence>");
					}
				}
			}
			table = null;
			nick = null;
			t.leave(this);
		}
	}
}
