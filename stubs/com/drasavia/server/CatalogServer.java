package com.drasavia.server;

import com.drasavia.util.BigIntCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the catalog server the app calls (CatalogSyncService, PromoCodeTask, UpdateTask): a
 * small HTTP server on 127.0.0.1 serving the files of a data folder. Data files hold one JSON object
 * a line and go out encoded line by line with the app's BigIntCodec; every 200 carries a
 * Last-Modified header (the file's time); unknown names get a 404 without it. POSTs to /promo and
 * /update, and the quote form's POST to /quote (pages/quote.html, with the photo in its body), are
 * answered 200 and kept (getPosts, and printed).
 *
 *   GET  /catalog/<enc("world")>/<enc(name)><suffix>  world/<name>.jsonl
 *   GET  /showcase/<enc(tag)><suffix>                  showcase/<tag>.jsonl
 *   GET  /catimg/<n>.png  /scimg/<n>.jpg  /alpha/<n>.png  /pages/<n>   the file as it is
 *
 * Start: main([port [dataFolder]]), default 8765 and stubs/catalog-server-data; tests: start(port, dir).
 */
public class CatalogServer implements HttpHandler {

	public static final int DEFAULT_PORT = 8765;
	public static final String DEFAULT_DATA = "stubs/catalog-server-data";

	private final HttpServer server;
	private final File dataDir;
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	public CatalogServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static CatalogServer start(int port, File dataDir) throws IOException {
		CatalogServer catalogServer = new CatalogServer(port, dataDir);
		catalogServer.server.start();
		return catalogServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** The received posts, "promo?<query>", "update?<query>" or "quote <body>", oldest first. */
	public List<String> getPosts() {
		return posts;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
		start(port, dir);
		System.out.println("Catalog server on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
			String method = exchange.getRequestMethod();
			if ("POST".equals(method) && parts.length == 1
					&& (parts[0].equals("promo") || parts[0].equals("update") || parts[0].equals("quote"))) {
				String query = exchange.getRequestURI().getRawQuery();
				String post = query == null ? parts[0] : parts[0] + "?" + query;
				System.out.println("POST " + post);
				if (parts[0].equals("quote")) {
					post += " " + new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
				}
				posts.add(post);
				send(exchange, 200, new byte[0], null);
				return;
			}
			File file = null;
			boolean dataFile = false;
			if ("GET".equals(method)) {
				if (parts.length == 3 && parts[0].equals("catalog")
						&& parts[1].equals(BigIntCodec.encode("world"))) {
					file = findDataFile(new File(dataDir, "world"), parts[2]);
					dataFile = true;
				} else if (parts.length == 2 && parts[0].equals("showcase")) {
					file = findDataFile(new File(dataDir, "showcase"), parts[1]);
					dataFile = true;
				} else if (parts.length == 2 && (parts[0].equals("catimg") || parts[0].equals("scimg")
						|| parts[0].equals("alpha") || parts[0].equals("pages"))) {
					file = new File(new File(dataDir, parts[0]), parts[1]);
				}
			}
			if (file != null && file.isFile()) {
				byte[] body = dataFile ? encodeLines(file) : Files.readAllBytes(file.toPath());
				send(exchange, 200, body, file.lastModified());
			} else {
				send(exchange, 404, "Not found".getBytes(), null);
			}
		} finally {
			exchange.close();
		}
	}

	/** The <name>.jsonl whose encoded name is the segment up to its first dot (the URL suffix). */
	private static File findDataFile(File dir, String segment) {
		int dot = segment.indexOf('.');
		String encodedName = dot < 0 ? segment : segment.substring(0, dot);
		File[] files = dir.listFiles();
		if (files != null && !encodedName.isEmpty()) {
			for (File f : files) {
				String name = f.getName();
				if (name.endsWith(".jsonl")
						&& BigIntCodec.encode(name.substring(0, name.length() - 6)).equals(encodedName)) {
					return f;
				}
			}
		}
		return null;
	}

	/** Each non-blank line encoded; the app decodes every line it reads, so no blank line is sent. */
	private static byte[] encodeLines(File file) throws IOException {
		StringBuilder out = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					out.append(BigIntCodec.encode(line.trim())).append('\n');
				}
			}
		}
		return out.toString().getBytes();
	}

	private static void send(HttpExchange exchange, int code, byte[] body, Long lastModified)
			throws IOException {
		if (lastModified != null) {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(lastModified)));
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
	}
}
