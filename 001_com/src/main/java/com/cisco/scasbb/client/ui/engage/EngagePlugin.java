package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
@SuppressWarnings("restriction")
public class EngagePlugin extends AbstractUIPlugin {
	private static final Category logcat = Category.getInstance(EngagePlugin.class);
	
	/**
	 * Static flag. checkPersp sets it back to true after every activation, so disablePerspChecker
	 * suppresses exactly one check.
	 */
	private static boolean perspCheckerEnabled = true;
	
	//The shared instance.
	private static EngagePlugin plugin;
	
	//The plug-in ID
	public static final String PLUGIN_ID = "com.cisco.scasbb.client.ui.engage";
	private static final String DEFAULT_HELP_CONTEXT_ID = PLUGIN_ID + ".default";
	
	//The icons path
	public static final String ICONS_PATH = "icons";
	
	//device max bw stuff
	public static final String DEVICE_MAX_BW = "device type";
	private static final String NOT_SET_PLATFORM = "Not set";
	/**
	 * Each row pairs a display label with a value kept as a decimal string. "Not set" maps to "0",
	 * and the 10GBE value is ten times the 1GBE value.
	 */
	public static final String[][] DEVICE_BW_TYPE = { { NOT_SET_PLATFORM, "0" },
			{"1GBE Platform", Integer.toString(1000000)},
			{"10GBE Platform", Integer.toString(10000000)} };
	
	private ResourceBundle resourceBundle;

	private IServConfViewManager servConfViewManager;
	
	/**
	 * Disables, for the next perspective activation only, the dialog that is shown
	 * when a service configuration perspective becomes active with no open editor in it,
	 * or the subscriber manager perspective becomes active while not connected.
	 */
	public static void disablePerspChecker() {
		perspCheckerEnabled = false;
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static EngagePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Looks up the icon under the "icons" folder of this bundle. A null name throws
	 * IllegalArgumentException. If the icon is not found, the relative URL fallback has no
	 * protocol, so it throws MalformedURLException. That is logged and null is returned.
	 */
	public ImageIcon getImageIcon(String name) {
		if( name == null )
			throw new IllegalArgumentException();

		final Bundle bundle = Platform.getBundle(PLUGIN_ID);
		URL fullPathString = FileLocator.find(bundle, new Path(ICONS_PATH + "/" + name), null);
		if( fullPathString == null ) {
			try {
				fullPathString = new URL(ICONS_PATH + "/" + name);
			} catch (MalformedURLException e) {
				EngagePlugin.log(IStatus.ERROR, e.getMessage(), e);
				return null;
			}
		}
		if( fullPathString == null )
			return null;
		return new ImageIcon(fullPathString);
	}
	
	/**
	 * Falls back to the key itself when there is no bundle or the key is missing. Must only be
	 * called while the plugin is started, because getDefault() is null otherwise.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = EngagePlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	public static void log(int severity, String message, Throwable t) {
		EngagePlugin.log(new Status(severity, PLUGIN_ID, Status.OK, message, t));
	}

	/**
	 * The status is dropped silently when the plugin is not started or has no log.
	 */
	public static void log(IStatus status) {
		EngagePlugin plugin = EngagePlugin.getDefault();
		if (plugin != null) {
			ILog pluginLog = plugin.getLog();
			if (pluginLog != null)
				pluginLog.log(status);
		}
	}

	/**
	 * Logs a simple message with severity level IStatus.INFO
	 * @param message
	 */
	public static void log(String message){
		log(IStatus.INFO, message, null);
	}

	/**
	 * The constructor.
	 */
	public EngagePlugin() {
		// Records the engage version string at INFO as soon as the plugin object is created.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, Status.OK, Engage.VERSION_STRING, null));
	}

	/**
	 * Loaded on first use. If the bundle is missing, the field stays null and the lookup is
	 * retried on the next call.
	 */
	public ResourceBundle getResourceBundle() {
		try {
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.cisco.scasbb.client.ui.engage.EngagePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}
	
	/**
	 * Created on first request; later calls return the same instance.
	 */
	public IServConfViewManager getServConfViewManager() {
		if (servConfViewManager == null) {
			servConfViewManager = new ServConfViewManagerImpl();
		}
		return servConfViewManager;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is published only after super.start. The steps below rely on
		// getDefault(), for the view manager and for logging.
		plugin = this;
		
		//Sets the Look && Feel of the current OS.
		setNativeLookAndFeel();
		
		//Trigger instatiating the singleton instance.
		ServConfValidationUiManager.getDefault().registerDefaultResolutionGenerators();
		
		//Opens a pqb file given on the command line with "-edit-pqb".
		openPqbFromCmdLineArgs();
		
		//Set a 'perspective checker' that shows a dialog when the user makes service
		//configuration perspective to be its active perspective with no open editors,
		//or the subscriber manager perspective while not connected.
		handleEmptyServConfPersp();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		savePluginPreferences();
		saveDialogSettings();
		// Clearing the instance turns log() into a no-op, so the stop message goes through log4j
		// instead.
		plugin = null;
		resourceBundle = null;
		
		logcat.info(Messages.getString("EngagePlugin.INFO_MSG_PLUGIN_STOPPED"));
	}
	
	//Adds a perspecive listener to a given Workbench Window.
	private void addPerspListenerToWindow(IWorkbenchWindow window) {
		window.addPerspectiveListener(new PerspectiveAdapter() {
			@Override
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				checkPersp(page, perspective);
			}
		});
	}
	
	/**
	 * The flag is reset whether or not the check ran, so a disable lasts one activation.
	 */
	private void checkPersp(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		
		if (perspCheckerEnabled) {
			String perspectiveId = perspective.getId();
			boolean isServConfEditPersp = perspectiveId.equals("com.cisco.scasbb.client.ui.engage.ServConfEditPerspective");
			boolean isSubsMngPersp = perspectiveId.equals("com.cisco.scasbb.client.ui.engage.SubsMgrPerspective");
			int numOfEditors = page.getEditorReferences().length;
			
			if (isServConfEditPersp && numOfEditors == 0) {
				showEmptyPerspDialog(page);
			} else if (isSubsMngPersp) {
				// the workbench may not have created the view yet: then it holds no connection
				SubscriberManagerView view = SubscriberManagerView.getViewInstance();
				Connection connection = view == null ? null : view.getConnection();
				if ( connection == null || !connection.isConnected() ) {
					showEmptySubsMngPerspDialog(page);
				}  
			}
		}
		perspCheckerEnabled = true;
	}
	
	/**
	 * Deferred to the UI thread so it runs once the workbench has a window. Only the window active
	 * at that time gets the listener. The current perspective is checked once directly, because
	 * the listener only sees later activations.
	 */
	private void handleEmptyServConfPersp() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
            	IWorkbench workbench = PlatformUI.getWorkbench();
        		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        		if (window != null) {
        			addPerspListenerToWindow(window);
        			checkPersp(window.getActivePage(), window.getActivePage().getPerspective());
        		}
            }
        });
	}
	
	/**
	 * Only the first "-edit-pqb" followed by a value is honoured, and a trailing "-edit-pqb" with
	 * no filename is ignored. The file is opened later on the UI thread, and any exception is
	 * logged instead of failing start.
	 */
	private void openPqbFromCmdLineArgs() {
		String cmdLineArgs[] = Platform.getCommandLineArgs();
		log(Arrays.asList(cmdLineArgs).toString());
		for (int argIdx = 0; argIdx < cmdLineArgs.length; argIdx++) {
			String arg = cmdLineArgs[argIdx];
			if (arg.equals("-edit-pqb") && cmdLineArgs.length > argIdx + 1) {
				final String pqbFilename = cmdLineArgs[argIdx + 1];
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
		            public void run() {
		            	try {
							getServConfViewManager().editPqbFile(pqbFilename, false);
						} catch (Exception e) {
							log(IStatus.ERROR, e.getMessage(), e);
						}
		            }
		        });
				return;
			}
		}
	}
	
	//Sets the Look && Feel of the current OS.
	private void setNativeLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown asynchronously so the dialog opens after the perspective switch finishes. Answering
	 * Yes opens an editor on a new policy.
	 */
	private void showEmptyPerspDialog(IWorkbenchPage page) {
		final Shell shell = page.getWorkbenchWindow().getShell();
		shell.getDisplay().asyncExec(
			new Runnable() {
				public void run() {
					// Shell can be disposed if the action came too soon;
					// no point in showing dialog at this point.
					if( ! shell.isDisposed() ) {
						boolean userChoseYes = MessageDialog.openQuestion(shell, Messages.getString("EngagePlugin.INFO_MSG_NO_SERVICE_CONF"), Messages.getString("EngagePlugin.INFO_MSG_NO_SERVICE_CONF_OPENED")
																		+Messages.getString("EngagePlugin.INFO_MSG_EDIT_SERVICE_CONF"));
						if (userChoseYes) {
							getServConfViewManager().editNewPolicy();
						}						
					}
				}
			}
		);
	}
	
	private void showEmptySubsMngPerspDialog(IWorkbenchPage page) {
		final Shell shell = page.getWorkbenchWindow().getShell();
		shell.getDisplay().asyncExec(
			new Runnable() {
				public void run() {
					MessageDialog.openInformation(shell, Messages.getString("EngagePlugin.SUBSCRIBER_MANAGER"),
							                      Messages.getString("EngagePlugin.INFO_MSG_NOT_CONNECTED_TO_SM")
									              + Messages.getString("EngagePlugin.INFO_MSG_CONNECT_TO_SM"));
				}
			}			
		); 
	}
	
	/**
	 * The cast requires the view manager to also implement IServConfResourceManager; otherwise
	 * ClassCastException is thrown.
	 */
	public IServConfResourceManager getServConfResourceManager()	{
		return (IServConfResourceManager) getServConfViewManager();
	}
	
	/**
	 * Displays the content of a given File file in the Log View of Eclipse.
	 *
	 */
	public static void displayFileAsLog(File file, String prefixToFind, String prefixToReplace) {
		// Each line is logged one iteration late, so every line is logged at WARNING except the
		// last, which is logged at INFO. Every message gets a leading space, and a leading
		// prefixToFind is swapped for prefixToReplace. With "E:" and "Error:", the line "E:x"
		// becomes " Error:x". An IOException is logged and rethrown as a RuntimeException carrying
		// only its message.
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = null;
			String prevLine = null;
			while( (line = br.readLine()) != null ) {
				if( prevLine != null )
					EngagePlugin.log(IStatus.WARNING, prevLine, null);
				if( line.startsWith(prefixToFind) ) {
					prevLine = ' ' + prefixToReplace + line.substring(prefixToFind.length());
				} else
					prevLine = ' ' + line;
			}
			EngagePlugin.log(IStatus.INFO, prevLine, null);
			br.close();
		} 
		catch (IOException e) {
			 logcat.error(e.getMessage(), e);
			 throw new RuntimeException(e.getMessage());
		}		
	}
	
	/**
	 * Adds default help to a given control.
	 * 
	 * @param c Control for which help will be assigned
	 */
	public static void addDefaultHelpToControl(Control c) {
	    // Assigns the help context PLUGIN_ID + ".default".
	    IWorkbench w = PlatformUI.getWorkbench();
	    IWorkbenchHelpSystem hs = w.getHelpSystem();
	    hs.setHelp(c, DEFAULT_HELP_CONTEXT_ID);
	}
	
}
