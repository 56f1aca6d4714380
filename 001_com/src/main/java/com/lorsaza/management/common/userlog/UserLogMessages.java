package com.lorsaza.management.common.userlog;

public final class UserLogMessages
{
	/**
	 * userlog bundle name
	 */
	public static final String USER_LOG_BUNDLE = "com.lorsaza.management.common.userlog.userlog-messages";
	
	/**
	 * EMS Category (use management system)
	 */
	public static final String EMS = "SM";
	
	/**
	 * Management System Module
	 */
	public static final String SMM = "SM";
	
	/**
	 * Data Collector Module
	 */
	public static final String DC = "DC";

	/**
	 * Service Control Element agent
	 */
	public static final String SCE = "EM Agent";
	
	/**
	 * Service Engine Agent
	 */
	public static final String SE = "EM Agent";
		
	/**
	 * Restrict constructor
	 */
	private UserLogMessages() 
	{
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private static String category = null;
	/**
	 * This is built during class initialisation. If the bundle is missing and no default path is
	 * set, every get returns an empty string.
	 */
	private static CustomUserLogMessages _customMessages = new CustomUserLogMessages (USER_LOG_BUNDLE);
	
	/**
	 * gets a user log message
	 * @param key key into userlog bundle
	 * @return user log message
	 */
	public static String get(String key)
	{
		return _customMessages.get(key);
	}
	
	/**
	 * gets a user log message
	 * @param key key into user log bundle
	 * @param args arguments used to replace place holders in the message
	 * @return user log message
	 */
	public static String get(String key, String[] args)
	{
		return _customMessages.get(key, args);
	}
	
	/**
	 * initializes the user log category
	 * @param cat category string 
	 * @throws RuntimeException if this method is called more than once
	 */
	public static void initCategory(String cat)
	{
		// The category can be set only once. Passing null leaves it unset, so a later call can
		// still set it.
		if (category != null) {
			throw new RuntimeException("Userlog category has already been initiated");
		}
		category = cat;
	}
	
	/**
	 * gets the user log category
	 * @return cetgory sting
	 * @throws RuntimeException if the category has not been set 
	 */
	public static String getCategory()
	{
		if (category == null) {
			// Callers must run initCategory before reading the category.
			throw new RuntimeException("Userlog category have not been initiated");
		}
		return category;
	}
}
