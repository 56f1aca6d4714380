package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.util.Vector;

/**
 * Helper class to decode the RDR fields from the vector in common format for
 * all rdr queues.
 * <p/>
 * In the vector, the common RDR fields are located like following.
 * The relative offset is relative to the first field after the common fields.
 * <p/>
 * <pre>
 * Index Relative offset(III.)     RDR field
 * 0               I                 Tag
 * 1               I + 1             Host IP String
 * 2               I + 2             FCID Number
 * 3               I + 3             PPC Number
 * 4               I + 4             First Rdr Field
 * 5               I + 5             Second Rdr Field
 * ..              ...               ...
 * </pre>
 */
class CommonRDRHelper {
    /**
     * These indices must match the order in which extractVectorFieldsFromRDR adds the common
     * fields, or every parse method reads the wrong field.
     */
    public static final int TAG_IDX = 0;
    public static final int HOST_IP_IDX = 1;
    public static final int FCID_NUM_IDX = 2;
    public static final int PPC_NUM_IDX = 3;

    /**
     * Extracts all fields from Rdr to vector
     *
     * @param rdr, event rdr
     * @return Vector with common rdr fields and rdr report
     */
    public static Vector extractVectorFieldsFromRDR(EncodedRDR rdr) {
        Vector params = new Vector();
        // The int cast keeps only the low 32 bits if the tag is wider than int.
        int tag = (int) rdr.getTag();
        // Stored as Integer because the parse methods cast the element back to Integer.
        params.add(new Integer(tag));
        String hostIp = rdr.getSeBoxIPAsString();
        params.add(hostIp);
        int fcId = (int) rdr.getFcID();
        params.add(new Integer(fcId));
        int ppcNum = rdr.getPpcNum();
        params.add(new Integer(ppcNum));
        Vector report = rdr.getReport();
        // Report fields start at index 4. An empty report yields exactly four elements.
        for (int i = 0; i < report.size(); i++) {
            params.add(report.get(i));
        }
        return params;
    }

    /**
     * Parsing FC id from the rdr vector
     *
     * @param rdr rdr vector
     * @return rdr fc id
     */
    public static int parseFcidNum(Vector rdr) {
        // A vector shorter than three elements throws ArrayIndexOutOfBoundsException. A
        // non-Integer element throws ClassCastException.
        return ((Integer) rdr.get(FCID_NUM_IDX)).intValue();
    }

    /**
     * Parsing host ip from the RDR vector
     *
     * @param rdr rdr vector
     * @return rdr host ip String
     */
    public static String parseHostIp(Vector rdr) {
        return (String) rdr.get(HOST_IP_IDX);
    }

    /**
     * Parsing PPC Num from the rdr vector
     *
     * @param rdr rdr vector
     * @return rdr ppc num
     */
    public static int parsePpcNum(Vector rdr) {
        return ((Integer) rdr.get(PPC_NUM_IDX)).intValue();
    }

    /**
     * Parsing Tag from the rdr vector
     *
     * @param rdr rdr vector
     * @return rdr tag
     */
    public static int parseTag(Vector rdr) {
        return ((Integer) rdr.get(TAG_IDX)).intValue();
    }
}
