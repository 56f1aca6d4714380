/*
 * Collects status and counters from an SM device and stores them in nine display properties. The
 * constructor saves the connection details and builds the properties. fillData opens a session if
 * none is held, then reads the operational state, the database errors, the critical errors and six
 * login, logout and pull-request counters. In every case it then logs the session out and clears
 * it. getSMStatistics gathers the counters into one map, and fillData reads them back with the
 * same constants.
 */
package com.cisco.scasbb.dataprovider;

import com.cisco.scasbb.property_model.Property;
import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.OperationalStateManagementApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.HashMap;
import java.util.Map;

public class SMInfoDataProvider extends DeviceInfoDataProvider {

	
	/**
	 * These six strings serve both as SMM attribute names and as keys in the counters map, so
	 * fillData's lookups match only because both sides use the same constant.
	 */
	private final static String PULL_REQUESTS_RATE = Messages.getString("SMInfoDataProvider.PULL_REQUESTS_RATE");
	private final static String LOGOUT_RATE = Messages.getString("SMInfoDataProvider.LOGOUT_RATE_S");
	private final static String LOGIN_RATE = Messages.getString("SMInfoDataProvider.LOGIN_RATE_S");
	private final static String LOGOUT_COUNT = Messages.getString("SMInfoDataProvider.LOGOUT_COUNT");
	private final static String PULL_REQUESTS_COUNT = Messages.getString("SMInfoDataProvider.PULL_REQUESTS_COUNT");
	private final static String LOGIN_COUNTS = Messages.getString("SMInfoDataProvider.LOGIN_COUNT");

    /**
     * Labels for the nine properties built in createDataModel.
     */
    private static final String PROP_OPERATIONAL_STATE = Messages.getString("SMInfoDataProvider.OPERATIONAL_STATE");
	private static final String PROP_DATABASE_ERRORS = Messages.getString("SMInfoDataProvider.DATABASE_ERRORS");
	private static final String PROP_CRITICAL_ERRORS = Messages.getString("SMInfoDataProvider.CRITICAL_ERRORS");
	private static final String PROP_NUMBER_OF_LOGINS = Messages.getString("SMInfoDataProvider.NUM_LIGINS");
	private static final String PROP_LOGIN_RATIIO=  Messages.getString("SMInfoDataProvider.LOGIN_RATE_C");
	private static final String PROP_NUMBER_OF_LOGOUTS = Messages.getString("SMInfoDataProvider.NUM_LOGOUTS");
	private static final String PROP_LOGOUT_RATIO = Messages.getString("SMInfoDataProvider.LOGOUT_RATE_C");
	private static final String PROP_NUMBER_OF_PULL_REQ = Messages.getString("SMInfoDataProvider.MUN_PULL_REQUESTS");
	private static final String PROP_PULL_REQ_RATE = Messages.getString("SMInfoDataProvider.PULL_REQUESTS_RATE_STR");
	
	
	private Property operationalState;
	private Property databaseErros;
	private Property criticalErros;
	private Property lastInstalltion;
	private Property numberOfLogins;
	private Property loginRatio;
	private Property numberOfLoguts;
	private Property logoutRatio;
	private Property numberOfPullRequest;
	private Property pullRequestRate;

	
	//----------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------
	public SMInfoDataProvider(String ip, SessionObject session, String userName, String password) throws Exception {
	
		this.ip = ip;
		this.session = session;
		this.userName = userName;
		this.password = password;
		// dataModel already exists when this runs, because the base-class field initializer sets
		// it before the constructor body.
		createDataModel();
	}

	
	//----------------------------------------------------------------------------
	// Overriding Methods
	//----------------------------------------------------------------------------
	
	@Override
	public void fillData() throws Exception {
		// The steps run in a fixed order. If getOperationalState throws, nothing is updated. Any
		// later failure leaves the earlier properties with fresh values and the later ones with
		// old values, while the finally block still logs out.
		try {

			// -- get session object if we don't have any
			if (session == null) {
				// try to get a session object for SM
				session = ActionUtilities.getSessionObject(Messages.getString("SMInfoDataProvider.GET_INFO"), ip, userName,password);
			}

			// -- Operational state
			operationalState.setValue(getOperationalState(session));
			
			// --database errors
			databaseErros.setValue(getDataBaseErrors(session));

			// --critical Errors
			criticalErros.setValue(getCriticalErrors(session));

			// Each counter is turned into text with toString, so an attribute that came back null
			// stops fillData with a NullPointerException.
			Map<String,Object> countersMap = getSMStatistics(session);
			
			//--Logins
			numberOfLogins.setValue(countersMap.get(LOGIN_COUNTS).toString());
			loginRatio.setValue(countersMap.get(LOGIN_RATE).toString());

			//--Logouts
			numberOfLoguts.setValue(countersMap.get(LOGOUT_COUNT).toString());
			logoutRatio.setValue(countersMap.get(LOGOUT_RATE).toString());
			
			//-- pull requests
			numberOfPullRequest.setValue(countersMap.get(PULL_REQUESTS_COUNT).toString());
			pullRequestRate.setValue(countersMap.get(PULL_REQUESTS_RATE).toString());
		

		} finally {
			if (session != null) {
				session.logout();
			}

			// Clearing the session forces the next fillData call to log in again through
			// ActionUtilities with the stored credentials.
			session = null;
		}

	}


	@Override
	public void createDataModel() throws Exception {
		 
		//-- operational state
		operationalState = new Property(PROP_OPERATIONAL_STATE, "");
		
		//-- databaseErros
		databaseErros = new Property(PROP_DATABASE_ERRORS , "");
		
		//-- criticalErros
	    criticalErros = new Property(PROP_CRITICAL_ERRORS,"");
	    
	    //-- Logins 
	    numberOfLogins = new Property(PROP_NUMBER_OF_LOGINS,"");
		loginRatio = new Property(PROP_LOGIN_RATIIO,"");
		
		//-- Logouts
		numberOfLoguts = new Property(PROP_NUMBER_OF_LOGOUTS,"");
		logoutRatio = new Property(PROP_LOGOUT_RATIO,"");
		
		//-- pull requests
		numberOfPullRequest = new Property(PROP_NUMBER_OF_PULL_REQ,"");
		pullRequestRate = new Property(PROP_PULL_REQ_RATE,""); 
		
		
		// Each property starts with an empty value until fillData sets it.
		dataModel.add(operationalState);
		dataModel.add(databaseErros);
		dataModel.add(criticalErros);
		dataModel.add(numberOfLogins);
		dataModel.add(loginRatio);
		dataModel.add(numberOfLoguts);
		dataModel.add(logoutRatio);
		dataModel.add(numberOfPullRequest);
		dataModel.add(pullRequestRate);
	}

	
	//----------------------------------------------------------------------------
	// private Methods
	//----------------------------------------------------------------------------

	
	private HashMap<String,Object> getSMStatistics(SessionObject session) throws Exception{
		// Makes six separate getAttribute calls on SMM, one per counter, and stores each result
		// under its attribute name. The map holds the raw objects the session returns, not
		// strings.
		HashMap<String,Object> map = new HashMap<>();
		String attribute = LOGIN_COUNTS;
		Object obj = session.getAttribute(MBeanNames.SMM, attribute);
		map.put(LOGIN_COUNTS, obj);
		
	    attribute = LOGIN_RATE;
		obj = session.getAttribute(MBeanNames.SMM, attribute);
		map.put(LOGIN_RATE, obj);
	    
	    attribute = LOGOUT_COUNT;
		obj = session.getAttribute(MBeanNames.SMM, attribute);
		map.put(LOGOUT_COUNT, obj);
		
	    attribute = LOGOUT_RATE;
		obj = session.getAttribute(MBeanNames.SMM, attribute);
		map.put(LOGOUT_RATE, obj);
		
	    attribute = PULL_REQUESTS_COUNT;
		obj = session.getAttribute(MBeanNames.SMM, attribute);
		map.put(PULL_REQUESTS_COUNT, obj);
	
	    attribute = PULL_REQUESTS_RATE;
		obj = session.getAttribute(MBeanNames.SMM, attribute);
		map.put(PULL_REQUESTS_RATE, obj);
		
		return map;
	}
	
	private String getCriticalErrors(SessionObject session) throws Exception {
		String res = "";
		String[] errors = (String[]) session.invoke(MBeanNames.SMM, Messages.getString("SMInfoDataProvider.GET_CRITICAL_ERRORS"), new Object[] { Boolean.TRUE },
				new String[] {Messages.getString("SMInfoDataProvider.BOOLEAN")});
		// An empty array leaves the result as "". Otherwise only the count is reported: three
		// errors give "There were 3 critical errors during SM startup".
		if (errors.length > 0) {
			res = new StringBuilder("There were ").append(errors.length).append(" critical errors during SM startup").toString();
		}

		return res;
	}


	/**
	 * Two sources are checked in turn and the first non-null message wins: first the SMM call,
	 * then AGENT_DELEGATE, whose text gets the "Error - " prefix. If both return null, the result
	 * is "".
	 */
	private String getDataBaseErrors(SessionObject session)	throws Exception {
		//--TT specific
		String ttError = (String) session.invoke(MBeanNames.SMM,"getErrorDuringDBSetup", new Object[] {}, new String[] {});
		if (ttError != null) 
		{		
			return new StringBuilder("Times-Ten DB is not set up correctly: ").append(ttError).toString();
		
		} 
		//--Global DB error
		else 
		{
			ttError = (String) session.invoke(MBeanNames.AGENT_DELEGATE, Messages.getString("SMInfoDataProvider.GET_ERROR_DURING_DB_SETUP"), new Object[] {}, new String[] {});
			if (ttError != null) 
			{
				return new StringBuilder("Error - Times-Ten DB is not set up correctly:").append(ttError).toString();

			}
		}
		
		return "";
	}

	private String getOperationalState(SessionObject session) throws Exception
	{
		OperationalStateManagementApi api =	OperationalStateManagementApiFactory.createOperationalStateManagementApi(session);
		String[] state = api.getOperationalStateAsStrings(false);

		// A null or empty array counts as a failure and aborts fillData before any property is
		// set; otherwise only the first entry is kept.
		if ((state == null) || (state.length == 0))
		{
			throw  new Exception("Failed to get operational status");
					
		}
		
		return state[0];
	}
	

	@Override
	public String toString() {
		// Unlike the base class and the CM provider, this returns the class name rather than the
		// IP address.
		return this.getClass().getName();
	}
}
