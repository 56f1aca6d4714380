package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

public class VasConfigConverter
{
	/**
	 * 0xffffffff written as an unsigned decimal string. It marks a key as unmapped.
	 */
	private static final String LUT_VALUE_UNMAPPED_ENTRY = 
	    String.valueOf(0xffffffffL);
	
	private static final String IP_RANGE_ALL = "0.0.0.0/0";
	
	private static final String IP_RANGE_ALL_TCP = "0.6.0.0/16";
	
	private static final String IP_RANGE_ALL_UDP = "0.17.0.0/16";
	
	private static final String TUNABLE_NAME_VAS_LUT = "GT_VAS_RoutingTable";
	
    public VasConfigConverter(VasConfig vasConfig)
    {
        this.vasConfig = vasConfig;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * Sets the server groups, the VAS mode tunable and every lookup table; a WrapperException
     * becomes an ApplyException.
     */
    public void convert(ApplicationGroupConfiguration appCfg, 
                        Batch batch, 
                        SessionObject sessionObject)
        throws ApplyException
    {
        try 
        {
            // Traffic Forwarding - set the server groups
            for (int i = 0; i < 8; i++) 
            {
                SeCardsApi.setTrafficForwardingServerGroups(new ProxyHandlerApiDispatcher(sessionObject), i);
            }
            
            // Set the "VAS Mode Enabled" tunable
            appCfg.getTuneable("GT_VAS_Classification")
                .setNewValue(new Boolean(vasConfig.isVasModeEnabled()));
            
            // Traffic Forwarding - Convert and push lookup tables
            SEApi seApi = new SEApiImpl(new BatchApiDispatcher(batch));
            // All 64 tables are cleared first, so tables beyond the configured count end up empty.
            for (int lutIndex = 0; lutIndex < MAX_NUM_OF_LUTS; lutIndex++)
            {
                String lutName = TUNABLE_NAME_VAS_LUT + "[" + lutIndex + "]";
                seApi.removeAllLookupValues(lutName);
                
                List tablesList = vasConfig.getTrafficForwardingTables();
                if (lutIndex < tablesList.size())
                {
                    TrafficForwardingTable tfTable = 
                        (TrafficForwardingTable)tablesList.get(lutIndex);
                    convertTfTableToLut(seApi, lutName, tfTable);
                }
            }
        } catch (WrapperException e) 
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.toString());
        }
    }

    public void mirroringConvert(ApplicationGroupConfiguration appCfg, 
                        Batch batch, 
                        SessionObject sessionObject,
                        boolean cfgVasServerGroups)
        throws ApplyException
    {
        try 
        {
            // This only logs; the loop still runs and disables mirroring for every group.
            if (!cfgVasServerGroups)
            {
                logcat.debug("Vas mirroring not used, skip vas server group configuration");
            }
            // Mirroring - set the server groups
            List serverGroupNames = vasConfig.getServerGroupNames();
            int i = 0;
            for (Iterator iter = serverGroupNames.iterator(); iter.hasNext();)
            {
                ServerGroup sg = (ServerGroup)iter.next();
                // The tunable index follows the list position, not sg.getId().
                int[] tuneableIndex = { i };
                appCfg.getTuneable("GT_VAS_volumeStopCondition").setNewValue(
                        Integer.valueOf(sg.getVolumeStopCondition()),
                        tuneableIndex);
                if (cfgVasServerGroups)
                {
                    SeCardsApi.setTrafficMirroringServerGroups(
                            new ProxyHandlerApiDispatcher(sessionObject), i);
                }
                else
                {
                    SeCardsApi.disableTrafficMirroringServerGroups(
                            new ProxyHandlerApiDispatcher(sessionObject), i);
                }
                i++;
            }
        } catch (WrapperException e) 
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.toString());
        }
    }
	
	/**
	 * Converts a single traffic entry into corresponding lut key-value pairs.
	 * 
	 * @param tfEntry		The traffic entry
	 * @return				Corresponding key-value pairs as lut
	 */
	private Properties convertEntryToLut(
			TrafficForwardingTableEntry tfEntry)
	{
	    // Special indicators become fixed IP ranges, and everything else becomes one /32 key.
	    Properties keyValuePairs = new Properties();
        String lutValue = String.valueOf(tfEntry.getServerGroupId());

        if (isNonTcpUdpEntry(tfEntry))
        {
            // Special case - 1) Set the ALL IPRange 0.0.0.0/0 instead of 'Non-TCP/UDP'.
            //                2) Set unmapped entries for the TCP and UDP ranges.
            keyValuePairs.setProperty(IP_RANGE_ALL, lutValue);
            keyValuePairs.setProperty(IP_RANGE_ALL_TCP, LUT_VALUE_UNMAPPED_ENTRY);
            keyValuePairs.setProperty(IP_RANGE_ALL_UDP, LUT_VALUE_UNMAPPED_ENTRY);
            return keyValuePairs;
        }
        
        if (isAllEntry(tfEntry))
        {
            keyValuePairs.setProperty(IP_RANGE_ALL, lutValue);
            return keyValuePairs;
        }
        
        if (isAllTcpEntry(tfEntry))
        {
            keyValuePairs.setProperty(IP_RANGE_ALL_TCP, lutValue);
            return keyValuePairs;
        }

        if (isAllUdpEntry(tfEntry))
        {
            keyValuePairs.setProperty(IP_RANGE_ALL_UDP, lutValue);
            return keyValuePairs;
        }
		
		// Create the lut key
		IPRange lutKey = createLutKeyFromTfEntry(tfEntry);
		
		// Store in the key-value pairs collection
		keyValuePairs.setProperty(lutKey.toString(), lutValue);
		
		return keyValuePairs;		   
	}
	
	/**
	 * Converts a traffic forwarding table into lookup entries and sets them
	 * on the given lookup table.
	 *     
	 * @throws WrapperException 
	 */
	private void convertTfTableToLut(
	        SEApi seApi,
			String lutName,
			TrafficForwardingTable tfTable) throws WrapperException
	{
	    // Properties has no order, so when entries share a key, a later mapped value overwrites an
	    // earlier one.
	    Properties lutTempStore = new Properties();
	    
	    // Scan the traffic forwarding table entries
	    for (Iterator iter = tfTable.getForwardingTableEntries().iterator(); 
	    		iter.hasNext();)
	    {
	    	TrafficForwardingTableEntry tfEntry = 
	    		(TrafficForwardingTableEntry)iter.next();
	    	
	    	// Convert and save the entry
	    	Properties keyValuePairs = convertEntryToLut(tfEntry);
	    	
	    	mergeEntryPairsWithLutTempStore(lutTempStore, keyValuePairs);
	    }	    
		
        // Finally extract the elements to String[] and set the lookup entries
        String[] keys = lutTempStore.keySet().toArray(new String[0]);
        String[] values = lutTempStore.values().toArray(new String[0]);
        seApi.setLookupEntries(lutName, keys, values);
	}
	
	/**
	 * Creates the lut 'key' expression given a traffic table entry; 
	 * the value expression is expected to be just the server group index
	 * inside that table.
	 * 
	 * @param tfEntry
	 * @return
	 */
	private IPRange createLutKeyFromTfEntry(TrafficForwardingTableEntry tfEntry)
	{
		// Extract the IP protocol and UDP/TCP port
		int ipProtocol = tfEntry.getIpProtocol().getMin();
		// Only min is used, so a wider range or the inverse flag has no effect on the key.
		int port = tfEntry.getPort().getMin();
		
		// Concatenate them to an integer
		long baseKey = (ipProtocol << 16) | port;
		
		// Finally create an IP Range that matches the above integer exactly
		IPRange lutKey = IPRange.createFromSignificantBits(baseKey, (byte)32);
		
		return lutKey;
	}
	
	
	
    private boolean isAllEntry(TrafficForwardingTableEntry tfEntry)
    {
        return tfEntry.getIpProtocol().equals(TrafficForwardingTableEntry
            .createAllInstance());
    }
			
    private boolean isAllTcpEntry(TrafficForwardingTableEntry tfEntry)
    {
        return tfEntry.getIpProtocol().equals(TrafficForwardingTableEntry
            .createAllTcpInstance());
    }
            
    private boolean isAllUdpEntry(TrafficForwardingTableEntry tfEntry)
    {
        return tfEntry.getIpProtocol().equals(TrafficForwardingTableEntry
            .createAllUdpInstance());
    }
    
    private boolean isNonTcpUdpEntry(TrafficForwardingTableEntry tfEntry)
    {
        return tfEntry.getIpProtocol().equals(TrafficForwardingTableEntry
            .createNonTcpUdpInstance());
    }
    
    private void mergeEntryPairsWithLutTempStore(
            Properties lutTempStore,
            Properties keyValuePairs)
    {
        for (Iterator iter = keyValuePairs.keySet().iterator(); iter
            .hasNext();)
        {
            String key = (String)iter.next();
            String value = keyValuePairs.getProperty(key);
            
            // An unmapped value never replaces an existing key, but a mapped value does replace an
            // earlier one.
            boolean containsKey = lutTempStore.containsKey(key);
            boolean equals = value.equals(LUT_VALUE_UNMAPPED_ENTRY);
            if (containsKey && equals)
            {
                // new key is 'mapped to unused' but we already have this entry
                // so 'skip'
                continue;
            }
            
            
            // Finally save it to the temporary store
            lutTempStore.setProperty(key, value);
        }
    }


    private static Category logcat = Category.getInstance(VasConfigConverter.class);
    
	private static final int MAX_NUM_OF_LUTS = 64;
	
	private VasConfig vasConfig;
}
