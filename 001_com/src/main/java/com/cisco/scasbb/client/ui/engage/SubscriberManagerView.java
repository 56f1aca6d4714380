/*
 * Shows a connected device's subscribers in a paged table, with filter, edit, add, remove and
 * refresh actions on a toolbar. createPartControl builds the table, paging panel, toolbar items
 * and context menu, leaves them disabled, and registers this view as the static instance. The
 * static initConnection then switches the view: a live connection starts a background job that
 * builds an SmPagingManager and fills page 1 on the UI thread, while a missing or dead one clears
 * the widgets. Page-size and package-mapping changes reload through the same pager in jobs.
 * Closing the matching perspective schedules a job that logs out and tears the view's state down.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.action.AddSubscriberAction;
import com.lorsaza.apps.console.action.EditSubscriberAction;
import com.lorsaza.apps.console.action.FilterSubscribersAction;
import com.lorsaza.apps.console.action.RefreshSubscribersAction;
import com.lorsaza.apps.console.action.RemoveSubscriberAction;
import com.lorsaza.apps.console.sm.SMData;
import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SmPagingManager.FilterTypes;
import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.console.sm.SubscriberData;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;

import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IEvaluationService;

public final class SubscriberManagerView extends ViewPart {
	
	/**
	 * Logs out on a worker thread, then resets the view on the UI thread with syncExec, because
	 * widgets may only be touched there.
	 */
	private class ClosePerspectiveJob extends Job {

		public ClosePerspectiveJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
			// Without a connection there is nothing to log out, so the job ends before touching
			// the UI.
			if (connection == null)
				return Status.CANCEL_STATUS;
			Engage.logout(connection);
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					// A null connection sends initConnection down its disconnected branch, which
					// clears the widgets and fires the disconnect notice. It has to run before
					// connectionState and _instance are nulled, because initConnection reads both.
					initConnection(null, Messages.getString("SubscriberManagerView.SM_VIEW_TITLE"), null); //$NON-NLS-1$
					connectionState = null;
					visibiltyState = null;
					pagingPanel = null;
					smTableView = null;
					getSite().setSelectionProvider(null);
					getSite().getPage().removeSelectionListener(ID, selectionListener);
					// Cleared last, because the calls above go through _instance. After this,
					// closeSMPerspictive returns at once, and initConnection must not be called
					// until createPartControl sets the instance again.
					setViewInstance(null);
				}
			});
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * A scheduling rule that conflicts only with itself, since equals is not overridden and so
	 * compares identity. Jobs that share one instance run one at a time.
	 */
	private final class Mutex implements ISchedulingRule{

		@Override
		public boolean contains(ISchedulingRule rule) {
			return equals(rule);
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return equals(rule);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
	}

	/** the ID to uniquely identify the view */
	public static final String ID = "com.cisco.scasbb.client.ui.engage.SubscriberManagerView"; //$NON-NLS-1$
	/**
	 * Leading slash makes getResource resolve from the classpath root rather than this class's
	 * package.
	 */
	public static final String ENGAGE_IMAGES_BASE_PATH = "/com/lorsaza/apps/console/resources/images/"; //$NON-NLS-1$
	private static final String COLUMN_NAME_SUB_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_COLUMN"); //$NON-NLS-1$
	private static final String COLUMN_NAME_DOMAIN = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_DOMAIN"); //$NON-NLS-1$
	private static final String COLUMN_NAME_NETWORK_MAPPINGS = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_NETWORK_MAPPING");//$NON-NLS-1$
	private static final String COLUMN_NAME_PACKAGE_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_PACKAGE_ID"); //$NON-NLS-1$
	private static final String COLUMN_NAME_MONITOR_STATE = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_MONITOR_STATE"); //$NON-NLS-1$
	static final String COLUMN_NAME_UP_VLINK_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_UP_VLINK_ID"); //$NON-NLS-1$
	static final String COLUMN_NAME_DOWN_VLINK_ID = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_DOWN_VLINK_ID");//$NON-NLS-1$
	private static final String COLUMN_NAME_PROPERTIES = Messages.getString("SubscriberManagerView.SUBSCRIBER_ID_CUSTOM_PROPERTIES"); //$NON-NLS-1$
	private static final String FILTER_CATEGORY_PREFIX = Messages.getString("SubscriberManagerView.FILTER_BY_PREFIX"); //$NON-NLS-1$
	private static final String FILTER_CATEGORY_DOMAIN = Messages.getString("SubscriberManagerView.FILTER_BY_DOMAIN"); //$NON-NLS-1$
	private static final String FILTER_CATEGORY_PACKAGEID = Messages.getString("SubscriberManagerView.FILTER_BY_PACKAGEID"); //$NON-NLS-1$
	/**
	 * These indices must match the order of FILTER_CATEGORIES, since the combo listener maps the
	 * selection index back through them.
	 */
	private static final int FILTER_CATEGORY_INDEX_PREFIX = 0;
	private static final int FILTER_CATEGORY_INDEX_DOMAIN = 1;
	private static final int FILTER_CATEGORY_INDEX_PACKAGEID = 2;
	private static final String[] FILTER_CATEGORIES = new String[] { FILTER_CATEGORY_PREFIX, FILTER_CATEGORY_DOMAIN, FILTER_CATEGORY_PACKAGEID };
	/**
	 * Array order is the table's column order, and resizeDataTable relies on column 0 existing.
	 */
	private static final String[] COLUMN_NAMES = { COLUMN_NAME_SUB_ID, COLUMN_NAME_DOMAIN, COLUMN_NAME_NETWORK_MAPPINGS,
			COLUMN_NAME_PACKAGE_ID, COLUMN_NAME_MONITOR_STATE, COLUMN_NAME_UP_VLINK_ID,COLUMN_NAME_DOWN_VLINK_ID,COLUMN_NAME_PROPERTIES };
	private static final String ERROR_MSGR_ELOADING_SUBSCRIBERS_FAILED = Messages.getString("SubscriberManagerView.ERROR_MSG_RELOADING_SUBSCRIBERS"); //$NON-NLS-1$
	private static final int FILTER_BOX_WIDTH = 120;
	private Composite partParent;
	private SmPagingManager smPagingManager;
	private SMData smData;
	private TableViewer tableViewer;
	private Table table;
	private Text filterBox;
	private ComboViewer filterCategories;
	private boolean connected;
	/**
	 * Toolbar items handed to SubscribersTable, in the order createActions adds them.
	 */
	private ArrayList<IContributionItem> actionsList = new ArrayList<IContributionItem>();
	private Shell shell;
	private EditSubscriberAction editSubscriberAction = new EditSubscriberAction();
	private FilterSubscribersAction filterSubscribersAction = new FilterSubscribersAction();
	/**
	 * Read from the "SMPageSize" preference when the part is created, then replaced by
	 * updateTablePageSize.
	 */
	private int pageSize;
	private PagingPanel pagingPanel;
	private ISelectionListener selectionListener;
	/**
	 * Null while disconnected; set by initConnection, and read by the jobs and by getConnected.
	 */
	private Connection connection = null;
	private ConnectionState connectionState = null;
	private SMViewCommandsVisibiltyState visibiltyState = null;
	/**
	 * The single view reference that the static initConnection and the close job work through.
	 */
	private static SubscriberManagerView _instance = null;
	/**
	 * Created on first close and reused afterwards, always with the same Mutex rule.
	 */
	private ClosePerspectiveJob closePerspectiveJob = null;
	/**
	 * Holds the title passed on connect, so the disconnect notice can name the device afterwards.
	 */
	private String deviceAddressStr = null;
	private Object smDevice = null;
	private SubscribersTable smTableView = null;

	/**
	 * Order matters: the instance is registered first so static calls can reach it, and
	 * createActions runs before SubscribersTable because the table receives the filled
	 * actionsList. filterBox and filterCategories stay null until the toolbar creates their
	 * controls.
	 */
	@Override
	public void createPartControl(Composite parent) {

		shell = getSite().getShell();
		setViewInstance(this);

		partParent = parent;
		GridLayout layout = null;
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;

		parent.setLayout(layout);

		createActions();

		smTableView = new SubscribersTable(parent, SWT.NONE, COLUMN_NAMES, actionsList);
		table = smTableView.getTable();
		tableViewer = smTableView.getTableViewer();

		pagingPanel = new PagingPanel(parent, tableViewer);

		pageSize = EngagePlugin.getDefault().getPreferenceStore().getInt("SMPageSize"); //$NON-NLS-1$

		// Everything starts disabled and hidden until initConnection fills the table.
		smTableView.setEnabled(false);
		setComponentsEnabledState(partParent, false);

		// Publishing the viewer's selection is what feeds selectionListener, which is registered
		// for this view's ID.
		getSite().setSelectionProvider(tableViewer);

		createContextMenu();
		addSelectionProvider();
		addSMPerspectiveListner();
		connectionState = new ConnectionState();
		visibiltyState = new SMViewCommandsVisibiltyState();

		// The states are registered as source providers so command visibility and enablement
		// expressions can react when they change.
		IEvaluationService service = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		service.addSourceProvider(connectionState);
		service.addSourceProvider(visibiltyState);
	}

	private void addSMPerspectiveListner() {
		// Fires for every perspective closed in the window, so only the subscriber perspective's
		// ID triggers the disconnect.
		getViewSite().getWorkbenchWindow().addPerspectiveListener(new PerspectiveAdapter() {
			@Override
			public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				if (SubsMgrPerspective.PERSP_ID.equals(perspective.getId()))
					closeSMPerspictive();
			}
		});
	}

	private void createContextMenu() {
		// The "edit" separator gives contributed actions a group to join, and registerContextMenu
		// lets the workbench add them based on the viewer's selection. A double-click on any row
		// runs the edit action directly.
		MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(false);
		menuMgr.add(new Separator("edit")); //$NON-NLS-1$
		Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);

		getSite().registerContextMenu(menuMgr, tableViewer);
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				editSubscriberAction.run();
			}
		});
	}

	private void addSelectionProvider() {
		// Reacts only to selections from this view's own part ID. An empty selection returns
		// early, so the stored list and header label keep their last values.
		selectionListener = new ISelectionListener() {

			@SuppressWarnings("unchecked")
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {

				if (selection instanceof IStructuredSelection) {
					IStructuredSelection iSelection = (IStructuredSelection) selection;

					if (iSelection.getFirstElement() == null)
						return;

					ArrayList<SubscriberData> selectedSubscribers = new ArrayList<SubscriberData>();

					// Unchecked: every selected element is assumed to be a SubscriberData, and the
					// copy is handed to SubscribersTable as the current selection.
					selectedSubscribers.addAll(iSelection.toList());

					setSelectedSubscribers(selectedSubscribers);

					String subscriberName;
					
					if (iSelection.isEmpty()) {
						subscriberName = SubscribersTable.TABLE_HEADER_LABEL_TXT; 
					} else {
						subscriberName = ((SubscriberData) iSelection.getFirstElement()).getName();
					}

					// smTableView is nulled by the close job and the label may already be
					// disposed, yet the listener may still fire.
					if (smTableView != null && !smTableView.getTableHeaderLabel().isDisposed()) {
						smTableView.getTableHeaderLabel().setText(subscriberName);
					}
				}
			}
		};

		getSite().getPage().addSelectionListener(ID, selectionListener);

	}

	private void createActions() {
		// The resulting toolbar order is filter action, category combo, filter text, edit, remove,
		// add, refresh.
		actionsList.add(new ActionContributionItem(filterSubscribersAction));
		actionsList.add(createFilterCategoriesCombo());
		actionsList.add(createFilterTextBox());
		actionsList.add(new ActionContributionItem(editSubscriberAction));
		actionsList.add(new ActionContributionItem(new RemoveSubscriberAction()));
		actionsList.add(new ActionContributionItem(new AddSubscriberAction()));
		actionsList.add(new ActionContributionItem(new RefreshSubscribersAction()));
	}

	public static Image createEngageImage(String imageFilename) {
		// Each call creates a new SWT Image, which the caller owns and must dispose.
		URL url = SubscriberManagerView.class.getResource(ENGAGE_IMAGES_BASE_PATH + imageFilename);
		ImageDescriptor imageDesc = ImageDescriptor.createFromURL(url);
		return (imageDesc == null) ? null : imageDesc.createImage();
	}

	public static ImageDescriptor createEngageImageDescriptor(String imageFilename) {
		URL url = SubscriberManagerView.class.getResource(ENGAGE_IMAGES_BASE_PATH + imageFilename);
		return ImageDescriptor.createFromURL(url);
	}

	public void closeSMPerspictive() {

		// Nothing to close without a registered view or an open connection; this also stops a
		// second run after the close job has cleared the instance.
		if (_instance == null || _instance.connection == null)
			return;

		if (closePerspectiveJob == null) {
			closePerspectiveJob = new ClosePerspectiveJob(Messages.getString("SubscriberManagerView.JOB_NAME_DISCONNECT_FROM_SM")); //$NON-NLS-1$
			closePerspectiveJob.setRule(new Mutex());
		}
		closePerspectiveJob.schedule();
	}

	@Override
	public void setFocus() {
		// The tableViewer check keeps this from reaching a table that was never created; on an
		// empty table selecting index 0 does nothing.
		if (tableViewer != null)
			table.select(0);
	}

	/**
	 * Registers the connected device with the view, or clears the view when
	 * there is no open connection.
	 */
	public static void initConnection(final Connection con, String title, Object device) {
		// _instance must already be set by createPartControl. The view counts as connected only
		// when con is non-null and reports itself connected. For example, a non-null but dead
		// connection takes the else branch, as null does.
		_instance.setPartName(title);
		_instance.connection = con;
		_instance.setConnected((con != null && con.isConnected()));
		_instance.setSmDevice(device);
		_instance.getConnectionState().setCurrentState(_instance.getConnected());
		// the view menu's button follows its commands' visibility only when the action bars are updated
		_instance.getViewSite().getActionBars().updateActionBars();
		// SMData is built and initialised before the retrieval job starts. The job runs
		// asynchronously, so the device address is stored while it is still loading.
		if (_instance.getConnected()) {
			SMData smDataObject = new SMData(con.getSessionObject());
			smDataObject.init();
			_instance.setSmData(smDataObject);
			_instance.retrieveRecords();
			_instance.setDeviceAddressStr(title);
		}else{
			_instance.clearSubscriberManager();
			_instance.setSmData(null);
			// Uses the address stored at the last connect, which is then dropped.
			Engage.fireNotification(Messages.format("SubscriberManagerView.DEVICE_HAS_BEEN_DISCONNECTED", _instance.getDeviceAddressStr()+" ")); //$NON-NLS-1$ //$NON-NLS-2$
			_instance.setDeviceAddressStr(null);
		}
	}

	private void retrieveRecords() {
		// Builds an unfiltered pager (filter type None, empty filter text) with the current
		// pageSize, fetches page 1 off the UI thread, then fills the table inside syncExec. A
		// failure while filling sets jobStatus to CANCEL but still fires the "retrieved" notice; a
		// failure in the fetch returns CANCEL without it.
		Job retrieveSubscribers = new Job(Messages.getString("SubscriberManagerView.JOB_NAME_RETRIEVE_SUBSCRIBERS")) { //$NON-NLS-1$
			private IStatus jobStatus = Status.OK_STATUS;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

					smPagingManager = new SmPagingManager(connection.getSessionObject(), pageSize, FilterTypes.None.name(), ""); //$NON-NLS-1$
					
					pagingPanel.init(smPagingManager);
					
					// Pages are numbered from 1, and the paging panel's buttons are set here to
					// match page 1.
					final SubscriberList subscriberList = smPagingManager.getSubscribersInPage(1);
					
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								populateTableWithData(subscriberList);
								pagingPanel.updatePageNumberLabel();

								// We programatically change the state of the paging UI to reflect the page we're viewing
								// So, initially, we disable the First, Prev, and Prev Bulk buttons  
								pagingPanel.first.setEnabled(false);
								pagingPanel.prev.setEnabled(false);
								pagingPanel.previousBulk.setEnabled(false);
								
							} catch (Exception e) {
								Engage.fireErrorNotification(getName() + Messages.getString("SubscriberManagerView.ERROR_MSG_FAILED_POPULATING_SM_TABLE") + e.getMessage()); //$NON-NLS-1$
								jobStatus = Status.CANCEL_STATUS;
							}
						}
					});
				} catch (Exception e) {
					Engage.fireErrorNotification(this.getName() + Messages.getString("SubscriberManagerView.ERROR_MSG_FAILED") + e.getMessage()); //$NON-NLS-1$
					return Status.CANCEL_STATUS;
				}

				Engage.fireNotification(Messages.getString("SubscriberManagerView.INFO_MSG_RETREIVED_DATA")); //$NON-NLS-1$
				return jobStatus;
			}
		};

		// Marks the job as user-initiated so the workbench shows its progress.
		retrieveSubscribers.setUser(true);
		retrieveSubscribers.schedule();

	}

	public void clearSubscriberManager() {
		// Drops the pager, disables the widgets and empties the stored selection list in place.
		// The filter and paging widgets are reset only while the part is alive, and by then the
		// toolbar must have created filterCategories and filterBox.
		smPagingManager = null;
		setComponentsEnabledState(partParent, false);
		if (getSelectedSubscribers() != null)
			getSelectedSubscribers().clear();
		if (!partParent.isDisposed()) {
			filterCategories.getCombo().deselectAll();
			filterBox.setText(""); //$NON-NLS-1$
			pagingPanel.resetPagingLabels();

		}
	}

	private void populateTableWithData(SubscriberList retrievedSubList) {
		// Providers are set again on every fill, and then the input. Enabling follows so the table
		// becomes visible with data, the resize event lets the columns lay out, and setFocus
		// selects the first row.
		tableViewer.setContentProvider(new SMContentProvider());
		tableViewer.setLabelProvider(new SMLabelProvider());
		tableViewer.setInput(retrievedSubList);
		smTableView.setEnabled(true);

		setComponentsEnabledState(partParent, true);

		table.setHeaderVisible(true);
		resizeDataTable();
		setFocus();

	}

	public void updateTablePageSize(final int newPageSize) {
		// Brings the view forward, then reloads only if connected and the size really changed.
		// pageSize is stored either way, so the next connection uses it. For example, going from
		// 100 to 50 while connected resets the pager to 50 and reloads; while disconnected it only
		// stores 50.
		getSite().getPage().activate(this);

		if (connection != null) {
			if (newPageSize != pageSize) {
				smPagingManager.setPageSize(newPageSize);
				Job reloadSubscribers = new Job(Messages.getString("SubscriberManagerView.JOB_NAME_RELOADING_SUBSCRIBERS")) { //$NON-NLS-1$
					private IStatus jobStatus = Status.OK_STATUS;

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

							// The reload runs on the worker thread, and only the new input and
							// page label are applied on the UI thread.
							final SubscriberList reloadedList = smPagingManager.reload();

							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									try {
										tableViewer.setInput(reloadedList);
										pagingPanel.updatePageNumberLabel();
									} catch (Exception e) {
										Engage.fireErrorNotification(ERROR_MSGR_ELOADING_SUBSCRIBERS_FAILED + e.getMessage());
										jobStatus = Status.CANCEL_STATUS;
										e.printStackTrace();
									}
								}
							});

						} catch (Exception e) {
							// Failures are reported with the job name and end the job without the
							// reload notice.
							Engage.fireErrorNotification(this.getName() + ':' + ERROR_MSGR_ELOADING_SUBSCRIBERS_FAILED + e.getMessage());
							return Status.CANCEL_STATUS;
						}

						Engage.fireNotification(Messages.getString("SubscriberManagerView.INFO_MSG_RELOADING_SUBSCRIBERS")); //$NON-NLS-1$
						return jobStatus;
					}
				};
				reloadSubscribers.setUser(true);
				reloadSubscribers.schedule();

			}
		}
		pageSize = newPageSize;
	}

	@SuppressWarnings("restriction")
	public void updatePackageIdNameMapping(final boolean packageMapping) {
		getSite().getPage().activate(this);

		if (connection != null) {
			SmUtils.setPackageMapping(packageMapping);
			Job reloadSubscribers = new Job(Messages.getString("SubscriberManagerView.JOB_NAME_RELOADING_SUBSCRIBERS")) { //$NON-NLS-1$
				private IStatus jobStatus = Status.OK_STATUS;

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

						final SubscriberList reloadedList = smPagingManager.reload();

						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								try {
									tableViewer.setInput(reloadedList);
									pagingPanel.updatePageNumberLabel();
								} catch (Exception e) {
									Engage.fireErrorNotification(ERROR_MSGR_ELOADING_SUBSCRIBERS_FAILED + e.getMessage());
									jobStatus = Status.CANCEL_STATUS;
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						Engage.fireErrorNotification(this.getName() + ':' + ERROR_MSGR_ELOADING_SUBSCRIBERS_FAILED + e.getMessage());
						return Status.CANCEL_STATUS;
					}

					Engage.fireNotification(Messages.getString("SubscriberManagerView.INFO_MSG_RELOADING_SUBSCRIBERS")); //$NON-NLS-1$
					return jobStatus;
				}
			};
			reloadSubscribers.setUser(true);
			reloadSubscribers.schedule();

		}
	}

	@SuppressWarnings("restriction")
	private void resizeDataTable() {
		// Fires a synthetic SWT.Resize event on column 0 so that column's resize listeners run as
		// if the user had resized it; this needs at least one column, which COLUMN_NAMES supplies.
		Event expandEvent = new Event();
		expandEvent.widget = table;
		expandEvent.item = table.getColumn(0);
		table.getColumns()[0].notifyListeners(SWT.Resize, expandEvent);

	}

	private IContributionItem createFilterTextBox() {
		// The text sits in a one-pixel-margin wrapper, and pressing Enter ('\r') runs the filter
		// action. computeWidth fixes the toolbar slot at FILTER_BOX_WIDTH, 120 pixels.
		IContributionItem FilterBoxContributionItem = new ControlContribution("FilterBox#SMTableToolbar") { //$NON-NLS-1$

			@Override
			protected Control createControl(Composite parent) {
				 GridLayout layout = new GridLayout(1,false);
				 Composite panel = new Composite(parent, SWT.NONE);
				 layout.marginHeight = 1;
				 panel.setLayout(layout);
				 
				// Assigned to the field here, so filterBox exists only once the toolbar has
				// created this control.
				filterBox = new Text(panel, SWT.SEARCH | SWT.LEFT_TO_RIGHT);
				filterBox.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				filterBox.addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent keyEvent) {
						if (keyEvent.character == '\r')
							filterSubscribersAction.run();

					}
				});

				return panel;
			}

			@Override
			protected int computeWidth(Control control) {
				return FILTER_BOX_WIDTH;
			}
		};

		return FilterBoxContributionItem;
	}

	private IContributionItem createFilterCategoriesCombo() {
		// A read-only combo whose selection index sets the pager's filter type: 1 gives Domain, 2
		// gives PackageID, and 0 or any other index, including -1 for no selection, gives Prefix.
		IContributionItem FilterCategoriesContributionItem = new ControlContribution("FilterCategories#SMTableToolbar") { //$NON-NLS-1$

			@Override
			protected Control createControl(Composite parent) {
				 GridLayout layout = new GridLayout(1,false);
				 Composite panel = new Composite(parent, SWT.NONE);
				 layout.marginHeight = 1;
				 panel.setLayout(layout);
				 
				filterCategories = new ComboViewer(panel, SWT.READ_ONLY | SWT.FILL | SWT.LEFT_TO_RIGHT);
				
				filterCategories.add(FILTER_CATEGORIES);
				filterCategories.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						int selectedIndex = filterCategories.getCombo().getSelectionIndex();
						switch (selectedIndex) {
						case FILTER_CATEGORY_INDEX_DOMAIN:
							smPagingManager.setFilterType(FilterTypes.Domain.name());
							break;

						case FILTER_CATEGORY_INDEX_PACKAGEID:
							smPagingManager.setFilterType(FilterTypes.PackageID.name());
							break;

						default:
							smPagingManager.setFilterType(FilterTypes.Prefix.name());
							break;
						}

					}
				});
				return panel;
			}
		};

		return FilterCategoriesContributionItem;
	}
	
	private void setComponentsEnabledState(Composite parent, boolean enabled) {

		setEnabled(parent, enabled);
		if (!smTableView.isDisposed()) {
			tableViewer.getTable().setHeaderVisible(enabled);
			tableViewer.getTable().setVisible(enabled);
			if (!enabled) {
				smTableView.getTableHeaderLabel().setText(SubscribersTable.TABLE_HEADER_LABEL_TXT);
				tableViewer.getTable().clearAll();
			}
			smTableView.getTableHeaderLabel().setEnabled(true);
			smTableView.getTableHeaderImage().setEnabled(true);
		}
	}

	/**
	 * Walks the child tree depth-first, setting each control before its own children, and stops at
	 * a disposed parent.
	 */
	private void setEnabled(Composite parent, boolean enabled) {
		if (parent.isDisposed())
			return;

		for (Control control : parent.getChildren()) {
			control.setEnabled(enabled);
			if (control instanceof Composite) {
				setEnabled((Composite) control, enabled);
			}
		}
	}

	public static void setViewInstance(SubscriberManagerView viewInstance) {
		_instance = viewInstance;
	}

	public static SubscriberManagerView getViewInstance() {
		return _instance;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table dataTable) {
		this.table = dataTable;
	}

	public SmPagingManager getSmPagingManager() {
		return smPagingManager;
	}

	public void setSmPagingManager(SmPagingManager pagingManager) {
		this.smPagingManager = pagingManager;
	}

	@Override
	public void dispose() {
		if (connection != null && getConnected())
			Engage.logout(connection);
		super.dispose();
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection con) {
		this.connection = con;
	}

	/**
	 * Both must hold: the flag set by initConnection and a non-null connection. For example, after
	 * setConnection(null) this returns false even if the flag is still true.
	 */
	public boolean getConnected() {
		if (connection != null && connected)
			return true;
		return false;
	}

	public void setConnected(boolean isConnected) {
		this.connected = isConnected;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public void setTableViewer(TableViewer viewer) {
		this.tableViewer = viewer;
	}

	/**
	 * Delegates to SubscribersTable, which holds the list that the selection listener sets.
	 */
	public ArrayList<SubscriberData> getSelectedSubscribers() {
		return smTableView.getSelectedSubscribers();
	}
	
	public void setSelectedSubscribers(ArrayList<SubscriberData> selectedSubscriber) {
		smTableView.setSelectedSubscribers(selectedSubscriber);
	}

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell viewShell) {
		this.shell = viewShell;
	}

	public Object getSmDevice() {
		return smDevice;
	}

	public void setSmDevice(Object device) {
		this.smDevice = device;
	}

	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(ConnectionState conState) {
		this.connectionState = conState;
	}

	public Text getFilterBox() {
		return filterBox;
	}

	public void setFilterBox(Text filterTextBox) {
		this.filterBox = filterTextBox;
	}

	public PagingPanel getPagingPanel() {
		return pagingPanel;
	}

	public void setPagingPanel(PagingPanel pagingPanelComposite) {
		this.pagingPanel = pagingPanelComposite;
	}

	public SMData getSmData() {
		return smData;
	}

	public void setSmData(SMData smDataObj) {
		this.smData = smDataObj;
	}

	public SMViewCommandsVisibiltyState getVisibiltyState() {
		return visibiltyState;
	}

	public void setVisibiltyState(SMViewCommandsVisibiltyState isVisible) {
		this.visibiltyState = isVisible;
	}

	public SubscribersTable getSmTableView() {
		return smTableView;
	}

	public void setSmTableView(SubscribersTable smDataTableView) {
		this.smTableView = smDataTableView;
	}

	public ComboViewer getFilterCategories() {
		return filterCategories;
	}

	public void setFilterCategories(ComboViewer categories) {
		this.filterCategories = categories;
	}

	public String getDeviceAddressStr() {
		return deviceAddressStr;
	}

	public void setDeviceAddressStr(String deviceIp) {
		this.deviceAddressStr = deviceIp;
	}
}
