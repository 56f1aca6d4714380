/*
 * Declares configuration handling for an application group: cancelling changes, resetting to
 * defaults, promoting current values, and applying changes, all values or the delta between two
 * configurations. Most operations have an overload taking an ApplicationElementFilter, alongside a
 * stored filter set through setVariableFilter. Bulk size and the retrieve-results flag are
 * settings held on the instance. Configurations are built live, from a file or from bytes.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationGroupConfiguration;

import java.io.IOException;

public interface ApplicationConfigurationApi
{
    /**
     * Interface fields are implicitly public static final, so this 100 is a shared constant, the
     * starting value for the bulk size setting.
     */
    int DEFAULT_APPLY_BULK_SIZE = 100;

    /**
     * Instance settings, as opposed to the operations below, which throw WrapperException; none of
     * these six declares a checked exception.
     */
    void setVariableFilter( ApplicationElementFilter filter );
    ApplicationElementFilter getVariableFilter();
    void setApplyBulkSize( int newSize );
    int getApplyBulkSize();
    void setRetrieveResults( boolean yesOrNo );
    boolean getRetrieiveResults();

    void cancelChanges( ApplicationGroupConfiguration cfg ) throws WrapperException;
    void cancelChanges( ApplicationGroupConfiguration cfg , ApplicationElementFilter filter ) throws WrapperException;

    void setToDefault( ApplicationGroupConfiguration cfg ) throws WrapperException;
    void setToDefault( ApplicationGroupConfiguration cfg , ApplicationElementFilter filter ) throws WrapperException;

    void setCurrentAsNew( ApplicationGroupConfiguration cfg ) throws WrapperException;
    void setCurrentAsNew( ApplicationGroupConfiguration cfg , ApplicationElementFilter filter ) throws WrapperException;

    void applyChanges( ApplicationGroupConfiguration cfg , boolean saveSessionEnbState ) throws WrapperException;
    void applyChanges( ApplicationGroupConfiguration cfg , boolean saveSessionEnbState , ApplicationElementFilter filter ) throws WrapperException;
    void applyAll( ApplicationGroupConfiguration cfg , boolean saveSessionEnbState ) throws WrapperException;
    void applyAll( ApplicationGroupConfiguration cfg , boolean saveSessionEnbState , ApplicationElementFilter filter) throws WrapperException;
    /**
     * Works from two configurations, a source and a target, instead of one.
     */
    void applyDelta( ApplicationGroupConfiguration sourceCfg , ApplicationGroupConfiguration targetCfg , boolean saveSessionEnbState ) throws WrapperException;
    void applyDelta( ApplicationGroupConfiguration sourceCfg , ApplicationGroupConfiguration targetCfg , boolean saveSessionEnbState , ApplicationElementFilter filter ) throws WrapperException;

    ApplicationGroupConfiguration createApplicationConfiguration() throws WrapperException;
    ApplicationGroupConfiguration createApplicationConfiguration( ApplicationElementFilter filter ) throws WrapperException;

    /**
     * Only the file-based form also declares IOException; the byte-array form reports failures
     * through WrapperException alone.
     */
    ApplicationGroupConfiguration createApplicationConfiguration( String fileName , int saveMode ) throws IOException , WrapperException;
    ApplicationGroupConfiguration createApplicationConfiguration( byte [] cfgBytes , int saveMode ) throws WrapperException;
}
