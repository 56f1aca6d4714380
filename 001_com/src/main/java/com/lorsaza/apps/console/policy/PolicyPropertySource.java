/*
 * Lets the Eclipse property sheet show and edit a policy's advanced options. The constructor takes
 * the option descriptors from the policy and loads a presentation properties file stored next to
 * this class. It then builds one property descriptor per option, with name, category, descriptor
 * factory and validator taken from that option's presentation. Presentations are created on first
 * use and cached by option id. Reads and writes pass through each presentation's value converter,
 * and the add-on package option gets alerts and cannot be switched off here.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.StructuredProperties;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionValidator;
import com.lorsaza.apps.engage.policy.adv.EnumerationOptionValidator;
import com.lorsaza.apps.engage.policy.adv.ValidationException;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * an adapter for Advanced Options for eclipse's property sheet view
 */
public final class PolicyPropertySource implements IPropertySource {


    private HashMap advOpts; // AdvancedOptionDescriptor instances keyed by option ids
    /**
     * Built once in the constructor; every call to getPropertyDescriptors returns the same array.
     */
    private IPropertyDescriptor[] propertyDescriptors;
    private StructuredProperties structuredProperties;
    /**
     * Presentation cache keyed by option id, created on the first lookup.
     */
    private Map presentations;

    public PolicyPropertySource( Policy policy ) {
        this.advOpts = policy.getPolicySettings().getAdvancedOptions().getDescriptors();
        initPresentation();
        initPropertyDescriptors();
    }

    private void initPresentation() {
        structuredProperties = new StructuredProperties();
        try {
            // Loaded relative to this class's package; an IOException while loading or closing is
            // rethrown unchecked, so construction fails.
            InputStream in = PolicyPropertySource.class.getResourceAsStream("advancedOptionsPresentation.properties");
            structuredProperties.load(in);
            in.close();
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void initPropertyDescriptors() {
        // The array is sized to the option count and filled in HashMap iteration order, which is
        // unspecified, so the sheet's row order does not follow the ids.
        int size = advOpts.size();
        this.propertyDescriptors = new IPropertyDescriptor[size];
        int index = 0;
        Iterator iter = advOpts.values().iterator();
        while(iter.hasNext()) {
            AdvancedOptionDescriptor opt = (AdvancedOptionDescriptor)iter.next();
            this.propertyDescriptors[index] = createPropertyDescriptor(opt);
            index++;
        }
    }

    private IPropertyDescriptor createPropertyDescriptor( AdvancedOptionDescriptor descriptor ) {
        PropertyDescriptor propertyDescriptor = null;
        String id = descriptor.getId();
        AdvacnedOptionPresentation advacnedOptionPresentation = getAdvacnedOptionPresentation(id);
        String name = advacnedOptionPresentation.getName();
        IPropertyDescriptorFactory factory = advacnedOptionPresentation.getPropertyDescriptorFactory();

        // The presentation's factory chooses the descriptor type; category and validator are then
        // set on whatever it returns.
        propertyDescriptor = factory.createPropertyDescriptor(id, name);

        propertyDescriptor.setCategory( advacnedOptionPresentation.getCategory() );
        propertyDescriptor.setValidator( adaptToCellEditorValidator(descriptor.getValidator()) );
        return propertyDescriptor;
    }

    /**
     * Enumeration options get null, so no cell validation is done for them. Every other option
     * gets a validator that accepts any value when validator is null. Otherwise it returns the
     * ValidationException message, which the sheet shows as the error.
     */
    private ICellEditorValidator adaptToCellEditorValidator(final AdvancedOptionValidator validator) {
        if( validator instanceof EnumerationOptionValidator ) {
            return null; // no cell validation for enumerations
        } else {
            return new ICellEditorValidator() {
                public String isValid( Object value ) {
                    if(validator != null) {
                        try {
                            validator.validate(value);
                        } catch( ValidationException e ) {
                            return e.getMessage();
                        }
                    }
                    return null;
                }
            };
        }
    }


    private AdvacnedOptionPresentation getAdvacnedOptionPresentation(String id) {
        if(presentations == null) {
            presentations = new HashMap();
        }
        AdvacnedOptionPresentation advOptPresentation = (AdvacnedOptionPresentation) presentations.get(id);

        if(advOptPresentation == null) {
            advOptPresentation = createAdvanceOptionPresentation(id);
            presentations.put(id, advOptPresentation);
        }
        return advOptPresentation;
    }

    private AdvacnedOptionPresentation createAdvanceOptionPresentation(String id) {
        // The presentation is given only the properties under this id's prefix.
        StructuredProperties prefixSubMap = structuredProperties.prefixSubMap(id);
        return new AdvacnedOptionPresentation(prefixSubMap);
    }

    /**
     * The source itself serves as the editable value.
     */
    public Object getEditableValue() {
        return this;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return this.propertyDescriptors;
    }

    public Object getPropertyValue(Object id) {
        // Ids arrive as Objects, and toString() gives the key into advOpts; the stored string
        // value is converted to the form the sheet shows.
        return getValueConverter(id).convertOptionToPresentationValue(((AdvancedOptionDescriptor)advOpts.get(id.toString())).getValue());
    }

    /**
     * returns the IValueConverter for the given advanced option id.
     * @param id
     * @return the IValueConverter for the given advanced option id
     */
    private AdvacnedOptionPresentation.IValueConverter getValueConverter( Object id ) {
        AdvacnedOptionPresentation advOptPresentation = getAdvacnedOptionPresentation(id.toString());
        return advOptPresentation.getValueConverter();
    }

    public boolean isPropertySet(Object id) {
        return ((AdvancedOptionDescriptor)advOpts.get(id.toString())).isSetValue();
    }

    public void resetPropertyValue(Object id) {
        ((AdvancedOptionDescriptor)advOpts.get(id.toString())).resetValue();
    }

    public void setPropertyValue( Object id, Object value ) {
        // Converts the sheet's value back to the option's string form before any check.
        String optionValue = getValueConverter(id).convertPresentationToOptionValue(value);

        // Boolean.parseBoolean is true only for "true" in any letter case, so any other value
        // counts as off; the result matters only for the add-on id below.
        boolean isAddOnEnabledPresently = Boolean.parseBoolean(optionValue);

        if(id.toString().equals("GT_addonpackageEnabled"))
        {
            String previousValue = ((AdvancedOptionDescriptor)advOpts.get(id.toString())).getValue();
            boolean isAddOnEnabledPreviously = Boolean.parseBoolean(previousValue);

            // Off to on: the alert is shown, then the new value is stored below.
            if(!isAddOnEnabledPreviously && isAddOnEnabledPresently)
            {
                ResourceMessage resMsg = BaseDialog.getMessage("policy.addonpackage.feature.enable.alert" , "Add-on Package");
                resMsg.showMessageDialog();
            }

            // On to off: the alert is shown and the method returns, so the option keeps its
            // enabled value.
            if(isAddOnEnabledPreviously && !isAddOnEnabledPresently)
            {
                ResourceMessage resMsg = BaseDialog.getMessage("policy.addonpackage.feature.disable.alert" , "Add-on Package");
                resMsg.showMessageDialog();
                return;
            }
        }

        // The cell validator from adaptToCellEditorValidator checks values at edit time, except
        // for enumerations; a value the option still rejects here surfaces as a RuntimeException.
        try {
            ((AdvancedOptionDescriptor)advOpts.get(id.toString())).setValue(optionValue);
        } catch( ValidationException e ) {
            throw new RuntimeException(e);
        }
    }
}
