/*
 * Wraps a PropertySheetPage's tree in a TreeViewer, so that callers can hand the page one property
 * source directly. createViewer must run first: it builds the page's control and wraps that tree,
 * then registers the viewer as the page's source provider. The page then resolves each selected
 * object through getPropertySource.
 */
package com.lorsaza.apps.console.policy;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class PropertiesViewer extends TreeViewer implements IPropertySourceProvider {
    private PropertySheetPage propertySheetPage;

    /**
     * The order matters: createControl must run before getControl can return the tree, and the
     * provider is set only once the viewer exists.
     */
    public static PropertiesViewer createViewer(Composite parent) {
	    PropertySheetPage propertySheetPage = new PropertySheetPage();

	    propertySheetPage.createControl(parent);

	    Tree tree = (Tree)propertySheetPage.getControl();
	    PropertiesViewer propertiesViewer = new PropertiesViewer(propertySheetPage, tree);

	    propertySheetPage.setPropertySourceProvider(propertiesViewer);
	    return propertiesViewer;
    }

    private PropertiesViewer(PropertySheetPage page, Tree tree) {
	    super(tree);
	    this.propertySheetPage = page;
    }

    /**
     * The page calls this for each selected object; only objects that are already an
     * IPropertySource get properties, and any other object yields null.
     */
    public IPropertySource getPropertySource(Object object) {
        if (object instanceof IPropertySource)
			return (IPropertySource)object;
		else
			return null;
    }

    public void setPropertySource(IPropertySource propertySource) {
	    // Wraps the source in a one-element selection and passes null as the part, so the page
	    // shows that source's properties through the provider above.
	    StructuredSelection selection = new StructuredSelection(propertySource);
	    propertySheetPage.selectionChanged(null, selection);
    }

    public PropertySheetPage getPropertySheetPage() {
	    return propertySheetPage;
    }
}
