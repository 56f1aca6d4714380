/*
 * Builds a split view with the item list and an add/remove toolbar on one side and an
 * ItemConfigPanel on the other, backed by an ItemMgmtModel that defaults to DefaultItemMgmtModel.
 * Most wiring is done lazily in the component getters and in listeners on the bound 'model'
 * property. So the list shows the model, the buttons track it and the navigation listeners exist
 * only after setItemMgmtModel fires that event. A selection change goes through
 * navigateAwayFromConfigPanel, which validates and stores the previous item's edits before loading
 * the newly selected item.
 */
package com.lorsaza.apps.console.items;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.InputChangesTracker;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.util.ResourceManager;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides GUI mechanisms for managing a list of items. 
 * Colloquially, the GUI portion of the List Manager is called the 
 * List Manager Panel. The List Manager Panel does have a corresponding 
 * model, called the ItemMgmtModel. 
 * The easiest way to use the List Manager Panel is to use the default 
 * ItemMgmtModel and ItemConfigPanel. The list is populated with a default
 * item.<br><br>  
 * In order to gain dynamic versatility, clients are encouraged to provide 
 * their own ItemMgmtModel and ItemConfigPanel implementations.<br><br>
 * <b>List Manager Example:</b><br>The code below creates a List Manager with
 * its defaults. If a user pressed the Add button on the List Manager 
 * Panel, the following would appear in the List Manager list.<br>
 * <li>Item (1)</li>
 * <li>Item (2)</li>
 * <li>Item (3)</li>
 * <li>etc.</li>
 * <br>
 * <CODE style="color:gray">
 * Policy policy;<br>
 * ItemMgmtPanel itemMgmtPanel = new ItemMgmtPanel();<br>
 * itemMgmtPanel.setPolicy(policy);
 * </CODE>
 * 
 * Clients who override the List Manager's Item Management Model should
 * also provide a corresponding ItemConfigPanel. By default, if no 
 * ItemConfigPanel is provided, a default ItemConfigPanel is created to 
 * provide GUI mechanisms for changing the name of an Item.<br><br>
 * 
 * @see ItemConfigPanel
 * @see DefaultItemMgmtModel
 * @see ItemMgmtModel
 * 
 */ 
public class ItemMgmtPanel extends JPanel
{

	/**
	 * This class provides a ListCellRenderer for ItemMgmtModels. It passes
	 * the <b>value</b> object of each list cell to the ItemMgmtModel 
	 * associated with this ItemMgmtPanel to get the icon shown for it.
	 *
	 */
	public static class ItemMgmtModelToListCellRendrerAdapter 
		extends DefaultListCellRenderer
	{
		private ItemMgmtModel itemMgmtModel;

		public ItemMgmtModelToListCellRendrerAdapter(ItemMgmtModel itemMgmtModel)
		{
			super();
			this.itemMgmtModel = itemMgmtModel;
		}

		public Component getListCellRendererComponent(JList list, 
			Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			JLabel rendrer = (JLabel)super.getListCellRendererComponent(list, 
				value, index, isSelected, cellHasFocus);
			rendrer.setIcon(itemMgmtModel.getIconForItem(value));
			return rendrer;
		}
	}

	private JButton addButton = null;
	/**
	 * Says whether any sub-component of the config panel was edited since it was last loaded from
	 * the model; this dirty flag decides whether navigation validates and stores.
	 */
	private InputChangesTracker configChangedTracker;
	private ItemConfigPanel configPanel = null;
	private JTabbedPane configTabbedPane = null;
	private ItemMgmtModel itemMgmtModel;
	
	private JList itemsList = null;
	private JScrollPane itemsScrollPane = null;
	private JSplitPane itemsSplitPane = null;
	/**
	 * Set just before an item is removed, so the next navigation skips validating and storing
	 * edits for an index that no longer holds that item.
	 */
	private boolean navigatingAwayFromRemovedItem;
	private JPanel navPanel = null;
	private JTabbedPane navTabbedPane = null;
	private JToolBar navToolBar = null;
	private Policy policy;
	private JButton removeButton = null;

	/**
	 * This is the default constructor
	 */
	public ItemMgmtPanel()
	{
		super();
		initialize();
		navigatingAwayFromRemovedItem = false;
	}

	/**
	 * Lazily falls back to a DefaultItemMgmtModel, so the getters that run while the constructor
	 * builds the components already see a model holding its default item.
	 */
	public ItemMgmtModel getItemMgmtModel()
	{
		if(itemMgmtModel==null)
		{
			itemMgmtModel = new DefaultItemMgmtModel();
		}
		return itemMgmtModel;
	}

	public Policy getPolicy()
	{
		return policy;
	}

	public void selectFirstItem()
	{
		if(getItemMgmtModel().getSize()>0)
			selectAndShowItem(0);
	}
	/**
	 * When the same model is set again, null is passed as the old value so the event still fires.
	 * PropertyChangeSupport drops events whose old and new values are equal and non-null, and
	 * every 'model' listener here rewires on that event.
	 */
	public void setItemMgmtModel(ItemMgmtModel itemMgmtModel)
	{
		Object old = this.itemMgmtModel;
		this.itemMgmtModel = itemMgmtModel;
		firePropertyChange("model", old == itemMgmtModel ? null : old, itemMgmtModel);
	}

	public void setPolicy(Policy policy)
	{
		this.policy = policy;
	}

	/**
	 * Runs navigation for the current selection without prompting. Valid changes are stored;
	 * invalid ones are not stored, and the dirty flag is cleared anyway.
	 */
	public void stopEditing()
	{
		navigateAwayFromConfigPanel(getItemsList().getSelectedIndex(),false);
	}

	/**
	 * Reselects the item being left and marks its edits dirty again, so the next navigation
	 * validates them instead of treating them as saved.
	 */
	private void cancelNavigateAwayFrom(int oldIndex)
	{
		selectAndShowItem(oldIndex);
		getConfigChangedTracker().setDirty(true);
	}

	private boolean changesAreValid()
	{
		return getConfigPanel().isInputValid();
	}

	private JButton getAddButton()
	{
		if(addButton==null)
		{
			addButton = new JButton();
			addButton.setActionCommand("add");
			
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addButtonPressed();
				}
			});
			initAddButtonEnabledStateMachine();
			Utils.normalizeButton(addButton);
			ResourceManager.getDefault().assignButton(addButton);
		}
		return addButton;
	}

	private InputChangesTracker getConfigChangedTracker()
	{
		if(configChangedTracker==null)
			configChangedTracker = new InputChangesTracker();
		return configChangedTracker;
	}

	private JTabbedPane getConfigTabbedPane()
	{
		if(configTabbedPane==null)
		{			
			configTabbedPane = new JTabbedPane();
			configTabbedPane.addTab(getConfigTabTitle(), null, getConfigPanel(), null);
		}
		return configTabbedPane;
	}

	protected JList getItemsList()
	{
		if(itemsList==null)
		{
			itemsList = new JList();
			// The list keeps its own empty model until a 'model' event arrives. Only then does it
			// show the item model, allow single selection and render icons from the model.
			addPropertyChangeListener("model", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					itemsList.setModel(getItemMgmtModel());
					itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					itemsList.setCellRenderer(new ItemMgmtModelToListCellRendrerAdapter(
						getItemMgmtModel()));
				}
			});
		}
		return itemsList;
	}

	private JScrollPane getItemsScrollPane()
	{
		if(itemsScrollPane==null)
		{
			itemsScrollPane = new JScrollPane();
			itemsScrollPane.setViewportView(getItemsList());
			itemsScrollPane.setViewportView(getItemsList());
		}
		return itemsScrollPane;
	}

	private JSplitPane getItemsSplitPane()
	{
		if(itemsSplitPane==null)
		{			
			
			itemsSplitPane = new JSplitPane();
			itemsSplitPane.setLeftComponent(getNavTabbedPane());
			itemsSplitPane.setRightComponent(getConfigTabbedPane());
		}
		return itemsSplitPane;
	}

	private JPanel getNavPanel()
	{
		if(navPanel==null)
		{
			navPanel = new JPanel();
			navPanel.setLayout(new BorderLayout());
			navPanel.add(getNavToolBar(), BorderLayout.NORTH);
			navPanel.add(getItemsScrollPane(), BorderLayout.CENTER);
		}
		return navPanel;
	}

	private JTabbedPane getNavTabbedPane()
	{
		if(navTabbedPane==null)
		{
			
			navTabbedPane = new JTabbedPane();
			navTabbedPane.addTab(getNavTabTitle(), null, getNavPanel(), null);
		}
		return navTabbedPane;
	}

	private JToolBar getNavToolBar()
	{
		if(navToolBar==null)
		{
			navToolBar = new JToolBar();
			FlowLayout flowLayout1 = new FlowLayout();
			navToolBar.setLayout(flowLayout1);
			
			flowLayout1.setAlignment(FlowLayout.RIGHT);
			navToolBar.setFloatable(false);
			navToolBar.setRollover(true);
			navToolBar.add(getAddButton());
			navToolBar.add(getRemoveButton());
		}
		return navToolBar;
	}

	private JButton getRemoveButton()
	{
		if(removeButton==null)
		{
			
			removeButton = new JButton();
			removeButton.setActionCommand("remove");
			
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					ResourceMessage resMsg = BaseDialog.getMessage(
						"policy.vas.traffic.forwarding.table.remove_confirm");
						   			   
	    			//Display Confirmation object
	    			int res = resMsg.showConfirmDialog(0);
	    				    			
	    			if(res != 0)
	        		{
	        			//put focus on the list as there is a selection
	        			itemsList.requestFocus();        			    		    			   	       			
	        			return;
	        		}
					removeButtonPressed();
				}
			});
			// Runs after removeButton is assigned because the initial update reads the field
			// directly; that update also creates the items list on first use.
			initRemoveButtonEnabledStateMachine();
			Utils.normalizeButton(removeButton);
			ResourceManager.getDefault().assignButton(removeButton);
		}
		return removeButton;
	}

	private void initAddButtonEnabledStateMachine()
	{		
		updateAddButtonEnabledState();
		// Each 'model' event attaches a data listener to the current model. This disables the add
		// button whenever isFull reports true after items are added, removed or changed.
		addPropertyChangeListener("model", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt)
			{
				getItemMgmtModel().addListDataListener(new ListDataListener(){
					
					public void contentsChanged(ListDataEvent e)
					{
						updateAddButtonEnabledState();
					}

					public void intervalAdded(ListDataEvent e)
					{
						updateAddButtonEnabledState();
					}
					
					public void intervalRemoved(ListDataEvent e)
					{
						updateAddButtonEnabledState();
					}
				});
			}
		});
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{		
		this.setLayout(new BorderLayout());
		this.setSize(500, 200);
		this.add(getItemsSplitPane(), BorderLayout.CENTER);
		ContextMenuBridge.getInstance().initPopupMenu(getItemsList(),getNavToolBar());
		JToolBar navToolBar = getNavToolBar();
		ContextMenuBridge.getInstance().initPopupMenu(getItemsList(),navToolBar);
		
		// Selects the first item whenever the model changes, if the model has any items, because
		// updateConfigPanelFromModel does nothing while the selection is empty.
		addPropertyChangeListener("model", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				selectFirstItem();
			}
		});
	}

	private void initRemoveButtonEnabledStateMachine()
	{
		updateRemoveButtonEnabledState();
		// Each 'model' event hooks both the list's selection model and the item model, since
		// removability depends on the selected index as well as on the contents.
		addPropertyChangeListener("model", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt)
			{
				getItemsList().getSelectionModel().addListSelectionListener(
						new ListSelectionListener(){
							public void valueChanged(ListSelectionEvent e)
							{
								updateRemoveButtonEnabledState();
							}});
				
				getItemMgmtModel().addListDataListener(new ListDataListener(){
					
					public void contentsChanged(ListDataEvent e)
					{
						updateRemoveButtonEnabledState();
					}

					public void intervalAdded(ListDataEvent e)
					{
						updateRemoveButtonEnabledState();
					}
					
					public void intervalRemoved(ListDataEvent e)
					{
						updateRemoveButtonEnabledState();
					}
				});
			}
		});
	}

	private boolean inputChanged()
	{
		return getConfigChangedTracker().isDirty();
	}

	private boolean isNavigatingAwayFromRemovedItem()
	{
		return navigatingAwayFromRemovedItem;
	}

	private void navigateAwayFromConfigPanel(int selectedIndex)
	{
		navigateAwayFromConfigPanel(selectedIndex,true);
	}

	/**
	 * Handles leaving the item at oldIndex. Example: item 2 has dirty, invalid edits, the user
	 * clicks item 4 and picks 'Correct changes'; item 2 is reselected and the method returns
	 * without reloading. Discarding, closing the dialog or passing askUserToFix false falls
	 * through to the reload for the new selection.
	 */
	private void navigateAwayFromConfigPanel(int oldIndex,boolean askUserToFix)
	{
		// Runs first so a subclass can flush in-progress editing into its fields before dirtiness
		// and validity are checked.
		getConfigPanel().stopEditing();
		// After a removal the old index may point at a different item or past the end. The flag
		// therefore skips validation and storing once and is then cleared.
		if(!isNavigatingAwayFromRemovedItem())
		{
			if(inputChanged())
			{
				if(changesAreValid())
				{
					storeChanges();
				}
				else
				{
						
					if(askUserToFix && userSelectsToFixChanges(oldIndex))
					{
						cancelNavigateAwayFrom(oldIndex);
						return;
					}
				}
			}
		}
		else
			setNavigatingAwayFromRemovedItem(false);
		updateConfigPanelFromModel();
	}

	private void registerNavigateListener()
	{
		// When the panel leaves its component hierarchy, the selected item's pending edits go
		// through the same validate-and-store path, with prompting.
		addAncestorListener(new AncestorListener(){
			public void ancestorAdded(AncestorEvent event)
			{}
			public void ancestorMoved(AncestorEvent event)
			{}
			public void ancestorRemoved(AncestorEvent event)
			{
				navigateAwayFromConfigPanel(getItemsList().getSelectedIndex());
			}});
		// Passes the previously selected index, because that item owns the pending edits. The
		// guard keeps the reselection in cancelNavigateAwayFrom from re-entering.
		// currentSelectionIndex then reads back the old index, so a cancelled move leaves it
		// unchanged.
		getItemsList().addListSelectionListener(new ListSelectionListener(){
			boolean alreadyHandlingEvent = false;
			int currentSelectionIndex = -1;
			public void valueChanged(ListSelectionEvent e)
			{
				if(!alreadyHandlingEvent)
				{
					alreadyHandlingEvent = true;
					navigateAwayFromConfigPanel(currentSelectionIndex);
					currentSelectionIndex = 
						getItemsList().getSelectedIndex();
					alreadyHandlingEvent = false;
				}
			}
		});
	}

	private void selectAndShowItem(int index)
	{
		getItemsList().setSelectedIndex(index);
		getItemsList().ensureIndexIsVisible(getItemsList().getSelectedIndex());
		getItemsList().requestFocus();
	}

	private void setNavigatingAwayFromRemovedItem(boolean navigatingAwayFromRemovedItem)
	{
		this.navigatingAwayFromRemovedItem = navigatingAwayFromRemovedItem;
	}

	private void storeChanges()
	{
		getConfigPanel().storeInPolicy(getPolicy());
	}

	private void updateAddButtonEnabledState()
	{
		addButton.setEnabled(!getItemMgmtModel().isFull());
	}

	private void updateRemoveButtonEnabledState()
	{
		// With DefaultItemMgmtModel, selecting index 0 (the default item) disables the button; any
		// other selection in a non-empty list enables it.
		removeButton.setEnabled(!getItemMgmtModel().isEmpty() &&
			       getItemMgmtModel().isRemovable(getItemsList().getSelectedIndex()));
	}
	private boolean userSelectsToFixChanges(int oldIndex)
	{
		String msg = "<html>Invalid input for " +
		   getItemTypeName().toLowerCase() + " '" + 
		   getItemMgmtModel().getElementAt(oldIndex) +
		   "': " + getConfigPanel().getInvalidInputMessage() +
		   "<br> Do you want to discard changes?";
		String[] options = {"Discard changes", "Correct changes"};
		// 'Correct changes' (index 1) is the default button and the only choice that returns true.
		// Closing the dialog yields CLOSED_OPTION and so counts as discarding.
		int selectedOption = JOptionPane.showOptionDialog(this, msg,
			"Discard Changes?", JOptionPane.YES_NO_OPTION, 
			JOptionPane.ERROR_MESSAGE, null, options, options[1]);
		if(selectedOption == 1)
			return true;
		return false;
	};
	
	private boolean userSelectsToStoreChanges(int oldIndex)
	{
		int selectedOption = JOptionPane.showConfirmDialog(this, 
				"The " + getItemTypeName().toLowerCase() + " '" + 
				getItemMgmtModel().getElementAt(oldIndex) + 
				"' has unsaved changes. Do you want to save them?",
				"Save Changes?", JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE);
		if(selectedOption == 0)
			return true;
		return false;
	}
	
	/**
	 * Selecting the new last item moves the selection off the current item, so its pending edits
	 * are validated and stored before the new item is shown.
	 */
	protected void addButtonPressed()
	{
		getItemMgmtModel().addNewItem();
		selectLastItem();
	}
	
	protected ItemConfigPanel createItemConfigPanel()
	{
		return new ItemConfigPanel();
	}
	
	protected ItemConfigPanel getConfigPanel()
	{
		if(configPanel==null)
		{
			configPanel = createItemConfigPanel();
			// On each model change the config panel gets the model, the tracker starts watching
			// its sub-components and the navigation listeners are registered. Without this event,
			// selection changes never reach navigateAwayFromConfigPanel.
			addPropertyChangeListener("model", new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt)
				{
					configPanel.setItemMgmtModel(getItemMgmtModel());
					getConfigChangedTracker().
						trackChangesOnSubComponents(configPanel);
					registerNavigateListener();
				}
			});
		}
		return configPanel;
	}

	protected String getConfigTabTitle()
	{
		return "Item Config";
	}
	
	protected String getItemTypeName()
	{
		return getItemMgmtModel().getItemTypeName();
	}
	
	protected String getNavTabTitle()
	{
		return "Item Navigation";
	}
	
	protected void removeButtonPressed()
	{
		int selectedIndex = getItemsList().getSelectedIndex(); 
		// Set before remove, so that a selection change triggered by the removal itself does not
		// validate or store edits against the shifted index.
		setNavigatingAwayFromRemovedItem(true);
		getItemMgmtModel().remove(selectedIndex);
		// Keeps the same position, or moves to the new last item when the last one was removed.
		// With 3 items, removing index 2 selects index 1; removing index 1 also selects index 1,
		// the item that moved up.
		int newSelectedIndex = Math.min(selectedIndex, getItemMgmtModel().getSize() - 1);
		selectAndShowItem(newSelectedIndex);
	}
	
	protected void selectLastItem()
	{
		int size = getItemMgmtModel().getSize();
		if(size>0)
			selectAndShowItem(size-1);
	}
	
	protected void updateConfigPanelFromModel()
	{
		// Does nothing on an empty selection. Otherwise it loads the selection and marks the
		// fields clean, but ItemConfigPanel.setItemIndex refreshes the name field only when the
		// index differs, so re-showing the same index keeps the field's text.
		if(!getItemsList().isSelectionEmpty())
		{
			getConfigPanel().setItemIndex(getItemsList().getSelectedIndex());
			getConfigChangedTracker().setDirty(false);
		}
	}
	
}
