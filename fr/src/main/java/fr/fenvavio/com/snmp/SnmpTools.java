package fr.fenvavio.com.snmp;

public class SnmpTools {
    /**
     * SNMPv2-TC RowStatus; na fills ordinal 0 so the others line up with the MIB codes, active = 1
     * ... destroy = 6.
     */
    public enum RowStatus {
        na, active, notInService, notReady, createAndGo, createAndWait, destroy
    }
}
