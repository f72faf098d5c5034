/*
 * Turns one row of the installed software table into an hrSWInstalled element with index, name,
 * id, type and date as text attributes. The defaults are 0, empty strings and the na type, so
 * columns that were never set still print.
 */
package fr.fenvavio.com.snmp.models;

import org.jdom2.Element;

// HOST-RESOURCES-MIB::hrSWInstalledTable
public class SnmpInstalledSoftWareModel {
    /**
     * na fills ordinal 0 so each type's ordinal equals its hrSWInstalledType code (unknown = 1 ...
     * application = 4).
     */
    public enum hrSWType {
        na, unknown, operatingSystem, deviceDriver, application
    }

    protected int hrSWInstalledIndex = 0;
    protected String name = "";
    protected String id = "";
    /**
     * na, ordinal 0, matches no MIB code and marks a type that was never read.
     */
    protected hrSWType type = hrSWType.na;
    /**
     * Kept as text, not parsed.
     */
    protected String date = "";

    public Element toXml() {
        Element hrSWInstalledEntry = new Element("hrSWInstalled");

        hrSWInstalledEntry.setAttribute("hrSWInstalledIndex", Integer.toString(hrSWInstalledIndex));
        hrSWInstalledEntry.setAttribute("name", name);
        hrSWInstalledEntry.setAttribute("id", id);
        // The type prints as its constant name, for example application rather than 4.
        hrSWInstalledEntry.setAttribute("type", type.toString());
        hrSWInstalledEntry.setAttribute("date", date);

        return hrSWInstalledEntry;
    }

    public int getHrSWInstalledIndex() {
        return hrSWInstalledIndex;
    }
    public void setHrSWInstalledIndex(int hrSWInstalledIndex) {
        this.hrSWInstalledIndex = hrSWInstalledIndex;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public hrSWType getType() {
        return type;
    }
    public void setType(hrSWType type) {
        this.type = type;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
}
