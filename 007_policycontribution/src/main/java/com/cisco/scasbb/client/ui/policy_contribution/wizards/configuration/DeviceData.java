package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.util.StringTokenizer;

public class DeviceData
{
	/**
	 * 
	 * @param newIp
	 * @return true if the ip is a valid one or false if not
	 */
	public static boolean isIpValid( String newIp )
	{
		newIp = newIp.trim();
		// empty parts (leading, trailing or doubled dots) are skipped by the tokenizer
		if ( newIp.startsWith( IP_DOT_DELIMITER ) || newIp.endsWith( IP_DOT_DELIMITER )
				|| newIp.indexOf( IP_DOT_DELIMITER + IP_DOT_DELIMITER ) >= 0 )
		{
			return false;
		}
		StringTokenizer tok = new StringTokenizer( newIp, IP_DOT_DELIMITER );

		// verify 4 ip seperated parts
		if ( !validateIpAddresPart( tok ) )
		{
			return false;
		}
		if ( !validateIpAddresPart( tok ) )
		{
			return false;
		}
		if ( !validateIpAddresPart( tok ) )
		{
			return false;
		}
		if ( !validateIpAddresPart( tok ) )
		{
			return false;
		}

		// A fifth part such as "1.2.3.4.5" makes the address invalid.
		if ( tok.hasMoreTokens() )
		{
			return false;
		}

		return true;
	}

	/**
	 * Consumes one token; false when tokens have run out or the token is not an integer in 0..255.
	 */
	private static boolean validateIpAddresPart( StringTokenizer tok )
	{
		// verify exists
		if ( !tok.hasMoreTokens() )
		{
			return false;
		}

		// get and verify
		String part = tok.nextToken();
		try
		{
			// parseInt accepts a leading sign, so "+1" is a valid part.
			int value = Integer.parseInt( part );

			if ( value < 0 || value > 255 )
			{
				return false;
			}
		} catch ( NumberFormatException e )
		{
			return false;
		}

		return true;

	}

	// private feilds
	private String ip = null;
	private boolean isDeviceAvailable = false;
	private String password = "";
	private String userName = "";
	/**
	 * Package-private and defaults to 0, which matches DEVICE_TYPE_SCE.
	 */
	byte deviceType = 0;
	// constent 
	public static final byte DEVICE_TYPE_SCE =0;
	public static final byte DEVICE_TYPE_CM =1;
	public static final byte DEVICE_TYPE_REPORTER =2;
	public static final byte DEVICE_TYPE_SM =3;
	
	private static final String DEFAULT_USERNAME = "admin";

	private static final String IP_DOT_DELIMITER = ".";
	

	public DeviceData()
	{
		
	}
	
	public DeviceData( String ip )
	{
		// Defaults to the admin user with an empty password.
		this( ip, DEFAULT_USERNAME, "" );
	}

	public DeviceData( String ip, String user, String password )
	{
		// Unlike setIp, the constructors do not validate the address; a null ip throws here.
		this.ip = ip.trim();
		this.userName = user;
		this.password = password;
	}

	/**
	 * @return the deviceType
	 */
	public byte getDeviceType()
	{
		return this.deviceType;
	}
	
	/**
	 * @return the ip
	 */
	public String getIp()
	{
		return this.ip;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return this.password;
	}

	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return this.userName;
	}

	/**
	 * @return the deviceAvailable
	 */
	public boolean isDeviceAvailable()
	{
		return this.isDeviceAvailable;
	}

	/**
	 * @param deviceAvailable
	 *            the deviceAvailable to set
	 */
	public void setDeviceAvailable( boolean deviceAvailable )
	{
		this.isDeviceAvailable = deviceAvailable;
	}

	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType( byte deviceType )
	{
		this.deviceType = deviceType;
	}

	/**
	 * @param ip
	 *            the ip to set
	 */
	public void setIp( String ip )
	{
		// Validation trims first, so padded input is accepted and stored trimmed.
		if ( !isIpValid( ip ) )
		{
			throw new RuntimeException( "Invalid ip address" );
		}

		this.ip = ip.trim();
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword( String password )
	{
		// Null is normalised to an empty string, so the getter never returns null after this
		// setter.
		if ( password == null )
			password = "";
		this.password = password;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName( String userName )
	{
		if ( userName == null )
			userName = "";

		this.userName = userName;
	}

}
