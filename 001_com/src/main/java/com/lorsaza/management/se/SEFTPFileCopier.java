/*
 * Copies files between the client and the server over FTP, using the host, port and credentials
 * held in the copier. The existence checks and path cleaning come from FileCopierImpl. The ftpApi
 * field is transient and is created only in bind, so bind must run, including after
 * deserialization, before any upload or download.
 */
package com.lorsaza.management.se;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FTPApiImpl;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.fsmanager.FileCopierImpl;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.IOException;

import javax.management.ObjectName;

public class SEFTPFileCopier extends FileCopierImpl {

	private static final long serialVersionUID = 4612294392464346701L;
	private String username;
    private String password;
    private String serverHostname;
    private int port;
    transient FTPApiImpl ftpApi;
	
    SEFTPFileCopier(String umRoot, String clientDefaultPath, String serverDefaultPath, ProxyHandler server, ObjectName fileManagerObjectName, int mode, 
    		String username, String password, String host, int port) {
		super(umRoot, clientDefaultPath, serverDefaultPath, server, fileManagerObjectName, mode);

		this.username = username;
		this.password = password;
		this.serverHostname = host;
		this.port = port;
	}
	
	public void bind(SessionObject session) {
		super.bind(session);
        // The FTP API sends its calls through the bound session.
        ftpApi = new FTPApiImpl(new ProxyHandlerApiDispatcher(session));
	}
	
	
	public void setHostname(String hostname) {
		this.serverHostname = hostname;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void uploadAbsolute(String clientSource, String absoluteServerTarget, boolean overrideIfExists) throws Exception {
		// Without override, an existing server target stops the upload before any transfer starts.
		if (overrideIfExists == false && 
			serverFileExists(absoluteServerTarget)) {
			throw new IOException("The path " + absoluteServerTarget + " already exists");
		}
		
		String source = cleanString(clientSource);
		String target = cleanString(absoluteServerTarget);
		
		ftpApi.copyFileFromHostToBox(this.serverHostname, this.port, this.username, this.password, source, target);
	}
	
	public void downloadAbsolute(String absoluteServerSource, String clientTarget, boolean overrideIfExists) throws Exception {
		File f = new File(clientTarget);
		// Because && binds tighter than ||, a directory target is rejected even when
		// overrideIfExists is true. An existing file is rejected only when override is off.
		if (overrideIfExists == false && f.exists() || 
			f.isDirectory()) {
			throw new IOException("The path " + clientTarget + " already exists");
		}
		
		String source = cleanString(absoluteServerSource);
		String target = cleanString(clientTarget);

		// Both transfer directions pass the same host, port and credentials, which the setters may
		// change between calls.
		ftpApi.copyFileFromBoxToHost(this.serverHostname, this.port, this.username, this.password, source, target);
	}
	
}
