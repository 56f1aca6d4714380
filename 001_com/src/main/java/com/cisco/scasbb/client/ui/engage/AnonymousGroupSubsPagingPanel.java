package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.anonymousgroupsubs.AnonymousGroupSubsList;
import com.lorsaza.apps.console.anonymousgroupsubs.AnonymousGroupSubsPagingManager;
import com.lorsaza.apps.engage.Engage;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the paging panel of the anonymous group subscribers.
 * It consists of page and subscriber number labels, a read-only page number
 * text box and the following buttons:
 * <Previous Bulk> (<<), <First Page> (<|), <Previous Page> (<),
 * <Next Page> (>), <Last Page> (|>) and <Next Bulk> (>>).
 * Each button asks the anonymous group view for the requested page and
 * updates the labels with the returned page information.
 */
public class AnonymousGroupSubsPagingPanel extends Composite {  
	
	/** Anonymous Group subscribers info retrieving titles. */
    private static final String JOB_NAME_RETRIEVING_PREVIOUS_BULK = Messages.getString("PagingPanel.JOB_NAME_GET_PERVIOUS_BULK");
	private static final String METHOD_NAME_RETRIEVING_PREVIOUS_BULK = Messages.getString("PagingPanel.METHOD_NAME_GET_PERVIOUS_BULK");
	private static final String JOB_NAME_RETRIEVING_FIRST_PAGE = Messages.getString("PagingPanel.JOB_NAME_GET_FIRST_PAGE");
	private static final String METHOD_NAME_RETRIEVING_FIRST_PAGE = Messages.getString("PagingPanel.METHOD_NAME_GET_FIRST_PAGE");
	private static final String JOB_NAME_RETRIEVING_PREVIOUS_PAGE = Messages.getString("PagingPanel.JOB_NAME_GET_PERVIOUS_PAGE");
	private static final String METHOD_NAME_RETRIEVING_PREVIOUS_PAGE = Messages.getString("PagingPanel.METHOD_NAME_GET_PERVIOUS_PAGE");
	private static final String JOB_NAME_RETRIEVING_SPECIFIC_PAGE = Messages.getString("PagingPanel.JOB_NAME_GET_SPECIFIC_PAGE");
	private static final String METHOD_NAME_RETRIEVING_SPECIFIC_PAGE = Messages.getString("PagingPanel.METHOD_NAME_GET_SPECIFIC_PAGE"); 
	private static final String JOB_NAME_RETRIEVING_NEXT_PAGE = Messages.getString("PagingPanel.JOB_NAME_GET_NEXT_PAGE");
	private static final String METHOD_NAME_RETRIEVING_NEXT_PAGE = Messages.getString("PagingPanel.METHOD_NAME_GET_NEXT_PAGE");
	private static final String JOB_NAME_RETRIEVING_LAST_PAGE = Messages.getString("PagingPanel.JOB_NAME_GET_LAST_PAGE");
	private static final String METHOD_NAME_RETRIEVING_LAST_PAGE = Messages.getString("PagingPanel.METHOD_NAME_GET_LAST_PAGE");
	private static final String JOB_NAME_RETRIEVING_NEXT_BULK = Messages.getString("PagingPanel.JOB_NAME_GET_NEXT_BULK");
	private static final String METHOD_NAME_RETRIEVING_NEXT_BULK = Messages.getString("PagingPanel.METHOD_NAME_GET_NEXT_BULK");
	private static final String DATA = Messages.getString("PagingPanel.DATA");
	
	/** Success and error messages. */
	private static final String SUCCEEDED_MSG = Messages.getString("PagingPanel.INFO_MSG_SUCCEEDED");
	private static final String FAILED_RETRIEVING_PAGE = Messages.getString("PagingPanel.FAILED_RETRIEVING_PAGE");
	
	/** Paging panel label default text. */
	private static final String PAGING_LABEL_TEXT = Messages.getString("PagingPanel.PAGING_LABEL_TEXT");
	private static final String SUBSCRIBER_NUMBER_LABEL_TEXT = Messages.getString("PagingPanel.SUBSCRIBERS_INDICATION_TEXT");
	
	/** The page number text box's default text. */
	private static final String PAGING_BOX_TEXT = Messages.getString("PagingPanel.PAGING_BOX_TEXT");
	
	/** The first page number. */
	private static final int FIRST_PAGE_NUM = 1;

	/**
	 * The data layout of all buttons - fixed button size, aligned to the end
	 * of the cell both horizontally and vertically.
	 */
	private static final GridData BUTTON_GRID_DATA = new GridData(SWT.END, SWT.END, false, false);
	
	/**
	 * The anonymous group subscribers paging manager delegation class.
	 */
	private AnonymousGroupSubsPagingManager anonymousGroupSubsPagingManager;
	
	/** The current page number and subscribers number (according to page number) labels. */
	private Label pageNumberLabel;
	private Label subscriberNumberLabel;
	
	/** The page number text box. */
	private Text pageNumber;
	/**
	 * Table viewer on which values are retrieved as per the paging requests.
	 */
    private TableViewer tableViewer;
    /**
     * Public and static, so every panel shares the one value; updatePageNumbers multiplies the
     * bulk number by it.
     */
    public static int PAGE_BULK_SIZE = 0;
	 
    /**
     * Passed as the secondary id to showView, so each group name opens or reuses its own instance
     * of the view.
     */
    private String grNameSelection = "";
    /**
     * Only used for the subscriber label's starting text.
     */
    public int countsubsid1 = 1;
    public int countsubsid2 = 30;
    
    /**
	 * Class constructor.
	 * 
	 * @param parent
	 *            the parent widget
	 * @param tViewer
	 *            The table viewer instance on which paging operations are
	 *            performed.
	 */
	AnonymousGroupSubsPagingPanel(Composite parent, TableViewer tViewer) {
		super(parent, SWT.NONE);
		tableViewer = tViewer;
		
		// Nine columns: two labels, six buttons and the text box, added below in that order across
		// the row.
		GridLayout pagingPanelLayout = new GridLayout(9, false);
		pagingPanelLayout.marginHeight = 0;
		pagingPanelLayout.marginWidth = 0;
		pagingPanelLayout.verticalSpacing = 0;
		pagingPanelLayout.horizontalSpacing = 2;
		
		setLayout(pagingPanelLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

		// The add calls fill the grid left to right, so their order is the order on screen.
		addPageNumberLabels();
		addPreviousBulkButton();
		addFirstPageButton();
		addPreviousPageButton();
		addPageNumnerTextBox();
		addNextPageButton();
		addLastPageButton();
		addNextBulkButton();
		
	}

	/**
	 * Updates the page number label and the page number text box from the
	 * paging manager. After the update of the label the subscribers number
	 * label (according to page number) is updated as well.
	 */
	public void updatePageNumberLabel() {
	    
		StringBuilder strBuilder = new StringBuilder(Messages.getString("PagingPanel.PAGE"));
		strBuilder.append(anonymousGroupSubsPagingManager.getCurrentPageNumber());
		strBuilder.append(Messages.getString("PagingPanel.OF"));
		strBuilder.append(anonymousGroupSubsPagingManager.getNumberOfPages());
		
		pageNumberLabel.setText(strBuilder.toString());
		pageNumber.setText(String.valueOf(anonymousGroupSubsPagingManager.getCurrentPageNumber()));
		updateSubscribersNumberLabel();
		
	}
	
	/**
	 * Resets the paging labels to default text.
	 */
	public void resetPagingLabels() {
		pageNumberLabel.setText(PAGING_LABEL_TEXT);
		pageNumber.setText(String.valueOf(FIRST_PAGE_NUM));
		subscriberNumberLabel.setText(SUBSCRIBER_NUMBER_LABEL_TEXT);
	}
	
	/**
	 * Updates the subscribers number label. This procedure updates the subscribers number label
	 * according to the current page number.
	 */
	private void updateSubscribersNumberLabel() {	
		
		int currentPage = anonymousGroupSubsPagingManager.getCurrentPageNumber();
		int currentBulk = anonymousGroupSubsPagingManager.getCurrentBulkNumber();
		// Bulk 1 adds no offset; a bulk number of 0 would make the offset negative.
		int curentBulkSubscribersNum = 1000 * (currentBulk - 1);
		// Pages are counted from 1 and each bulk holds 1000 subscribers, so with page size 30,
		// bulk 2 and page 3 the first index is 1 + 2*30 + 1000 = 1061.
		int firstSubscriberIndex = 1 + (currentPage-1) * anonymousGroupSubsPagingManager.getPageSize() + curentBulkSubscribersNum;
		int lastSubscriberIndex = tableViewer.getTable().getItemCount();
		// A full page is given its nominal end, e.g. 3*30 + 1000 = 1090; a shorter last page ends
		// at the first index plus the row count minus one, so 12 rows from 1061 give 1072.
		if(lastSubscriberIndex == anonymousGroupSubsPagingManager.getPageSize()) {
			lastSubscriberIndex = currentPage*anonymousGroupSubsPagingManager.getPageSize() + curentBulkSubscribersNum;
		}
		else {
			lastSubscriberIndex += (firstSubscriberIndex - 1);
		}
		StringBuilder strBuilder = new StringBuilder(SubscribersTable.TABLE_HEADER_LABEL_TXT);
		strBuilder.append(' ');
		strBuilder.append(firstSubscriberIndex);
		strBuilder.append('-');
		strBuilder.append(lastSubscriberIndex);
		subscriberNumberLabel.setText(strBuilder.toString());
	}
	
	
	/**
	 * Adds the page number label, which starts as 'Page 1',
	 * and subscribers number label, which starts as 'Subscribers <first index>-<last index>'.
	 */
	private void addPageNumberLabels() {
		
		// Add page number label.
		pageNumberLabel = new Label(this, SWT.NONE);
		pageNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageNumberLabel.setText("Page 1");
		
		// Add subscribers number label.
		subscriberNumberLabel = new Label(this, SWT.NONE);
		subscriberNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		subscriberNumberLabel.setText("Subscribers " + countsubsid1 + "-" + countsubsid2);
	}
	
	/**
	 * Adds the read-only page number text box, which shows the current page.
	 */
	private void addPageNumnerTextBox() {
		
		pageNumber = new Text(this, SWT.CENTER | SWT.BORDER | SWT.SINGLE);
		pageNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		
		pageNumber.setText("Page 1");
		// The box only displays the page; it accepts no input.
		pageNumber.setEditable(false);
	}
	/**
	 * Sets the group name selection.
	 * 
	 * @param grNameSelection The Anonymous Group Name
	 */
	
	public void setGrpNameSelection(String grNameSelection){
	    this.grNameSelection = grNameSelection;
	}
	
	/**
	 * Must be called before updatePageNumberLabel or fillSubscribers, which use the manager
	 * without a null check.
	 */
	public void init(AnonymousGroupSubsPagingManager pagingManager) {
		anonymousGroupSubsPagingManager = pagingManager;
	}
	
	/**
	 * Initializes and starts a typical paging operation background job to fill the
	 * table with the corresponding group's data. The parameters of the
	 * method-to-invoke are given in the form of a standard Java
	 * Reflection class objects.
	 *
	 * @param jobName
	 *            the job name.
	 * @param methodName
	 *            the method to execute name.
	 * @param paramTypes
	 *            the method's parameter types.
	 * @param params
	 *            the method's parameters values.
	 * @throws SecurityException
	 *             thrown by the 'getMethod' method (if occur).
	 * @throws NoSuchMethodException
	 *             thrown by the 'getMethod' method (if occur).
	 */
    
	private void fillSubscribers(final String jobName, final String methodName, Class<?>[] paramTypes, final Object[] params) throws SecurityException, NoSuchMethodException {
		
		// The method is looked up before the job is created, so a wrong name or signature throws
		// here on the calling thread and no job is scheduled.
		final Method method = anonymousGroupSubsPagingManager.getClass().getMethod(methodName, paramTypes);
		
		Job job = new Job(jobName) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
					
					// Page and bulk are captured before the call so that a request that leaves
					// both unchanged, such as next on the last page, sends no success notice.
					int oldPageNumber = anonymousGroupSubsPagingManager.getCurrentPageNumber();
					int oldBulkNumber = anonymousGroupSubsPagingManager.getCurrentBulkNumber();
					final AnonymousGroupSubsList subscriberList = (AnonymousGroupSubsList) method.invoke(anonymousGroupSubsPagingManager, params);
					// Widgets may only be touched on the display thread; syncExec makes the job
					// wait until the table and labels are updated before it compares page numbers.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
                            tableViewer.setInput(subscriberList);
							updatePageNumberLabel();
						}
					});
					

					if ( ((oldBulkNumber != anonymousGroupSubsPagingManager.getCurrentBulkNumber()) 
						|| (oldPageNumber != anonymousGroupSubsPagingManager.getCurrentPageNumber())) ) {	
						Engage.fireNotification(jobName + SUCCEEDED_MSG );
					}
				}
				catch(Exception ex) {
				    Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_RETRIEVING_SUB_FAILED") + ex.getMessage()); 
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		// A user job shows progress to the user.
		job.setUser(true);
		job.schedule();
	}

	
	public void updatePageNumbers(ArrayList pageInfo) {
		
		// Unlike updatePageNumberLabel, the text box here gets a "Page " prefix, so its content
		// differs between the two update paths.
		String pageLabelText = new StringBuilder("Page ").append(pageInfo.get(1).toString()).append(" of ").append(pageInfo.get(0).toString()).toString();
		String pageNumberText =  new StringBuilder("Page ").append(pageInfo.get(1).toString()).toString();
		pageNumberLabel.setText(pageLabelText);
		pageNumber.setText(pageNumberText);
		// The entries are read by position: 0 is the page count, 1 the current page, 2 and 3 the
		// first and last index within the bulk, and 4 the bulk number, which must be an Integer or
		// the cast throws. The offset is PAGE_BULK_SIZE times entry 4, so while PAGE_BULK_SIZE
		// stays 0 the range is entries 2 to 3 as given, e.g. 31-60.
		int subsstartno = PAGE_BULK_SIZE * ((Integer)(pageInfo.get(4))).intValue() + (((Integer)(pageInfo.get(2))).intValue());
		int subsstartend = PAGE_BULK_SIZE * ((Integer)(pageInfo.get(4))).intValue() + (((Integer)(pageInfo.get(3))).intValue());
		String subscount = new StringBuilder("Subscribers ").append(subsstartno).append("-").append(subsstartend).toString();
		subscriberNumberLabel.setText(subscount);
}
	
	
	
	/**
	 * Adds the <Previous Page> button. The button looks like <. It asks the
	 * anonymous group view for the previous page.
	 */
	private void addPreviousPageButton() {
		Button prev = new Button(this, SWT.PUSH);
		prev.setLayoutData(BUTTON_GRID_DATA);
		prev.setText("<");
		prev.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_PREVIOUS_SUB_PAGE"));
		prev.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            	                            	
            	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            	try {
            	// Showing the view with the group name as secondary id brings that group's view to
            	// the front and returns it; the cast fails if the part is of another type. A null
            	// result means no page change, and the labels stay as they are.
            	IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView", grNameSelection, IWorkbenchPage.VIEW_ACTIVATE);
    			ArrayList pageInfo = ((AnonymSubscriberManagerView)viewPart).setPreviousPageButton();
            	if (pageInfo != null)
            		updatePageNumbers(pageInfo);
            	}
            	catch(Exception ex) {
            		Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_PREVIOUS_PAGE_RETRIEVING") + ex.getMessage());
               	     ex.printStackTrace();
            	}
            }
        });
	}
	
	/**
	 * Adds the <Next Page> button. The button looks like >. It asks the
	 * anonymous group view for the next page.
	 */
	private void addNextPageButton() {
		Button next = new Button(this, SWT.PUSH);
		next.setLayoutData(BUTTON_GRID_DATA);
		next.setText(">");
		next.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_NEXT_SUB_PAGE"));
		next.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
               	try {
               	IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView", grNameSelection, IWorkbenchPage.VIEW_ACTIVATE);
       			ArrayList pageInfo = ((AnonymSubscriberManagerView)viewPart).setNextPageButton();
       			if (pageInfo != null)
                	updatePageNumbers(pageInfo);
               	}
               	catch(Exception ex) {
               		Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_NEXT_PAGE_RETRIEVING") + ex.getMessage());
                  	     ex.printStackTrace();
               	}
            }
        });
	}
	
	/**
	 * Adds the <First Page> button. The button looks like <|. It asks the
	 * anonymous group view for the first page.
	 */
	private void addFirstPageButton() {
		Button first = new Button(this, SWT.PUSH);
		first.setLayoutData(BUTTON_GRID_DATA);
		first.setText("<|");
		first.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_FIRST_SUB_PAGE"));
		first.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
               	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                try {
               		IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView", grNameSelection, IWorkbenchPage.VIEW_ACTIVATE);
       				ArrayList pageInfo = ((AnonymSubscriberManagerView)viewPart).setFirstPageButton();
                	if (pageInfo != null)
                		updatePageNumbers(pageInfo);
            	}
            	catch(Exception ex) {
            		Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_FIRST_PAGE_RETRIEVING") + ex.getMessage());
               	     ex.printStackTrace();
            	}
            }	
        });
	}
	
	/**
	 * Adds the <Last Page> button. The button looks like |>. It asks the
	 * anonymous group view for the last page.
	 */
	private void addLastPageButton() {
		Button last = new Button(this, SWT.PUSH);
		last.setLayoutData(BUTTON_GRID_DATA);
		last.setText("|>");
		last.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_LAST_SUB_PAGE"));
		last.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
               	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                try {
               		IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView", grNameSelection, IWorkbenchPage.VIEW_ACTIVATE);
       				ArrayList pageInfo = ((AnonymSubscriberManagerView)viewPart).setLastPageButton();
                	if (pageInfo != null)
                		updatePageNumbers(pageInfo);
            	}
            	catch(Exception ex) {
            		Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_LAST_PAGE_RETRIEVING") + ex.getMessage());
               	     ex.printStackTrace();
            	}
            }
        });
	}
	
	/**
	 * Adds the <Next Bulk> button. The button looks like >>. It asks the
	 * anonymous group view for the next bulk.
	 */
	private void addNextBulkButton() {
		Button nextBulk = new Button(this, SWT.PUSH);
		nextBulk.setLayoutData(BUTTON_GRID_DATA);
		nextBulk.setText(">>");
		nextBulk.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_NEXT_BULK"));
		nextBulk.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            	try {
            		IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView", grNameSelection, IWorkbenchPage.VIEW_ACTIVATE);
       				ArrayList pageInfo = ((AnonymSubscriberManagerView)viewPart).setNextBulkButton();
                	if (pageInfo != null)
                		updatePageNumbers(pageInfo);
            	}
            	catch(Exception ex) {
            		Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_NEXT_BULK_RETRIEVING") + ex.getMessage());
            	     ex.printStackTrace();
            	}           	
            }	
        });
	}
	
	/**
	 * Adds the <Previous Bulk> button. The button looks like <<. It asks the
	 * anonymous group view for the previous bulk.
	 */
	private void addPreviousBulkButton() {
		Button previousBulk = new Button(this, SWT.PUSH);
		previousBulk.setLayoutData(BUTTON_GRID_DATA);
		previousBulk.setText("<<");
		previousBulk.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_PREVIOUS_BULK"));
		
		previousBulk.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            	try {
            		IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView", grNameSelection, IWorkbenchPage.VIEW_ACTIVATE);
       				ArrayList pageInfo = ((AnonymSubscriberManagerView)viewPart).setPreviousBulkButton();
                	if (pageInfo != null)
                		updatePageNumbers(pageInfo);
            	}
            	catch(Exception ex) {
            		Engage.fireErrorNotification(Messages.getString("PagingPanel.ERROR_MSG_PREVIOUS_BULK_RETRIEVING") + ex.getMessage());
               	     ex.printStackTrace();
            	}
            }
        });      	
	}
}
