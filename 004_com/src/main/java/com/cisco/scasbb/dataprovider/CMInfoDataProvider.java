/*
 * Reads three management values from a CM device and exposes them as display properties. The
 * constructor stores the connection details and builds the properties once. fillData then writes
 * the collector version, the adapter list and the current RDR rate into them. It always logs the
 * session out and clears it at the end, so each later call opens a new one through ActionUtilities
 * with the stored user name and password.
 */
package com.cisco.scasbb.dataprovider;

import com.cisco.scasbb.property_model.Property;
import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.StringTokenizer;

public class CMInfoDataProvider extends DeviceInfoDataProvider {

    private static final String PROP_VERSIONS = Messages.getString("CMInfoDataProvider.VERSIONS");
	private static final String PROP_ADAPTERS = Messages.getString("CMInfoDataProvider.ADAPTORS");
	private static final String PROP_RDR_RATE = Messages.getString("CMInfoDataProvider.RDR_RATE");
	

	
	private Property adapters;
	private Property rdrRate;
	private Property version;
	
	
	//----------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------
	
	public CMInfoDataProvider(String ip, SessionObject session, String userName, String password) throws Exception{
			
		this.ip = ip;
		this.session = session;
		this.userName = userName;
		this.password = password;
		createDataModel();
	}
	//----------------------------------------------------------------------------
	// Overriding Methods
	//----------------------------------------------------------------------------
	@Override
	public void fillData() throws Exception {
	
		// Values are written in the order version, adapters, rate. If one fetch throws, the
		// earlier properties keep their new values and the later ones keep their old ones, and the
		// finally block still runs.
		try	{
	
			//-- get session object if we don't have one
			if (session==null) {
				//  try to get a session object for CM
				session = ActionUtilities.getCMSessionObject(Messages.getString("CMInfoDataProvider.EXTRACT_INFO"), ip, userName, password);
			}
		
			//-- version
			version.setValue(getPumpVersion(session));
			
			
			//-- adapters
			adapters.setValue(getAdapters(session));
			
			
			//-- RDR Rate
			rdrRate.setValue(getRdrRate(session));
		
		} finally {
			if (session !=null) {
				session.logout();
			}
			
			// Because the field is cleared, a session passed to the constructor serves only one
			// fillData call.
			session=null;
		}
	}
	
	@Override
	public void createDataModel() throws Exception {
		 
		//-- adapters
		adapters = new Property(PROP_ADAPTERS, "");
		
		//-- rdr rate
		rdrRate = new Property(PROP_RDR_RATE,"");
		
		//-- version
		version = new Property (PROP_VERSIONS,"");
		
		// Each property holds an empty value until fillData sets it.
		dataModel.add(adapters);
		dataModel.add(rdrRate);
		dataModel.add(version);
		
	}

	//----------------------------------------------------------------------------
	// private Methods
	//----------------------------------------------------------------------------
	
    private String getPumpVersion(SessionObject session) throws Exception {
        
        String attribute = Messages.getString("CMInfoDataProvider.SCMSCM_VERSION");
        Object obj = session.getAttribute(MBeanNames.DC_COLLECTOR, attribute);
        return (String) obj;
    }
	
	
	private String getRdrRate(SessionObject session) throws Exception {
		String attribute = Messages.getString("CMInfoDataProvider.CURRENT_RDR_RATE");
		Object obj = session.getAttribute(MBeanNames.DC_CATEGORIZER, attribute);
		// The attribute must be a Float; any other type fails here with a ClassCastException.
		return ((Float) obj).toString();
	}
	
	
	
	private String getAdapters(SessionObject session) throws Exception {
		String methodName = Messages.getString("CMInfoDataProvider.GET_ADAPTORS");
		Object[] arguments = new Object[0];
		String[] signature = new String[0];
		Object obj = session.invoke(MBeanNames.DC_ADAPTERS_MANAGER, methodName, arguments, signature);
		
		// The string is split on spaces and each token keeps only the text after its last dot,
		// joined with ", ". For example, "a.b.FooAdapter c.BarAdapter" becomes "FooAdapter,
		// BarAdapter". A token with no dot gives index -1, so substring(0) keeps it whole.
		StringTokenizer tok = new StringTokenizer((String) obj, " ");
		String aux;
		int index;
		StringBuffer result = new StringBuffer();
		while (tok.hasMoreTokens()) {
			aux = tok.nextToken();
			index = aux.lastIndexOf(".");
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(aux.substring(index + 1));
		}
		return result.toString();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("CM IP Address:").append(getIp()).toString();
	}
	
}
