/*
 * Tree viewer that shows a Category model as rows of name and value and marks changes through each
 * Property's state. init builds the two columns, installs the content and label providers and
 * loads the model's children; checkChanged later walks tree items and model children side by side,
 * sets states from value differences and repaints the cells, whose colours the label providers
 * take from those states.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import com.cisco.scasbb.property_model.Category;
import com.cisco.scasbb.property_model.Property;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class DevicePropertiesViewer extends TreeViewer {
	/**
	 * Runs after the TreeViewer constructor, so the tree already exists.
	 */
	Tree tree = getTree();
	Composite composite;
	public Category deviceData;

	protected static enum Columns {
		Property, Value;
	}

	public DevicePropertiesViewer(Composite parent) {
		this(parent, SWT.NONE);
	}

	public DevicePropertiesViewer(Composite parent, int style) {
		super(parent, SWT.FULL_SELECTION | style);
		composite = parent;
	}

	public void init(Category data) {
		// A null argument keeps the model already held.
		if (data != null) {
			deviceData = data;
		}
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		TreeColumn nameTreeColumn = new TreeColumn(tree, 16777217);
		nameTreeColumn.setText(Columns.Property.name());
		TreeViewerColumn nameColumn = new TreeViewerColumn(this, nameTreeColumn);
		nameColumn.setLabelProvider(new PropertyNameLabelProvider());

		TreeColumn valueTreeColumn = new TreeColumn(tree, 5);
		valueTreeColumn.setText(Columns.Value.name());
		TreeViewerColumn valueColumn = new TreeViewerColumn(this, valueTreeColumn);
		valueColumn.setLabelProvider(new PropertyValueLabelProvider());
		setContentProvider(new PropertyTreeContentProvider());
		setInput(deviceData.getChildren());

		// Expanding then collapsing makes the viewer create an item for every node while leaving
		// the tree folded, so checkChanged can pair items with model children at every depth.
		expandAll();
		collapseAll();

		tree.addTreeListener(new TreeListener() {
			public void treeCollapsed(TreeEvent e) {
				// On collapse the category row shows its own value again and its state is
				// recomputed before the cells are repainted.
				Category category = (Category) e.item.getData();
				TreeItem item = (TreeItem) e.item;
				item.setText(Columns.Property.ordinal(), category.getName());
				item.setText(Columns.Value.ordinal(), (String) category.getValue());
				Category.updateState(category);
				updateLabelProviders(item);
			}

			public void treeExpanded(TreeEvent e) {
				// On expand the category's state is reset to 0 and its value cell is blanked while
				// its children are shown.
				Category category = (Category) e.item.getData();
				TreeItem item = (TreeItem) e.item;
				category.setState(0);
				updateLabelProviders(item);
				item.setText(Columns.Value.ordinal(), ""); //$NON-NLS-1$
			}

			private void updateLabelProviders(TreeItem item) {
				int count = tree.getColumnCount();
				for (int colIndex = 0; colIndex < count; colIndex++) {
					getLabelProvider(colIndex).update(getViewerRowFromItem(item).getCell(colIndex));
				}
			}
		});
	}

	public void checkChanged() {
		checkChanged(tree.getItems(), deviceData.getChildren());
	}

	private void checkChanged(TreeItem[] treeDataChildren, List<Property> deviceDataChildren) {
		if ((treeDataChildren == null) || (deviceDataChildren == null)) {
			return;
		}
	
		int size = deviceDataChildren.size();
		int count = tree.getColumnCount();
		
		// Assumes tree items and model children share order and count at each level; items are
		// taken by the model's index.
		for (int childIndex = 0; childIndex < size; childIndex++) {
			Property deviceProperty = deviceDataChildren.get(childIndex);
			TreeItem treeProperty = treeDataChildren[childIndex];
			// Expanded categories reset to 0; otherwise a value differing from the shown text
			// becomes 1 and an equal one 0, while states 2 and 3 are kept. E.g. shown "5", model
			// "7" gives 1 (blue); the next pass, with "7" now shown, gives 0.
			if ((deviceProperty instanceof Category && treeProperty.getExpanded())) {
				deviceProperty.setState(0);
			} 
			else if (!deviceProperty.getValue().equals(treeProperty.getText(Columns.Value.ordinal()))) {
				if (deviceProperty.getState() < 2) {
					deviceProperty.setState(1);
				}
			}
			else if (deviceProperty.getState() < 2) {
				deviceProperty.setState(0);
			}
			
			// Children are processed first, then Category.updateState is applied to this property.
			checkChanged(treeProperty.getItems(), deviceDataChildren.get(childIndex).getChildren());
			Category.updateState(deviceProperty);

			ViewerRow row = getViewerRowFromItem(treeProperty);
			// Expanded categories keep their blank value cell; other rows are repainted, which
			// writes the new value so the next comparison uses it.
			if (!(deviceProperty instanceof Category && treeProperty.getExpanded())) {
				for (int colIndex = 0; colIndex < count; colIndex++) {
					getLabelProvider(colIndex).update(row.getCell(colIndex));
				}
			}
		}
	}

	/**
	 * @return Returns the class name of this viewer.
	 */
	public String toString() {
		return this.getClass().getName();
	}
}
