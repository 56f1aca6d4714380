/*
 * Lets the user edit the policy's traffic forwarding tables as a list of items. Each item's data
 * is a FlowMappingTableModel whose rows hold a protocol name, port text and a ServerGroup.
 * loadFromPolicy builds one item per policy table and keeps the policy's list in policyTfTables,
 * so item i and policy table i stay paired through every add and remove. storeInPolicy walks both
 * lists together, writing each name back and rebuilding each table's entries from its rows.
 * setServerGroupTableModel must be called before loading, because rows are built with the server
 * group combo model it fills.
 */
package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.items.ConfigItem;
import com.lorsaza.apps.console.items.DefaultItemMgmtModel;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.IntegerRange;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;
import com.lorsaza.apps.engage.policy.vas.TrafficForwardingTable;
import com.lorsaza.apps.engage.policy.vas.TrafficForwardingTableEntry;
import com.lorsaza.infra.util.ResourceManager;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Category;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

public class TfTablesModel extends DefaultItemMgmtModel implements
		PolicyInputForm {

    /**
     * Logger used only for debug traces of item additions and loaded entries.
     */
    private static Category logcat = Category.getInstance(TfTablesModel.class);

    protected static final String NAME_ALL             = "All";
    protected static final String NAME_ALL_TCP         = "All TCP";
    protected static final String NAME_ALL_UDP         = "All UDP";
    protected static final String NAME_NON_TCP_UDP     = "All Non TCP/UDP";
    protected static final String NAME_TCP             = "TCP Port";
    protected static final String NAME_UDP             = "UDP Port";
    
    /**
     * Static, so every instance shares one choice list for the protocol column; each string here
     * maps to a range in getIpProtocolFromCell and back in displayNameForIpProtocol.
     */
    private static final DefaultComboBoxModel IP_PROTOCOL_COMBO_BOX_MODEL = 
        new DefaultComboBoxModel(
                new String[] {
                        NAME_ALL,
                        NAME_ALL_TCP,
                        NAME_ALL_UDP,        
                        NAME_NON_TCP_UDP,
                		NAME_TCP,
                        NAME_UDP
                });

    private ServerGroupTableModel serverGroupTableModel;

    private IShellProvider shellProvider;
    /**
     * The list of trafficForwardingTables of the policy. This is held
     * separately from the trafficForwardingTable-item model.
     */
    private List policyTfTables;

    /**
     * Created in initServerGroupComboFromTable, so it stays null until setServerGroupTableModel
     * has been called.
     */
    private DefaultComboBoxModel serverGroupComboBoxModel;

	public TfTablesModel(IShellProvider shellProvider) {
		this.shellProvider = shellProvider;
    }

	/**
     * Adds a new trafficForwardingTable.
     */
	public ConfigItem addNewItem() {
		logcat.debug("addNewItem; this=" + this + "; size after= " + size());
		// The new item gets an empty flow table, and a policy table with the same name is appended
		// so the two lists keep equal length and order; policyTfTables must already be set by
		// loadFromPolicy.
		ConfigItem item = super.addNewItem();
		addNewFlowMappingTableToItem(item);
		policyTfTables.add(new TrafficForwardingTable(item.getName()));
		logcat.debug("addNewItem; this=" + this + "; size after= " + size());
		return item;
	}

	public FlowMappingTableModel getFlowMappingTableModel(int itemIndex) {
		// The cast holds for items made by addNewItem, initDefaultItem or loadFromPolicy, which
		// all attach a FlowMappingTableModel as data.
		return (FlowMappingTableModel)getItemData(itemIndex);
	}

	public Icon getIconForItem(Object item) {
    	return ResourceManager.getDefault().getSmallIcon("action.vas");
	}

	public String getInvalidInputMessage() {
		return null;
	}

	public ComboBoxModel getIpProtocolComboBoxModel() {
        return IP_PROTOCOL_COMBO_BOX_MODEL;
    }

	public String getItemTypeName() {
		return "Table";
	}
    
    public DefaultComboBoxModel getServerGroupComboBoxModel() {
        return serverGroupComboBoxModel;
    }
    
    public ServerGroupTableModel getServerGroupTableModel() {
        return serverGroupTableModel;
    }
    
	public boolean isInputValid() {
        return true;
    }
	
	public void loadFromPolicy(Policy policy) {
		// Clear the entire list
		clear();
		
		// The list returned by the policy is kept and later changed by add and remove, so index i
		// here must always match item i of this model.
		policyTfTables = getTfTables(policy);
		for (int i = 0; i < policyTfTables.size(); i++) {
			TrafficForwardingTable tfTable = (TrafficForwardingTable)policyTfTables.get(i);
			ConfigItem item = new ConfigItem();
			item.setData(new FlowMappingTableModel());
			item.setName(tfTable.getName());
			// The item is added before its rows are loaded; building the rows reads
			// serverGroupComboBoxModel, which must already be filled.
			addElement(item);
			loadFlowMappingFromPolicy(tfTable, item);
		}		
	}
    
	public Object remove(int index) {
        get(index);
        // The policy table is dropped at the same index as the item so the pairing used by
        // storeInPolicy is kept.
        policyTfTables.remove(index);
        return super.remove(index);
    }

	private Shell getShell() {
		return shellProvider.getShell();
	}

	public Object removeNoConfirm(int index) {
        get(index);
        // Same steps as remove: both lists lose the entry at this index.
        policyTfTables.remove(index);
        return super.remove(index);
    }

	public void setServerGroupTableModel(ServerGroupTableModel tableModel) {
        serverGroupTableModel = tableModel;
        // The listener keeps the combo in step with later table changes, and the direct fill below
        // makes it usable right away.
        registerServerGroupComboToTableModel(tableModel);
        initServerGroupComboFromTable(tableModel);
    }

	public void storeInPolicy(Policy policy) {
		// Items are read in step with policy tables, so both lists must have the same length;
		// fewer items than tables makes nextElement throw NoSuchElementException.
		Enumeration itemIter = elements();
		for (Iterator iter = policyTfTables.iterator(); iter.hasNext(); ) {
			TrafficForwardingTable tfTable = (TrafficForwardingTable)iter.next();
			ConfigItem item = (ConfigItem)itemIter.nextElement();
			tfTable.setName(item.getName());
			storeFlowMappingInPolicy(tfTable, item);
		}		
	}

	private void addNewFlowMappingTableToItem(ConfigItem item) {
		FlowMappingTableModel tableModel = new FlowMappingTableModel();
		item.setData(tableModel);
	}

	private TrafficForwardingTableEntry createEntryFromRow(List row) {
        // Row cells are 0 protocol name, 1 port text, 2 ServerGroup. The port stays 0 to 0 unless
        // the protocol is a singular entry; for example "TCP Port" with "80-90" gives a port range
        // of 80 to 90.
        IntegerRange ipProtocol = getIpProtocolFromCell(row.get(0).toString());
        IntegerRange port = new IntegerRange(0, 0, false);
        if(TrafficForwardingTableEntry.isIpProtocolOfSingularEntry(ipProtocol)){
            port = getPortFromCell(row.get(1).toString());
            // A port that does not parse has been reported; the row makes no entry.
            if (port == null) return null;
        }
        int serverGroupId = getServerGroupIdFromCell((ServerGroup)row.get(2));
        return new TrafficForwardingTableEntry(ipProtocol, port, serverGroupId);
    }
    
	private Object[] createRowFromEntry(TrafficForwardingTableEntry entry) {
        IntegerRange ipProtocol = entry.getIpProtocol();
        IntegerRange port = entry.getPort();
        // The group is looked up by combo position equal to its id, so ids must match row
        // positions in the server group table.
        ServerGroup serverGroup = (ServerGroup)getServerGroupComboBoxModel().getElementAt(entry.getServerGroupId());
        Object[] rowData = 
            new Object[] { displayNameForIpProtocol(ipProtocol), port, serverGroup};
        return rowData;
    }
    
	private Object displayNameForIpProtocol(IntegerRange ipProtocol) {
        // 6 and 17 are the IP protocol numbers of TCP and UDP; min values -1 to -4 select the
        // aggregate choices, and any other min throws.
        if (ipProtocol.getMin() == 6) {
            return NAME_TCP;
        }
        if (ipProtocol.getMin() == 17) {
            return NAME_UDP;
        }
        if (ipProtocol.getMin() == -1) {
            return NAME_NON_TCP_UDP;
        }
        if (ipProtocol.getMin() == -2) {
            return NAME_ALL;
        }
        if (ipProtocol.getMin() == -3) {
            return NAME_ALL_TCP;
        }
        if (ipProtocol.getMin() == -4) {
            return NAME_ALL_UDP;
        }
        throw new IllegalArgumentException("invalid ipProtocol: " + ipProtocol);
    }
    
	private IntegerRange getIpProtocolFromCell(String cellValue) {
        // Inverse of displayNameForIpProtocol, matching exact strings; any text not in the combo
        // list throws IllegalArgumentException.
        if (cellValue.equals(NAME_TCP)) {
            return TrafficForwardingTableEntry.createTcpInstance();
        }
        if (cellValue.equals(NAME_UDP)) {
            return TrafficForwardingTableEntry.createUdpInstance();
        }
        if (cellValue.equals(NAME_ALL)) {
            return TrafficForwardingTableEntry.createAllInstance();
        }
        if (cellValue.equals(NAME_ALL_TCP)) {
            return TrafficForwardingTableEntry.createAllTcpInstance();
        }
        if (cellValue.equals(NAME_ALL_UDP)) {
            return TrafficForwardingTableEntry.createAllUdpInstance();
        }
        if (cellValue.equals(NAME_NON_TCP_UDP)) {
            return TrafficForwardingTableEntry.createNonTcpUdpInstance();
        }
        throw new IllegalArgumentException("unsuppored cell value: " + cellValue);
    }
    
    private IntegerRange getPortFromCell(String cellValue) {
        try{
        	Integer min = null, max = null;
        	// "1000-2000" has two tokens and gives 1000 to 2000, while "80" gives 80 to 80.
        	// "80-90-100" has three tokens, so only the first is read and it gives 80 to 80. An
        	// empty text has no token and throws NoSuchElementException; "abc" throws
        	// NumberFormatException. Both failures show the dialog and return null.
        	StringTokenizer tokenizer = new StringTokenizer(cellValue, "-");
        	if(tokenizer.countTokens() == 2){
        		min = Integer.parseInt(tokenizer.nextToken());
        		max  = Integer.parseInt(tokenizer.nextToken());
        	}else{
        		min = Integer.parseInt(tokenizer.nextToken());
        		max  = min;
        	}
        	return new IntegerRange(min,max,false);
        }catch (NumberFormatException e) {
			showPortRangeMessageDialog(cellValue);
			return null;
		}catch (NoSuchElementException e) {
			showPortRangeMessageDialog(cellValue);
			return null;
		}
		
    }

	private void showPortRangeMessageDialog(String cellValue) {
		// The message is built from a resource key and shows the text that failed to parse.
		ResourceMessage resMsg = BaseDialog.getMessage("policy.vas.wrong.portrange_verify", cellValue);
		resMsg.showMessageDialog();
	}
   
	private int getServerGroupIdFromCell(ServerGroup serverGroup) {
        return serverGroup.getId();
    }
    
	private List getTfTables(Policy policy) {
        return policy.getPolicySettings().getVasConfig().getTrafficForwardingTables();
    }
    
	private void initServerGroupComboFromTable(final ServerGroupTableModel tableModel) {
        if (serverGroupComboBoxModel == null) {
            serverGroupComboBoxModel = new DefaultComboBoxModel();
        }
        // Cleared and rebuilt from column 1 of every row, so combo positions follow table row
        // order.
        getServerGroupComboBoxModel().removeAllElements();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            ServerGroup nextServerGroup = (ServerGroup)tableModel.getValueAt(i, 1);
            getServerGroupComboBoxModel().addElement(nextServerGroup);
        }
    }

	private void loadFlowMappingFromPolicy(TrafficForwardingTable tfTable, ConfigItem item) {
		FlowMappingTableModel tableModel = (FlowMappingTableModel)item.getData();
		List entries = tfTable.getForwardingTableEntries(); 
		logcat.debug("loadFlowMappingFromPolicy: " + entries);
		for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
			TrafficForwardingTableEntry entry = (TrafficForwardingTableEntry)iter.next();
			Object[] rowArray = createRowFromEntry(entry);
			tableModel.addRow(rowArray);
			logcat.debug("loaded entry " + entry + " to gui: " + Arrays.asList(rowArray));
		}		
	}

	private void registerServerGroupComboToTableModel(final ServerGroupTableModel tableModel) {
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Runs on any change to the server group table, including cell edits, and rebuilds
                // the whole combo.
                initServerGroupComboFromTable(tableModel);
            }
        });
    }
    
	private void storeFlowMappingInPolicy(TrafficForwardingTable tfTable, ConfigItem item) {
		// Clears the policy entries first so the stored list matches the table rows, with no
		// leftovers; a row whose port does not parse is left out.
		tfTable.getForwardingTableEntries().clear();
		FlowMappingTableModel tableModel = (FlowMappingTableModel)item.getData();
		Vector rows = tableModel.getDataVector();
		for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
			List row = (List)iter.next();
			TrafficForwardingTableEntry entry = createEntryFromRow(row);
			if (entry != null) {
				tfTable.getForwardingTableEntries().add(entry);
			}
		}
	}

	/**
     * Adds a new trafficForwardingTable with no config - used to create the inital trafficForwardingTable
     */
    protected ConfigItem initDefaultItem() {
        // Unlike addNewItem, no policy table is appended here; the item only gets an empty flow
        // table.
        ConfigItem newItem = super.initDefaultItem();
        addNewFlowMappingTableToItem(newItem);
        return newItem;
    }
}
