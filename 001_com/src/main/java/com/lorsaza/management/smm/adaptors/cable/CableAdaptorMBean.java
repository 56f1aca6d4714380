/*
 * Turns cable DHCP-style events into subscriber logins and logouts for cable modems (CM) and the
 * devices behind them (CPE), using the logon, SMM and subscriber manager APIs. postAllRegister
 * must run first, because it builds those API proxies and the CM provider that login, logout,
 * import/export and the CM queries all go through. The allowUnknownCM mode (0, 1 or 2) decides
 * whether a CM missing from the provider may log in and whether a CPE login creates its CM. That
 * mode is set by the JMX attribute or by applyConfiguration. When runStatistics is on, each login
 * call adds its duration to counters shared under the object lock.
 */
package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.LogonApi;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.adaptors.DomainMapper;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The CableAdaptorMBean is a management bean adaptor for cable environments.
 */
public class CableAdaptorMBean extends ExtendedMBean implements CableAdaptorApi, CMProviderApi, StartableMBean, ConfigurationParticipant
{
	/**
	 * Returned by getMBeanName.
	 */
	private static final String USERLOG_NAME = "CableAdaptorMBean";

	/** logger */
	private static Logger logcat = Logger.getLogger(CableAdaptorMBean.class) ;

	/**
	 * Resolved by FileName.createRelative in postAllRegister; if loading it throws,
	 * getDefaultCMProperties supplies the provider settings instead.
	 */
	public static final String CM_CSV_PROP_FILE = "smm/cm.prop" ;
	/**
	 * Joins CM MAC and CPE MAC into a CPE subscriber name, e.g. "cm1" and "pc1" give "cm1__pc1";
	 * renew treats a stored name containing it as a CPE and any other name as a CM.
	 */
	public static final String CM_CPE_SEPERATOR = "__" ;

	private LogonApi logonApi ;
	private SubscriberManagerApi subManagerApi ;
	private SmmApi smmApi ;
	private CMProviderApi cmProvider ;
	private DomainMapper domainMapper;

	/**
	 * Holds one of NO_UNKNOWN_CM, ON_CM_LOGIN or ON_CPE_LOGIN; setUnknownCMOption turns any other
	 * value into NO_UNKNOWN_CM.
	 */
	private int allowUnknownCM = 0 ;
	
	private boolean runStatistics = false ;
	/**
	 * Written only in the synchronized calculateStatistics and resetStatistics; the getters and
	 * getAttribute read them without the lock.
	 */
	private long calls = 0 ;
	private long totalTime = 0 ;
	private int maxTime = 0 ;

	/**
	 * Domains already reported as not found during CPE login, so the user log gets one message per
	 * unknown domain rather than one per failed login.
	 */
	private ArrayList unidentifiedDomains = new ArrayList( );

	/**
	 * Unknown CMs are rejected, and a CPE whose CM is unknown is not logged in.
	 */
	public static final int NO_UNKNOWN_CM = 0 ;
	/**
	 * Unknown CMs may log in on their own login, but a CPE login still needs a known CM.
	 */
	public static final int ON_CM_LOGIN = 1 ;
	/**
	 * A CPE login with an unknown CM first saves that CM, then logs the CPE in; unknown CM logins
	 * are allowed too.
	 */
	public static final int ON_CPE_LOGIN = 2 ;

	/**
	 * String forms of the three mode values.
	 */
	static final String[] UNKNOW_CM_OPTIONS = { "0", "1", "2" } ;


	public void stopMBean( )
	{
		super.stopMBean( ) ;
	}


	public void startMBean( )
	{
		super.startMBean( ) ;
	}
	
	
	/* overriding ExtendedMBean.postAllRegister( ) */
	public void postAllRegister( )
	{
		// All three proxies are built from the MBean server cast to ProxyHandler, so the server
		// must be a ProxyHandler.
		logonApi = SmmApiFactory.createLogonApi((ProxyHandler)getMBeanServer()) ;
		smmApi = SmmApiFactory.createSmmApi((ProxyHandler)getMBeanServer()) ;
		subManagerApi = SubscriberManagerApiFactory.createSubscriberManagerApi(
				(ProxyHandler)getMBeanServer()) ;

		Properties cmProps = null;
        
		try 
        {
            FileName csvPropFileName = FileName.createRelative(CM_CSV_PROP_FILE);
            // Any exception here leaves cmProps null, which the next check replaces with the
            // built-in defaults.
            cmProps = FileUtilities.loadPropertiesFile(csvPropFileName.getAbsolute());
		}
		catch (Exception fnfe) 
        {
			logcat.warn("Cable properties file " + CM_CSV_PROP_FILE + " not found. Using default CM properties.");
		}
	
        if (cmProps == null)
        {        	
        	cmProps = getDefaultCMProperties();
        }

		try
        {
			domainMapper = new DomainMapper( );
			// Errors are only logged, so after a failure here cmProvider and domainMapper can stay
			// unset.
			cmProvider = new DefaultCMProvider((ProxyHandler)getMBeanServer(),cmProps) ;
		}
		catch (Exception exp)
        {
			logcat.error(exp, exp) ;
		}
	}
	
    
	/* @see com.lorsaza.management.framework.jdmk.ExtendedMBean#getMBeanName() */
	protected String getMBeanName( )
	{
		return USERLOG_NAME ;
	}


	/* overriding ExtendedMBean.buildDynamicMBeanInfo( ) */
	protected void buildDynamicMBeanInfo( )
	{
		// runStatistics and allowUnknownCMLogin are writable; the three counters are read-only and
		// are served by getAttribute.
		mBeanAttributes = new MBeanAttributeInfo[]
		{
			new MBeanAttributeInfo("runStatistics", "boolean",
					"is Statistics collections on login calls active", true, true, true),
			new MBeanAttributeInfo("totalLoginCalls", "long",
					"total number of login calls", true, false, false),
			new MBeanAttributeInfo("averageLoginCallTime", "double",
					"avarage time in milliseconds for a login call", true, false, false),
			new MBeanAttributeInfo("maxLoginCallTime", "int",
					"max time in milliseconds for a login call", true, false, false),
			new MBeanAttributeInfo("allowUnknownCMLogin", "int",
					"the cable operation for login of unknown CM (0,1,2)", true, true, false)
		} ;

		super.buildDynamicMBeanInfo( ) ;

		// intizlize the mBeanMethods members
		initMBeanMethods( ) ;
	}


    /**
     * overriding ExtendedMBean.setAttribute() to support both runStatistics
     * and allowUnKnownCM
     * 
     */
    public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException 
    {
        // Runs for every attribute, including those handed on to the superclass.
        preSetAttribute(attribute) ;

        String name = attribute.getName() ;

        if ( name.equals("runStatistics") )
        {
            // The value must be a Boolean; another type throws ClassCastException to the JMX
            // caller.
            this.runStatistics = ((Boolean)attribute.getValue()).booleanValue();
        }
        else if ( name.equals("allowUnknownCMLogin") )
        {
            // Goes through setUnknownCMOption, so an out-of-range value such as 5 is stored as 0.
            setUnknownCMOption(((Integer)attribute.getValue()).intValue()) ;
        }
        else
        {
            super.setAttribute(attribute) ;
        }
    }

	
    public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        preGetAttribute(attributeName) ;

        if (attributeName.equals("runStatistics") )
        {
            return new Boolean(runStatistics) ;
        }
        else if (attributeName.equals("allowUnknownCMLogin") )
        {
            return new Integer(allowUnknownCM);
        }
        else if (attributeName.equals("totalLoginCalls") )
        {
            return new Long(calls) ;
        }
        else if (attributeName.equals("maxLoginCallTime") )
        {
            return new Integer(maxTime) ;
        }
        else if (attributeName.equals("averageLoginCallTime") )
        {
            // Computed on each read from totalTime and calls, e.g. 300 ms over 4 calls gives 75.0.
            return new Double(getAverageTimePerCall()) ;
        }

        // Names not handled above fall through to the superclass.
        return super.getAttribute(attributeName) ;
    }

	
    /**
     * Chooses the path from the two MACs: equal MACs mean a CM login, two different MACs a CPE
     * login, and a single MAC a renewal. E.g. mac "pc1" with cmMac "cm1" logs in the CPE
     * "cm1__pc1", while mac "pc1" with cmMac null renews whatever subscriber is stored for "pc1".
     */
    public void login(String mac, String cmMac, String ip, int leaseTime, String domain,
			String[] propertyKeys,	String[] propertyValues )
    {
			try
			{
				// Stays 0 when statistics are off; the timing below only runs while runStatistics
				// is true.
				long start = 0;

				if (runStatistics)
				{
					start = System.currentTimeMillis( ) ;
				}
				
				logcat.debug("loggin in " + mac);

				if ( cmMac != null && mac != null )
				{
					// Looked up once before branching, so both the CM and the CPE path decide on
					// the same result.
					CableModem cm = cmProvider.getCM( cmMac );

					if ( mac.equals(cmMac) )
					{
						logcat.debug("CM LOGIN");
						// chk login for cm
						if ( cm == null && noUnknownCM() )
						{
							// Mode 0 and a CM missing from the provider: the login is dropped
							// after logging.
							logcat.error("CM " + cmMac + " is not in database (dynamic CMs are not allowed)");
						}
						else
						{
							logcat.debug("CM " + cmMac + " logged in");

                            // Reached for a known CM in any mode, and for an unknown CM in modes 1
                            // and 2.
                            cmProvider.saveCM( cmMac, ip, leaseTime, domain, propertyKeys, propertyValues );
						}
					}
					else
					{
						logcat.debug("CPE LOGIN");
						// chk login for cpe
						if (cm == null)
						{
							logcat.debug("CM is null");

							if ( createCMonCPELogin() )
							{
								// Mode 2: the CM is saved with the CPE's IP, lease, domain and
								// properties before the CPE logs in.
								cmProvider.saveCM( cmMac, ip, leaseTime, domain, propertyKeys, propertyValues ) ;
								// cm is still the null found before the save, so this CPE inherits
								// no CM properties.
								loginCPE( cm, mac, cmMac, ip, leaseTime, domain, propertyKeys, propertyValues );
							}
							else
							{
								// Modes 0 and 1 never create a CM from a CPE login, so the CPE is
								// not logged in.
								logcat.debug("CM "+cmMac+" doesn't exist for CPE "+mac) ;
							}
						}
						else
						{
							loginCPE( cm, mac, cmMac, ip, leaseTime, domain, propertyKeys, propertyValues ) ;
						}
					}
				}
				else
				{
					logcat.debug("renew") ;
                    // Renewal
                    if ( cmMac==null && mac!=null )
                    {
                        // Only the CPE MAC was given, so renew looks it up.
                        renew(mac,ip,leaseTime,domain,propertyKeys,propertyValues) ;
                    }
                    else if ( mac==null && cmMac!=null )
                    {
                        // Only the CM MAC was given, so renew looks it up.
                        renew(cmMac,ip,leaseTime,domain,propertyKeys,propertyValues) ;
                    }
                    else
                    {
                        logcat.error("Both macs are null") ;
                    }
				}

				if (runStatistics)
				{
					// Elapsed milliseconds are cast to int before being added to the counters.
					calculateStatistics((int)(System.currentTimeMillis()-start));
				}
			}
			catch (Exception exp)
			{
				// Every failure ends here, so the caller gets no signal that the login failed.
				logcat.error("Error with cable login", exp);
			}
    }


	/**
	 * Finds the stored subscriber for a single MAC by asking the subscriber manager for names with
	 * that MAC as suffix and taking the first. A name holding the CM/CPE separator is logged in
	 * again as a CPE with no CM to inherit from; any other name is saved again as a CM. No match
	 * only logs an error.
	 */
	private void renew(String mac, String ip, int leaseTime, String domain,
			String[] propertyKeys, String[] propertyValues )
	{
	    try
        {
            String[] names = subManagerApi.getSubscriberNamesWithSuffix( null, 1, mac ) ;

            if (names.length<=0)
            {
                logcat.error("MAC "+mac+ " was not found in DB for renewal of "+ip) ;

                return ;
            }

            String name = names[0] ;

            if (name.indexOf(CableAdaptorMBean.CM_CPE_SEPERATOR)!=-1)
            {
                // CPE
                IpRange subIpRange = ( ip != null && ip.contains(":") )
                        ? IPUtilities.parseIPV6ToRange( ip ) : IPUtilities.parseToRange( ip ) ;

                SubscriberName subName = new SubscriberName(name) ;

                loginCPE(null, subName, subIpRange, leaseTime, domain,
                        propertyKeys, propertyValues ) ;
            }
            else
            {
                // CM
                saveCM( name, ip, leaseTime, domain, propertyKeys, propertyValues ) ;
            }
        }
        catch (Exception exp)
        {
            logcat.error( exp, exp );
        }
    }


	/**
	 * Builds the CPE subscriber name as cmMac + "__" + mac and the IP range, then hands over to
	 * the overload that performs the login; parse or naming errors are logged here.
	 */
	private void loginCPE( CableModem cm, String mac, String cmMac, String ip, int leaseTime, String domain,
			String[] propertyKeys, String[] propertyValues )
    {
		try
		{
			IpRange subIpRange;

			// A colon marks an IPv6 address; otherwise the IPv4 parser is used.
			if (ip != null && ip.contains(":"))
			{
				subIpRange = IPUtilities.parseIPV6ToRange(ip);
			}
			else
			{
				subIpRange = IPUtilities.parseToRange(ip);
			}

			SubscriberName subName = new SubscriberName(formatSubscriberName(mac, cmMac)) ;

			loginCPE( cm, subName, subIpRange, leaseTime, domain, propertyKeys, propertyValues );
		}
		catch ( Exception exp )
		{
			logcat.error( exp, exp );
		}
	}

    /**
     * Creates a subscriber holding the single IP range, copies the CM's properties into it when a
     * CM is given, then sets the properties passed with the login, so these are applied after the
     * inherited ones. An empty or null domain is replaced by the domain the SMM reports for the
     * name before the login call.
     */
    private void loginCPE( CableModem cm, SubscriberName subName, IpRange subIpRange, int leaseTime, String domain,
            String[] propertyKeys, String[] propertyValues )
    {
        try
        {
            Subscriber cpe = Subscriber.createSubscriber( subName,
                    new IpRange[] { subIpRange }, null, null, null, null, null ) ;

            if (cm!=null)
            {
                cm.inheritToCPE(cpe) ;
            }

            // set properties

            if ( propertyKeys != null && propertyValues != null )
            {
                SubscriberProperty[] subProperties
                    = smmApi.createSubscriberPropertyArray( propertyKeys, propertyValues ) ;

                cpe.setProperties(propertyKeys, subProperties) ;
            }

            // login cpe
            if ( domain == null || domain.length()==0 )
            {
                domain = smmApi.whereIsIntroduced( subName ) ;
            }

            logonApi.login( cpe, domain, false, leaseTime ) ;
            logcat.debug("CPE "+subName.getName() + " logged in") ;
        }
        catch (Exception exp)
        {
            // Unwraps to the root cause so a DomainNotFoundException wrapped by the logon call is
            // still recognised.
            Throwable t = com.lorsaza.management.common.Exceptions.getRoot(exp);
            if (t instanceof DomainNotFoundException &&
                    !unidentifiedDomains.contains(domain))
            {
                String msg = "Could not find domain associated with " + domain + " during CPE logins.";
                logcat.error(msg);
                com.lorsaza.logger.userlog.UserLog.error("SM", msg);
                unidentifiedDomains.add(domain);
            }
            logcat.error( exp, exp );
        }
    }


	/**
	 * Throws IllegalArgumentException if either MAC is null, e.g. ("pc1", "cm1") gives "cm1__pc1".
	 */
	public static String formatSubscriberName( String mac, String cmMac )
	{
		if ( mac==null || cmMac==null )
		{
			throw new IllegalArgumentException( "Null MACs received: " + mac + " , " + cmMac ) ;
		}

		return cmMac + CableAdaptorMBean.CM_CPE_SEPERATOR + mac ;
	}


	/**
	 * Picks the subscriber name as in login: the MAC itself for a CM, a suffix lookup when no CM
	 * MAC is given, otherwise the joined CPE name. It then logs out that name for the one IP,
	 * using the IPv6 mappings when the IP contains ':'. Returns false when the lookup finds
	 * nothing or on any exception, including a null ip.
	 */
	public boolean logout( String mac, String cmMac, String ip, String domain )
	{
		try
		{
			String name ;

			if ( mac!=null && mac.equals(cmMac) )
			{
				name = mac ;
			}
			else if (cmMac==null)
			{
                String[] names = subManagerApi.getSubscriberNamesWithSuffix( null, 1, mac ) ;

                if (names.length<=0)
				{
					logcat.error("MAC "+mac+ " was not found in DB for logout of "+ip) ;
					return false ;
				}

				name = names[0] ;
			}
			else
			{
				name = formatSubscriberName(mac,cmMac) ;
			}

			return subManagerApi.logout( name, new String [] { ip },
					(ip.contains(":") ? SubscriberMappings.ALL_IPV6_MAPPINGS : SubscriberMappings.ALL_IP_MAPPINGS)) ;
		}
		catch (Exception exp)
		{
			logcat.error(exp,exp) ;
			return false ;
		}
	}

	
	// import / delete CM's //
	public void importCM(String fileName, String resultsFileName) throws Exception
	{
		// The user log message is written only after the provider import returns without throwing.
		cmProvider.importCM(fileName, resultsFileName);
		String message = UserLogMessages.get("CableAdaptorMBean.importCM", new String[] {fileName});
		logcat.info(message);
		com.lorsaza.logger.userlog.UserLog.info("SM", message);
	}

	
	public void exportCM(String fileName, String resultsFileName) throws Exception
	{
		// As with import, the message is logged only after a successful export.
		cmProvider.exportCM(fileName, resultsFileName) ;
		String message = UserLogMessages.get("CableAdaptorMBean.exportCM", new String[] {fileName});
		logcat.info(message);
		com.lorsaza.logger.userlog.UserLog.info("SM", message);
	}
	
	
	/**
	 * An error gives null, the same result as an unknown CM.
	 */
	public CableModem getCM( String cmMac )
	{
		try
		{
			return cmProvider.getCM(cmMac) ;
		}
		catch (Exception exp)
		{
			logcat.error("Error while getting CM "+cmMac,exp) ;
			
			return null ;
		}
	}
	
	
	/**
	 * Saves the CM through the CM provider; errors are logged.
	 */
	public void saveCM( String cmMac, String ip, int leaseTime, String domain,
			String[] propertyKeys, String[] propertyValues)
	{
		try
		{
			cmProvider.saveCM( cmMac, ip, leaseTime, domain, propertyKeys, propertyValues ) ;
		}
		catch (Exception exp)
		{
			logcat.error("Error while saving CM "+cmMac,exp) ;
		}
	}
    
    
    /**
     * The four progress getters pass the provider's import/export counters through unchanged.
     */
    public long getCurrentImportExportProgress()
    {
        return cmProvider.getCurrentImportExportProgress();
    }
    
    public long getTotalImportExportProgressSize()
    {
    	return cmProvider.getTotalImportExportProgressSize();
    }
    
    public int getImportExportErrorsNum()
    {
    	return cmProvider.getImportExportErrorsNum();
    }
    
    public int getImportExportCMNum()
    {
    	return cmProvider.getImportExportCMNum();
    }
    
	
	public CableModem createCMFromLine(String cableModemDetails)
	{
		return cmProvider.createCMFromLine(cableModemDetails);
	}
	
    
    public void clearAllCM( )
    {
    	// The user log entry follows the provider clear, so a throwing clear writes no message.
    	cmProvider.clearAllCM( ) ;
        
        String message = UserLogMessages.get("CableAdaptorMBean.clearAllCM");
    	logcat.info(message);
    	com.lorsaza.logger.userlog.UserLog.info("SM", message);
	}

    
	/**
	 * True only in mode 0.
	 */
	public boolean noUnknownCM( )
    {
		return allowUnknownCM == NO_UNKNOWN_CM ;
	}
	
	
	/**
	 * True only in mode 2; mode 1 allows unknown CM logins but not creating a CM from a CPE login.
	 */
	public boolean createCMonCPELogin( )
    {
		return allowUnknownCM == ON_CPE_LOGIN ;
	}
	
	
	public void setUnknownCMOption(int val)
    {
		// Values outside 0..2, e.g. 3 or -1, fall back to NO_UNKNOWN_CM.
		this.allowUnknownCM = (val>2 || val<0) ? NO_UNKNOWN_CM : val ;
	}

	
	public synchronized void resetStatistics( )
	{
		calls = 0 ;
		totalTime = 0 ;
		maxTime = 0 ;
	}


	public long getNumberOfCalls( )
	{
		return calls ;
	}


	/**
	 * Returns 0 before any recorded call, avoiding a division by zero.
	 */
	public double getAverageTimePerCall( )
	{
		if (calls>0)
		{
			return ((double)totalTime)/((double)calls) ;
		}
		else
		{
			return 0 ;
		}
	}


	public int getMaxCallTime( )
	{
		return maxTime ;
	}


	/**
	 * Called once per login while statistics are on; e.g. times 20 then 50 give calls 2, maxTime
	 * 50, totalTime 70.
	 */
	private synchronized void calculateStatistics(int time)
	{
		calls++ ;
		maxTime = (time>maxTime)? time : maxTime ;
		totalTime += time ;
	}

    
    /**
     * Configuration section and keys that hold the unknown-CM mode.
     */
    static String CABLE_ADAPTOR_SECTION = "Cable Adaptor";
    static String CFG_ALLOW_UNKNOWN_CM = "allow_dynamic_CM";
    static String CFG_ALLOW_UNKNOWN_CPE = "allow_dynamic_CPE";
    
    
    /**
     * Obtain default CM properties.
     * @return default CM properties
     */
    private Properties getDefaultCMProperties( )
    {
    	// Used when the properties file cannot be loaded; the values are handed to
    	// DefaultCMProvider as given.
    	Properties prop = new Properties( ) ;
        

        prop.put( "smm.ssu.maindecoder.fields", "name,domain" ) ;
        

        prop.put( "smm.ssu.summary.messageformat",

                "{1} cable modem(s); {2} error(s)." +
                "\nNO APPLICATION INSTALLED, MAKE SURE TO INSTALL PQI BEFORE IMPORTING CM WITH TUNEABLES." ) ;
        

        prop.put( "smm.ssu.anr.mbean.format.subscriber",
                "name={0}\nip={1}\nvlan={2}\ndomain={3}\nproperties={4}" ) ;
        

        prop.put( "smm.ssu.import.allerrorsarefatal", "false" ) ;

        return prop ;
    }


    /* (non-Javadoc)
     * @see com.lorsaza.management.common.configuration.ConfigurationParticipant#getConfiguration(com.lorsaza.management.common.configuration.CompleteConfiguration)
     */
    public void getConfiguration(CompleteConfiguration cfg)
    {
        // Maps the mode to keys: mode 2 writes both keys as "true", mode 1 writes only the CM key
        // as "true", mode 0 writes the CM key as "false" and leaves the CPE key out.
        logcat.debug("Starting to retreive the configuration.");

        cfg.addSection(CABLE_ADAPTOR_SECTION) ;
        
        if (allowUnknownCM == ON_CPE_LOGIN)
        {
            cfg.setProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM, "true") ;
            cfg.setProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CPE, "true") ;    
        }
        else if (allowUnknownCM == ON_CM_LOGIN)
        {
            cfg.setProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM, "true") ;
        }
        else
        {
            cfg.setProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM, "false") ;
        }
    }

    public void getConfigurationKeys(CompleteConfiguration cfg)
    {
        // Declares both keys of the section with empty values.
        cfg.addSection(CABLE_ADAPTOR_SECTION) ;
        cfg.setProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM,"") ;
        cfg.setProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CPE,"") ;
    }



    /**
     * Checks each key that is present with ConfigurationUtil.validate, whose result counts as an
     * error unless it is "sucess". If both pass, the CPE key may be true only when the CM key is
     * true too. E.g. CM "false" with CPE "true" fails, because a CPE could then create a CM that
     * unknown CM logins forbid.
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {
        ValidationResult res = new ValidationResult() ;
        boolean checkConsistency = true ;
        String error = "sucess" ;

        String allowDynamicCm = cfg.getProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM) ;

        if (allowDynamicCm != null)
        {
            error = ConfigurationUtil.validate(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM, allowDynamicCm,
                                                    1) ;

            if (!error.equals("sucess"))
            {
                res.addError(error) ;
                res.setResult("FAILURE") ;
                checkConsistency = false ;
            }
        }

        String allowDynamicCPE = cfg.getProperty(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CPE) ;

        if (allowDynamicCPE != null)
        {
            error = ConfigurationUtil.validate(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CPE, allowDynamicCPE,
                                                    1) ;

            if (!error.equals("sucess"))
            {
                res.addError(error) ;
                res.setResult("FAILURE") ;
                checkConsistency = false ;
            }
        }

        if (checkConsistency)
        {
            boolean allowCm = cfg.getBooleanParam(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM, false) ;
            boolean allowCpe = cfg.getBooleanParam(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CPE, false) ;

            if (allowCpe && !allowCm)
            {
                res.addError("Property '"+CFG_ALLOW_UNKNOWN_CM+"'in section [" +
                        CABLE_ADAPTOR_SECTION+ " must be set to 'true' when '"+CFG_ALLOW_UNKNOWN_CPE+"' is set to 'true'") ;

                res.setResult("FAILURE") ;
            }
        }

        return res ;
    }
    
    /**
     * CM false gives mode 0 whatever the CPE key says; CM true gives mode 2 with CPE true,
     * otherwise mode 1. Missing keys count as false, so an empty section gives mode 0.
     */
    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {
    	boolean allowCM = cfg.getBooleanParam(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CM, false);
    	boolean allowCPE = cfg.getBooleanParam(CABLE_ADAPTOR_SECTION, CFG_ALLOW_UNKNOWN_CPE, false);
    	
    	if (allowCM)
    	{
    		if (allowCPE)
            {
    			allowUnknownCM = ON_CPE_LOGIN;
            }
    		else
    		{
    		    allowUnknownCM = ON_CM_LOGIN;
    		}
    	}
    	else
    	{
    		allowUnknownCM = NO_UNKNOWN_CM;
    	}
        // The value is already 0, 1 or 2 here, so this call leaves it unchanged.
        setUnknownCMOption(allowUnknownCM);

    }
}
