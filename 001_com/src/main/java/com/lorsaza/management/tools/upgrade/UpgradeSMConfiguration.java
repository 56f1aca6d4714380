package com.lorsaza.management.tools.upgrade;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.VectorUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Upgrades the SM configuration files from an old version to a new one
 * using the matching convert files.
 */
public class UpgradeSMConfiguration
{
    /////////////////////////////////////////////////////////////////////////////////
    //
    // define the log4j member
    //
    /////////////////////////////////////////////////////////////////////////////////
    private static Logger logcat = Logger.getLogger(UpgradeSMConfiguration.class);
    
    @Override
    public String toString ( )
    {
        return super.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // Actual upgrade functionality
    //
    /////////////////////////////////////////////////////////////////////////////////
    
    /** The configuration directory under the installation root */
    private static final String CONFIG_DIR = "config" + File.separator;

    /** Returned by upgradeMain when the upgrade succeeded */
    public static final String SUCCESS = "SUCCESS";

    /** The directory of the previous configuration */
    private static final String CONFIG_PREV_DIR = "config.prev" + File.separator;

    /** The UM Version tring */
    String newVersion = UMVersion.getVersion();

    /** The LORSAZA Installation root path */
	static String rootPath = "";
	
    /** The odbc.ini dir */
    static String odbcPath = "";	
	
    /** The files path for all the convert files */
    static final String CONVERT_FILEPATH = "com/lorsaza/management/tools/upgrade/";
	
    /** The SM configuration file name */
	static final String SM_CFG_FILE = "p3sm.cfg";
	
    /** The original SM configuration file name which is used for backup */
	static final String SM_OLD_CFG_FILE = "p3sm.cfg.p3orig";
	
    /** The original ODBC configuration file name */
	static final String OLD_ODBC_FILE_NAME = "sys.odbc.ini.p3orig";	
	
    /** The ODBC configuration file name */
	static final String ODBC_FILE_NAME = "sys.odbc.ini";

    /** The QM configuration file name */
	static final String QM_CFG_FILE = "p3qm.cfg";
	
    /** The original QM configuration file name which is used for backup */	
	static final String QM_OLD_CFG_FILE = "p3qm.cfg.p3orig";
	
    /** The VLM configuration file name */
	static final String VLM_CFG_FILE = "vlink.cfg";
	
    /** The original VLM configuration file name which is used for backup */	
	static final String VLM_OLD_CFG_FILE = "vlink.cfg.p3orig";
    
    
    /** RAD_SNIF configuration file name **/
    static final String RADIUS_SNIF_CFG_FILE = "rad_snif.cfg";

    /** ORIG RAD_SNIF configuration file name **/
    static final String RADIUS_SNIF_OLD_CFG_FILE = "rad_snif.cfg.p3orig";
    
    /** DHCP configuration file name **/
    static final String DHCP_PKG_CFG_FILE = "dhcp_pkg.cfg";

    /** ORIG DHCP_PKG configuration file name **/
    static final String DHCP_PKG_OLD_CFG_FILE = "dhcp_pkg.cfg.p3orig";
    
    /** IPDR configuration file name **/
    static final String IPDR_CFG_FILE = "ipdr.cfg";

    /** ORIG IPDR configuration file name **/
    static final String IPDR_OLD_CFG_FILE = "ipdr.cfg.p3orig";
    
    /** SOAP configuration file name **/
    static final String SOAP_CFG_FILE = "soap_leg.cfg";

    /** ORIG SOAP configuration file name **/
    static final String SOAP_OLD_CFG_FILE = "soap_leg.cfg.p3orig";
    
    static final String LQ_CFG_FILE = "leaseq.cfg";
    static final String LQ_OLD_CFG_FILE = "leaseq.cfg.p3orig";
    
    static final String LQ_V6_CFG_FILE = "leaseqv6.cfg";
    static final String LQ_V6_OLD_CFG_FILE = "leaseqv6.cfg.p3orig";
    
    
    static final String DHCP_PKG_V6_CFG_FILE = "dhcpv6_pkg.cfg";
    static final String DHCP_PKG_V6_OLD_CFG_FILE = "dhcpv6_pkg.cfg.p3orig";
    

    
    static final String DHCP_V6_SNF_CFG_FILE = "dhcpv6sniff.cfg";
    static final String DHCP_V6_SNF_OLD_CFG_FILE = "dhcpv6sniff.cfg.p3orig";
    
    
    /** The collected error messages */
	static Vector errors = new Vector();

        
    
        
	/** The original SM configuration to read from */
	private static CompleteConfFile oldCfg = null;
	
    /** This file provides the convert instructions */
	private static CompleteConfFile convertCfg = null;
	
    /** The new SM configuration after processing the convert file to write */
	private static CompleteConfFile newCfg = null;
	
    /** The original ODBC configuration */
	private static CompleteConfFile odbcCfg = null;	
	
    /** The ODBC configuration */
	private static CompleteConfFile newOdbcCfg = null;
        
        static final String INSTALL_DEF_FILE_NAME = "install-def.cfg";
        static final String SM_DEFINITIONS_SECTION = "SM Definitions";
        static final String DB_DEFINITIONS_SECTION = "Database Definitions";
        static final String MAX_SUBS_NUMBER_NAME = "max_subscribers_num";
        static final String DATABASE_PERM_SIZE_NAME = "database_perm_size";
        static final String DATABASE_TEMP_SIZE_NAME = "database_temp_size";
        static final String IS_CLUSTER_NAME = "is_cluster";
        static final String SM_MEMORY_SIZE_NAME = "sm_memory_size";        
        private static final String LORSAZA_SM_MEM_SIZE_NAME = "LORSAZA_SM_MEM_SIZE";     
        
        private static final String SM_REPOSITORY_SECTION = "LorsaZa_SM_Repository";
        
        private static final String LOCAL_SM_REPOSITORY_SECTION = "LorsaZa_SM_Local_Repository";        
        
        private static final String PERM_SIZE_NAME = "PermSize";
        
        private static final String TEMP_SIZE_NAME = "TempSize";        

        private static final String LINE_SEPERATOR = System.getProperty("line.separator");
        
	/** The install-def.cfg */
	private static CompleteConfFile installDefCfg = null;        
        
    /**
     * Entry point for upgrade.
     * 
     * @param _rootPath root path of LorsaZa installation
     * @param oldMajor old major version (e.g.: major version for 1.5.3 is 5 )
     * @param oldMinor old minor version (e.g.: minor version for 1.5.3 is 3 )
     * @param newMajor major new version 
     * @param newMinor minor new version 
     */
    public static String upgradeMain ( String _rootPath , 
                                        String oldMajor , 
                                        String oldMinor , 
                                        String newMajor , 
                                        String newMinor , 
                                        String _odbcPath ,
                                        int currentSubsNum ,
                                        boolean verifyOnly ,
                                        String installDefPath ,
                                        String lorsazaUserPath )
    {
        /** Set the installation and odbc paths. */
        odbcPath = _odbcPath;
        // The root path always ends with a separator, so file names below are appended directly.
        rootPath = _rootPath + File.separator;
		// All working configurations are static, so they are recreated before every component to
		// keep data from a previous call or component from leaking in.
		oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
		installDefCfg = new CompleteConfFile();
        
        try
        {
            // install-def.cfg is optional; when it is missing every lookup in it falls back to its
            // default, and only other read errors stop the upgrade.
            installDefCfg . readConfFile ( installDefPath + 
                                           File.separator + 
                                           "install-def.cfg" );
        }
        catch ( FileNotFoundException ex )
        {
            // do nothing
        }
        catch ( IOException ex )
        {
            return "Failed to validate SM definitions in install-def.cfg : " + 
                ex . getMessage ( );
        }
        
        // Values in install-def.cfg are checked as numbers or booleans before any file is
        // converted, so the later getIntParam calls see valid text.
        validateSmDefinitions ( );
        // Errors are collected in a static vector that is never cleared, so errors from an earlier
        // call in the same process also end the upgrade here.
        if ( errors . size ( ) > 0 )
        {
            return VectorUtilities . vectorToString ( LINE_SEPERATOR , errors );
        }
        
        // The convert file name is built from the version parts with no separator, e.g. old 5,3
        // and new 6,1 give "com/lorsaza/management/tools/upgrade/convert53to61.txt".
        String convertFileName = CONVERT_FILEPATH + "convert" + 
                                 oldMajor + 
                                 oldMinor + 
                                 "to" + 
                                 newMajor + 
                                 newMinor + 
                                 ".txt";
        
        System . out . println ( "SM: Using convert file: " + convertFileName );                                   
        /** Update SM configuration after the convert file */							 
		updateSmConfiguration ( verifyOnly , currentSubsNum , convertFileName );
		// The SM, ODBC and sm.sh steps each stop the upgrade on the first error, before any later
		// component is touched.
		if ( errors.size() > 0 )
		{
			return VectorUtilities . vectorToString ( LINE_SEPERATOR , errors );
		}
        updateOdbcConfiguration ( verifyOnly );
        if ( errors.size() > 0 )
		{
			return VectorUtilities . vectorToString ( LINE_SEPERATOR , errors );
		}
        // lorsazaUserPath is the directory holding sm.sh.
        updateSmShFromSmDefinitions ( lorsazaUserPath ,
                                      verifyOnly );
        if ( errors.size() > 0 )
		{
			return VectorUtilities . vectorToString ( LINE_SEPERATOR , errors );
		}        
		
        // From here on each component is converted in turn without checking errors in between; an
        // error recorded by one component makes every later component skip its write, and all are
        // reported at the end.
        oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
        
        // get the QM convert file
        convertFileName = CONVERT_FILEPATH + "qm" + 
                          oldMajor + 
                          oldMinor + 
                          "to" + 
                          newMajor + 
                          newMinor + 
                          ".txt";
                                   
        System . out . println ( "QM: Using convert file: " + convertFileName );                                   
        // update QM configuration
		updateQmConfiguration ( convertFileName , verifyOnly );
				
		/** Reset the instances before using them again */
		oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
        // get the VLM convert file
        convertFileName = CONVERT_FILEPATH + "vlm" + 
                          oldMajor + 
                          oldMinor + 
                          "to" + 
                          newMajor + 
                          newMinor + 
                          ".txt";
                                   
        System . out . println ( "VLM: Using convert file: " + convertFileName );                                   
            
        // update VLM configuration
		updateVlmConfiguration ( convertFileName , verifyOnly );
        oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
        // get the Radius Sniffer convert file
        convertFileName = CONVERT_FILEPATH + "radSniff" + 
                           oldMajor + 
                           oldMinor + 
                           "to" + 
                           newMajor + 
                           newMinor + 
                           ".txt";
                                   
        System . out . println ( "Radius Sniff: Using convert file: " + convertFileName ); 
        
        // update Radius Sniffer
        updateRadiusSniffConfiguration ( convertFileName ,
                                        verifyOnly );  
		oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
        // get the DHCP PKG convert file
        convertFileName = CONVERT_FILEPATH + "dhcpPkg" + 
                           oldMajor + 
                           oldMinor + 
                           "to" + 
                           newMajor + 
                           newMinor + 
                           ".txt";
                                   
        System . out . println ( "Dhcp Pkg: Using convert file: " + convertFileName ); 
        
        // update DHCP PKG configuration
        updateDhcpPkgConfiguration ( convertFileName ,
                                     verifyOnly );
        // V6 support for DHCP PKG
        oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
        // get the DHCP v6 PKG convert file
        convertFileName = CONVERT_FILEPATH + "dhcpPkgv6_" + 
                           oldMajor + 
                           oldMinor + 
                           "to" + 
                           newMajor + 
                           newMinor + 
                           ".txt";
                                   
        System . out . println ( "Dhcp v6 Pkg: Using convert file: " + convertFileName ); 
        
        // update DHCP v6 PKG configuration
        updateDhcpV6PkgConfiguration ( convertFileName ,
                                     verifyOnly );                                     
        
        // V6 support for DHCP SNIFF
        oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();
        // get the DHCP v6 sniff convert file
        convertFileName = CONVERT_FILEPATH + "dhcpv6sniff" + 
                           oldMajor + 
                           oldMinor + 
                           "to" + 
                           newMajor + 
                           newMinor + 
                           ".txt";
                                   
        System . out . println ( "Dhcp v6 sniff: Using convert file: " + convertFileName ); 
        
        // update DHCP v6 sniff configuration
        updateDhcpV6sniffConfiguration ( convertFileName ,
                                     verifyOnly );                                         

        oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();        
        // get the IPDR convert file
        convertFileName = CONVERT_FILEPATH + "ipdrLeg" + 
                           oldMajor + 
                           oldMinor + 
                           "to" + 
                           newMajor + 
                           newMinor + 
                           ".txt";
        
        System . out . println ( "Ipdr : Using convert file: " + convertFileName ); 
        
        // update IPDR configuration
        updateIpdrConfiguration ( convertFileName ,
                                     verifyOnly );         
		oldCfg = new CompleteConfFile();
		newCfg = new CompleteConfFile();
		convertCfg = new CompleteConfFile();        
        // get the SOAP convert file
        convertFileName = CONVERT_FILEPATH + "soapLeg" + 
                           oldMajor + 
                           oldMinor + 
                           "to" + 
                           newMajor + 
                           newMinor + 
                           ".txt";
        
        System . out . println ( "SOAP LEG : Using convert file: " + convertFileName ); 
        
        // update SOAP configuration
        updateSoapConfiguration ( convertFileName ,
                                  verifyOnly );
                                  
        oldCfg = new CompleteConfFile();
        newCfg = new CompleteConfFile();
        convertCfg = new CompleteConfFile();
        // get the lease query convert file
        convertFileName = CONVERT_FILEPATH + "leasequery" + 
                          oldMajor + 
                          oldMinor + 
                          "to" + 
                          newMajor + 
                          newMinor + 
                          ".txt";

        System . out . println ( "LQ LEG : Using convert file: " + convertFileName ); 
        // update lease query configuration
        updateLQConfiguration ( convertFileName ,
                                  verifyOnly );       

        oldCfg = new CompleteConfFile();
        newCfg = new CompleteConfFile();
        convertCfg = new CompleteConfFile();
        // get the lease query v6 convert file
        convertFileName = CONVERT_FILEPATH + "leasequeryv6_" + 
                          oldMajor + 
                          oldMinor + 
                          "to" + 
                          newMajor + 
                          newMinor + 
                          ".txt";
        
        System . out . println ( "LQ V6 LEG : Using convert file: " + convertFileName ); 
          // update lease query v6 configuration
        updateLQV6Configuration ( convertFileName ,
                                  verifyOnly );       
                                  
        // copy the dhcpsnif and soap_pkg configuration files from their originals
        upgradeLegConfigurationFiles ( );                                                                                                             
                                  		
		// Any error from a component after the SM, ODBC and sm.sh steps is reported only here,
		// after all components have run.
		if ( errors . size ( ) > 0 )
		{
			return VectorUtilities . vectorToString ( LINE_SEPERATOR , errors );
		}
               
        return "SUCCESS";
    }
                                                                               
    /**
     * Both arrays are matched by index: each entry in origConfFiles is the backup of the same
     * entry in confFiles.
     */
    private static String confFiles[] = { "dhcpsnif.cfg", "soap_pkg.cfg" };
    private static String origConfFiles[] = { "dhcpsnif.cfg.p3orig",
        "soap_pkg.cfg.p3orig" };


    private static void upgradeLegConfigurationFiles ( )
    {
        // CONFIG_DIR already ends with a separator, so this path ends with two; the file names are
        // appended after them.
        String confPath = rootPath + CONFIG_DIR + File.separator;

        CompleteConfFile tmpCfg = null;
        for ( int i = 0; i < confFiles.length ; i ++ )
        {
            try
            {
                tmpCfg = new CompleteConfFile ( );
                // A missing backup is skipped silently and leaves the current file untouched.
                tmpCfg . readConfFile ( confPath + origConfFiles [ i ] );
                tmpCfg . writeConfFile ( confPath + confFiles [ i ] );
            }
            catch ( FileNotFoundException ex )
            {
                // do nothing
            }
            catch ( IOException ex )
            {
                logcat . error ( "Error occured when reading/writing " +
                                 confFiles [ i ] +
                                 " file: " + ex );
                errors . addElement( "Error occured when reading/writing " +
                                     confFiles [ i ] +
                                     " file: " + ex );
            }
        }
    }

    /**
     * Fills newCfg from the current installed file and converts the old backup into it using the
     * convert instructions; errors are added to the static list and never thrown.
     */
    private static void internalUpdateConfiguration ( String _oldConfigFileName ,
                                                      String _newConfigFileName ,
                                                      String _convertFileName )
    {
        // start by reading the original data file of the old version
		String name = rootPath + CONFIG_DIR + _oldConfigFileName;
		try
        {
			// A missing backup is not an error: conversion then runs with an empty old
			// configuration.
			oldCfg . readConfFile ( name );
		}
        catch ( FileNotFoundException fnf )
        {
		}
        catch ( Exception e )
        {
            // the error string should contain the file name
			errors . addElement ( "Error occured when reading " +  name + " file: " + e );
		}

		// then read the converting data and extract the current file			
		try
        {
			// Without the convert file nothing can be converted, so this component stops here.
			prepareConfig ( _convertFileName , _newConfigFileName );
		}
        catch ( Exception e )
        {
			errors . addElement ( "Error while reading " + _convertFileName + 
                                  " required for upgrade: " + e . getMessage ( ) );
			return;
		}
        
		// convert the configuration		
		try
        {
			// Applies the convert instructions to carry values from oldCfg into newCfg.
			UpgradeUtil . convertConfig ( oldCfg , convertCfg , newCfg );
		}
        catch ( Exception e )
        {
			errors . addElement ( "Error while converting old configuration: " + e );
		}
    }
    
    /**
     * Converts p3qm.cfg and writes it only when no error, from this or any earlier component, has
     * been recorded and this is not a verification run.
     */
    private static void updateQmConfiguration ( String convertFileName ,
                                                boolean verifyOnly )    
    {
        internalUpdateConfiguration ( QM_OLD_CFG_FILE ,
                                      QM_CFG_FILE ,
                                      convertFileName );
        
        // This checks the whole error list, not only errors from this component.
        if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + QM_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}
		}
    }

    /**
     * Converts vlink.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateVlmConfiguration ( String convertFileName ,
                                                 boolean verifyOnly )    
    {   
        internalUpdateConfiguration ( VLM_OLD_CFG_FILE , 
                                      VLM_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + VLM_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )
    }
    
    
    /**
     * Converts rad_snif.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateRadiusSniffConfiguration ( String convertFileName ,
                                           boolean verifyOnly )    
    {
        internalUpdateConfiguration ( RADIUS_SNIF_OLD_CFG_FILE , 
                                      RADIUS_SNIF_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + RADIUS_SNIF_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )  
    }
    
    /**
     * Converts dhcp_pkg.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateDhcpPkgConfiguration ( String convertFileName ,
                                                     boolean verifyOnly )    
    {
        internalUpdateConfiguration ( DHCP_PKG_OLD_CFG_FILE , 
                                      DHCP_PKG_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + DHCP_PKG_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )  
    }

    /**
     * Converts dhcpv6_pkg.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateDhcpV6PkgConfiguration ( String convertFileName ,
                                                     boolean verifyOnly )    
    {
        internalUpdateConfiguration ( DHCP_PKG_V6_OLD_CFG_FILE , 
                                      DHCP_PKG_V6_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + DHCP_PKG_V6_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )  
    }

    /**
     * Converts dhcpv6sniff.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateDhcpV6sniffConfiguration ( String convertFileName ,
                                                     boolean verifyOnly )    
    {
        internalUpdateConfiguration ( DHCP_V6_SNF_OLD_CFG_FILE , 
                                      DHCP_V6_SNF_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + DHCP_V6_SNF_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )  
    }
    
    /**
     * Converts ipdr.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateIpdrConfiguration ( String convertFileName ,
                                                  boolean verifyOnly )    
    {
        internalUpdateConfiguration ( IPDR_OLD_CFG_FILE , 
                                      IPDR_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + IPDR_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )  
    }
        
    /**
     * Converts soap_leg.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateSoapConfiguration ( String convertFileName ,
                                                  boolean verifyOnly )  
    {
        logcat . debug ( "updateSoapConfiguration" );
        internalUpdateConfiguration ( SOAP_OLD_CFG_FILE , 
                                      SOAP_CFG_FILE , 
                                      convertFileName );

		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + SOAP_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )          
    }    
    
    /**
     * Converts leaseq.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateLQConfiguration ( String convertFileName ,
                                                boolean verifyOnly )    
    {
        logcat . debug ( "update Lease Query Leg Configuration" );
        internalUpdateConfiguration ( LQ_OLD_CFG_FILE , 
                                      LQ_CFG_FILE , 
                                      convertFileName );
		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + LQ_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )          

    }
    
    /**
     * Converts leaseqv6.cfg; writes under the same rules as the QM configuration.
     */
    private static void updateLQV6Configuration ( String convertFileName ,
                                               boolean verifyOnly )    
    {
        logcat . debug ( "update Lease Query V6 Leg Configuration" );
        internalUpdateConfiguration ( LQ_V6_OLD_CFG_FILE , 
                                      LQ_V6_CFG_FILE , 
                                      convertFileName );
		if ( errors . size ( ) > 0 )
		{
			return;
		}                
		
		// if we dont need to verify too, write out the new configuration.
		// else it is only a verification, so do nothing
		if ( !verifyOnly )
		{
			String fileName = rootPath + CONFIG_DIR + LQ_V6_CFG_FILE;
			try
            {
				newCfg . writeConfFile ( fileName );
			}
            catch ( IOException e )
            {
				errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
			}  // end - catch
		}      // end - if ( !verifyOnly )          

    }
    
    /**
     * Converts p3sm.cfg and then applies the subscriber limit and cluster topology from
     * install-def.cfg on top of the converted values.
     */
    private static void updateSmConfiguration ( boolean verifyOnly ,
                                                int currentSubsNum ,
                                                String convertFileName )
    {
        internalUpdateConfiguration ( SM_OLD_CFG_FILE ,
                                      SM_CFG_FILE ,
                                      convertFileName );
        
        // A value of 0 means not set; the install-def.cfg value is checked first and overrides the
        // one in p3sm.cfg.
        int smDefSubsNum = installDefCfg . getIntParam ( SM_DEFINITIONS_SECTION ,
                                                         MAX_SUBS_NUMBER_NAME ,
                                                         0 );
        int cfgSubsNum = newCfg.getIntParam ( "Data Repository" ,
                                              "max_number_of_subscribers" ,
                                              0 );
        // With no limit set anywhere the upgrade is still accepted when the SM holds no
        // subscribers yet.
        if ( ( cfgSubsNum == 0 ) && ( smDefSubsNum == 0 ) )
        {
            // at least one of them should be defined
            // if current subs num == 0 then all is fine and no need for an error message
            if ( currentSubsNum > 0 )
            {
                errors . add ( "max_subscribers_num is mandatory. Please configure " +
                               "it either in install-def.cfg or in p3sm.cfg" );               
            }
        }
        else if ( smDefSubsNum > 0 )
        {
            // check if the current number of subscribers is lower than the configured subs num
            if ( currentSubsNum > smDefSubsNum )
            {
                errors . add ( "max_subscribers_num cannot be lower " +
                               "than current subscribers number in the SM: " + 
                               currentSubsNum );
            }
            else
            {
                newCfg . addSection ( "Data Repository" );
                newCfg . setProperty ( "Data Repository" , 
                                       "max_number_of_subscribers" , 
                                       smDefSubsNum + "" );
            }
        }
        // Topology is changed only when is_cluster is present; otherwise the converted value
        // stays.
        if ( installDefCfg . getProperty ( SM_DEFINITIONS_SECTION , IS_CLUSTER_NAME )!=null)
        {
        // validateSmDefinitions has already limited the value to yes, no, true or false.
        boolean isCluster = installDefCfg . getBooleanParam ( SM_DEFINITIONS_SECTION , 
                                                              IS_CLUSTER_NAME , 
                                                              false );
        if ( isCluster )
        {
            // configure the cluster
            newCfg.addSection("SM High Availability Setup");             
            newCfg.setProperty("SM High Availability Setup","topology", "cluster");            
        }
        else
            {
            //configure standalone
            newCfg.addSection("SM High Availability Setup");             
            newCfg.setProperty("SM High Availability Setup","topology", "standalone");            
        }
        }
        if ( errors . size ( ) > 0 )
        {
            return;
        }
        
        // if we dont need to verify too, write out the new configuration.
        // else it is only a verification, so do nothing
        if ( verifyOnly == false )
        {
            String fileName = rootPath + CONFIG_DIR + SM_CFG_FILE;
            try
            {
                newCfg . writeConfFile ( fileName );
            }
            catch ( IOException e )
            {
                errors . add ( "Error while trying to write " + fileName + 
                               " after upgrade: " + e );
            }
        } 

    }
    
    private static void updateOdbcConfiguration ( boolean verifyOnly )
    {
		// odbcPath gets a trailing separator each time this runs, so a second call in the same
		// process would add another one.
		odbcPath = odbcPath + File . separator;
        
		odbcCfg = new CompleteConfFile ( ) ;
		newOdbcCfg = new CompleteConfFile ( );

        try
        {
            // The current sys.odbc.ini is read twice: odbcCfg is later overlaid with the old
            // backup, while newOdbcCfg keeps the freshly installed values as the source for driver
            // and size upgrades.
            odbcCfg . readConfFile ( odbcPath + ODBC_FILE_NAME );
            newOdbcCfg . readConfFile ( odbcPath + ODBC_FILE_NAME );
            try
            {
                // The backup is read from the installation root, not from odbcPath; its values
                // overlay those just read into odbcCfg, so the old settings win unless
                // handleOdbcAdditionalUpdates replaces them.
                odbcCfg . readConfFile ( rootPath + OLD_ODBC_FILE_NAME );
            }
            catch ( FileNotFoundException fnf )
            {
                // file was not found, do nothing
            }
            // This must run after the overlay so that driver names and sizes from the installed
            // file override those restored from the backup; it throws when any required data
            // source or Driver value is missing, which the generic catch below reports.
            handleOdbcAdditionalUpdates ( );
            
            int permSize = installDefCfg . getIntParam ( DB_DEFINITIONS_SECTION ,
                                                         DATABASE_PERM_SIZE_NAME ,
                                                         0 );
            if ( permSize > 0 )
            {
                int cfgPermSize = odbcCfg . getIntParam ( SM_REPOSITORY_SECTION ,
                                                          PERM_SIZE_NAME ,
                                                          0 );
                // A size from install-def.cfg may grow the database but never shrink it; an equal
                // value is accepted and rewritten unchanged.
                if ( permSize >= cfgPermSize )
                {
                    odbcCfg . setProperty ( SM_REPOSITORY_SECTION ,
                                            PERM_SIZE_NAME ,
                                            permSize + "" );
                }
                else
                {
                    errors . add ( DATABASE_PERM_SIZE_NAME + 
                                   " cannot be lower than " + 
                                   PERM_SIZE_NAME + " in sys.odbc.ini" );
                }
            }
            int tempSize = installDefCfg . getIntParam ( DB_DEFINITIONS_SECTION ,
                                                         DATABASE_TEMP_SIZE_NAME ,
                                                         0 );
            
            if ( tempSize > 0 )
            {
                int cfgTempSize = odbcCfg . getIntParam ( SM_REPOSITORY_SECTION ,
                                                          TEMP_SIZE_NAME ,
                                                          0 );
                if ( tempSize >= cfgTempSize )
                {
                    odbcCfg . setProperty ( SM_REPOSITORY_SECTION ,
                                            TEMP_SIZE_NAME ,
                                            tempSize + "" );
                }
                else
                {
                    errors . add ( DATABASE_TEMP_SIZE_NAME + 
                                   " cannot be lower than " + 
                                   TEMP_SIZE_NAME + " in sys.odbc.ini" );
                }
            }
            // Nothing is written when only verifying or when any earlier step, in this method or
            // before it, has left an error.
            if ( verifyOnly || ( errors . size ( ) > 0 ) )
            {
                return;
            } 
            
            odbcCfg . writeConfFile ( odbcPath + ODBC_FILE_NAME );
        }
        catch ( java.io.IOException e )
        {
            errors.addElement( "Error while upgrading odbc: " + e );
        }
        catch ( Exception e )
        {
            errors . addElement ( ODBC_FILE_NAME + " upgrade failed: " + e . getMessage ( ) );
        }         
    }
    
    /**
     * Only checks that values present in install-def.cfg parse; missing values are allowed. Public
     * so it can be called on its own, but it uses whatever installDefCfg was last read.
     */
    public static void validateSmDefinitions ( )
    {
        String permSizeString = installDefCfg . getStringParam ( DB_DEFINITIONS_SECTION ,
                                                                 DATABASE_PERM_SIZE_NAME ,
                                                                 null );
        
        if ( permSizeString != null )
        {
            try
            {
                Integer.parseInt(permSizeString);
            }
            catch ( NumberFormatException ex )
            {
                errors . add ( DATABASE_PERM_SIZE_NAME +
                               "does not contain a valid number: " + permSizeString );
            }
        }
        String tempSizeString = installDefCfg . getStringParam ( DB_DEFINITIONS_SECTION ,
                                                                 DATABASE_TEMP_SIZE_NAME ,
                                                                 null );
        
        if ( tempSizeString != null )
        {
            try
            {
                Integer.parseInt(tempSizeString);
            }
            catch ( NumberFormatException ex )
            {
                errors . add ( DATABASE_TEMP_SIZE_NAME +
                               "does not contain a valid number: " + tempSizeString );
            }
        }
        
        String maxSubsNumString = installDefCfg . getStringParam ( SM_DEFINITIONS_SECTION ,
                                                                   MAX_SUBS_NUMBER_NAME ,
                                                                   null );
        
        if ( maxSubsNumString != null )
        {
            try
            {
                Integer.parseInt(maxSubsNumString);
            }
            catch ( NumberFormatException ex )
            {
                errors . add ( MAX_SUBS_NUMBER_NAME +
                               "does not contain a valid number: " + maxSubsNumString );
            }
        }
        
        String smMemString = installDefCfg . getStringParam ( SM_DEFINITIONS_SECTION ,
                                                              SM_MEMORY_SIZE_NAME ,
                                                              null );
        if ( smMemString != null )
        {
            try
            {
                Integer.parseInt( smMemString );
            }
            catch ( NumberFormatException ex )
            {
                // The message names the sm.sh property, not the install-def.cfg key that was read.
                errors . add ( LORSAZA_SM_MEM_SIZE_NAME +
                               "does not contain a valid number: " + smMemString );
            }
        }
        
        String isCluster = installDefCfg . getStringParam ( SM_DEFINITIONS_SECTION ,
                                                            IS_CLUSTER_NAME ,
                                                            null );
        if ( isCluster != null )
        {
            // Only these four words, in any letter case, are accepted.
            if ( ! ( isCluster.equalsIgnoreCase( "yes" ) || isCluster.equalsIgnoreCase( "no" ) ||
                     isCluster.equalsIgnoreCase( "true" ) || isCluster.equalsIgnoreCase( "false" ) ) )
            {
                errors . add ( IS_CLUSTER_NAME +
                               "contains an invalid value " + isCluster );
            }
        }
    }
    
    /**
     * sm.sh is treated as a properties file: it is loaded, given LORSAZA_SM_MEM_SIZE when
     * install-def.cfg sets a positive memory size, and stored back.
     */
    private static void updateSmShFromSmDefinitions ( String smShPath , 
                                                      boolean verifyOnly)
    {
        int smMemory = installDefCfg . getIntParam ( SM_DEFINITIONS_SECTION ,
                                                         SM_MEMORY_SIZE_NAME ,
                                                         0 );
        
        Properties smSh = new Properties (  );
        try
        {
            smSh . load ( new FileInputStream ( new File ( smShPath + 
                                                           File.separator +
                                                           "sm.sh" ) ) );
        }
        catch ( FileNotFoundException fnf )
        {
            // When load fails an error is recorded but the method goes on, and outside a
            // verification run it still stores the properties.
            errors . add ( "Failed to update sm.sh with SM memory configuration " +
                           "- sm.sh does not exist" );    
        }
        catch ( IOException iex )
        {
            errors . add ( "Failed to update sm.sh with memory definitions: " + 
                           iex . getMessage ( ) );
        }

        if ( smMemory > 0 )
        {
            smSh . setProperty ( LORSAZA_SM_MEM_SIZE_NAME , smMemory + "" );
        }

        // only a verification, so do not write sm.sh
        if ( verifyOnly )
        {
            return;
        }

        try
        {
            // store rewrites the whole file in properties format with the given comment header and
            // a timestamp, so any other shell text in sm.sh is lost; the output stream is never
            // closed here.
            smSh . store ( new FileOutputStream ( new File ( smShPath + 
                                                    File.separator +
                                                    "sm.sh" ) ) , "do not remove this file, other scripts depend on it" );
        }
        catch ( FileNotFoundException fnf )
        {
            errors . add ( "Failed to save sm.sh with SM memory configuration " +
                           "- sm.sh does not exist" );    
        }
        catch ( IOException iex )
        {
            errors . add ( "Failed to update sm.sh with memory definitions: " + 
                           iex . getMessage ( ) );
        }
    }

    /**
     * Copies required keys from the installed ODBC file into the merged one; each of the four data
     * source and Driver values must exist or the whole ODBC upgrade fails with the message built
     * here.
     */
    private static void handleOdbcAdditionalUpdates ( ) throws Exception 
    {
        String driver = newOdbcCfg . getProperty( "ODBC Data Sources" , 
                                                  SM_REPOSITORY_SECTION );
        
        if ( driver != null )
        {
            odbcCfg . setProperty ( "ODBC Data Sources" , 
                                    SM_REPOSITORY_SECTION , 
                                    driver );
        }
        else // driver is null
        {
            throw new Exception ( "Missing value of 'LorsaZa_SM_Repository' " +
                                  "property in [ODBC Data Sources] section in " +
                                  ODBC_FILE_NAME );
        }

        driver = newOdbcCfg.getProperty( "ODBC Data Sources", LOCAL_SM_REPOSITORY_SECTION );

        if ( driver != null )
        {
            odbcCfg.setProperty("ODBC Data Sources", LOCAL_SM_REPOSITORY_SECTION, driver);
        }
        else // driver is null
        {
            throw new Exception ( "Missing value of 'LorsaZa_SM_Local_Repository' " +
                                  "property in [ODBC Data Sources] section in " +
                                  ODBC_FILE_NAME );
        }

        driver = newOdbcCfg.getProperty( SM_REPOSITORY_SECTION , "Driver" );

        if (driver != null)
        {
            odbcCfg.setProperty( SM_REPOSITORY_SECTION , "Driver" , driver);
        }
        else // driver is null
        {
            throw new Exception ( "Missing value of 'Driver' property in " +
                                  "[" + SM_REPOSITORY_SECTION + "] section in " +
                                  ODBC_FILE_NAME );
        }

        driver = newOdbcCfg.getProperty( LOCAL_SM_REPOSITORY_SECTION , "Driver" );

        if (driver != null)
        {
            odbcCfg.setProperty( LOCAL_SM_REPOSITORY_SECTION , "Driver" , driver);
        }
        else // driver is null
        {
            throw new Exception ( "Missing value of 'Driver' property in " +
                                  "[" + LOCAL_SM_REPOSITORY_SECTION + "] section in " +
                                  ODBC_FILE_NAME );
        }

        /** SMPOptLevel */

        String optLevel = newOdbcCfg.getProperty( SM_REPOSITORY_SECTION , "SMPOptLevel");

        // SMPOptLevel is optional: when the installed file lacks it, the value from the backup, if
        // any, stays in place.
        if (optLevel != null)
        {
            odbcCfg.setProperty( SM_REPOSITORY_SECTION , "SMPOptLevel" , optLevel);
        }
        optLevel = newOdbcCfg.getProperty( LOCAL_SM_REPOSITORY_SECTION , "SMPOptLevel");

        if (optLevel != null)
        {
            odbcCfg.setProperty( LOCAL_SM_REPOSITORY_SECTION , "SMPOptLevel" , optLevel);
        }
        // handle PermSize
        UpgradeUtil . upgradeIntWithMaxValue ( newOdbcCfg , 
                                               odbcCfg , 
                                               SM_REPOSITORY_SECTION , 
                                               PERM_SIZE_NAME );        
        // handle PermSize
        UpgradeUtil . upgradeIntWithMaxValue ( newOdbcCfg , 
                                               odbcCfg , 
                                               LOCAL_SM_REPOSITORY_SECTION , 
                                               PERM_SIZE_NAME );        
        
        // handle TempSize
        UpgradeUtil . upgradeIntWithMaxValue ( newOdbcCfg , 
                                               odbcCfg , 
                                               SM_REPOSITORY_SECTION , 
                                               TEMP_SIZE_NAME );        
        // handle TempSize
        UpgradeUtil . upgradeIntWithMaxValue ( newOdbcCfg , 
                                               odbcCfg , 
                                               LOCAL_SM_REPOSITORY_SECTION , 
                                               TEMP_SIZE_NAME );  
    }


    /** 
     * Reads the convert instructions and the current new configuration.
     * 
     * @param _convertFileName the convert file, read from the installation root
     *                         or else from the class path
     * @param _newCfgFileName the new configuration file name
     *
     * @throws Exception
     */
    private static void prepareConfig ( String _convertFileName , 
                                        String _newCfgFileName )
        throws Exception
    {
        // The convert file is looked up first under the installation root, so a file placed there
        // overrides the one packaged on the class path; the class path lookup uses the same
        // relative name, for example "com/lorsaza/management/tools/upgrade/convert53to61.txt".
        if ( UpgradeUtil.fileExists ( rootPath + _convertFileName ) )
        {
            convertCfg . readConfFile ( rootPath + _convertFileName );
        }
        else
        {
            UpgradeSMConfiguration.class.getClassLoader();
            // Only the system class loader is searched here; the result of the line above is
            // discarded.
            InputStream in = ClassLoader . getSystemResourceAsStream ( _convertFileName );
            convertCfg . readConfFile ( in );
        }
        
        // A missing or unreadable current file keeps newCfg as it is, so conversion then starts
        // from an empty configuration; read errors are not reported.
        try
        {
            // read from the installation location
            newCfg . readConfFile ( rootPath + 
                                    CONFIG_DIR + 
                                    _newCfgFileName );
        }
        catch ( IOException e )
        {
            // keep the configuration as it is
        }
    }

}
