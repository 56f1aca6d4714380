/*
 * Names one traffic forwarding table and holds its entries as a PrimitiveList of
 * TrafficForwardingTableEntry objects. Both constructors create the empty entry list, so the list
 * exists before fromStream or a caller fills it. fromStream and toStream handle the name first,
 * then hand the list to the Formatter under the key ft_entries.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.List;

import org.apache.log4j.Category;

public class TrafficForwardingTable implements Formattable
{

    public TrafficForwardingTable()
    {
        // Leaves the name null until fromStream or setName sets it.
        this(null);
    }
    
    public TrafficForwardingTable(String name)
    {
        this.name = name;
        initTfEntries();
    }
    
    private void initTfEntries()
    {
        // The element type ties the tag trafficForwardingTableEntry to the entry class so the
        // Formatter can parse and write list items.
        forwardingTableEntries = PrimitiveList
                .createList(new ElementType("trafficForwardingTableEntry",
                        TrafficForwardingTableEntry.class));
    }

    public void fromStream(BufferedReader in, Formatter f)
            throws ImportExportException
    {
        this.name = BasicObject.parseStringValue(in, f, "name");
        f.parse(in, forwardingTableEntries, "ft_entries");
        // The guard avoids building the list's string form when debug logging is off.
        if (logcat.isDebugEnabled())
        {
            logcat.debug("parsed " + forwardingTableEntries);
        }
    }
    private static Category logcat = Category.getInstance(TrafficForwardingTable.class);

    /**
     * @return the forwardingTableEntries
     */
    public List getForwardingTableEntries()
    {
        // Returns the held list itself, so callers that add or remove entries change this table.
        return forwardingTableEntries;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public void toStream(PrintStream out, Formatter f)
    {
        BasicObject.formatValue(out, name, "name");
        f.format(out, forwardingTableEntries, "ft_entries");
    }
    
    @Override
    public String toString()
    {
        // Gives, for example, "name=Default Table; entries=" followed by the list's own string
        // form.
        return new StringBuilder("name=")
            .append(name)
            .append("; entries=")
            .append(forwardingTableEntries)
            .toString();
    }
    
    private String name;

    private PrimitiveList forwardingTableEntries;
}
