/*
 * Orders property rows by the position prefix of SortablePropertySheetEntry names rather than by
 * display name, comparing with the sorter's collator. Entries of other types fall back to their
 * display name.
 */
package com.lorsaza.apps.dsstool.treeviewer;

import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;

public class SortablePropertySheetPage extends PropertySheetPage {
	
	public SortablePropertySheetPage() {
		super();
		// Installed in the constructor so the page sorts from its first display.
		super.setSorter(getPropertySheetSorter());
	}
	
	protected PropertySheetSorter getPropertySheetSorter() {
		return new PropertySheetSorter(){
			public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB) {
				String posA = getComparableValue(entryA);
				String posB = getComparableValue(entryB);
				return getCollator().compare(posA,posB);
			}
			private String getComparableValue(IPropertySheetEntry entryA) {
				return entryA instanceof SortablePropertySheetEntry ?
						((SortablePropertySheetEntry)entryA).getPosition():
							entryA.getDisplayName();
			}
		};
	}
}
