/*
 * STAND-IN for the sticker server, which cannot be had here: a small HTTP server on this machine
 * that serves the packs kept in stubs/stickers/<pack id>/ (pack.properties, preview.png,
 * label_001.png ... label_008.png). The app's fixed hosts reach it as the JVM's HTTP proxy
 * (http.proxyHost / http.proxyPort), so no URL in the app changes. Every reply is encrypted as
 * the app's TrippleDesEncryption decrypts it: 3DES under its key, then Base64 text in lines.
 */
package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbetra.android.app.hellokittyphotoplace.util.TrippleDesEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StickerServer {

	static final String LIST_HOST = "http://stickers.example/HelloKittyStickerServer/";
	static final String API_HOST = "http://api.sticker-server.example/HelloKittyStickerServer/";

	private final HttpServer server;
	private final File packs;
	/** The download tokens given out, each for one pack. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	private StickerServer(File packs) throws IOException {
		this.packs = packs;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a free loopback port and makes it the JVM's HTTP proxy. */
	public static StickerServer start(File packs) throws IOException {
		StickerServer s = new StickerServer(packs);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new ConcurrentHashMap<>();
		if (uri.getQuery() != null) {
			for (String pair : uri.getQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		byte[] reply = null;
		if (name.equals("RequestListContentPreview")) {
			reply = list().getBytes(StandardCharsets.UTF_8);
		} else if (name.equals("SendPurchaseContentLog") && pack(query.get("packId")) != null) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, query.get("packId"));
			reply = ("<token>" + token + "</token><url_request>" + API_HOST
					+ "DownloadContent?token=" + token + "</url_request>").getBytes(StandardCharsets.UTF_8);
		} else if (name.equals("DownloadContent") && tokens.containsKey(query.getOrDefault("token", ""))) {
			reply = packXml(tokens.get(query.get("token"))).getBytes(StandardCharsets.UTF_8);
		} else if (path.contains("/image/")) {
			File file = new File(packs, path.substring(path.indexOf("/image/") + 7));
			if (file.getCanonicalPath().startsWith(packs.getCanonicalPath()) && file.isFile())
				reply = Files.readAllBytes(file.toPath());
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = encrypt(reply);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Properties pack(String id) throws IOException {
		if (id == null || !id.matches("\\d+"))
			return null;
		File file = new File(new File(packs, id), "pack.properties");
		if (!file.isFile())
			return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	private String[] packIds() {
		String[] ids = packs.list((dir, n) -> n.matches("\\d+"));
		Arrays.sort(ids);
		return ids;
	}

	private static String image(String id, String file) {
		return LIST_HOST + "image/" + id + "/" + file;
	}

	private String list() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		for (String id : packIds()) {
			Properties p = pack(id);
			xml.append("<item><id>").append(id).append("</id><title>").append(p.getProperty("title"))
					.append("</title><image_preview>").append(image(id, "preview.png"))
					.append("</image_preview><price>").append(p.getProperty("price"))
					.append("</price><free>").append(p.getProperty("free")).append("</free><package>");
			for (int n = 1; n <= 8; n++)
				xml.append("<image>").append(image(id, "label_00" + n + ".png")).append("</image>");
			xml.append("</package></item>");
		}
		return xml.append("</list>").toString();
	}

	private String packXml(String id) throws IOException {
		Properties p = pack(id);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><item><package_id>")
				.append(id).append("</package_id><title>").append(p.getProperty("title"))
				.append("</title><image_preview>").append(image(id, "preview.png"))
				.append("</image_preview><description>").append(p.getProperty("description"))
				.append("</description><package_content>");
		for (int n = 1; n <= 8; n++) {
			String title = "label_00" + n;
			xml.append("<image><name>").append(id).append('_').append(title).append("</name><title>")
					.append(title).append("</title><url>").append(image(id, title + ".png"))
					.append("</url></image>");
		}
		return xml.append("</package_content></item>").toString();
	}

	static byte[] encrypt(byte[] plain) {
		try {
			Cipher cipher = Cipher.getInstance(TrippleDesEncryption.ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
					TrippleDesEncryption.KEY.getBytes(StandardCharsets.US_ASCII), "DESede"));
			return Base64.getMimeEncoder().encode(cipher.doFinal(plain));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
