package com.cisco.scasbb.client.ui.engage;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the anonymous subscriber's online status view (AnonymousOnlineStatus): the Property column shows the status name, the Value column its value.
 */
public class AnonymousSubscriberStatusLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * No column shows an image.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Elements must be AnonymousSubscriberStatus, or the cast throws. Columns past the second
		// show empty text.
		AnonymousSubscriberStatus status = (AnonymousSubscriberStatus) element;
		switch (columnIndex) {
		case 0:
			return status.getSusName();
		case 1:
			return status.getSusValue();
		default:
			return "";
		}
	}
}
