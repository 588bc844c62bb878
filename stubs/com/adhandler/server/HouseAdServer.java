package com.adhandler.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the house-ad server on 127.0.0.1: /ad2/ad.php answers with the file params.txt of
 * its folder (the time cycle in seconds), /internal/ with ad.html (the ad's HTML), each read anew
 * and empty when missing; /internal/click/ and /internal/info/ take the statistics. Every
 * request's path and query is kept, in order.
 */
public class HouseAdServer implements HttpHandler {
	private final File dir;
	private final HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	public HouseAdServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The scheme, host and port to put in place of the house-ad host. */
	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<String> requests() {
		return requests;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path + "?" + exchange.getRequestURI().getQuery());
		File file = path.equals("/ad2/ad.php") ? new File(dir, "params.txt")
				: path.equals("/internal/") ? new File(dir, "ad.html") : null;
		byte[] body = file != null && file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file == null || body.length > 0 ? 200 : 204, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
