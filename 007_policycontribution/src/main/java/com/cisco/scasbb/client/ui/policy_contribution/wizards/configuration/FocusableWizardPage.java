/*
 * Wizard page base that moves keyboard focus to a control chosen by the subclass each time the
 * page is shown.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;

public abstract class FocusableWizardPage extends WizardPage
{
	
	protected FocusableWizardPage( String pageName )
	{
		super( pageName );
	}

	@Override
	public void setVisible( boolean visible )
	{
		if ( visible )
		{
			// Posted with asyncExec so it runs later on the UI thread, after super.setVisible
			// below has shown the page.
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					getControlToFocus().setFocus();
				}
			};
			getContainer().getShell().getDisplay().asyncExec( runnable );
		}
		super.setVisible( visible );
	}

	/**
	 * @return the control that receives focus when the page is shown
	 */
	protected abstract Control getControlToFocus();
}
