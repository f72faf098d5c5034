/*
 * Pulls a network inventory from a REST API, links it into an in-memory tree of sites, devices,
 * ports, WAN links and addresses, and prints a monitoring report. main logs in through one
 * RRTClient, then fetches each collection as a JSON array. Each element becomes a nested class
 * whose constructor fills its public fields by reflection through fillFields, and the results are
 * indexed by id in HashMaps. Children are attached to parents by foreign-key ids, so parents must
 * be loaded first. The static getRRTUrl helpers build each endpoint URL from the base URL and
 * optional query filters.
 */
package fr.fenvavio.com.rrt;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RrtResquests {
	/**
	 * When true, fillFields prints each field it failed to set; otherwise skipped fields are
	 * silent.
	 */
	static boolean debug = false;

	public static void main(String[] args) throws KeyManagementException, MalformedURLException, NoSuchAlgorithmException, IOException, JSONException {
		String username = "noc";
		String password = "PASSWORD_PLACEHOLDER";
		// Endpoint names are appended directly to this value, so it must end with a slash, e.g.
		// the default plus "sites" gives ".../api/sites".
		String baseUrl = System.getProperty("rrt.url", "https://network-api.example/api/");
		RRTClient rc = new RRTClient(username, password);
		// The login body is posted to auth/login before any fetch, and every later request goes
		// through this same client instance.
		rc.postJSONObject(getRRTUrlLogin(baseUrl), getRRTLogin(username, password));

		HashMap<Integer, Device> devices = new HashMap<Integer, RrtResquests.Device>();
		HashMap<Integer, Port> ports = new HashMap<Integer, RrtResquests.Port>();
		HashMap<Integer, Site> sites = new HashMap<Integer, RrtResquests.Site>();
		HashMap<Integer, DeviceCategory> deviceCategories = new HashMap<Integer, RrtResquests.DeviceCategory>();
		HashMap<Integer, LinkType> linkTypes = new HashMap<Integer, RrtResquests.LinkType>();


		JSONArray ja = null;


		HashMap<Integer, LinkProvider> linkProviders = new HashMap<Integer, RrtResquests.LinkProvider>();
		// Providers are loaded first because the WAN link pass resolves provider names through
		// link types.
		ja = rc.getJSONArray(getRRTUrlLinkProviders(baseUrl, null), null);
		System.out.println(ja);
		for(int i = 0; i < ja.length(); i++) {
			LinkProvider d = new LinkProvider(ja.getJSONObject(i));
			linkProviders.put(d.id, d);
		}

		HashMap<Integer, Member> members = new HashMap<Integer, RrtResquests.Member>();
		ja = rc.getJSONArray(getRRTUrlMembers(baseUrl), null);
		System.out.println(ja);
		// Records sharing an id overwrite earlier ones; a record with no readable id lands under
		// key 0.
		for(int i = 0; i < ja.length(); i++) {
			Member d = new Member(ja.getJSONObject(i));
			members.put(d.id, d);
		}

		ja = rc.getJSONArray(getRRTUrlSites(baseUrl, null), null);
		System.out.println(ja);
		for(int i = 0; i < ja.length(); i++) {
			Site d = new Site(ja.getJSONObject(i));
			sites.put(d.id, d);
		}

		// Passing true adds noc_monitoring=true, so only devices matching that filter are
		// requested.
		ja = rc.getJSONArray(getRRTUrlDevices(baseUrl, null, true), null);
		for(int i = 0; i < ja.length(); i++) {
			Device d = new Device(ja.getJSONObject(i));
			devices.put(d.id, d);
			// A device whose site is unknown stays in devices so its ports can still attach, but
			// it never appears in the report, which walks sites.
			if(sites.containsKey(d.site)) {
				sites.get(d.site).devices.put(d.id, d);
			} else {
				System.err.println("Site ID " + d.site + " not found");
			}
		}

		ja = rc.getJSONArray(getRRTUrlDeviceCategories(baseUrl), null);
		for(int i = 0; i < ja.length(); i++) {
			DeviceCategory d = new DeviceCategory(ja.getJSONObject(i));
			deviceCategories.put(d.id, d);
		}

		ja = rc.getJSONArray(getRRTUrlLinkTypes(baseUrl), null);
		for(int i = 0; i < ja.length(); i++) {
			LinkType d = new LinkType(ja.getJSONObject(i));
			linkTypes.put(d.id, d);
		}

		ja = rc.getJSONArray(getRRTUrlPort(baseUrl, null, null, true), null);

		for(int i = 0; i < ja.length(); i++) {
			Port d = new Port(ja.getJSONObject(i));
			ports.put(d.id, d);

			if(devices.containsKey(d.device)) {
				devices.get(d.device).ports.put(d.id, d);
			} else {
				System.err.println("Devices ID " + d.device + " not found");
			}
		}

		//On va récupérer les WanLink !
		ja = rc.getJSONArray(getRRTUrlWanLinks(baseUrl), null);
		for(int i = 0; i < ja.length(); i++) {
			WanLink d = new WanLink(ja.getJSONObject(i));
			// Unlike the other passes, a WAN link whose port is not loaded is dropped without a
			// message.
			if(ports.containsKey(d.port)) {
				ports.get(d.port).wanlinks.put(d.id, d);

				// The type id resolves to a LinkType name, and that type's provider id resolves to
				// a LinkProvider name, with "Inconnu" as fallback; when the type is unknown,
				// _provider stays null and prints as "null".
				if(linkTypes.containsKey(d.type)) {
					d._type = linkTypes.get(d.type).name;
					if(linkProviders.containsKey(linkTypes.get(d.type).provider)) {
						d._provider = linkProviders.get(linkTypes.get(d.type).provider).name;
					} else {
						d._provider = "Inconnu";
					}
				} else {
					d._type = "Inconnu";
				}
			}
		}

			// Runs after the port pass so that every address can find its port in the completed
			// map.
			ja = rc.getJSONArray(getRRTUrlPortAddresses(baseUrl), null);
			for(int i = 0; i < ja.length(); i++) {
				PortAddress d = new PortAddress(ja.getJSONObject(i));
				if(ports.containsKey(d.port)) {
					ports.get(d.port).portAddresses.put(d.id, d);
				} else {
					System.err.println("Port ID " + d.port + " not found");
				}
			}



		//Display

		int host = 0;
		int hostTotal = 0;
		int service = 0;
		int serviceTotal = 0;
		// Iteration order follows the HashMap, not id or fetch order.
		for(Site s : sites.values()) {
			System.out.println("#" + s.id + " " + s.name + " - " + s.address_1);

			for(Device d : s.devices.values()) {
				// hostTotal counts every device attached to a site, while host counts only those
				// with noc_monitoring set.
				hostTotal ++;
				if(d.noc_monitoring) {
					host++;
					System.out.println(" - #" + d.id + " " + d.name + " - " + d.mgmt_ip);
					System.out.println("/ Categorie : " + (deviceCategories.containsKey(d.category) ? deviceCategories.get(d.category).name : "Inconnu"));
					// The member lookup uses the site's member id; an absent member field leaves
					// it at 0, which is then looked up like any other id.
					if(s.member != -1 && members.containsKey(s.member)) {
						System.out.println("/ MEMBER : " + members.get(s.member).name);
					} else {
						System.err.println("Pas de member id sur le site " + s.id + " " + s.name + " Id member = " + s.member);
					}
				}
				// Ports of every device count toward serviceTotal, even when the device itself is
				// not monitored; only ports with monitoring set are printed.
				for(Port p : d.ports.values()) {
					serviceTotal++;
					if(p.monitoring) {
						service++;
						System.out.println(" - - " + p.bandwidth + " / " + p.v_id + " - " + p.name + " / " + p.short_name + " (" + p.description + ") " + p.address + " " + p.snmp_index);
						for(WanLink wl : p.wanlinks.values()) {
							System.out.println(" - - - " + wl._type + " - " + wl.id + " (" + wl.m_state + ") => Provider : " + wl._provider);
						}

						for(PortAddress pa : p.portAddresses.values()) {
							// Each address adds to service but not to serviceTotal, so a monitored
							// port with two addresses adds 3 to service and 1 to serviceTotal.
							service++;
							System.out.println(" - - - " + String.valueOf(pa.address).split("/")[0]);
						}
					}
				}
			}
		}
		System.out.println("------------------------");
		System.out.println("- " + host + " / "+hostTotal+" HOSTS à supervisé");
		System.out.println("- " + service + " / "+serviceTotal+" SERVICES à supervisé");
	}

	public static String getRRTUrlClasses(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "classes", params);
	}


	public static String getRRTUrlLogin(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "auth/login", params);
	}

	static class RRTLogin {
		public String username;
		public String password;
	}

	/**
	 * DROP_ROOT_MODE omits the class-name wrapper, so an RRTLogin serializes as a bare object with
	 * username and password keys.
	 */
	private static XStream xstreamJSON
	= new XStream(new JsonHierarchicalStreamDriver() {
		public HierarchicalStreamWriter createWriter(Writer writer) {
			return new JsonWriter(writer,
					JsonWriter.DROP_ROOT_MODE);
		}
	});

	/**
	 * Despite the toXML name, the output is JSON because of the driver configured on xstreamJSON.
	 */
	public static String getRRTLogin(String user, String pass) {
		xstreamJSON.processAnnotations(RRTLogin.class);
		RRTLogin rl = new RRTLogin();
		rl.username = user;
		rl.password = pass;

		return xstreamJSON.toXML(rl);
	}


	/**
	 * Null id and false monitored add no query parameter; the LinkedHashMap keeps parameters in
	 * insertion order.
	 */
	public static String getRRTUrlDevices(String baseUrl, String id, boolean monitored) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if(id != null)
			params.put("id", id);
		if(monitored)
			params.put("noc_monitoring", "true");
		return RRTClient.prepareURL(baseUrl + "devices", params);
	}

	public static class Device {
		public Device(JSONObject o) {
			// The ports map is excluded so fillFields leaves its initializer in place; main fills
			// it during the port pass.
			fillFields(this, o, new ArrayList<String>(){{add("ports");}});
		}

		public String mgmt_ip;
		public String v_state;
		public String m_state;
		public int site;
		public int paying_member;
		public int v_id;
		public boolean noc_monitoring;
		public String name;
		public long v_start;
		public long v_end;
		public int model;
		public int id;
		public int m_id;
		public int category;
		public boolean rrt_management;
		public HashMap<Integer, Port> ports = new HashMap<Integer, RrtResquests.Port>();
	}

	public static String getRRTUrlDeviceCategories(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "device_categories", params);
	}

	public static class DeviceCategory {
		public DeviceCategory(JSONObject o) {
			fillFields(this, o, new ArrayList<String>(){{add("ports");}});
		}

		public String name;
		public String m_state;
		public int id;
	}


	/**
	 * The device filter is sent under the key "device.id".
	 */
	public static String getRRTUrlPort(String baseUrl, String id, String device_id, boolean monitored) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if(id != null)
			params.put("id", id);
		if(device_id != null)
			params.put("device.id", device_id);
		if(monitored)
			params.put("monitoring", "true");
		return RRTClient.prepareURL(baseUrl + "ports", params);
	}

	public static class Port {
		public Port(JSONObject o) {
			fillFields(this, o, new ArrayList<String>(){{add("wanlinks");add("portAddresses");}});
			// Square brackets are stripped from the short name, e.g. "[ge-0/1]" becomes "ge-0/1".
			if(short_name != null)
				short_name = short_name.replace("[", "").replace("]", "");
		}
		public String address;
		public int snmp_index;
		public String short_name;
		public String description;
		public boolean monitoring;
		public String v_state;
		public String m_state;
		public int mtu;
		public int v_id;
		public long v_start;
		public long v_end;
		public int service;
		public String name;
		public int id;
		public int device;
		public int m_id;
		public int bandwidth;
		public HashMap<Integer, WanLink> wanlinks = new HashMap<Integer, RrtResquests.WanLink>();
		public HashMap<Integer, PortAddress> portAddresses = new HashMap<Integer, RrtResquests.PortAddress>();
	}

	public static String getRRTUrlWanLinks(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "wan_links", params);
	}

	public static class WanLink {
		public WanLink(JSONObject o) {
			// _type and _provider have no JSON source; main sets them after resolving type and
			// provider ids.
			fillFields(this, o, new ArrayList<String>(){{add("_type");add("_provider");}});
		}
		public String rds_id;
		public String ref_obl;
		/**
		 * Holds a LinkType id, used by main to look up the type and then its provider.
		 */
		public int type;
		public String _type;
		public String _provider;
		public String v_state;
		public String m_state;
		public int xid;
		public int paying_member;
		public int v_id;
		public int port;
		public long v_end;
		public long v_start;
		public int id;
		public int svlan;
		public int m_id;
	}


	public static String getRRTUrlLinkTypes(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "link_types", params);
	}

	public static class LinkType {
		public LinkType(JSONObject o) {
			fillFields(this, o, new ArrayList<String>());
		}

		public int id;
		public String name;
		public int provider;
		public int label;
		/**
		 * Filled from the JSON key with this exact spelling, since fillFields matches field names
		 * verbatim.
		 */
		public int bandwith;
	}


	public static class LinkProvider {
		public LinkProvider(JSONObject o) {
			fillFields(this, o, new ArrayList<String>());
		}

		public int id;
		public String name;
	}

	public static String getRRTUrlLinkProviders(String baseUrl, String id) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if(id != null)
			params.put("id", id);
		return RRTClient.prepareURL(baseUrl + "link_providers", params);
	}


	public static String getRRTUrlSites(String baseUrl, String id) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if(id != null)
			params.put("id", id);
		return RRTClient.prepareURL(baseUrl + "sites", params);
	}

	public static class Site {
		public Site(JSONObject o) {
			// devices is excluded and filled by main from the device pass via each device's site
			// id.
			fillFields(this, o, new ArrayList<String>(){{add("devices");}});
		}
		public String identifier;
		public int geo_precision;
		public int city;
		public String address_1;
		/**
		 * fillFields has no case for Double, so latitude and longitude always stay null.
		 */
		public Double latitude;
		public String address_3;
		public String remark;
		public int type;
		public int siren_siret;
		public String label;
		public String m_state;
		public int authority;
		public String name;
		public int member;
		public int id;
		public Double longitude;
		public long student_count;
		public boolean student_hosting;
		public HashMap<Integer, Device> devices = new HashMap<Integer, RrtResquests.Device>();
	}

	// Copies JSON values into the declared fields of matching name by reflection; missing or mistyped values are skipped.
	static void fillFields(Object obj, JSONObject o, List<String> fieldToOmit) {
		// getDeclaredFields returns only fields of the object's own class; they are public, so set
		// works without setAccessible.
		for(Field f : obj.getClass().getDeclaredFields()) {
			if(!fieldToOmit.contains(f.getName())) {
				try {
					// The switch keys on the field's type name; fields of any other type, such as
					// Double or HashMap, match no case and are left untouched.
					switch(f.getGenericType().getTypeName()) {
					case "boolean":f.set(obj, o.getBoolean(f.getName()));break;
					// o.get returns the raw JSON value, so a number here, or a JSON null that
					// org.json returns as JSONObject.NULL, makes set throw and the field stays
					// null.
					case "java.lang.String":f.set(obj, o.get(f.getName()));break;
					case "int":f.set(obj, o.getInt(f.getName()));break;
					case "long":f.set(obj, o.getLong(f.getName()));break;
					}
				} catch (Exception e) {
					if(debug) {
						System.err.println("process de " + f.getName() + " dans " + o);
						System.err.println(f.getGenericType().getTypeName());
						e.printStackTrace();
					}

				}
			}
		}
	}


	public static String getRRTUrlMembers(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "members", params);
	}

	public static class Member {
		public Member(JSONObject o) {
			fillFields(this, o, new ArrayList<String>());
		}

		public String dept;
		public int type;
		public String v_state;
		public String m_state;
		public long v_start;
		public long v_end;
		public String billing_address_1;
		public String billing_address_2;
		public String billing_address_3;
		public int xid;
		public int v_id;
		public String name;
		public int m_id;
		public int id;
	}

	public static class PortAddress {
		public PortAddress(JSONObject o) {
			fillFields(this, o, new ArrayList<String>());
		}
		/**
		 * Every field of PortAddress is filled from JSON; port is the foreign key main uses to
		 * attach it to a Port.
		 */
		public boolean secondary;
		public String m_state;
		public String address;
		public int v_id;
		public int port;
		public long v_end;
		public long v_start;
		public int m_id;
		public int id;
		public String v_state;
	}

	public static String getRRTUrlPortAddresses(String baseUrl) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		return RRTClient.prepareURL(baseUrl + "port_addresses", params);
	}

	public static String getRRTUrlObjects(String baseUrl, int id) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The id becomes a path segment rather than a query parameter, e.g. id 42 gives the base
		// URL plus "objects/42".
		return RRTClient.prepareURL(baseUrl + "objects/"+id, params);
	}
}
