// Stand-in for the EMF edit UI library's AdapterFactoryLabelProvider, which Maven Central does not
// serve: a JFace label provider that asks the item providers of an adapter factory for texts and
// images, and turns the images they give (URLs or image descriptors) into SWT images it keeps.
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AdapterFactoryLabelProvider extends LabelProvider implements ILabelProvider, ITableLabelProvider {

    protected AdapterFactory adapterFactory;

    private final Map images = new HashMap();

    /**
     * Unlike EMF's class, this stub does not listen to the adapter factory for changes, so viewers
     * never hear of label changes.
     */
    public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
    }

    public AdapterFactory getAdapterFactory() {
        return adapterFactory;
    }

    public String getText(Object object) {
        IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
        if (provider != null) {
            return provider.getText(object);
        }
        return object == null ? "" : object.toString();
    }

    public Image getImage(Object object) {
        IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
        // No item provider gives null here, where EMF gives a default image.
        return provider == null ? null : getImageFromObject(provider.getImage(object));
    }

    public String getColumnText(Object object, int columnIndex) {
        ITableItemLabelProvider provider =
            (ITableItemLabelProvider) adapterFactory.adapt(object, ITableItemLabelProvider.class);
        return provider != null ? provider.getColumnText(object, columnIndex) : getText(object);
    }

    public Image getColumnImage(Object object, int columnIndex) {
        ITableItemLabelProvider provider =
            (ITableItemLabelProvider) adapterFactory.adapt(object, ITableItemLabelProvider.class);
        return provider != null ? getImageFromObject(provider.getColumnImage(object, columnIndex)) : getImage(object);
    }

    /** The SWT image of an item provider's image: an SWT image, an image descriptor or a URL. */
    protected Image getImageFromObject(Object object) {
        if (object == null || object instanceof Image) {
            return (Image) object;
        }
        Image image = (Image) images.get(object);
        if (image == null) {
            ImageDescriptor descriptor = object instanceof ImageDescriptor ? (ImageDescriptor) object
                : object instanceof URL ? ImageDescriptor.createFromURL((URL) object) : null;
            if (descriptor == null) {
                return null;
            }
            image = descriptor.createImage(false);
            if (image != null) {
                images.put(object, image);
            }
        }
        return image;
    }

    public void dispose() {
        for (Iterator iter = images.values().iterator(); iter.hasNext();) {
            ((Image) iter.next()).dispose();
        }
        images.clear();
        super.dispose();
    }
}
