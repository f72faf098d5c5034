package fr.fenvavio.com.rrt;

import fr.sollafen.alcatel.LinkHubWebApiClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the RRT inventory API: the HTTP JSON calls of LinkHubWebApiClient, plus the session
 * cookie that the login sets, sent again with every later request.
 */
public class RRTClient extends LinkHubWebApiClient {
	public String username;
	public String cookie = null;
	private HttpURLConnection lastConnection = null;

	public RRTClient(String username, String password) {
		super("", password, "");
		this.username = username;
	}

	@Override
	public HttpURLConnection getConnection(String url) throws MalformedURLException, IOException {
		lastConnection = super.getConnection(url);
		if (cookie != null) {
			lastConnection.setRequestProperty("Cookie", cookie);
		}
		return lastConnection;
	}

	@Override
	public JSONObject postJSONObject(String url, String input) throws JSONException {
		JSONObject retour = super.postJSONObject(url, input);
		// The headers stay readable once the connection is closed.
		String setCookie = lastConnection == null ? null : lastConnection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		return retour;
	}
}
