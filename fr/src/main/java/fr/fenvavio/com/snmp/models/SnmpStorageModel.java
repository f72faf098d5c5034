/*
 * Holds one entry from the host storage table, with accessors, a usage percentage and an XML
 * export to an hrStorage element. desc and type have no default, so both must be set before toXml
 * runs; a null type fails at type.toString().
 */
package fr.fenvavio.com.snmp.models;

import org.jdom2.Element;

// HOST-RESOURCES-MIB::hrStorageTable
public class SnmpStorageModel {
    public enum hrType {
        na, other, ram, virtualMemory, fixedDisk, removableDisk, floppyDisk, compactDisc, ramDisk, flashMemory, networkDisk
    }

    public int hrStorageIndex;
    public String desc;
    public hrType type;
    public long allocationUnits;
    public long size = 0;
    public long used;

    public Element toXml() {
        Element hrStorageEntry = new Element("hrStorage");

        hrStorageEntry.setAttribute("hrStorageIndex", Integer.toString(hrStorageIndex));
        hrStorageEntry.setAttribute("desc", desc);
        hrStorageEntry.setAttribute("allocationUnits", Long.toString(allocationUnits));
        hrStorageEntry.setAttribute("size", Long.toString(size));
        hrStorageEntry.setAttribute("used", Long.toString(used));
        hrStorageEntry.setAttribute("type", type.toString());

        return hrStorageEntry;
    }

    public String getDesc() {
        return this.desc;
    }
    public long getSize() {
        return this.size;
    }
    public long getUsed() {
        return this.used;
    }

    public int getUsedPercent() {
        // Multiplies before dividing so integer division keeps precision: used 750 of size 1000
        // gives 75. A size below 1 is replaced by 1, avoiding division by zero, and the result
        // truncates, so 999 of 1000 gives 99.
        return (int)(this.used*100/Math.max(1, this.size));
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setUsed(long used) {
        this.used = used;
    }

    public int getHrStorageIndex() {
        return hrStorageIndex;
    }
    public void setHrStorageIndex(int hrStorageIndex) {
        this.hrStorageIndex = hrStorageIndex;
    }
    public hrType getType() {
        return type;
    }
    public void setType(hrType type) {
        this.type = type;
    }
}
