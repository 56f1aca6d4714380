// Stand-in for the EMF edit UI library's AdapterFactoryContentProvider, which Maven Central does not
// serve: a JFace content provider that asks the item providers of an adapter factory for the
// elements, children and parents, and refreshes its viewer when they report a change.
package org.eclipse.emf.edit.ui.provider;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.IViewerNotification;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class AdapterFactoryContentProvider implements ITreeContentProvider, INotifyChangedListener {

    protected AdapterFactory adapterFactory;

    protected Viewer viewer;

    public AdapterFactoryContentProvider(AdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
        if (adapterFactory instanceof IChangeNotifier) {
            ((IChangeNotifier) adapterFactory).addListener(this);
        }
    }

    public AdapterFactory getAdapterFactory() {
        return adapterFactory;
    }

    public Object[] getElements(Object object) {
        IStructuredItemContentProvider provider =
            (IStructuredItemContentProvider) adapterFactory.adapt(object, IStructuredItemContentProvider.class);
        return provider == null ? new Object[0] : provider.getElements(object).toArray();
    }

    public Object[] getChildren(Object object) {
        ITreeItemContentProvider provider =
            (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
        Collection children = provider == null ? null : provider.getChildren(object);
        return children == null ? new Object[0] : children.toArray();
    }

    public boolean hasChildren(Object object) {
        ITreeItemContentProvider provider =
            (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
        return provider != null && provider.hasChildren(object);
    }

    public Object getParent(Object object) {
        ITreeItemContentProvider provider =
            (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
        return provider == null ? null : provider.getParent(object);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.viewer = viewer;
    }

    /** Refreshes the viewer for a viewer notification, or the whole viewer for any other change. */
    public void notifyChanged(Notification notification) {
        if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
            return;
        }
        Control control = viewer.getControl();
        if (viewer instanceof StructuredViewer && notification instanceof IViewerNotification) {
            IViewerNotification vn = (IViewerNotification) notification;
            Object element = vn.getElement();
            StructuredViewer structuredViewer = (StructuredViewer) viewer;
            if (vn.isContentRefresh()) {
                if (element == null) {
                    structuredViewer.refresh(vn.isLabelUpdate());
                } else {
                    structuredViewer.refresh(element, vn.isLabelUpdate());
                }
            } else if (vn.isLabelUpdate() && element != null) {
                structuredViewer.update(element, null);
            }
        } else if (!control.isDisposed()) {
            viewer.refresh();
        }
    }

    public void dispose() {
        if (adapterFactory instanceof IChangeNotifier) {
            ((IChangeNotifier) adapterFactory).removeListener(this);
        }
        viewer = null;
    }
}
