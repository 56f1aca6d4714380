/*
 * Supplies the tree's icon and caption for each node type. Icons come from plugin image
 * descriptors; each is created once, cached, and disposed together in dispose. Nodes of an
 * unlisted type throw from unknownElement.
 */
package com.lorsaza.apps.dsstool.treeviewer;

import com.lorsaza.apps.dsstool.DssToolPlugin;
import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.DeepInspectionCond;
import com.lorsaza.apps.dsstool.model.Model;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.Signature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/*
 * This class provides images and names to show for
 * each tree element
 * @see ILabelProvider, LabelProvider
 */
public class DynaSigTreeLabelProvider extends LabelProvider {
	
	/**
	 * Maps each image descriptor to the Image created from it; the images are owned here and freed
	 * in dispose.
	 */
	private Map imageCache = new HashMap(11);
	
	public DynaSigTreeLabelProvider() {
		super();
	}
		
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		if (element instanceof Protocol) 
			descriptor = DssToolPlugin.getImageDescriptor("protocol.gif");
		else if (element instanceof Signature) 
			descriptor = DssToolPlugin.getImageDescriptor("signature.gif");
		else if (element instanceof ProtocolCollection) 
			descriptor = DssToolPlugin.getImageDescriptor("list.gif");
		else if (element instanceof DeepInspectionCond)
			descriptor = DssToolPlugin.getImageDescriptor("condition.gif");
		else if (element instanceof ClauseCond)
			descriptor = DssToolPlugin.getImageDescriptor("clause.gif");
		else if (element instanceof DSScript)
			descriptor = DssToolPlugin.getImageDescriptor("script.gif");
		else throw unknownElement(element);
		
		// The first request for a descriptor creates the image, and later requests reuse it.
		Image image = (Image) imageCache.get(descriptor);
		if (image == null) {
			image = descriptor.createImage();
			imageCache.put(descriptor, image);
		}
		return image;
	}
	
	public String getText(Object element) {
		// Fixed captions are checked first; any other Model shows getName().toString(), so getText
		// accepts more types than the six getImage knows.
		if (element instanceof ProtocolCollection) 
			return "Protocol List";
		
		else if (element instanceof DeepInspectionCond) 
			return "Deep Inspection Condition";
		
		else if (element instanceof ClauseCond) 
			return "Deep Inspection Clause";
		
		else if (element instanceof Model)
			return ((Model)element).getName().toString();
		
		else throw unknownElement(element);
	}
	
	public void dispose() {
		for (Iterator i = imageCache.values().iterator(); i.hasNext();) 
			((Image) i.next()).dispose();
		// Clearing after disposal keeps a later getImage from handing back a disposed image.
		imageCache.clear();
	}
	
	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException(
			"Unknown type of element in tree of type " +
			element.getClass().getName());
	}
}
