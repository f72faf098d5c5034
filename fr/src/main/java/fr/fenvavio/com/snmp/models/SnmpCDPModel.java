/*
 * Holds one neighbour entry from a device's CDP cache table, with setters to fill it, an XML
 * export and a helper that turns the raw address into dotted IPv4 text. Every field starts at 0 or
 * the empty string, so an entry with nothing set still exports without gaps. toXml writes only the
 * device ID, device port, platform and native VLAN; the other cache columns stay in memory and are
 * not written out here.
 */
package fr.fenvavio.com.snmp.models;

import org.jdom2.Element;

// CISCO-CDP-MIB::cdpCache
public class SnmpCDPModel {
    // cdpCacheTable
    protected int cdpCacheIfIndex = 0;
    protected int cdpCacheDeviceIndex = 0;
    protected String cdpCacheAddressType = "";
    protected String cdpCacheAddress = "";
    protected String cdpCacheVersion = "";
    protected String cdpCacheDeviceId = "";
    protected String cdpCacheDevicePort = "";
    protected String cdpCachePlatform = "";
    protected String cdpCacheCapabilities = "";
    protected String cdpCacheVTPMgmtDomain = "";
    protected int cdpCacheNativeVLAN = 0;
    protected int cdpCacheDuplex = 0;
    protected int cdpCacheApplianceID = 0;
    protected int cdpCacheVlanID = 0;
    protected int cdpCachePowerConsumption = 0;
    protected int cdpCacheMTU = 0;
    protected String cdpCacheSysName = "";
    protected String cdpCacheSysObjectID = "";
    protected String cdpCachePrimaryMgmtAddrType = "";
    protected String cdpCachePrimaryMgmtAddr = "";
    protected String cdpCacheSecondaryMgmtAddrType = "";
    protected String cdpCacheSecondaryMgmtAddr = "";
    protected String cdpCachePhysLocation = "";

    // cdpCacheStatistics
    protected long cdpCacheLastChange = 0;

    /**
     * Builds a cdpCacheEntry element with four attributes; the native VLAN is written as decimal
     * text, so an unset VLAN appears as "0".
     */
    public Element toXml() {
        Element cdpCacheEntry = new Element("cdpCacheEntry");

        cdpCacheEntry.setAttribute("cdpCacheDeviceId", cdpCacheDeviceId);
        cdpCacheEntry.setAttribute("cdpCacheDevicePort", cdpCacheDevicePort);
        cdpCacheEntry.setAttribute("cdpCachePlatform", cdpCachePlatform);
        cdpCacheEntry.setAttribute("cdpCacheNativeVLAN", Integer.toString(cdpCacheNativeVLAN));

        return cdpCacheEntry;
    }

    public String getCdpCacheDeviceId() {
        return cdpCacheDeviceId;
    }
    public String getCdpCacheDevicePort() {
        return cdpCacheDevicePort;
    }
    public String getCdpCachePlatform() {
        return cdpCachePlatform;
    }
    public void setCdpCacheDeviceId(String cdpCacheDeviceId) {
        this.cdpCacheDeviceId = cdpCacheDeviceId;
    }
    public void setCdpCacheDevicePort(String cdpCacheDevicePort) {
        this.cdpCacheDevicePort = cdpCacheDevicePort;
    }
    public void setCdpCachePlatform(String cdpCachePlatform) {
        this.cdpCachePlatform = cdpCachePlatform;
    }

    // Converts a four-block hex address into dotted IPv4 notation
    public String getCdpCacheAddressFormated() {
        String ip = "";

        String[] split;
        // A colon anywhere selects colon splitting, otherwise single spaces separate blocks;
        // String.split drops trailing empty strings, so a trailing separator is tolerated, but a
        // leading one adds an empty first block.
        if (getCdpCacheAddress().contains(":")) { // colon-separated blocks
            split = getCdpCacheAddress().split(":");
        } else { // space-separated blocks
            split = getCdpCacheAddress().split(" ");
        }
        // Anything but exactly four blocks, including an empty address, which splits into one
        // block, yields the empty string rather than a partial address.
        if (split.length != 4)return "";

        int idBlock = 1;
        for (String block : split) {
            // Each block is read as hexadecimal; a block that is not valid hex, such as the empty
            // one left by two spaces in a row, throws NumberFormatException out of this method,
            // and values above 255 are not clipped.
            ip += Integer.valueOf(block,16);
            // The dot goes after the first three octets only, so no trailing dot remains.
            if (idBlock < 4)ip += ".";
            idBlock++;
        }

        return ip;
    }

    public String getCdpCacheAddress() {
        return cdpCacheAddress;
    }

    public void setCdpCacheAddress(String cdpCacheAddress) {
        this.cdpCacheAddress = cdpCacheAddress;
    }

    public int getCdpCacheDeviceIndex() {
        return cdpCacheDeviceIndex;
    }

    public void setCdpCacheDeviceIndex(int cdpCacheDeviceIndex) {
        this.cdpCacheDeviceIndex = cdpCacheDeviceIndex;
    }

    public int getCdpCacheNativeVLAN() {
        return cdpCacheNativeVLAN;
    }

    public void setCdpCacheNativeVLAN(int cdpCacheNativeVLAN) {
        this.cdpCacheNativeVLAN = cdpCacheNativeVLAN;
    }

    public int getCdpCacheIfIndex() {
        return cdpCacheIfIndex;
    }

    public void setCdpCacheIfIndex(int cdpCacheIfIndex) {
        this.cdpCacheIfIndex = cdpCacheIfIndex;
    }
}
