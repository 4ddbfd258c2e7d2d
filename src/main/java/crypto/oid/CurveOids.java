package crypto.oid;

import asn1.ObjectIdentifier;

import oids.AlgorithmOids;

public interface CurveOids {

    /**
     * Root of the single-arc identifiers that follow; each one is derived from it by branch with
     * one decimal arc.
     */
    public static final ObjectIdentifier secpRoot = new ObjectIdentifier("1.3.132.0");
    /**
     * The field number matches its arc string: arc1 uses "1", arc15 uses "15", and so on.
     */
    public static final ObjectIdentifier arc1 = secpRoot.branch("1");
    public static final ObjectIdentifier arc2 = secpRoot.branch("2");
    public static final ObjectIdentifier arc3 = secpRoot.branch("3");
    public static final ObjectIdentifier arc4 = secpRoot.branch("4");
    public static final ObjectIdentifier arc5 = secpRoot.branch("5");
    public static final ObjectIdentifier arc6 = secpRoot.branch("6");
    public static final ObjectIdentifier arc7 = secpRoot.branch("7");
    public static final ObjectIdentifier arc8 = secpRoot.branch("8");
    public static final ObjectIdentifier arc9 = secpRoot.branch("9");
    public static final ObjectIdentifier arc10 = secpRoot.branch("10");
    public static final ObjectIdentifier arc15 = secpRoot.branch("15");
    public static final ObjectIdentifier arc16 = secpRoot.branch("16");
    public static final ObjectIdentifier arc17 = secpRoot.branch("17");
    public static final ObjectIdentifier arc22 = secpRoot.branch("22");
    public static final ObjectIdentifier arc23 = secpRoot.branch("23");
    public static final ObjectIdentifier arc24 = secpRoot.branch("24");
    public static final ObjectIdentifier arc25 = secpRoot.branch("25");
    public static final ObjectIdentifier arc26 = secpRoot.branch("26");
    public static final ObjectIdentifier arc27 = secpRoot.branch("27");
    public static final ObjectIdentifier arc28 = secpRoot.branch("28");
    public static final ObjectIdentifier arc29 = secpRoot.branch("29");
    public static final ObjectIdentifier arc30 = secpRoot.branch("30");
    public static final ObjectIdentifier arc31 = secpRoot.branch("31");
    public static final ObjectIdentifier arc32 = secpRoot.branch("32");
    public static final ObjectIdentifier arc33 = secpRoot.branch("33");
    public static final ObjectIdentifier arc34 = secpRoot.branch("34");
    public static final ObjectIdentifier arc35 = secpRoot.branch("35");
    public static final ObjectIdentifier arc36 = secpRoot.branch("36");
    public static final ObjectIdentifier arc37 = secpRoot.branch("37");
    public static final ObjectIdentifier arc38 = secpRoot.branch("38");
    public static final ObjectIdentifier arc39 = secpRoot.branch("39");

    /**
     * These two reuse the objects held in AlgorithmOids instead of building new identifiers.
     * Reading them triggers AlgorithmOids initialisation first, if it has not run yet.
     */
    public static final ObjectIdentifier AlgEd25519 = AlgorithmOids.ed25519;
    public static final ObjectIdentifier AlgEd448   = AlgorithmOids.ed448;

    /**
     * Second root; its branches pass two-arc strings such as "11.0" rather than a single arc.
     */
    public static final ObjectIdentifier ansiRoot   = new ObjectIdentifier("1.3.132.1");
    /**
     * These branches come in groups of four, under 11, 14, 15 and 16, each with second arcs 0 to
     * 3. The field suffix mirrors the branch string, with "_" in place of ".".
     */
    public static final ObjectIdentifier ansiArc11_0 = ansiRoot.branch("11.0");
    public static final ObjectIdentifier ansiArc11_1    = ansiRoot.branch("11.1");
    public static final ObjectIdentifier ansiArc11_2    = ansiRoot.branch("11.2");
    public static final ObjectIdentifier ansiArc11_3     = ansiRoot.branch("11.3");
    public static final ObjectIdentifier ansiArc14_0  = ansiRoot.branch("14.0");
    public static final ObjectIdentifier ansiArc14_1      = ansiRoot.branch("14.1");
    public static final ObjectIdentifier ansiArc14_2     = ansiRoot.branch("14.2");
    public static final ObjectIdentifier ansiArc14_3       = ansiRoot.branch("14.3");
    public static final ObjectIdentifier ansiArc15_0     = ansiRoot.branch("15.0");
    public static final ObjectIdentifier ansiArc15_1  = ansiRoot.branch("15.1");
    public static final ObjectIdentifier ansiArc15_2 = ansiRoot.branch("15.2");
    public static final ObjectIdentifier ansiArc15_3      = ansiRoot.branch("15.3");
    public static final ObjectIdentifier ansiArc16_0 = ansiRoot.branch("16.0");
    public static final ObjectIdentifier ansiArc16_1      = ansiRoot.branch("16.1");
    public static final ObjectIdentifier ansiArc16_2       = ansiRoot.branch("16.2");
    public static final ObjectIdentifier ansiArc16_3      = ansiRoot.branch("16.3");

}
