package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.ModelUtils;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class that handles conversion of  ProtocolCollection to DOM
 * and back.
 * 
 */
public class ProtocolCollectionDelegate extends ModelDelegate
        implements DOMConvertible {
    /**
     * An instance field, unlike the static constants of the sibling delegates, so it can only be
     * reached through an object.
     */
    public final String XML_ELEMENT_NAME = "ProtocolList";
    private ProtocolCollection protocols;

    
    /**
     * @param protocols
     */
    public ProtocolCollectionDelegate(ProtocolCollection protocols) {
        // Flags 0 mean no Name, Id or Description is written; since getAsDOM is overridden the
        // flags are not consulted here anyway.
        super(protocols, 0);        // no writing base attribs
        this.protocols = protocols;
    }

    /**
     * Ctr for use when looping thru XML. Set
     * the collection instance in getFrom...
     */
    public ProtocolCollectionDelegate() {
    }

    /**
     * Returns the ProtocolCollection as DOM. Currently the Name, Id
     * and description fields are not handled.
     * 
     * @param doc Document used to create the elements
     * @param context XmlConversionContext
     * @return DOM of ProtocolCollection
     */
    public Element getAsDOM(Document doc, XmlConversionContext context) 
    	throws DOMConversionException {


        Element listElm = doc.createElement(XML_ELEMENT_NAME);

        for (Iterator iter = protocols.iterator(); iter.hasNext();) {
            Protocol p = (Protocol) iter.next();
            listElm.appendChild(new ProtocolDelegate(p).getAsDOM(doc, context));
        }

        return listElm;
    }

    /**
     * Create the ProtocolCollection from the DOM. Will
     * construct and fill the collection.
     * 
     * @param selfElement collection
     * @param context XmlConversionContext
     * 
     * @return ProtocolCollection built from the Element
     */
    public Object getFromDOM(Element selfElement, XmlConversionContext context)
    	throws DOMConversionException {
        // The collection read back always gets the name "default" and id 1, because the written
        // XML carries neither.
        ProtocolCollection collection
            = new ProtocolCollection(new Name("default"),
            						 new Id(1));

        // getElementsByTagName searches all descendants, so Protocol elements nested at any depth
        // are collected in document order.
        ArrayList protocols = ProtocolDelegate.getListFromDOM(selfElement,
                context);

		//	Add each protocol we came accross
        for (Iterator iter = protocols.iterator(); iter.hasNext();) {
            collection.add((Protocol) iter.next());

        }

        //	Now, assign signature id as we need it
        assignSignatureId(collection);

        return collection;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xmldelegates.XMLDelegate#getElementTagName()
     */
    public String getElementTagName() {
        return XML_ELEMENT_NAME;
    }

    /**
     * ProtocolCollections can contain protocols and signatures
     * that have yet to get assigned unique Ids. The ids will
     * have been set to 0 in these cases. This will go thru the
     * signatures, determine what ids are unused and assign
     * ids to the signatures of each protocol whose first
     * signature has id 0. Other protocols are left untouched.
     * 
     * @param collection ProtocolCollection to scan and update.
     */
    protected void assignSignatureId(ProtocolCollection collection) {
        // Get all the signatures
        List signatures = new ArrayList();

        for (Iterator pIter = collection.getProtocols().iterator();
                pIter.hasNext();) {
            Protocol p = (Protocol) pIter.next();

            // Every signature is gathered, including unassigned ones with id 0, so that all taken
            // ids are known before any free one is chosen.
            signatures.addAll(p.getSignatures());
        }

        Iterator pIter = collection.getProtocols().iterator();

        // Unused ids within the signature id range
        Iterator idIter = ModelUtils.getAvailableIndexes(signatures,
                201392128, 201392383);
        int unsetId = Integer.parseInt(IdDelegate.DEFAULT_VALUE);

        while (pIter.hasNext()) {
            Protocol p = (Protocol) pIter.next();
            List protocolSigs = p.getSignatures();

            // Only the first signature is tested, so one protocol with mixed set and unset ids is
            // either renumbered whole or left as it is.
            if (!protocolSigs.isEmpty()
                    && (((Signature) protocolSigs.get(0)).getId().getIntValue()
                    == unsetId)) {
                // All protocols share one idIter, so ids handed to one protocol are never reused
                // by another.
                assignSignatureId(protocolSigs, idIter);
            }
        }
    }

    /**
     * Assign an ID to each signature in the list. Signatures
     * sharing a name get the same id.
     * 
     * @param signatures List of signatures to assign unique id values to
     * @param idIter iterator of valid ids
     */
    protected void assignSignatureId(List signatures, Iterator idIter) {
        Iterator sigIter = signatures.iterator();
        // The map is local to one protocol, so equal names in different protocols get different
        // ids; lookup relies on Name equals and hashCode.
        HashMap nameToId = new HashMap();

        //	Go thru all the signatures, reusing the id already
        //	allocated for a name or taking the next free one
        while (sigIter.hasNext()) {
            Signature sig = (Signature) sigIter.next();
            Name sigName = sig.getName();

            if (nameToId.containsKey(sigName)) {
                sig.setId((Id) nameToId.get(sigName));

                // A repeated name reuses the same Id object instead of taking another id.
                continue;
            }

            // else, its a sig that needs an ID
            Id id = new Id(((Integer) idIter.next()).intValue());

            sig.setId(id);

            nameToId.put(sigName, id);
        }
    }
}
