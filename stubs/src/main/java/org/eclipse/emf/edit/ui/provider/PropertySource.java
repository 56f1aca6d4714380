// Stand-in for the EMF edit UI library's PropertySource, which Maven Central does not serve: the
// property sheet's view of an object, built from the property descriptors of its item provider.
package org.eclipse.emf.edit.ui.provider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class PropertySource implements IPropertySource {

    protected Object object;

    protected IItemPropertySource itemPropertySource;

    public PropertySource(Object object, IItemPropertySource itemPropertySource) {
        this.object = object;
        this.itemPropertySource = itemPropertySource;
    }

    public Object getEditableValue() {
        return itemPropertySource.getEditableValue(object);
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        List itemDescriptors = itemPropertySource.getPropertyDescriptors(object);
        IPropertyDescriptor[] result = new IPropertyDescriptor[itemDescriptors.size()];
        int i = 0;
        for (Iterator iter = itemDescriptors.iterator(); iter.hasNext(); i++) {
            result[i] = new PropertyDescriptor(object, (IItemPropertyDescriptor) iter.next());
        }
        return result;
    }

    private IItemPropertyDescriptor descriptor(Object propertyId) {
        return itemPropertySource.getPropertyDescriptor(object, propertyId);
    }

    public Object getPropertyValue(Object propertyId) {
        return descriptor(propertyId).getPropertyValue(object);
    }

    public boolean isPropertySet(Object propertyId) {
        return descriptor(propertyId).isPropertySet(object);
    }

    public void resetPropertyValue(Object propertyId) {
        descriptor(propertyId).resetPropertyValue(object);
    }

    public void setPropertyValue(Object propertyId, Object value) {
        descriptor(propertyId).setPropertyValue(object, value);
    }
}
