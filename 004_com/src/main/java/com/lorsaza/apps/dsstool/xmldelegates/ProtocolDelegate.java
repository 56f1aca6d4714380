package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build the XML for a Protocol, based on a Protocol Object.
 * 
 */
public class ProtocolDelegate extends ModelDelegate
        implements DOMConvertible {
    public static final String XML_ELEMENT_NAME = "Protocol";
    public static final String XML_SIGLIST_ELEMENT_NAME = "SignatureList";
    public static final String ISP2P_ATTRIBUTE_NAME = "isP2P";
    public static final String BUDDY_ATTRIBUTE_NAME = "buddyProtocol";
    public static final String FAMILIES_ATTRIBUTE_NAME = "protocolFamilies";
    /**
     * Equal to 7, the same value as ModelDelegate's default flags; the constructors here do not
     * pass it.
     */
    public static final int WRITE_FLAG = ModelDelegate.WRITE_DESCRIPTION + 
    										ModelDelegate.WRITE_ID +
    										ModelDelegate.WRITE_NAME;
    private Protocol protocol;

  	/**
  	 * Returns a list of protocols in the DOM. This method is here
  	 * to keep all the ProtocolW delegate code in one place 
  	 * 
  	 * @param parent Root to look for protocols in
  	 * @param context XmlConversionContext 
  	 * 
  	 * @return Collection of protocols
  	 */
  	public static ArrayList getListFromDOM(Element parent,
  			XmlConversionContext context) throws DOMConversionException {
        ArrayList protocols = new ArrayList();
  		// Searches every descendant, so the parent may be the collection element or any ancestor
  		// of it.
  		NodeList list = parent.getElementsByTagName(XML_ELEMENT_NAME);
  		for(int i=0; i<list.getLength(); i++) {
  			Element protElm = (Element) list.item(i);
  			protocols.add(
  				new ProtocolDelegate().getFromDOM(protElm, context));
  		}
  		
  		return protocols;
  	}
  	
    /**
     * Ctr to use when creating an  XML instance
     */
    public ProtocolDelegate(Protocol p) {
    	super(p);
        protocol = p;
    }

    /**
     * Ctr for use when looping thru XML. Set
     * the collection instance in getFrom...
     */
    public ProtocolDelegate() {
    }

    
    /**
     * This will return the DOM form of the protocol
     * including the attribs and the Signatures. Base
     * class stuff (like Name) is preformed by the 
     * ModelDelegate;
     * <br>
     * Signatures are returned via a SignatureDelegate
     * 
     * @param document Document used to create the elements
     * @param context XmlConversionContext
     * 
     * @return DOM model of the protocol.
     */
    public Element getAsDOM(Document document, XmlConversionContext context) 
    	throws DOMConversionException {
    	
    	// The base class writes Name, Id and Description first; the attributes and SignatureList
    	// follow.
    	Element protElm = super.getAsDOM(document, context);
    	
    	//	Attributes
    	setAttribute(protElm, 
    			BUDDY_ATTRIBUTE_NAME, 
    			protocol.getBuddy());
    	setAttribute(protElm, 
    			FAMILIES_ATTRIBUTE_NAME, 
    			protocol.getProtocolFamilies());
    	
    	//	Signature list
        //  Signatures (Loop)
        Element sigList = document.createElement(XML_SIGLIST_ELEMENT_NAME);
        
        for (Iterator sigs = protocol.getSignatures().iterator();
            sigs.hasNext();) {
            Signature sig = (Signature) sigs.next();

            SignatureDelegate delegate = 
            	new SignatureDelegate(sig);
            sigList.appendChild(
                    delegate.getAsDOM(document, context));
        }
        //	Add the sig list to the protocol
        protElm.appendChild(sigList);             
        
    	return protElm;
    }
    
    private void setAttribute(Element protElm, String attribute, 
    			String value) {
    	// Null or empty values are left out, and on reading an absent attribute leaves the
    	// protocol's own default in place.
    	if(value != null && value.length() != 0)
    			protElm.setAttribute(attribute, value);
	}

    /**
     * Create the Protocol from the XML. 
     * 
     *
     */
    public Object getFromDOM(Element element, XmlConversionContext context)
            throws DOMConversionException {

    	Name name = (Name) new NameDelegate().getFromParentDOM(element, context);
    	Id id = (Id) new IdDelegate().getFromParentDOM(element, context);
        Protocol protocol = new Protocol(name, id);

        //	There is no guaranteed child/element order
        //	plus not all fields are mandatory

        //	Now, look for attribs that may exist.
        
        //	Is P2P
        String isP2P = element.getAttribute(ISP2P_ATTRIBUTE_NAME);
        if (isP2P != null && isP2P.length() > 0) {
            protocol.setP2P(Boolean.valueOf(isP2P).booleanValue());
        }
        
        //	Buddy protocol
        String buddy = element.getAttribute(BUDDY_ATTRIBUTE_NAME);
        if(buddy != null && buddy.length() > 0) {
            protocol.setBuddy(buddy);
        }

        //	Families
        String families = element.getAttribute(FAMILIES_ATTRIBUTE_NAME);
        if(families != null && families.length() > 0) {
            protocol.setProtocolFamilies(families);
        }
        
        //	Description
        //	Convert from the name embedded in the element
        //	That is how XML is done
        Object description = new SimpleTextDelegate(XML_DESCRIPTION_TAG)
        	.getFromParentDOM(element, context);
        // Set even when it is null, which replaces any description the Protocol constructor may
        // have given.
        protocol.setDescription((String) description);
        
    	// If SignatureList is missing, sigsElm is null and the next call throws
    	// NullPointerException.
    	Element sigsElm = getFirstElementByName(element, 
    			XML_SIGLIST_ELEMENT_NAME);

    	// Only Signature elements under SignatureList are read, so signatures elsewhere in the
    	// protocol are ignored.
    	ArrayList signatures =
    		SignatureDelegate.getListFromParentDOM(sigsElm, context);
    	
    	for(Iterator iter = signatures.iterator(); iter.hasNext();) {
    		protocol.addSignature( (Signature) iter.next());
    	}
        
        return protocol;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xmldelegates.XMLDelegate#getElementTagName()
     */
    public String getElementTagName() {
        return XML_ELEMENT_NAME;
    }
}
