/*
 * Talks to a router's JSON web API over plain HTTP and turns its answers into typed objects and
 * monitoring text. Static helpers build JSON-RPC request bodies with a shared XStream instance,
 * and the three request methods send them with the verification key and token held in instance
 * fields, then parse the reply with org.json. Nested data classes fill their public fields by name
 * from a reply object through fillFields, and format status lines and performance-data strings of
 * the form label=value;warn;crit;min;max. The token field must be assigned before any request that
 * needs it, since every request method reads it.
 */
package fr.sollafen.alcatel;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;

import fr.fenvavio.common.MathUtils;
import fr.fenvavio.common.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkHubWebApiClient {
	public String password = "admin";
	/**
	 * Read only to build the Referer header in postJSONObject; request URLs are passed in whole by
	 * callers.
	 */
	public String ip = "192.168.1.1";
	
	/**
	 * Sent as the _TclRequestVerificationKey header value, but only by postJSONObject; the GET
	 * methods never send it.
	 */
	public String _TclRequestVerificationLey = "";
	/**
	 * Empty means unset: all three request methods add it as a header only when non-empty, so
	 * callers assign it before any call that needs it.
	 */
	public String _TclRequestVerificationToken = "";
	public String access_token = "";
	public String expiration = "";
	
	public LinkHubWebApiClient(String ip, String password, String _TclRequestVerificationLey) {
		this.ip = ip;
		this.password = password;
		this._TclRequestVerificationLey = _TclRequestVerificationLey;
	}
	
    /**
     * Encodes as UTF-8 so the Content-Length set by callers is a byte count; a null input throws
     * NullPointerException, which the request methods avoid by checking for null first.
     */
    public byte[] makePostData(String input) throws UnsupportedEncodingException {
		final String charset = "utf-8";
		return input.getBytes(charset);
    }
    
    /**
     * Builds a query string in the map's iteration order, e.g. {a=1, b="x y"} gives url?a=1&b=x+y,
     * since URLEncoder writes a space as '+'; an empty map returns url unchanged and a null value
     * becomes the text "null".
     */
    public static String prepareURL(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        final String charset = "utf-8";
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String,Object> param : params.entrySet()) {
            // The '&' test must come before the '?' test: once '?' or a pair is written the length
            // is non-zero, and swapping them would give "?&a=1".
            if (postData.length() != 0) postData.append('&');
            if (postData.length() == 0) postData.append('?');
            postData.append(URLEncoder.encode(param.getKey(), charset));
            postData.append('=');
            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), charset));
        }
        return url + postData.toString();
    }
    
    /**
     * NO_PROXY bypasses any JVM proxy settings; only the connect timeout is set to 2 s, so reading
     * a slow reply is not bounded here.
     */
    public HttpURLConnection getConnection(String url) throws MalformedURLException, IOException {
		HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection(Proxy.NO_PROXY);
		conn.setConnectTimeout(2000);
		return conn;
    }

    public HttpsURLConnection getSecureConnection(String url) throws MalformedURLException, IOException, KeyManagementException, NoSuchAlgorithmException {
    	SSLContext sc;
    	sc = SSLContext.getInstance("TLSv1.2");
    	sc.init(null, getAllTrustingTrustManager(), new java.security.SecureRandom());
    	HttpsURLConnection sconn = (HttpsURLConnection)(new URL(url)).openConnection(Proxy.NO_PROXY);
    	sconn.setSSLSocketFactory(sc.getSocketFactory());
    	sconn.setHostnameVerifier(hostnameVerifier);
    	sconn.setConnectTimeout(2000);
    	return sconn;
    }
	private static TrustManager[] getAllTrustingTrustManager(){
		return new TrustManager[] {
				new X509TrustManager() {
					public boolean checkClientTrusted(X509Certificate[] certs) {
						return true;
					}
					public boolean isServerTrusted(X509Certificate[] certs) {
						return true;
					}
					public boolean isClientTrusted(X509Certificate[] certs) {
						return true;
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}

					@Override
					public void checkClientTrusted(X509Certificate[] arg0, String arg1) {                    }

					@Override
					public void checkServerTrusted(X509Certificate[] arg0, String arg1) {                    }
				}};
	}
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
                return true;
        }
    };

    
    public void closeConnections() {
    }
    
    //
    // JSON
    //

    public JSONObject postJSONObject(String url, String input) throws JSONException {
    	final String charset = "utf-8";
    	StringBuffer sb = new StringBuffer();
    	// Declared outside the try so the finally block can disconnect it even when the request or
    	// parsing fails.
    	HttpURLConnection conn = null;
		try {
			conn = getConnection(url);
			if (!this._TclRequestVerificationToken.isEmpty()) {
				conn.addRequestProperty("_TclRequestVerificationToken", _TclRequestVerificationToken);
			}
			conn.setRequestProperty("Content-Type", "application/json;charset=" + charset);
			conn.setRequestProperty("_TclRequestVerificationKey", _TclRequestVerificationLey);
			// Built from ip, so ip must match the host in url for the Referer to name the same
			// device.
			conn.setRequestProperty("Referer", "http://" + this.ip + "/index.html");
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// Must be true before getOutputStream is called to write the body.
			conn.setDoOutput(true);
			// A null input sends the POST with no body and no Content-Length.
			if (input != null) {
				byte[] postDataBytes = makePostData(input);
				// Byte length, not character count: "é" is one char but two UTF-8 bytes.
				conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				conn.getOutputStream().write(postDataBytes);
			}
			// Any status other than 200, including other 2xx codes, is treated as a failure; the
			// RuntimeException is caught below and wrapped like any other error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("-----------------------");
				System.out.println(conn.getResponseMessage());
				System.out.println("-----------------------");
				throw new RuntimeException("Failed : HTTP code : " + conn.getResponseCode() + " " + conn.getResponseMessage());
			} 
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String output;
			// readLine drops line breaks, so the lines are joined with no separator before
			// parsing.
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			conn.disconnect();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			System.err.println(input);
			System.err.println(sb.toString());
			e.printStackTrace();
			throw new JSONException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
    }
    /**
     * Works like postJSONObject but with GET, without the verification key and Referer headers,
     * and with the reply parsed as a JSONArray.
     */
    public JSONArray getJSONArray(String url, String input) throws JSONException {
    	final String charset = "utf-8";
    	StringBuffer sb = new StringBuffer();
    	HttpURLConnection conn = null;
		try {
			System.out.println("Connect to url : " + url);
			conn = getConnection(url);
			if (!this._TclRequestVerificationToken.isEmpty()) {
				conn.addRequestProperty("_TclRequestVerificationToken", _TclRequestVerificationToken);
			}
			conn.setRequestProperty("Content-Type", "application/json;charset=" + charset);
			conn.setRequestProperty("Accept-Charset", charset);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			if (input != null) {
				System.out.println(" => " + input.length());
				byte[] postDataBytes = makePostData(input);
				conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				conn.getOutputStream().write(postDataBytes);
			}
			// The first getResponseCode call sends the request and reads the status; the later
			// calls reuse that result.
			System.out.println(conn.getResponseCode());
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("-----------------------");
				System.out.println(conn.getResponseMessage());
				System.out.println("-----------------------");
				throw new RuntimeException("Failed : HTTP code : " + conn.getResponseCode() + " " + conn.getResponseMessage());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String output;
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			conn.disconnect();
			return new JSONArray(sb.toString());
		} catch (Exception e) {
			System.err.println(input);
			System.err.println(sb.toString());
			e.printStackTrace();
			throw new JSONException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
    }
    /**
     * Same steps as getJSONArray but parses the reply as a JSONObject; a reply whose top level is
     * an array fails parsing and surfaces as JSONException.
     */
    public JSONObject getJSONObject(String url, String input) throws JSONException {
    	final String charset = "utf-8";
    	StringBuffer sb = new StringBuffer();
    	HttpURLConnection conn = null;
		try {
			System.out.println("Connect to url : " + url);
			conn = getConnection(url);
			if (!this._TclRequestVerificationToken.isEmpty()) {
				conn.addRequestProperty("_TclRequestVerificationToken", _TclRequestVerificationToken);
			}
			
			conn.setRequestProperty("Content-Type", "application/json;charset=" + charset);
			conn.setRequestProperty("Accept-Charset", charset);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			
			conn.setDoOutput(true);
			if (input != null) {
				byte[] postDataBytes = makePostData(input);
				conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				conn.getOutputStream().write(postDataBytes);
			}
			System.out.println(conn.getResponseCode());
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("-----------------------");
				System.out.println(conn.getResponseMessage());
				System.out.println("-----------------------");
				throw new RuntimeException("Failed : HTTP code : " + conn.getResponseCode() + " " + conn.getResponseMessage());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String output;
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			
			conn.disconnect();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			System.err.println(input);
			System.err.println(sb.toString());
			e.printStackTrace();
			throw new JSONException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
    }
	
	/**
	 * Shared by both operation builders; DROP_ROOT_MODE leaves out the outer object named after
	 * the class, so the output is just the object of the instance's fields.
	 */
	static private XStream xstreamJSON = new XStream(new JsonHierarchicalStreamDriver() {
		public HierarchicalStreamWriter createWriter(Writer writer) {
			return new JsonWriter(writer, JsonWriter.DROP_ROOT_MODE);
		}
	});
	
	/**
	 * JSON-RPC envelope with a fixed id; params is a String, so it is written as the JSON string
	 * "{}", not as an empty object.
	 */
	static class GenericOperation {
		public String id = "14";
		public String jsonrpc = "2.0";
		public String method;
		public String params="{}";
	}

	/**
	 * Unlike GenericOperation, params is an object field, so it serializes as a nested object
	 * holding UserName and Password.
	 */
	static class LoginOperation {
		public String id = "14";
		public String jsonrpc = "2.0";
		public String method = "Login";
		public LoginParams params;

		public LoginOperation(String username, String password) {
			this.params = new LoginParams(username, password);
		}
	}

	static class LoginParams {
		/**
		 * Field names become the JSON keys unchanged, so their capitalization is what the request
		 * carries.
		 */
		public String UserName;
		public String Password;

		public LoginParams(String username, String password) {
			this.UserName = username;
			this.Password = password;
		}
	}



	/**
	 * Returns a JSON body string for postJSONObject, with the username and password under the
	 * params object.
	 */
	public static String getLoginOperation(final String username, final String password) {
		xstreamJSON.processAnnotations(LinkHubWebApiClient.GenericOperation.class);
		LoginOperation op = new LoginOperation(username, password);
		return xstreamJSON.toXML(op);
	}

	/**
	 * Returns the envelope for a call that needs no arguments, e.g. method m gives an object with
	 * id "14", jsonrpc "2.0", method m and params "{}".
	 */
	public static String getGenericOperation(final String method) {
		xstreamJSON.processAnnotations(LinkHubWebApiClient.GenericOperation.class);
		GenericOperation op = new GenericOperation();
		op.method = method;
		return xstreamJSON.toXML(op);
	}
	

	/**
	 * Each field is filled from the reply key of the same name; a key that is missing or has the
	 * wrong type leaves the field at 0 or null, because fillFields catches the error.
	 */
	public static class SimStatus {
		public int SIMState;
		public int PinState;
		public String SPN;
		public int cell_lock;

		public SimStatus(JSONObject o) {
			fillFields(this, o, new ArrayList<>());
		}
		
		public void print() {
			System.out.println("--- " + this.getClass().getSimpleName() + " ---");
			printMyClass(this); 
			System.out.println("--- --- --- --- ---");
		}
		public String toString() {
			return stringMyClass(this); 
		}
	}

	
	public static class SystemInfo {
		public String SwVersionMain;
		public String SwVersion;
		public String HwVersion;
		public String WebUiVersion;
		public String HttpApiVersion;
		public String AppVersion;
		public String DeviceName;
		public String IMEI;
		public String IMSI;
		public String ICCID;
		public String MSISDN;
		public String SvnInfo;
		public int MsisdnMark;

		public SystemInfo(JSONObject o) {
			fillFields(this, o, new ArrayList<>());
		}
		
		public void print() {
			System.out.println("--- " + this.getClass().getSimpleName() + " ---");
			printMyClass(this);
			System.out.println("--- --- --- --- ---");
		}
		public String toString() {
			return stringMyClass(this);
		}
	}

	
	public static class NetworkInfo {
		public String PLMN;
		/**
		 * LTE = 8
		 */
		public int NetworkType;
		public String NetworkName;
		public String SpnName;
		public String LAC;
		public String CellId;
		public String RncId;

		public int Roaming;
		public int Domestic_Roaming;

		public int SignalStrength;
		public String mcc;
		public String mnc;

		public String SINR;
		public String RSRP;
		public String RSSI;
		public String eNBID;
		public String CGI;
		public String CenterFreq;
		public String PLMN_name;
		public int Band;
		public String DL_channel;
		public String UL_channel;
		public String RSRQ;
		public int LTE_state;

		public int EcIo;
		public int RSCP;


		public NetworkInfo(JSONObject o) {
			fillFields(this, o, new ArrayList<>());
		}
		
		/**
		 * Only code 8 maps to "4G"; every other value returns "Inconnu".
		 */
		public String getNetworkType() {
			switch (NetworkType) {
			case 8:
				return "4G";
			}
			return "Inconnu";
		}
		
		public void print() {
			System.out.println("--- " + this.getClass().getSimpleName() + " ---");
			printMyClass(this);
			System.out.println("--- --- --- --- ---");
		}
		
		public String toString() {
			return stringMyClass(this);
		}

		public String getNdsSignalStrengthOutput() {
			return "Signal :  " + SignalStrength + " (0 \u00e0 5)";
		}
		/**
		 * Fixed thresholds of warn 2, crit 1, min 0 and max 5, e.g. SignalStrength 3 gives
		 * "signal=3;2;1;0;5".
		 */
		public String getNdsSignalStrengthPerfdata() {
			return "signal=" + SignalStrength + ";2;1;0;5";
		}
	}

	
	public static class ConnectionState {
		public String IPv4Adrress;
		public String IPv6Adrress;
		public int ConnectionStatus;
		public int Conprofileerror;
		public int ClearCode;
		public int mPdpRejectCount;

		/** bytes/sec */
		public long Speed_Dl;
		/** bytes/sec */
		public long Speed_Ul;
		/** en bits/sec */
		public long DlRate;
		/** en bits/sec */
		public long UlRate;

		/** uptime seconds */
		public long ConnectionTime;
		public long UlBytes;
		public long DlBytes;

		public ConnectionState(JSONObject o) {
			fillFields(this, o, new ArrayList<>());
		}
		
		public void print() {
			System.out.println("--- " + this.getClass().getSimpleName() + " ---");
			printMyClass(this);
			System.out.println(getNdsInterfaceSpeedOutput());
			System.out.println(getNdsInterfaceSpeedPerfdata());
			System.out.println("--- --- --- --- ---");
		}
		
		public String toString() {
			return stringMyClass(this);
		}
		
		/**
		 * A ConnectionStatus of exactly 2 reads as connected and anything else as disconnected;
		 * ConnectionTime is in seconds, so it is multiplied by 1000 to give milliseconds.
		 */
		public String getNdsStatus() {
			return (this.ConnectionStatus == 2 ? "Connect\u00e9" : "D\u00e9connect\u00e9") + " depuis " + Tools.formatDurationHMS(this.ConnectionTime * 1000L);
		}

		/**
		 * Speeds are stored in bytes per second and multiplied by 8 to show bits per second.
		 */
		public String getNdsInterfaceSpeedOutput() {
			return "Download " + MathUtils.format(this.Speed_Dl * 8.0, 2) + "bps - Upload " + MathUtils.format(this.Speed_Ul * 8.0, 2) + "bps";
		}
		/**
		 * Thresholds are 80 % and 90 % of the rated speed, with max equal to that rate: Speed_Dl
		 * 1000 and DlRate 10000 give "traffic_in=8000bps;8000;9000;0;10000".
		 */
		public String getNdsInterfaceSpeedPerfdata() {
			// The "#" pattern prints no grouping separators; fraction digits appear only when a
			// product is not whole, using the default locale's decimal symbol.
			DecimalFormat df = new DecimalFormat("#");
			df.setMaximumFractionDigits(8);
			StringBuilder sb = new StringBuilder();
			sb.append("traffic_in=").append(df.format(this.Speed_Dl * 8.0)).append("bps").
				append(";").append(df.format((double)this.DlRate * 0.80)).
				append(";").append(df.format((double)this.DlRate * 0.90)).
				append(";").append(0).
				append(";").append(df.format((double)this.DlRate * 1.00)).
				append(" ");
			sb.append("traffic_out=").append(df.format(this.Speed_Ul * 8.0)).append("bps").
				append(";").append(df.format((double)this.UlRate * 0.80)).
				append(";").append(df.format((double)this.UlRate * 0.90)).
				append(";").append(0).
				append(";").append(df.format((double)this.UlRate * 1.00));
			return sb.toString();
		}
		
	}

	
	public static class UsageRecord {
		public long TConnTimes;
		public long CurrConnTimes;

		/** Upload */
		public long HCurrUseUL;
		/** Download */
		public long HCurrUseDL;
		public long HUseData;

		public int RCurrUseUL;
		public int RCurrUseDL;
		public int RoamUseData;
		public int MonthlyPlan;

		public UsageRecord(JSONObject o) {
			fillFields(this, o, new ArrayList<>());
		}

		public String getMonthUploadUsage() {
			return MathUtils.format(this.HCurrUseUL * 1.0, 2) + "B";
		}
		public String getMonthDownloadUsage() {
			return MathUtils.format(this.HCurrUseDL * 1.0, 2) + "B";
		}

		public String getNdsInternetUsageOutput() {
			return "IN Usage " + MathUtils.format(this.HCurrUseDL * 1.0, 2) + "B - OUT Usage " + MathUtils.format(this.HCurrUseUL * 1.0, 2) + "B";
		}

		/**
		 * Returns 2 when either direction is strictly above 90 % of its limit, else 1 when
		 * strictly above 80 %, else 0; with maxDownload 100 and no upload, downloads of 95, 85 and
		 * 80 give 2, 1 and 0.
		 */
		public int getNdsInternetUsageStatus(final double maxUpload, final double maxDownload) {
			final double warningUL = maxUpload * 0.8;
			final double warningDL = maxDownload * 0.8;
			final double criticalUL = maxUpload * 0.9;
			final double criticalDL = maxDownload * 0.9;
			if (this.HCurrUseDL > criticalDL || this.HCurrUseUL > criticalUL) {
				return 2;
			} else if (this.HCurrUseDL > warningDL || this.HCurrUseUL > warningUL) {
				return 1;
			}
			return 0;
		}

		/**
		 * Same layout as the connection perfdata but in bytes with the unit "o": HCurrUseDL 500
		 * and maxDownload 1000 give "traffic_in=500o;800;900;0;1000".
		 */
		public String getNdsInternetUsagePerfdata(final double maxUpload, final double maxDownload) {
			DecimalFormat df = new DecimalFormat("#");
			df.setMaximumFractionDigits(8);
			StringBuilder sb = new StringBuilder();
			sb.append("traffic_in=").append(df.format(this.HCurrUseDL * 1.0)).append("o").
				append(";").append(df.format(maxDownload * 0.80)).
				append(";").append(df.format(maxDownload * 0.90)).
				append(";").append(0).
				append(";").append(df.format(maxDownload * 1.00)).
				append(" ");
			sb.append("traffic_out=").append(df.format(this.HCurrUseUL * 1.0)).append("o").
				append(";").append(df.format(maxUpload * 0.80)).
				append(";").append(df.format(maxUpload * 0.90)).
				append(";").append(0).
				append(";").append(df.format(maxUpload * 1.00));
			return sb.toString();
		}
		
		public void print() {
			System.out.println("--- " + this.getClass().getSimpleName() + " ---");
			printMyClass(this);
			System.out.println(getNdsInternetUsageOutput());
			// The 1e11 limits are only for display here and are not read from the device.
			System.out.println(getNdsInternetUsagePerfdata(1e11, 1e11));
			System.out.println("--- --- --- --- ---");
		}

		public String toString() {
			return stringMyClass(this);
		}
	}
	
	
	/**
	 * Being true, every field that fillFields cannot fill is reported with its name, its type and
	 * the whole reply.
	 */
	private static boolean debug = true;
	
	/**
	 * Only the class's own declared fields are visited, and setting them works without
	 * setAccessible because they are public. Fields whose type is not String, int, long or boolean
	 * are skipped silently. Each field is tried on its own, so one missing key leaves that field
	 * at its default while the rest are still filled. fieldToOmit is matched against field names.
	 */
	static void fillFields(final Object obj, final JSONObject o, final List<String> fieldToOmit) {
		for (Field f : obj.getClass().getDeclaredFields()) {
			if (!fieldToOmit.contains(f.getName())) {
				try {
					switch(f.getGenericType().getTypeName()) {
					case "java.lang.String":
						// Any JSON value is stored as its text, e.g. the number 5 becomes "5",
						// while JSON null becomes a Java null and not the text "null".
						f.set(obj, JSONObject.NULL.equals(o.get(f.getName())) ? null : o.get(f.getName()).toString());
						break;
					case "int":
						// getInt also accepts numeric strings, so "8" fills the field with 8;
						// non-numeric text throws and the field keeps 0.
						f.set(obj, o.getInt(f.getName()));
						break;
					case "long":
						f.set(obj, o.getLong(f.getName()));
						break;
					case "boolean":
						f.set(obj, o.getBoolean(f.getName()));
						break;
					}
				} catch (Exception e) {
					if (debug) {
						System.err.println("process de " + f.getName() + " dans " + o);
						System.err.println(f.getGenericType().getTypeName());
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Prints one "name = value" line per declared field, in the order reflection returns them,
	 * which is not guaranteed to match the source order.
	 */
	static void printMyClass(final Object obj) {
		for (Field f : obj.getClass().getDeclaredFields()) {
			try {
				System.out.println(f.getName() + " = " + f.get(obj));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same content as printMyClass but returned as one string, each field on its own line ending
	 * in a newline.
	 */
	static String stringMyClass(final Object obj) {
		StringBuilder sb = new StringBuilder();
		for (Field f : obj.getClass().getDeclaredFields()) {
			try {
				sb.append(f.getName()).append(" = ").append(f.get(obj)).append("\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
