// Stand-in for the outside servers that the app calls, which can't be reached from here. It is not
// part of the app. It answers on 127.0.0.1 port 80, where stubs/hosts points the app's host names:
// - GET /solr/jamcom?q=<keyword>&... for Jamendo's Solr search: the tracks of catalogue.tsv whose
//   name or artist contains the keyword, any case, as Solr XML;
// - GET /json for ip-api.com: the country code and city of the caller's address in countries.tsv.
// Start it from the project's root: java stubs/StandInServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StandInServer {
	static final Path DIR = Paths.get("stubs");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/solr/jamcom", StandInServer::search);
		server.createContext("/json", StandInServer::country);
		server.start();
	}

	static void search(HttpExchange exchange) throws IOException {
		// Only q is read and every other parameter is ignored, so all matches come back with start
		// 0; Solr, by contrast, applies parameters such as start and rows and parses the query
		// syntax.
		String keyword = param(exchange.getRequestURI().getRawQuery(), "q").toLowerCase(Locale.ROOT);
		List<String> lines = Files.readAllLines(DIR.resolve("catalogue.tsv"), StandardCharsets.UTF_8);
		List<String> fields = Arrays.asList(lines.get(0).split("\t"));
		StringBuilder docs = new StringBuilder();
		int found = 0;
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t");
			String name = values[fields.indexOf("name")], artist = values[fields.indexOf("artist_name")];
			if (!(name + "\n" + artist).toLowerCase(Locale.ROOT).contains(keyword)) {
				continue;
			}
			// No white space between elements: the app reads every child node of result and doc.
			docs.append("<doc>");
			for (int i = 0; i < fields.size(); i++) {
				docs.append("<str name=\"").append(fields.get(i)).append("\">").append(escape(values[i])).append("</str>");
			}
			docs.append("</doc>");
			found++;
		}
		// The root's children: a newline, the responseHeader, then result, the third, as the app reads it.
		send(exchange, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n"
				+ "<lst name=\"responseHeader\"><int name=\"status\">0</int></lst>"
				+ "<result name=\"response\" numFound=\"" + found + "\" start=\"0\">" + docs + "</result>\n</response>\n");
	}

	static void country(HttpExchange exchange) throws IOException {
		String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
		String body = "{\"status\": \"fail\", \"message\": \"unknown address\", \"query\": \"" + caller + "\"}";
		for (String line : Files.readAllLines(DIR.resolve("countries.tsv"), StandardCharsets.UTF_8)) {
			String[] values = line.split("\t");
			if (values[0].equals(caller)) {
				body = "{\"status\": \"success\", \"countryCode\": \"" + values[1] + "\", \"city\": \"" + values[2]
						+ "\", \"query\": \"" + caller + "\"}";
			}
		}
		send(exchange, "application/json; charset=UTF-8", body);
	}

	static String param(String query, String name) throws IOException {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
