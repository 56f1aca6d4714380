package com.lorsaza.apps.framework.newapply;

import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.apps.framework.appconf.BooleanTuneable;
import com.lorsaza.apps.framework.appconf.IPRangeDescriptor;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.apps.framework.commons.IPRange;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Runs apply instructions against an application configuration: each instruction reads its
 * values from the apply context and the engine stages them as new values of the tuneables.
 */
public class ApplyEngine
{
    private static Category logcat = Category.getInstance(ApplyEngine.class);

    private final ApplicationGroupConfiguration appCfg;

    public ApplyEngine(ApplicationGroupConfiguration appCfg)
    {
        this.appCfg = appCfg;
    }

    /**
     * Runs the instructions in order.
     * @throws IllegalStateException wrapping the failure of the first instruction that fails
     */
    public void run(ApplyContext context, ApplyInstruction[] instructions)
    {
        // Instructions run in array order. The first failure stops the rest, and values earlier
        // instructions staged stay staged.
        for (int i = 0; i < instructions.length; i++)
        {
            ApplyInstruction instruction = instructions[i];
            try
            {
                instruction.apply(context, this);
            }
            catch (Exception e)
            {
                logcat.error("failed to apply " + instruction.getTuneableName(), e);
                throw new IllegalStateException("Failed to apply " + instruction.getTuneableName() + ": "
                        + e.getMessage(), e);
            }
        }
    }

    /**
     * @throws IllegalArgumentException if the tuneable is not allowed or not in the configuration
     */
    public ApplicationTuneable getTuneable(String name)
    {
        return appCfg.getTuneable(name);
    }

    /**
     * Stages a value of a tuneable; indexes is null for a scalar tuneable. A null value leaves the
     * tuneable as it is.
     */
    public void setValue(String tuneableName, Object value, int[] indexes)
    {
        // A path that selected null stages nothing, so the tuneable keeps its value.
        if (value == null)
            return;
        ApplicationTuneable tuneable = getTuneable(tuneableName);
        // Non-boolean tuneables take a Boolean as a number: true gives 1, false gives 0.
        if (value instanceof Boolean && !(tuneable instanceof BooleanTuneable))
            value = new Long(((Boolean) value).booleanValue() ? 1 : 0);
        tuneable.setNewValue(value, indexes);
    }

    /**
     * Replaces the new value of a lookup table tuneable with the given mappings. IPRange keys
     * become IPRangeDescriptors and numbers become Longs; other keys and values are read from
     * their text.
     */
    public void setLookupTable(String tuneableName, Map mappings)
    {
        LookupTableTuneable lut = (LookupTableTuneable) getTuneable(tuneableName);
        // The table is filled completely before setNewValue, so an entry that fails conversion or
        // checkType leaves the tuneable's new value as it was.
        Hashtable table = new Hashtable();
        for (Iterator iter = mappings.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            if (key instanceof IPRange)
                key = new IPRangeDescriptor(((IPRange) key).getIpAddr(), ((IPRange) key).getIpMask());
            else if (key instanceof Number)
                key = new Long(((Number) key).longValue());
            else
                key = lut.createKeyFromString(key.toString());
            Object value = entry.getValue();
            if (value instanceof Number)
                value = new Long(((Number) value).longValue());
            else
                value = lut.createValueFromString(String.valueOf(value));
            lut.checkType(key, true);
            lut.checkType(value, false);
            table.put(key, value);
        }
        // Replaces the whole table: entries missing from mappings are dropped.
        lut.setNewValue(table);
    }
}
