/*
 * Holds the seven scalars of the system group as strings and exports them as a system element with
 * one attribute each. The fields are public and written directly, and only getters are provided;
 * every value defaults to the empty string.
 */
package fr.fenvavio.com.snmp.models;

import org.jdom2.Element;

// SNMPv2-MIB::system
public class SnmpSystemModel {
    public String sysDescr = "";
    public String sysObjectID = "";
    /**
     * Kept as text, so its unit and format are whatever the caller stored.
     */
    public String sysUpTime = "";
    public String sysContact = "";
    public String sysName = "";
    public String sysLocation = "";
    public String sysServices = "";

    public Element toXml() {
        Element system = new Element("system");

        // sysName is written first, ahead of the field order.
        system.setAttribute("sysName", sysName);
        system.setAttribute("sysDescr", sysDescr);
        system.setAttribute("sysObjectID", sysObjectID);
        system.setAttribute("sysUpTime", sysUpTime);
        system.setAttribute("sysContact", sysContact);
        system.setAttribute("sysLocation", sysLocation);
        system.setAttribute("sysServices", sysServices);

        return system;
    }

    public String getSysDescr() {
        return sysDescr;
    }
    public String getSysObjectID() {
        return sysObjectID;
    }
    public String getSysUpTime() {
        return sysUpTime;
    }
    public String getSysContact() {
        return sysContact;
    }
    public String getSysName() {
        return sysName;
    }
    public String getSysLocation() {
        return sysLocation;
    }
    public String getSysServices() {
        return sysServices;
    }
}
