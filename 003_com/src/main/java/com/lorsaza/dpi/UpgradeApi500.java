/*
 * Upgrades a policy's protocols and services to version 5.0.0, running the earlier upgrade step
 * held in prevUpgradeApi first. The policy's upgrade-version string records which steps have run.
 * Each public upgrade method runs the previous step when that step's marker is missing from the
 * string. It then appends ";5.0.0" and calls commonUpgradePolicy, which renames, merges and
 * deletes protocols and groups signatures into families. upgradeDefaultPolicy also reshapes the
 * service tree through many UpgradeUtilities calls. Failures are reported as Engage notifications
 * built from the error messages UpgradeUtilities collects, and those messages are cleared after
 * each report.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi500
{
	/**
	 * Bare version number; getVersion adds a ";" prefix to make the marker stored in the policy's
	 * upgrade-version string, and getDescription passes it to UpgradeUtilities as is.
	 */
	public String version = "5.0.0";
	/**
	 * The step this one builds on; both upgrade methods call it first so that the earlier changes
	 * are in place before this step's changes run on top of them.
	 */
	public UpgradeApiPP40 prevUpgradeApi = new UpgradeApiPP40();
	/**
	 * Shared log4j category; upgradePolicy logs to it with a fresh Exception attached so the stack
	 * of the call site is recorded.
	 */
	protected static Category logCat = Category.getInstance(UpgradeApi500.class);

	/**
	 * Runs the previous default-policy step if needed, then the common changes, then the
	 * default-only service restructuring. It throws ApplyException, after a notification, if
	 * either the common part or the restructuring fails. It returns true when the marker was
	 * already present, and otherwise the result of the final addServiceElement call.
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
	{
        boolean success = true;
        
        {
        	// Any exception from the previous step is caught and dropped here, so this step still
        	// runs even when the earlier one did not complete.
        	try {       		
        		// upgrade through the previous version first, if it was not applied yet
        		if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
        			prevUpgradeApi.upgradeDefaultPolicy(policy);
        	} catch (Exception e) {
        	}
        	// Read only after the previous step has run, so it reflects whatever that step wrote
        	// into the string.
        	String upgradeVersion = policy.getUpgradeVersion();
        	// The marker check makes the step run once per policy: a string that already contains
        	// ";5.0.0" skips everything below and the method returns true.
        	if(!upgradeVersion.contains(getVersion()))
        	{
        		try
        		{
        			// The marker is written before any change is made, so a policy whose common
        			// upgrade then throws still carries ";5.0.0" in its upgrade-version string
        			// when ApplyException reaches the caller.
        			policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
        			commonUpgradePolicy(policy); 
        		}
        		catch (Exception e)
        		{
        			// The collected UpgradeUtilities messages go into the text and are then
        			// cleared, so a later notification does not repeat them; the policy is
        			// attached as user data.
        			Notification notify = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
        			notify.setUserData(policy);
        			Engage.fireNotification(notify);
        			UpgradeUtilities.clearErrorMessages();
        			throw new ApplyException("Cannot upgrade Default Policy");
        		}

        		try
        		{
        			// From here to the end of the block every call shares one try, so the first
        			// exception skips all remaining moves and leads to the notification and
        			// ApplyException below.
        			UpgradeUtilities.setServiceParent(policy, "ClickStream-New Page", "HTTP");     //set the service ClickStream-New Page to be under HTTP
        			UpgradeUtilities.setServiceParent(policy, "ClickStream-New Site", "HTTP");     //set the service ClickStream-New Site to be under HTTP
        			UpgradeUtilities.setServiceParent(policy, "Appstores", "File Sharing");  //set the service Appstores to be under File Sharing
        			// The DAUM service is removed, and its name and two element names are added as
        			// elements of Web-Based E-Mail just after.
        			UpgradeUtilities.safeDeleteService(policy, "DAUM");

        			// A move is written as a removeServiceElement from the old service followed by
        			// addServiceElement with the same element fields on the new one; this pattern
        			// repeats through the block.
        			UpgradeUtilities.removeServiceElement(policy, "E-Mail", "LotusDomino", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Web-Based E-Mail", "LotusDomino", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Web-Based E-Mail", "DAUM", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Web-Based E-Mail", null, "Daum Refferers", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Web-Based E-Mail", null, "Daum Flavors", null, 3001);

        			// CloudStorage is created and placed under File Sharing before any element is
        			// added to it, since the following addServiceElement calls name it as their
        			// target.
        			UpgradeUtilities.addService(policy, "CloudStorage");
        			UpgradeUtilities.setServiceParent(policy, "CloudStorage", "File Sharing");
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "AmazonCloud", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "icloud", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "AdobeCloud", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "CloudMe", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Justcloud", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Megacloud", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", null, "CloudMe", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "AmazonCloud", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "icloud", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "AdobeCloud", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "CloudMe", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Justcloud", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Megacloud", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "CloudMe", null, 3001);
        			// CloudStorage gets counter 109; NetFlix and DailyMotion receive 110 and 111
        			// further down, so the three services created here take consecutive values.
        			UpgradeUtilities.setServiceGlobalCounter(policy, "CloudStorage", 109);

        			UpgradeUtilities.setServiceParent(policy, "Trading", "Other");     //set the service Trading to be under Other
        			UpgradeUtilities.setServiceParent(policy, "Newsgroups", "Other");     //set the service Newsgroups to be under Other
        			UpgradeUtilities.renameService(policy, "Social Sites", "Social Media"); //rename Service "Social Sites" to "Social Media"
        			// This refers to "Social Media", so it must follow the rename on the line
        			// above; before that rename no service has this name.
        			UpgradeUtilities.setServiceParent(policy, "Social Media", "Default Service");  //set the service "Social Media" to be under Default Service
        			UpgradeUtilities.setServiceParent(policy, "Location Based Services", "Default Service");  //set the service "Location Based Services" to be under Default Service
        			UpgradeUtilities.renameService(policy, "P2P TV", "P2P Video"); //rename Service "P2P TV" to "P2P Video"
        			// "Streaming" is renamed away before "Internet Video" takes that name on the
        			// next line, so at no point do two services share the name "Streaming".
        			UpgradeUtilities.renameService(policy, "Streaming", "Other Streaming"); //rename Service "Streaming" to "Other Streaming"
        			UpgradeUtilities.renameService(policy, "Internet Video", "Streaming"); //rename Service "Internet Video" to "Streaming"
        			// The service now named "Video" is the target of most moves that follow, so
        			// those calls depend on this rename having run first.
        			UpgradeUtilities.renameService(policy, "Other Internet Video", "Video"); //rename Service "Other Internet Video" to "Video"
        			// Each of GBox, CCcam and Newcamd is deleted as a service and replaced by a
        			// "-Traffic" element added to Video.
        			UpgradeUtilities.safeDeleteService(policy, "GBox");
        			UpgradeUtilities.addServiceElement(policy, "Video", "GBox-Traffic", null, null , 3001);
        			UpgradeUtilities.safeDeleteService(policy, "CCcam");
        			UpgradeUtilities.addServiceElement(policy, "Video", "CCcam-Traffic", null, null , 3001);
        			UpgradeUtilities.safeDeleteService(policy, "Newcamd");
        			UpgradeUtilities.addServiceElement(policy, "Video", "Newcamd-Traffic", null, null , 3001);

        			// The service is deleted, and iTunes, Napster and Baidu Movie are then added
        			// as elements of Video.
        			UpgradeUtilities.safeDeleteService(policy, "Commercial Media Distribution");
        			UpgradeUtilities.addServiceElement(policy, "Video", "iTunes", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Napster", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Baidu Movie", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "RTSP", "RTSP Streaming", "RTSP iTunes", null, 3001);
        			// The next two calls add RTSP iTunes to RTSP and Appstore_protocol to Apple
        			// appstore, outside the Video moves around them.
        			UpgradeUtilities.addServiceElement(policy, "Apple appstore", "Appstore_protocol", null, null, 3001);

        			// Each Flash service is renamed and then given Video as parent; the parent
        			// call uses the new name, so it must come after the rename.
        			UpgradeUtilities.renameService(policy, "Flash YouTube", "YouTube");
        			UpgradeUtilities.setServiceParent(policy, "YouTube", "Video");
        			UpgradeUtilities.renameService(policy, "Flash Yahoo", "Yahoo");
        			UpgradeUtilities.setServiceParent(policy, "Yahoo", "Video");
        			UpgradeUtilities.renameService(policy, "Flash MySpace", "Flash MySpace Video");
        			UpgradeUtilities.setServiceParent(policy, "Flash MySpace Video", "Video");

        			UpgradeUtilities.renameService(policy, "Other Flash", "Other Flash Video");
        			UpgradeUtilities.setServiceParent(policy, "Other Flash Video", "Video");
        			// The HD Flash services and "Flash" itself are deleted, and "Flash YouTube HD"
        			// comes back as an element of the renamed YouTube service.
        			UpgradeUtilities.safeDeleteService(policy, "Flash YouTube HD");
        			UpgradeUtilities.safeDeleteService(policy, "Flash HD");
        			UpgradeUtilities.safeDeleteService(policy, "Flash");
        			UpgradeUtilities.addServiceElement(policy, "YouTube", "Flash YouTube HD", null, null, 3001);
        		
        			// The moves that follow pull elements out of "Audio and Video over HTTP" into
        			// Video. They must all run before that service is renamed to "Audio", because
        			// they refer to it by its old name.
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "CablevisionVeoTv", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "CablevisionVeoTv Referer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "CablevisionVeoTv", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "CablevisionVeoTv Referer", null, 3001);
        			
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Crackle", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Crackle", null, null, 3001);
        					
        			// TuneIn's two elements are only removed here; they are added back to the
        			// renamed Audio service at the end of the block.
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "TuneIn", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "TuneIn", null, null, 3001);
        			
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "myvideo_de", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "myvideo_de_host", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "myvideo_de_Referer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "NDRMediathek", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "ZDF_Mediathek RTMP", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "ZDF_Mediathek Host", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "ZDF_Mediathek Referer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "NDRMediathek_URL", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SAT1_referer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SAT1_Url", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "SAT1", null, null, 3001);

        			UpgradeUtilities.addServiceElement(policy, "Video", "myvideo_de", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "myvideo_de_host", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "myvideo_de_Referer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "NDRMediathek", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "ZDF_Mediathek RTMP", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "ZDF_Mediathek Host", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "NDRMediathek_URL", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "ZDF_Mediathek Referer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SAT1_referer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SAT1_Url", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "SAT1", null, null, 3001);
        			
        			// Elements with "Video over HTTP" in the second field are moved both alone and
        			// with a third-field name such as SkyGo; each combination is removed and added
        			// as its own element.
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "SkyGo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "SkyGo", null, 3001);
        			
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "HTTP Streaming Vimeo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "HTTP Streaming Vimeo", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "HTTP Streaming NetFlix", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "HTTP Streaming NetFlix", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "HTTP Streaming MLB", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "HTTP Streaming MLB", null, 3001);
        			
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Sina Video", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Sina Video", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "LoveFilm", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "LoveFilm", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "LoveFilm", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "LoveFilm", null, null, 3001);
        			
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Vuclip", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Vuclip", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "VuclipVideo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "VuclipVideo", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "VuclipRTSP", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "VuclipRTSP", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "QQVideo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "QQVideo", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SinaTV", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SinaTV", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "MyVideo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "MyVideo", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Viddy", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Viddy", null, null, 3001);
        			// This element fills the fourth field rather than the third, so it is removed
        			// and added with that same shape.
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "HTTP Browsing", null, "MyVideo", 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "HTTP Browsing", null, "MyVideo", 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Vimeo", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Vimeo", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Vimeo Streaming", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Vimeo Streaming", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Vimeo Upload", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Vimeo Upload", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", null, "Ivi", 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", null, "Ivi", 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "IviImage", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "IviImage", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "Nubeox", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "Nubeox", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Globo Video", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Globo Video", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Viddy", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Viddy", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "LoveFilmReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "LoveFilmReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Clipfish", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Clipfish", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Sevenload", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Sevenload", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SevenloadReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SevenloadReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Maxdome", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Maxdome", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "MaxdomeReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "MaxdomeReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Crackle_Uagent", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Crackle_Uagent", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "Crackle_Host", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "Crackle_Host", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "WDR-Mediatheken", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "WDR-Mediatheken", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "WDR-MediathekenReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "WDR-MediathekenReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "RTLNOW_Referer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "RTLNOW_Referer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "BRMediathekReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "BRMediathekReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "BT_Sport", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "BT_Sport", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "BT_Sport_Referer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "BT_Sport_Referer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "ARDMediathek", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "ARDMediathek", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "MySpace", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", "Video over HTTP", "MySpace", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SkyGo", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SkyGoReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio and Video over HTTP", null, "SkyGoUserAgent", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SkyGo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SkyGoReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Video", null, "SkyGoUserAgent", null, 3001);
        			
        			// Every reference to "Audio and Video over HTTP" precedes this rename; from
        			// here on the service is addressed as "Audio".
        			UpgradeUtilities.renameService(policy, "Audio and Video over HTTP", "Audio");
        			
        			// NetFlix and DailyMotion are created and placed under Video before their
        			// counters are set and elements are moved into them.
        			UpgradeUtilities.addService(policy, "NetFlix");
        			UpgradeUtilities.setServiceParent(policy, "NetFlix", "Video");
        			UpgradeUtilities.addService(policy, "DailyMotion");
        			UpgradeUtilities.setServiceParent(policy, "DailyMotion", "Video");

        			UpgradeUtilities.setServiceGlobalCounter(policy, "NetFlix", 110); 
        			UpgradeUtilities.setServiceGlobalCounter(policy, "DailyMotion", 111);
        			// The DailyMotion elements leave Video for the new DailyMotion service; the
        			// service name and the first element's second field are both "DailyMotion".
        			UpgradeUtilities.removeServiceElement(policy, "Video", "DailyMotion", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", null, "DailyMotionUpload", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", null, "DailyMotionMassUpload", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", null, "DailyMotionMassUpload2", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", null, "DailyMotionClassicUpload", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", null, "DailyMotionReferer", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", "DailyMotionHTTP", null, null, 3001);

        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", "DailyMotion", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", null, "DailyMotionUpload", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", null, "DailyMotionMassUpload", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", null, "DailyMotionMassUpload2", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", null, "DailyMotionClassicUpload", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", null, "DailyMotionReferer", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "DailyMotion", "DailyMotionHTTP", null, null, 3001);

        			
        			// The two Netflix elements come out of "Audio", which needs the rename above,
        			// and NetflixNetworking comes out of Video; all three then go into NetFlix.
        			UpgradeUtilities.removeServiceElement(policy, "Audio", null, "Netflix", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Audio", null, "NetflixMovieData", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Video", "NetflixNetworking", null, null, 3001);
        			
        			UpgradeUtilities.addServiceElement(policy, "NetFlix", null, "Netflix", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "NetFlix", null, "NetflixMovieData", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "NetFlix", "NetflixNetworking", null, null, 3001);
        			
        			
        			// A second batch leaves "Other File Sharing" for CloudStorage; the adds below
        			// repeat each removed combination, including "https" with a fourth-field name.
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "GoogleDrive", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "SkyDrive", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Ubuntuone", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", null, "SkyDrive", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", null, "UbuntuoneStreaming", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Kindle", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "https", null, "opendrive-zone", 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", null, "opendriveHttp", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "opendrive", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "SpiderOakHive", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Crashplan", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Mozy", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Carbonite", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Cubby", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "MEGA", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", null, "MEGA", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "PutIo", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", null, "PutIo", null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "https", null, "SugarSync", 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "BOX", null, null, 3001);
        			UpgradeUtilities.removeServiceElement(policy, "Other File Sharing", "Dropbox", null, null, 3001);
        			
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "GoogleDrive", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "SkyDrive", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Ubuntuone", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Kindle", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "SkyDrive", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "UbuntuoneStreaming", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "https", null, "opendrive-zone", 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "opendriveHttp", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "opendrive", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "SpiderOakHive", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Crashplan", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Mozy", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Carbonite", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Cubby", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "MEGA", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "MEGA", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "PutIo", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "PutIo", null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "https", null, "SugarSync", 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "BOX", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Dropbox", null, null, 3001);       		
        					
        			// Mobile Messaging is deleted, and the two TextPlusInternational elements are
        			// then added to Other Instant Messaging.
        			UpgradeUtilities.safeDeleteService(policy, "Mobile Messaging");
        			UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "TextPlusInternational", null, null, 3001);
        			UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", null, "TextPlusInternationalshare", null, 3001);
        			// TuneIn, removed from "Audio and Video over HTTP" earlier, is added back to
        			// Audio in both shapes.
        			UpgradeUtilities.addServiceElement(policy, "Audio", null, "TuneIn", null, 3001);
        			// Only this last call is assigned to success, so the method's return value
        			// reports whether this one add succeeded.
        			success = UpgradeUtilities.addServiceElement(policy, "Audio", "TuneIn", null, null, 3001);
        		}
        		catch (Exception e)
        		{
        			// Reached on any exception from the restructuring; the collected errors are
        			// reported and cleared, then ApplyException stops the upgrade.
        			Notification notify = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
        			notify.setUserData(policy);
        			Engage.fireNotification(notify);
        			UpgradeUtilities.clearErrorMessages();
        			throw new ApplyException("Cannot upgrade Default Policy");
        		}
        	}
        }
        return success;
	}
	
	/**
	 * Upgrades a non-default policy: runs the previous step if needed, tries RemoveDSS when that
	 * step did not run here, then applies the common changes. Failures in the common part are
	 * reported through a notification rather than thrown. Its result is true when the marker was
	 * already present or the common part threw, and otherwise whatever commonUpgradePolicy
	 * returned.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException
	{
		boolean success = true;
		int failed = 0;
		// Set only when prevUpgradeApi.upgradePolicy returns normally inside this call; it decides
		// whether RemoveDSS is tried below.
		boolean prevUpgraded = false;
        
		// An exception from the previous step is dropped, and prevUpgraded then stays false.
		try {       		
    		// upgrade through the previous version first, if it was not applied yet
    		if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
    		{
    			prevUpgradeApi.upgradePolicy(policy);
    			prevUpgraded = true;
    		}
    	} catch (Exception e) {
    	}
        
		try {        
			// RemoveDSS is tried only when the previous step did not run in this call, either
			// because its marker was already present or because it threw.
			if (prevUpgraded == false)        
			{
				// A true result means something was removed, and only then is the user warned; a
				// false result does nothing.
				if(UpgradeUtilities.RemoveDSS(policy))
				{
					logCat.info("upgradePolicy 500", new Exception());
					// After the stack of the call site is logged, the removal is reported as a
					// warning notification.
					Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
				}
			}
		} catch (ItemNotFoundException e) {
			
		} catch (Exception e) {
			// An ItemNotFoundException from RemoveDSS is ignored. Any other exception is logged
			// and reported with UpgradeUtilities' last error message, and the upgrade then goes on
			// to the common changes below.
			logCat.info("upgradePolicy 500", new Exception());
			Notification notify = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up."
					+ " If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely."
					+ " Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(),
					(byte) 1, (byte) 2, (byte) 0);
			Engage.fireNotification(notify);
		}

		// Read after the previous step and RemoveDSS, so any marker the previous step wrote is
		// seen here.
		String upgradeVersion = policy.getUpgradeVersion();
    	if(!upgradeVersion.contains(getVersion()))
    	{
    		try
    		{
    			// The marker is written before the changes run, so a failed common upgrade still
    			// leaves ";5.0.0" recorded on the policy.
    			policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
    			success = commonUpgradePolicy(policy);
    		}
    		catch (Exception e)
    		{
    			// Unlike upgradeDefaultPolicy, this catch reports the errors and clears them but
    			// throws nothing, so the method returns the success value set before the call.
    			Notification notify = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
    			notify.setUserData(policy);
    			Engage.fireNotification(notify);
    			UpgradeUtilities.clearErrorMessages();
    		}
    	}
    	if (failed != 0)
    	{
    		Notification notify = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			notify.setUserData(policy);
			Engage.fireNotification(notify);
			UpgradeUtilities.clearErrorMessages();
    	}
    	return success;
	}
	
	/**
	 * Makes no SCE changes for this version and returns true for any session and policy.
	 */
	public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException
	{
		String[] names = new String[0];
		Object[] values = new Object[0]; 
		return true;
	}
	
	/**
	 * Returns the marker ";5.0.0". The ";" separates it from earlier markers when it is appended
	 * to the upgrade-version string, so a string "X" becomes "X;5.0.0".
	 */
	public String getVersion()
	{
		return ";" + version;
	}
	
	/**
	 * Gives the text that describes this step. Versions without "PP" get the fixed message.
	 * Otherwise UpgradeUtilities is put into description-only mode, commonUpgradePolicy runs with
	 * a null policy, and the collected full description is read back.
	 */
	public String getDescription()
	{
		// With version "5.0.0", getVersion gives ";5.0.0", which contains no "PP", so this branch
		// returns the fixed text.
		if(!getVersion().contains("PP"))
		{
			return "This is an FCS version, changes are detailed in release notes.";
		}
		// The previous step's description is fetched first, so its own description pass runs
		// before this one sets the mode and version.
		String description = prevUpgradeApi.getDescription();    	
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try
		{
			// A null policy is passed; this depends on the description-only mode set just above,
			// and any exception is printed and then ignored.
			commonUpgradePolicy(null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		// The accumulated text is read from the shared UpgradeUtilities.upgradeDescription,
		// replacing the value obtained from the previous step.
		description = UpgradeUtilities.upgradeDescription.getFullDescription();
		return description;
	}
	
	/**
	 * Applies the protocol changes that both default and non-default policies receive. Each step,
	 * or each group of dependent steps, has its own try, so one failure does not stop the others.
	 * If any failed, an Exception is thrown after all have run; otherwise the method returns the
	 * result of the last call that completed normally.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{
		boolean success = true;
		int failed = 0;
		// On failure only failed is set: for example, if this rename throws and everything else
		// succeeds, every later step still runs and the method throws at the end.
		try { success = UpgradeUtilities.safeRenameProtocol (policy, "SSL", "SSL Tunnel"); } catch (Exception e) { failed = 1; }
		try { success = UpgradeUtilities.renameService(policy, "Anonimity Networks", "Anonymity Networks"); } catch (Exception e) { failed = 1; }
		
		
		{
			try 
			{
				// Protocol id 1342 is created before it is named as the new protocol of an element
				// and before the element is added to Other IM File Transfer; they share one try,
				// so a failed add skips the other two.
				success = UpgradeUtilities.addProtocol(policy, "WhatsApp File Transfer", 1342);
				success = UpgradeUtilities.changeProtocolOfElement(policy, "WhatsApp", "WhatsApp File Transfer", "WhatsApp Data Transfer");
				success = UpgradeUtilities.addServiceElement(policy, "Other IM File Transfer", "WhatsApp File Transfer",null, null, 3001);
			} catch (Exception e) { failed = 1; }
			try
			{
				// TuentiVideoChat is moved to Other VoIP only when the service now holding it is
				// "Other Social Sites"; any exception here, including one from the lookup, just
				// sets failed.
				if (UpgradeUtilities.findServiceByServiceElements(policy, "TuentiVideoChat", null, null, 3001).getName().equals("Other Social Sites"))
				{
					success = UpgradeUtilities.removeServiceElement(policy, "Other Social Sites", "TuentiVideoChat", null, null, 3001);
					success = UpgradeUtilities.addServiceElement(policy, "Other VoIP", "TuentiVideoChat", null, null, 3001);
				}
			} catch (Exception e) { failed = 1; }
		}
		

		// The TCP protocol is renamed to "Gmail VOIP" first, so the next block can point the UDP
		// and SSL elements at that name before protocols 1289 and 1160 are deleted by id.
		try { success = UpgradeUtilities.safeRenameProtocol	(policy, "Gmail VOIP TCP", "Gmail VOIP"); } catch (Exception e) { failed = 1; }
		try 
		{
			success = UpgradeUtilities.changeProtocolOfElement	(policy, "Gmail VOIP UDP", "Gmail VOIP", "Gmail VoIP-UDP");
			success = UpgradeUtilities.changeProtocolOfElement	(policy, "Gmail VOIP SSL", "Gmail VOIP", "Gmail VOIP SSL");
			// The deletes follow the element moves in the same try, so if a move throws, these
			// protocols are not deleted.
			success = UpgradeUtilities.safeDeleteProtocol		(policy, 1289);
			success = UpgradeUtilities.safeDeleteProtocol		(policy, 1160);
		} 
		catch (Exception e) { failed = 1; }
		
		// The same rename-then-merge order as for Gmail VOIP, for four video elements followed by
		// the deletion of four protocol ids.
		try { success = UpgradeUtilities.safeRenameProtocol	(policy, "Gmail Video TCP", "Gmail Video"); } catch (Exception e) { failed = 1; }
		try 
		{
			success = UpgradeUtilities.changeProtocolOfElement	(policy, "Gmail Video UDP", "Gmail Video", "Gmail Video UDP");
			success = UpgradeUtilities.changeProtocolOfElement	(policy, "Gmail Video SSL", "Gmail Video", "Gmail Video SSL");
			success = UpgradeUtilities.changeProtocolOfElement	(policy, "Temp Gmail Video TCP", "Gmail Video", "Temp Gmail Video TCP");
			success = UpgradeUtilities.changeProtocolOfElement	(policy, "Temp Gmail Video SSL", "Gmail Video", "Temp Gmail Video SSL");		
			success = UpgradeUtilities.safeDeleteProtocol	(policy, 1152);
			success = UpgradeUtilities.safeDeleteProtocol	(policy, 1153);
			success = UpgradeUtilities.safeDeleteProtocol	(policy, 1161);
			success = UpgradeUtilities.safeDeleteProtocol	(policy, 1162);
		} 
		catch (Exception e) { failed = 1; }
		
		// The signature names listed here are the element names given as the last argument of the
		// changeProtocolOfElement calls above, so these filters run after those elements have
		// moved under the merged protocol.
		try { success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Gmail Video", new String[] {"Gmail Video UDP", "Gmail Video SSL", "Temp Gmail Video TCP", "Temp Gmail Video SSL"}, 17); } catch (Exception e) { failed = 1; }
		try { success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Gmail VOIP",  new String[] {"Gmail VoIP-UDP", "Gmail VOIP SSL"}, 2); } catch (Exception e) { failed = 1; }

		
		// Turns any recorded step failure into one Exception; upgradeDefaultPolicy converts it to
		// ApplyException and upgradePolicy reports it in a notification.
		if (failed != 0)
			throw new Exception("Cannot upgrade common Policy");
		return success;
	}

}
