/*
 * A named bandwidth controller holding CIR and PIR rates, a direction, a sub-meter flag, an
 * assurance level, a global index and an add-on flag. Constructors store these values as given,
 * while setCIR and setPIR check ranges and keep CIR at or below PIR. toStream and fromStream write
 * and read the fields in one fixed order through a Formatter, and fromStream skips or adds fields
 * depending on the format version. clone and setValueFrom copy every field, and getRoundedPir with
 * warnIfPirNotRounded let subclasses snap a PIR to the 16 Kbps step.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.foundations.NamedObjectBase;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.AssuranceLevel;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

public class BWController extends NamedObjectBase implements Serializable, Cloneable, Formattable {

    private static final Category logcat = Category.getInstance(BWController.class);

    public BWController () {
        this(DEFAULT_STRING);
    }

    /**
     * Defaults are sub-meter on, CIR 0, PIR 500000 (the maximum) and upstream. The null
     * description is only logged.
     */
    public BWController(String name) {
        this(name, null, DEFAULT_IS_SUB_METER, 0, 500000, UPSTREAM_DIRECTION);
    }

    public BWController(String newName, String newDescription) {
        this(newName);
        logcat.debug(newDescription);
    }

    public BWController(String newName, String newDescription, boolean newIsSubMeter, long newCIR, long newPIR, int newDirection) {
        // The private constructor takes PIR before CIR, the reverse of the public order, so the
        // arguments look swapped here but land in the right fields.
        this(newName, newDirection, newIsSubMeter, newPIR, newCIR, new AssuranceLevel(), 0);
        logcat.debug(newDescription);
    }

    public BWController(String name, boolean newIsSubMeter, long newCIR, long newPIR, int newDirection) {
        this(name, newDirection, newIsSubMeter, newPIR, newCIR,
          new AssuranceLevel(), 0);
    }

    /**
     * Stores every value unchecked, so a PIR below 16 or a CIR above PIR is accepted here, unlike
     * in the setters.
     */
    private BWController(String name, int newDirection, boolean newIsSubMeter,
                        long newPIR, long newCIR,
                        AssuranceLevel newAssuranceLevel, int newGlobalControllerIndex) {
        super(name);
        assuranceLevel = newAssuranceLevel;
        cir = newCIR;
        direction = newDirection;
        globalControllerIndex = newGlobalControllerIndex;
        isSubBWController = newIsSubMeter;
        pir = newPIR;
    }


    public Object clone() {
        // Building through the public constructor gives the copy its own AssuranceLevel, whose
        // value is then copied in rather than the object being shared.
        BWController obj = new BWController(getName(), "", isSubBWController, cir, pir, direction);
        obj.assuranceLevel.setValueFrom(assuranceLevel);
        obj.setGlobalControllerIndex(getGlobalControllerIndex());
        obj.setIsAddOnPackage(isAddOnPackage());
        return obj;
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);
        // Fields are read in the order toStream writes them. Any failure inside the try, including
        // a formatter that is not an XMLFormatter, surfaces as ImportExportException.
        try {
            setName(BasicObject.parseStringValue(in, f, "name"));
            XMLFormatter xmlf = (XMLFormatter)f;
            // Data older than format 26 still carries a description element, which is read and
            // discarded.
            if (xmlf.getPqbFormat()<26F) {
                  xmlf.readElement(in, "description");
            }
            isSubBWController = BasicObject.parseBooleanValue(in, f, "isSubMeter");
            cir = BasicObject.parseLongValue(in, f, "CIR");
            pir = BasicObject.parseLongValue(in, f, "PIR");
            // Only PIR is corrected after reading, and CIR is not compared with it. A stored PIR
            // of 0 becomes 16 with a warning.
            adjustPir();
            direction = BasicObject.parseIntValue(in, f, "direction");
            // Before format 13 the index and assurance level were not stored, so those fields keep
            // their current values.
            if (xmlf.getPqbFormat() >= 13F) {
                globalControllerIndex = BasicObject.parseIntValue(in, f, "limiter_index");
                assuranceLevel.fromStream(in, f);
            }
        } catch (Exception e) {
            throw new ImportExportException(e);
        }
    }

    /**
     * Unlike setPIR, this never rejects a value; it only lifts a too-small PIR to the 16 step and
     * sends a notification.
     */
    private void adjustPir() {
        // raise to the minimal allowed value
        if (pir < BWCONTROLLER_BW_STEP) {
            Engage.fireWarningNotification("PIR value of '" + getName() + "' adjusted to " + BWCONTROLLER_BW_STEP + " Kbps");
            pir = BWCONTROLLER_BW_STEP;
        }
    }


    public AssuranceLevel getAssuranceLevel() {
        return assuranceLevel;
    }

    public long getCIR() {
        return cir;
    }

    public int getDirection() {
        return direction;
    }

    public int getGlobalControllerIndex() {
        return globalControllerIndex;
    }

    public long getPIR() {
        return pir;
    }

    public boolean isIsSubBWController() {
        return isSubBWController;
    }

    public boolean isSubBWController() {
        return isSubBWController;
    }

    /**
     * Keeps the given object itself, so later changes to it show here. The int overload changes
     * the held object's value instead.
     */
    public void setAssuranceLevel(AssuranceLevel newAssuranceLevel) {
        assuranceLevel = newAssuranceLevel;
    }

    public void setAssuranceLevel(int newAssuranceLevel) {
        assuranceLevel.setValue(newAssuranceLevel);
    }

    public void setCIR(long newCIR) {
        // Allowed CIR is 0..500000 and at most the current PIR. With PIR 1000, setCIR(1200)
        // throws, so raise PIR first when raising both.
        if (newCIR < 0 || newCIR > MAX_BWCONTROLLER_BW) {
            throw new IllegalArgumentException("CIR value " + newCIR + " is an illegal value");
        }
        if (newCIR > pir) {
            throw new IllegalArgumentException("CIR value " + newCIR + " exceeds PIR value " + pir);
        }
        cir = newCIR;
    }

    public void setDirection(int newDirection) {
        if (newDirection != UPSTREAM_DIRECTION && newDirection != DOWNSTREAM_DIRECTION) {
            throw new IllegalArgumentException("Direction value " + newDirection +
              " is an illegal value");
        }
        direction = newDirection;
    }

    public void setGlobalControllerIndex(int newGlobalControllerIndex) {
        globalControllerIndex = newGlobalControllerIndex;
    }

    public void setIsSubBWController(boolean newIsSubBWController) {
        isSubBWController = newIsSubBWController;
    }

    public void setPIR(long newPIR) {
        // An unchanged value returns before any check, even if it lies outside the range.
        if (pir == newPIR) return;  // no change

        // Allowed PIR is 16..500000 and at least the current CIR. No rounding to the step happens
        // here, so lower CIR first when lowering both.
        if (newPIR < MIN_BWCONTROLLER_BW || newPIR > MAX_BWCONTROLLER_BW) {
            throw new IllegalArgumentException("PIR value " + newPIR + " is an illegal value");
        }
        if (newPIR < cir) {
            throw new IllegalArgumentException("PIR value " + newPIR + " is below CIR value " + cir);
        }
        this.pir = newPIR;
    }

    protected void warnIfPirNotRounded(long newPIR, long roundedPir){
      if (roundedPir != newPIR) {
         Engage.fireWarningNotification("PIR value rounded from " + newPIR + " to " + roundedPir);
      }
    }

    /**
     * Rounds to the nearest multiple of 16, with halves rounding up. For example, 1000/16 = 62.5
     * rounds to 63, giving 1008; 1007 also gives 1008.
     */
    protected long getRoundedPir(long newPIR){
      /* need to round the pir value to the BWC_BW_STEP:*/
      double roundedFactor = ((double)newPIR) / ((double)BWCONTROLLER_BW_STEP);
      roundedFactor = Math.round(roundedFactor);
      long roundedPir = BWCONTROLLER_BW_STEP * ((long)roundedFactor);
      return roundedPir;
    }

    /**
     * The two default controllers every package has are known by their fixed names.
     */
    public boolean isDefaultBWC() {
        // Matches by name alone, so any controller carrying one of these names counts as a
        // default.
        return BWControllerArray.DEFAULT_UPSTREAM_BWC_NAME.equals(getName())
            || BWControllerArray.DEFAULT_DOWNSTREAM_BWC_NAME.equals(getName());
    }

    /**
     * Whether the controller belongs to an add-on package.
     */
    public boolean isAddOnPackage() {
        return isAddOnPackage;
    }

    public void setIsAddOnPackage(boolean newIsAddOnPackage) {
        isAddOnPackage = newIsAddOnPackage;
    }

    public void setValueFrom(BWController other) throws PropertyVetoException {
        // CIR and PIR go straight into the fields, bypassing the setters' checks, so the pair is
        // taken exactly as the other controller holds it.
        setName(other.getName());
        isSubBWController = other.isSubBWController;
        cir = other.cir;
        pir = other.pir;
        direction = other.direction;
        assuranceLevel.setValueFrom(other.assuranceLevel);
        globalControllerIndex = other.globalControllerIndex;
        isAddOnPackage = other.isAddOnPackage;
    }

    public void toStream(PrintStream out, Formatter f) {
        // Writes in the order fromStream reads. The description and add-on flag are not written,
        // while the index and assurance level always are.
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, getName(), "name");
        BasicObject.formatValue(out, isSubBWController, "isSubMeter");
        BasicObject.formatValue(out, cir, "CIR");
        BasicObject.formatValue(out, pir, "PIR");
        BasicObject.formatValue(out, direction, "direction");
        BasicObject.formatValue(out, globalControllerIndex, "limiter_index");
        assuranceLevel.toStream(out, f);
    }

    /**
     * PIRs are rounded to this step, and it is also the smallest PIR that setPIR and adjustPir
     * allow.
     */
    public final static long BWCONTROLLER_BW_STEP = 16;

    final public static int UPSTREAM_DIRECTION = 1;
    final public static int DOWNSTREAM_DIRECTION = 2;

    final protected static boolean DEFAULT_IS_SUB_METER = true;
    final protected static String DEFAULT_STRING = " ";

    final static public int TOTAL_BW_LIMIT_INDEX = 0;
    final public static long DEFAULT_CIR = 0;
    final public static long MAX_BWCONTROLLER_BW = 500000;
    final public static long MIN_BWCONTROLLER_BW = BWCONTROLLER_BW_STEP;
    // the real maximum is one step above MAX
    final public static long REAL_MAX_BWCONTROLLER_BW_IN_SE = (MAX_BWCONTROLLER_BW + MIN_BWCONTROLLER_BW);

    private AssuranceLevel assuranceLevel;
    private long cir;
    private int direction;
    private int globalControllerIndex;
    private boolean isSubBWController;
    private boolean isAddOnPackage;
    private long pir;

}
