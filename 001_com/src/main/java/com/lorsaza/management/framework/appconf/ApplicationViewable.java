package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ApplicationViewable extends ApplicationVariable {

    private static final long serialVersionUID = 8145625756709251828L;

    /**
     * Construct a new ApplicationViewable object from the supplied XML document node.
     * 
     * @param root the root ApplicationGroupConfiguration object
     * @param viewable the xml document node describing this viewable
     */

    public ApplicationViewable(ApplicationGroupConfiguration root, Node viewable) {
        super(root, viewable);
    }

    /**
     * Chooses the subclass from the first basic_type name; any type other than string or boolean
     * becomes an IntegerViewable.
     */
    public static ApplicationViewable createApplicationViewable(ApplicationGroupConfiguration root, Node viewables)
    {
        //  viewable type
        String typeName = null;
        Element tmp = null ;
 
        tmp = (Element) ((Element) viewables).getElementsByTagName(CompilerConstants.XMLNodeNames_BASIC_TYPE_NODE_NAME).item(0);
        typeName = tmp.getAttribute(CompilerConstants.XMLNodeNames_NAME_ATTRIBUTE_NAME);
        
        // this code simply decides which kind of viewable to create
        if(typeName.equals( CompilerConstants.SystemPackageSymbolTable_STRING_TYPE_NAME ) )
        {
            return new StringViewable(root, viewables);
        } else if(typeName.equals( CompilerConstants.SystemPackageSymbolTable_BOOLEAN_TYPE_NAME ) ) {
            return new BooleanViewable(root, viewables);
        } else {
            return new IntegerViewable(root, viewables);
         }

    }

  	/**
	 * compares the two elements of this class
	 * 
	 * @param obj
	 *            the object to compare
	 */

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ApplicationViewable))
            return false;

        if (!super.equals(obj))
            return false;

        return true;
    }	    
}
