// Stand-in for the app's servers (app-config.example and media-host.example also over https,
// data-server.example, music-server.example) and for YouTube's hosts (youtube-api.example,
// youtube-web.example, i.ytimg.com): one small HTTP + HTTPS server on 127.0.0.1:80 and :443.
// The app's hosts get the files under <stub.root>/www/<host>/<path>; the YouTube hosts are
// answered by YoutubeStub; a thumbnail is a generated plain image.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static File root;
	static YoutubeStub youtube;

	/**
	 * Starts the server once per JVM (a system property marks it, since every Robolectric sandbox
	 * loads this class again). Folder root from `stub.root` (default "stubs"), keystore from
	 * `stub.keystore` (PKCS12, password changeit); without a keystore only http runs.
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stub.started") != null)
			return;
		root = new File(System.getProperty("stub.root", "stubs"));
		youtube = new YoutubeStub(new File(root, "catalog.json"));
		// Listens on the address the hosts file gives the stand-in hosts (127.0.0.1 in stubs/hosts).
		InetAddress address = InetAddress.getByName("data-server.example");
		final HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", StubServer::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		HttpsServer https = null;
		String keystore = System.getProperty("stub.keystore");
		if (keystore != null) {
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::handle);
			https.setExecutor(http.getExecutor());
		}
		// Started from a daemon thread: the server threads inherit it and never keep the JVM alive.
		final HttpsServer secure = https;
		Thread starter = new Thread(() -> {
			http.start();
			if (secure != null)
				secure.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		System.setProperty("stub.started", "true");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			// A test can hold the answers back (system property stub.hold) to see the app before them.
			while (Boolean.getBoolean("stub.hold"))
				Thread.sleep(20);
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			// A test can make the next N requests of a path fail with 404 (system property stub.fail.<path> = N).
			int fail = Integer.getInteger("stub.fail." + path, 0);
			if (fail > 0) {
				System.setProperty("stub.fail." + path, "" + (fail - 1));
				send(ex, 404, "text/plain", "Failed on purpose".getBytes());
			} else if (host.equals("i.ytimg.com")) {
				send(ex, 200, "image/png", thumbnail(path));
			} else if (host.equals("youtube-api.example") || host.equals("youtube-web.example")) {
				youtube.handle(ex, host, path, query(ex.getRequestURI().getRawQuery()));
			} else {
				File file = new File(root, "www/" + host + path);
				if (file.isFile())
					send(ex, 200, path.endsWith(".xml") ? "text/xml" : "application/octet-stream", Files.readAllBytes(file.toPath()));
				else
					send(ex, 404, "text/plain", "Not found".getBytes());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("[&?]")) {
				int pos = pair.indexOf('=');
				if (pos > 0)
					map.put(pair.substring(0, pos), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
			}
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		// A test can cut the answers of a path short (system property stub.cut.<path>): the whole
		// length is announced and half of it sent, as when the connection drops.
		boolean cut = Boolean.getBoolean("stub.cut." + ex.getRequestURI().getPath());
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body, 0, cut ? body.length / 2 : body.length);
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** A 120x90 PNG of one colour taken from the hash of the path's folder (the video id). */
	static byte[] thumbnail(String path) throws IOException {
		String folder = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : path;
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((folder.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 90; y++)
			for (int x = 0; x < 120; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
