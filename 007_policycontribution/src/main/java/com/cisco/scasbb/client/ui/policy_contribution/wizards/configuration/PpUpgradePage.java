package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

/**
 * Upgrade wizard page for the protocol pack (SPQI): skip this step or name a protocol pack file of this
 * workstation.
 */
public class PpUpgradePage extends PqiUpgradePage {

    protected PpUpgradePage(String title) {
        super(title, Messages.getString("PpUpgradePage.BODY_TITLE"), Messages.getString("PpUpgradePage.BODY_TEXT"),
                "spqi", "SPQI", false);
    }
}
