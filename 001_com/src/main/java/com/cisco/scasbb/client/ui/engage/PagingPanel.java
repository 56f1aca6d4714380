package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Engage;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Bottom navigation strip for a subscribers table: two labels, then bulk, page and page-number
 * controls in one grid row. Every action reloads the table through a background job and rebuilds
 * the labels.
 */
public class PagingPanel extends Composite {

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

	private static final String SUCCEEDED_MSG = Messages.getString("PagingPanel.INFO_MSG_SUCCEEDED");

	private static final String FAILED_RETRIEVING_PAGE = Messages.getString("PagingPanel.FAILED_RETRIEVING_PAGE");

	private static final String PAGING_LABEL_TEXT = Messages.getString("PagingPanel.PAGING_LABEL_TEXT");

	private static final String SUBSCRIBER_NUMBER_LABEL_TEXT = Messages.getString("PagingPanel.SUBSCRIBERS_INDICATION_TEXT");

	private static final String PAGING_BOX_TEXT = Messages.getString("PagingPanel.PAGING_BOX_TEXT");

	private static final int FIRST_PAGE_NUM = 1;

	private static final GridData BUTTON_GRID_DATA = new GridData(SWT.END, SWT.END, false, false);

	private SmPagingManager smPagingManager;

	private Label pageNumberLabel;

	private Label subscriberNumberLabel;

	Button prev = null;

	Button first = null;

	Button previousBulk = null;

	Button next = null;

	Button last = null;

	Button nextBulk = null;

	private Text pageNumber;

	private TableViewer tableViewer;

	/**
	 * init must be called with a paging manager before any button is pressed or any label update
	 * runs, because smPagingManager stays null until then.
	 */
	PagingPanel(Composite parent, TableViewer tViewer) {
		super(parent, SWT.NONE);
		tableViewer = tViewer;
		// Nine columns match the nine children added below: two labels, six buttons and the
		// page-number box. Adding a control without changing this count wraps the row.
		GridLayout pagingPanelLayout = new GridLayout(9, false);
		pagingPanelLayout.marginHeight = 0;
		pagingPanelLayout.marginWidth = 0;
		pagingPanelLayout.verticalSpacing = 0;
		pagingPanelLayout.horizontalSpacing = 2;
		this.setLayout(pagingPanelLayout);

		this.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		addPageNumberLabels();

		// Creation order is the left-to-right order on screen, so reordering these calls moves the
		// controls.
		addPreviousBulkButton();
		addFirstPageButton();
		addPreviousPageButton();
		addPageNumnerTextBox();
		addNextPageButton();
		addLastPageButton();
		addNextBulkButton();
	}

	/**
	 * Updates the "page x of y" label and the "Specific page number" box.
	 */
    public void updatePageNumberLabel()
    {
	    // The text is built as PAGE + current + OF + total. With page 3 of 7 the box then shows 3.
	    StringBuilder strBuilder = new StringBuilder(Messages.getString("PagingPanel.PAGE"));

		strBuilder.append(smPagingManager.getCurrentPageNumber());
		strBuilder.append(Messages.getString("PagingPanel.OF"));
		strBuilder.append(smPagingManager.getNumberOfPages());

		pageNumberLabel.setText(strBuilder.toString());
		pageNumber.setText(String.valueOf(smPagingManager.getCurrentPageNumber()));

		updateSubscribersNumberLabel();
    }

    /**
     * This puts back the startup texts, and the box returns to page 1 without asking the manager.
     */
    public void resetPagingLabels()
    {
		pageNumberLabel.setText(PAGING_LABEL_TEXT);
		pageNumber.setText(String.valueOf(FIRST_PAGE_NUM));
		subscriberNumberLabel.setText(SUBSCRIBER_NUMBER_LABEL_TEXT);
    }

    /**
     * sets the text of the existing label according to the current page
     * and bulk number.
     */
    private void updateSubscribersNumberLabel()
    {
    	// Page numbers are counted inside the current bulk, and each bulk is assumed to hold 1000
    	// subscribers. With page 2, bulk 3 and a page size of 100, the range starts at 1 + 100 +
    	// 2000 = 2101.
    	int currentPage = smPagingManager.getCurrentPageNumber();
    	int currentBulk = smPagingManager.getCurrentBulkNumber();
    	/*
    	 * set the starting index of the subscribers:
    	 */
    	// get the number of subscribers in the previous bulks:
    	int curentBulkSubscribersNum = (currentBulk - 1) *
    										1000;
    	/*
    	 * for constructing the first subscriber number on the label:
    	 * take into consideration the page size * the order number of the current page *
    	 * the previous subscribers
    	 */
    	int firstSubscriberIndex = 1 + ((currentPage - 1) * smPagingManager.getPageSize()) +
    							curentBulkSubscribersNum;
    	/*
    	 * set the last subscriber index.
    	 * take into condiseration if this is the last page of any bulk:
    	 */
    	int lastSubscriberIndex = tableViewer.getTable().getItemCount();
    	// A full table is treated as a middle page, so its end is computed as 2 * 100 + 2000 =
    	// 2200. A shorter table ends at the first index plus the row count minus 1. If the last
    	// page happens to be exactly full, it takes the first branch, and both branches give the
    	// same end.
    	if (lastSubscriberIndex == smPagingManager.getPageSize())
    	{
    		// this is not the last page
        	lastSubscriberIndex = (currentPage * smPagingManager.getPageSize()) +
        							curentBulkSubscribersNum;
    	}
    	else
    	{
    		// this is the last page - update the last subscriber according to the number of
    		// subscribers on this page:
    		lastSubscriberIndex += (firstSubscriberIndex - 1);
    	}
    	// The result has the form "<header> 2101-2200".
    	StringBuilder strBuilder = new StringBuilder(SubscribersTable.TABLE_HEADER_LABEL_TXT);
    	strBuilder.append(' ');
    	strBuilder.append(firstSubscriberIndex);
    	strBuilder.append('-');
    	strBuilder.append(lastSubscriberIndex);

    	subscriberNumberLabel.setText(strBuilder.toString());
    }

	private void addPageNumberLabels() {
		pageNumberLabel = new Label(this, SWT.NONE);
		pageNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageNumberLabel.setText(PAGING_LABEL_TEXT);

		subscriberNumberLabel = new Label(this, SWT.NONE);
		subscriberNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		subscriberNumberLabel.setText(SUBSCRIBER_NUMBER_LABEL_TEXT);
	}

	private void addPreviousBulkButton() {
		previousBulk = new Button(this,SWT.PUSH);
		// All six buttons share one GridData instance.
		previousBulk.setLayoutData(BUTTON_GRID_DATA);
		previousBulk.setText("<<");
		previousBulk.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_PREVIOUS_BULK"));
		previousBulk.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				try {
					// The buttons below change state right after the job is scheduled, not after
					// it finishes. They therefore read the manager's bulk and page numbers before
					// the job has run. The same is true of every navigation handler.
					fillSubscribers(JOB_NAME_RETRIEVING_PREVIOUS_BULK,
									METHOD_NAME_RETRIEVING_PREVIOUS_BULK,
									null,
									null);
					next.setEnabled(true);
					last.setEnabled(true);
					nextBulk.setEnabled(true);
					// The check is made against 2 because the bulk number read here may still be
					// the one from before the move.
					if (smPagingManager.getCurrentBulkNumber() == 2){
						previousBulk.setEnabled(false);
					}
					first.setEnabled(false);
					prev.setEnabled(false);
				}
				catch (Exception e1) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_PREVIOUS_BULK_RETRIEVING")).append(e1.getMessage()).toString());
					e1.printStackTrace();
				}
			}
		});
	}

	private void addFirstPageButton() {
		first = new Button(this,SWT.PUSH );
		first.setLayoutData(BUTTON_GRID_DATA);
		first.setText("<|");
		first.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_FIRST_SUB_PAGE"));
		first.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				try {
					// Fill the table
					fillSubscribers(JOB_NAME_RETRIEVING_FIRST_PAGE, METHOD_NAME_RETRIEVING_FIRST_PAGE, null, null);
					next.setEnabled(true);
					last.setEnabled(true);
					first.setEnabled(false);
					prev.setEnabled(false);
				}
				catch (Exception e1) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_FIRST_PAGE_RETRIEVING")).append(e1.getMessage()).toString());
					e1.printStackTrace();
				}
			}
		});
	}

	private void addPreviousPageButton() {
		prev = new Button(this,SWT.PUSH);
		prev.setLayoutData(BUTTON_GRID_DATA);
		prev.setText("<");
		prev.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_PREVIOUS_SUB_PAGE"));
		prev.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				try {
					// Fill the table
					fillSubscribers(JOB_NAME_RETRIEVING_PREVIOUS_PAGE, METHOD_NAME_RETRIEVING_PREVIOUS_PAGE, null, null);
					// The check is made against 2 for the same reason: the page number may still
					// be the one from before the move.
					if (smPagingManager.getCurrentPageNumber() <= 2) {
						prev.setEnabled(false); //if the requested page is the first one, disable 'Previous' and 'First' buttons.
						first.setEnabled(false);
						next.setEnabled(true);
						last.setEnabled(true);

					}
					else {
						next.setEnabled(true); //enable the 'Next' and 'last' buttons.
						last.setEnabled(true);
					}
				}
				catch (Exception e1) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_PREVIOUS_PAGE_RETRIEVING")).append(e1.getMessage()).toString());
					e1.printStackTrace();
				}

			}
		});
	}

	/**
	 * add a textbox to the paging panel.
	 * when a page number is entered to this textbox and ENTER is pressed, a request
	 * is sent to the server for the entered page - if valid.
	 */
	private void addPageNumnerTextBox()
	{
		pageNumber = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.CENTER);
		pageNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		pageNumber.setText(PAGING_BOX_TEXT);
	    // Verify runs for each insertion or replacement. Any non-digit character cancels the whole
	    // edit, while an empty text, as on deletion, passes.
	    pageNumber.addListener (SWT.Verify, new Listener () {
			public void handleEvent (Event e) {
				// Check if the input value in pageNumber is an Integer
				String string = e.text;
				char [] chars = new char [string.length ()];
				string.getChars (0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++)
				{
					if (('0' > chars [i] || chars [i] > '9'))
					{
						e.doit = false;
						return;
					}
				}
			}
		});

		pageNumber.addKeyListener( new KeyAdapter() {
					public void keyPressed(KeyEvent keyEvent) {
					// The page is requested only when Enter is pressed, not on every keystroke.
					if (keyEvent.character == SWT.CR)
					{

						try {
							// An empty box or a number too large for an int fails here and is
							// reported as a NumberFormatException.
							int enteredPageNum = Integer.parseInt(pageNumber.getText());
							// The current page is compared before the job runs, so it can be one
							// move behind a job that is still running.
							if (enteredPageNum == smPagingManager.getCurrentPageNumber())
							{
								// do not retry already shown page.
								return;
							}
							else {
								// Fill the table with data of the specific page number (entered by user)
								fillSubscribers(new StringBuilder(JOB_NAME_RETRIEVING_SPECIFIC_PAGE).append(enteredPageNum).toString(), METHOD_NAME_RETRIEVING_SPECIFIC_PAGE, new Class[] { int.class }, new Object[] { enteredPageNum });
							}
						}
						catch (NumberFormatException e) { // in case entered page number is not an number - show the user an error msg.
							// The message has the form FAILED_RETRIEVING_PAGE[<typed
							// text>]DATA<exception message>.
							Engage.fireErrorNotification(new StringBuilder(FAILED_RETRIEVING_PAGE).append('[').append(pageNumber.getText()).append(']').append(DATA).append(e.getMessage()).toString());
							e.printStackTrace();
						}
						catch (Exception e) { // unexpected exception - still not filling the table.
							Engage.fireErrorNotification(new StringBuilder(FAILED_RETRIEVING_PAGE).append('[').append(pageNumber.getText()).append(']').append(DATA).append(e.getMessage()).toString());
							e.printStackTrace();
						}
						// Update page number label to "Page X of Y" and the box to the current page, replacing any illegal number entered.
						updatePageNumberLabel();
					}
				}
			});

	}

	private void addNextPageButton() {
		next =  new Button(this,SWT.PUSH);
		next.setLayoutData(BUTTON_GRID_DATA);
		next.setText(">");
		next.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_NEXT_SUB_PAGE"));
		next.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				try {
					// Fill the table
					fillSubscribers(JOB_NAME_RETRIEVING_NEXT_PAGE, METHOD_NAME_RETRIEVING_NEXT_PAGE, null, null);
					// The comparison uses getNumberOfPages() - 1 on the assumption that the page
					// number has not yet moved forward.
					if (smPagingManager.getCurrentPageNumber() != smPagingManager.getNumberOfPages() -1) {
						if (smPagingManager.getNumberOfPages() -1 == 0){
							next.setEnabled(false);
							last.setEnabled(false);
							prev.setEnabled(false);
							first.setEnabled(false);
						}
						else {
							next.setEnabled(true);
							last.setEnabled(true);
							prev.setEnabled(true);
							first.setEnabled(true);
						}
					}
					else{
						next.setEnabled(false);
						last.setEnabled(false);
						prev.setEnabled(true);
						first.setEnabled(true);
					}
				}
				catch (Exception e1) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_NEXT_PAGE_RETRIEVING")).append(e1.getMessage()).toString());
					e1.printStackTrace();
				}
			}
		});
	}

	private void addLastPageButton() {
		last = new Button(this,SWT.PUSH);
		last.setLayoutData(BUTTON_GRID_DATA);
		last.setText("|>");
		last.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_LAST_SUB_PAGE"));
		last.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				try {
					fillSubscribers(JOB_NAME_RETRIEVING_LAST_PAGE, METHOD_NAME_RETRIEVING_LAST_PAGE, null, null);
					prev.setEnabled(true);
					first.setEnabled(true);
					next.setEnabled(false);
					last.setEnabled(false);
					// The page number read here may still be the one from before the move, so the
					// condition only depends on the number of pages.
					if (smPagingManager.getNumberOfPages() <= FIRST_PAGE_NUM) {
							prev.setEnabled(false);
							first.setEnabled(false);
					}
				} catch (Exception e1) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_LAST_PAGE_RETRIEVING")).append(e1.getMessage()).toString());
					e1.printStackTrace();
				}
			}
		});
	}

	private void addNextBulkButton() {
		nextBulk = new Button(this,SWT.PUSH);
        nextBulk.setLayoutData(BUTTON_GRID_DATA);
        nextBulk.setText(">>");
        nextBulk.setToolTipText(Messages.getString("PagingPanel.TOOL_TIP_NEXT_BULK"));
        nextBulk.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				try {
					fillSubscribers(JOB_NAME_RETRIEVING_NEXT_BULK, METHOD_NAME_RETRIEVING_NEXT_BULK, null, null);
					// A new bulk starts again at its first page, so moving backwards is only
					// possible by bulk.
					prev.setEnabled(false); //Always set the 'Previous' and 'First' buttons to be disabled.
					first.setEnabled(false);
					previousBulk.setEnabled(true);
					next.setEnabled(true);
					last.setEnabled(true);
				} catch (Exception e1) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_NEXT_BULK_RETRIEVING")).append(e1.getMessage()).toString());
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * initialize the PagingPanel's SmPagingManager.
	 * @param pagingManager
	 */
	public void init(SmPagingManager pagingManager) {
		smPagingManager = pagingManager;
	}

	/**
	 * The manager method is looked up by name, with its parameter types, on the calling thread.
	 * That is why a missing method throws here and reaches the handler's catch block. The call
	 * itself then runs in a background job.
	 */
	private void fillSubscribers(String jobName, final String methodName, final Class<?>[] paramTypes, final Object[] params) throws SecurityException, NoSuchMethodException {
		//get the method to be invoked by reflection
		final Method method = smPagingManager.getClass().getMethod(methodName, paramTypes);

		Job job = new Job(jobName) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

					// store the old page number and bulk number (to compare after calling the method)
					int oldPageNumber = smPagingManager.getCurrentPageNumber();
					int oldBulkNumber = smPagingManager.getCurrentBulkNumber();

					// Invoke the method
					final SubscriberList subscriberList = (SubscriberList) method.invoke(smPagingManager, params);
					// The table and labels are SWT widgets, so they are updated on the UI thread.
					// The syncExec call also makes the notification wait until the table has been
					// refreshed.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							tableViewer.setInput(subscriberList);
							// update the labels of page x of y and subscribers x-y
							updatePageNumberLabel();
						}
					});

					// Send notification only if the page or bulk changed.
					if (oldBulkNumber != smPagingManager.getCurrentBulkNumber() ||
							oldPageNumber != smPagingManager.getCurrentPageNumber()){
									Engage.fireNotification(new StringBuilder(jobName).append(SUCCEEDED_MSG).toString());
					}
				} catch (Exception e) {
					Engage.fireErrorNotification(new StringBuilder(Messages.getString("PagingPanel.ERROR_MSG_RETRIEVING_SUB_FAILED")).append(e.getMessage()).toString());

					// On failure the job returns CANCEL rather than an error status, and the table
					// keeps its previous content.
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		// The job is shown to the user as a user job with progress feedback.
		job.setUser(true);
		job.schedule();
	}
}
