package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.common.SmmConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one JDBC Connection together with the prepared statements for it. Every statement field
 * starts out null and has to be assigned before it can be executed.
 */
public class SmDbConnection implements DbConnectionInterface {
    /**
     * A PreparedStatement belongs to the Connection that created it, so each statement field is
     * tied to this connection's lifetime.
     */
    private Connection con;
    private PreparedStatement insertDomainIndexStatement=null;
    private PreparedStatement insertSEIndexStatement=null;
    private PreparedStatement insertTunableIndexStatement=null;
    private PreparedStatement insertPropertyIndexStatement=null;
    private PreparedStatement deleteSEIndexStatement=null;
    private PreparedStatement updateSENameStatement=null;
    private PreparedStatement insertAttributeIndexStatement=null;
    private PreparedStatement insertSubscriberWithoutStateStatement=null;
    private PreparedStatement getSubscriberWithoutStateStatement=null;
    private PreparedStatement getSubscriberByHashCode=null;
    private PreparedStatement getSubscriberByName=null;
    private PreparedStatement deleteSubscriberStatement=null;
    private PreparedStatement updateSubscriberDomainStatement=null;
    private PreparedStatement updateLastUpdateTimestampStatement=null;
    private PreparedStatement getLastUpdateStatement=null;
    private PreparedStatement getNumberOfSubsStatement=null;
    private PreparedStatement insertVpnsStatement=null;
    private PreparedStatement deleteVpnStatement=null;
    private PreparedStatement getNumberOfVpnsStatement=null;
    private PreparedStatement getNumberOfVpnsInDomainStatement=null;
    private PreparedStatement getVpnByHashCodeAndName=null;
    private PreparedStatement getNumberOfMplsVpnsInDomainStatement=null;
    private PreparedStatement getNumberOfMplsVpnsStatement=null;
    private PreparedStatement getNextSubsSequenceStatement=null;
    private PreparedStatement getNextVpnSequenceStatement=null;
    private PreparedStatement getSEListStatement=null;
    private PreparedStatement insertSEStatement=null;
    private PreparedStatement getLastRequestedSeTimestampStatement=null;
    private PreparedStatement updateLastRequestedSeTimestampStatement=null;
    private PreparedStatement deleteSEListStatement=null;
    private PreparedStatement deleteSEStatement=null;
    private PreparedStatement conditionalDeleteSEStatement=null;
    private PreparedStatement deleteSubscribersBySEIndexStatement=null;
    private PreparedStatement getSubscriberIPMappings=null;
    private PreparedStatement getSubscriberIPv4MappingsCount=null;
    private PreparedStatement getAllTunablesStatement=null;
    private PreparedStatement insertTunableStatement=null;
    private PreparedStatement updateTunableStatement=null;
    private PreparedStatement deleteAllTunablesStatement=null;
    private PreparedStatement getTunableStatement=null;
    private PreparedStatement getAllPropertiesStatement=null;
    private PreparedStatement insertPropertyStatement=null;
    private PreparedStatement updatePropertyStatement=null;
    private PreparedStatement deleteAllPropertiesStatement=null;
    private PreparedStatement deleteGiaddrPropertiesForDeviceStatement=null;
    private PreparedStatement getPropertyStatement=null;
    private PreparedStatement getAllAttributesStatement=null;
    private PreparedStatement insertAttributeStatement=null;
    private PreparedStatement updateAttributeStatement=null;
    private PreparedStatement deleteAllAttributesStatement=null;
    private PreparedStatement getAttributeStatement=null;
    private PreparedStatement getAttributeValueStatement=null;
    private PreparedStatement getSubsWithAttribute=null;
    private PreparedStatement getBgpLabelsByNameStatement = null;
    private PreparedStatement getBgpLabelByRowIdStatement = null;
    private PreparedStatement getBgpLabelByBgpRangeAndRdStatement = null;
    private PreparedStatement getVpnByPEAndLabelStatement = null;
    private PreparedStatement getVpnByBgpRangeStatement = null;
    private PreparedStatement insertBgpLabelStatement=null;
    private PreparedStatement deleteByRowStatement=null;
    private PreparedStatement deleteByNameStatement=null;
    private PreparedStatement getNameAndDomainByBgpLabelStatement=null;
    private PreparedStatement getVpnNameAndDomainByIndex=null;
    private PreparedStatement getAllTunnelIDsStatement=null;
    private PreparedStatement deleteCollidingTunnelIDsStatement=null;
    private PreparedStatement insertTunnelIDStatement=null;
    private PreparedStatement deleteAllTunnelIDsStatement=null;
    private PreparedStatement pullByTunnelIDStatement=null;
    private PreparedStatement deleteTunnelIDStatement=null;
    private PreparedStatement getAllTunnelIDsForDeleteStatement=null;
    private PreparedStatement deleteTunnelIDByRowStatement=null;
    private PreparedStatement getNameAndDomainByTunnelIDStatement=null;
    private PreparedStatement getTunnelIDsCongestionsStatement=null;
    private PreparedStatement getAllIPAddressesStatement=null;
    private PreparedStatement deleteCollidingIPAddressesStatement=null;
    private PreparedStatement insertIPAddressStatement=null;
    private PreparedStatement updateIPAddressLeaseStatement=null;
    private PreparedStatement deleteAllIPAddressesStatement=null;
    private PreparedStatement deleteAllTunneledIPAddressesStatement=null;
    private PreparedStatement pullByIPAddressStatement=null;
    private PreparedStatement deleteIPAddressStatement=null;
    private PreparedStatement deleteIPAddressIfExpiredStatement=null;
    private PreparedStatement getAllIPAddressesForDeleteStatement=null;
    private PreparedStatement deleteIPAddressByRowStatement=null;
    private PreparedStatement getNameAndDomainByIPAddressStatement=null;
    private PreparedStatement getIPAddressesCongestionsStatement=null;
    private PreparedStatement getAllIPV6AddressesStatement=null;
    private PreparedStatement getAllValidIPV6AddressesStatement=null;
    private PreparedStatement deleteAllIPV6AddressesStatement=null;
    private PreparedStatement deleteCollidingIPV6AddressesStatement=null;
    private PreparedStatement insertIPV6AddressStatement=null;
    private PreparedStatement getAllIPV6AddressesForDeleteStatement=null;
    private PreparedStatement updateIPV6AddressLeaseStatement=null;
    private PreparedStatement deleteIPV6AddressStatement=null;
    private PreparedStatement deleteIPV6AddressByRowStatement=null;
    private PreparedStatement getNameAndDomainByIPV6AddressStatement=null;
    private PreparedStatement deleteIPV6AddressIfExpiredStatement=null;
    private PreparedStatement pullByIPV6AddressStatement=null;
    private PreparedStatement pullValidByIPV6AddressStatement=null;
    private PreparedStatement pullByIPV6128AddressStatement=null;
    private PreparedStatement pullValidByIPV6128AddressStatement=null;
    private PreparedStatement getIPV6AddressesCongestionsStatement=null;
    private PreparedStatement getIPV6AddressesCongestionsStatementWithOutPrefix=null;
    private PreparedStatement getAllIPRangesStatement=null;
    private PreparedStatement insertIPRangeStatement=null;
    private PreparedStatement updateIPRangeLeaseStatement=null;
    private PreparedStatement getIPRangeFirstCongestionStatement=null;
    private PreparedStatement getIPRangeCongestionsMaxStatement=null;
    private PreparedStatement getIPRangeCongestionsMinStatement=null;
    private PreparedStatement getIPRangeAllCongestionsStatement=null;
    private PreparedStatement deleteIPRangeCongestionsStatement=null;
    private PreparedStatement deleteIPRangeByRowIDStatement=null;
    private PreparedStatement deleteAllIPRangesStatement=null;
    private PreparedStatement pullByIPFromRangesStatement=null;
    private PreparedStatement deleteIPRangeStatement=null;
    private PreparedStatement deleteIPRangeIfExpiredStatement=null;
    private PreparedStatement getAllIPRangesForDeleteStatement=null;
    private PreparedStatement getNameAndDomainByIPRangeStatement=null;
    private PreparedStatement deleteAllITunneledPAddressesStatement=null;
    private PreparedStatement getNameAndDomainByTunneledIPAddressStatement=null;
    private PreparedStatement getAllTunneledIPAddressesStatement=null;
    private PreparedStatement getAllTunneledIPAddressesWithVpnNameStatement=null;
    private PreparedStatement getAllTunneledIPAddressesForDeleteStatement=null;
    private PreparedStatement deleteCollidingTunneledIPAddressesStatement=null;
    private PreparedStatement insertTunneledIPAddressStatement=null;
    private PreparedStatement deleteTunneledIPAddressStatement=null;
    private PreparedStatement deleteTunneledIPAddressByRowStatement=null;
    private PreparedStatement getAllTunneledIPRangesStatement=null;
    private PreparedStatement getAllTunneledIPRangesWithVpnNamesStatement=null;
    private PreparedStatement getAllTunneledIPRangesForDeleteStatement=null;
    private PreparedStatement insertTunneledIPRangeStatement=null;
    private PreparedStatement getNameAndDomainByTunneledIPRangeStatement;
    private PreparedStatement getNameAndDomainByTunneledIPRangeOfCommunityStatement;
    private PreparedStatement deleteTunneledIPRangeCongestionsStatement=null;
    private PreparedStatement deleteTunneledIPRangeStatement=null;
    private PreparedStatement deleteTunneledIPRangeByRowIDStatement=null;
    private PreparedStatement deleteAllTunneledIPRangesStatement=null;
    private PreparedStatement getNumberOfTunneledIpAddressesStatement=null;
    private PreparedStatement getNumberOfTunneledIpRangesStatement=null;
    private PreparedStatement getAllCommunitiesStatement=null;
    private PreparedStatement getAllCommunitiesWithVpnNameStatement=null;
    private PreparedStatement insertCommunityStatement=null;
    private PreparedStatement deleteCommunityStatement=null;
    private PreparedStatement deleteAllCommunitiesOfSubscriberStatement =null;
    private PreparedStatement getAllTunneledIPRangesOfCommunity=null;
    private PreparedStatement getNameAndDomainByCommunityStatement=null;
    private PreparedStatement getNumberOfCommuitiesStatement=null;
    private PreparedStatement modifySubscribersVlinkTunableStatement=null;
    private PreparedStatement modifySubscribersCustomPropertyStatement=null;
    private PreparedStatement modifySubscribersGiaddrPropertyStatement=null;
    private PreparedStatement getSubsListRelatedToVlinksStatement=null;
    private PreparedStatement getSubsListRelatedToDeviceStatement=null;
    private PreparedStatement getSubsListRelatedToDeviceStatementIntroduced=null;
    private PreparedStatement getSubsListRelatedToDevicePerDirectionStatementIntroduced=null;
    private PreparedStatement getSubsListRelatedToDeviceStatementPerDirection=null;
    private PreparedStatement getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced=null;
    private PreparedStatement getSubsListRelatedToDeviceWithoutTunablesStatement=null;
    private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatement=null;
    private PreparedStatement getAllSubsRelatedToDeviceStatement=null;
    private PreparedStatement getFullVlinkSubsRelatedToDeviceStatement=null;
    private PreparedStatement getDocsis2SubsRelatedToDeviceStatement=null;
    private PreparedStatement getDocsis3SubsRelatedToDeviceStatement=null;
    private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatementIntroduced=null;
    private PreparedStatement getAllSubsRelatedToDeviceStatementIntroduced=null;
    private PreparedStatement getFullVlinkSubsRelatedToDeviceStatementIntroduced=null;
    private PreparedStatement getDocsis2SubsRelatedToDeviceStatementIntroduced=null;
    private PreparedStatement getDocsis3SubsRelatedToDeviceStatementIntroduced=null;
    private PreparedStatement getSubsDataRelatedToVlinksStatement=null;
    private PreparedStatement getSubsDataRelatedToCustomPropertyStatement=null;
    private PreparedStatement deleteAllTunneledIPOfVpnStatement=null;
    private PreparedStatement deleteAllTunneledIPRangesOfVpnStatement=null;
    private PreparedStatement deleteAllCommunitiesOfVpnStatement=null;
    private PreparedStatement getNumOfNonFullRangeTunneledIpAddressStatement=null;
    private PreparedStatement getNumOfNonFullRangeTunneledIpAddressInDomainStatement=null;
    private PreparedStatement getNumOfNonFullRangeTunneledIpRangeInDomainStatement=null;
    private PreparedStatement getNumOfNonFullRangeTunneledIpRangeStatement=null;
    private PreparedStatement pushFreeVlinkIndexStatement=null;
    private PreparedStatement getNumberOfFreeVlinkIndicesStatement=null;
    private PreparedStatement getNumberOfFreeVlinkIndicesForSceStatement=null;
    private PreparedStatement getFreeChannelsRelatedToSceStatement=null;
    private PreparedStatement getFreeChannelIndexStatement=null;
    private PreparedStatement deleteFreeVlinkIndexStatement=null;
    private PreparedStatement deleteAllFreeVlinkIndexStatement=null;
    private PreparedStatement addGiaddrValueStatement=null;
    private PreparedStatement removeGiaddrValueStatement=null;
    private PreparedStatement deleteDeviceSceStatement=null;
    private PreparedStatement modifyDeviceHostNameStatement=null;
    private PreparedStatement updateMaxValidVlinkStatement=null;
    private PreparedStatement getDeviceStatement=null;
    private PreparedStatement getDeviceVlinksStatement=null;
    private PreparedStatement getDeviceAliasesStatement=null;
    private PreparedStatement modifyDeviceStatement=null;
    private PreparedStatement modifyDeviceEnhancedStatement=null;
    private PreparedStatement getSceIndexFromDeviceStatement=null;
    private PreparedStatement getAllDeviceScesStatement=null;
    private PreparedStatement getMaxNumberOfVlinksStatement=null;
    private PreparedStatement getAllDevicesRelatedoSceStatement=null;
    private PreparedStatement getNumberOfDevicesStatement=null;
    private PreparedStatement getNumberOfDevicesInSceStatement=null;
    private PreparedStatement getAllDevicesStatement=null;
    private PreparedStatement getNumberOfVlinksStatement=null;
    private PreparedStatement getAllChannelsRelateToDeviceStatement=null;
    private PreparedStatement insertDeviceStatement=null;
    private PreparedStatement insertVLinkInDeviceStatementStatement=null;
    private PreparedStatement insertDeviceSEIndexStatement=null;
    private PreparedStatement insertDeviceIndexStatement=null;
    private PreparedStatement deleteDeviceStatement=null;
    private PreparedStatement modifyVlinksToOtherDeviceStatement=null;
    private PreparedStatement deleteDeviceIndexStatement=null;
    private PreparedStatement modifyDeviceNameStatement=null;
    private PreparedStatement deleteDeviceVlinkStatement=null;
    private PreparedStatement deleteVlinkStatement=null;
    private PreparedStatement modifyVlinkStatement=null;
    private PreparedStatement modifyVlinkNameStatement=null;
    private PreparedStatement getVlinksRangeFirstStatement=null;
    private PreparedStatement getVlinksRangeNextStatement=null;
    private PreparedStatement getVlinksRangePrefixFirstStatement=null;
    private PreparedStatement getVlinksRangePrefixNextStatement=null;
    private PreparedStatement getChannelNameStatement=null;
    private PreparedStatement getVlinkDataStatement=null;
    private PreparedStatement getChannelsVlinkDataStatement=null;
    private PreparedStatement getVlinkDataByIdStatement=null;
    private PreparedStatement getVlinkDataByIdForWBStatement=null;
    private PreparedStatement getChannelIndicesAssociatedToAnSCEStatement=null;
    private PreparedStatement getAssociateVlinkStatement=null;
    private PreparedStatement getChannelsRelatedToVlinkStatement=null;
    private PreparedStatement deleteChannelStatement = null;
    private PreparedStatement insertChannelToVlinkStatement = null;
    private PreparedStatement modifyChannelStatement = null;
    private PreparedStatement deleteChannelIndexStatement=null;
    private PreparedStatement getSubsQmStateStatement = null;
    private PreparedStatement insertSubsQmStateStatement = null;
    private PreparedStatement updateSubsQmStateStatement = null;
    private PreparedStatement deleteSubsQmStateStatement=null;
    private PreparedStatement getSubsInPenaltyStatement = null;
    private PreparedStatement getQmBucketDataStatement = null;
    private PreparedStatement insertQmBucketsStateStatement = null;
    private PreparedStatement updateQmBucketsStateStatement = null;
    private PreparedStatement deleteQmBucketsStateStatement = null;
    private PreparedStatement deleteQmBucketsSliceStateStatement = null;
    private PreparedStatement getQmSceBucketDataStatement = null;
    private PreparedStatement getQmSceBucketDataStatementPerSce = null;
    private PreparedStatement getQmSceBucketDataCountStatement = null;
    private PreparedStatement getBreachedSceIpStatement = null;
    private PreparedStatement getBreachedSceIpCountStatement = null;
    private PreparedStatement insertQmSceBucketsDataStatement = null;
    private PreparedStatement updateQmSceBucketsDataStatement = null;
    private PreparedStatement deleteQmSceBucketsDataStatement = null;
    private PreparedStatement deleteQmSceSingleBucketDataStatement=null;
    private PreparedStatement deleteQmSceSpecificBucketsDataStatement=null;
    private PreparedStatement deleteQmSceSpecificSceDataStatement=null;
    private PreparedStatement getSubsInBreachStatement = null;
    private PreparedStatement getSubsInBreachPerProfileStatement = null;
    private PreparedStatement getQmSceBucketSceListStatement = null;
    private PreparedStatement insertProfileRedirectionDataStatement = null;
    private PreparedStatement updateProfileRedirectionDataStatement = null;
    private PreparedStatement deleteProfileRedirectionDataStatement = null;
    private PreparedStatement getProfileRedirectionDataStatement = null;
    private PreparedStatement updateRedirectionResetProfilesDataStatement = null;
    
    private PreparedStatement insertAddOnPackagesDataStatement = null;
    private PreparedStatement updateAddOnPackagesDataStatement = null;
    private PreparedStatement deleteAddOnPackagesDataStatement = null;
    private PreparedStatement getAddOnPackagesDataStatement = null;
    
	/**
	 * Static, so a change to this value affects every instance at once. The value is in seconds,
	 * as the name states.
	 */
	static int secondsToWaitToDataStoreLevelLock = 60;
    /**
     * Static and shared like the wait above. The value is in seconds.
     */
    static int secondsToWaitToRowLevelLock = 10;
    /**
     * Static and shared by all instances.
     */
    static long maxRangeSize = 1L;
    boolean committed = false;
    int poolType = 0;

    /**
     * Built from the largest millisecond count a Timestamp can hold, so it compares later than any
     * real point in time. It is final, but Timestamp itself is mutable, so calling a setter on
     * this instance would change it for every user.
     */
    private static final Timestamp THE_END_OF_TIME = new Timestamp(Long.MAX_VALUE);

    
    
    /*
     * Builds an OR clause matching IPV6_PART1 (one bound parameter per term)
     * with IPV6_PART2=0 for each configured IPv6 prefix
     */    
    public static String prepareOrClause()
    {
        String   IPV6_PART1="A.IPV6_PART1";
        String   IPV6_PART2="A.IPV6_PART2=0";
        String   PREFIX="A.PREFIX";
        // The opening parenthesis of the first term is written here. Each later term opens its own
        // parenthesis inside the loop.
        StringBuilder sqlBuilder = new StringBuilder(" (");
   
        // The column name for the first term goes in before the loop. Within the loop, the column
        // name for each following term is appended only when another term remains.
        sqlBuilder.append(IPV6_PART1);        
        // The list is read once per call, so a configuration change shows up only in SQL strings
        // built afterward.
        List<Short> prefixList=SmmConfig.getIPv6PrefixList();

        int length=prefixList.size();
        for(int i=0;i<length;i++)
        {
            sqlBuilder.append( "=? AND ");
            sqlBuilder.append(IPV6_PART2);
            sqlBuilder.append( " AND ");
            sqlBuilder.append(PREFIX);
            sqlBuilder.append("=");
            // Appends the Short's decimal text straight into the SQL.
            sqlBuilder.append(prefixList.get(i));
            sqlBuilder.append( ")");
            // Adds " OR (" and the next column name only between terms, so no OR is left trailing
            // after the last one.
            if((i+1) < length)
            {
                sqlBuilder.append( " OR (");
                sqlBuilder.append(IPV6_PART1);
            }
        }
        return sqlBuilder.toString();        
    }

	 
	 /**
	  * cachedEntities and cachedNames are parallel lists: the name at index i belongs to the
	  * entity at index i. They must always be added to and removed from together.
	  */
	 protected ArrayList cachedEntities=null;
     protected ArrayList cachedNames=null;
     
     /**
      * Records an entity with its name. Both lists are created lazily on the first call, so they
      * stay null until something is cached. Duplicates are not checked: adding the same entity
      * twice gives two entries.
      */
     public void addCachedInfo(DataRepositoryTimesTenImpl.CachedEntity cachedEntity, String name) {
		// Only cachedEntities is tested, which relies on the two lists always being created
		// together, as happens right here.
		if (cachedEntities == null) {
			cachedEntities = new ArrayList();
			cachedNames = new ArrayList();
		}
		// The entity is appended before the name. If the second add fails, the lists end up out of
		// step by one.
		cachedEntities.add(cachedEntity);
		cachedNames.add(name);
	}
     
     /**
      * Encodes the int big-endian, most significant byte first. For example, 0x01020304 becomes
      * {1, 2, 3, 4} and -1 becomes {-1, -1, -1, -1}. The right shift sign-extends negative values,
      * but the cast to byte keeps only the low 8 bits, so the result is the same as with an
      * unsigned shift.
      */
     protected final byte[] intToByteArray(int in)
     {
         return new byte[]{(byte)((in&0xff000000)>>24),(byte)((in&0xff0000)>>16),(byte)((in&0xff00)>>8),(byte)((in&0xff))};
     }
     
     /**
      * Decodes exactly 4 big-endian bytes back into an int. It is the inverse of intToByteArray,
      * so that round trip returns the original value. A null array or any length other than 4
      * yields 0, which cannot be told apart from a genuinely encoded 0.
      */
     protected final int byteArrayToInt(byte ba[])
     {
         if(ba==null)
             return 0;
         if(ba.length!=4)
             return 0;
         int i=0;
         // Each step shifts the value so far left by one byte and adds the next byte. {1, 2, 3, 4}
         // builds up 1, 258, 66051 and finally 16909060 (0x01020304). After four shifts the first
         // byte sits in the top 8 bits, so {-1, -1, -1, -1} comes back as -1.
         for(int j=0;j<4;j++)
         {
             i<<=8;
             // The 0xff mask stops a negative byte from being sign-extended. Without it, a byte of
             // -1 would add -1 instead of 255 and corrupt the higher bytes.
             i+=ba[j] & 0xff;
         }
         return i;
     }
  
}

// class SmDbConnection
