/*
 * Identifies a supervised element by a dash-joined string: collector name and instance, then
 * optional Hostgroup, Host, Svc and Metric segments. The constructors that take parts build that
 * string and set the type. The string constructor parses it back with four regular expressions and
 * sets valid only when one matches. Ordering and toString use the string alone. Jackson skips the
 * derived getters.
 */
package fr.fenvavio.com.protocols;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creation de l'UUID 
 */
@Deprecated
public class SupElementUUID implements Comparable<SupElementUUID> {
	
	public enum SupType {
		UNKNOWN,
		SERVICE,
		HOST,
		HOSTGROUP,
		METRIC
	}
	
	private String collectorName = null;
	private String collectorInstance = null;
	private String name = null;
	private String serviceName = null;
	private String metricName = null;
	private SupType type = SupType.UNKNOWN;
	/**
	 * Only the parsing constructor sets this; objects built from parts stay false.
	 */
	private boolean valid = false;
	private String uuid;
	
	@JsonIgnore
	public boolean isHost() {
		// Looks only at name and serviceName, not at type. A hostgroup made by the three-argument
		// constructor also has a name and no service, so it returns true here as well.
		if(name==null) return false;
		if(serviceName == null || serviceName.isEmpty()) return true;
		return false;
	}
	
	@JsonIgnore
	public boolean isService() {
		if(name==null) return false;
		if(serviceName == null || serviceName.isEmpty()) return false;
		return true;
	}
	
	public SupElementUUID(String collectorName, String collectorInstance) {
		this.collectorName = collectorName;
		this.collectorInstance = collectorInstance;
		this.name = null;
		this.serviceName = null;
		
		// Type stays UNKNOWN here. For example, ("col","2") gives "col-2".
		this.uuid = this.collectorName+"-"+this.collectorInstance;
	}
	
	public SupElementUUID(String collectorName, String collectorInstance, String hostgroup) {
		this.collectorName = collectorName;
		this.collectorInstance = collectorInstance;
		this.name = hostgroup;
		this.serviceName = null;
		
		this.uuid = this.collectorName+"-"+this.collectorInstance+"-Hostgroup-"+hostgroup;
		this.type = SupType.HOSTGROUP;
	}
	
	public SupElementUUID(String collectorName, String collectorInstance, String name, String serviceName) {
		this.collectorName = collectorName;
		this.collectorInstance = collectorInstance;
		this.name = name;
		this.serviceName = serviceName;
		
		// For example, ("col","2","web","cpu") gives "col-2-Host-web-Svc-cpu" with type SERVICE; a
		// null service gives "col-2-Host-web" with type HOST.
		if(serviceName != null) {
			this.uuid = this.collectorName+"-"+this.collectorInstance+"-Host-"+name+"-Svc-"+serviceName;
			this.type = SupType.SERVICE;
		} else {
			this.uuid = this.collectorName+"-"+this.collectorInstance+"-Host-"+name;
			this.type = SupType.HOST;
		}
	}
	

	
	public SupElementUUID(String collectorName, String collectorInstance, String name, String serviceName, String metricName) {
		this.collectorName = collectorName;
		this.collectorInstance = collectorInstance;
		this.name = name;
		this.serviceName = serviceName;
		this.metricName = metricName;
		
		// The metric name wins over the service. A metric with a null service still yields
		// "-Svc-null-Metric-…".
		if(metricName != null) {
			this.uuid = this.collectorName+"-"+this.collectorInstance+"-Host-"+name+"-Svc-"+serviceName+"-Metric-"+metricName;
			this.type = SupType.METRIC;
		} else
		if(serviceName != null) {
			this.uuid = this.collectorName+"-"+this.collectorInstance+"-Host-"+name+"-Svc-"+serviceName;
			this.type = SupType.SERVICE;
		} else {
			this.uuid = this.collectorName+"-"+this.collectorInstance+"-Host-"+name;
			this.type = SupType.HOST;
		}
	}
	
	/**
	 * The first group is greedy and the instance must be digits only, possibly none. regexHost
	 * rejects names containing "-Svc-", and regexService rejects services containing "-Metric-",
	 * so each string reaches just one branch below.
	 */
	final static Pattern regexHostGroup = Pattern.compile("^(.*)-([0-9]*)-Hostgroup-(.*)$");
	final static Pattern regexHost = Pattern.compile("^(.*)-([0-9]*)-Host-(((?!-Svc-).)*)$");
	final static Pattern regexService = Pattern.compile("^(.*)-([0-9]*)-Host-(.*)-Svc-(((?!-Metric-).)*)$");
	final static Pattern regexMetric = Pattern.compile("^(.*)-([0-9]*)-Host-(.*)-Svc-(.*)-Metric-(.*)$");
	
	public SupElementUUID() {}
	
	/**
	 * A null uuid makes matcher throw. When nothing matches, type stays UNKNOWN, the parts stay
	 * null and valid stays false.
	 */
	public SupElementUUID(String uuid) {
		
		this.uuid = uuid;
		
		Matcher matcher = regexHostGroup.matcher(uuid);
		if(matcher.find()) {
			this.type = SupType.HOSTGROUP;
			this.collectorName = matcher.group(1);
			this.collectorInstance = matcher.group(2);
			this.name = matcher.group(3);
			this.valid =true;
			return;
		}

		matcher = regexHost.matcher(uuid);
		if(matcher.find()) {
			this.type = SupType.HOST;
			this.collectorName = matcher.group(1);
			this.collectorInstance = matcher.group(2);
			this.name = matcher.group(3);
			this.valid =true;
			return;
		}
		// For example, "col-2-Host-web-Svc-cpu" fails the hostgroup check, fails regexHost because
		// it contains "-Svc-", and matches here: "col", "2", "web", "cpu".
		matcher = regexService.matcher(uuid);
		if(matcher.find()) {
			this.type = SupType.SERVICE;
			this.collectorName = matcher.group(1);
			this.collectorInstance = matcher.group(2);
			this.name = matcher.group(3);
			this.serviceName = matcher.group(4);
			this.valid =true;
			return;
		}
		matcher = regexMetric.matcher(uuid);
		if(matcher.find()) {
			this.type = SupType.METRIC;
			this.collectorName = matcher.group(1);
			this.collectorInstance = matcher.group(2);
			this.name = matcher.group(3);
			this.serviceName = matcher.group(4);
			this.metricName = matcher.group(5);
			this.valid =true;
			return;
		}
	}
	
	public String getCollectorName() {
		return collectorName;
	}

	public String getCollectorInstance() {
		return collectorInstance;
	}

	public String getName() {
		return name;
	}

	public String getServiceName() {
		return serviceName;
	}
	
	public SupType getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Forme l'UUID de l'host lie a UUID du sup element
	 */
	@JsonIgnore
	public String getHostUuid() {
		// Always builds the host form from the stored parts, whatever the type; for a hostgroup
		// the group name takes the host's place.
		return this.collectorName+"-"+this.collectorInstance+"-Host-"+name;
	}
	
	/**
	 * Forme l'UUID de l'instance du Sup Element
	 */
	@JsonIgnore
	public String getInstanceUuid() {
		return this.collectorName+"-"+this.collectorInstance;
	}
	
	@Override
	public int compareTo(SupElementUUID o) {
		// Plain lexical order of the uuid strings. It throws if either uuid is null, as after the
		// no-argument constructor.
		return this.getUuid().compareTo(o.getUuid());
	}
	
	@Override
	public String toString() {
		return uuid;
	}

	public boolean isValid() {
		return valid;
	}
	
	public String getMetricName() {
		return metricName;
	}

}
