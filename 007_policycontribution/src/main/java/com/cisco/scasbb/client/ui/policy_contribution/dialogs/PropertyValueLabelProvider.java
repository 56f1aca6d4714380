/*
 * Label provider for the value column: the text is the Property's value and the foreground colour
 * follows its state.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import com.cisco.scasbb.property_model.Property;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class PropertyValueLabelProvider extends ColumnLabelProvider {
	private static final Color YELLOW = new Color(Display.getCurrent(), 255,
			127, 0);
	/**
	 * These colours are made at class load through Display.getCurrent(), so the class must first
	 * be loaded on the UI thread, where a current display exists.
	 */
	private static final Color RED = Display.getCurrent().getSystemColor(
			SWT.COLOR_RED);
	private static final Color BLUE = Display.getCurrent().getSystemColor(
			SWT.COLOR_BLUE);
	private static final Color BLACK = Display.getCurrent().getSystemColor(
			SWT.COLOR_BLACK);

	@Override
	public Image getImage(Object element) {
		return super.getImage(element);
	}

	@Override
	public String getText(Object element) {
		Property property = (Property) element;
		// The cast requires every value to be a String.
		return (String) property.getValue();
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		cell.setText(getText(element));

		Property property = (Property) element;
		Color color;
		// State 1 is blue, 2 the 255,127,0 colour held in YELLOW, 3 red; 0 and any other value are
		// black.
		switch (property.getState()) {
		default:
		case 0:
			color = BLACK;
			break;
		case 1:
			color = BLUE;
			break;
		case 2:
			color = YELLOW;
			break;
		case 3:
			color = RED;
			break;
		}
		cell.setForeground(color);
	}
	
	/**
	 * @return Returns the class name of this provider.
	 */
	public String toString() {
		return this.getClass().getName();
	}
}
