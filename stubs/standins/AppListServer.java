/*
 * Replacement for the app-list web server that the app names (its request.php and the icon host),
 * serving the data in stubs/standins/apps.txt on 127.0.0.1:80. stubs/hosts points both host names
 * here. Answers: request.php?cmd=cntry (the countries as [{"code": ...}]), cmd=getfavs&uacntry=C&mac=M
 * (the apps of country C as [{"id": ..., "icon": ...}]), cmd=open&id=N (a page naming app N) and
 * /icon_<icon>.png (a plain solid PNG).
 * Run on its own: java stubs/standins/AppListServer.java [data file]
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

public class AppListServer {
	public static final String DATA = "stubs/standins/apps.txt";
	private final HttpServer server;
	/** Each app as {country, id, icon, name}, in the data file's order. */
	private final List<String[]> apps = new ArrayList<>();

	private AppListServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				apps.add(line.trim().split("\\s+", 4));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
	}

	public static AppListServer start(String dataFile) throws IOException {
		AppListServer appList = new AppListServer(dataFile);
		appList.server.start();
		return appList;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String cmd = query.getOrDefault("cmd", "");
		if (path.equals("/request.php") && cmd.equals("cntry")) {
			Set<String> countries = new LinkedHashSet<>();
			StringJoiner json = new StringJoiner(",", "[", "]");
			for (String[] app : apps) {
				if (countries.add(app[0])) {
					json.add("{\"code\": \"" + app[0] + "\"}");
				}
			}
			send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/request.php") && cmd.equals("getfavs")) {
			StringJoiner json = new StringJoiner(",", "[", "]");
			String mac = query.getOrDefault("mac", "");
			for (String[] app : apps) {
				if (!mac.isEmpty() && app[0].equals(query.get("uacntry"))) {
					json.add("{\"id\": \"" + app[1] + "\", \"icon\": \"" + app[2] + "\"}");
				}
			}
			send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/request.php") && cmd.equals("open") && find(1, query.get("id")) != null) {
			String[] app = find(1, query.get("id"));
			send(exchange, 200, "text/html", ("<html><body><h1>App " + app[1] + ": " + app[3] + "</h1></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/icon_") && path.endsWith(".png") && find(2, path.substring(6, path.length() - 4)) != null) {
			String icon = path.substring(6, path.length() - 4);
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int colour = 0x404040 | (icon.hashCode() & 0xBFBFBF);
			for (int i = 0; i < 64 * 64; i++) {
				image.setRGB(i % 64, i / 64, colour);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private String[] find(int column, String value) {
		for (String[] app : apps) {
			if (app[column].equals(value)) {
				return app;
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : DATA);
		System.out.println("App-list server on 127.0.0.1:80 with " + (args.length > 0 ? args[0] : DATA));
	}
}
