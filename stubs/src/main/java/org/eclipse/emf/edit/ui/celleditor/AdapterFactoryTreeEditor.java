// Stand-in for the EMF edit UI library's AdapterFactoryTreeEditor, which Maven Central does not
// serve: it keeps the tree it is made for and the adapter factory of the tree's items; the library's
// in-place label editing is not rebuilt.
package org.eclipse.emf.edit.ui.celleditor;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.swt.widgets.Tree;

public class AdapterFactoryTreeEditor {

    protected Tree tree;

    protected AdapterFactory adapterFactory;

    public AdapterFactoryTreeEditor(Tree tree, AdapterFactory adapterFactory) {
        this.tree = tree;
        this.adapterFactory = adapterFactory;
    }
}
