package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureFactory;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLDelegate for handling a Signature.
 *
 */
public class SignatureDelegate extends ModelDelegate
        implements DOMConvertible {
    public static final String XML_ELEMENT_NAME = "Signature";
    public static final String QUICK_XML_ELEMENT_NAME = "QuickCheckPattern";
    public static final String DEEP_XML_ELEMENT_NAME = "DeepInspectionClause";
    public static final String AGING_XML_ATTR = "agingTime";
    private Signature signature;

    public SignatureDelegate(Signature s) {
    	super(s);
		signature = s;
    }

    /**
     * Empty ctr for creating instance with info from XML
     */
    public SignatureDelegate() {
    }

    /**
     * Returns all signatures found within another XML Element.
     * 
     * @param parent Element to search
     * @param context XmlConversionContext
     * 
     * @return Collection of Signatures found
     */
    public static ArrayList getListFromParentDOM(Element parent,
            XmlConversionContext context)
            throws DOMConversionException {
        ArrayList signatures = new ArrayList();
        // A deep search, so any Signature element nested within parent is returned in document
        // order.
        NodeList list = parent.getElementsByTagName(XML_ELEMENT_NAME);
        for (int i = 0; i < list.getLength(); i++) {
            Element sigElement = (Element) list.item(i);
            signatures.add(new SignatureDelegate().getFromDOM(sigElement,
                    context));
        }
        return signatures;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xmldelegates.XMLDelegate#getElementTagName()
     */
    public String getElementTagName() {
        return XML_ELEMENT_NAME;
    }

    /**
     * Converts a Signature into XML Element 
     * 
     * @param document Document used to create the elements
     * @param context XmlConversionContext 
     */
    public Element getAsDOM(Document document, XmlConversionContext context)
            throws DOMConversionException {

        Element sigElm = super.getAsDOM(document, context);

        //	Attribs
        sigElm.setAttribute("type",
                signature.getType().getName());
        
        // The aging attribute is written only when it differs from the default, and on reading the
        // Signature keeps its default when the attribute is absent.
        if(signature.getAgingTime() != Signature.DEFAULT_AGING_TIME) {
        	sigElm.setAttribute(AGING_XML_ATTR, 
        			"" + signature.getAgingTime());
        }

        // 	Quick inspection
        ClauseCond quick = signature.getQuickInspectionCond();
        sigElm.appendChild(
                new ConditionDelegate(quick, QUICK_XML_ELEMENT_NAME)
                .getAsDOM(document,
                        context));
        
        //	Deep Inspection
        ClauseCond deep = signature.getDeepInspectionCond();
        sigElm.appendChild(
                new ConditionDelegate(deep, DEEP_XML_ELEMENT_NAME)
                .getAsDOM(document,
                        context));
     
        return sigElm;
    }


    /**
     * Converts from Signature XML into an  instance.
     * 
     * @param selfElement Signature to read from
     * @param context XmlConversionContext 
     */
    public Object getFromDOM(Element selfElement, XmlConversionContext context)
    		throws DOMConversionException {

        //	Name
        Name name = (Name) new NameDelegate().getFromParentDOM(selfElement,
                context);

        //	ID
        Id id = (Id) new IdDelegate().getFromParentDOM(selfElement, context);

        //	Type
        String typeName = selfElement.getAttribute("type");
        // The type attribute chooses the concrete Signature; a missing attribute passes an empty
        // string to the factory.
        Signature sig = SignatureFactory.newInstance(typeName, id, name);

        //	Aging
        String aging = selfElement.getAttribute(AGING_XML_ATTR);
        if(aging != null && aging.length() > 0) {
        	// Non-numeric text throws NumberFormatException, which is not wrapped in
        	// DOMConversionException.
        	sig.setAgingTime(Integer.parseInt(aging));
        }
        
        //	Description
        //	Convert from the name embedded in the element
        //	That is how XML is done
        Object description = new SimpleTextDelegate(XML_DESCRIPTION_TAG)
        	.getFromParentDOM(selfElement, context);
        sig.setDescription((String) description);
        
        //	Quick cond
        ConditionDelegate delegate = new ConditionDelegate(
                ClauseCond.class, QUICK_XML_ELEMENT_NAME);
        
        ClauseCond quickFromDOM = (ClauseCond) delegate.getFromParentDOM(selfElement, 
                        context);
        // The quick condition is read fully before being handed to the Signature, which applies it
        // as a whole through updateAllQuickCond.
        sig.updateAllQuickCond(quickFromDOM);
        
        //	Deep Cond
        delegate = new ConditionDelegate(ClauseCond.class, 
        		DEEP_XML_ELEMENT_NAME);
        ClauseCond deepFromDOM = (ClauseCond) delegate.getFromParentDOM(selfElement, 
                        context);
        // The deep condition is instead copied into the Signature's existing deep condition rather
        // than replacing it.
        ClauseCond.fill(deepFromDOM, sig.getDeepInspectionCond());

        return sig;
    }

}
