/*
 * Keeps a policy's protocol families, treating a null family array on the policy as "use
 * defaults", and converts them to and from XML and the policy stream format. Defaults are rebuilt
 * on demand: the bundled family XML is parsed, every protocol whose elements carry a listed
 * signature is attached, and protocols from the dynamic signature script are folded in, either by
 * the families their info names or by the families of a buddy protocol. getProtocolFamilies caches
 * the resolved array in a field that fromStream clears after loading. setProtocolFamilies stores
 * null whenever the given array equals freshly built defaults. XML import first expands each
 * signatureset element, a regular expression over signature names, into plain signature elements.
 * Stream import branches on the formatter's version number, and some versions then add fixed
 * families and protocol-to-signature mappings through the static helpers.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class manages the protocolfamilies group, and provides methods to
 * get/set/export/import these settings.
 */
public class ProtocolFamiliesManager implements Formattable {

	/**
	 * Log4j category for missing families, protocols and signatures and for errors swallowed
	 * during stream import.
	 */
	private static final Category logcat = Category.getInstance(ProtocolFamiliesManager.class);

	/**
	 * Attribute holding the regular expression on signatureset elements and the signature name on
	 * the signature elements generated from them.
	 */
	public static final String XML_ATT_NAME = "name";
    /**
     * Tag of an element that stands for every classification signature whose whole name matches
     * its name attribute; expanded away during XML import.
     */
    public static final String XML_TAG_SIGNATURE_SET = "signatureset";
    public static final String SAPM_DETECTED_PROTOCOL_FAMILY = "SPAM Detected";

	/**
	 * Owner of the stored families; a null array on it means defaults are in use.
	 */
	Policy policy;
	/**
	 * Resolved families cached by getProtocolFamilies; only fromStream resets it to null, while
	 * restoreDefaults and setProtocolFamilies leave it as it is.
	 */
	ProtocolFamilyArray protocolFamilies;

	/**
	 * Family ids that addSignaturesToFamiliesFilter marks hidden; it marks every other id visible.
	 */
	private static final int BUNDLED_FAMILY_HIDDEN = 6;
	private static final int RTCP_FAMILY_HIDDEN = 8;
	private static final int SPAM_FAMILY_HIDDEN = 9;
	private static final int GENERIC_FAMILY_HIDDEN = 13;


	/**
	 * Ids of the families created by addProtocolFamilyFilterMapping and filled by
	 * addSignatureProtocolMapping.
	 */
	public static final int APPSTORES_FAMILYID = 20;
    public static final int WHATSAPP_FAMILYID = 21;
    public static final int IMESSAGE_FAMILYID = 22;
    public static final int VIDEOMONITORING_FAMILYID = 23;


	/**
	 * The manager reads and writes families only through the given policy.
	 */
	protected ProtocolFamiliesManager( Policy aPolicy ) {
		policy = aPolicy;
	}

	/**
	 * Nulling the policy's array is how defaults are recorded; isDefaults tests exactly this.
	 */
	public void restoreDefaults() {
		policy.setProtocolFamilies( null );
	}

	/**
	 * Builds a new default array on every call: parses the bundled XML, then attaches protocols by
	 * signature and by the dynamic signature script. An import failure of the bundled XML becomes
	 * an unchecked RuntimeException.
	 */
	public ProtocolFamilyArray getDefaultEngageSettings() {
		try {
			ProtocolFamilyArray families = fromXML( Engage.getDefaultProtocolFamilies() );
			classifyProtocolsBySignatureAssociation( families );
			addDssProtocolsToFamilies( families );
			return families;

		}catch( ImportExportException e ) {
			throw new RuntimeException( e );
		}
	}

	/**
	 * Associates protocols to protocol families based on the signatures
     * associated with protocol elements in the protocol
	 */
	protected void classifyProtocolsBySignatureAssociation( ProtocolFamilyArray families ) {
		// Maps each signature name to all families listing it, so a protocol element's signature
		// resolves to every family in one lookup.
		Map sigNameToFamily = getSignatureToFamilyMapping( families );
		Iterator pIter = policy.getProtocolList().getProtocols().iterator();
		while( pIter.hasNext() ){
			Protocol p = ( Protocol )pIter.next();
			Iterator peIter = p.getProtocolElements().iterator();
			while( peIter.hasNext() ){
				ProtocolElement pe = ( ProtocolElement )peIter.next();
				// Elements without a signature cannot tie the protocol to a family.
				if( pe.getSignature() == null )
					continue;

				String sigName = pe.getSignature().getName();
				List familyList = ( List )sigNameToFamily.get( sigName );
				// A protocol with several matching elements is passed to addProtocol once per
				// match; whether repeats collapse is decided by ProtocolFamily.
				if( familyList != null )
					addProtocolToFamilies( p, familyList );
			}
		}
	}

	/**
	 * Adds the Protocol object itself, unlike the name-based addProtocol calls elsewhere in this
	 * class.
	 */
	protected void addProtocolToFamilies( Protocol p, List families ) {
		Iterator fIter = families.iterator();
		while( fIter.hasNext() ){
			((ProtocolFamily)fIter.next()).addProtocol( p );
		}
	}

	/**
	 * Per-signature step that addSignatureNamesToFamilies repeats for each name.
	 */
	public void addSignatureToFamilies( String s, List families ) {
		Iterator fIter = families.iterator();
		while( fIter.hasNext() ){
			((ProtocolFamily)fIter.next()).addSignature( s );
		}
	}

	public ProtocolFamilyArray getProtocolFamilies() {

		// The cached array is returned even if the policy's stored families changed after it was
		// filled.
		if( protocolFamilies != null )
			return protocolFamilies;

		// Defaults are cached too but never written to the policy, so the policy's array stays
		// null.
		if( isDefaults() )
			return protocolFamilies = getDefaultEngageSettings();

		// The array returned by the policy gets the dynamic signature script protocols added
		// before it is cached.
		protocolFamilies = policy.getProtocolFamilies();
		addDssProtocolsToFamilies( protocolFamilies );


		return protocolFamilies;
	}

	/**
	 * Returns a new array holding the same family objects, so a change to one is seen through the
	 * full list too; a duplicate rejected by add becomes a RuntimeException.
	 */
	public ProtocolFamilyArray getNonHiddenProtocolFamilies() {
		ProtocolFamilyArray nonHiddenFamilies = new ProtocolFamilyArray();
		ProtocolFamilyArray allFamilies = getProtocolFamilies();
		Iterator familyIter = allFamilies.iterator();

		while (familyIter.hasNext()) {
			ProtocolFamily family = (ProtocolFamily) familyIter.next();

			try{
				if( !family.isHidden() )
					nonHiddenFamilies.add(family);
			}catch( DuplicateItemException e )
			{throw new RuntimeException( e );}

		}

		return nonHiddenFamilies;

	}
	public void setProtocolFamilies( ProtocolFamilyArray families ) {

        // Defaults are rebuilt from scratch for each call, so this comparison costs a full XML
        // parse, classification and script import.
        ProtocolFamilyArray defaults = getDefaultEngageSettings();

        // Equality is ProtocolFamilyArray.equals; an array equal to defaults is stored as null so
        // the policy keeps following defaults.
        if ( ! defaults.equals( families ) )
            policy.setProtocolFamilies( families );
        else
            restoreDefaults();
	}

	public String toXML() {
		return toXML( getProtocolFamilies() );
	}

	/**
	 * The array's own element becomes the document root, and the DOM is serialized into a string
	 * by a Transformer created without a stylesheet, which copies the tree unchanged.
	 */
	public String toXML( ProtocolFamilyArray families) {

		try {

			// Create DocumentBuilderFactory
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Create DocumentBuilder
			DocumentBuilder domBuilder = docBuilderFactory.newDocumentBuilder();
			// Create a new DOM Document to serialize
			Document doc = domBuilder.newDocument();

			doc.appendChild( families.toXML(doc) );

			StringWriter out = new StringWriter();

			writeXmlDoc( doc, out );

			return out.getBuffer().toString();

		} catch (ParserConfigurationException e) {

			throw new RuntimeException( "Failed to create XML parser.", e );

		}
	}

	/**
	 * Configuration and transform failures both surface as RuntimeException, so toXML throws no
	 * checked exception.
	 */
	private void writeXmlDoc( Document doc, StringWriter out ) {

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer serializer = null;

		try {
			serializer = transformerFactory.newTransformer();
		}catch( TransformerConfigurationException e) {
			throw new RuntimeException( e );
		}


		try {
			serializer.transform(
			    new DOMSource( doc ), new StreamResult(out));
		} catch (TransformerException e) {
			throw new RuntimeException( e );
		}
	}

    public ProtocolFamilyArray fromXML( String xml ) throws ImportExportException {
		// The bytes come from getBytes(), which uses the platform default charset.
		return fromXML ( new ByteArrayInputStream( xml.getBytes() ) );
	}

	public ProtocolFamilyArray fromXML( File in ) throws ImportExportException, IOException {
		// Opens the file stream here and hands it to the parser.
		return fromXML( new FileInputStream( in ) );
	}

    /**
     * Parser configuration failure is unchecked; I/O and parse errors become
     * ImportExportException.
     */
    public ProtocolFamilyArray fromXML( InputStream in )
            throws ImportExportException {

		try {
		    // Create DocumentBuilderFactory
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			docBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			docBuilderFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			docBuilderFactory.setExpandEntityReferences( false );
			// Create DocumentBuilder
			DocumentBuilder domBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = domBuilder.parse( in );

            // Parse the protocol family
			Element familiesElement = ( Element )doc.getFirstChild();

			// Resolve and expand signature sets
			expandSignaturesSets( doc, familiesElement );

			// Build the protocol families from the expanded element
			return new ProtocolFamilyArray().fromXML( familiesElement );

		}catch ( ParserConfigurationException e ){
			throw new RuntimeException( "Failed to create XML parser.", e );
		}catch ( IOException e ) {
			throw new ImportExportException( e );
		}catch( SAXException e ) {
			throw new ImportExportException( e );
		}

	}

    /**
     * Replaces each signatureset element at any depth under the root with one signature element
     * per matching signature name, appended to the set's parent. The count is read once and
     * item(0) is taken each time because the NodeList is live: removing a set drops it from the
     * list, so index 0 is always the next unprocessed set. Example: with two sets, pass one
     * handles the first and removes it, leaving the second at index 0 for pass two.
     */
    protected void expandSignaturesSets( Document doc, Element familiesElement ) {

		NodeList signatureSetElements = familiesElement.getElementsByTagName(
                XML_TAG_SIGNATURE_SET );

		int sigSetElementsLength = signatureSetElements.getLength();

		for (int i = 0; i < sigSetElementsLength; i++) {
			Element signatureSetElement = ( Element )signatureSetElements.item( 0 );
			Node protocolFamilyNode = signatureSetElement.getParentNode();

			String namePattern = signatureSetElement.getAttribute( XML_ATT_NAME );

			// A set that matches no signature adds nothing, but it is still removed below.
			List sigNames = matchSignatureNamePattern( namePattern );

            // Insert element by name pattern
			insertSignaturesToFamilyByNamePattern(
				doc, protocolFamilyNode, sigNames );

			// Remove signature set element
			protocolFamilyNode.removeChild( signatureSetElement );

		}
	}

	/**
	 * Appends in the order of the matched names, after the family's existing children.
	 */
	private void insertSignaturesToFamilyByNamePattern( Document doc,
			Node protocolFamilyNode, List sigNames ) {

		Iterator iter = sigNames.iterator();

		while( iter.hasNext() ) {
			String sigName = ( String )iter.next();
			Element sigElement = createSignatureDomElement( doc, sigName );
			protocolFamilyNode.appendChild( sigElement );
		}
	}

	/**
	 * Matches the whole name (Matcher.matches) against every signature in the policy's
	 * classification config; an invalid pattern throws PatternSyntaxException out of the import.
	 * Example: pattern "Video.*" matches "Video HD" but not "My Video", and "Video" alone matches
	 * neither because the whole name must fit.
	 */
	private List matchSignatureNamePattern( String namePattern ) {
		List matchResults = new ArrayList();
		Pattern p = Pattern.compile( namePattern );

		SignatureList signatureList = policy.getClassCfg().getSignatureList();

		Iterator iter = signatureList.getSignatures().iterator();
		while( iter.hasNext() ) {
			Signature sig = ( Signature )iter.next();
			String name = sig.getName();

			Matcher m = p.matcher( name );

			if ( m.matches() ) {
				matchResults.add( name );
			}
		}
		return matchResults;
	}

	/**
	 * Creates an unattached signature element with the name attribute set; the caller appends it.
	 */
	protected Element createSignatureDomElement( Document doc, String signatureName ) {

		Element sigElement = doc.createElement(
                "signature" );
        sigElement.setAttribute(
                XML_ATT_NAME, signatureName );

        return sigElement;
	}

	/**
	 * Returns the current families, cached or default, as a list.
	 */
	public List getFamiliesFilters() {
		return getProtocolFamilies().asList();
	}

	public Map getSignatureToFamilyMapping( ProtocolFamilyArray families ) {
		return getInverseMapping( families, false );
	}

	public Map getProtocolToFamilyMapping() {
		return getInverseMapping( getProtocolFamilies(), true );
	}

	/**
	 * @param doInverseProtocols True to map protocol names to their
	 * protocol families, false to map signature names to their
	 * protocol families.
	 */
	protected Map getInverseMapping( ProtocolFamilyArray families, boolean doInverseProtocols ) {
		Map objToFamily = new HashMap();
		Iterator iter = families.iterator();
		while( iter.hasNext() ) {
			ProtocolFamily family = ( ProtocolFamily )iter.next();
			Iterator objIter =
                    doInverseProtocols
                    ? family.getProtocolNames().iterator()
                            : family.getSignatureNames().iterator();
            while( objIter.hasNext() ){
                String name = ( String )objIter.next();
                List protocolFamiliesList = ( List )objToFamily.get( name );
                if(	protocolFamiliesList == null ){
                    protocolFamiliesList = new LinkedList();
                    objToFamily.put( name, protocolFamiliesList );
                }
                protocolFamiliesList.add( family );
            }
		}
		return objToFamily;
	}

	public void fromStream( BufferedReader in, Formatter f )
			throws ImportExportException {

		// Formats older than 25501 carry no flag, so they fall through to reading a full family
		// array.
		boolean isDefaults = false;

		// The isDefaults flag written by toStream is present from format 25502 on.
		if( ((XMLFormatter)f).getPqbFormat() >= 25502.0F )
			isDefaults = BasicObject.parseBooleanValue( in, f, "isDefaults" );

		// Format 25501 has the family section but no flag; the section is read into the current
		// array and the policy is then reset to defaults.
		if( ((XMLFormatter)f).getPqbFormat() == 25501.0F ) {
		    //Get the families and protocols in it
			getProtocolFamilies().fromStream( in, f );
		    isDefaults = true;

		}

		if ( isDefaults )
			restoreDefaults();
		else {
			// Read into a fresh array so the current families stay intact for the merge below.
			ProtocolFamilyArray families = new ProtocolFamilyArray();
			families.fromStream( in, f );

			// For formats 375001 through 410000 inclusive, each imported family also gets the
			// signature names of the current family with the same id. Any exception here is only
			// logged at debug level, and the merge stops at the family where it failed.
			if((((XMLFormatter)f).getPqbFormat() >= 375001.0F)&&(((XMLFormatter)f).getPqbFormat() <= 410000.0F))
			{
			try{
			  	if(families !=null)
						{
							for( Iterator i = families.iterator(); i.hasNext(); )
							{
								ProtocolFamily PQB_family_array =   (ProtocolFamily) i.next();
								// Looked up through the policy's manager, which returns its
								// cached, default or stored array.
								ProtocolFamily policy_family = policy.getProtocolFamiliesManager().getProtocolFamilies().getById(PQB_family_array.getId());
								if(policy_family!=null && policy_family.getSignatureNames()!=null){
								 Iterator i1 =policy_family.getSignatureNames().iterator();
								 while( i1.hasNext() )
	                                   {
									     String s = (String)i1.next();
									    PQB_family_array.addSignature(s);
								     }
								  }
                            }

						}

						}
						catch(Exception e) {
								logcat.debug("Exception :"+e);
						}
			}
			// Clearing the cache makes the next getProtocolFamilies reload from the policy and
			// reapply the script protocols.
			policy.setProtocolFamilies( families );
			protocolFamilies = null;
		}

		// Format 410000 also creates the four fixed families before mapping signatures into them;
		// errors are logged at debug level and swallowed, leaving any earlier additions in place.
		if( ((XMLFormatter)f).getPqbFormat() == 410000.0F) {
			//Now add both the family and signature protocol mapping
			try {
			addProtocolFamilyFilterMapping();
			addSignatureProtocolMapping();
			}catch (Exception e) {
				logcat.debug("Exception "+e);
		   }
		}
		// These formats get the signature mappings; for 410000 this is a second run after the
		// block above.
		if(((XMLFormatter)f).getPqbFormat() == 400000.0F || ((XMLFormatter)f).getPqbFormat() == 400001.0F|| ((XMLFormatter)f).getPqbFormat() == 410000.0F)
		{
		        try{
		        addSignatureProtocolMapping();
		        }
		        catch(Exception e)
		        {
		         logcat.debug("Exception "+e);
		        }
		}
	}

	/**
	 * Writes the isDefaults flag, then the families only when they are not defaults, which is the
	 * layout fromStream reads for format 25502 and later.
	 */
	public void toStream( PrintStream out, Formatter f ) {

		boolean isDefaults = isDefaults();

		BasicObject.formatValue( out, isDefaults(), "isDefaults" );

		if( ! isDefaults )
			getProtocolFamilies().toStream( out, f );
	}

	/**
	 * Adds fixed protocol and signature names to families by id, each through
	 * addSignaturesToFamiliesFilter. Return values are ignored, so an entry whose family id is
	 * missing is skipped after an info log. Each call ends with setProtocolFamilies, which
	 * rebuilds defaults for the comparison every time. Ids 2 and 17 are used as literals rather
	 * than through the named constants.
	 */
	public void addSignatureProtocolMapping() throws DuplicateItemException {
		String[] appstore_signatures = new String[]
                        {"Appstore Download", "Appstore Download-Unidirectional Client Request"};
		addSignaturesToFamiliesFilter(policy, "Appstore", appstore_signatures, APPSTORES_FAMILYID);
		String[] googleplay_signatures = new String[]
                        {"Google Play Download", "Google Play Download-Unidirectional Client Request"};
		addSignaturesToFamiliesFilter(policy, "Google Play AppsDownload", googleplay_signatures, APPSTORES_FAMILYID);
		String[] iMessage = new String[] {"Apple iMessage text non-established-ssl", "Apple iMessage text"};
		addSignaturesToFamiliesFilter(policy, "Apple iMessage count", iMessage, IMESSAGE_FAMILYID);
		String[] WhatsAppMsg = new String[] {"WhatsApp Message flow"};
		addSignaturesToFamiliesFilter(policy, "WhatsApp Message Count", WhatsAppMsg, WHATSAPP_FAMILYID);
		String[] dailyMotion = new String[] {"DailyMotionvideo"};
		addSignaturesToFamiliesFilter(policy, "DailyMotionHTTP", dailyMotion, VIDEOMONITORING_FAMILYID);
		String[] flashYouTubeHD = new String[] {"Flash YouTube HD", "Flash YouTube HD - Unidirectional Client Request", "Flash YouTube HQ", "Flash YouTube HQ Unidirectional Client Request"};
		addSignaturesToFamiliesFilter(policy, "Flash YouTube HD", flashYouTubeHD, VIDEOMONITORING_FAMILYID);
		String[] flashYouTubeNormal = new String[] {"Flash YouTube Normal", "Flash YouTube Normal - Unidirectional Client Request"};
		addSignaturesToFamiliesFilter(policy, "Flash YouTube Normal", flashYouTubeNormal, VIDEOMONITORING_FAMILYID);
		String[] flashYouTube = new String[] {"Flash YouTube", "Flash YouTube - Unidirectional Client Request"};
		addSignaturesToFamiliesFilter(policy, "Flash YouTube", flashYouTube, VIDEOMONITORING_FAMILYID);

		String[] tuMe = new String[]{"TuMe_UDP","TuMe_SSL"};
	    addSignaturesToFamiliesFilter(policy,"TuMe",tuMe,2);

	    String[] YahooVoiceVideo = new String[]{"Yahoo Voice and Video"};
	    addSignaturesToFamiliesFilter(policy,"Yahoo Voice and Video",YahooVoiceVideo,2);

	    String[] dailyMotionWebcamUpload = new String[] {"DailyMotionWebcamUpload"};
	    addSignaturesToFamiliesFilter(policy, "DailyMotion", dailyMotionWebcamUpload,17);

	    String[] commvoip = new String[]{"comm voice"};
	    addSignaturesToFamiliesFilter(policy,"comm",commvoip,2);
	    
	    String[] Mailruvoip_signatures = new String[]{"MailruVoiceVideo"};
	    addSignaturesToFamiliesFilter(policy,"MailruVoiceVideo",Mailruvoip_signatures, 2);

	    String[] GMailVoIPUDP = new String[]{"Gmail VoIP-UDP"};
	    addSignaturesToFamiliesFilter(policy,"Gmail VOIP UDP",GMailVoIPUDP,2);
	 
	    String[] NymGoVoip = new String[]{"NymGoCall"};
	    addSignaturesToFamiliesFilter(policy,"NymGo",NymGoVoip,2);
	    

	    String[] TuentiVideoChat = new String[] {"TuentiVideoChat"}; 
	    addSignaturesToFamiliesFilter(policy, "TuentiVideoChat", TuentiVideoChat, 2);
	    
		String[] SDTV = new String[] {"TV Stations"};
        addSignaturesToFamiliesFilter(policy, "SatelliteDirect", SDTV,17);
		
		String[] totalmovie = new String[] {"TotalMovie Http", "TotalMovie Http Unidirectional"};
		addSignaturesToFamiliesFilter(policy, "TotalMovie", totalmovie, 17);

		String[] IFONE = new String[] {"I_Fone_Data", "I_Fone_Control"};
		addSignaturesToFamiliesFilter(policy, "I_Fone", IFONE, 2);
		
		String[] FBVOIP = new String[] {"Facebook VoIP"};
		addSignaturesToFamiliesFilter(policy, "Facebook VoIP", FBVOIP, 2);

		String[] nowTV = new String[] {"NowTV Http", "NowTV Http Unidirectional"}; 
		addSignaturesToFamiliesFilter(policy, "NowTV", nowTV, 17);
		
		String[] Watchitooconf = new String[] {"WatchitooVideoConf"};
		addSignaturesToFamiliesFilter(policy, "Watchitoo", Watchitooconf, 2);
		
	    String[] Dial = new String[] {"Dial91"};
	    addSignaturesToFamiliesFilter(policy, "Dial91", Dial, 2);
	    
	    String[] Clipfish1 = new String[] {"Clipfish Video"};
        addSignaturesToFamiliesFilter(policy, "Clipfish", Clipfish1, 17);
        
        String[] StromMedia = new String[]{"StromMedia Video tcp", "StromMedia Video udp"};
	    addSignaturesToFamiliesFilter(policy,"StromMedia",StromMedia,17);
	    
        String[] cinepolisklic = new String[]{"CinepolisKlic Player"};
        addSignaturesToFamiliesFilter(policy,"CinepolisKlic",cinepolisklic,17);

        String[] dailyMotionHTTP = new String[] {"DailyMotionvideo"};
        addSignaturesToFamiliesFilter(policy, "DailyMotionHTTP", dailyMotionHTTP,17);
        
        String[] SocialCam1 = new String[] {"SocialCam"};
        addSignaturesToFamiliesFilter(policy, "SocialCam", SocialCam1, 17);

        String[] metacafe1 = new String[] {"Metacafe"};
        addSignaturesToFamiliesFilter(policy, "Metacafe", metacafe1, 17);

        String[] viddyvideo = new String[] {"Viddy"};
        addSignaturesToFamiliesFilter(policy, "Viddy", viddyvideo, 17);

        String[] qik = new String[] {"Qik-videochat","Qik-videomail"};
        addSignaturesToFamiliesFilter(policy, "QIK", qik ,17);
        
		String[] signTalkrayVoiceCall =  new String[] {"TalkrayVoiceCall"};
		addSignaturesToFamiliesFilter(policy, "TalkrayVoiceCall", signTalkrayVoiceCall, 2);   
		
		String[] Wechatvoice =  new String[] {"Wechat-Video Call over UDP"};
	 	addSignaturesToFamiliesFilter(policy, "Wechat", Wechatvoice, 2); 
	 	
	 	String[] QQandroid =  new String[] {"QQ_VIDEO"};
	 	addSignaturesToFamiliesFilter(policy, "QQ Voice", QQandroid, 2); 
	 	
	 	String[] LineVoice =  new String[] {"Line_Voice"};
	 	addSignaturesToFamiliesFilter(policy, "LineVoip", LineVoice, 2);
	    
	 	String[] Icqvoip =  new String[] {"Icq Voice and Video"};
	 	addSignaturesToFamiliesFilter(policy, "Icq Voice and Video", Icqvoip, 2);
		
	}

	/**
	 * Appends a new visible family with the given name and id to the current array, then stores
	 * the array through setProtocolFamilies; a DuplicateItemException from add propagates before
	 * anything is stored.
	 */
	public static void addFamilyFilter(Policy policy, String familyNames, int id ) throws DuplicateItemException {
		ProtocolFamilyArray protocolFamilyArray = policy.getProtocolFamiliesManager().getProtocolFamilies();
	    ProtocolFamily protocolFamily = new ProtocolFamily();
	    protocolFamily.setName(familyNames);
	    protocolFamily.setHidden(false);
	    protocolFamily.setId(id);
	    protocolFamilyArray.add(protocolFamily);
	    policy.getProtocolFamiliesManager().setProtocolFamilies(protocolFamilyArray);
	}
	/**
	 * Missing protocols or signatures are only logged at info level. The names are still
	 * added by string, so they take effect once the objects exist. A missing family is logged
	 * and the call returns false.
	 */
	public static boolean addSignaturesToFamiliesFilter(Policy policy, String protocolName, String[] signatureNames, int id ) throws DuplicateItemException {
		// Works on the array of the policy's manager, which may be the cached or default one.
		ProtocolFamilyArray protocolFamilyArray = policy.getProtocolFamiliesManager().getProtocolFamilies();
	    //find the family
	    ProtocolFamily protocolFamily = protocolFamilyArray.getById(id);
	    if(protocolFamily == null) {
	        logcat.info("ProtocolFamily id "+id +" does not exists");
	        return false;
	    }

        //add protocol
	    ProtocolList protocolList = policy.getProtocolList();
	    protocolList.getProtocols();

	    NamedObject protocol = protocolList.findByName(protocolName);
	    if(protocol == null)
	        logcat.info("Protocol named "+protocolName +" does not exists");
	    protocolFamily.addProtocol(protocolName);
	    //start adding the signatures

	    for(int i =0;i< signatureNames.length;i++)
	    {
	    	//add the signature names
	    	NamedObject signature = policy.getClassificationCfg().getSignatureList().findByName(signatureNames[i]);
	    	if(signature == null)
	    		logcat.info("Signature named "+signatureNames[i] +" does not exists");
	    	protocolFamily.addSignature(signatureNames[i]);
		}
	    // if the id is one of the hidden ones

		if(id == BUNDLED_FAMILY_HIDDEN || id == RTCP_FAMILY_HIDDEN || id == SPAM_FAMILY_HIDDEN || id == GENERIC_FAMILY_HIDDEN)
		{
		    // Only the four hidden-family ids end up hidden; the else branch makes every other
		    // family visible, overwriting its earlier state.
		    protocolFamily.setHidden(true);
		}
		else
		    protocolFamily.setHidden(false);

	// Storing through setProtocolFamilies means an array equal to defaults is recorded as null.
	policy.getProtocolFamiliesManager().setProtocolFamilies(protocolFamilyArray);
	return true;
	}

	/**
	 * Adds the four fixed families by id in turn; if add rejects one as a duplicate, the
	 * DuplicateItemException stops the remaining additions.
	 */
	public void addProtocolFamilyFilterMapping() throws DuplicateItemException
	{
	    addFamilyFilter(policy, "Appstores", APPSTORES_FAMILYID );

	    addFamilyFilter(policy, "iMessage", IMESSAGE_FAMILYID );

	    addFamilyFilter(policy, "WhatsApp", WHATSAPP_FAMILYID );

	    addFamilyFilter(policy, "VideoMonitoring", VIDEOMONITORING_FAMILYID );

	}

	/**
	 * Attaches each protocol the DssImporter reports as new to families, both by the family names
	 * in its dynamic signature info and by the families of its buddy protocol, and adds the info's
	 * signature names as well. The protocol-to-family map is built once before the loop, so
	 * protocols added here never act as buddies for later ones. Each new protocol needs a matching
	 * info, because the lookup result is used directly.
	 */
	protected void addDssProtocolsToFamilies( ProtocolFamilyArray families ) {
		List sigInfos;
		try {
			sigInfos = policy.getDynamicSignatureScript().getSignatureInfos();
		}catch( ImportExportException e ) {
			throw new RuntimeException( e );
		}
		Map protocolToFamily = getInverseMapping( families, true );

		DssImporter importer = new DssImporter( policy );
		Iterator newProtocolsIter = importer.getNewProtocols().iterator();
		while( newProtocolsIter.hasNext() ) {
			Protocol p = ( Protocol )newProtocolsIter.next();

			DynamicSignatureInfo sigInfo = findByProtocolName( sigInfos, p );

			addProtocolToFamiliesByProperty( families, p, sigInfo );

			addProtocolToFamilyByBuddy( protocolToFamily, p, sigInfo );
		}

	}

	/**
	 * Unknown family names are logged as warnings and skipped; a found family gets the protocol by
	 * name plus all of the info's signatures.
	 */
	private void addProtocolToFamiliesByProperty( ProtocolFamilyArray families,
            Protocol p, DynamicSignatureInfo sigInfo ) {

		Iterator fNameIter = sigInfo.getProtocolFamilyNames().iterator();
		while( fNameIter.hasNext() ){
			String fName = ( String )fNameIter.next();
			ProtocolFamily family = families.getByName( fName );
			if( family != null ) {
				family.addProtocol( p.getName() );
				addSignatureNamesToFamilies(
						sigInfo.getSignatureNames(), Collections.singletonList( family ) );
			}else {
				logcat.warn( "Protocl Family "+fName+" not found." );
			}
		}
	}

	/**
	 * Buddy families receive the Protocol object and the info's signatures; a buddy that belongs
	 * to no family adds nothing.
	 */
	private void addProtocolToFamilyByBuddy( Map protocolToFamily, Protocol p, DynamicSignatureInfo sigInfo ) {
		String buddyName = sigInfo.getBuddyProtocolName();
		List buddyFamilies = ( List )protocolToFamily.get( buddyName );
		if( buddyFamilies != null && !buddyFamilies.isEmpty() ) {
			addProtocolToFamilies( p, buddyFamilies );
			addSignatureNamesToFamilies( sigInfo.getSignatureNames(), buddyFamilies );
		}
	}

	private void addSignatureNamesToFamilies( List sigNames, List families ) {
		Iterator iter = sigNames.iterator();
		while( iter.hasNext() ) {
			addSignatureToFamilies( ( String )iter.next(), families );
		}
	}

	/**
	 * Linear scan that returns the first info whose protocol name equals p's name, or null when
	 * none does.
	 */
	private DynamicSignatureInfo findByProtocolName( List infos, Protocol p ) {
		Iterator iter = infos.iterator();
		while( iter.hasNext() ) {
			DynamicSignatureInfo info = ( DynamicSignatureInfo )iter.next();
			if( info.getProtocolName().equals( p.getName() ) ) {
				return info;
			}
		}
		return null;
	}

	/**
	 * True exactly when the policy holds no family array.
	 */
	public boolean isDefaults() {
		if ( policy.getProtocolFamilies() == null )
			return true;
		return false;
	}

	//get a list of service names for a given protocol family
	public String[] getServicesNamesByProtocolFamily( String familyName ){
		ProtocolFamily protocolFamily =
			getProtocolFamilies().getByName( familyName );

		if( protocolFamily == null )
			return new String[0];

		HashSet retServices = new HashSet();

		//loop over all services and check if they contain any of the procols in the filters
		Iterator sIter = policy.getServiceList().iterator();
		List pNames = protocolFamily.getProtocolNames();
		while( sIter.hasNext() ){
			// if the service has a protocol element that belongs to (contains) a protocol in the filter
			// then this service should be added
			Service s = (Service)sIter.next();
			if(s.getServiceElements() == null ) continue;

			Iterator seIter = s.getServiceElements().iterator();
			while( seIter.hasNext() ){
				ServiceElement se = (ServiceElement)seIter.next();
				Protocol p = se.getProtocol();
				if( p == null )
					continue;

				String protocolName = p.getName();
				if( pNames.contains( protocolName ) ){
					retServices.add( s.getName() );
					break;
				}
			}
		}

		return (String[])retServices.toArray( new String[retServices.size()] );

	}

}
