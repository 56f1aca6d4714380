package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.Model;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a DOMConvertible that handles common 
 * elements of a Model.
 * 
 * This includes Name, Id and Description
 */
public abstract class ModelDelegate extends XMLDelegate implements DOMConvertible {
    public static final String XML_DESCRIPTION_TAG = "Description";
    
    /**
     * Bit flags combined by addition or OR; each must stay a distinct power of two for the mask
     * tests in getAsDOM to work.
     */
    public static int WRITE_NAME = 1;
    public static int WRITE_ID = 2;
    public static int WRITE_DESCRIPTION = 4;
    
    private Model model;
    /**
     * The default is 7, meaning Name, Id and Description are all written.
     */
    private int writeFlags = WRITE_NAME + WRITE_ID + WRITE_DESCRIPTION;
    
    public ModelDelegate(Model model) {
        this.model = model;
    }

    public ModelDelegate(Model model, int writeFlags) {
        this.model = model;
        this.writeFlags = writeFlags;
    }

    /**
     * Empty ctr for reading
     *
     */
    public ModelDelegate() {
    }

    /**
     * Returns the model as dom, with Name, Id and
     * Descrip where applicable.
     * 
     * Note that the Name is created via the Name delegator
     * so this class is useless for writing Collections.
     *
     */
    public Element getAsDOM(Document document, XmlConversionContext context)
            throws DOMConversionException {

        Element element = document.createElement(getElementTagName());

        // The children are appended in the order Name, Id, Description, and subclasses append
        // their own content after these.
        if((writeFlags & WRITE_NAME) > 0) {
            element.appendChild(new NameDelegate(model.getName()).
                    getAsDOM(document,context));
        }
        
        if((writeFlags & WRITE_ID) > 0) {
            element.appendChild(new IdDelegate(model.getId()).
                    getAsDOM(document,context));
        }
        
        // An empty or null description writes no element, so reading gives null back rather than
        // an empty string.
        if((writeFlags & WRITE_DESCRIPTION) > 0 &&
                model.getDescription() != null &&
                model.getDescription().length() > 0) {
            element.appendChild(
            		new SimpleTextDelegate(XML_DESCRIPTION_TAG,
            				model.getDescription()).getAsDOM(document, context));
        }

        return element;
    }


    /**
     * Finds the first child element named by getElementTagName()
     * and converts it via getFromDOM().
     */
    public Object getFromParentDOM(Element parent, XmlConversionContext context)
            throws DOMConversionException {
        Element element = getFirstElementByName(parent,
                getElementTagName());
        // If no child matches, element is null and the subclass getFromDOM receives null.
        return getFromDOM(element, context);
    }

}
