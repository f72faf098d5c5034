/*
 * Holds one row of a VRF route table from the MPLS L3 VPN MIB as a plain record with public fields
 * and no behaviour of its own. Nothing is initialised, so enum and string fields start as null and
 * numbers at 0 until assigned. The subnet field keeps a commons-net SubnetUtils beside the raw
 * destination and prefix length.
 */
package fr.fenvavio.com.snmp.models;

import fr.fenvavio.com.snmp.SnmpTools;

import org.apache.commons.net.util.SubnetUtils;

// MPLS-L3VPN-STD-MIB
public class SnmpMplsL3VpnModel {
    public enum InetAddressType {
        unknown, ipv4, ipv6, ipv4z, ipv6z, dns
    }

    /**
     * na takes ordinal 0, so other is 1, local 2 and bgp 14.
     */
    public enum ipRouteProto {
        na, other, local, netmgmt, icmp, egp, ggp, hello, rip, isIs, esIs, ciscoIgrp, bbnSpfIgp, ospf, bgp
    }

    public enum inetCidrType {
        an, other, reject, local, remote, blackhole
    }

    public InetAddressType mplsL3VpnVrfRteInetCidrDestType;
    public String mplsL3VpnVrfRteInetCidrDest;
    public int mplsL3VpnVrfRteInetCidrPfxLen;
    public InetAddressType mplsL3VpnVrfRteInetCidrNHopType;
    public String mplsL3VpnVrfRteInetCidrNextHop;
    public int mplsL3VpnVrfRteInetCidrIfIndex;
    public inetCidrType mplsL3VpnVrfRteInetCidrType;
    public ipRouteProto mplsL3VpnVrfRteInetCidrProto;
    public int mplsL3VpnVrfRteInetCidrAge;
    public int mplsL3VpnVrfRteInetCidrMetric1;
    public int mplsL3VpnVrfRteInetCidrMetric2;
    public int mplsL3VpnVrfRteInetCidrMetric3;
    public int mplsL3VpnVrfRteInetCidrMetric4;
    public int mplsL3VpnVrfRteInetCidrMetric5;
    public SnmpTools.RowStatus mplsL3VpnVrfRteInetCidrStatus;

    public SubnetUtils subnet;
}
