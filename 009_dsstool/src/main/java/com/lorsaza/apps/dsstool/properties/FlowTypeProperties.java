/*
 * Adapts a FlowTypeCond to the property sheet as four boolean check-box properties, one per flow
 * type, keyed by Integer ids that wrap the FlowTypeCond flow-type constants. getPropertyValue asks
 * the condition whether a type is present and setPropertyValue adds or deletes it, so the
 * condition holds all the state. getPropertyDescriptors builds the descriptor array once and
 * attaches a validator to each entry, and that validator reads the same cached array and the live
 * values through this object.
 */
package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.FlowTypeCond;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class FlowTypeProperties implements IPropertySource {
	/**
	 * Each id wraps the matching FlowTypeCond constant, so getPropertyValue and setPropertyValue
	 * can pass the id's int value straight to the condition.
	 */
	protected static final Integer PROPERTY_BIDIRECTIONAL = new Integer(FlowTypeCond.FLOW_TYPE_BIDIRECTIONAL);
	protected static final Integer PROPERTY_UNIDIRECTIONAL_SERVER = new Integer(FlowTypeCond.FLOW_TYPE_UNIDIRECTIONAL_SERVER);
	protected static final Integer PROPERTY_UNIDIRECTIONAL_CLIENT = new Integer(FlowTypeCond.FLOW_TYPE_UNIDIRECTIONAL_CLIENT);
	protected static final Integer PROPERTY_UNKNOWN = new Integer(FlowTypeCond.FLOW_TYPE_UNKOWN_UDP);

	
	private FlowTypeCond flowTypeCond;
	private IPropertyDescriptor[] propertyDescriptors;
	
	public FlowTypeProperties(FlowTypeCond cond) {
		flowTypeCond = cond;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The array is cached so that repeated calls return the same descriptor objects; the
		// validator relies on this, since it finds its own entry by identity.
		if (propertyDescriptors != null) {
			return propertyDescriptors;
		}
		
		SortablePropertyDescriptorFactory factory = SortablePropertyDescriptorFactory.newFactory();
		propertyDescriptors = new IPropertyDescriptor[] {
			factory.createCheckBox(PROPERTY_BIDIRECTIONAL, "Bidirectional", "B"),
			factory.createCheckBox(PROPERTY_UNIDIRECTIONAL_CLIENT, "Unidirectional Client Side", "UB"),
			factory.createCheckBox(PROPERTY_UNIDIRECTIONAL_SERVER, "Unidirectional Server Side", "UC"),
			factory.createCheckBox(PROPERTY_UNKNOWN, "Unknown", "UD")
		};
		
		for (int i = 0; i < propertyDescriptors.length; i++) {
			attachFlowTypeValidator((PropertyDescriptor) propertyDescriptors[i]);
		}
		
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object id) {
		return new Boolean(flowTypeCond.isFlowType( ((Integer) id).intValue()));
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		// A checked box adds the flow type to the condition and an unchecked box removes it; value
		// must be a Boolean and id one of the Integer ids above.
		if( ((Boolean) value).booleanValue()) {
			flowTypeCond.addFlowTypes((Integer) id);
		} else {
			flowTypeCond.deleteFlowTypes((Integer) id);
		}
	}

	public String toString() {
		String types = "";
		types += flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_BIDIRECTIONAL) ? "Bidirectional" : "";
		types += flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_UNIDIRECTIONAL_CLIENT) ? " | Uni. Client Side" : "";
		types += flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_UNIDIRECTIONAL_SERVER) ? " | Uni. Server Side" : "";
		types += flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_UNKOWN_UDP) ? " | Unknown" : "";
		
		// When Bidirectional is absent, the text begins with the separator. For example, with only
		// the client flag set the text is " | Uni. Client Side", and dropping three characters
		// leaves "Uni. Client Side".
		if(types.startsWith(" |")) {
			types = types.substring(3);
		}
		return types;
	}
	
	protected void attachFlowTypeValidator(PropertyDescriptor descriptor) {
		ICellEditorValidator validator = new ICellEditorValidator() {

			public String isValid(Object value) {
				if (!((Boolean) value).booleanValue()) {
					// The selected property has been just unset, so we can leave it alone.
					return null;
				}
				// A true value passes only if some other flow type is already set; with none set,
				// checking any one box returns the message below.
				IPropertyDescriptor[] allDescriptors = getPropertyDescriptors();
				for (int i = 0; i < allDescriptors.length; i++) {
					if (descriptor == allDescriptors[i]) {
						// the following property, is currently the one beeing changed.
						// since it has passed the test above, we can leave it alone
						continue;
					}
					if (((Boolean) getPropertyValue(allDescriptors[i].getId())).booleanValue()) {
						return null;
					}
				}
				return "At least one of the flow types must be set!";
			}
		};
		descriptor.setValidator(validator);
	}
}
