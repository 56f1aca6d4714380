/*
 * Exposes flexible redirection as a management bean: it plugs configuration, operational state and
 * the lifecycle of SCE API connections and the RDR listener into the management framework, passing
 * most work to RedirectionConfiguration and RedirectApiConnections. postAllRegister must run
 * before any state change, because it creates the SmmApi and the connection set that makeActive
 * and makeStandby use. The inner operational-state agent switches between active and standby by
 * connecting or disconnecting the API, starting the server or stopping the listener, and setting
 * the shared isActive flag. getRedirectionInfo reads a subscriber's two 64-bit redirection profile
 * words from the subscriber database and turns them into padded binary strings and a readable list
 * of the set profiles.
 */
package com.lanravo.redirection;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.ErrorCodes;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.util.Vector;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class RedirectionMBean extends ExtendedMBean implements OperationalStateParticipant, ConfigurationParticipant, ErrorCodes {
	
	protected OperationalStateAgent redirectionOperationalStateAgent = new RedirectionOperationalStateAgent();
	protected boolean isActive = false;
	
	protected RedirectApiConnections apiConnections  = null;
	protected RedirectionConfiguration config = new RedirectionConfiguration(this);
	protected SmmConfig smmconfig = new SmmConfig();
 	public static final String USERLOG_NAME = "Redirection";
 	
 	
	SmmApi smmApi = null;
	MBeanServer mBeanServer=getMBeanServer();
 	
 	/**
 	 * Server status, connection count and client list are stored here only when other objects push
 	 * them in through the setters; the bean never works them out itself.
 	 */
 	private boolean isRedirectRDRServerActive = false;
 	private int currentConnections = 0;
 	private String[] redirectRdrClients = null; 
 	
 	private RedirectRdrListener rdrListener = null;
 	private boolean subscriberNameCaseSensitivity = true;
	private static Logger logcat = Logger.getLogger(RedirectionMBean.class);
	
	public final SmmApi getSmmApi(){
		return smmApi;
	}
	
	public final RedirectionConfiguration getConfiguraion(){
		return config;
	}
	
	/**
	 * Returns null, and logs a warning, until postAllRegister has built the connection set.
	 */
	public RedirectApiConnections getApiConnections(){
		if(apiConnections == null)
			logcat.warn("getApiConnections should be called after postAllRegister");
		return apiConnections;
	}
	
	public void postAllRegister(){
		// The SmmApi and the connection set are built before the framework's own postAllRegister
		// runs, so both exist by the time later lifecycle steps run.
		smmApi = SmmApiFactory.createSmmApi(getMBeanServer());
		apiConnections = new RedirectApiConnections(getMBeanServer(),this);
		super.postAllRegister();
	}

	public OperationalStateAgent[] getOperationalStateAgents() {
		return new OperationalStateAgent[]{redirectionOperationalStateAgent	};
	}
	
	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot){
		return config.validateConfiguration(cfg);
	}
	
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot){
		// Case sensitivity is read fresh from the incoming configuration on every apply, boot or
		// not, before the rest is handed to the configuration object.
		this.subscriberNameCaseSensitivity = SmmConfig.getSubscriberNameCaseSensitivity(cfg);
		config.applyConfiguration(cfg, isBoot);
		
	}
	
	public void getConfiguration(CompleteConfiguration cfg){
		config.getConfiguration(cfg);
	}
	
	
	public void getConfigurationKeys(CompleteConfiguration cfg){
		config.getConfigurationKeys(cfg);
	}
	
	public void setRedirecRdrListener(RedirectRdrListener redirectRdrListener){
	     this.rdrListener = redirectRdrListener;
	}

	public void setRedirectRdrServerActive(boolean status){
		this.isRedirectRDRServerActive = status; 
	}

	public boolean isRedirectRdrServerActive(){
		return this.isRedirectRDRServerActive;
	}

	public int getRedirectRdrServerPort() {
		return config.getRedirectRDRServerPort();
	}
	
	public void setCurrentConnections(int numOfConnections){
		this.currentConnections = numOfConnections;
	}

	public int getCurrentConnections()
	{
		return currentConnections;
	}
	
	public void setRedirectRdrClients(String[] clients)
	{
	   this.redirectRdrClients = clients;	
	}

	public String[] getRedirectRdrClients()
	{
	   return this.redirectRdrClients;	
	}

	public void setRedirectRdrListener(RedirectRdrListener redirectRdrListener){
		this.rdrListener = redirectRdrListener;
	}

	/**
	 * Finds the first IP of the named SCE that is also a registered RDR client and returns it as a
	 * one-element array; returns null when the SCE name is unknown or none of its IPs match.
	 * Example: SCE IPs {A, B} and clients {B, C} give {B}.
	 */
	public String[] getRedirectRdrClients(String sceName)
	{
		String sceIps[]=getSceIps(sceName);
		
		if (sceIps != null)
			{
			
			for(int i=0;i<sceIps.length;i++)	
			{
				if (ArrayUtilities.findInArray(sceIps[i],this.redirectRdrClients)!=-1) 
						return new String[]{sceIps[i]};
			}
			
			
			
			}
		
		return null;
	}
	public String[] getSceIps(String sceName)
	{
		// A null vector for an unknown name is passed on as null, not as an empty array.
		Vector ips=config.getSceIpsByName(sceName);
		if (ips==null) return null;
		
		return (String[])ips.toArray(new String[ips.size()]);
		
	}
	
	public void startMBean() {
		super.startMBean();
	}
	
	protected String getMBeanName() {
		return "RedirectionMbean";
	}

	
	public void stopMBean() {
 		// Both are null-guarded because stop can come before postAllRegister, or without any
 		// listener having been set.
 		if(apiConnections != null)
 			apiConnections.disconnectAll();
		
		if(rdrListener != null)
			 rdrListener.stopServer();
		 
		super.stopMBean();
	}
	
	
	public class RedirectionOperationalStateAgent implements OperationalStateAgent{
		
		public String getCurrentError() {
			return "";
		}

		public String getDescription() {
			
			return "Enables or Disables the FlexibleRedirection";
		}

		public String getName() {
			
			return "FlexibleRedirection Agent";
		}

		/**
		 * Connects the API clients first, then starts the server through the configuration, and
		 * only then marks the bean active; always reports 0.
		 */
		public int makeActive() {
			logcat.info("FlexibleRedirection state is changed to Active");
			apiConnections.connectAll();
			config.startServer();
			isActive = true;
			
			return 0;
		}

		public int makeStandby() {
			logcat.info("FlexibleRedirection state is changed to Standby");
			apiConnections.disconnectAll();
			
			
			// The server-active flag is cleared only when a listener exists to be stopped.
			if ( rdrListener!=null){
				rdrListener.stopServer();
				setRedirectRdrServerActive(false);
			}
					
			
					
			isActive = false;
			return 0;
		}

		public int monitor() {
			return 0;
		}
		
	}
	
	public final boolean IsOperationalStateActive() {
		return isActive; 
	}
	
	
	
	
	
	/**
	 * Returns four slots: 0 and 1 hold the two profile words, slot 2 holds the profile list, and
	 * slot 3 is never filled and stays null. With no stored state, slots 0 and 1 are "0" and slot
	 * 2 stays null.
	 */
	public String[] getRedirectionInfo(String subName) throws SubscriberDoesNotExistException
	{
		 
		String[] formattedString= new String[4];
		DataRepository subscriberDb = DBFactory.getDataRepository();
		 
		RedirectionState redirectionState = subscriberDb.getSubsProfileRedirectionInfo(subName);
		
		
		if (null == redirectionState)
		{
			formattedString[0] = "0";
			formattedString[1] = "0";
		}
		else
		{
			
			// toBinaryString drops leading zeros, and a negative word gives its 64-bit two's
			// complement form, so padding to 64 gives every bit a fixed position.
			formattedString[0] =Long.toBinaryString( redirectionState.getRedirectedProfilePart1());
			formattedString[1] =Long.toBinaryString( redirectionState.getRedirectedProfilePart2());
			
			formattedString[0] = addLeadingZeros( formattedString[0],64);
			formattedString[1] = addLeadingZeros( formattedString[1],64);
			formattedString[2] = indexOfSetProfiles(formattedString[0]+formattedString[1]);
			
			     
		}
		
		return formattedString;	 
	}
	
	/**
	 * Left-pads with '0' up to length and leaves longer strings as they are. Example: "101" with 8
	 * gives "00000101".
	 */
	public String addLeadingZeros(String part,int length)
	{
		String pad = new String();
		for ( int i = 0;i<length-part.length();i++)
		{
			pad = pad+0;
		} 		
		part = (pad+part);
		return part;
	}
	
	/**
	 * Reads the 128-character concatenation in which position i is bit 127-i, so the last
	 * character is bit 0 of part 2. Bits 0 to 2 map to fixed names, and any other set bit is
	 * reported as its number minus 2. Entries are joined by commas, highest bit first. Example:
	 * ending "100101" (bits 5, 2, 0) gives "3,Default Redirection,Network Attack Notification".
	 */
	public String indexOfSetProfiles(String redirectInfo)
	{
		StringBuilder index = new StringBuilder();
		for(int i=0;i<redirectInfo.length();i++)
		{
			char set = redirectInfo.charAt(i);
						
			if(set == '1')
			{
				
				int id =127-i;
										
				if(id < 3 && id >=0)
				{
					
					// The first entry goes in without a leading comma; every later one is prefixed
					// by a comma.
					if(index.length() == 0)
					{
						
						switch(id)
						{
						case 0:
							index = new StringBuilder("Network Attack Notification");
							break;
						case 1:
							index = new StringBuilder("Default Notification");
							break;
						case 2:
							index = new StringBuilder("Default Redirection");
							break;	
						default:
							break;
							
						}
					
					}
					else
					{
						
						
						switch(id)
						{
						case 0:
							index.append(new StringBuilder(","));
							index.append(new StringBuilder("Network Attack Notification"));
							break;
						case 1:
							index.append(new StringBuilder(","));
							index.append(new StringBuilder("Default Notification"));
							break;
						case 2:
							index.append(new StringBuilder(","));
							index.append(new StringBuilder("Default Redirection"));
							break;	
						default:
							break;
						}
					}
					
					
				}
				else
				{
					
					// Example: bit 3 is reported as 1 and bit 127 as 125.
					id=id-2;
					
					if(index.length() == 0)
					{
						index.append(id);
					}
					else
					{
						index.append(new StringBuilder(","));
						index.append(id);
					}
						
					
				
				
			}
				
		
		
		} 
			
	
	}
	return index.toString();

		
		}
	
}
