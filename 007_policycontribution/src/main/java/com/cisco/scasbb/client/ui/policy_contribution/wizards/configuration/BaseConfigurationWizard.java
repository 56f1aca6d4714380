package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.DeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.CloseIntroAction;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The base of the configuration wizards. It holds what the pages hand on (the SCE platforms and their
 * credentials, the CM, the reporter database, the anonymous subscriber choice) and gives the devices to the
 * connection verification page. On finish it adds the devices to the Network Navigator, sets the CM as the RDR
 * destination of the SCE platforms, turns anonymous subscribers on in them, and applies the policy that the
 * wizard creates, reporting each step in an output dialog.
 */
public abstract class BaseConfigurationWizard extends Wizard
{
	/** The text the final page shows until the wizard writes the summary of its actions. */
	protected static final String BODY_TEXT = Messages.getString( "BaseConfigurationWizard.BODY_TEXT" ); //$NON-NLS-1$

	private static final String FINAL_PAGE_TITLE = Messages.getString( "BaseConfigurationWizard.FINAL_PAGE_TITLE" ); //$NON-NLS-1$
	/**
	 * The title of the output dialog, not of this wizard.
	 */
	private static final String WINDOW_TITLE = Messages.getString( "OutputWizardPage.WINDOW_TITLE" ); //$NON-NLS-1$

	/**
	 * Devices go to the site with this exact name when the wizard was given no site.
	 */
	private static final String DEFAULT_SITE_NAME = "default site"; //$NON-NLS-1$
	/**
	 * The CM port given to each SCE platform as its RDR destination.
	 */
	private static final int CM_RDR_DESTINATION_PORT = 33000;
	/**
	 * The priority given for category 0 at that destination.
	 */
	private static final int RDR_CATEGORY_PRIORITY = 100;

	private static Category logcat = Category.getInstance( BaseConfigurationWizard.class );

	protected SceDevicesPage scePage;
	protected ScePasswordPage scePasswordPage;
	protected CmDevicePage cmPage;
	protected DeviceConnectionVerificationPage devicesConnectionVerificationPage;
	protected BandwidthPage bandwidthPage;
	protected DescriptionPage finalPage;

	/** The CM device; null when the CM is skipped. */
	protected DeviceData cmDevice;
	/** The reporter database; null when there is none. */
	protected ReporterDeviceData reporterDevice;

	/**
	 * Starts empty, so setInitialData and configure work before any devices are given.
	 */
	private DeviceData[] sceDevices = new DeviceData[0];
	/**
	 * Used for SCE addresses entered before the password page sets other credentials.
	 */
	private String sceUserName = "admin"; //$NON-NLS-1$
	private String scePassword = ""; //$NON-NLS-1$
	/** The anonymous subscriber page's box starts checked, and the page tells only its changes. */
	private boolean anonymousSubscriber = true;
	/**
	 * When null, the devices go to the default site.
	 */
	private Site site;

	public BaseConfigurationWizard()
	{
		// Created here, not in addPages, because the page change listener compares the shown page
		// with this object.
		finalPage = new DescriptionPage( FINAL_PAGE_TITLE, BODY_TEXT, true );
	}

	/**
	 * Writes the summary of the wizard's actions into the final page each time that page is shown.
	 */
	@Override
	public void setContainer( IWizardContainer wizardContainer )
	{
		super.setContainer( wizardContainer );
		// The listener is added only when the container reports page changes. Otherwise the final
		// page keeps BODY_TEXT.
		if ( wizardContainer instanceof IPageChangeProvider )
		{
			( (IPageChangeProvider) wizardContainer ).addPageChangedListener( new IPageChangedListener()
			{
				public void pageChanged( PageChangedEvent event )
				{
					// Runs on every visit, so going back and changing a page also changes the
					// summary.
					if ( event.getSelectedPage() == finalPage )
					{
						setFinalPageDescription();
					}
				}
			} );
		}
	}

	/**
	 * Hands the data given before the pages were shown (by the action that opened the wizard) to the pages.
	 * Subclasses call it at the end of addPages, once every page exists.
	 */
	protected void setInitialData()
	{
		// A page a subclass did not add is null and is skipped.
		if ( scePage != null )
		{
			StringBuilder addresses = new StringBuilder();
			for ( int sceIdx = 0; sceIdx < sceDevices.length; sceIdx++ )
			{
				// One address per line, separated by CR LF.
				addresses.append( sceDevices[sceIdx].getIp() ).append( "\r\n" ); //$NON-NLS-1$
			}
			scePage.setSceAddresses( addresses.toString() );
		}
		if ( scePasswordPage != null )
		{
			scePasswordPage.setInitialData( sceUserName, scePassword );
		}
		if ( cmPage != null && cmDevice != null )
		{
			cmPage.setInitialData( cmDevice.getIp(), cmDevice.getUserName(), cmDevice.getPassword() );
		}
		// Calls made before the verification page existed did nothing, so the page gets its
		// devices here.
		updateVerificationPage();
	}

	/**
	 * The SCE platforms given by the action that opened the wizard; the first one's credentials are the initial
	 * ones of the SCE password page.
	 */
	public void setSceDevices( DeviceData[] devices )
	{
		// The array is kept, not copied, so setSceUserAndPassword later changes the caller's
		// DeviceData objects. An empty array keeps the earlier credentials.
		sceDevices = devices;
		if ( devices.length > 0 )
		{
			sceUserName = devices[0].getUserName();
			scePassword = devices[0].getPassword();
		}
		updateVerificationPage();
	}

	/**
	 * The SCE addresses entered on the SCE devices page; they get the credentials of the SCE password page.
	 */
	public void setSceDevices( String[] ips )
	{
		DeviceData[] devices = new DeviceData[ips.length];
		for ( int sceIdx = 0; sceIdx < ips.length; sceIdx++ )
		{
			// Each address gets the current credentials. Earlier DeviceData, including credentials
			// from the opening action, are dropped.
			devices[sceIdx] = new DeviceData( ips[sceIdx], sceUserName, scePassword );
		}
		sceDevices = devices;
		updateVerificationPage();
	}

	/**
	 * The credentials of the SCE password page, for all the SCE platforms.
	 */
	public void setSceUserAndPassword( String user, String password )
	{
		// Also stored, so addresses entered later get these credentials too.
		sceUserName = user;
		scePassword = password;
		for ( int sceIdx = 0; sceIdx < sceDevices.length; sceIdx++ )
		{
			sceDevices[sceIdx].setUserName( user );
			sceDevices[sceIdx].setPassword( password );
		}
		updateVerificationPage();
	}

	public DeviceData[] getSceDevices()
	{
		return sceDevices;
	}

	/**
	 * The CM entered on the CM device page.
	 */
	public void setCMDevice( String ip, String user, String password )
	{
		DeviceData cm = new DeviceData( ip, user, password );
		cm.setDeviceType( DeviceData.DEVICE_TYPE_CM );
		setCmDevice( cm );
	}

	/**
	 * @param cm the CM, or null when the CM is skipped
	 */
	public void setCmDevice( DeviceData cm )
	{
		cmDevice = cm;
		updateVerificationPage();
	}

	public void setReporterDevice( String ip, byte dbType )
	{
		setReporterDevice( new ReporterDeviceData( ip, dbType ) );
	}

	/**
	 * @param reporter the reporter database, or null when there is none
	 */
	public void setReporterDevice( ReporterDeviceData reporter )
	{
		reporterDevice = reporter;
		updateVerificationPage();
	}

	public void setAnonymousSubscriber( boolean anonymous )
	{
		anonymousSubscriber = anonymous;
	}

	public boolean isSetAnonymousSubscriber()
	{
		return anonymousSubscriber;
	}

	/**
	 * @param s the Network Navigator site of the devices the wizard was opened on
	 */
	public void setSite( Site s )
	{
		site = s;
	}

	public Site getSite()
	{
		return site;
	}

	/**
	 * Gives the devices known so far to the connection verification page, replacing those it had.
	 */
	private void updateVerificationPage()
	{
		// Does nothing until the page exists; setInitialData catches up.
		if ( devicesConnectionVerificationPage == null )
		{
			return;
		}
		// Called after every change, so the page gets the full current lists each time. An empty
		// array stands for no CM or no reporter.
		devicesConnectionVerificationPage.addDevices( sceDevices, DeviceData.DEVICE_TYPE_SCE );
		devicesConnectionVerificationPage.addDevices( cmDevice == null ? new DeviceData[0] : new DeviceData[] { cmDevice },
				DeviceData.DEVICE_TYPE_CM );
		devicesConnectionVerificationPage.addDevices( reporterDevice == null ? new DeviceData[0]
				: new DeviceData[] { reporterDevice }, DeviceData.DEVICE_TYPE_REPORTER );
	}

	/**
	 * @return the wizard's title, shown by its pages
	 */
	protected String getTitle()
	{
		return getWindowTitle();
	}

	/**
	 * @return the title of the wizard's first page
	 */
	protected String getBodyTitle()
	{
		return getTitle();
	}

	/**
	 * @return the text of the wizard's first page
	 */
	protected abstract String getDescription();

	/**
	 * Writes the summary of the actions the wizard will perform into the final page.
	 */
	protected abstract void setFinalPageDescription();

	/**
	 * @return the policy the wizard applies to the SCE platforms, or null when it applies none
	 */
	protected Policy createPolicy() throws Exception
	{
		return null;
	}

	/**
	 * @return whether the wizard's policy controls the traffic, rather than only reporting it
	 */
	protected boolean isFullyFunctionalPolicy()
	{
		return false;
	}

	/**
	 * Runs the configuration in a background job that reports its steps in an output dialog.
	 */
	@Override
	public boolean performFinish()
	{
		// performFinish returns true at once, so the wizard closes while the job runs. Outcomes
		// show only in the output dialog and the log.
		Job job = new Job( "Configuration Wizard" ) //$NON-NLS-1$
		{
			@Override
			protected IStatus run( IProgressMonitor monitor )
			{
				monitor.beginTask( getName(), IProgressMonitor.UNKNOWN );
				final OutputWizardPage outputPage = new OutputWizardPage( "Config", monitor ); //$NON-NLS-1$
				// The dialog is opened later on the UI thread; this job does not wait for it.
				openOutputDialog( outputPage );
				boolean ended = false;
				try
				{
					configure( outputPage, monitor );
					report( outputPage, monitor, Messages.getString( "ReporterWizard.NOTIFICATION_OPERATION_ENDED" ), //$NON-NLS-1$
							IMessageProvider.NONE );
					ended = true;
				}
				catch ( Throwable e )
				{
					logcat.error( Messages.getString( "ReporterWizard.NOTIFICATION_OPERATION_FAILED" ), e ); //$NON-NLS-1$
					report( outputPage, monitor, Messages.format( "BaseConfigurationWizard.NOTIFICATION_FAILED", //$NON-NLS-1$
							e.getMessage() != null ? e.getMessage() : e.toString() ), 2 /* error */ );
				}
				finally
				{
					monitor.done();
				}
				// Copied to a final local for the anonymous Runnable.
				final boolean endedSuccessfully = ended;
				// Tells the page, on the UI thread, whether every step finished. It is false after
				// a failure.
				Display.getDefault().asyncExec( new Runnable()
				{
					public void run()
					{
						outputPage.setConfigurationEnded( endedSuccessfully );
					}
				} );
				// Always OK, because failures are reported in the dialog, not through the job's
				// status.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return true;
	}

	private void openOutputDialog( final OutputWizardPage outputPage )
	{
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				Wizard wizard = new Wizard()
				{
					@Override
					public boolean performFinish()
					{
						return true;
					}
				};
				wizard.setWindowTitle( WINDOW_TITLE );
				wizard.addPage( outputPage );
				WizardDialog dialog = new WizardDialog( GuiUtils.getWorkbenchShell(), wizard );
				dialog.setPageSize( 660, 330 );
				// Run on the UI thread just before the dialog opens.
				CloseIntroAction.closeIntro();
				dialog.open();
			}
		} );
	}

	private static void report( OutputWizardPage outputPage, IProgressMonitor monitor, String message, int severity )
	{
		outputPage.setText( message, severity );
		monitor.subTask( message );
	}

	/**
	 * The configuration steps, each reported before it is done.
	 */
	private void configure( OutputWizardPage outputPage, IProgressMonitor monitor ) throws Exception
	{
		report( outputPage, monitor, Messages.getString( "ReporterWizard.NOTIFICATION_ADJUSTMEANT" ), IMessageProvider.NONE ); //$NON-NLS-1$
		// The model's live list of sites; getDefaultSite may add to it.
		EList sites = site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel().getSites();
		Site targetSite = site != null ? site : getDefaultSite( sites );
		EList devices = targetSite.getAllDevices();
		Site_xmlFactory factory = Site_xmlFactory.eINSTANCE;

		for ( int sceIdx = 0; sceIdx < sceDevices.length; sceIdx++ )
		{
			DeviceData sce = sceDevices[sceIdx];
			// Only SCE platforms with no SE device at that address in the target site are added.
			// Existing devices keep their name and credentials.
			if ( findDevice( devices, SEDevice.class, sce.getIp() ) == null )
			{
				report( outputPage, monitor, Messages.format( "BaseConfigurationWizard.MESSAGE_CREATING_SCE", sce.getIp() ), //$NON-NLS-1$
						IMessageProvider.NONE );
				addDevice( devices, factory.createSEDevice(), "SCE " + sce.getIp(), sce ); //$NON-NLS-1$
			}
		}
		if ( cmDevice != null && findDevice( devices, CMDevice.class, cmDevice.getIp() ) == null )
		{
			report( outputPage, monitor, Messages.format( "BaseConfigurationWizard.MESSAGE_CREATING_CM", cmDevice.getIp() ), //$NON-NLS-1$
					IMessageProvider.NONE );
			addDevice( devices, factory.createCMDevice(), "CM " + cmDevice.getIp(), cmDevice ); //$NON-NLS-1$
		}
		// The report comes after the add, and only when a database device was actually added.
		if ( reporterDevice != null && addDatabaseToDefaultSite( sites, factory, devices ) )
		{
			report( outputPage, monitor, Messages.format( "ReporterWizard.MESSAGE_CREATING_DB", reporterDevice.getIp() ), //$NON-NLS-1$
					IMessageProvider.NONE );
		}

		// Cancelling stops before the next SCE; the one in progress finishes. createPolicy still
		// runs after a cancel, but the loop below then applies the policy to no platform.
		for ( int sceIdx = 0; sceIdx < sceDevices.length && !monitor.isCanceled(); sceIdx++ )
		{
			configureSce( sceDevices[sceIdx], outputPage, monitor );
		}

		// Devices are added and the SCE platforms set up before the policy is made. Those changes
		// stay in place if createPolicy throws.
		Policy policy = createPolicy();
		if ( policy == null )
		{
			return;
		}
		report( outputPage, monitor, Messages.getString( isFullyFunctionalPolicy()
				? "BaseConfigurationWizard.MESSAGE_FULLY_FUNCTIONAL_POLICY" //$NON-NLS-1$
				: "BaseConfigurationWizard.MESSAGE_REPORT_ONLY_POLICY" ), IMessageProvider.NONE ); //$NON-NLS-1$
		for ( int sceIdx = 0; sceIdx < sceDevices.length && !monitor.isCanceled(); sceIdx++ )
		{
			DeviceData sce = sceDevices[sceIdx];
			report( outputPage, monitor, Messages.format( "BaseConfigurationWizard.MESSAGE_APPLYING", sce.getIp() ), //$NON-NLS-1$
					IMessageProvider.NONE );
			// Each SCE gets its own session, logged out even when applying fails. A failure stops
			// the platforms that remain.
			SessionObject session = ActionUtilities.getSessionObject( "configuration-wizard", sce.getIp(), //$NON-NLS-1$
					sce.getUserName(), sce.getPassword() );
			try
			{
				PolicyAPI.applyPolicy( new Connection( session ), policy );
			}
			finally
			{
				session.logout();
			}
		}
	}

	/**
	 * Sets the CM as the SCE's RDR destination and turns anonymous subscribers on, as chosen.
	 */
	private void configureSce( DeviceData sce, OutputWizardPage outputPage, IProgressMonitor monitor ) throws Exception
	{
		// There is nothing to set, so no session is opened.
		if ( cmDevice == null && !anonymousSubscriber )
		{
			return;
		}
		SessionObject session = ActionUtilities.getSessionObject( "configuration-wizard", sce.getIp(), //$NON-NLS-1$
				sce.getUserName(), sce.getPassword() );
		try
		{
			if ( cmDevice != null )
			{
				report( outputPage, monitor, Messages.format( "BaseConfigurationWizard.MESSAGE_SETTING_CM", sce.getIp(), //$NON-NLS-1$
						cmDevice.getIp() ), IMessageProvider.NONE );
				// Keys and values pair up by position.
				invokeFunctionality( session, "RDR_setDestinationCategoryCfg", //$NON-NLS-1$
						new String[] { "argHostName", "argPort", "argCategories", "argPriorities" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						new Object[] { cmDevice.getIp(), CM_RDR_DESTINATION_PORT, new long[1] /* category 0 */,
								new long[] { RDR_CATEGORY_PRIORITY } } );
			}
			if ( anonymousSubscriber )
			{
				report( outputPage, monitor, Messages.format( "BaseConfigurationWizard.MESSAGE_SETTING_ANONYMOUS", //$NON-NLS-1$
						sce.getIp() ), IMessageProvider.NONE );
				// the whole address space, unmapped addresses as anonymous subscribers
				SEApiFactory.createSEApi( session ).addUnmappedRange( 0, 0, 0, "ExperimentalFeature", true, "" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		finally
		{
			session.logout();
		}
	}

	private static void invokeFunctionality( SessionObject session, String methodName, String[] keys, Object[] values )
			throws Exception
	{
		// The signature array names Arguments as the operation's only parameter type.
		session.invoke( MBeanNames.FUNCTIONALITY, methodName, new Object[] { new Arguments( keys, values ) },
				new String[] { Arguments.class.getName() } );
	}

	/**
	 * @return the site named "default site", made and added to the sites when there is none
	 */
	private static Site getDefaultSite( EList sites )
	{
		for ( Iterator iterator = sites.iterator(); iterator.hasNext(); )
		{
			Site s = (Site) iterator.next();
			// Matched by exact name, case included.
			if ( DEFAULT_SITE_NAME.equals( s.getName() ) )
			{
				return s;
			}
		}
		Site s = Site_xmlFactory.eINSTANCE.createSite();
		s.setName( DEFAULT_SITE_NAME );
		// The new site is added to the model's sites, so it persists with them.
		sites.add( s );
		return s;
	}

	/**
	 * @return the device of the type at the address in the list, or null
	 */
	private static Device findDevice( EList devices, Class< ? > type, String ip )
	{
		for ( Iterator iterator = devices.iterator(); iterator.hasNext(); )
		{
			Object device = iterator.next();
			// Devices without an address are skipped. The address string must equal the ip
			// exactly, so the same address written differently counts as another device.
			if ( type.isInstance( device ) && ( (Device) device ).getAddress() != null
					&& ( (Device) device ).getAddress().getAddress().equals( ip ) )
			{
				return (Device) device;
			}
		}
		return null;
	}

	@SuppressWarnings( "unchecked" )
	private static void addDevice( EList devices, Device device, String name, DeviceData data )
	{
		device.setName( name );
		device.setAddress( IPRange.createIPRange( data.getIp() ) );
		device.setUserName( data.getUserName() );
		device.setPassword( data.getPassword() );
		devices.add( device );
	}

	/**
	 * Adds the reporter database to the devices of the site, unless a database device at its address is in one of
	 * the sites already.
	 * 
	 * @return whether the database device was added
	 */
	protected boolean addDatabaseToDefaultSite( EList sites, Site_xmlFactory factory, EList devices )
	{
		// Every site is searched, not only the target. Any DataSourceDevice at that address stops
		// the add; a device of another type at the same address does not.
		for ( Iterator iterator = sites.iterator(); iterator.hasNext(); )
		{
			if ( findDevice( ( (Site) iterator.next() ).getAllDevices(), DataSourceDevice.class, reporterDevice.getIp() ) != null )
			{
				return false;
			}
		}
		// Added to the given list, which configure passes as the target site's devices. This can
		// be a given site rather than the default one.
		addDevice( devices, new DatabaseDevice( reporterDevice.getDriver() ), "DB " + reporterDevice.getIp(), //$NON-NLS-1$
				reporterDevice );
		return true;
	}

	/**
	 * A database device of the Network Navigator, with the JDBC driver of its type. The user is the device's user
	 * name.
	 */
	private static class DatabaseDevice extends DeviceImpl implements DataSourceDevice
	{
		private final String driver;

		DatabaseDevice( String driver )
		{
			this.driver = driver;
		}

		public String getDriver()
		{
			return driver;
		}

		public String getUser()
		{
			// A data source's user is the device's user name.
			return getUserName();
		}

		@Override
		public String getTypeAsString()
		{
			return "DB"; //$NON-NLS-1$
		}
	}
}
