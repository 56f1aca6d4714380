/*
 * Carries a backup's descriptive fields (comment, address, subnet mask, file name, file version)
 * and copies them to and from a Properties object. It is Serializable, so it can also travel as a
 * single object.
 */
package com.lorsaza.management.se;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class BackupHeader implements Serializable {
	
	private static final long serialVersionUID = 3437973722946615966L;
	public String comment = null;
	public String ip = null;
	public String subnetMask = null;
	public String sliFilename = null;
	public String fileVersion = null;
	
	public BackupHeader() {
	}
	
	/**
	 * Any missing key leaves the matching field null, and a "date" key, if present, is not read
	 * back.
	 */
	public BackupHeader(Properties props) {
		this.ip = props.getProperty("ip", null);
		this.subnetMask = props.getProperty("subnetMask", null);
		this.sliFilename = props.getProperty("sliFilename", null);
		this.comment = props.getProperty("comment", null);
		this.fileVersion = props.getProperty("fileVersion", null);
	}
	
	/** Save the data in this object to the properties 
	 * 
	 * @param props The properties to fill
	 */
	public void storeInProperties(Properties props)
    {	
		// Null fields are skipped so that no key is written for them, because Properties rejects
		// null values. A "date" entry with the current time is always added.
		if (comment != null) props.put("comment", comment);
		if (ip != null) props.put("ip", ip);
		if (subnetMask != null) props.put("subnetMask", subnetMask);
		if (sliFilename != null) props.put("sliFilename", sliFilename);
	    if (sliFilename != null) props.put("sliFilename", sliFilename);
	    props.put("date", new Date().toString());
	    if (fileVersion != null) props.put("fileVersion", fileVersion);
    }
	
	public String toString() {
		return "Comment=" + comment + ", ip=" + ip + ", " + "subnetMask=" + subnetMask + ",sliFilename=" + sliFilename +
			", fileVer=" + fileVersion;
	}
}
