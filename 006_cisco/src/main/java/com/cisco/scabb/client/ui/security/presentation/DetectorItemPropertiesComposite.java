/*
 * Lays out the anomaly page's properties in a fixed shape: a labeled text field for property 0,
 * then checkbox-and-list pairs built by AnomalyDetailedViewPage.configureDoubleProperty, recording
 * each control by property id in propertyControlByID. The provider must be an
 * AnomalyDetailedViewPage.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DetectorItemPropertiesComposite extends ObjectPropertiesComposite {

	public DetectorItemPropertiesComposite(final Composite parent,
										   final int style) {
		super(parent, style);
	}

	
	@Override
	protected void collectProperties(final IPropertyControlProvider propertyProvider) {
		propertyControlByID = new HashMap();
		
		PropertyControlData data = new PropertyControlData();
		data.index = 0;

		Label label = new Label(this, SWT.NONE);
		
		propertyProvider.configureProperty(0, this, data);
		
		configurePropertyLabel(label, data);
		Control control = data.control;
		applyControlLayoutData(data);
		
		propertyControlByID.put(data.id, control);
		
		int count = propertyProvider.getCount();
		// With 7 descriptors the loop runs for i = 1, 2, 3, each paired with i + 3, covering
		// indexes 4 to 6.
		for (int i = 1; i <= (count-1)/2; i++) {
			ListAndUsageFlagPropertiesControlData listData = new ListAndUsageFlagPropertiesControlData();
			listData.index = i;
		
			((AnomalyDetailedViewPage)propertyProvider).configureDoubleProperty(i, this, listData);
			applyControlLayoutData(listData);
			
			propertyControlByID.put(listData.flagId, listData.flagControl);
			propertyControlByID.put(listData.listId, listData.listControl);

		}
	}

}
