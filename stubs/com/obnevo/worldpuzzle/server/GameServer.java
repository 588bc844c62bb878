package com.obnevo.worldpuzzle.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server (DBUtil.mDownloadURL) on 127.0.0.1: e=level answers the level
 * file <folder>/<lvl>/<seed>.properties (404 when there is none); e=m keeps the report t.
 */
public class GameServer {
	private final HttpServer server;
	public final List<String> reports = new ArrayList<String>();

	public GameServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange x) -> {
			Map<String, String> q = new HashMap<String, String>();
			String raw = x.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] body = new byte[0];
			int status = 404;
			File level = new File(folder, q.get("lvl") + File.separator + q.get("seed") + ".properties");
			if ("level".equals(q.get("e")) && level.isFile()) {
				body = Files.readAllBytes(level.toPath());
				status = 200;
			} else if ("m".equals(q.get("e"))) {
				synchronized (reports) {
					reports.add(q.get("t"));
				}
				status = 200;
			}
			x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	/** The address to put in DBUtil.mDownloadURL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/wpuzzle.aspx?";
	}

	public void stop() {
		server.stop(0);
	}
}
