package com.lorsaza.management.clu.util;

import com.lorsaza.management.common.ConfFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Handles the setting and retrieving of a file that maps agents to connection
 * protocols and the protocol settings.
 * Encapsulates ConfFile.java.
 */
public class RegistrationFileUtils {

	/**
	 * Every failure below is logged here and reported as a false or null result, so callers never
	 * see the exception.
	 */
	private static Logger logcat = Logger.getLogger(RegistrationFileUtils.class);

	private static final String DEFAULT_PROTOCOL = "defaultprotocol";
	
	public String myRegFileName = "lorsazaReg";
	private ConfFile myConfFile = null;

/**
	loadFile:   load the file.
	@return - true/false
*/
public boolean loadFile() {
	try {
		// The file lives in the directory named by the "com.lorsaza.filemanager.defaultPath" system
		// property. If that property is unset, the path is built from the text "null".
		myConfFile = new ConfFile (System.getProperty("com.lorsaza.filemanager.defaultPath") + File.separator + myRegFileName);
	}
	catch (Exception e) {
		logcat.warn("loadFile()", e);
		return false;
	}
	try {
		myConfFile.readConfFile();
	}
	catch (FileNotFoundException fnf) {
		// A file that is not there yet is an expected state, so it is logged only at debug level.
		// Any other read failure is logged as a warning.
		logcat.debug("loadFile():readConfFile()", fnf);
		return false;
	}
	catch (Exception e) {
		logcat.warn("loadFile():readConfFile()", e);
		return false;
	}
	return true;
}

/**
	saveFile: save the file.
	@return - true/false
*/
public boolean saveFile() {
	try {
		myConfFile.writeConfFile();
	}
	catch (Exception e) {
		logcat.warn("saveFile()", e);
		return false;
	}
	return true;
}

/**
	getAgentNames:  Retrieve enumeration of known agent names
	@return - enumeration of agent names.  null if the file is not loaded.
*/
public Enumeration getAgentNames() {
	// Every query returns null, false or an empty result until loadFile has succeeded at least
	// once.
	if (myConfFile != null)
		return myConfFile.getSectionEnumeration();
	return null;
}

/**
	agentExists:  Does a node-entry exist for this agent?
	@param argAgent - Node name
	@return true - exists
*/
public boolean agentExists (String argAgent) {
	if (myConfFile != null)
		return (myConfFile.getSection(argAgent.toLowerCase()) != null);
	return false;
}

/**
	getAgentConnectionProtocol: get the connection protocol of the specified agent
	@param argAgent - Node name
	@return protocolname, null if error
*/
public String getAgentConnectionProtocol(String argAgent) {
	if (myConfFile != null) {
		return myConfFile.getProperty(argAgent.toLowerCase(), DEFAULT_PROTOCOL);
	}
	return null;
}

/**
	getAgentConnectionInfo:  get hashmap of connection information for specified agent
	@param argAgent - Node name
	@return - HashMap(s)
*/
public HashMap getAgentConnectionInfo (String argAgent) {
	HashMap info = new HashMap();
	if (myConfFile != null) {
        String protocolName = getAgentConnectionProtocol(argAgent);
        if (protocolName != null) {
            // The trailing dot keeps protocol "tel" from matching keys of protocol "telnet". For
            // example, with protocol "telnet", key "telnet.port" is returned as "port".
            protocolName += ".";
            Properties p = myConfFile.getSection(argAgent.toLowerCase());
			if (p != null) {
				Enumeration _enum = p.keys();
				while (_enum.hasMoreElements())  {
					Object obj = _enum.nextElement();
					String propName = obj.toString();
					if (propName.startsWith(protocolName)) {
						info.put(propName.substring(protocolName.length()), p.get(propName));
					}
				}
            }
        }
	}
	return info;
}

/**
	setAgentConnectionInfo:  Add this protocol info to the specified agent
    This is a very dangerous method to use. It will hose properties in the conf
    file if the protocol name and real properties conflict!!!
	@param argAgent - Node name
    @param argProtocolName - Name of protocol
	@param argInfo - HashMap of connection information
	@return - true = successful.  false=some problem.
*/
public boolean setAgentConnectionInfo(String argAgent, String argProtocolName, HashMap argInfo) {
	if (myConfFile == null || argProtocolName == null)
		return false;

    // The agent section is created on demand, so the settings below always have a section to land
    // in.
    if (!agentExists(argAgent)) {
        addAgent(argAgent);
    }
	String prefix = argProtocolName + ".";
	Iterator ittr = argInfo.keySet().iterator();
	while (ittr.hasNext()) {
		Object key = ittr.next();
		// Keys are lowercased as they are stored, like the protocol name they start with; values
		// such as passwords are stored as given.
		myConfFile.setProperty(argAgent.toLowerCase(), (prefix + key.toString()).toLowerCase(), argInfo.get(key).toString());
	}
	return true;
}

/**
	setAgentConnectionProtocol: associate an existing protocol to this agent
	@param argAgent - Node name
    @param argProtocolName - Name of protocol
	@return - true = successful.  false=some problem.
*/
public boolean setAgentConnectionProtocol(String argAgent, String argProtocolName) {
	if (myConfFile == null || argProtocolName == null)
		return false;
    if (!agentExists(argAgent)) {
        addAgent(argAgent);
    }
	// Stored lowercased to match the lowercased "telnet." style keys written by
	// setAgentConnectionInfo.
	myConfFile.setProperty(argAgent.toLowerCase(), DEFAULT_PROTOCOL, argProtocolName.toLowerCase());
	return true;
}

/**
	addAgent: add new node-name entry
	@param argAgent - node name to add
	@return - true = successful add,  false=some problem.
*/
public boolean addAgent(String argAgent) {
	if (myConfFile == null)
		return false;
	if (agentExists(argAgent))
		return true;
	myConfFile.addSection(argAgent.toLowerCase());
	return true;
}
}
