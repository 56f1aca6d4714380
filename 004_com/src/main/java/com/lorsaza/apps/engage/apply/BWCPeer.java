package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.policy.AssuranceLevel;

/**
 * Value object for one distinct bandwidth controller; BWCSetAdaptor orders and dedupes instances
 * by sub flag, gcIdx, assurance level, pir and cir, so setters are package-private and peers
 * should not change after being added to its map.
 */
public class BWCPeer  {

    // gcIdx index in the gc table
    private int gcIdx;

    private long cir;
    private long pir;
    private boolean isPrimary;
    private boolean isSubBWC;
    private AssuranceLevel assuranceLevel;


    /**
     * Only created inside this package, through BWCSetAdaptor's factory methods.
     */
    BWCPeer() {
    }

    /**
    * @return Returns the cir.
    */
    public long getCir() {
        return cir;
    }

    /**
    * @return Returns the gcIdx.
    */
    public int getGcIdx() {
        return gcIdx;
    }

    /**
    * @return Returns the isPrimary.
    */
    public boolean isPrimary() {
        return isPrimary;
    }

    /**
    * @return Returns the isSubBWC.
    */
    public boolean isSubBWC() {
        return isSubBWC;
    }

    /**
    * @return Returns the pir.
    */
    public long getPir() {
        return pir;
    }

    /**
    * @param cir The cir to set.
    */
    void setCir(long cir) {
        this.cir = cir;
    }

    /**
    * @param gcIdx The gcIdx to set.
    */
    void setGcIdx(int gcIdx) {
        this.gcIdx = gcIdx;
    }

    /**
    * @param isPrimary The isPrimary to set.
    */
    void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    /**
    * @param isSubBWC The isSubBWC to set.
    */
    void setSubBWC(boolean isSubBWC) {
        this.isSubBWC = isSubBWC;
    }

    /**
    * @param pir The pir to set.
    */
    void setPir(long pir) {
        this.pir = pir;
    }



    /**
    * @return Returns the assuranceLevel.
    */
    public AssuranceLevel getAssuranceLevel() {
        return assuranceLevel;
    }

    /**
    * @param assuranceLevel The assuranceLevel to set.
    */
    void setAssuranceLevel(AssuranceLevel assuranceLevel) {
        this.assuranceLevel = assuranceLevel;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("cir=" + this.cir);
        sb.append(",pir=" + this.pir);
        sb.append(",gc=" + gcIdx);
        // Throws NullPointerException if the assurance level was never set.
        sb.append(",al=" + this.assuranceLevel.getValue());
        sb.append(",sub=" + isSubBWC);
        sb.append(",primary=" + isPrimary);
        return sb.toString();
    }

}
