// Stand-in for the EMF edit UI library's PropertyDescriptor, which Maven Central does not serve: the
// property sheet's descriptor of one item property, with the item provider's name, description and labels.
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class PropertyDescriptor implements IPropertyDescriptor {

    protected Object object;

    protected IItemPropertyDescriptor itemPropertyDescriptor;

    public PropertyDescriptor(Object object, IItemPropertyDescriptor itemPropertyDescriptor) {
        this.object = object;
        this.itemPropertyDescriptor = itemPropertyDescriptor;
    }

    /**
     * Always null in this stub, so nothing is editable; EMF builds cell editors for settable
     * properties.
     */
    public CellEditor createPropertyEditor(Composite parent) {
        return null;
    }

    public String getCategory() {
        return itemPropertyDescriptor.getCategory(object);
    }

    public String getDescription() {
        return itemPropertyDescriptor.getDescription(object);
    }

    public String getDisplayName() {
        return itemPropertyDescriptor.getDisplayName(object);
    }

    public String[] getFilterFlags() {
        return itemPropertyDescriptor.getFilterFlags(object);
    }

    public Object getHelpContextIds() {
        return itemPropertyDescriptor.getHelpContextIds(object);
    }

    public Object getId() {
        return itemPropertyDescriptor.getId(object);
    }

    public ILabelProvider getLabelProvider() {
        final IItemLabelProvider itemLabelProvider = itemPropertyDescriptor.getLabelProvider(object);
        return new LabelProvider() {
            public String getText(Object element) {
                return itemLabelProvider.getText(element);
            }
        };
    }

    public boolean isCompatibleWith(IPropertyDescriptor anotherProperty) {
        return false;
    }
}
