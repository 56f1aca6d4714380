package com.lorsaza.apps.console.vas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.TrafficForwardingTable;
import com.lorsaza.apps.engage.policy.vas.TrafficForwardingTableEntry;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The traffic forwarding tables of the VAS window stored into the policy, in the running workbench whose window the
 * port messages take as parent.
 */
public class TfTablesModelTest {
    @BeforeClass
    public static void startWorkbench() throws Exception {
        PluginHost.withWorkbench();
        PluginHost.start();
    }

    /**
     * A TCP row whose port is not a number is reported when the tables are stored and makes no entry in the policy;
     * the table's other row is stored.
     */
    @Test
    public void aPortThatIsNotANumberMakesNoEntry() throws Exception {
        PluginHost.sync(() -> {
            Policy policy = PolicyAPI.loadDefaultPolicy();
            ServerGroupTableModel groups = new ServerGroupTableModel();
            groups.loadFromPolicy(policy);
            TfTablesModel model = new TfTablesModel(null);
            model.setServerGroupTableModel(groups);
            model.loadFromPolicy(policy);
            model.addNewItem();
            int last = model.getSize() - 1;
            model.getFlowMappingTableModel(last).addRow(new Object[] { "TCP Port", "80", groups.getValueAt(0, 1) });
            model.getFlowMappingTableModel(last).addRow(new Object[] { "TCP Port", "http", groups.getValueAt(0, 1) });
            boolean[] reported = { false };
            Ui.onShell("Illegal Port", shell -> {
                reported[0] = true;
                shell.close();
            });
            model.storeInPolicy(policy);

            assertTrue(reported[0]);
            List<?> entries = ((TrafficForwardingTable) policy.getPolicySettings().getVasConfig()
                    .getTrafficForwardingTables().get(last)).getForwardingTableEntries();
            assertEquals(1, entries.size());
            assertEquals(80, ((TrafficForwardingTableEntry) entries.get(0)).getPort().getMin());
        });
    }
}
