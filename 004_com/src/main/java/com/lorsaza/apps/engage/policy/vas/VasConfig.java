/*
 * Holds a policy's VAS settings: an enabled flag, the server group list and the traffic forwarding
 * tables. It reads and writes them in that order through the Formattable stream format. The
 * constructor fills defaults of eight server groups and one table named Default Table. Table names
 * are looked up by position, so the index returned for a name is the same index the tables list
 * uses and packages store.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VasConfig implements Formattable
{

    public void fromStream(BufferedReader in, Formatter f)
        throws ImportExportException
    {
        this.vasModeEnabled = BasicObject.parseBooleanValue(in, f, "vas_mode_enabled");
        f.parse(in, serverGroupNames, "server_groups");
        f.parse(in, trafficForwardingTables, "tf_tables");
    }

    /**
     * @return the serverGroupNames
     */
    public List getServerGroupNames()
    {
        return serverGroupNames;
    }

    /**
     * Names are collected in list order, so position i in the array is the table at index i, and a
     * table with no name contributes null.
     */
    public String[] getTrafficForwardingTableNames()
    {
        ArrayList nameList = new ArrayList();
        for (int index = 0; index < trafficForwardingTables.size(); index++)
        {
            TrafficForwardingTable table = 
                (TrafficForwardingTable)trafficForwardingTables.get(index);
            nameList.add(table.getName());
        }
        return (String[])nameList.toArray(new String[0]);
    }

    /**
     * @return the trafficForwardingTables
     */
    public List getTrafficForwardingTables()
    {
        return trafficForwardingTables;
    }
    
    public int getTrafficForwardingTablesIndexByName(String tableName)
    {
        // Returns the first matching position, so with duplicate names the earlier table wins; it
        // returns -1 when no table has that name.
        return Arrays.asList(getTrafficForwardingTableNames())
            .indexOf(tableName);
    }
    
    public boolean isVasModeEnabled()
    {
        return vasModeEnabled;
    }
    
    public void setVasModeEnabled(boolean enabled)
    {
        vasModeEnabled = enabled;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    public void toStream(PrintStream out, Formatter f)
    {
        BasicObject.formatValue(out, vasModeEnabled, "vas_mode_enabled");
        f.format(out, serverGroupNames, "server_groups");
        f.format(out, trafficForwardingTables, "tf_tables");
    }
    
    public VasConfig(Policy policy)
    {
        // The policy must be set before initTfTables, since the tables list keeps it for its
        // removal checks.
        this.policy = policy;
        this.vasModeEnabled = false;
        iniServerGroupNames();
        initTfTables();
    }

    private void iniServerGroupNames()
    {
        serverGroupNames = PrimitiveList
            .createList(new ElementType("serverGroup", ServerGroup.class));
        // Builds ids 0 to 7 named "Server Group 0" to "Server Group 7".
        for (int sgIdx = 0; sgIdx < MAX_NUM_OF_SERVER_GROUPS; sgIdx++)
        {
            serverGroupNames.add(new ServerGroup(sgIdx, "Server Group " + sgIdx));
        }
    }
    
    private void initTfTables()
    {
        // The table list starts with a single Default Table at index 0.
        trafficForwardingTables = new TrafficForwardingTablesLists(policy);    
        trafficForwardingTables.add(new TrafficForwardingTable("Default Table"));
    }
    
    public Policy getPolicy()
    {
        return policy;
    }
    
    /**
     * Number of server groups the constructor creates.
     */
    private static final int MAX_NUM_OF_SERVER_GROUPS = 8;
    private Policy policy;
    private TrafficForwardingTablesLists trafficForwardingTables;
    private PrimitiveList serverGroupNames;
    
    private boolean vasModeEnabled;
}
