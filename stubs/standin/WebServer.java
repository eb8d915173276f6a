package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the version service and the terms web service (the real ones are not served here),
 * plain HTTP on 127.0.0.1, answering text/plain UTF-8 from the text files in dir:
 * GET /versionmanager/poker/version: version.txt (the latest app version);
 * GET {base}/terms/version, {base}/privacy/version: terms_version.txt, privacy_version.txt;
 * GET {base}/terms?lang=..&app=.., {base}/privacy?lang=..&app=..: terms_<lang>_<app>.txt, else
 * terms_<lang>.txt, else terms.txt (likewise privacy). Any {base} path is accepted (the terms
 * library stand-in's WebServiceUtil.baseUrl uses /termsandconditions). Leading "#" lines of a file
 * are its description and are not served; "{base}" in a text becomes the address of the request's
 * base. put() overrides a file's text for tests.
 */
public final class WebServer {

	/** Folder of the text files, relative to the working directory (the project's). */
	public static volatile String dir = System.getProperty("standin.web.dir", "stubs/standin/web");

	private static final Map<String, String> overrides = new ConcurrentHashMap<String, String>();
	private static HttpServer sServer;

	private WebServer() {
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			sServer.createContext("/", WebServer::handle);
			sServer.start();
		}
		return sServer.getAddress().getPort();
	}

	/** Stops the server and drops every put() override. */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
		overrides.clear();
	}

	/**
	 * Serves text instead of the file's content, e.g. put("version.txt", "2") or
	 * put("terms_version.txt", "2"); null goes back to the file.
	 */
	public static void put(String file, String text) {
		if (text == null) {
			overrides.remove(file);
		} else {
			overrides.put(file, text);
		}
	}

	/** The file's text without its leading "#" lines, or null when there is none. */
	static String text(String file) throws IOException {
		String text = overrides.get(file);
		if (text == null) {
			File f = new File(dir, file);
			if (!f.isFile()) {
				return null;
			}
			text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			while (text.startsWith("#")) {
				int end = text.indexOf('\n');
				text = end < 0 ? "" : text.substring(end + 1);
			}
		}
		return text.trim();
	}

	private static String name(String s) {
		return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "_");
	}

	private static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String body = null;
		if (path.equals("/versionmanager/poker/version")) {
			body = text("version.txt");
		} else if (path.endsWith("/terms/version") || path.endsWith("/privacy/version")) {
			body = text(path.endsWith("/terms/version") ? "terms_version.txt" : "privacy_version.txt");
		} else if (path.endsWith("/terms") || path.endsWith("/privacy")) {
			String kind = path.endsWith("/terms") ? "terms" : "privacy";
			String lang = name(query.get("lang"));
			body = text(kind + "_" + lang + "_" + name(query.get("app")) + ".txt");
			if (body == null) {
				body = text(kind + "_" + lang + ".txt");
			}
			if (body == null) {
				body = text(kind + ".txt");
			}
			if (body != null) {
				body = body.replace("{base}", "http://127.0.0.1:" + x.getLocalAddress().getPort()
						+ path.substring(0, path.lastIndexOf('/')));
			}
		}
		GameServer.log("http " + x.getRequestMethod() + " " + x.getRequestURI() + " -> "
				+ (body == null ? 404 : 200));
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		x.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = x.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
