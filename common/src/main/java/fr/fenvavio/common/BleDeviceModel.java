/*
 * Holds what a scan knows of one BLE device: its identifier, name, state, signal strength, how
 * many advertisements were counted, and when it was first and last seen. Getters and setters store
 * values without checks, and the dates are kept as the references passed in.
 */
package fr.fenvavio.common;

import java.util.Date;

public class BleDeviceModel {

	private String uuid;
	private String name;
	private int state;
	private int rssi;
	/**
	 * Count of reports for this uuid; the test of getAvailableBLEDevices expects 2 for a uuid
	 * reported twice.
	 */
	private int advertisments;
	private Date firstSeen;
	private Date lastSeen;

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public int getAdvertisments() {
		return advertisments;
	}
	public void setAdvertisments(int advertisments) {
		this.advertisments = advertisments;
	}
	public Date getFirstSeen() {
		return firstSeen;
	}
	public void setFirstSeen(Date firstSeen) {
		this.firstSeen = firstSeen;
	}
	public Date getLastSeen() {
		return lastSeen;
	}
	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}
}
