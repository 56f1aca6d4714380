package com.lorsaza.apps.dsstool.treeviewer;

import org.eclipse.ui.views.properties.PropertySheetEntry;

/*
 * Property display names carry a position prefix followed by a dot.
 * The prefix is used to sort entries and is hidden from the displayed name.
 */
public class SortablePropertySheetEntry extends PropertySheetEntry {
	
	/**
	 * Child rows use this class too, so the prefix is stripped and sorting works at every level.
	 */
	protected PropertySheetEntry createChildEntry () {
		return new SortablePropertySheetEntry();
		
	}
	
	@Override
	public String getDisplayName() {
		String fullLengthName = super.getDisplayName();
		// Only a dot after index 0 counts, e.g. "a.Position Offset" shows "Position Offset" with
		// position "a"; a leading dot or no dot leaves the whole name.
		int nameIdx = fullLengthName.indexOf('.');
		return nameIdx > 0? 
			fullLengthName.substring(nameIdx+1):fullLengthName;		
	}

	public String getPosition() {
		String fullLengthName = super.getDisplayName();
		int nameIdx = fullLengthName.indexOf('.');
		return nameIdx > 0? 
			fullLengthName.substring(0,nameIdx):fullLengthName;		
	}
}
