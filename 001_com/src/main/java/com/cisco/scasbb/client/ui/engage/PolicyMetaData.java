package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;

import java.util.Properties;

/**
 * an helper utility class for getting metadata info stored 
 * on a policy. 
 */
public class PolicyMetaData {

	
	/**
	 * return a display name describing the origin of this policy:
	 * its file name, the SCE it was retrieved from, or a new-configuration marker
	 */
	public static final String getPolicyName(Policy policy){
		// originFilename takes priority over retreivedFromSce. If neither is set, a
		// new-configuration label is shown.
		Properties p = policy.getCustomNonPersistentProperties();
		// These keys are read from non-persistent properties, so they are not stored with the
		// policy.
		String c = p.getProperty("originFilename");
		if (c != null){
			return c;
		}
		c = p.getProperty("retreivedFromSce");
		if (c != null){
			return "[" + c + "]";
		}		
		return "<new service configuration>";
	}
	

	
	public static boolean isPqbFromFile(Policy policy){
		String s = getPqbFilename(policy);
		if (s != null){
			return true;
		}else{
			return false;
		}
		
	}
	public static String getPqbFilename(Policy policy){
		Properties p = policy.getCustomNonPersistentProperties();

		// This reads fullFilepath, which is a different key from originFilename used for the
		// display name.
		return p.getProperty("fullFilepath");
		
	}
	
	/**
	 * A policy counts as new when it has neither fullFilepath nor retreivedFromSce set.
	 */
	public static boolean isNewPolicy(Policy policy){

		if (isPqbFromFile(policy) || isRetrievedFromSce(policy)){
			return false;
		}else{
			return true;
		}
	
	}
	
	/**
	 * check if policy was retreived from SCE
	 */
	public static boolean isRetrievedFromSce(Policy policy){
		if (getPqbSce(policy) != null){
			return true;
		}else{
			return false;
		}
		
	}
	
	public static String getPqbSce(Policy policy){
		Properties p = policy.getCustomNonPersistentProperties();

		// The key keeps the spelling retreivedFromSce and must match wherever the property is set.
		return p.getProperty("retreivedFromSce");
		
	}
	
	
}
