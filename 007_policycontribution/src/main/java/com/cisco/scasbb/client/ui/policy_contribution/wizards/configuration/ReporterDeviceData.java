package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

/**
 * The database device that the reporter reads: its address and its type, indexed as the types of the
 * ReporterDevicePage combo (0 Sybase, 1 Oracle, 2 MySQL).
 */
public class ReporterDeviceData extends DeviceData
{
	public static final byte DB_TYPE_SYBASE = 0;
	public static final byte DB_TYPE_ORACLE = 1;
	public static final byte DB_TYPE_MYSQL = 2;

	/**
	 * The JDBC driver of each database type, indexed by the type. ConfigurationWizardAction reads the type back
	 * from such a driver name ("Oracle" or "mysql" in it).
	 */
	private static final String[] DB_DRIVERS = { "com.sybase.jdbc3.jdbc.SybDriver", "oracle.jdbc.driver.OracleDriver",
			"com.mysql.jdbc.Driver" };

	private byte dbType;

	public ReporterDeviceData( String ip, byte dbType )
	{
		super( ip );
		this.dbType = dbType;
		setDeviceType( DEVICE_TYPE_REPORTER );
	}

	/**
	 * @return the database type (0 Sybase, 1 Oracle, 2 MySQL)
	 */
	public byte getDbType()
	{
		return this.dbType;
	}

	/**
	 * @return the JDBC driver class name of the database type
	 */
	public String getDriver()
	{
		return DB_DRIVERS[this.dbType];
	}
}
