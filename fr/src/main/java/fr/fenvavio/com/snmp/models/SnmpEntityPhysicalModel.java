/*
 * Turns one row of the physical entity table into an entPhysicalEntry element that has the nine
 * fields as text attributes. Fields start at 0 or the empty string, so a row that lacks some
 * columns still prints every attribute. The fields are protected and can also be reached through
 * plain getters and setters.
 */
package fr.fenvavio.com.snmp.models;

import org.jdom2.Element;

// ENTITY-MIB::entPhysicalTable
public class SnmpEntityPhysicalModel {
    /**
     * Stays 0 until set; it is printed as a decimal string.
     */
    protected int entPhysicalIndex = 0;
    /**
     * Every string field defaults to the empty string rather than null, which keeps toXml working
     * for columns the agent never returned.
     */
    protected String entPhysicalDescr = "";
    protected String entPhysicalName = "";
    protected String entPhysicalHardwareRev = "";
    protected String entPhysicalFirmwareRev = "";
    protected String entPhysicalSoftwareRev = "";
    protected String entPhysicalSerialNum = "";
    protected String entPhysicalModelName = "";
    protected String entPhysicalAlias = "";

    /**
     * Builds a new element on each call and keeps no reference to it, so later setter calls don't
     * change output that was already built.
     */
    public Element toXml() {
        Element entPhysicalEntry = new Element("entPhysicalEntry");

        entPhysicalEntry.setAttribute("entPhysicalIndex", Integer.toString(entPhysicalIndex));
        // Attributes follow field order; JDOM refuses null attribute values, so a field set to
        // null makes this call fail.
        entPhysicalEntry.setAttribute("entPhysicalDescr", entPhysicalDescr);
        entPhysicalEntry.setAttribute("entPhysicalName", entPhysicalName);
        entPhysicalEntry.setAttribute("entPhysicalHardwareRev", entPhysicalHardwareRev);
        entPhysicalEntry.setAttribute("entPhysicalFirmwareRev", entPhysicalFirmwareRev);
        entPhysicalEntry.setAttribute("entPhysicalSoftwareRev", entPhysicalSoftwareRev);
        entPhysicalEntry.setAttribute("entPhysicalSerialNum", entPhysicalSerialNum);
        entPhysicalEntry.setAttribute("entPhysicalModelName", entPhysicalModelName);
        entPhysicalEntry.setAttribute("entPhysicalAlias", entPhysicalAlias);

        return entPhysicalEntry;
    }

    public int getEntPhysicalIndex() {
        return entPhysicalIndex;
    }
    /**
     * Stored as given, with no range check.
     */
    public void setEntPhysicalIndex(int entPhysicalIndex) {
        this.entPhysicalIndex = entPhysicalIndex;
    }
    public String getEntPhysicalDescr() {
        return entPhysicalDescr;
    }
    /**
     * Null is accepted here but breaks toXml later.
     */
    public void setEntPhysicalDescr(String entPhysicalDescr) {
        this.entPhysicalDescr = entPhysicalDescr;
    }
    public String getEntPhysicalName() {
        return entPhysicalName;
    }
    public void setEntPhysicalName(String entPhysicalName) {
        this.entPhysicalName = entPhysicalName;
    }
    public String getEntPhysicalHardwareRev() {
        return entPhysicalHardwareRev;
    }
    public void setEntPhysicalHardwareRev(String entPhysicalHardwareRev) {
        this.entPhysicalHardwareRev = entPhysicalHardwareRev;
    }
    public String getEntPhysicalFirmwareRev() {
        return entPhysicalFirmwareRev;
    }
    public void setEntPhysicalFirmwareRev(String entPhysicalFirmwareRev) {
        this.entPhysicalFirmwareRev = entPhysicalFirmwareRev;
    }
    public String getEntPhysicalSoftwareRev() {
        return entPhysicalSoftwareRev;
    }
    public void setEntPhysicalSoftwareRev(String entPhysicalSoftwareRev) {
        this.entPhysicalSoftwareRev = entPhysicalSoftwareRev;
    }
    public String getEntPhysicalSerialNum() {
        return entPhysicalSerialNum;
    }
    public void setEntPhysicalSerialNum(String entPhysicalSerialNum) {
        this.entPhysicalSerialNum = entPhysicalSerialNum;
    }
    public String getEntPhysicalModelName() {
        return entPhysicalModelName;
    }
    public void setEntPhysicalModelName(String entPhysicalModelName) {
        this.entPhysicalModelName = entPhysicalModelName;
    }
    public String getEntPhysicalAlias() {
        return entPhysicalAlias;
    }
    public void setEntPhysicalAlias(String entPhysicalAlias) {
        this.entPhysicalAlias = entPhysicalAlias;
    }
}
