/*
 * Supplies PDUs for tree walks. It copies the factory's context engine ID and context name onto a
 * ScopedPDU only when each one is non-null, and passes non-scoped PDUs (v1 and v2c) through
 * unchanged.
 */
package fr.fenvavio.com.snmp.workers;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.util.DefaultPDUFactory;

public class MyDefaultPDUFactory extends DefaultPDUFactory {

    @Override
    protected void applyContextInfoToScopedPDU(PDU pdu) {
        if(pdu instanceof ScopedPDU) {
            ScopedPDU scopedPdu = (ScopedPDU)pdu;
            if (super.getContextEngineID() != null) {
                scopedPdu.setContextEngineID(super.getContextEngineID());
            }
            if (super.getContextName() != null) {
                scopedPdu.setContextName(super.getContextName());
            }
        }
    }

}
