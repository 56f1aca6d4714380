package com.lorsaza.apps.console.action;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the subscriber's online status view (SubscriberOnlineStatus): the Property column shows the status name, the Value column its value.
 */
public class SubscriberStatusLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Every element must be a SubscriberStatus; anything else throws ClassCastException.
		SubscriberStatus status = (SubscriberStatus) element;
		switch (columnIndex) {
		case 0:
			return status.getSusName();
		case 1:
			return status.getSusValue();
		default:
			// Any column past the second shows empty text.
			return "";
		}
	}
}
