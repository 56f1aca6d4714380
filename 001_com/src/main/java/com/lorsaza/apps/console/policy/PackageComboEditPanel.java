/*
 * A Swing panel that lists a policy's package combos in a table and lets the user add, edit,
 * remove and filter them. setPolicy must come before updatePackageComboTable, which builds the
 * table, its full and filtered models, the header renderers and the mouse and selection listeners.
 * Clicking a header column from 1 to 11 opens a filter dialog whose choices gather in a shared
 * map, and the table then switches to the filtered model. Clicking a cell installs a combo-box
 * editor listing the packages that fit that column. The filterUsed flag records which model is
 * showing, so removal reads the selected row in the right list.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ClientCaptionPanel;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.model.NetworkTrafficTreeNode;
import com.lorsaza.apps.console.model.PackageComboRuleArrayTableModel;
import com.lorsaza.apps.console.model.PackageComboRuleArrayTableSearchModel;
import com.lorsaza.apps.console.policy.combo.FilterPackageComboDialog;
import com.lorsaza.apps.console.policy.combo.PackageComboEditWizardDialog;
import com.lorsaza.apps.console.policy.combo.PackageComboWizardDataModel;
import com.lorsaza.apps.console.policy.combo.PackageComboWizardDialog;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.table.PackageComboCellRenderer;
import com.lorsaza.infra.util.ResourceManager;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class PackageComboEditPanel extends EditBasePanel {
	/**
	 * Fixed text that starts the caption; updateCaption appends the selected combo's name to it.
	 */
	private static final String FILTER_CONSTRAINTS = "Package Combo";
	/**
	 * The Logger instance used for logging.
	 */
	private static Category logcat = Category
			.getInstance(PackageComboEditPanel.class);

	private BorderLayout borderLayout = new BorderLayout();

	/**
	 * Caption shown above the table; its text changes whenever the row selection changes.
	 */
	private ClientCaptionPanel captionPanel = new ClientCaptionPanel(true);

	/**
	 * Full model over every combo in the policy; it is replaced each time updatePackageComboTable
	 * runs.
	 */
	private PackageComboRuleArrayTableModel comboRuleArrayTableModel = null;
	/**
	 * Filtered model that openFilterDialog adds to and removes from one combo at a time; it is
	 * never cleared wholesale, only replaced by updatePackageComboTable.
	 */
	private PackageComboRuleArrayTableSearchModel comboRuleArrayTableSearchModel = null;
	private BorderLayout mainBorderLayout = new BorderLayout();

	private JPanel mainPanel = new JPanel();
	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Stays null until updatePackageComboTable runs, so getTable and the table-based methods need
	 * that call first.
	 */
	private JTable table = null;

	/**
	 * Source of the package list and the package combo list that every operation reads and
	 * changes.
	 */
	private Policy policy;

	/**
	 * Set only by addPackageCombo; editPackageCombo uses a local of the same name instead.
	 */
	private PackageComboWizardDataModel dataModel;

	/**
	 * Rebuilt on every cell click, so its choices reflect the package list at that moment.
	 */
	private JComboBox addOnGroupCombo;
	
	/**
	 * Maps a table column index (1 to 11) to the names chosen for it in the filter dialog; an
	 * absent or empty list means that column is not filtered.
	 */
	private HashMap<Integer, ArrayList<String>> selectedFilterMap;
	/**
	 * Column indexes used as keys of selectedFilterMap: column 1 is the base package and columns 2
	 * to 11 are add-on groups 1 to 10.
	 */
	private static final int BASE_PACKAGES_INDEX = 1;
	private static final int ADD_ON_GROUP1_INDEX = 2;
	private static final int ADD_ON_GROUP2_INDEX = 3;
	private static final int ADD_ON_GROUP3_INDEX = 4;
	private static final int ADD_ON_GROUP4_INDEX = 5;
	private static final int ADD_ON_GROUP5_INDEX = 6;
	private static final int ADD_ON_GROUP6_INDEX = 7;
	private static final int ADD_ON_GROUP7_INDEX = 8;
	private static final int ADD_ON_GROUP8_INDEX = 9;
	private static final int ADD_ON_GROUP9_INDEX = 10;
	private static final int ADD_ON_GROUP10_INDEX = 11;

	/**
	 * True while the table shows the filtered model; removePackageCombo uses it to decide which
	 * list the selected row index belongs to.
	 */
	private boolean filterUsed = false;
	
	public boolean isFilterUsed() {
		return filterUsed;
	}

	public void setFilterUsed(boolean filterUsed) {
		this.filterUsed = filterUsed;
	}

	/**
	 * Creates a new instance.
	 */
	public PackageComboEditPanel() {
		// Only lays out the caption and scroll pane; the table itself is not created until
		// updatePackageComboTable.
		init();
	}

	public void filterBasePackage() {
		filterDialogBox();
	}

	public void addPackageCombo() {
		// Builds a wizard over the policy and links its data model to the full table model, so
		// combos the wizard creates are tracked in dataModel and can be rolled back.
		dataModel = new PackageComboWizardDataModel(getPolicy());

		PackageComboWizardDialog comboDialog = new PackageComboWizardDialog(
				getPolicy());
		comboDialog.setPolicy(getPolicy());

		PackageCombo newCombo = null;

		comboDialog.setTitle("Package Combo Selection");

		dataModel.setTableModel(comboRuleArrayTableModel);
		comboDialog.setModel(dataModel);

		if (comboDialog.showModal() != 0) {
			// Dialog cancelled: drop the combos created while it was open
			ArrayList<PackageCombo> removeList = dataModel.getPackageComboList();
			try {
				// When the wizard reports no created combos, nothing is removed and the method
				// ends without further work.
				if (removeList != null) {
					for (PackageCombo p : removeList) {
						policy.getPolicySettings().getPackageComboList()
								.remove(p);
					}
					return;
				}
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}
		} else {
			// Marks the policy changed before the combos are built, so the dirty flag stays set
			// even if creation throws below.
			Policy.setDirty(getPolicy(), true);
			try {
				// One wizard run may yield several combos; each is appended to the full model, and
				// the data model's name ends up as the last one added.
				newCombo = dataModel.createPackageCombo();
				if (newCombo.getPackageComboList() != null) {
					for (PackageCombo p : newCombo.getPackageComboList()) {
						comboRuleArrayTableModel.addPackageCombo(p);
						dataModel.setName(p.getName());
					}
				}

			} catch (DuplicateItemException exception) {
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("policy.combo.duplicate");
				resMsg.showMessageDialog();
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}

			// Scrolls to the last row, where new combos were appended; an empty table gives -1 and
			// skips the scroll.
			int rowIndex = comboRuleArrayTableModel.getRowCount() - 1;
			if (rowIndex >= 0) {
				table.scrollRectToVisible(table.getCellRect(rowIndex, 0, true));
				table.repaint();
				table.getFontMetrics(table.getFont()).getHeight();
			}
		}

	}

	/**
	 * Asks for confirmation and then deletes the selected combo. The name is removed from the
	 * policy's package list and the row from the table models; the node argument is not used.
	 */
	public void removePackageCombo(NetworkTrafficTreeNode node) {
		try {
			
			PackageCombo deleteCombo = null;
			ResourceMessage resMsg = null;
			String selectedCombo = null;
			PackageCombo searchedCombo = null;
			// In filtered mode the selected row indexes the search model's array, which can differ
			// from the policy list: row 0 there may be the fifth combo in the policy.
			if(isFilterUsed()){
				searchedCombo = comboRuleArrayTableSearchModel.getPackageComboArray().getAt(table.getSelectedRow());
				resMsg = BaseDialog.getMessage("policy.combo.remove",
						searchedCombo.getName());
				selectedCombo = searchedCombo.getName();	
			}
			else{
				// Unfiltered, the selected row is treated as an index into the policy's combo
				// list, which relies on the table rows keeping the list's order.
				deleteCombo = getPolicy().getPolicySettings().getPackageComboList()
						.getAt(table.getSelectedRow());
				resMsg = BaseDialog.getMessage("policy.combo.remove",
						deleteCombo.getName());
				selectedCombo = deleteCombo.getName();
			}
			// Any answer other than Yes, including closing the dialog, leaves everything
			// unchanged.
			int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			Policy.setDirty(policy, true);
			// The combo's name is also removed from the policy's package list, so the combo goes
			// away as a package as well.
			policy.getPackageList().remove(selectedCombo);
			// The full model is updated by row index when unfiltered, but by name when filtered,
			// because the view's row index does not match the full model's order.
			if(!isFilterUsed()){
				comboRuleArrayTableModel.removePackageCombo(table
						.getSelectedRow());
			}
			else{
				comboRuleArrayTableModel.removePackageCombo(selectedCombo);
				// The filtered view stays shown, so the row is also removed from the search model.
				comboRuleArrayTableSearchModel.removePackageCombo(searchedCombo);
			}
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a row from the full model only; the filtered model and the policy's package list are
	 * not touched. A missing name is printed and ignored.
	 */
	public void removeComboByName(String name) {
		try {
			comboRuleArrayTableModel.removePackageCombo(name);
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the filter dialog for one column, stores the choice in selectedFilterMap, and
	 * recomputes which combos the filtered model holds. Every filter kept in the map is applied,
	 * not just the one for this column. At the end the header icons are redrawn to show which
	 * columns are filtered.
	 */
	private void openFilterDialog(int index, String selectedGroupName) throws ItemNotFoundException {

		
		// Marks the clicked column as filtered before the dialog opens.
		activateTableHeaderICon(index,selectedGroupName,true);
		
		// The dialog receives the shared map, so it can see the choices already made for every
		// column.
		FilterPackageComboDialog baseDialog = new FilterPackageComboDialog(index, selectedFilterMap ,getPolicy());
		
		baseDialog.setTitle("Filter by '" + selectedGroupName + "' packages");
		baseDialog.setPolicy(getPolicy());
		new PackageComboWizardDataModel(getPolicy());

		ArrayList<Integer> filteredList = new ArrayList<Integer>();
		// showModal returning 0 means OK; any other result leaves the filters and the model
		// unchanged.
		if (baseDialog.showModal() == 0) {
			ArrayList<String> selectedList = baseDialog.getSelectedList();
			ArrayList list = selectedFilterMap.get(index);
			// Replaces this column's earlier choice; an empty list from the dialog clears the
			// filter for this column.
			selectedFilterMap.put(index, selectedList);
			ArrayList<String> basePackagesList;
			ArrayList<String> addonGroup1List;
			ArrayList<String> addonGroup2List;
			ArrayList<String> addonGroup3List;
			ArrayList<String> addonGroup4List;
			ArrayList<String> addonGroup5List;
			ArrayList<String> addonGroup6List;
			ArrayList<String> addonGroup7List;
			ArrayList<String> addonGroup8List;
			ArrayList<String> addonGroup9List;
			ArrayList<String> addonGroup10List;

			// For each of the 11 filter columns, a missing entry becomes an empty list. Only
			// columns with a non-empty list are recorded in filteredList, which later decides the
			// header icons.
			basePackagesList = selectedFilterMap.get(BASE_PACKAGES_INDEX) != null ? selectedFilterMap
					.get(BASE_PACKAGES_INDEX) : new ArrayList<String>();
			if(basePackagesList.size() > 0){
				filteredList.add(BASE_PACKAGES_INDEX);
			}
					
			addonGroup1List = selectedFilterMap.get(ADD_ON_GROUP1_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP1_INDEX) : new ArrayList<String>();
			if(addonGroup1List.size() > 0){
				filteredList.add(ADD_ON_GROUP1_INDEX);
			}
			addonGroup2List = selectedFilterMap.get(ADD_ON_GROUP2_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP2_INDEX) : new ArrayList<String>();
			if(addonGroup2List.size() > 0){
				filteredList.add(ADD_ON_GROUP2_INDEX);
			}
			
			addonGroup3List = selectedFilterMap.get(ADD_ON_GROUP3_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP3_INDEX) : new ArrayList<String>();
			if(addonGroup3List.size() > 0){
				filteredList.add(ADD_ON_GROUP3_INDEX);
			}
			
			addonGroup4List = selectedFilterMap.get(ADD_ON_GROUP4_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP4_INDEX) : new ArrayList<String>();
			if(addonGroup4List.size() > 0){
				filteredList.add(ADD_ON_GROUP4_INDEX);
			}
			
			addonGroup5List = selectedFilterMap.get(ADD_ON_GROUP5_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP5_INDEX) : new ArrayList<String>();
			
			if(addonGroup5List.size() > 0){
				filteredList.add(ADD_ON_GROUP5_INDEX);
			}
			
			addonGroup6List = selectedFilterMap.get(ADD_ON_GROUP6_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP6_INDEX) : new ArrayList<String>();
			
			if(addonGroup6List.size() > 0){
				filteredList.add(ADD_ON_GROUP6_INDEX);
			}
			
			addonGroup7List = selectedFilterMap.get(ADD_ON_GROUP7_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP7_INDEX) : new ArrayList<String>();
			
			if(addonGroup7List.size() > 0){
				filteredList.add(ADD_ON_GROUP7_INDEX);
			}
			addonGroup8List = selectedFilterMap.get(ADD_ON_GROUP8_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP8_INDEX) : new ArrayList<String>();
			
			if(addonGroup8List.size() > 0){
				filteredList.add(ADD_ON_GROUP8_INDEX);
			}
			
			addonGroup9List = selectedFilterMap.get(ADD_ON_GROUP9_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP9_INDEX) : new ArrayList<String>();
			
			if(addonGroup9List.size() > 0){
				filteredList.add(ADD_ON_GROUP9_INDEX);
			}
			
			addonGroup10List = selectedFilterMap.get(ADD_ON_GROUP10_INDEX) != null ? selectedFilterMap
					.get(ADD_ON_GROUP10_INDEX) : new ArrayList<String>();
					
			if(addonGroup10List.size() > 0){
				filteredList.add(ADD_ON_GROUP10_INDEX);
			}		
			

			if (selectedList.size() >= 0) {
				
				PackageComboArray comboArray = getPolicy().getPolicySettings()
						.getPackageComboList();
				// Keeps a combo only if it passes every active filter. For example, with map
				// {1:[Gold], 3:[Sports]}, a combo with base Gold and add-on names[1] Sports
				// passes, but one with base Silver fails. Because of short-circuiting, an add-on
				// name array entry is read only for columns that have a selection.
				for (int i = 0; i < comboArray.getSize(); i++) {
					PackageCombo p = comboArray.getAt(i);
					try {

						// A combo is shown only if it matches every column filter that has a selection
						if (!(basePackagesList.size() != 0 && !basePackagesList
								.contains(p.getBasePackageName()))
								&& !(addonGroup1List.size() != 0 && !addonGroup1List
										.contains(p.getAddOnGroupNamesArray()[0]))
								&& !(addonGroup2List.size() != 0 && !addonGroup2List
										.contains(p.getAddOnGroupNamesArray()[1]))
								&& !(addonGroup3List.size() != 0 && !addonGroup3List
										.contains(p.getAddOnGroupNamesArray()[2]))
								&& !(addonGroup4List.size() != 0 && !addonGroup4List
										.contains(p.getAddOnGroupNamesArray()[3]))
								&& !(addonGroup5List.size() != 0 && !addonGroup5List
										.contains(p.getAddOnGroupNamesArray()[4]))
								&& !(addonGroup6List.size() != 0 && !addonGroup6List
										.contains(p.getAddOnGroupNamesArray()[5]))
								&& !(addonGroup7List.size() != 0 && !addonGroup7List
										.contains(p.getAddOnGroupNamesArray()[6]))
								&& !(addonGroup8List.size() != 0 && !addonGroup8List
										.contains(p.getAddOnGroupNamesArray()[7]))
								&& !(addonGroup9List.size() != 0 && !addonGroup9List
										.contains(p.getAddOnGroupNamesArray()[8]))
								&& !(addonGroup10List.size() != 0 && !addonGroup10List
										.contains(p.getAddOnGroupNamesArray()[9]))) {

							// Adds a combo only if no row with that name exists yet, so repeated
							// filtering does not create duplicates.
							if (!comboRuleArrayTableSearchModel.contains(p
									.getName())) {
								comboRuleArrayTableSearchModel
										.addFilteredPackageCombo(p);
							}

						} else {
							// Combos that stop matching are removed by name, which makes the
							// filtered model follow the latest combined filter.
							if (comboRuleArrayTableSearchModel.contains(p
									.getName())) {
								comboRuleArrayTableSearchModel
										.removePackageCombo(p);
							}
						}

					} catch (DuplicateItemException e) {
						e.printStackTrace();
					}
				}
			}
				// Setting a new model makes JTable rebuild its columns, which drops the header
				// renderers and cell editors installed earlier; the loop at the end reapplies the
				// header icons.
				table.setModel(comboRuleArrayTableSearchModel);
				setFilterUsed(true);
		}

		// Selects and scrolls to the last filtered row; when no combo matches, the count is 0 and
		// nothing is selected.
		int rowIndex = comboRuleArrayTableSearchModel.getRowCount() - 1;
		if (rowIndex >= 0) {
			table.setRowSelectionInterval(rowIndex, rowIndex);
			table.scrollRectToVisible(table.getCellRect(rowIndex, 0,
					true));
			table.repaint();
			table.getFontMetrics(table.getFont())
					.getHeight();
		}

		table.getRowCount();
		// Columns in filteredList get the active filter icon and every other column gets the
		// inactive one. Column 0 is skipped, so it keeps its plain header.
		for (int j = 1; j < table.getColumnCount(); j++) {
			if (filteredList.contains(j)) {
				activateTableHeaderICon(j,table.getColumnName(j),true);
		}else{
			activateTableHeaderICon(j,table.getColumnName(j),false);
		}
	}
	}
	
	/**
	 * Installs a new header renderer on one column and sets its header value to the group name
	 * paired with an active or inactive filter icon. The index must be a valid column of the
	 * current column model.
	 */
	private void activateTableHeaderICon( int index,String selectedGroupName, boolean isActive){
		
		
		// Holder that lets a header value carry both text and an icon; the renderer below
		// recognises it by type.
		class TextAndIcon {
		    String text;
		    Icon icon;
		    TextAndIcon(String text,Icon icon) { this.text=text;this.icon=icon; }
		}
		
		// Copies the table header's colours and font so the custom header looks like the others,
		// then shows the text, and the icon when there is one, centred.
		final TableCellRenderer iconHeaderRenderer= new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
				 if (table != null ) {
					 JTableHeader header = table.getTableHeader(); 
					 if (header != null) {
						 setForeground(header.getForeground());
						 setBackground(header.getBackground());
						 setFont(header.getFont()); 
					 } 
				 }
				 
				// Plain header values show only their text, with any icon left by a previous use
				// of this renderer cleared.
				if(value instanceof TextAndIcon) {
					setText( ((TextAndIcon) value).text);
					setIcon( ((TextAndIcon) value).icon);
				} else {
					setText((value == null) ? "" : value.toString());
					setIcon(null);
				}
				setHorizontalAlignment(SwingConstants.CENTER);
				return this;
			}
		};

		// The renderer and the header value are set on the same column index, so that column shows
		// the group name with the chosen icon.
		table.getTableHeader().getColumnModel().getColumn(index).setHeaderRenderer(iconHeaderRenderer);
		if(isActive){
		table.getColumnModel().getColumn(index).setHeaderValue(new TextAndIcon(selectedGroupName,ResourceManager.getDefault().getFactory().getSmallIcon("action.filteractive")));
		} else {
		table.getColumnModel().getColumn(index).setHeaderValue(new TextAndIcon(selectedGroupName, ResourceManager.getDefault().getFactory().getSmallIcon("action.filterdeactive")));
		}
		
	}
	
	/**
	 * Gives column 0 a cell renderer that adds the packages icon next to each combo name.
	 */
	private void addIconToCombo(){
		final TableCellRenderer iconHeaderRenderer= new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
				// Calling the default renderer first keeps the normal text, selection colours and
				// focus border; the icon is then added on top.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
		       setIcon(ResourceManager.getDefault().getFactory().getSmallIcon("action.packages"));
				return this;
			}
		};
		
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		
	   column.setCellRenderer( iconHeaderRenderer);
	   
	}

	/**
	 * Resets one column header to a renderer that draws only the text of the header value. The
	 * icon carried in the TextAndIcon is never set on the label, so no icon is shown.
	 */
	private void reChangeTableHeader(int index, String selectedGroupName){
	
	class TextAndIcon {
	    String text;
	    Icon icon;
	    TextAndIcon(String text,Icon icon) { this.text=text;this.icon=icon; }
	}

	final TableCellRenderer iconHeaderRenderer= new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			 if (table != null ) {
				 JTableHeader header = table.getTableHeader(); 
				 if (header != null) {
					 setForeground(header.getForeground());
					 setBackground(header.getBackground());
					 setFont(header.getFont()); 
				 } 
			 }

			if(value instanceof TextAndIcon) {
				setText( ((TextAndIcon) value).text);
			} else {
				setText((value == null) ? "" : value.toString());
			}
			setHorizontalAlignment(SwingConstants.CENTER);
			return this;
		}
	};

	table.getTableHeader().getColumnModel().getColumn(index).setHeaderRenderer(iconHeaderRenderer);
	table.getColumnModel().getColumn(index).setHeaderValue(new TextAndIcon(selectedGroupName,ResourceManager.getDefault().getFactory().getSmallIcon("action.service_security")));

}


	/**
	 * Opens the edit wizard for the combo in the selected row, together with the package held by
	 * the tree node. On OK it updates the node's label and, for non-default packages, the
	 * package's position in the policy's package list.
	 */
	public void editPackageCombo(NetworkTrafficTreeNode node) {
		com.lorsaza.apps.engage.policy.Package pack = node.getPackage();

		PackageComboArray ruleArray = getPolicy().getPolicySettings()
				.getPackageComboList();

		PackageCombo packageCombo = null;
		try {
			// Finds the combo by the name in column 0 of the selected row, so it works the same
			// with the full or the filtered model.
			int index = ruleArray.getIndexOfItem((String) table.getValueAt(
					table.getSelectedRow(), 0));
			packageCombo = ruleArray.getAt(index);
		} catch (ItemNotFoundException exception) {
			logcat.error(exception.toString());
		}

		// A name not found in the policy (the exception above has been logged) ends the edit
		// without opening a dialog.
		if (packageCombo == null) {
			return;
		}

		PackageComboWizardDataModel dataModel = new PackageComboWizardDataModel(
				getPolicy());

		PackageComboEditWizardDialog packageComboDialog = new PackageComboEditWizardDialog(
				getPolicy());
		packageComboDialog.setPolicy(getPolicy());

		packageComboDialog.setPackage(pack);
		packageComboDialog.setName(pack.getName());
		packageComboDialog.setDescription(pack.getDescription());
		// The package's current position in the policy's package list is passed to the dialog,
		// which can return a new one.
		int index = getPolicy().getPackageList().getIndexOfItem(pack.getName());

		packageComboDialog.setIndex(index);

		packageComboDialog.setTitle("Edit Package Combo \"" + pack.getName()
				+ "\"");
		// The data model is linked to the full table model and loaded with the existing combo
		// before the dialog receives it.
		dataModel.setTableModel(comboRuleArrayTableModel);
		dataModel.editPackageCombo(packageCombo, getPolicy());
		packageComboDialog.setModel(dataModel);
		// Cancelling leaves the node, the package index and the policy unchanged.
		if (packageComboDialog.showModal() != 0) {
			return;
		}
		// The package name is read again after the dialog, so a rename made there shows on the
		// tree node.
		node.setUserObject(pack.getName());
		try {
			// Default packages keep their position; only other packages are moved to the index
			// chosen in the dialog.
			if (!(pack.isDefaultPackage())) {
				getPolicy()
						.getPackageList()
						.setPackageIndex(pack.getName(),
								packageComboDialog.getIndex());
			}

		} catch (NumberFormatException exception) {
			logcat.error(exception.toString());
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("illegal.format.ip");
			resMsg.showMessageDialog();
		} catch (IllegalArgumentException exception) {
			logcat.error(exception.toString());
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("illegal.value.port");
			resMsg.showMessageDialog();
		} catch (ItemNotFoundException exception) {
			logcat.error(exception.toString());
		}

	}

	public PackageComboRuleArrayTableModel getPackageComboArrayModel() {
		return comboRuleArrayTableModel;
	}

	/**
	 * Returns the reference to the table embedded in this object.
	 * 
	 * @return a reference to the table embedded in this object.
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Update caption text.
	 */
	public void updateCaption() {
		// Produces "Package Combo : Gold" when the selected row resolves to a combo named Gold,
		// and just "Package Combo" when nothing is selected or the tables are not built.
		captionPanel.setText(new StringBuilder().append(FILTER_CONSTRAINTS)
				.append((getPackageCombo() != null) ? new StringBuilder()
						.append(" : ").append(getPackageCombo().getName())
						.toString() : "").toString());
	}

	/**
	 * Rebuilds the whole table from the current policy and resets filtering to the unfiltered
	 * state. This must run after setPolicy, and before the add, edit, remove and filter methods
	 * that use the table.
	 */
	public void updatePackageComboTable() {
		// A new JTable and an empty filter map are created on every call, which discards earlier
		// filter choices and the listeners on the old table.
		table = new JTable();
		selectedFilterMap = new HashMap<Integer, ArrayList<String>>();

		comboRuleArrayTableModel = new PackageComboRuleArrayTableModel();
		comboRuleArrayTableSearchModel = new PackageComboRuleArrayTableSearchModel();
		setFilterUsed(false);
		comboRuleArrayTableModel.setPolicy(getPolicy());
		comboRuleArrayTableSearchModel.setPolicy(getPolicy());
		table.setModel(comboRuleArrayTableModel);
		table.setDefaultRenderer(String.class, new PackageComboCellRenderer());

		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Column 0 holds the combo name; it starts at a preferred width of 50, and the last column
		// takes any extra width.
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		
		// Places the new table in the scroll pane's viewport so it is shown in the panel.
		scrollPane.getViewport().add(table, null);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column reordering is disabled, so view column indexes match the model's; the header
		// click handler and the filter keys depend on this.
		table.getTableHeader().setReorderingAllowed(false);
		// Every column after the first starts with the inactive filter icon.
		for(int i = 1; i < table.getColumnCount(); i ++){
			activateTableHeaderICon(i,table.getColumnName(i),false);
		}
		
		// Header clicks go to tableLabelClicked, which opens the filter dialog for columns 1 to
		// 11.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                tableLabelClicked(e);
            }
        });
		
		// Each cell click rebuilds that column's combo-box editor for the clicked row.
		table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                int row = table.rowAtPoint(evt.getPoint());
                int col = table.columnAtPoint(evt.getPoint());
                editPackageComboFields(row,col);
            }
        });

		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
		});

		// Selection changes update the caption with the newly selected combo's name.
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						table_valueChanged();
					}
				});
		if (getPolicy().getPolicySettings().getPackageComboList() != null) {
			try {
				for (int i = 0; i < getPolicy().getPolicySettings()
						.getPackageComboList().getSize(); i++) {
					int lines = 1;
					int height = table.getFontMetrics(table.getFont())
							.getHeight();
					// Each row is one line of the table font plus 2 pixels; a font height of 15
					// gives rows 17 pixels tall. Any exception from this loop is only logged.
					table.setRowHeight(i, height * lines + 2);
				}
			} catch (Exception exception) {
				logcat.error(exception.toString());
			}

			// Selects the first row when there are combos, which also triggers the first caption
			// update.
			if (getPolicy().getPolicySettings().getPackageComboList().getSize() > 0) {
				table.setRowSelectionInterval(0, 0);
			}
		}

	}

	/**
	 * Puts each package from the policy's package list into a group: base packages, or add-on
	 * groups 1 to 10 by add-on group index. It then fills a new combo box with the names from the
	 * group matching the clicked column and installs it as that column's editor. Column 0, or any
	 * column above 11, gets an empty combo box.
	 */
	private void editPackageComboFields(int row, int col) {
		
		addOnGroupCombo = new JComboBox();
		Object selectedObject = table.getModel().getValueAt(row, col);
		Object selectedComboObject = table.getModel().getValueAt(row, 0);
		String selectedValue = (String) selectedObject;
		String selectedComboName = (String) selectedComboObject;
		PackageArray pkgArray = policy.getPackageList();
		ArrayList<com.lorsaza.apps.engage.policy.Package> basePkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup1Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup2Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup3Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup4Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup5Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup6Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup7Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup8Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup9Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		ArrayList<com.lorsaza.apps.engage.policy.Package> addOnGroup10Pkg = new ArrayList<com.lorsaza.apps.engage.policy.Package>();
		
		
		// The package list is iterated with the argument true and the loop casts each item to
		// Package.
		Iterator iter = pkgArray.iterator(true);
		
		
		while (iter.hasNext()) {
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package) iter.next();

			// A base package has add-on group index 0 and package combo index 0 and is not a
			// global rule package. A package with index 0 that belongs to a combo is left out of
			// every group.
			if (pkg.getAddOnGroupIndex() ==0 && pkg.getPackageComboIndex() == 0 && !pkg.isGlobalRulePackage()) {
			    try{
				basePkg.add(pkg);
			    } catch (Exception e) {
	             e.printStackTrace();
	          }
				
			} 
			if (pkg.getAddOnGroupIndex() ==1)
			{
				try{
					addOnGroup1Pkg.add(pkg);
			    } catch (Exception e) {
	            e.printStackTrace();
	          }
				
			}
			if (pkg.getAddOnGroupIndex() == 2)
			{
				try{
					addOnGroup2Pkg.add(pkg);
			     } catch (Exception e) {
	            e.printStackTrace();
	           }
			} 
			if(pkg.getAddOnGroupIndex() == 3)
			{
				try{
					addOnGroup3Pkg.add(pkg);
			    } catch (Exception e) {
	            e.printStackTrace();
	          }
				
			}
			if(pkg.getAddOnGroupIndex() == 4)
			{
				try{
					addOnGroup4Pkg.add(pkg);
			      } catch (Exception e) {
	              e.printStackTrace();
	             }
			}
			if(pkg.getAddOnGroupIndex()== 5)
			{
				try{
					addOnGroup5Pkg.add(pkg);
			   } catch (Exception e) {
	           e.printStackTrace();
	          }
			}
			if(pkg.getAddOnGroupIndex() == 6)
			{
				try{
					addOnGroup6Pkg.add(pkg);
			   } catch (Exception e) {
	         e.printStackTrace();
	      }
			}
			if(pkg.getAddOnGroupIndex() == 7)
			{
				try{
					addOnGroup7Pkg.add(pkg);
			      } catch (Exception e) {
	             e.printStackTrace();
	            }
			} 
			if(pkg.getAddOnGroupIndex() == 8)
			{
				try{
					addOnGroup8Pkg.add(pkg);
			    } catch (Exception e) {
	             e.printStackTrace();
	         }
			}
			if(pkg.getAddOnGroupIndex() == 9)
			{
				try{
					addOnGroup9Pkg.add(pkg);
			    } catch (Exception e) {
	          e.printStackTrace();
	         }
			}
			if(pkg.getAddOnGroupIndex() == 10)
			{
				try{
					addOnGroup10Pkg.add(pkg);
			} catch (Exception e) {
	          e.printStackTrace();
	         }
			}
		}
		// Column 1 takes the base packages and column k+1 takes add-on group k, so clicking column
		// 4 lists the add-on group 3 packages.
		if (col == 1) {
			for (com.lorsaza.apps.engage.policy.Package p : basePkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		}
		if (col == 2) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup1Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		}
		if (col == 3) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup2Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 4) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup3Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 5) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup4Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 6) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup5Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 7) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup6Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 8) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup7Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 9) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup8Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		if (col == 10) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup9Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		}
		if (col == 11) {
			for (com.lorsaza.apps.engage.policy.Package p : addOnGroup10Pkg) {
				if (p != null) {
					addOnGroupCombo.addItem(p.getName());
				}
			}
		} 
		// The editor is installed on the column object, so a model swap that rebuilds the columns
		// drops it until the next click.
		table.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(addOnGroupCombo));
	}

	/**
	 * Returns the combo for the selected row, or null when the models are not built, nothing is
	 * selected, or the name is missing from the policy. Checking comboRuleArrayTableModel first
	 * guards updateCaption before the first table build.
	 */
	PackageCombo getPackageCombo() {
		if (comboRuleArrayTableModel == null) {
			return null;
		}
		PackageComboArray ruleArray = getPolicy().getPolicySettings()
				.getPackageComboList();
		PackageCombo packageCombo = null;
		if (table.getSelectedRow() < 0) {
			return null;
		}
		try {
			// The lookup goes by the name in column 0 rather than by row index, so it also works
			// in filtered mode.
			int index = ruleArray.getIndexOfItem((String) table.getValueAt(
					table.getSelectedRow(), 0));
			packageCombo = ruleArray.getAt(index);
		} catch (ItemNotFoundException exception) {
			logcat.error(exception.toString());
		}
		return packageCombo;
	}

	/**
	 * Puts the caption above the scroll pane in an inner panel that fills this panel; the table is
	 * added to the scroll pane later by updatePackageComboTable.
	 */
	private void init() {
		this.setLayout(borderLayout);
		mainPanel.setLayout(mainBorderLayout);
		mainPanel.add(captionPanel, BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		this.add(mainPanel, BorderLayout.CENTER);
	}

	

	private void filterDialogBox() {

	}
	
	/**
	 * On a single click on a header column from 1 to 11, opens the filter dialog for that column;
	 * clicks on column 0 and double clicks are ignored.
	 */
	void tableLabelClicked(MouseEvent e){
		
		
		if( e.getClickCount() == 1)
        { 
            
               if(table.columnAtPoint(e.getPoint())>0 && table.columnAtPoint(e.getPoint())<=11  ){
               
                String selectedGroupName = table.getColumnName(table.columnAtPoint(e.getPoint()));
           // A missing column name becomes an empty string, so the dialog title and header text
           // never contain null.
           if(selectedGroupName == null){
	           selectedGroupName = "";
           }
           try {
        	   openFilterDialog(table.columnAtPoint(e.getPoint()),selectedGroupName);
           } catch (ItemNotFoundException e1) {
        	e1.printStackTrace();
           }
       }
    } 
	}

	/**
	 * Runs from the selection listener on every selection change.
	 */
	void table_valueChanged() {
		updateCaption();
	}

	/**
	 * Must be called before updatePackageComboTable and the editing methods, which all read the
	 * policy through getPolicy.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	private Policy getPolicy() {
		return policy;
	}

}
