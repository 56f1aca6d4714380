/*
 * Shows the subscribers of an anonymous group in an SWT table inside a workbench view and pages
 * through them on the client. setAnonymousSubscriberDetail fetches one bulk of subscribers through
 * AnonymousGroupAction and caches each row as a String array in hashCount, keyed by a running
 * index. It then derives page counts from a page size of 30 and shows page 1. The page buttons
 * rebuild the table from that cache, and the bulk buttons fetch again from start pids kept in
 * bulkPid. The table's right-click menu runs online-status, remove and edit actions on the first
 * selected row and keeps the cache in step with them. A static instance slot lets initConnection
 * reach the open view, and closing the matching perspective schedules a job that logs out and
 * empties that slot.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupAction;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupSubs;
import com.lorsaza.apps.console.sm.SMData;
import com.lorsaza.apps.console.sm.SubscriberData;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.framework.client.SessionObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public final class AnonymSubscriberManagerView extends ViewPart {

	/** Subscriber Manager view ID. */
	public static final String ID = "com.cisco.scasbb.client.ui.engage.AnonymGroupView"; //$NON-NLS-1$

	/** Constant holding the base path for Engage Images. */
	public static final String ENGAGE_IMAGES_BASE_PATH = "/com/lorsaza/apps/console/resources/images/"; //$NON-NLS-1$

	private static final String COLUMN_NAME_SUB_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_COLUMN"); //$NON-NLS-1$

	private static final String COLUMN_NAME_DOMAIN = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_DOMAIN"); //$NON-NLS-1$

	private static final String COLUMN_NAME_NETWORK_MAPPINGS = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_NETWORK_MAPPING"); //$NON-NLS-1$
	
	private static final String COLUMN_NAME_PACKAGE_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_PACKAGE_ID"); //$NON-NLS-1$

	private static final String COLUMN_NAME_MONITOR_STATE = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_MONITOR_STATE"); //$NON-NLS-1$
	
	/**
	 * Package-private rather than private, so other classes in this package can read these two
	 * header strings.
	 */
	static final String COLUMN_NAME_UP_VLINK_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_UP_VLINK_ID"); //$NON-NLS-1$
	
	static final String COLUMN_NAME_DOWN_VLINK_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_DOWN_VLINK_ID"); //$NON-NLS-1$

	private static final String COLUMN_NAME_PROPERTIES = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_CUSTOM_PROPERTIES"); //$NON-NLS-1$

	/** Name of the Filter by prefix filter. */
	private static final String FILTER_CATEGORY_PREFIX = Messages.getString("SubscriberManagerView.FILTER_BY_PREFIX"); //$NON-NLS-1$

	/** Name of the Filter by domain filter. */
	private static final String FILTER_CATEGORY_DOMAIN = Messages.getString("SubscriberManagerView.FILTER_BY_DOMAIN"); //$NON-NLS-1$

	/** Name of the Filter by package id filter. */
	private static final String FILTER_CATEGORY_PACKAGEID = Messages.getString("SubscriberManagerView.FILTER_BY_PACKAGEID"); //$NON-NLS-1$

	/** Constant for the index of the filter by prefix. */
	private static final int FILTER_CATEGORY_INDEX_PREFIX = 0;

	/** Constant for the index of the filter by domain. */
	private static final int FILTER_CATEGORY_INDEX_DOMAIN = 1;

	/** Constant for the index of the filter by package id. */
	private static final int FILTER_CATEGORY_INDEX_PACKAGEID = 2;

	/** Allowed filter categories. */
	private static final String FILTER_CATEGORIES[] = { FILTER_CATEGORY_PREFIX, FILTER_CATEGORY_DOMAIN, FILTER_CATEGORY_PACKAGEID };

	/** Allowed column names. */
	private static final String COLUMN_NAMES[] = { "Subscriber Name", "Network Mappings", "Package Id", "Monitor State",
			"Up Vlink ID", "Down Vlink ID", "IdxId" };

	/** Error message retrieving subscribers failed. */
	private static final String ERROR_MSGR_ELOADING_SUBSCRIBERS_FAILED = Messages.getString("SubscriberManagerView.ERROR_MSG_RELOADING_SUBSCRIBERS"); //$NON-NLS-1$

	/** Default filter box width. */
	private static final int FILTER_BOX_WIDTH = 120;

	/** Selected Subscriber view instance. */
	private static AnonymSubscriberManagerView _instance = null;

	/** Engage engine connection. */
	private Connection connection = null;

	/** State of the connection with the device. */
	private ConnectionState connectionState = null;

	/** Visibility state of the sm view commands. */
	private SMViewCommandsVisibiltyState visibiltyState = null;

	/** Engage UUT or simulated device marker. */
	private Object smDevice = null;

	/** General Subscriber Manager data table view container. */
	private AnonymousSubscribersTable smTableView = null;

	/** Holds a reference to the view's main component. */
	private Composite partParent;

	/** Holds a reference to the view's data. */
	private SMData smData;

	/** View's table viewer. */
	private TableViewer tableViewer;

	/** View's table. */
	private Table table;

	/** Indicates whether the view is connected to a device. */
	private boolean connected;

	/** List of available action buttons. */
	private ArrayList<IContributionItem> actionsList = new ArrayList<IContributionItem>();

	/**
	 * Captured in createPartControl and used as the parent shell of the remove and edit
	 * confirmation dialogs.
	 */
	private Shell shell;

	/**
	 * Built under the table in createPartControl; setAnonymousSubscriberDetail passes it the group
	 * selection and sets its static bulk size from the size of each fetch.
	 */
	private AnonymousGroupSubsPagingPanel pagingPanel;

	/** Selection event listener. */
	private ISelectionListener selectionListener;

	/** Engage engine log out/disconnection job. */
	private ClosePerspectiveJob closePerspectiveJob = null;

	/** UUT IP address as string. */
	private String deviceAddressStr = null;

	/**
	 * Session from the last setSubscriberDetail or setAnonymousSubscriberDetail call; the bulk
	 * buttons pass it back in when they fetch again.
	 */
	private SessionObject session;

	/**
	 * Static, so the last group name set by any instance is kept on the class; the bulk buttons
	 * reuse it to repeat the query.
	 */
	static String groupName = "";

	/**
	 * Together with the three fields below, these hold the query arguments of the last fetch so
	 * setNextBulkButton and setPreviousBulkButton can repeat it with only the start pid changed.
	 */
	long pid = 0;

	String filterVariable = "";

	String filterValue = "";

	String grpSelection = "";

	/**
	 * Static, so the name of the row last picked from the context menu can be read through
	 * getOnlineStatus without holding the view instance.
	 */
	private static String onlineStatus = null;

	/**
	 * Set only by the View Online Status item, from the row's second column (network mappings).
	 */
	private static String onlineStatusIP = null;

	private String ipAddr;

	/**
	 * Creates the table viewer.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createPartControl(Composite parent) {
		// Order matters: the instance goes into the static slot first so initConnection can reach
		// it, and the table must exist before the paging panel, which takes its viewer, and before
		// the context menu is attached to it.
		shell = getSite().getShell();
		setViewInstance(this);
		partParent = parent;
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		createActions();

		smTableView = new AnonymousSubscribersTable(parent, SWT.NONE,
				COLUMN_NAMES, actionsList);
		table = smTableView.getTable();
		tableViewer = smTableView.getTableViewer();
		pagingPanel = new AnonymousGroupSubsPagingPanel(parent, tableViewer);

		// Show the table
		smTableView.setEnabled(true);
		// setComponentsEnabledState dereferences smTableView, so it can run only after the table
		// container has been built above.
		setComponentsEnabledState(partParent, true);
		// Sync selected subscriber from table viewer with workbench
		getSite().setSelectionProvider(tableViewer);
		createContextMenu();

		addSelectionProvider();

		// Perspective listener
		addSMPerspectiveListner();
	}

	/**
	 * Registers a window-level listener that logs out of the device through closeSMPerspictive
	 * when the perspective with the matching id closes.
	 */
	private void addSMPerspectiveListner() {
		getViewSite().getWorkbenchWindow().addPerspectiveListener(
				new PerspectiveAdapter() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see org.eclipse.ui.PerspectiveAdapter#perspectiveClosed(org.eclipse.ui.IWorkbenchPage,
					 *      org.eclipse.ui.IPerspectiveDescriptor)
					 */
					public void perspectiveClosed(IWorkbenchPage page,
							IPerspectiveDescriptor perspective) {
						if ("com.cisco.scasbb.client.ui.engage.AnonymousSubsPerspective".equals(perspective.getId()))
							closeSMPerspictive();
					}
				});
	}

	/**
	 * The field is static, so writing it through this updates the one value that every caller of
	 * getOnlineStatus sees.
	 */
	private void setOnlineStatus(String name) {
		this.onlineStatus = name;
	}

	public static String getOnlineStatus() {
		return onlineStatus;
	}

	private void setOnlineStatusIP(String name) {
		this.onlineStatusIP = name;
	}

	public static String getOnlineStatusIP() {
		return onlineStatusIP;
	}

	/**
	 * Two menus are involved: a MenuManager menu registered with the site for contributions, and a
	 * fresh pop-up built on every MenuDetect event with three items and shown at once.
	 */
	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopUp");
		// Keeps the once-added "edit" separator group instead of emptying the manager each time
		// the menu is shown.
		menuMgr.setRemoveAllWhenShown(false);
		menuMgr.add(new Separator("edit"));
		// Create menu.
		final Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);

		// Set the selection provider for the rcp site.
		getSite().registerContextMenu(menuMgr, tableViewer);

		// Register for the event
		table.addListener(SWT.MenuDetect, new Listener() {

			public void handleEvent(Event event) {
				final Menu menu = new Menu(AnonymSubscriberManagerView.this
						.getSite().getShell(), SWT.POP_UP);

				MenuItem exit = new MenuItem(menu, SWT.NONE);
				exit.setText(" View Online Status ");
				// Each item gets a new Image built from the plug-in descriptor; these hold OS
				// resources and are disposed in the Hide handler below.
				exit.setImage(new Image(menu.getDisplay(), EngagePlugin
						.getImageDescriptor("/icons/info.gif").getImageData()));

				MenuItem removeSubs = new MenuItem(menu, SWT.NONE);
				removeSubs.setText(" Remove the Subscriber ");
				removeSubs.setImage(new Image(menu.getDisplay(), EngagePlugin
						.getImageDescriptor("/icons/remove.gif").getImageData()));

				MenuItem editSubs = new MenuItem(menu, SWT.NONE);
				editSubs.setText(" Edit Subscriber ");
				editSubs.setImage(new Image(menu.getDisplay(), EngagePlugin
						.getImageDescriptor("/icons/modify.gif").getImageData()));

				exit.addListener(SWT.Selection, new Listener() {

					public void handleEvent(Event event) {
						// Only the first selected row is used; column 0 holds the subscriber name
						// and column 1 the network mappings.
						TableItem[] it = table.getSelection();

						if (it.length > 0) {

							// Both values go into the static fields before the handler executes,
							// so they are readable through the static getters while it runs.
							setOnlineStatus(it[0].getText(0).toString());
							setOnlineStatusIP(it[0].getText(1).toString());
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow();
							try {
								AnonymousOnlineStatusHandler obj = new AnonymousOnlineStatusHandler();
								obj.execute();
							} catch (Exception ex) {
								// Any failure in the handler is printed to standard output and the
								// menu stays usable.
								System.out.println("Error " + ex);
							}
						}
					}
				});

				removeSubs.addListener(SWT.Selection, new Listener() {

					public void handleEvent(Event event) {
						TableItem[] it = table.getSelection();

						if (it.length > 0) {
							setOnlineStatus(it[0].getText(0).toString());
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow();
							try {

								// The server delete is keyed by the subscriber name in column 0;
								// the table and cache change only when it returns true.
								AnonymousGroupAction actionObj = new AnonymousGroupAction();
								boolean result = actionObj
										.deleteSubscribers(it[0].getText(0)
												.toString());
								if (result) {
									try {
										// Column 6 holds the row's cache key as text. The entry is
										// replaced with -1 rather than removed, so the page loops
										// still walk the same index ranges and skip it. For
										// example, removing key 5 leaves page 1 iterating keys 0
										// to 29 and showing 29 rows.
										hashCount.put(
												Integer.parseInt(it[0]
														.getText(6).toString()
														.trim()), -1);
										table.remove(table
												.getSelectionIndex());
									} catch (Exception ex) {
										System.out.println("Error " + ex);
									}
									AnonymousDialog dialog1 = new AnonymousDialog(
											shell, "Subscriber removed",
											"Subscriber removed Successfully ...");
									dialog1.open();

								}
							} catch (Exception ex) {
								System.out.println("Error " + ex);
							}

						}

					}
				});
				editSubs.addListener(SWT.Selection, new Listener() {

					public void handleEvent(Event event) {
						TableItem[] it = table.getSelection();
						if (it.length > 0) {
							setOnlineStatus(it[0].getText(0).toString());
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow();
							try {
								// The dialog is seeded with the name and the current texts of
								// columns 2 to 5: package id, monitor state, up vlink id and down
								// vlink id.
								AnonymousEditSubscriber dialog = new AnonymousEditSubscriber(
										shell, it[0].getText(0).toString(), it[0]
												.getText(2).toString(), it[0]
												.getText(3).toString(), it[0]
												.getText(4).toString(), it[0]
												.getText(5).toString());
								dialog.open();
								// Nothing is sent to the server unless the dialog reports a
								// confirmed edit through its status field.
								if (dialog.status) {
									// Values follow the same order as table columns 2 to 5.
									String values[] = { dialog.packageId,
											dialog.monitorState,
											dialog.upVLinkId,
											dialog.downVLinkId

									};

									AnonymousGroupAction actionObj = new AnonymousGroupAction();
									boolean result = actionObj
											.editSubscribers(it[0].getText(0)
													.toString(), values);
									// The row is updated only if the server edit succeeded and its
									// cache entry has not been marked -1 by a remove.
									if (result && !hashCount.get(
											Integer.parseInt(it[0].getText(6)
													.toString().trim()))
											.toString().equalsIgnoreCase("-1")) {
										// prop is the cached array itself, so writing its slots
										// updates the cache directly. Keeping the row text and the
										// cache aligned means a later page re-render shows the
										// edited values.
										String prop[] = (String[]) hashCount
												.get(Integer.parseInt(it[0]
														.getText(6).toString()
														.trim()));
										it[0].setText(2, dialog.packageId);
										prop[2] = dialog.packageId;

										it[0].setText(3, dialog.monitorState);
										prop[3] = dialog.monitorState;

										it[0].setText(4, dialog.upVLinkId);
										prop[4] = dialog.upVLinkId;

										it[0].setText(5, dialog.downVLinkId);
										prop[5] = dialog.downVLinkId;
										hashCount.put(
												Integer.parseInt(it[0]
														.getText(6).toString()
														.trim()), prop);
										AnonymousDialog dialog1 = new AnonymousDialog(
												shell, "Updated Subscriber",
												"Updated Subscriber Successfully ...");
										dialog1.open();

									}
								}
							} catch (Exception ex) {
								System.out.println("Error " + ex);
							}

						}

					}
				});
				// Disposal is put off to the next event-loop pass so that an item's Selection
				// event, which can arrive after Hide, still finds its widget alive. The isDisposed
				// check covers a menu that is already gone by then.
				menu.addListener(SWT.Hide, new Listener() {

					public void handleEvent(Event event) {
						menu.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (menu.isDisposed())
									return;
								// Disposing a menu does not dispose images set on its items, so
								// each created image is released here first.
								for (MenuItem mi : menu.getItems()) {
									if (mi.getImage() != null)
										mi.getImage().dispose();
								}
								menu.dispose();
							}
						});
					}
				});
				menu.setVisible(true);
			}
		});

	}

	/**
	 * The listener is registered only for the part with this view's ID, so it reacts to selections
	 * from this view's own table viewer.
	 */
	private void addSelectionProvider() {
		// Listener updating the view's data on workbench subscriber
		// selection events (performed on sm table or any GridView).
		selectionListener = new ISelectionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
			 *      org.eclipse.jface.viewers.ISelection)
			 */
			public void selectionChanged(IWorkbenchPart part,
					ISelection selection) {
				if (selection instanceof IStructuredSelection) {
					final IStructuredSelection iSelection = (IStructuredSelection) selection;
					if (iSelection.getFirstElement() == null)
						return;
					ArrayList<SubscriberData> selectedSubscribers = new ArrayList<SubscriberData>();
					// The selected elements are copied into a new list and stored on the table
					// container as the current subscriber selection.
					selectedSubscribers.addAll(iSelection.toList());
					setSelectedSubscribers(selectedSubscribers);
					String subscriberName;

					if (iSelection.isEmpty()) {
						subscriberName = AnonymousSubscribersTable.TABLE_HEADER_LABEL_TXT; 
					} else {
						SubscriberData selectedSubscriber = (SubscriberData) iSelection
								.getFirstElement();
						subscriberName = selectedSubscriber.getName();
					}
					// Guards against updating a view already torn down: the close job sets
					// smTableView to null, and the header label may be disposed.
					if (smTableView != null
							&& !smTableView.getTableHeaderLabel().isDisposed()) {
						smTableView.getTableHeaderLabel().setText(
								subscriberName);
					}
				}
			}
		};
		getSite().getPage().addSelectionListener(ID, selectionListener);
	}

	private void createActions() {

	}

	/**
	 * Creates and returns the image with the specified filename located in the
	 * path ENGAGE_IMAGES_BASE_PATH.
	 * 
	 * @param imageFilename
	 *            image filename
	 * @return Image
	 */
	public static Image createEngageImage(String imageFilename) {
		// Resolves the image as a class-path resource under ENGAGE_IMAGES_BASE_PATH; the caller
		// owns the returned Image and must dispose it.
		URL url = AnonymSubscriberManagerView.class
				.getResource(ENGAGE_IMAGES_BASE_PATH + imageFilename);
		ImageDescriptor imageDesc = ImageDescriptor.createFromURL(url);
		return imageDesc == null ? null : imageDesc.createImage();
	}

	/**
	 * Creates and returns the {@link ImageDescriptor} for the image with the
	 * specified filename located in the path ENGAGE_IMAGES_BASE_PATH.
	 * @param imageFilename
	 *            image filename
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor createEngageImageDescriptor(
			String imageFilename) {
		// Returns only the descriptor, so no OS image resource is allocated until a caller creates
		// one from it.
		URL url = AnonymSubscriberManagerView.class
				.getResource(ENGAGE_IMAGES_BASE_PATH + imageFilename);
		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * Performs the engage engine log out from the device and restore all view's
	 * flags to default values.
	 */
	public void closeSMPerspictive() {

		// Exit immediately if already logged out from device
		if (_instance != null && _instance.connection != null) {

			// The job is created once and reused, so repeated closes share one job and one rule.
			// Scheduling a job that is already waiting has no further effect.
			if (this.closePerspectiveJob == null) {
				closePerspectiveJob = new ClosePerspectiveJob(
						Messages
								.getString("SubscriberManagerView.JOB_NAME_DISCONNECT_FROM_SM")); //$NON-NLS-1$
				closePerspectiveJob.setRule(new Mutex());
			}
			closePerspectiveJob.schedule();
		} else {
			return;
		}
	}

	public void setFocus() {
		// Selecting row 0 of an empty table selects nothing.
		if (tableViewer != null)
			table.select(0);
	}

	/**
	 * Sets the connection object given by the current active device.
	 * 
	 * @param con
	 *            Engage connection
	 * @param title
	 *            view's title
	 */
	public static void initConnection(Connection con, String title, Object device) {
		// Static entry point: createPartControl must already have stored the instance, and a
		// ConnectionState must have been set through setConnectionState, because both are
		// dereferenced here.
		_instance.setPartName(title);
		// Set active connection
		_instance.connection = con;
		// The view counts as connected only when a connection is given and that connection reports
		// itself connected.
		_instance.setConnected(con != null && con.isConnected());
		_instance.setSmDevice(device);
		// Modify menu items states to reflect the connection state
		_instance.getConnectionState().setCurrentState(_instance.getConnected());

		// On connect a new SMData is built from the connection's session, initialised and stored,
		// and the retrieval job is scheduled; the title string is then kept as the device address.
		if (_instance.getConnected()) {
			// Reset current SMData and create new SMData object
			SMData smDataObject = new SMData(con.getSessionObject());
			smDataObject.init();
			_instance.setSmData(smDataObject);
			_instance.retrieveRecords();
			// Set last active UUT IP address
			_instance.setDeviceAddressStr(title);
		} else {
			// On disconnect the widgets are cleared and disabled and the data dropped, before the
			// notification names the previous device address.
			_instance.clearSubscriberManager();
			_instance.setSmData(null);
			// Show a notification dialog displaying the log out from device
			String loggedOutDeviceAdrress = _instance.getDeviceAddressStr()
					+ ' ';
			Engage
					.fireNotification(Messages
							.format(
									"SubscriberManagerView.DEVICE_HAS_BEEN_DISCONNECTED", new Object[] { loggedOutDeviceAdrress })); //$NON-NLS-1$
			// Reset last active UUT IP address
			_instance.setDeviceAddressStr(null);
		}
	}

	/**
	 * Schedules the subscribers retrieval job.
	 */
	private void retrieveRecords() {

		// Runs as a user job; a failure in beginTask is reported and ends the job with
		// CANCEL_STATUS, otherwise a retrieved-data notification is fired and jobStatus, which
		// stays OK_STATUS, is returned.
		Job job = new Job(
				Messages
						.getString("SubscriberManagerView.JOB_NAME_RETRIEVE_SUBSCRIBERS")) { //$NON-NLS-1$
			/** Job's completion status. */
			private IStatus jobStatus = Status.OK_STATUS;

			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Start reloading subscribers
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
				} catch (Exception e) {
					Engage
							.fireErrorNotification(new StringBuilder(
									getName())
									.append(
											Messages
													.getString("SubscriberManagerView.ERROR_MSG_FAILED")).append(e.getMessage()).toString()); //$NON-NLS-1$
					return Status.CANCEL_STATUS;
				}
				// Notify that the data has been retrieved
				Engage
						.fireNotification(Messages
								.getString("SubscriberManagerView.INFO_MSG_RETREIVED_DATA")); //$NON-NLS-1$
				return jobStatus;
			}
		};

		// Marking the job as a user job lets the workbench show its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Clears the SM view contents and disables its UI components.
	 * 
	 */
	public void clearSubscriberManager() {
		// Disabling the components also resets the header label and blanks the table, so this
		// needs smTableView to be non-null.
		setComponentsEnabledState(partParent, false);
		if (getSelectedSubscribers() != null)
			getSelectedSubscribers().clear();
		if (partParent.isDisposed()) {
			return;
		}
	}

	/**
	 * Populate subscribers table with data gathered from UUT.
	 * 
	 * @param retrievedSubList
	 *            filtered list of subscribers to display
	 */
	private void populateTableWithData(SubscriberList retrievedSubList) {
		// The content and label providers are set before setInput, because a JFace viewer needs a
		// content provider in place when its input is set.
		tableViewer.setContentProvider(new SMContentProvider());
		tableViewer.setLabelProvider(new SMLabelProvider());
		tableViewer.setInput(retrievedSubList);
		smTableView.setEnabled(true);
		setComponentsEnabledState(partParent, true);
		// Show table column headers
		table.setHeaderVisible(true);

		// Resize data table
		resizeDataTable();

		// Restore current table viewer focus
		setFocus();
	}

	/**
	 * Notifies the table that its column with index 0 is being expanded, in
	 * order to force table data refresh.
	 */
	private void resizeDataTable() {
		// Sends a synthetic Resize event with the column as its item; it reaches only listeners
		// registered on column 0, and the table must have at least one column.
		Event expandEvent = new Event();
		expandEvent.widget = table;
		expandEvent.item = table.getColumn(0);
		table.getColumns()[0].notifyListeners(SWT.Resize, expandEvent);
	}

	/**
	 * Enables or disables the subscribers widgets.
	 * 
	 * @param parent
	 *            root component
	 * @param enabled
	 *            true to enable subscribers table widgets
	 */
	private void setComponentsEnabledState(Composite parent, boolean enabled) {
		// Every child widget is switched first; then the table's visibility and headers follow the
		// flag. The header label and image are re-enabled in both cases, so they stay active while
		// the rest is disabled.
		setEnabled(parent, enabled);
		// Show table column headers
		if (!smTableView.isDisposed()) {
			tableViewer.getTable().setHeaderVisible(enabled);
			tableViewer.getTable().setVisible(enabled);
			if (!enabled) {
				smTableView
						.getTableHeaderLabel()
						.setText(
								AnonymousSubscribersTable.TABLE_HEADER_LABEL_TXT); 
				// clearAll resets each item's text to its default but keeps the item count, so the
				// rows stay in place and show blank.
				tableViewer.getTable().clearAll();
			}
			smTableView.getTableHeaderLabel().setEnabled(true);
			smTableView.getTableHeaderImage().setEnabled(true);
		}
	}

	/**
	 * Enables or disables recursively all the UI components within the parent
	 * component.
	 * 
	 * @param parent
	 *            root component
	 * @param enabled
	 *            true to enable widgets
	 */
	private void setEnabled(Composite parent, boolean enabled) {

		// Walks all descendants depth first; a disposed root returns without touching anything.
		if (parent.isDisposed())
			return;

		for (Control control : parent.getChildren()) {
			control.setEnabled(enabled);
			if (control instanceof Composite) {
				setEnabled((Composite) control, enabled);
			}
		}
	}

	/**
	 * @param viewInstance
	 *            the _instance to set
	 */
	public static void setViewInstance(AnonymSubscriberManagerView viewInstance) {
		// A single static slot, so the last view created wins; the close job sets it back to null.
		_instance = viewInstance;
	}

	/**
	 * @return the _instance
	 */
	public static AnonymSubscriberManagerView getViewInstance() {
		return _instance;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table dataTable) {
		this.table = dataTable;
	}

	/**
	 * Hides the subscriber manager view.
	 */
	@Override
	public void dispose() {
		getSite().getPage().hideView(this);
	}

	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @param con
	 *            the connection to set
	 */
	public void setConnection(Connection con) {
		this.connection = con;
	}

	/**
	 * @return the connected
	 */
	public boolean getConnected() {
		// Requires both a stored connection and the connected flag; either one missing gives
		// false.
		if (connection != null && connected)
			return true;
		else
			return false;
	}

	/**
	 * @param isConnected
	 *            the boolean to set
	 */
	public void setConnected(boolean isConnected) {
		this.connected = isConnected;
	}

	/**
	 * @return the tableViewer
	 */
	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * @param viewer
	 *            the tableViewer to set
	 */
	public void setTableViewer(TableViewer viewer) {
		this.tableViewer = viewer;
	}

	/**
	 * Delegates to the table container, so this and the setter below need smTableView, which the
	 * close job sets to null.
	 */
	public ArrayList<SubscriberData> getSelectedSubscribers() {
		return smTableView.getSelectedSubscribers();
	}

	public void setSelectedSubscribers(
			ArrayList<SubscriberData> selectedSubscriber) {
		smTableView.setSelectedSubscribers(selectedSubscriber);
	}

	/**
	 * @return the shell
	 */
	public Shell getShell() {
		return shell;
	}

	/**
	 * @param viewShell
	 *            the shell to set
	 */
	public void setShell(Shell viewShell) {
		this.shell = viewShell;
	}

	/**
	 * @return the device
	 */
	public Object getSmDevice() {
		return smDevice;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	public void setSmDevice(Object device) {
		this.smDevice = device;
	}

	/**
	 * @return the connectionState
	 */
	public ConnectionState getConnectionState() {
		return connectionState;
	}

	/**
	 * @param conState
	 *            the connectionState to set
	 */
	public void setConnectionState(ConnectionState conState) {
		this.connectionState = conState;
	}

	/**
	 * @return the SM data
	 */
	public SMData getSmData() {
		return smData;
	}

	/**
	 * @param smDataObj
	 *            the SM data to set
	 */
	public void setSmData(SMData smDataObj) {
		this.smData = smDataObj;
	}

	/**
	 * @return the visibility state
	 */
	public SMViewCommandsVisibiltyState getVisibiltyState() {
		return visibiltyState;
	}

	/**
	 * @param isVisible
	 *            the visibility state to set
	 */
	public void setVisibiltyState(SMViewCommandsVisibiltyState isVisible) {
		this.visibiltyState = isVisible;
	}

	public AnonymousSubscribersTable getSmTableView() {
		return smTableView;
	}

	public void setSmTableView(AnonymousSubscribersTable smDataTableView) {
		this.smTableView = smDataTableView;
	}

	/**
	 * @return last active UUT IP address as string
	 */
	public String getDeviceAddressStr() {
		return deviceAddressStr;
	}

	/**
	 * @param deviceIp
	 *            last active UUT IP address as string
	 */
	public void setDeviceAddressStr(String deviceIp) {
		this.deviceAddressStr = deviceIp;
	}

	/**
	 * Engage engine log out/disconnection job class.
	 */
	private class ClosePerspectiveJob extends Job {

		/**
		 * Creates the log out from device job.
		 * 
		 * @param name
		 *            job name
		 */
		public ClosePerspectiveJob(String name) {
			super(name);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// Runs on a worker thread: logout happens off the UI thread, then syncExec switches to
			// the display thread, since SWT widgets may only be touched there.
			monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
			if (connection == null) {
				return Status.CANCEL_STATUS;
			}
			Engage.logout(connection);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// initConnection with null goes through the disconnected branch, which clears
					// the table through smTableView, so it must run before smTableView is set to
					// null below. Clearing the static instance afterwards makes a later
					// closeSMPerspictive return at once.
					initConnection(
							null,
							Messages
									.getString("SubscriberManagerView.SM_VIEW_TITLE"), null); //$NON-NLS-1$
					connectionState = null;
					visibiltyState = null;
					smTableView = null;
					getSite().setSelectionProvider(null);
					getSite().getPage()
							.removeSelectionListener(ID, selectionListener);
					setViewInstance(null);
				}
			});
			return Status.OK_STATUS;
		}
	}

	/**
	 * Conflicts only with a rule equal to itself; with the default identity equals, only jobs
	 * sharing this very instance are serialised, so runs of the reused close job never overlap.
	 */
	private final class Mutex implements ISchedulingRule {

		/**
		 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
		 */
		public boolean contains(ISchedulingRule rule) {
			return this.equals(rule);
		}

		/**
		 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
		 */
		public boolean isConflicting(ISchedulingRule rule) {
			return this.equals(rule);
		}

		/**
		 * @return {@inheritDoc}
		 */
		@Override
		public String toString() {
			return super.toString();
		}
	}

	/**
	 * Replaces the table rows directly with the group's subscribers without filling hashCount;
	 * column 6 is left empty in these rows.
	 */
	public void setSubscriberDetail(SessionObject data, String groupName) {
		this.session = data;
		AnonymousGroupAction actionObj = new AnonymousGroupAction();
		List subsList = actionObj.viewSubscribers(data, groupName);
		table.removeAll();
		Iterator iter = subsList.iterator();
		while (iter.hasNext()) {
			AnonymousGroupSubs sub = (AnonymousGroupSubs) iter.next();
			String prop[] = new String[] { sub.getName(),
					sub.getIpAddresses().toString(), sub.getPackageId(),
					sub.getMonitor(), sub.getUpVlinkId(), sub.getDownVlinkId(),
					"" };
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(prop);
		}

	}

	public void setAnonymousSubscriberDetail(SessionObject data,
			String groupName, long pid, String filterVariable,
			String filterValue, String grpSelection, long pidBulk, String ipAddr) {
		// Every query argument is stored so the bulk buttons can repeat this call with only the
		// start pid changed.
		this.session = data;
		this.groupName = groupName;
		this.pid = pid;
		this.filterVariable = filterVariable;
		this.filterValue = filterValue;
		this.grpSelection = grpSelection;
		// Only the field keeps the requested start pid; further down, pidBulk means the parameter,
		// which the loop overwrites.
		this.pidBulk = pidBulk;
		this.ipAddr = ipAddr;
		// A start pid of 0 marks the first bulk: counters, cache and bulk history are reset, and 0
		// is recorded under key "1", giving bulkPid {"1": 0} with noOfBulkCount 1.
		if (pidBulk == 0) {
			noOfBulkCount = 0;
			bulkPid.clear();
			hashCount.clear();
			bulkPid.put(String.valueOf(++noOfBulkCount), pidBulk);
		}

		int localCount = 0;
		String prop[] = null;
		AnonymousGroupAction actionObj = new AnonymousGroupAction();

		List subsList = actionObj.viewAnonymousSubscribers(data,
				groupName, ipAddr, pid, filterVariable, filterValue, pidBulk);
		// The paging panel's bulk size follows the number of subscribers actually returned. If
		// subsList is null, no rows are iterated below.
		if (subsList != null)
			AnonymousGroupSubsPagingPanel.PAGE_BULK_SIZE = subsList.size();
		pagingPanel.setGrpNameSelection(grpSelection);
		// Paging state is reset before the cache is rebuilt.
		table.removeAll();
		currentPageNo = 0;
		noOfpages = 0;
		pageSize = 30;
		quotantPageNo = 0;
		Iterator iter = (subsList != null) ? subsList.iterator() : new ArrayList().iterator();
		boolean chkIte = true;
		while (iter.hasNext()) {
			// The cache is emptied once, and only when at least one row arrives; if the fetch
			// returns no rows, hashCount keeps its previous contents and the page counts below are
			// worked out from them.
			if (chkIte) {
				hashCount.clear();
				chkIte = false;
			}
			AnonymousGroupSubs sub = (AnonymousGroupSubs) iter.next();
			// Seven columns; the last is the row's cache key as text, which the remove and edit
			// items parse back.
			prop = new String[] {
					sub.getName(),
					sub.getIpAddresses().toString(),
					sub.getPackageId(),
					sub.getMonitor(),
					sub.getUpVlinkId(),
					sub.getDownVlinkId(),
					String.valueOf(localCount)
					};
			// Assigns the parameter, so after the loop it holds the pid of the last row read.
			pidBulk = sub.getPidLong();
			hashCount.put(localCount, prop);
			localCount++;

		}
		// Remember where the next bulk starts
		if (prop != null && prop.length > 0) {
			bulkPid.put(String.valueOf(++noOfBulkCount), pidBulk);
		}
		// Example: 75 cached rows give 2 full pages and a remainder of 15, so noOfpages and
		// lastPage become 3; 60 rows give 2 pages and a remainder of 0.
		totalNoSubs = hashCount.size();
		noOfpages = totalNoSubs / pageSize;
		quotantPageNo = totalNoSubs % pageSize;
		if (quotantPageNo > 0)
			noOfpages++;
		lastPage = noOfpages;
		currentPageNo = 0;
		// Moving from page 0 to page 1 renders the first page; the returned paging details are not
		// used here.
		setNextPageButton();
	}

	/**
	 * The page number is decremented first; if it falls outside 1 to noOfpages it is incremented
	 * back, so the page and table stay unchanged.
	 */
	public ArrayList setPreviousPageButton() {
		currentPageNo--;
		if (currentPageNo <= noOfpages && currentPageNo > 0) {
			if (currentPageNo != lastPage) {
				table.removeAll();
				// Page p covers cache keys (p-1)*30 up to p*30-1; page 2, for example, is keys 30
				// to 59.
				for (int i = (currentPageNo - 1) * pageSize; i < pageSize
						* currentPageNo; i++) {
					// Entries marked -1 by a remove are skipped, so a page can show fewer than 30
					// rows while its start and end ids still count them.
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}
				// The ids are 1-based and inclusive: page 2 reports 31 to 60.
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = (pageSize * currentPageNo);

			} else {
				table.removeAll();
				for (int i = (currentPageNo - 1) * pageSize; i < (pageSize + quotantPageNo); i++) {
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = pageSize + quotantPageNo;
			}
		} else
			currentPageNo++;
		return updatePageNoDetails();

	}

	/**
	 * Moves forward one page; a move past noOfpages is undone. With an empty cache, noOfpages is 0
	 * and the page returns to 0 without touching the table.
	 */
	public ArrayList setNextPageButton() {

		currentPageNo++;
		if (currentPageNo <= noOfpages) {
			// Example with 75 rows: page 3 is the partial last page, rendering keys 60 to 74 and
			// reporting ids 61 to 75.
			if (currentPageNo == lastPage && quotantPageNo != 0) {
				table.removeAll();
				for (int i = (currentPageNo - 1) * pageSize; i < (currentPageNo - 1)
						* pageSize + quotantPageNo; i++) {
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = ((currentPageNo - 1) * pageSize) + quotantPageNo;

			} else {
				table.removeAll();
				for (int i = (currentPageNo - 1) * pageSize; i < pageSize
						* currentPageNo; i++) {
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = (pageSize * currentPageNo);
			}
		} else
			currentPageNo--;
		return updatePageNoDetails();

	}

	/**
	 * Jumps to page 1; when page 1 is also a partial last page the remainder bounds the loop.
	 * Example: 12 rows give keys 0 to 11 and ids 1 to 12.
	 */
	public ArrayList setFirstPageButton() {

		currentPageNo = firstPage;
		if (currentPageNo <= noOfpages) {
			if (currentPageNo != lastPage || quotantPageNo == 0) {
				table.removeAll();
				for (int i = (currentPageNo - 1) * pageSize; i < pageSize
						* currentPageNo; i++) {
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = (pageSize * currentPageNo);

			} else {
				table.removeAll();
				for (int i = (currentPageNo - 1) * pageSize; i < (currentPageNo - 1)
						* pageSize + quotantPageNo; i++) {
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}

				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = ((currentPageNo - 1) * pageSize) + quotantPageNo;
			}

		} else
			currentPageNo--;
		return updatePageNoDetails();

	}

	/**
	 * Jumps to lastPage and returns null when there are no pages, so callers must handle a null
	 * result.
	 */
	public ArrayList setLastPageButton() {
		currentPageNo = lastPage;
		if (currentPageNo != 0) {
			table.removeAll();
			// A remainder of 0 means the last page is full: with 60 rows, page 2 renders keys 30
			// to 59.
			if (quotantPageNo == 0) {
				for (int i = (currentPageNo - 1) * pageSize; i < currentPageNo
						* pageSize; i++) {
					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);
					}
				}
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = currentPageNo * pageSize;
			} else {
				for (int i = (currentPageNo - 1) * pageSize; i < (currentPageNo - 1)
						* pageSize + quotantPageNo; i++) {

					if (!hashCount.get(i).toString().equalsIgnoreCase("-1")) {
						String prop[] = (String[]) hashCount.get(i);
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(prop);

					}

				}
				startSubsId = ((currentPageNo - 1) * pageSize) + 1;
				endSubsId = ((currentPageNo - 1) * pageSize) + quotantPageNo;
			}
			return updatePageNoDetails();
		}
		return null;

	}

	public ArrayList setNextBulkButton() {
		// Reads the start pid recorded for the current bulk count; if it equals 0xffffffffL the
		// method returns null without fetching.
		long pidBulk = (Long) bulkPid.get(String.valueOf(noOfBulkCount));
		if (pidBulk == 0xffffffffL) {
			return null;
		}
		// A non-zero start pid skips the reset, so this fetch replaces the cache and appends the
		// next start pid to bulkPid.
		setAnonymousSubscriberDetail(session, groupName, pid, filterVariable,
				filterValue, grpSelection, pidBulk, ipAddr);
		// Example: after a first bulk noOfBulkCount is 2 and currentBulkCount 0; this call reads
		// entry "2", the fetch records entry "3", nothing exists at "4", and since 0 < 3 - 2
		// currentBulkCount becomes 1.
		Object obj = bulkPid.get(String.valueOf(noOfBulkCount + 1));
		if (obj == null && currentBulkCount < noOfBulkCount - 2) {
			currentBulkCount++;
		}
		return updatePageNoDetails();
	}

	public ArrayList setPreviousBulkButton() {
		// Needs at least three entries. The next-start and current-start entries are dropped, and
		// the fetch starts from the one before, which records the next start again.
		if (noOfBulkCount > 2) {
			bulkPid.remove(String.valueOf(noOfBulkCount));
			bulkPid.remove(String.valueOf(noOfBulkCount - 1));
			noOfBulkCount--;
			noOfBulkCount--;
			// Example: with entries 1 to 3 both top entries go, entry "1" gives pid 0, and the
			// fetch with 0 resets the history to {"1": 0, "2": last pid} while currentBulkCount
			// drops from 1 to 0.
			long pidBulk = (Long) bulkPid.get(String.valueOf(noOfBulkCount));

			if (pidBulk == 0xffffffffL)
				return null;
			else {
				if (currentBulkCount >= 1)
					currentBulkCount--;
				setAnonymousSubscriberDetail(session, groupName, pid,
						filterVariable, filterValue, grpSelection, pidBulk,
						ipAddr);
				return updatePageNoDetails();
			}
		}
		return null;
	}

	/**
	 * Callers read the result by position: page count, current page, start id, end id, then bulk
	 * count, each boxed as an Integer.
	 */
	private ArrayList updatePageNoDetails() {
		ArrayList aList = new ArrayList();
		aList.add(noOfpages);
		aList.add(currentPageNo);
		aList.add(startSubsId);
		aList.add(endSubsId);
		aList.add(currentBulkCount);
		return aList;
	}

	/**
	 * Row cache keyed by Integer index: each value is a String[7] row, or the Integer -1 once its
	 * row is removed; the code tells them apart by comparing toString with "-1".
	 */
	Hashtable hashCount = new Hashtable();

	/**
	 * Counts every cache entry, including those marked -1 by removes.
	 */
	public int totalNoSubs = 0;

	int currentPageNo = 0;

	int currentBulkCount = 0;

	int noOfpages = 0;

	/**
	 * Set back to 30 on every fetch.
	 */
	int pageSize = 30;

	/**
	 * Number of rows on a partial last page; 0 when the last page is full.
	 */
	int quotantPageNo = 0;

	int lastPage = 0;

	int firstPage = 1;

	String grpName = "";

	/**
	 * Start pid requested by the last setAnonymousSubscriberDetail call.
	 */
	long pidBulk = 0;

	/**
	 * Highest key in use in bulkPid; each fetch that returns rows raises it by one.
	 */
	int noOfBulkCount = 0;

	/**
	 * Maps the bulk numbers "1", "2", and so on, as String keys, to Long start pids; "1" always
	 * holds 0 after a reset.
	 */
	Hashtable bulkPid = new Hashtable();

	/**
	 * Static, so the start and end ids of the last rendered page are shared by every instance.
	 */
	static int startSubsId = 0;

	static int endSubsId = 0;

	@Override
	public void saveState(IMemento memento) {
		// Saving the view's state also hides the view from its page.
		super.saveState(memento);
		getSite().getPage().hideView(this);
	}

}
