/*
 * Holds the state of one network interface: identity, status, traffic counters, client address
 * fields and the CDP neighbours seen on it. toXml turns the interface into an ifEntry element and
 * nests one child per neighbour by calling each neighbour's own toXml. Most fields are public, so
 * they can be set directly as well as through the setters; both routes change the same state.
 */
package fr.fenvavio.com.snmp.models;

import java.util.HashMap;

import org.jdom2.Element;

// RFC1213-MIB::ifTable
// IF-MIB::ifXTable
// CISCO-CDP-MIB::cdpCacheTable
public class SnmpInterfaceModel {
    /**
     * na sits at ordinal 0 and is the default for both status fields, so up is ordinal 1, down 2,
     * and so on up to lowerLayerDown at 7.
     */
    public enum ifStatus {
        na, up, down, testing, unknown, dormant, notPresent, lowerLayerDown
    }

    // ifTable
    public int ifIndex = -1;
    public String name = "";
    public String ifName = "";
    public String desc = "";
    public String alias = "";
    public long mtu = 0;
    public long speed = 0;
    public String physAddress = "";
    public ifStatus adminStatus = ifStatus.na;
    public ifStatus operStatus = ifStatus.na;

    /**
     * Counters are held as long, so an unsigned 32-bit counter value fits without turning
     * negative; each starts at 0 and is exported as decimal text.
     */
    public long inOctets = 0;
    public long inUcastPkts = 0;
    public long inNUcastPkts = 0;
    public long inDiscards = 0;
    public long inErrors = 0;
    public long inUnknownProtos = 0;
    
    public long outOctets = 0;
    public long outUcastPkts = 0;
    public long outNUcastPkts = 0;
    public long outDiscards = 0;
    public long outErrors = 0;
    public long outQLen = 0;

    // Proprietary extra
    private String clientIp = null;
    /**
     * These client fields start as null while ipv4Address starts as the empty string, so unset
     * client data shows as null; none of the four is written by toXml.
     */
    private String clientMac = null;
    private String clientMacVendor = null;
    private String ipv4Address = "";

    /**
     * Holds the CDP neighbours of this interface, each under an integer key.
     */
    public HashMap<Integer, SnmpCDPModel> cdp = new HashMap<>();

    /**
     * Writes every ifTable field as a string attribute, with the two status enums written by
     * constant name such as "up" or "na", then appends the neighbour elements after all attributes
     * are set.
     */
    public Element toXml() {
        Element ifEntry = new Element("ifEntry");

        ifEntry.setAttribute("ifIndex", Integer.toString(ifIndex));
        ifEntry.setAttribute("name", name);
        ifEntry.setAttribute("ifName", ifName);
        ifEntry.setAttribute("desc", desc);
        ifEntry.setAttribute("alias", alias);
        ifEntry.setAttribute("physAddress", physAddress);
        ifEntry.setAttribute("speed", Long.toString(speed));
        ifEntry.setAttribute("mtu", Long.toString(mtu));
        ifEntry.setAttribute("adminStatus", adminStatus.toString());
        ifEntry.setAttribute("operStatus", operStatus.toString());
        
        ifEntry.setAttribute("inOctets", Long.toString(inOctets));
        ifEntry.setAttribute("inUcastPkts", Long.toString(inUcastPkts));
        ifEntry.setAttribute("inNUcastPkts", Long.toString(inNUcastPkts));
        ifEntry.setAttribute("inDiscards", Long.toString(inDiscards));
        ifEntry.setAttribute("inErrors", Long.toString(inErrors));
        ifEntry.setAttribute("inUnknownProtos", Long.toString(inUnknownProtos));
        ifEntry.setAttribute("outOctets", Long.toString(outOctets));
        ifEntry.setAttribute("outUcastPkts", Long.toString(outUcastPkts));
        ifEntry.setAttribute("outNUcastPkts", Long.toString(outNUcastPkts));
        ifEntry.setAttribute("outDiscards", Long.toString(outDiscards));
        ifEntry.setAttribute("outErrors", Long.toString(outErrors));
        ifEntry.setAttribute("outQLen", Long.toString(outQLen));

        // Walks values() of a HashMap, so the nested neighbour elements follow hash order, not key
        // order.
        for (SnmpCDPModel cdpEntry : this.cdp.values()) {
            ifEntry.addContent(cdpEntry.toXml());
        }

        return ifEntry;
    }

    public String getName() {
        return this.name;
    }
    public String getAlias() {
        return this.alias;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getSpeed() {
        return speed;
    }
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Returns the live map rather than a copy, so entries a caller adds show up in later toXml
     * output; setCdp likewise swaps in the caller's map itself.
     */
    public HashMap<Integer, SnmpCDPModel> getCdp() {
        return this.cdp;
    }
    public void setCdp(HashMap<Integer, SnmpCDPModel> cdp) {
        this.cdp = cdp;
    }

    public ifStatus getAdminStatus() {
        return adminStatus;
    }
    public ifStatus getOperStatus() {
        return operStatus;
    }

    public void setAdminStatus(ifStatus adminStatus) {
        this.adminStatus = adminStatus;
    }
    public void setOperStatus(ifStatus operStatus) {
        this.operStatus = operStatus;
    }

    public int getIfIndex() {
        return ifIndex;
    }
    public void setIfIndex(int ifIndex) {
        this.ifIndex = ifIndex;
    }

    public String getIfName() {
        return ifName;
    }
    public void setIfName(String ifName) {
        this.ifName = ifName;
    }

    public String getClientIp() {
        return this.clientIp;
    }
    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
    public String getClientMac() {
        return this.clientMac;
    }
    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }
    public String getClientMacVendor() {
        return this.clientMacVendor;
    }
    public void setClientMacVendor(String clientMacVendor) {
        this.clientMacVendor = clientMacVendor;
    }
    public String getIpv4Address() {
        return this.ipv4Address;
    }
    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }
}
