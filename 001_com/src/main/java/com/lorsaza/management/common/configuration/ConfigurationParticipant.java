package com.lorsaza.management.common.configuration;

/**
 * ConfigurationParticipant.
 */
public interface ConfigurationParticipant {
	/**
	 * Validate configuration function name.
	 */
	public static final String VALIDATE_CFG_FUNCTION_NAME = "validateConfiguration";
	/**
	 * Load configuration function name.
	 */
	public static final String APPLY_CFG_FUNCTION_NAME = "applyConfiguration";
	/**
	 * Save configuration function name.
	 */
	public static final String GET_CFG_FUNCTION_NAME = "getConfiguration";
	/**
	 * End load configuration function name.
	 */
	public static final String POSTALLAPPLY_FUNCTION_NAME = "postAllApply";
	/**
	 * Get configuration keys function name.
	 */
	public static final String GET_CFG_KEYS_FUNCTION_NAME = "getConfigurationKeys";

	/**
	 * Validation success.
	 */
	public static final String SUCCESS = "sucess";
	
	/**
	 *  Validation failure;
	 */
	public static final String FAILURE = "FAILURE";
	/**
	 * Save the configuration from the service to the complete configuration.
	 * Should be called when saving the configuration to a file.
	 * @param cfg Configuration to modify.
	 */
	void getConfiguration(CompleteConfiguration cfg);
	/**
	 * Validates a given configuration. This method should be called before the load method 
	 * is called. 
	 * @param cfg Configuration to be validated.
	 * @param strict If yes, the bean may modify the configuration.
	 * @return the result of the validation.
	 */
	ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean strict);
	/**
	 * Configures the service from a given configuration.
	 * @param cfg Configuration which is used to configure the service.
	 * @param strict If yes, the bean may modify the configuration.
	 */
	void applyConfiguration(CompleteConfiguration cfg, boolean strict);
	/**
	 * Call made once all services were notified for Configuration change.
	 * @param cfg Configuration which is used.
	 */
	void postAllApply(CompleteConfiguration cfg);
	/**
	 * Returns services' configuration keys (name,value).
	 * @param cfg Configuration which is used to add key mappings.
	 */
	void getConfigurationKeys(CompleteConfiguration cfg);
}
