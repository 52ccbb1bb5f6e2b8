package org.pritara.straboREST;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.pritara.settings.straboPrefs;

/**
 * The program's client of its project server. Field data (projects, datasets, spots), instruments,
 * the version and the install/run logs live under the dbEndpointURL preference (e.g.
 * https://pritara.org/db); the uploaded micro projects live under the same server's /microdb, the
 * endpoint with its last path part stripped. Requests carry the stored username and password as
 * HTTP basic auth, and answers are read as JSON.
 */
public class straboREST {

	static final String DEFAULT_ENDPOINT = "https://pritara.org/db";

	static CloseableHttpClient httpClient = null;
	static CloseableHttpClient checkClient = null;

	/**
	 * Builds the HTTP clients: one for ordinary calls, and one with short timeouts for isOnline.
	 */
	public static synchronized void initNet() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(10000)
					.setConnectionRequestTimeout(10000)
					.setSocketTimeout(60000)
					.build();
			httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).useSystemProperties().build();
		}
		if (checkClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(1500)
					.setConnectionRequestTimeout(1500)
					.setSocketTimeout(1500)
					.build();
			checkClient = HttpClientBuilder.create().setDefaultRequestConfig(config).useSystemProperties().build();
		}
	}

	/**
	 * The dbEndpointURL preference; App seeds it only after its first isOnline call, so an empty
	 * value means the default.
	 */
	public static String getEndpoint() {
		String endpoint = straboPrefs.getString("dbEndpointURL");
		if (endpoint.equals("")) {
			endpoint = DEFAULT_ENDPOINT;
		}
		return endpoint;
	}

	/**
	 * The server's base address: the endpoint with its last path part stripped, as the login page
	 * builds its register link.
	 */
	public static String getBaseURL() {
		String endpoint = getEndpoint();
		return endpoint.substring(0, endpoint.lastIndexOf("/"));
	}

	static void setAuth(HttpRequestBase request, String username, String password) {
		String token = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		request.setHeader("Authorization", "Basic " + token);
	}

	static void setStoredAuth(HttpRequestBase request) {
		setAuth(request, straboPrefs.getString("username"), straboPrefs.getString("password"));
	}

	static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * True when the server answers its version address within about two seconds. A server that is
	 * down, or a name that does not resolve, gives false without holding the caller longer.
	 */
	public static boolean isOnline() {
		initNet();
		FutureTask<Boolean> check = new FutureTask<>(() -> {
			HttpGet get = new HttpGet(getEndpoint() + "/version");
			try (CloseableHttpResponse response = checkClient.execute(get)) {
				EntityUtils.consume(response.getEntity());
				return response.getStatusLine().getStatusCode() == 200;
			}
		});
		Thread checkThread = new Thread(check);
		checkThread.setDaemon(true);
		checkThread.start();
		try {
			return check.get(2, TimeUnit.SECONDS);
		} catch (Exception e) {
			check.cancel(true);
			return false;
		}
	}

	/**
	 * Asks the server whether the email and password sign in. Only a 200 answer whose "valid" is
	 * true counts; a refused login, an error or an unreachable server give false.
	 */
	public static boolean doLogin(String email, String password) {
		initNet();
		HttpGet get = new HttpGet(getEndpoint() + "/userAuthenticate");
		setAuth(get, email, password);
		try (CloseableHttpResponse response = httpClient.execute(get)) {
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			JsonObject result = JsonParser.parseString(body).getAsJsonObject();
			return result.has("valid") && result.get("valid").getAsString().equals("true");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static void postLog(String path, String version, String email) {
		initNet();
		HttpPost post = new HttpPost(getEndpoint() + path);
		List<NameValuePair> fields = new ArrayList<>();
		fields.add(new BasicNameValuePair("version", version));
		fields.add(new BasicNameValuePair("email", email));
		fields.add(new BasicNameValuePair("os", System.getProperty("os.name") + " " + System.getProperty("os.version")));
		post.setEntity(new UrlEncodedFormEntity(fields, StandardCharsets.UTF_8));
		try (CloseableHttpResponse response = httpClient.execute(post)) {
			EntityUtils.consume(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records an install of this version on the server.
	 */
	public static void doLogInstall(String version, String email) {
		postLog("/logInstall", version, email);
	}

	/**
	 * Records a start of the program on the server.
	 */
	public static void doLogApplicationRun(String version, String email) {
		postLog("/logRun", version, email);
	}

	/**
	 * The latest version the server offers, as {"version": "x.y.z"}.
	 */
	public static JsonObject getVersionFromServer() throws IOException {
		return doGet(getEndpoint() + "/version");
	}

	/**
	 * GETs a full address with the stored login and returns the JSON object it answers.
	 */
	public static JsonObject doGet(String url) throws IOException {
		initNet();
		HttpGet get = new HttpGet(url);
		setStoredAuth(get);
		try (CloseableHttpResponse response = httpClient.execute(get)) {
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return JsonParser.parseString(body).getAsJsonObject();
		}
	}

	/**
	 * The user's field-data projects, each with "id" and "name".
	 */
	public static JsonArray getProjects() throws IOException {
		return doGet(getEndpoint() + "/myProjects").getAsJsonArray("projects");
	}

	/**
	 * One project: "description" (project_name, start_date, ...), "date", "modified_timestamp".
	 */
	public static JsonObject getProject(String projectId) throws IOException {
		return doGet(getEndpoint() + "/project/" + encode(projectId));
	}

	/**
	 * The datasets of a project, each with "id" and "name".
	 */
	public static JsonArray getDatasets(String projectId) throws IOException {
		return doGet(getEndpoint() + "/projectDatasets/" + encode(projectId)).getAsJsonArray("datasets");
	}

	/**
	 * One dataset: "name", "date", "modified_timestamp".
	 */
	public static JsonObject getDataset(String datasetId) throws IOException {
		return doGet(getEndpoint() + "/dataset/" + encode(datasetId));
	}

	/**
	 * The spots of a dataset as a feature collection ("features", each with "properties" that may
	 * hold "samples").
	 */
	public static JsonObject getDatasetSpots(String datasetId) throws IOException {
		return doGet(getEndpoint() + "/datasetSpots/" + encode(datasetId));
	}

	/**
	 * The instrument database, each entry with "id" and "name".
	 */
	public static JsonArray getInstruments() throws IOException {
		return doGet(getEndpoint() + "/instruments").getAsJsonArray("instruments");
	}

	/**
	 * One instrument: instrumenttype, instrumentbrand, ..., "detectors" (type, make, model).
	 */
	public static JsonObject getInstrument(String instrumentId) throws IOException {
		return doGet(getEndpoint() + "/instrument/" + encode(instrumentId));
	}

	/**
	 * The projects the user has uploaded, each with "id", "name", "modified" and "share_code".
	 */
	public static JsonArray getMicroProjects() throws IOException {
		return doGet(getBaseURL() + "/microdb/myProjects").getAsJsonArray("projects");
	}

	static boolean downloadToFile(String url, File outFile) throws IOException {
		initNet();
		HttpGet get = new HttpGet(url);
		setStoredAuth(get);
		try (CloseableHttpResponse response = httpClient.execute(get)) {
			int status = response.getStatusLine().getStatusCode();
			if (status == 404) {
				EntityUtils.consume(response.getEntity());
				return false;
			}
			if (status != 200) {
				String body = EntityUtils.toString(response.getEntity());
				throw new IOException("Server answered " + status + ": " + body);
			}
			try (OutputStream out = new FileOutputStream(outFile)) {
				response.getEntity().writeTo(out);
			}
			return true;
		}
	}

	/**
	 * Saves one of the user's uploaded projects (a .smz archive) to outFile. False if the server
	 * has no such project.
	 */
	public static boolean downloadMicroProject(String projectId, File outFile) throws IOException {
		return downloadToFile(getBaseURL() + "/microdb/project/" + encode(projectId), outFile);
	}

	/**
	 * Saves the project shared under this code (a .smz archive) to outFile. False if no project
	 * has that code.
	 */
	public static boolean downloadSharedProject(String shareCode, File outFile) throws IOException {
		return downloadToFile(getBaseURL() + "/microdb/shared/" + encode(shareCode), outFile);
	}

}
