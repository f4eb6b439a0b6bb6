/*
 * Stand-in for the CTS transfer service, for trying and testing valvoDex on this machine.
 * It is not CTS: it answers only the calls that utils.httpUtil makes, from a small data file.
 *
 *   java stubs/CtsStub.java PORT DATAFILE      (JDK only, no build step; listens on localhost)
 *
 * Every request must carry the credentials of a user in the data file (HTTP Basic), or gets 401.
 *   GET  <base>/user                the user's username and full name
 *   GET  <base>/bag_instances/ID    the bag instance and its bag, 404 when unknown
 *   GET  <base>/bags/ID             the bag and its crosscheck ids, 404 when unknown
 *   POST <base>/events              an export event: 201 for a known System Id and bag instance,
 *                                   400 otherwise; each accepted event is printed
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CtsStub {
	private static final Map<String, String[]> users = new HashMap<>();
	private static final Map<String, String> instances = new HashMap<>();
	private static final Map<String, List<String>> bags = new HashMap<>();
	private static final Set<String> systems = new HashSet<>();
	private static int events = 0;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java stubs/CtsStub.java PORT DATAFILE");
			System.exit(2);
		}
		// Lines: user NAME PASSWORD FULL NAME | instance ID BAG | bag ID CROSSCHECK... | system ID
		for (String line : Files.readAllLines(Paths.get(args[1]))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) continue;
			switch (f[0]) {
			case "user": users.put(f[1], new String[] { f[2], String.join(" ", Arrays.copyOfRange(f, 3, f.length)) }); break;
			case "instance": instances.put(f[1], f[2]); break;
			case "bag": bags.put(f[1], Arrays.asList(Arrays.copyOfRange(f, 2, f.length))); break;
			case "system": systems.add(f[1]); break;
			default: throw new IllegalArgumentException("Unknown record: " + line);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", CtsStub::handle);
		server.start();
		System.out.println("CTS stand-in listening on http://localhost:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
		Matcher instance = Pattern.compile("/bag_instances/([^/]+)$").matcher(path);
		Matcher bag = Pattern.compile("/bags/([^/]+)$").matcher(path);
		if (user == null) {
			reply(exchange, 401, "{\"error\":\"invalid credentials\"}");
		} else if (method.equals("GET") && path.endsWith("/user")) {
			reply(exchange, 200, "{\"username\":" + quote(user) + ",\"name\":" + quote(users.get(user)[1]) + "}");
		} else if (method.equals("GET") && instance.find()) {
			String bagId = instances.get(instance.group(1));
			if (bagId == null) reply(exchange, 404, "{\"error\":\"no such bag instance\"}");
			else reply(exchange, 200, "{\"id\":" + quote(instance.group(1)) + ",\"bag\":" + quote(bagId) + "}");
		} else if (method.equals("GET") && bag.find()) {
			List<String> crossChecks = bags.get(bag.group(1));
			if (crossChecks == null) {
				reply(exchange, 404, "{\"error\":\"no such bag\"}");
			} else {
				List<String> quoted = new ArrayList<>();
				for (String id : crossChecks) quoted.add(quote(id));
				reply(exchange, 200, "{\"id\":" + quote(bag.group(1)) + ",\"crosscheck_ids\":[" + String.join(",", quoted) + "]}");
			}
		} else if (method.equals("POST") && path.endsWith("/events")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String system = field(body, "system_id");
			String bagInstance = field(body, "bag_instance");
			if (system == null || !systems.contains(system)) {
				reply(exchange, 400, "{\"error\":\"unknown system id\"}");
			} else if (bagInstance == null || !instances.containsKey(bagInstance)) {
				reply(exchange, 400, "{\"error\":\"unknown bag instance\"}");
			} else {
				int id;
				synchronized (CtsStub.class) { id = ++events; }
				System.out.println("Event " + id + " from " + system + " by " + user + " for bag instance " + bagInstance
						+ ", success " + body.replaceAll(".*\"success\"\\s*:\\s*(true|false).*", "$1") + ":\n  "
						+ field(body, "message").replace("<br>", "\n  "));
				reply(exchange, 201, "{\"id\":" + id + "}");
			}
		} else {
			reply(exchange, 404, "{\"error\":\"not found\"}");
		}
	}

	/** Returns the user whose Basic credentials these are, or null. */
	private static String authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) return null;
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = decoded.indexOf(':');
		if (colon < 0) return null;
		String[] user = users.get(decoded.substring(0, colon));
		return user != null && user[0].equals(decoded.substring(colon + 1)) ? decoded.substring(0, colon) : null;
	}

	/** Reads a string member of a flat JSON object, or null when it is missing. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) return null;
		StringBuilder out = new StringBuilder();
		String s = m.group(1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') { out.append(c); continue; }
			char e = s.charAt(++i);
			switch (e) {
			case 'n': out.append('\n'); break;
			case 't': out.append('\t'); break;
			case 'r': out.append('\r'); break;
			case 'b': out.append('\b'); break;
			case 'f': out.append('\f'); break;
			case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
			default: out.append(e);
			}
		}
		return out.toString();
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
