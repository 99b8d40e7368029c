// Stand-in for the app's backend server (the real one can't be had): a small JDK HttpServer on
// 127.0.0.1, HTTP on port 80 and HTTPS on 443 (key: target/stubs-tls/keystore.jks, made by
// android-build.sh). The hosts in stubs/hosts all point here; the host is ignored and each request
// is answered by the last segment of its path (Api.java). Stored uploads are served under
// /uploads/NAME, the gift and default-user placeholder pictures under /images/NAME.
// Stand-in-only URL: POST /stub-mark-paid (user_id, item) marks one purchase paid.
// plainCalls names the calls that came over plain HTTP since the last reset.
// Tests: Backend.start() once per JVM, Backend.reset() between tests. Alone: main (see README).
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	static final String KEYSTORE = System.getProperty("stubs.keystore", "target/stubs-tls/keystore.jks");
	static final char[] PASSWORD = "changeit".toCharArray();

	private static HttpServer http;
	private static HttpsServer https;
	private static Api api;

	public static final Set<String> plainCalls = ConcurrentHashMap.newKeySet();

	/** One uploaded file of a multipart request. */
	static class Upload {
		String filename;
		byte[] bytes;
	}

	/** Starts the stand-in once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		api = new Api();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {plain, secure}) {
			server.createContext("/", Backend::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		http = plain;
		https = secure;
	}

	/** Forgets every user, post, upload and payment mark; the gift catalogue is read again. */
	public static synchronized void reset() throws Exception {
		api = new Api();
		plainCalls.clear();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443 (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/uploads/")) {
				byte[] bytes;
				synchronized (Backend.class) {
					bytes = api.uploads.get(name);
				}
				send(exchange, bytes == null ? 404 : 200, type(name), bytes == null ? new byte[0] : bytes);
				return;
			}
			if (path.startsWith("/images/")) {
				byte[] bytes = image(name);
				send(exchange, bytes == null ? 404 : 200, "image/png", bytes == null ? new byte[0] : bytes);
				return;
			}
			if (!(exchange instanceof HttpsExchange)) {
				plainCalls.add(name);
			}
			Map<String, String> fields = new HashMap<>();
			Map<String, Upload> files = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, fields);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, fields, files);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), charset(contentType), fields);
			}
			JsonObject reply;
			synchronized (Backend.class) {
				reply = api.call(name, fields, files);
			}
			if (reply == null) {
				send(exchange, 404, "application/json; charset=utf-8",
						"{\"response\":false,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String json = new GsonBuilder().disableHtmlEscaping().create().toJson(reply);
			send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Charset charset(String contentType) {
		Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE)
				.matcher(contentType == null ? "" : contentType);
		try {
			return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	/** application/x-www-form-urlencoded (also the query string); the body is given byte for byte. */
	private static void parseForm(String raw, Charset charset, Map<String, String> fields) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	/** multipart/form-data: text parts into fields, parts with a file name into files. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
			Map<String, Upload> files) {
		Matcher boundary = Pattern.compile("boundary=\"?([^;\"]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
		if (!boundary.find()) {
			return;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delimiter = "--" + boundary.group(1);
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, start);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
			Matcher type = Pattern.compile("Content-Type:([^\r\n]*)", Pattern.CASE_INSENSITIVE).matcher(headers);
			if (name.find()) {
				if (filename.find()) {
					Upload upload = new Upload();
					upload.filename = filename.group(1);
					upload.bytes = content;
					files.put(name.group(1), upload);
				} else {
					Charset cs = type.find() ? charset(type.group(1)) : StandardCharsets.UTF_8;
					fields.put(name.group(1), new String(content, cs));
				}
			}
			pos = next + 2;
		}
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".webp")) return "image/webp";
		return "image/jpeg";
	}

	/** Placeholder pictures: each gift in its seed colour, and the picture of a user without photos. */
	private static byte[] image(String name) throws IOException {
		String color;
		synchronized (Backend.class) {
			color = name.equals("default-user.png") ? "bdbdbd" : api.giftColors.get(name);
		}
		return color == null ? null : png(64, 64, color);
	}

	/** A solid rectangle as PNG bytes (8-bit RGB). */
	static byte[] png(int w, int h, String hex) throws IOException {
		byte[] rgb = {(byte) Integer.parseInt(hex.substring(0, 2), 16), (byte) Integer.parseInt(hex.substring(2, 4), 16),
				(byte) Integer.parseInt(hex.substring(4, 6), 16)};
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat)) {
			deflater.write(raw.toByteArray());
		}
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
