/*
 * Collects one total rate limit per SCE link for one traffic direction as a JFace wizard page. The
 * page builds one combo per link (16 when link 2 and up are enabled, otherwise 1) and keeps them
 * in totalBwArray in link order, so index i is link i+1. Each combo starts from the policy's
 * stored per-port limit, and every edit re-runs validation, which sets or clears the error message
 * and page completion together. The owning wizard reads the values back through getLinkBw, where
 * 'Unlimited' becomes -1.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.gc.GcConfigComponent;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TotalBwSettingWizardPage extends WizardPage
{
	public String toString()
	{
		return super.toString();
	}

	private Policy policy;
	/**
	 * Chooses between 16 per-link combos and a single combo standing for all links; the same flag
	 * also changes the wording of the labels.
	 */
	private boolean isEnabledLink2AndUp;
	/**
	 * Direction code from the caller; direction 2 reads port 1 and any other value reads port 2.
	 */
	private int direction;
	/**
	 * Holds the CCombo widgets in creation order, indexed by link number minus one; it stays empty
	 * until createControl runs.
	 */
	private ArrayList totalBwArray = new ArrayList(); 
	private static final String UNLIMITED_STR = "Unlimited";
	
    public TotalBwSettingWizardPage( Policy aPolicy, int aDirection, boolean isEnaLink2AndUp )
	{
		super( "Total BW" );
		policy = aPolicy;
		isEnabledLink2AndUp = isEnaLink2AndUp;
		int dir = direction = aDirection;
		String dirStr = DirectionalGcBwcRuleEditPanel.getDirName( dir );
		setTitle( "SCE " + dirStr + " Links - Total Rate Limit" );
	}
	
	public void createControl( Composite parent )
	{
		Composite mainContainer = new Composite( parent, SWT.NONE );
		mainContainer.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		mainContainer.setLayout( new GridLayout() );
		Label label = new Label( mainContainer, SWT.WRAP );
		label.setText( createLabelText() );
		final int NUM_OF_LINKS = (isEnabledLink2AndUp ? 16 : 1);
		for ( int i = 0; i < NUM_OF_LINKS; i++ )
		{
			createPerLinkRatePromptPanel( mainContainer, i );
		}

        // Loading must come after every combo exists because it walks totalBwArray; page
        // completion is then taken from whatever error message is set at that point.
        loadValueFromPolicy();

        setControl( mainContainer );
        setPageCompleteBasedOnLastResultMessage();
	}
	
	// Return the BW setting.  Unlimited will be treated as -1.
	public Double getLinkBw( int index )
	{
		// Double.valueOf throws NumberFormatException for text that is neither a number nor
		// 'Unlimited' (case ignored), and get throws IndexOutOfBoundsException for an index past
		// the combos created.
		String text = ((CCombo)totalBwArray.get( index )).getText();
		if ( text.equalsIgnoreCase( UNLIMITED_STR ) )
		{
			return -1d;
		}
		else
			return Double.valueOf( text );
	}

	private String createLabelText()
	{
		String linkStr = (isEnabledLink2AndUp ? "each SCE link" : "all SCE links");
		StringBuilder sb = new StringBuilder();
		sb.append( "Configure the total rate limit for " ).append( linkStr ).append( ".\n\n" );
		sb.append( "Selecting '" ).append( UNLIMITED_STR ).append( "' means limiting by the physical" +
				" capacity of the link." );  
		return sb.toString();
	}
	
	private void createPerLinkRatePromptPanel( Composite container, int linkId )
	{
		Composite promptPanel = new Composite( container, SWT.NONE );
		promptPanel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		GridLayout gridLayout = new GridLayout( 2, false );
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// linkId is zero-based, so links 1 to 9 (one-digit labels) get 10 pixels between label and
		// combo, and links 10 to 16 get 4.
		if( linkId < 9 )
		{
			gridLayout.horizontalSpacing = 10;
		}
		else
		{
			gridLayout.horizontalSpacing = 4;
		}
		
		promptPanel.setLayout( gridLayout );
		Label promptLabel = new Label( promptPanel, SWT.NONE );
		promptLabel.setLayoutData( new GridData() );
		String linkName = (isEnabledLink2AndUp ? "Link " + (linkId+1) : "each SCE link"); 
		promptLabel.setText( "Total rate limit for " + linkName + " (Kbps):" );
		CCombo bwCombo = GcConfigComponent.createCombo( promptPanel, SWT.BORDER );
		bwCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		totalBwArray.add( bwCombo );
		// Any edit re-validates all combos, not just this one, so the error shown is always for
		// the first invalid link in order.
		bwCombo.addModifyListener( new ModifyListener()
		{
			public void modifyText( ModifyEvent e )
			{
				validateValues();
			}} );
		

	}//end of createPerLinkRatePromptPanel method
	
	private void loadValueFromPolicy()
	{
		// Port 2 by default, port 1 for direction 2.
		int dir = 2;
		// Example: direction 2 reads port 1, while direction 1 or any other value reads port 2;
		// links are passed 1-based as i+1.
		if ( direction == 2 )
		{
			dir = 1;
		}
		int size = totalBwArray.size();
		for ( int i = 0; i < size; i++ )
		{
			CCombo combo = (CCombo)totalBwArray.get( i );
			long b = policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit( i+1,  dir ).getDefaultValue();
			// A stored -1 is shown as the 'Unlimited' entry, matching how getLinkBw maps it back.
			if ( b == -1 )
			{
				combo.setText( UNLIMITED_STR );
			}
			else
				combo.setText( Long.toString( b ) );
		}
	}
	
	private void setPageCompleteBasedOnLastResultMessage()
	{
    	String lastMsg = getErrorMessage();
		// An error string left by validation keeps Finish disabled; a null or empty one enables
		// it.
		if ( lastMsg != null && lastMsg.length() > 0 )
		{ // Disable "finish".
			setPageComplete( false );
		}
		else
		{
			setPageComplete( true );
		}
	}
	
	private void setResultMessage( final String msg )
	{
		// Setting the message and completion in one place keeps the two from disagreeing; a null
		// msg clears the shown error.
		setErrorMessage( msg );
		if ( msg != null && msg.length() > 0 )
		{ // Show the error message and disable "finish".
			setPageComplete( false );
		}
		else // msg is blank.
		{ // Enable "finish" and clear the last error message, if any.
			setPageComplete( true );
		}
	}
	/**
	 * Validate field values.  If validation fails, error message will be set 
	 * appropriately. 
	 */
	protected void validateValues()
	{
		try
    	{
			long val;
			int size = totalBwArray.size();
			for ( int i = 0; i < size; i++ )
			{
				try 
				{
					Double linkBw = getLinkBw( i );
					val = linkBw.longValue();
					// 'Unlimited' arrives as -1 and is replaced by the reference device bandwidth,
					// so it passes only if that value lies in the allowed range.
					if(val == -1)
					{
						// Unlimited is checked against the reference device bandwidth.
						val = SePlatformData.getRefferenceDeviceBw();
					}
					// longValue truncates, so text '16.7' becomes 16 and passes while '15' fails;
					// both bounds are inclusive, and checking stops at the first failing link.
					if ( val < 16 ||
						 val > 10000000 )
					{
						setResultMessage( "Illegal value " + val + ".  Value should be between " +
										  16 + " and " +
										  10000000 ); 
						return;
					}
				}
				catch ( NumberFormatException nfe )
				{
					// Reports the raw combo text, since no number could be parsed from it.
					setResultMessage( "Illegal value " + ((CCombo)totalBwArray.get( i )).getText() + 
							".  Value should be a number or \"" + UNLIMITED_STR + "\"" );
					return;
				}
			}
			// Reached only when every link passed, which clears the error and enables Finish.
			setResultMessage( null );
    	}
    	catch ( NumberFormatException e )
    	{
    		setResultMessage( "Illegal value:" + e.getMessage() );
    	}
	}

}//end of TotalBwSettingWizardPage class
