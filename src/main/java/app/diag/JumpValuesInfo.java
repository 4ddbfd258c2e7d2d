/*
 * Holds one network measurement record: the j1 to j28 fields carry timestamps, delays and radio
 * readings, while isInPvp, isFromPrecise, jumpId, delays, preciseDelay and flags are bookkeeping
 * that serialize leaves out. Every constructor first fills the fields with sentinels, -1 for
 * numbers and "-1" or "0_0_0_0" for strings, then overwrites the ones its arguments supply.
 * fillFrom copies readings from a NetworkInfoUtils.NetStateInfo, serialize joins j1 to j28 with
 * underscores, and toString gives a labelled dump for logs. All fields are public and mutable, so
 * callers may change any value after construction.
 */
package app.diag;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

public class JumpValuesInfo {
    public boolean isInPvp;
    public boolean isFromPrecise;
    /**
     * Starts at 0 in every constructor and appears only in the toString header.
     */
    public int jumpId;
    /**
     * Stays "-1" unless the NetStateInfo constructor writes three comma-joined copies of its
     * delay.
     */
    public String delays;
    /**
     * Set only through fillFrom from ifaceAuxLevel; neither serialize nor toString includes it.
     */
    public int preciseDelay;
    /**
     * Initialised to 0 and read by no method here.
     */
    public int flags;
    /**
     * Remains -1 except in the NetStateInfo constructor, which stamps System.currentTimeMillis().
     */
    public long j1Timestamp;
    public int j2CurNetType;
    public int j3Stage;
    public int j4ModifiedDirectDelay;
    public int j5ModifiedForwardDelay;
    public int j6RouterDelay;
    public int j7DispatchMasterDelay;
    public int j8EdgeDelay;
    public int j9ReTestDelay;
    public int j10LastDelay;
    public int j11SignalLevel;
    public int j12NeighTerminalNum;
    public int j13WifiChannelId;
    public int j14CurrentApNum;
    public int j15NeighApNum;
    public int j16SearchApNum;
    public int j17LinkSpeed;
    public int j18LastNetType;
    /**
     * The two coordinate fields are doubles, so their -1 sentinel serializes as "-1.0".
     */
    public double j19Longitude;
    public double j20Latitude;
    public int j21Dbm;
    public int j22Nexthop;
    public int j23Sinr;
    /**
     * The default "0_0_0_0" holds three underscores of its own, which matters to anyone splitting
     * serialize output on "_".
     */
    public String j24BssOrCellId;
    public int j25Rsrp;
    public int j26Rsrq;
    public int j27UsePing;
    public String j28PingIp;

    /**
     * Produces a record of pure sentinels apart from isInPvp.
     */
    public JumpValuesInfo(boolean isInPvp) {
        this.isFromPrecise = false;
        this.jumpId = 0;
        this.delays = "-1";
        this.preciseDelay = -1;
        this.flags = 0;
        this.j1Timestamp = -1;
        this.j2CurNetType = -1;
        this.j3Stage = -1;
        this.j4ModifiedDirectDelay = -1;
        this.j5ModifiedForwardDelay = -1;
        this.j6RouterDelay = -1;
        this.j7DispatchMasterDelay = -1;
        this.j8EdgeDelay = -1;
        this.j9ReTestDelay = -1;
        this.j10LastDelay = -1;
        this.j11SignalLevel = -1;
        this.j12NeighTerminalNum = -1;
        this.j13WifiChannelId = -1;
        this.j14CurrentApNum = -1;
        this.j15NeighApNum = -1;
        this.j16SearchApNum = -1;
        this.j17LinkSpeed = -1;
        this.j18LastNetType = -1;
        this.j19Longitude = -1;
        this.j20Latitude = -1;
        this.j21Dbm = -1;
        this.j22Nexthop = -1;
        this.j23Sinr = -1;
        this.j24BssOrCellId = "0_0_0_0";
        this.j25Rsrp = -1;
        this.j26Rsrq = -1;
        this.j27UsePing = -1;
        this.j28PingIp = "-1";
        this.isInPvp = isInPvp;
    }

    /**
     * With delay 42 this yields j9ReTestDelay 42, delays "42,42,42" and the current time in j1; a
     * null netInfo throws NullPointerException from fillFrom. j9 is left out of the sentinel block
     * because it is assigned below.
     */
    public JumpValuesInfo(boolean isInPvp, int delay, NetworkInfoUtils.NetStateInfo netInfo) {
        this.isFromPrecise = false;
        this.jumpId = 0;
        this.delays = "-1";
        this.preciseDelay = -1;
        this.flags = 0;
        this.j1Timestamp = -1;
        this.j2CurNetType = -1;
        this.j3Stage = -1;
        this.j4ModifiedDirectDelay = -1;
        this.j5ModifiedForwardDelay = -1;
        this.j6RouterDelay = -1;
        this.j7DispatchMasterDelay = -1;
        this.j8EdgeDelay = -1;
        this.j10LastDelay = -1;
        this.j11SignalLevel = -1;
        this.j12NeighTerminalNum = -1;
        this.j13WifiChannelId = -1;
        this.j14CurrentApNum = -1;
        this.j15NeighApNum = -1;
        this.j16SearchApNum = -1;
        this.j17LinkSpeed = -1;
        this.j18LastNetType = -1;
        this.j19Longitude = -1;
        this.j20Latitude = -1;
        this.j21Dbm = -1;
        this.j22Nexthop = -1;
        this.j23Sinr = -1;
        this.j24BssOrCellId = "0_0_0_0";
        this.j25Rsrp = -1;
        this.j26Rsrq = -1;
        this.j27UsePing = -1;
        this.j28PingIp = "-1";
        this.isInPvp = isInPvp;
        this.j9ReTestDelay = delay;
        this.j1Timestamp = System.currentTimeMillis();
        this.delays = delay+","+delay+","+delay;
        // Runs last so its values replace the sentinels for j2, j11, j21, j23, j24, j25, j26 and
        // preciseDelay.
        fillFrom(netInfo);
    }

    /**
     * Only j9 and j11 come from the arguments; j1 stays -1, delays stays "-1" and no NetStateInfo
     * is read.
     */
    public JumpValuesInfo(boolean isInPvp, int delay, int signalLevel) {
        this.isFromPrecise = false;
        this.jumpId = 0;
        this.delays = "-1";
        this.preciseDelay = -1;
        this.flags = 0;
        this.j1Timestamp = -1;
        this.j2CurNetType = -1;
        this.j3Stage = -1;
        this.j4ModifiedDirectDelay = -1;
        this.j5ModifiedForwardDelay = -1;
        this.j6RouterDelay = -1;
        this.j7DispatchMasterDelay = -1;
        this.j8EdgeDelay = -1;
        this.j10LastDelay = -1;
        this.j12NeighTerminalNum = -1;
        this.j13WifiChannelId = -1;
        this.j14CurrentApNum = -1;
        this.j15NeighApNum = -1;
        this.j16SearchApNum = -1;
        this.j17LinkSpeed = -1;
        this.j18LastNetType = -1;
        this.j19Longitude = -1;
        this.j20Latitude = -1;
        this.j21Dbm = -1;
        this.j22Nexthop = -1;
        this.j23Sinr = -1;
        this.j24BssOrCellId = "0_0_0_0";
        this.j25Rsrp = -1;
        this.j26Rsrq = -1;
        this.j27UsePing = -1;
        this.j28PingIp = "-1";
        this.isInPvp = isInPvp;
        this.j9ReTestDelay = delay;
        this.j11SignalLevel = signalLevel;
    }

    /**
     * Writes the 28 j-fields in fixed order j1 to j28, separated by 27 underscores. A default
     * record starts "-1_-1_-1" and ends "0_0_0_0_-1_-1_-1_-1", so splitting it on "_" gives 31
     * tokens, not 28.
     */
    public String serialize() {
        // 256 is only the starting capacity; the builder grows if the strings are longer.
        StringBuilder sb = new StringBuilder(256);
        sb.append(this.j1Timestamp).append("_")
                .append(this.j2CurNetType).append("_")
                .append(this.j3Stage).append("_")
                .append(this.j4ModifiedDirectDelay).append("_")
                .append(this.j5ModifiedForwardDelay).append("_")
                .append(this.j6RouterDelay).append("_")
                .append(this.j7DispatchMasterDelay).append("_")
                .append(this.j8EdgeDelay).append("_")
                .append(this.j9ReTestDelay).append("_")
                .append(this.j10LastDelay).append("_")
                .append(this.j11SignalLevel).append("_")
                .append(this.j12NeighTerminalNum).append("_")
                .append(this.j13WifiChannelId).append("_")
                .append(this.j14CurrentApNum).append("_")
                .append(this.j15NeighApNum).append("_")
                .append(this.j16SearchApNum).append("_")
                .append(this.j17LinkSpeed).append("_")
                .append(this.j18LastNetType).append("_")
                .append(this.j19Longitude).append("_")
                .append(this.j20Latitude).append("_")
                .append(this.j21Dbm).append("_")
                .append(this.j22Nexthop).append("_")
                .append(this.j23Sinr).append("_")
                .append(this.j24BssOrCellId).append("_")
                .append(this.j25Rsrp).append("_")
                .append(this.j26Rsrq).append("_")
                .append(this.j27UsePing).append("_")
                .append(this.j28PingIp);
        return sb.toString();
    }

    /**
     * Overwrites exactly eight fields and leaves the timestamp, delays and j9 alone; a null
     * netInfo throws NullPointerException on the first read.
     */
    public void fillFrom(NetworkInfoUtils.NetStateInfo netInfo) {
        this.j2CurNetType = netInfo.dtType;
        this.j24BssOrCellId = netInfo.ifaceAuxTag;
        this.j21Dbm = netInfo.ifaceAuxSpeed;
        this.j23Sinr = netInfo.ifaceAuxRssi;
        this.j25Rsrp = netInfo.ifaceAuxState;
        this.j26Rsrq = netInfo.ifaceAuxMtu;
        this.j11SignalLevel = netInfo.ifaceAuxFlags;
        this.preciseDelay = netInfo.ifaceAuxLevel;
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes; preciseDelay and flags do not appear, while
        // jumpId leads the output.
        return "JumpValuesInfo(" + this.jumpId + ") {" +
                "isInPvp=" + isInPvp +
                ", isFromPrecise=" + isFromPrecise +
                ", delays='" + delays + '\'' +
                ", j1_timestamp=" + j1Timestamp +
                ", j2_curNetType=" + j2CurNetType +
                ", j3_stage=" + j3Stage +
                ", j4_modifiedDirectDelay=" + j4ModifiedDirectDelay +
                ", j5_modifiedForwardDelay=" + j5ModifiedForwardDelay +
                ", j6_routerDelay=" + j6RouterDelay +
                ", j7_dispatchMasterDelay=" + j7DispatchMasterDelay +
                ", j8_edgeDelay=" + j8EdgeDelay +
                ", j9_reTestDelay=" + j9ReTestDelay +
                ", j10_lastDelay=" + j10LastDelay +
                ", j11_signalLevel=" + j11SignalLevel +
                ", j12_c_neighTerminalNum=" + j12NeighTerminalNum +
                ", j13_c_wifiChannelId=" + j13WifiChannelId +
                ", j14_c_currentApNum=" + j14CurrentApNum +
                ", j15_c_neighApNum=" + j15NeighApNum +
                ", j16_c_searchApNum=" + j16SearchApNum +
                ", j17_linkSpeed=" + j17LinkSpeed +
                ", j18_lastNetType=" + j18LastNetType +
                ", j19_c_longitude=" + j19Longitude +
                ", j20_c_latitude=" + j20Latitude +
                ", j21_dbm=" + j21Dbm +
                ", j22_nexthop=" + j22Nexthop +
                ", j23_c_sinr=" + j23Sinr +
                ", j24_bssOrCellId='" + j24BssOrCellId + '\'' +
                ", j25_rsrp=" + j25Rsrp +
                ", j26_rsrq=" + j26Rsrq +
                ", j27_useping=" + j27UsePing +
                ", j28_pingip='" + j28PingIp + '\'' +
                '}';
    }
}
