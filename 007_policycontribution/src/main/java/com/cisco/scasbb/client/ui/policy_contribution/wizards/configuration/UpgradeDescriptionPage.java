package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

/**
 * The first page of the upgrade wizard: its description, and while an upgrade that was started earlier is still
 * running, an error that keeps a second upgrade from starting.
 */
public class UpgradeDescriptionPage extends DescriptionPage
{
	protected UpgradeDescriptionPage( String pageName, String title, String contentText )
	{
		super( pageName, title, contentText );
	}

	@Override
	public void setVisible( boolean visible )
	{
		if ( visible )
		{
			// The state is checked every time the page is shown, before super.setVisible, so the
			// error is already in place when the page appears.
			updatePageState();
		}
		super.setVisible( visible );
	}

	private void updatePageState()
	{
		// The flag is read from the UpgradeWizard class, not from this wizard instance.
		boolean upgradeInProcess = UpgradeWizard.isUpgradeInProcess;
		setErrorMessage( upgradeInProcess ? Messages.getString( "UpgradeDescriptionPage.MESSAGE_UPGRADE_IN_PROCESS" ) : null );
		setPageComplete( !upgradeInProcess );
	}
}
