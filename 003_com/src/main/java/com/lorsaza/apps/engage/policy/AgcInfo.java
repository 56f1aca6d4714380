package com.lorsaza.apps.engage.policy;

import org.apache.log4j.Category;

/** Represents information about an AGC.
 * Information is generic to any application based on Engage.
 */
public class AgcInfo {
    /** Category - for logging*/
    private static Category logcat = 
        Category.getInstance(AgcInfo.class);
    /** Default value for long type memebers in this class*/
    public static final long DEFAULT_NOT_SET_VALUE_LONG = -1;
    /** Default value for integer type memebers in this class*/
    public static final int DEFAULT_NOT_SET_VALUE_INT = -1;
    /** Name of the AGC*/
    private String name;
    /** PIR in AGC*/
    private int pir;
    /** CIR in AGC*/
    private int cir;
    /** AL in AGC*/
    private int al;
    /** Enforce rate - in case of dynamic agc, this may be different from CIR.*/
    private long enforceRate = DEFAULT_NOT_SET_VALUE_LONG;
    /** Actual rate in case of dynamic agc*/
    private long actualRate = DEFAULT_NOT_SET_VALUE_LONG;
    /** Index of this AGC - for normal (non-dynamic) agcs this can also be the AGC ID*/
    private int index;
    /** Whether this agc is a dynamic agc*/
    private boolean isDynamicAgc = false;
    /** Index for parent AGC if hierarchical agcs are being used.*/
    private int parent = DEFAULT_NOT_SET_VALUE_INT;
    /** 
     * Default constructor - initializes some values
     */
    public AgcInfo() {
        super();
        // The empty name keeps toString from printing "null"; index, pir, cir and al stay 0 while
        // parent and both rates stay at -1.
        this.name = "";
    }

    /**
     * Constructor to set values for a non-hierarchical, non-dynamic AGC
     * @param index Index of this agc
     * @param name Name of the agc.
     * @param pir PIR in the AGC
     * @param cir CIR of the AGC
     * @param al AL of the AGC
     */
    public AgcInfo(int index, String name, int pir, int cir,
            int al) {
        // Passes -1 for parent and both rates and false for dynamic, so the result reads as a
        // flat, non-dynamic AGC.
        this(index,name,DEFAULT_NOT_SET_VALUE_INT,pir,cir,al,DEFAULT_NOT_SET_VALUE_LONG,
                DEFAULT_NOT_SET_VALUE_LONG,false);
    }

    /**
     * Constructor to set values for agcs in hierarchical mode.
     * @param index Index of this agc
     * @param name Name of the agc.
     * @param parent Parent AGC of this agc
     * @param pir PIR in the AGC
     * @param cir CIR of the AGC
     * @param al AL of the AGC
     */
    public AgcInfo(int index, String name, int parent,int pir, int cir,
            int al) {
        // Only the parent differs from the flat constructor; rates stay at -1 and the AGC is
        // non-dynamic.
        this(index,name,parent,pir,cir,al,DEFAULT_NOT_SET_VALUE_LONG,
                DEFAULT_NOT_SET_VALUE_LONG,false);
    }
    
    /**
     * Constructor that sets all values - note that if the agc is not dynamic,
     * enforce and actual rate should be set to default value.
     * @param index Index of this agc
     * @param name Name of the agc.
     * @param parent Parent AGC of this agc
     * @param pir PIR in the AGC
     * @param cir CIR of the AGC
     * @param al AL of the AGC
     * @param enforceRate Enforce rate in case of dynamic agc
     * @param actualRate Actual rate if in case of dynamic agc
     * @param isDynamicAgc Whether this is a dynamic agc 
     */
    public AgcInfo(int index, String name, int parent, int pir, int cir,
            int al, long enforceRate, long actualRate, boolean isDynamicAgc) {
        super();
        // Values are stored as given with no range checks, so -1 in parent or the rates is the
        // only marker of "not set".
        this.index = index;
        this.name = name;
        this.parent=parent;
        this.pir = pir;
        this.cir = cir;
        this.al = al;
        this.enforceRate = enforceRate;
        this.actualRate = actualRate;
        this.isDynamicAgc = isDynamicAgc;
    }
    
    /**
     * Returns the parent index for a hierarchy AGC.
     * Value will be -1 if hierarchy feature is not being used
     * @return the value of parent.
     */
    public int getParent() {
        return this.parent;
    }

    /**
     * Set method for the parent index for hierarchical agc
     * @param parent The parent to set.
     */
    public void setParent(int parent) {
        this.parent = parent;
    }
    
    /** Get method to return index attribute.
     * @return Returns the index.
     */
    public int getIndex() {
        return this.index;
    }

    /** Method to set the index attribute - typically number under which
     * configuration is made.
     * @param index The index to set.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /** Get method to return name attribute.
     * @return Returns the name.
     */
    public String getName() {
        return this.name;
    }

    /** Method to set the name attribute.
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /** Get method to return pir attribute.
     * @return Returns the pir.
     */
    public int getPir() {
        return this.pir;
    }

    /** Method to set the pir attribute.
     * @param pir The pir to set.
     */
    public void setPir(int pir) {
        this.pir = pir;
    }

    /** Get method to get the cir attribute.
     * @return Returns the cir.
     */
    public int getCir() {
        return this.cir;
    }

    /** Method to set cir attribute
     * @param cir The cir to set.
     */
    public void setCir(int cir) {
        this.cir = cir;
    }

    /** Get method to return al attribute
     * @return Returns the al.
     */
    public int getAl() {
        return this.al;
    }

    /** Method to set al attribute
     * @param al The al to set.
     */
    public void setAl(int al) {
        this.al = al;
    }
    
    /**Get method to return enforce rate attribute.
     * @return Returns the enforceRate.
     */
    public long getEnforceRate() {
        return this.enforceRate;
    }

    /**Method to set the enforce rate attribute.
     * @param enforceRate The enforceRate to set.
     */
    public void setEnforceRate(long enforceRate) {
        this.enforceRate = enforceRate;
    }

    /** Get method to return actual rate atttrbute.
     * @return Returns the actualRate.
     */
    public long getActualRate() {
        return this.actualRate;
    }

    /** Method to set the actual rate attribute
     * @param actualRate The actualRate to set.
     */
    public void setActualRate(long actualRate) {
        this.actualRate = actualRate;
    }

    /**
     * Leaves out the enforce and actual rates, which are -1 for non-dynamic AGCs.
     */
    public String toString() {
        return this.toString(false);
    }
    
    /**
     * The output starts with ", " because there is no prefix before the name. The dynamic flag
     * adds the two rates; the label on the index follows the AGC's own dynamic flag.
     */
    public String toString(boolean dynamic) {
        StringBuffer sb = new StringBuffer();
        sb.append(", name=").append(this.name);
        sb.append(", pir=").append(this.pir);
        sb.append(", cir=").append(this.cir);
        sb.append(", al=").append(this.al);
        // Picks the label from isDynamicAgc rather than from the argument, so the two can differ.
        if(this.isDynamicAgc)
            sb.append(", dynamic agc index=").append(this.index);
        else
            sb.append(", agc index=").append(this.index);
        
        if(dynamic) {
            sb.append(", enforce rate=").append(this.enforceRate);
            sb.append(", actual rate=").append(this.actualRate);
        }
                
        return sb.toString();
    }
}
