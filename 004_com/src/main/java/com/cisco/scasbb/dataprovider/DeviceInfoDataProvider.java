package com.cisco.scasbb.dataprovider;

import com.cisco.scasbb.property_model.Category;
import com.lorsaza.management.framework.client.SessionObject;

/**
 * Present Device info model 
 */
public abstract class DeviceInfoDataProvider {
	  
	/**
	 * Connection details are used by fillData() to open a session when none is held.
	 */
	protected String ip;
	/**
	 * An open session, if set, is used once and then logged out and cleared by fillData().
	 */
	protected SessionObject session = null;
	protected String userName;
	protected String password;
	
	/**
	 * Subclasses add their properties here in createDataModel(); setDataModel() replaces it, but
	 * the subclasses' Property fields are not moved to the new category.
	 */
	public Category dataModel = new Category("root", ""); 

	//----------------------------------------------------------------------------
	// Getters and Setters
	//----------------------------------------------------------------------------
	
	/**
	 * Fill data into the data model
	 * @throws Exception
	 */
	public abstract void fillData() throws Exception;
	
	/**
	 * Called by subclass constructors; calling it again adds duplicate properties to dataModel.
	 */
	public abstract void createDataModel() throws Exception;

	/**
	 * @return the deviceDataModel
	 */
	public Category getDataModel() {
		return dataModel;
	}

	/**
	 * @param deviceDataModel the deviceDataModel to set
	 */
	public void setDataModel(Category deviceDataModel) {
		this.dataModel = deviceDataModel;
	}

	/**
	 * @return the deviceIp
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param deviceIp the deviceIp to set
	 */
	public void setIp(String deviceIp) {
		this.ip = deviceIp;
	}

	/**
	 * @return the sessionObject
	 */
	public SessionObject getSession() {
		return session;
	}

	/**
	 * @param sessionObject the sessionObject to set
	 */
	public void setSession(SessionObject sessionObject) {
		this.session = sessionObject;
	}

	/**
	 * @return the deviceUserName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param deviceUserName the deviceUserName to set
	 */
	public void setUserName(String deviceUserName) {
		this.userName = deviceUserName;
	}

	/**
	 * @return the devicePassword
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param devicePassword the devicePassword to set
	 */
	public void setPassword(String devicePassword) {
		this.password = devicePassword;
	}

	
	@Override
	public String toString() {
		return new StringBuilder("Device IP Address:").append(getIp()).toString();
	}
}
