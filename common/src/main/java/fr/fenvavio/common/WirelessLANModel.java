/*
 * Holds one scanned Wi-Fi network with its SSID, BSSID, RSSI, channel, noise and last-seen time,
 * and serializes it two ways. Because XmlAccessType.NONE turns off field access, JAXB writes only
 * the getters marked @XmlAttribute. toXML builds an equivalent JDOM element by hand. lastSeen
 * starts at the epoch until a caller sets it.
 */
package fr.fenvavio.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom2.Element;

@XmlRootElement(name = "WirelessLAN")
@XmlAccessorType(XmlAccessType.NONE)
public class WirelessLANModel {
	
	private String SSID;
	private String BSSID;
	private int RSSI;
	private int channel;
	private String noise;
	private Date lastSeen =new Date(0);
	
	@XmlAttribute
	public String getSSID() {
		return SSID;
	}
	@XmlAttribute
	public String getBSSID() {
		return BSSID;
	}
	@XmlAttribute
	public int getRSSI() {
		return RSSI;
	}
	@XmlAttribute
	public int getChannel() {
		return channel;
	}
	@XmlAttribute
	public String getNoise() {
		return noise;
	}
	@XmlAttribute
	public Date getLastSeen() {
		return lastSeen;
	}
	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public void setBSSID(String bSSID) {
		BSSID = bSSID;
	}
	public void setRSSI(int rSSI) {
		RSSI = rSSI;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public void setNoise(String noise) {
		this.noise = noise;
	}
	public Element toXML(String nodeName) {
		  // Dates are rendered in the JVM default time zone; for example, the initial epoch value
		  // prints 1970-01-01 00:00:00 UTC on a JVM running in UTC.
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		  Element retour = new Element(nodeName);
		  retour.setAttribute("SSID", this.getSSID());
		  retour.setAttribute("BSSID", this.getBSSID());
		  retour.setAttribute("RSSI", Integer.toString(this.getRSSI()));
		  retour.setAttribute("Channel", Integer.toString(this.getChannel()));
		  retour.setAttribute("Noise", this.getNoise());
		  retour.setAttribute("LastSeen", sdf.format(this.getLastSeen()));
		  return retour;
	  }

}
