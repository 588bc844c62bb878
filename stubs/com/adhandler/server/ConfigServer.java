package com.adhandler.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad config server: on 127.0.0.1 it answers GET /sdk/?app=NAME&... with the JSON
 * in its file, read anew for each request; a request without an app gets 400.
 */
public class ConfigServer implements HttpHandler {
	private final File config;
	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	public ConfigServer(File config) throws IOException {
		this.config = config;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sdk/", this);
		server.start();
	}

	/** The config address for AdHandlerManager, with its slots for app, version and lib. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/?app=%s&platform=android&version=%s&lib=%s";
	}

	public int requests() {
		return requests.get();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String query = exchange.getRequestURI().getQuery();
		boolean hasApp = query != null && query.matches("(.*&)?app=[^&]+(&.*)?");
		byte[] body = hasApp ? Files.readAllBytes(config.toPath()) : "no app".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", hasApp ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(hasApp ? 200 : 400, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
