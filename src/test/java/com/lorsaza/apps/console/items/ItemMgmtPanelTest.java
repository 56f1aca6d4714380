package com.lorsaza.apps.console.items;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The list manager panel set up with its own default model, as its constructor asks.
 */
public class ItemMgmtPanelTest {

    /**
     * Setting the default model the panel already holds wires the list to it.
     */
    @Test
    public void settingTheDefaultModelWiresTheList() {
        ItemMgmtPanel panel = new ItemMgmtPanel();

        panel.setItemMgmtModel(panel.getItemMgmtModel());

        assertSame(panel.getItemMgmtModel(), panel.getItemsList().getModel());
    }
}
