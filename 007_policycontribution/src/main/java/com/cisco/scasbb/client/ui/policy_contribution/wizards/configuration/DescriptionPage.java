/*
 * Wizard page that only shows a block of text. A constructor stores the text, createControl puts
 * it into a read-only, wrapping, vertically scrolling Text widget, and setContent can replace it
 * later and also writes it to the log.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DescriptionPage extends WizardPage
{
	private static Category logcat = Category.getInstance( DescriptionPage.class );
	private boolean border = false;
	private String content;
	private Text text;

	public DescriptionPage( String pageName, String contentText, boolean borderVisible )
	{
		super( pageName );
		this.content = contentText;
		this.border = borderVisible;
		setTitle( pageName );

	}

	protected DescriptionPage( String pageName, String contentText )
	{
		this( pageName, contentText, false );
	}

	/**
	 * pageName still names the page, while the separate title replaces the pageName title set by
	 * the main constructor.
	 */
	protected DescriptionPage( String pageName, String title, String contentText )
	{
		this( pageName, contentText );
		this.setTitle( title );
	}

	public void createControl( Composite parent )
	{
		Composite container = new Composite( parent, SWT.NULL );
		container.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		container.setLayout( new GridLayout() );
		// The border style bit is added only when the page was built with borderVisible true; the
		// two shorter constructors pass false.
		this.text = new Text( container, SWT.V_SCROLL | SWT.WRAP | ( this.border ? SWT.BORDER : SWT.NONE ) | SWT.READ_ONLY );
		this.text.setText( this.content );
		this.text.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		// Nothing is entered on this page, so it counts as complete as soon as its control exists.
		this.setPageComplete( true );
		setControl( container );
	}

	/**
	 * Works only after createControl has run, since the text widget stays null until then.
	 */
	public void setContent( String content2 )
	{
		this.content = content2;
		this.text.setText( this.content );
		logcat.info( this.content );

	};

	@Override
	public String toString()
	{
		return super.toString();
	}

}
