/*
 * Root node of the model tree for one script, holding version strings, an application version,
 * attachment text and a single protocol collection. The collection is its only child, and addChild
 * and removeChild do nothing, so it changes only through setProtocols. getVersionInfo derives a
 * VersionInfo from appVersion on demand. Of the setters here, only setScriptAttachment notifies
 * the inherited listener.
 */
package com.lorsaza.apps.dsstool.model;

/**
 * The top of the script is here
 *
 */
public class DSScript extends Model implements ITreeElement {
    public static final String APP_VERSION_UNSET = "unset";
    
	/**
	 * Hidden instances
	 */
	private String versionMajor = "1";
	private String versionMinor = "0";
	private String buildMajor = "1";
	private String buildMinor = "0";
	private String appVersion = APP_VERSION_UNSET;
	private String scriptAttachment = "";

	private VersionInfo versionInfo; // Derived from appVersion.
	
	private ProtocolCollection protocols;
	private ITreeElement parent;
	
	/**
	 * @param name
	 * @param id
	 */
	public DSScript(Name name, Id id) {
		super(id, name);
		// The protocol collection gets the same name and id objects as the script.
		protocols = new ProtocolCollection(name, id);
	}

	// ---------------------------------------------------------------------------------------
	// ITreeElementMethods:
	
	public ITreeElement[] getChildren() {
		// The array is rebuilt on each call, so it holds whatever collection setProtocols last
		// stored.
		return new ITreeElement[] {protocols};
	}

	public ITreeElement getParent() {
		return parent;
	}

	public void setParent(ITreeElement parent) {
		this.parent = parent;
	}

	public void addChild(ITreeElement element) {
		//Illegal operation
	}

	public void removeChild(ITreeElement element) {
		//Illegal operation
	}

	// ---------------------------------------------------------------------------------------
	// Setters, Getters:
	
	public ProtocolCollection getProtocols() {
		return protocols;
	}

	public void setProtocols(ProtocolCollection protocols) {
		this.protocols = protocols;
	}

	public String getBuildMajor() {
		return buildMajor;
	}

	public void setBuildMajor(String buildMajor) {
		this.buildMajor = buildMajor;
	}
	
	public String getBuildMinor() {
		return buildMinor;
	}

	public void setBuildMinor(String buildMinor) {
		this.buildMinor = buildMinor;
	}

	public String getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	public String getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public VersionInfo getVersionInfo() {
		// The cached value is rebuilt whenever its version string no longer equals appVersion, so
		// setAppVersion needs no extra step to refresh it.
		if (versionInfo == null || !versionInfo.getVersionString().equals(getAppVersion())) {
			versionInfo = VersionInfo.create(getAppVersion());
		}
		
		return versionInfo;
	}
	
	public String getScriptAttachment() {
		// A null attachment, accepted by the setter, reads back as an empty string.
		return scriptAttachment == null ? "" : scriptAttachment;
	}
	
	public void setScriptAttachment(String scriptAttachment){
		String oldVal = this.scriptAttachment;
		this.scriptAttachment = scriptAttachment;
		// An event fires only on a real change: "a" to "b" or null to "a" fires, "a" to "a" and
		// null to null do not.
		if (oldVal != null && !oldVal.equals(this.scriptAttachment) 
			|| oldVal == null && this.scriptAttachment != null) {	
			firePropertyChanged("scriptAttachment", 
					oldVal, this.scriptAttachment);
		}
	}	
}
