package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.management.common.WrapperException;

import java.io.IOException;

/** 
 * The ApplicationConfigurationAPI Interface that is used by the ApplicationConfigurationApiImpl and is
 * the API distributed to the external world.
 * It defines several operations that allow a user to manipulate and distribute changes to an applications' entire configuration.
 * It defines several optional parameters for filtering and para-meterizing these operations.
 */
public interface ApplicationConfigurationApi
{
    /**
      * defines how many changes will be applied simultaneously.
      * changes are applied in sequence an this value forms the upper-most bound of a single sequence.
      * @value the number of changes to be committed in a single sequence
      */
      public static final int DEFAULT_APPLY_BULK_SIZE = 250;
     
    /**
     * sets the filter instance to be used while performing the operations.
     * @param newFilter the new filter object.
     */
     public void setVariableFilter(ApplicationElementFilter newFilter);
     
     /**
     * get the current filter being used
     * @return the current filter used by the API
     */
     public ApplicationElementFilter getVariableFilter();
     
    /**
      * sets the number of changes to be applied simultaneously for a multiple changes operation.
      * @param bulkSize the new number of changes to be applied in a single bulk.
      */
     public void setApplyBulkSize(int bulkSize);
    
    /**
     * get the current bulk size used for multiple values operations
     * @return the current bulk size
     */
     public int getApplyBulkSize();
     
     
     /*
     * sets the optional flag that indicates the API should retrieve results for changes made to the system.
     * @param newFlag the new results retrieve flag
     */
     public void setRetrieveResults(boolean newFlag);
     
     /**
     * returns the retreive results flag used by the API
     * @return the retrieve results flag
     */
     public boolean getRetrieiveResults();
    
    
    /**
     * cancels all changes made to the configuration in the given group
     * @param group the configuration group containing the changes to cancel
     * @throws WrapperException if an error occurred during the operation
     */
     public void cancelChanges(ApplicationGroupConfiguration group) throws WrapperException;
    
    /**
     * cancels all changes made to the configuration in the given group optionally applying the
     * given filter
     * @param group the configuration group containing the changes to cancel
     * @param filter optional parameter, filters out changes
     * @throws WrapperException if an error occurred during the operation
     */
     public void cancelChanges(ApplicationGroupConfiguration group, ApplicationElementFilter filter)
     throws WrapperException;
     
     /**
     * sets all the unchanged values in the configuration group to their default by passing a reset command to the
     * ...management bean.
     * @param group the configuration group in which the defaults will be applied
     * @throws WrapperException if an error occurred during the operation
     */
     public void setToDefault(ApplicationGroupConfiguration group)
     throws WrapperException;
    
    
    
    /**
     * sets all the unchanged values in the configuration group to their default by passing a reset command to the
     * ...management bean.
     * @param group the configuration group in which the defaults will be applied
     * @param filter optional parameter, filters out changes
     * @throws WrapperException if an error occurred during the operation
     */
     public void setToDefault(ApplicationGroupConfiguration group, ApplicationElementFilter filter)
     throws WrapperException;
     
     
     /**
     * removes all the change related information for a given group.
     * both current and default values are considered equal.
     * @param group the configuration group in which the defaults will be applied
     * @throws WrapperException if an error occurred during the operation
     */
    
     public void setCurrentAsNew(ApplicationGroupConfiguration group)
     throws WrapperException;
    
    /**
     * removes all the change related information for a given group, after applying a filter.
     * both current and default values are considered equal.
     * @param group the configuration group in which the defaults will be applied
     * @param filter optional parameter, filters out changes
     * @throws WrapperException if an error occurred during the operation
     */
     public void setCurrentAsNew(ApplicationGroupConfiguration group, ApplicationElementFilter filter)
     throws WrapperException;
    
     /**
     * sends the changes to the backing bean using the methodInvoker implementation, and retrieves the results when
     * necessary and when the flag is set.
     * the method operation uses the tuneable id given in each sub-element in order to construct the method's name.
     * results are stored in the change request attribute in each sub element separately.
     * only tuneable and viewable configuration elements that have changes are checked.
     * 
     * applyBulk is a recursive call on all sub configuration groups.
     * @param group the configuration group in which the changes will be applied
     * @param retrieveResults is a flag used to decide if the returned values from the operation are copied to values in the configuration
     * @throws WrapperException if an error occurred during the operation
     */
     public void applyChanges(ApplicationGroupConfiguration group, boolean retrieveResults)
     throws WrapperException;
    
     /**
     * sends the changes to the backing bean using the methodInvoker implementation, and retrieves the results when
     * necessary and when the flag is set.
     * the method operation uses the tuneable id given in each sub-element in order to construct the method's name.
     * results are stored in the change request attribute in each sub element separately.
     * only configuration elements that have changes are checked.
     * applyBulk is a recursive call on all sub configuration groups.
     * @param group the configuration group in which the changes will be applied
     * @param retrieveResults is a flag used to decide if the returned values from the operation are copied to values in the configuration
     * @param filter optional parameter, filters out changes
     * @throws WrapperException if an error occurred during the operation
     */
     public void applyChanges(ApplicationGroupConfiguration group, boolean retrieveResults, 
             ApplicationElementFilter filter)
     throws WrapperException;
     
     /**
     * sends the changes to the backing bean using the methodInvoker implementation, and retrieves the results when
     * necessary and when the flag is set.
     * the method operation uses the tuneable id given in each sub-element in order to construct the method's name.
     * results are stored in the change request attribute in each sub element separately.
     * all configuration elements are passed and sent to the mbean, including those without changes.
     * applyBulk is a recursive call on all sub configuration groups.
     * @param group the configuration group in which the changes will be applied
     * @param retrieveResults is a flag used to decide if the returned values from the operation are copied to values in the configuration
     * @throws WrapperException if an error occurred during the operation
     */
     public void applyAll(ApplicationGroupConfiguration group, boolean retrieveResults)
     throws WrapperException;
    
     
     /**
     * sends the changes to the backing bean using the methodInvoker implementation, and retrieves the results when
     * necessary and when the flag is set.
     * the method operation uses the tuneable id given in each sub-element in order to construct the method's name.
     * results are stored in the change request attribute in each sub element separately.
     * all configuration elements are passed and sent to the mbean, including those without changes.
     * applyBulk is a recursive call on all sub configuration groups.
     * @param group the configuration group in which the changes will be applied
     * @param retrieveResults is a flag used to decide if the returned values from the operation are copied to values in the configuration
     * @param filter optional parameter, filters out changes
     * @throws WrapperException if an error occurred during the operation
     */
     public void applyAll(ApplicationGroupConfiguration group, boolean retrieveResults,
     ApplicationElementFilter filter)
     throws WrapperException;
     
     /**
     * retrieves the tuneables and viewables that have a corresponding id in a new configuration group and
     * applies these changes to the backing bean, after applying the given filter
     * @param oldGroup old version configuration group - the one to be updated
     * @param newGroup new version configuration group - will be updated to match the old version.
     * @param retrieveResults is a flag used to decide if the returned values from the operation are copied to values in the configuration
     * @param filter optional parameter, filters out changes
     * @throws WrapperException if an error occurred during the operation
     */
     public void applyDelta(ApplicationGroupConfiguration oldGroup, ApplicationGroupConfiguration newGroup,
     boolean retrieveResults, ApplicationElementFilter filter)
     throws WrapperException;
     
     /**
     * retrieves the tuneables and viewables that have a corresponding id in a new configuration group and
     * applies these changes to the backing bean
     * @param oldGroup old version configuration group - the one to be updated
     * @param newGroup new version configuration group - will be updated to match the old version.
     * @param retrieveResults is a flag used to decide if the returned values from the operation are copied to values in the configuration
     * @throws WrapperException if an error occurred during the operation
     */
     public void applyDelta(ApplicationGroupConfiguration oldGroup, ApplicationGroupConfiguration newGroup,
     boolean retrieveResults)
     throws WrapperException;
     
     /**
     * retrieves the entire configurations structure from the backing bean and constructs it as a
     * new ApplicationGroupConfiguration object for use by the users
     * @return the ApplicationGroupConfiguration structure that represents the application's config
     * @throws WrapperException if an error occurred during the operation
     */
     public ApplicationGroupConfiguration createApplicationConfiguration()
     throws WrapperException;
     
     /**
     * retrieves the entire configurations structure from the backing bean and constructs it as a
     * new ApplicationGroupConfiguration object for use by the users
     * @param filter optional parameter, filters out changes
     * @return the ApplicationGroupConfiguration structure that represents the application's config
     * @throws WrapperException if an error occurred during the operation
     */
     public ApplicationGroupConfiguration createApplicationConfiguration(
     ApplicationElementFilter filter)
     throws WrapperException;
     
     /**
     * retrieves the entire configurations structure from the backing bean and constructs it as a
     * new ApplicationGroupConfiguration object for use by the users
     * @param fileName the name of the configuration group file data
     * @param formatType the formatt of the xml data
     * @return the ApplicationGroupConfiguration structure that represents the application's config
     * @throws WrapperException if an error occurred during the operation
     */
     public ApplicationGroupConfiguration createApplicationConfiguration(
     String fileName, int formatType)
     throws IOException, WrapperException;
    
    /**
     * retrieves the entire configurations structure from the backing bean and constructs it as a
     * new ApplicationGroupConfiguration object for use by the users
     * @param buffer the configuration group xml data
     * @param formatType the formatt of the xml data
     * @return the ApplicationGroupConfiguration structure that represents the application's config
     * @throws WrapperException if an error occurred during the operation
     */
     public ApplicationGroupConfiguration createApplicationConfiguration(
     byte[] buffer, int formatType)
     throws WrapperException;
    
}
