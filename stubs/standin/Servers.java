package standin;

/**
 * Starts the stand-in servers for manual runs, on 127.0.0.1 only: the game server (GameServer,
 * XMPP + dealer) and the version and terms web services (WebServer). From the project folder:
 * java -cp target/classes:smack-3.2.1.jar standin.Servers
 * System properties: standin.gamePort (18115), standin.webPort (15000), standin.web.dir,
 * standin.version, standin.bots, standin.botMoney, standin.seed, standin.handPauseMs,
 * standin.turnTimeoutMs, standin.botDelayMs. Tests call GameServer.start(0) / WebServer.start(0)
 * in-process instead, and stop() both.
 */
public final class Servers {

	private Servers() {
	}

	public static void main(String[] args) throws Exception {
		GameServer.trace = true;
		GameServer.version = System.getProperty("standin.version", GameServer.version);
		GameServer.bots = Integer.getInteger("standin.bots", GameServer.bots);
		GameServer.botMoney = Integer.getInteger("standin.botMoney", GameServer.botMoney);
		GameServer.seed = Long.getLong("standin.seed", GameServer.seed);
		GameServer.handPauseMs = Integer.getInteger("standin.handPauseMs", GameServer.handPauseMs);
		GameServer.turnTimeoutMs = Integer.getInteger("standin.turnTimeoutMs", GameServer.turnTimeoutMs);
		GameServer.botDelayMs = Integer.getInteger("standin.botDelayMs", GameServer.botDelayMs);
		int game = GameServer.start(Integer.getInteger("standin.gamePort", 18115));
		int web = WebServer.start(Integer.getInteger("standin.webPort", 15000));
		System.out.println("game server on 127.0.0.1:" + game + ", web services on http://127.0.0.1:"
				+ web + " (files in " + WebServer.dir + ")");
		Thread.sleep(Long.MAX_VALUE);
	}
}
