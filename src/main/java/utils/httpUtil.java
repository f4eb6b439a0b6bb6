package utils;

import entity.Configuration;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import repository.ConfigurationRepo;

/**
 * 
 * Client of the CTS transfer service at the URL saved by --setup. Every call sends the
 * user's credentials with HTTP Basic and returns CTS's status code, or 0 when CTS can't be
 * reached.
 *
 */
public class httpUtil {
	static Logger logger = LoggerFactory.getLogger(httpUtil.class);
	
	/** Full name of the user, set by a successful authenticateUser. */
	public static String name = "";
	/** Bag of the bag instance, set by a successful validateBagInstance. */
	public static String bagId = "";
	/** Record of the bag, kept by a successful validateBag for parseJSON. */
	static JSONObject bag;
	
	private static Configuration getConfiguration() {
		return new ConfigurationRepo().getOneOrCreateOne();
	}
	
	private static HttpResponse<String> send(HttpRequest.Builder builder, Configuration config, String path, String username, String password) throws Exception {
		String credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpRequest request = builder.uri(URI.create(config.getURL() + path))
				.header("Authorization", "Basic " + credentials)
				.header("Accept", "application/json")
				.build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}
	
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
	
	public static int authenticateUser(String username, String password) {
		try {
			HttpResponse<String> response = send(HttpRequest.newBuilder().GET(), getConfiguration(), "/user", username, password);
			if(response.statusCode() == 200) {
				name = new JSONObject(response.body()).optString("name");
			}
			return response.statusCode();
		} catch (Exception e) {
			logger.error(e.toString());
			return 0;
		}
	}
	
	public static int validateBagInstance(String id, String username, String password) {
		try {
			HttpResponse<String> response = send(HttpRequest.newBuilder().GET(), getConfiguration(), "/bag_instances/" + encode(id), username, password);
			if(response.statusCode() == 200) {
				bagId = new JSONObject(response.body()).getString("bag");
			}
			return response.statusCode();
		} catch (Exception e) {
			logger.error(e.toString());
			return 0;
		}
	}
	
	/**
	 * Asks for the bag that the last validated bag instance belongs to.
	 */
	public static int validateBag(String username, String password) {
		try {
			HttpResponse<String> response = send(HttpRequest.newBuilder().GET(), getConfiguration(), "/bags/" + encode(bagId), username, password);
			bag = response.statusCode() == 200 ? new JSONObject(response.body()) : null;
			return response.statusCode();
		} catch (Exception e) {
			logger.error(e.toString());
			return 0;
		}
	}
	
	/**
	 * Tells whether the bag kept by validateBag lists the crosscheck id.
	 */
	public static boolean parseJSON(String crossId) {
		if(bag == null) return false;
		JSONArray ids = bag.optJSONArray("crosscheck_ids");
		if(ids == null) return false;
		for(int i = 0; i < ids.length(); i++) {
			if(ids.optString(i).equals(crossId)) return true;
		}
		return false;
	}
	
	/**
	 * Posts an export event for the configured System Id. Returns 201 when CTS creates it, 1
	 * when CTS refuses the credentials, and CTS's status otherwise.
	 */
	public static int createExportEvent(String username, String password, String bagInstanceId, String message, String ingestDir, String start, String end, String success, String agentName) {
		try {
			Configuration config = getConfiguration();
			JSONObject event = new JSONObject();
			event.put("system_id", config.getSystemId());
			event.put("bag_instance", bagInstanceId);
			event.put("message", message);
			event.put("ingest_directory", ingestDir);
			event.put("start", start);
			event.put("end", end);
			event.put("success", Boolean.valueOf(success));
			event.put("agent", agentName);
			
			HttpRequest.Builder builder = HttpRequest.newBuilder()
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(event.toString()));
			HttpResponse<String> response = send(builder, config, "/events", username, password);
			if(response.statusCode() == 401) return 1;
			return response.statusCode();
		} catch (Exception e) {
			logger.error(e.toString());
			return 0;
		}
	}
}
