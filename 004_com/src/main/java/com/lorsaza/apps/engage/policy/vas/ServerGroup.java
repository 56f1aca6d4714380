/*
 * Describes one server group by id, display name and volume stop condition, and serializes them
 * through the Formattable stream format. A new group starts with the stop condition at
 * DEFAULT_VOLUME_STOP_CONDITION_DONT_STOP (0) until a setter or a parse changes it.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class ServerGroup implements Formattable
{
    /**
     * Default stop condition that the constructor gives each new group.
     */
    public static final int DEFAULT_VOLUME_STOP_CONDITION_DONT_STOP = 0;

    public ServerGroup(int id, String name)
    {
        this.id = id;
        this.name = name;
        this.volumeStopCondition = DEFAULT_VOLUME_STOP_CONDITION_DONT_STOP;
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        this.id = BasicObject.parseIntValue(in, f, "id");
        this.name = BasicObject.parseStringValue(in, f, "name");
        // Older formats do not carry the stop condition
        if (f.getPqbFormat() >= 350216.0F)
        {
            this.volumeStopCondition = BasicObject.parseIntValue(in, f, "stopCondition");
        }
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return id;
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
        BasicObject.formatValue(out, id, "id");
        BasicObject.formatValue(out, name, "name");
        // The stop condition is written whatever format f reports, after id and name, in the same
        // order fromStream reads them.
        BasicObject.formatValue(out, volumeStopCondition, "stopCondition");

    }

    @Override
    public String toString()
    {
        // Shows only the name; for example, a group built by VasConfig prints as "Server Group 3".
        return this.getName();
    }

    public void setVolumeStopCondition(int volumeStopCondition)
    {
        this.volumeStopCondition = volumeStopCondition;
    }

    public int getVolumeStopCondition()
    {
        return volumeStopCondition;
    }

    private int id;
    private String name;
    private int volumeStopCondition;
}
