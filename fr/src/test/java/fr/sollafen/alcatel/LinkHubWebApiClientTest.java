/*
 * Starts the router stub's HTTP server on a free port with its default data, logs in through the
 * JSON web API, fetches the connection state and checks how ConnectionState formats status, speed
 * and perfdata. A second test builds UsageRecord and NetworkInfo straight from the stub data,
 * without a server, and checks their output and thresholds.
 */
package fr.sollafen.alcatel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.linkhub.LinkHubRouterServer;

class LinkHubWebApiClientTest {

	@Test
	void connectionStateThroughTheWebApi() throws Exception {
		// start(0) takes any free port; the finally stops the server even when an assertion fails.
		HttpServer server = new LinkHubRouterServer(LinkHubRouterServer.loadData(null)).start(0);
		try {
			LinkHubWebApiClient c = new LinkHubWebApiClient("127.0.0.1:" + server.getAddress().getPort(), "admin", "KEY");
			String url = "http://" + c.ip + "/jrd/webapi";
			// The login token is stored on the client before the state request is posted.
			c._TclRequestVerificationToken = c.postJSONObject(url, LinkHubWebApiClient.getLoginOperation("admin", c.password)).getJSONObject("result").getString("token");
			LinkHubWebApiClient.ConnectionState cs = new LinkHubWebApiClient.ConnectionState(
					c.postJSONObject(url, LinkHubWebApiClient.getGenericOperation("GetConnectionState")).getJSONObject("result"));
			assertEquals(1543210, cs.Speed_Dl);
			assertEquals("Connect\u00e9 depuis 01:02:03", cs.getNdsStatus());
			// Speed_Dl is in bytes per second: 1543210 × 8 = 12345680 bit/s, printed as 12.35 Mbps
			// and written whole in the perfdata.
			assertEquals("Download 12.35 Mbps - Upload 2 Mbps", cs.getNdsInterfaceSpeedOutput());
			assertEquals("traffic_in=12345680bps;120000000;135000000;0;150000000 traffic_out=2000000bps;40000000;45000000;0;50000000",
					cs.getNdsInterfaceSpeedPerfdata());
			cs.ConnectionStatus = 0;
			cs.ConnectionTime = 59;
			// Status 0 reads as disconnected, and 59 seconds formats as 00:00:59.
			assertEquals("D\u00e9connect\u00e9 depuis 00:00:59", cs.getNdsStatus());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void usageRecordAndNetworkInfo() throws Exception {
		JSONObject data = LinkHubRouterServer.loadData(null);
		LinkHubWebApiClient.UsageRecord ur = new LinkHubWebApiClient.UsageRecord(data.getJSONObject("GetUsageRecord"));
		assertEquals("IN Usage 12.35 GB - OUT Usage 987.65 MB", ur.getNdsInternetUsageOutput());
		ur.HCurrUseUL = 0;
		ur.HCurrUseDL = 80;
		// With a limit of 100, 80 is still OK, 81 is a warning (above 80%) and 91 is critical
		// (above 90%), as the perfdata's 80 and 90 thresholds show.
		assertEquals(0, ur.getNdsInternetUsageStatus(100, 100));
		ur.HCurrUseDL = 81;
		assertEquals(1, ur.getNdsInternetUsageStatus(100, 100));
		ur.HCurrUseDL = 91;
		assertEquals(2, ur.getNdsInternetUsageStatus(100, 100));
		ur.HCurrUseDL = 0;
		ur.HCurrUseUL = 91;
		// Upload usage alone can reach critical.
		assertEquals(2, ur.getNdsInternetUsageStatus(100, 100));
		assertEquals("traffic_in=0o;80;90;0;100 traffic_out=91o;80;90;0;100", ur.getNdsInternetUsagePerfdata(100, 100));

		LinkHubWebApiClient.NetworkInfo ni = new LinkHubWebApiClient.NetworkInfo(data.getJSONObject("GetNetworkInfo"));
		assertEquals("4G", ni.getNetworkType());
		ni.NetworkType = 3;
		// An unmapped network type falls back to Inconnu.
		assertEquals("Inconnu", ni.getNetworkType());
	}
}
