/*
 * Shows a tree of model objects under one root EObject next to a detail page for the selected
 * object, with every edit going through an EMF editing domain whose command stack tracks unsaved
 * changes. The intended call order is setAdapterFactory, then setInput (which builds the editing
 * domain), then getMessageBoard (the only place the board is created), then createControl; other
 * members use those fields directly. Selection changes, create-child and delete actions, and the
 * revert, accept, import and export buttons all check whether the stack can undo, ask
 * Yes/No/Cancel before leaving unsaved edits, and commit by marking the policy dirty and flushing
 * the stack. Every command stack change validates the detail page and schedules a policy
 * validation job. The job's diagnostics are posted on the message board on the UI thread, and
 * isValid reads that board to enable creation actions.
 */
package com.cisco.scasbb.client.ui.emf;

import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.emf.edit.ui.celleditor.AdapterFactoryTreeEditor;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 * Editor component for classification objects: a tree of the objects
 * together with a detailed view page for the currently selected one.
 */
public class ClassificationObjectEditor 
	implements 
		IMenuListener, 
		IDetailedViewPageContainer {

	//--------------------------------------------------------------------------------------------
	// constants
	//--------------------------------------------------------------------------------------------

	private static final String MSG_SOURCE_DETAILED_VIEW_PAGE = "msgSource_detailedViewPage";
	//--------------------------------------------------------------------------------------------

	private static final String MSG_SOURCE_ROOT_OBJ_VALIDATION = "msgSource_rootObjValidation";
	//--------------------------------------------------------------------------------------------

	private static final Category logcat = Category
			.getInstance(ClassificationObjectEditor.class);
	//--------------------------------------------------------------------------------------------

	protected static final int CANCEL_ID = 2;

	/**
	 * These codes follow the button order built in showQuestionDialog: Yes is 0 and keeps the
	 * changes, No is 1 and reverts them (REVERT_ID), and Cancel is 2 (CANCEL_ID). The import and
	 * export listeners compare against the literal 0 for Yes.
	 */
	protected static final int REVERT_ID = 1;

	/**
	 * Passed to MessageDialog as the default button index, so Yes is preselected in the
	 * unsaved-changes dialog.
	 */
	protected static final int PAGE_NUM = 0;

	//--------------------------------------------------------------------------------------------
	// instance fields
	//--------------------------------------------------------------------------------------------
	
	private IModifiableCollectionViewer collectionViewer;

	/**
	 * Source of the content provider, the label provider, the tree editor, the item providers and
	 * the editing domain. It must be set before setInput, because initEditingDomain passes it to
	 * the new domain.
	 */
	private AdapterFactory adapterFactory;
	
	/**
	 * Built by setInput. Whether its command stack can undo is the editor's only notion of unsaved
	 * changes.
	 */
	protected AdapterFactoryEditingDomain editingDomain;

	/** 
	 * Action used to delete an element in the tree view 
	 */
	private DeleteAction deleteAction;
	
	/**
	 * Enabled or disabled by tree selection events. When run, it executes the first create-child
	 * action computed for the current selection.
	 */
	private BaseSelectionListenerAction newAction;

	protected ClassificationObjectEditingComposite editingComposite;

	//--------------------------------------------------------------------------------------------
	/** 
	 * The currently displayed page in detailed view area 
	 */
	protected IDetailedViewPage detailedViewPage;
	//--------------------------------------------------------------------------------------------

	/** 
	 * The currently selected object 
	 */
	private Object currentSelection;

	//--------------------------------------------------------------------------------------------
	/** 
	 * A provider that is responsible for mapping notified/displayed objects 
	 * to IDetailedViewPage implementations, that is - in determining which 
	 * IDetailedViewPage to use with which model object.
	 * <br><br>
	 * You must set this object (see setDetailedViewPageProvider) in a subclass, 
	 * if you want to specify your own provider.
	 */
	private IDetailedViewPageProvider detailedViewPageProvider;

	/**
	 * Remembers the last change notification seen, so the same notification delivered twice is
	 * handled only once.
	 */
	private Notification mostRecentNotification;

	/**
	 * Root object of the tree. The viewer input is set to it in initTreeViewer, so getRoot
	 * normally returns this object.
	 */
	private EObject input;

	/**
	 * Created only by getMessageBoard. setRightSideInput, messageChanged, isValid and the
	 * validation update use the field directly, so getMessageBoard must be called before the first
	 * selection is shown.
	 */
	private InternalMessageBoard messageBoard;

	private AdapterFactoryLabelProvider labelProvider;

	/**
	 * Cached so that repeated calls to getSelectionChangeListener hand out the same listener
	 * instance.
	 */
	private ISelectionChangedListener selectionChangeListener;

	/**
	 * Marked dirty whenever edits are committed, validated as a whole by the validation job, and
	 * used to read the flavor list for button visibility and validity.
	 */
	private Policy policy;

	//--------------------------------------------------------------------------------------------
	
	/** 
	 * The tree viewer of this editor; null until initTreeViewer is called. 
	 */
	private TreeViewer myTreeViewer = null;

	/**
	 * Read only once, inside setEditingComposite, so it has to be true before createControl runs
	 * for the import and export buttons to be configured.
	 */
	public boolean showButtons;

	/**
	 * Last object added directly under the root, as reported by change notifications. It is
	 * reselected after the import wizard closes with OK.
	 */
	private Object objToSelect;
	
	//--------------------------------------------------------------------------------------------

	public Shell getShell() {
		// After the composite is disposed this returns null, and dialogs opened with it get no
		// parent shell.
		if ( ! editingComposite.isDisposed() ) {
			return editingComposite.getShell();
		}
		return null;
	}

	//--------------------------------------------------------------------------------------------

	public void setSelectionToViewer(Object newSelection) {
		// A collection is passed through unchanged and any other object is wrapped as a
		// one-element set. For example, null becomes a singleton holding null, which the
		// collection overload then ignores because its first element is null.
		if (newSelection instanceof Collection) {
			setSelectionToViewer((Collection)newSelection);
		} else {
			setSelectionToViewer(Collections.singleton( newSelection ));
		}
	}

	//--------------------------------------------------------------------------------------------

	protected void setSelectionToViewer(Collection theSelection) {
		// Null or empty selections, a viewer that is not wired yet, or a null first element all
		// leave the tree untouched.
		if (theSelection == null || theSelection.isEmpty()) return;

		Object[] asArray = theSelection.toArray();
		if ( collectionViewer == null ) return;
		if ( asArray == null || asArray.length <= 0 || asArray[0] == null ) return;
		
		// The first element is revealed so its branch is expanded and scrolled into view. Setting
		// the selection then notifies the viewer's selection listeners, which switch the detail
		// page and re-evaluate the new and delete actions.
		collectionViewer.getViewer().reveal(asArray[0]);
		collectionViewer.getViewer().setSelection(new StructuredSelection(asArray), true);
		
		// flavors do not take the focus
		if (!(asArray[0].getClass().toString().endsWith("FlavorImpl")))
			collectionViewer.getViewer().getControl().setFocus();
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * Constructor 
	 */
	public ClassificationObjectEditor(Policy thepolicy) {
		// The policy is kept for the dirty flag, for whole-policy validation and for reading its
		// flavor list.
		policy = thepolicy;
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * This should be called only once - it creates a new control as to IDlg API
	 * (see Javadoc for DialogPage/createControl for a more detailed description)
	 */
	public Composite createControl(Composite parent) {
		// Must be called only after setInput and setAdapterFactory, because the tree viewer and
		// the delete action need the input and the editing domain.
		ClassificationObjectEditingComposite mainComposite = 
			createMainComposite( parent );

		GridData data = new GridData(GridData.FILL_BOTH);
		
		// The parent must use a GridLayout. The composite spans all of its columns, and so does
		// the separator added below it.
		data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		
		mainComposite.setLayoutData(data);

		createHorizontalSeparator( parent );

		// The tree is filled before the collection viewer is wired, so its content provider
		// already exists when the first child of the root is looked up below.
		initTreeViewer(mainComposite.getTreeViewer());

		// This wiring creates the delete action and the new action and adds them to the toolbar
		// and the context menu.
		setModifiableColectionViewer( mainComposite.getCollectionViewer() );
		
		// Reads showButtons and registers the button listeners, so showImportExportButtons or
		// setInput must come earlier.
		setEditingComposite( mainComposite );

		// From this point every execute, undo, redo or flush on the stack triggers page validation
		// and a policy validation job.
		editingDomain.getCommandStack().addCommandStackListener( createCommandStackListener() );

		// try to select the first child of root - if found, display it
		//
		ITreeContentProvider treeContentProvider = (ITreeContentProvider) collectionViewer
				.getViewer().getContentProvider();

		// The first child of the root becomes the initial selection, and the selection listener
		// then builds its detail page. If the root has no children, null is passed and nothing is
		// selected, so the detail area stays empty.
		Object[] rootChildren = treeContentProvider.getChildren( input );
		
		Object initialSelection = (rootChildren == null || rootChildren.length == 0) ? 
				null : rootChildren[0];
		
		setSelectionToViewer( initialSelection );

		return mainComposite;
	}

	//--------------------------------------------------------------------------------------------
	
	/**
	 * Creates a default listener that validates the current edited object
	 * when the command stack changes
	 */
	protected CommandStackListener createCommandStackListener() {
		// BasicCommandStack also notifies listeners on flush, so validation runs after commits as
		// well as after edits.
		return new CommandStackListener() {
			public void commandStackChanged(EventObject event) {
				// Runs on the thread that changed the stack, which is normally the UI thread.
				validateAndDisplayError();
			}
		};
	}

	//--------------------------------------------------------------------------------------------
	
	/**
	 * Validates the detailed view page and schedules a validation job for the
	 * whole policy; its results are posted on the message board.
	 */
	protected void validateAndDisplayError() {

		// The current page validates its own fields first. Whole-model problems come later from
		// the job.
		if (detailedViewPage != null) {
			detailedViewPage.validate();
		}
		// Both the policy and the element to check are the policy itself, so the job always covers
		// the entire policy rather than only the selected object.
		PolicyVaildationJob job = PolicyVaildationJob.createJob();

		job.setPolicy(policy);
		job.setPolicyElement(policy);

		job.addJobChangeListener(createValidationJobListener(job));		
		// Scheduled through the job class's static method, so the job runs in the background while
		// the editor stays responsive.
		PolicyVaildationJob.schedule(job);
	}
	//--------------------------------------------------------------------------------------------

	private IJobChangeListener createValidationJobListener(final PolicyVaildationJob job) {
		
		// The display is taken now, on the calling thread, because done is invoked from the job's
		// worker thread.
		Display display = PlatformUI.getWorkbench().getDisplay();
		
		return new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Messages are replaced only when the job has a result, its status severity is OK
				// and it produced a diagnostic. A cancelled or failed run leaves the board as it
				// was.
				if ( job.getResult() != null && event.getResult().getSeverity() == IStatus.OK && job.getDiagnostic() != null) {
					updateValidationMessagesAsync(job.getDiagnostic(), display);
				}
			}
		};
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * @param display
	 * @param diagnostic  --A command, Job etc that might publish messages concerning validation results. 
	 */
	protected void updateValidationMessagesAsync(final Diagnostic diagnostic,
			Display display) {

		// A missing or disposed display, for example during workbench shutdown, skips the update.
		if ( display == null || display.isDisposed()) return;

		// Deferred to the UI thread because board listeners and action enablement touch widgets.
		display.asyncExec(new Runnable() {
			public void run() {

				updateValidationMessages(diagnostic);

				// New-action enablement depends on isValid, which reads the board messages just
				// posted, so it is recomputed here.
				newAction.selectionChanged(getSelection());
			}
		});
	}
	//--------------------------------------------------------------------------------------------
	/**
	 * Display the diagnostics  with minimum severity level set to "Warning".
	 * @param diagnostic  --A command, Job etc that might publish messages concerning validation results. 
	 */
	protected void updateValidationMessages(final Diagnostic diagnostic) {

		//Remove all previous messages relating to rootObj Validation
		messageBoard.clearMessagesBySource(MSG_SOURCE_ROOT_OBJ_VALIDATION);

		//check for warnings and errors,
		//update message board
		if ( diagnostic.getSeverity() == Diagnostic.ERROR ||
			diagnostic.getSeverity() == Diagnostic.WARNING ) {			
			// Only the top-level message is logged. Children are filtered one by one. For INFO or
			// OK results nothing is posted, but the old validation messages were already cleared,
			// so the board ends up empty for this source.
			logcat.debug(diagnostic.getMessage());			
			// Each child is posted without a notification, and listeners are told once at the end.
			// clearMessagesBySource has already notified them once before that.
			Iterator i = diagnostic.getChildren().iterator();
			while (i.hasNext()) {
				Diagnostic childDiag = (Diagnostic) i.next();
				if ( isDiagnosticRelated(childDiag) ) { 
					messageBoard.postNewMessage(MSG_SOURCE_ROOT_OBJ_VALIDATION,childDiag);
				}				
			}
		}
		//indicate to dependent messageboards that they changed
		messageBoard.notifyMessageBoardChange();
	}
	/**
	 * @param childDiag - messages from children views
	 * @return - whether it is to be displayed or not.
	 */
	protected boolean isDiagnosticRelated(Diagnostic childDiag) {
		//data is an EList.
		List data = childDiag.getData();
		// A child counts as related when any element of its data list is the very object
		// (identity, not equals) that is the editor input or the current page's input. A null list
		// or a list of only unrelated objects hides the message, for example a warning about an
		// object that is not displayed.
		if(data != null){
			Iterator iter = data.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();			
				//check whether it belongs to the input or to the displayed page
				if( obj != null && (obj == input ||
						(detailedViewPage != null && detailedViewPage.getInput() == obj )
				) ){
					return true;
				}
			}
			//none of the elements belong to us
			return false;
		}		
		return false;
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * creates the main composite of this component
	 */
	protected ClassificationObjectEditingComposite createMainComposite(
			Composite parent) {
		// Factory hook that subclasses can override to supply a different composite. The tree
		// viewer and the collection viewer are taken from whatever it returns.
		return new ClassificationObjectEditingComposite(parent, SWT.NONE);
	}

	//--------------------------------------------------------------------------------------------

	protected void createHorizontalSeparator(final Composite composite) {
		
		//
		// here is the line separator
		//
		Label lineSeparator = new Label(composite, 259);

		// Spans every column of the parent's GridLayout so the line stretches across the dialog
		// width.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 
				((GridLayout) composite.getLayout()).numColumns;

		lineSeparator.setLayoutData(data);
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * Initialize the provided treeViewer with content and label providers
	 * and the editor input.
	 * @param treeViewer
	 */
	protected void initTreeViewer(TreeViewer treeViewer) {

		// Nodes are expanded automatically down to 30 levels, so typical trees open fully
		// expanded.
		treeViewer.setAutoExpandLevel(30);

		// The content provider asks the adapter factory's item providers for children, so the tree
		// structure follows the model's item providers.
		ITreeContentProvider contentProvider = createTreeContentProvider(adapterFactory);

		treeViewer.setContentProvider(contentProvider);

		treeViewer.setLabelProvider( getLabelProvider() );

		// Created only for its effect on the tree widget, with no reference kept. It uses the same
		// adapter factory as the viewer.
		new AdapterFactoryTreeEditor((treeViewer.getTree()), adapterFactory);

		// Set after the providers, because setting the input makes the viewer ask them for
		// content.
		treeViewer.setInput(input);
		
		// Kept for setSelected and for the delete action, which reads the raw tree items.
		myTreeViewer = treeViewer;
	}
	
	
	//--------------------------------------------------------------------------------------------

	public void setSelected(Object o) {
		// Does nothing before initTreeViewer has run or when given null. Otherwise it selects and
		// reveals the object.
		if (myTreeViewer != null && o != null) {
			myTreeViewer.setSelection(new StructuredSelection(o), true);
		}
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * Factory method to create a content provider for the treeviewer
	 */
	protected ITreeContentProvider createTreeContentProvider(AdapterFactory theadapterFactory) {
		// Overridable factory. The returned provider must implement ITreeContentProvider, because
		// createControl casts the viewer's provider to that type.
		return new AdapterFactoryContentProvider(theadapterFactory);
	}

	//--------------------------------------------------------------------------------------------

	protected ILabelProvider getLabelProvider() {
		// Created once and shared by the tree and by the question and delete dialogs, so object
		// names read the same everywhere.
		if (labelProvider == null)
			labelProvider = new AdapterFactoryLabelProvider(adapterFactory);
		return labelProvider;
	}

	//--------------------------------------------------------------------------------------------

	private void initEditingDomain() {
		
		// If another domain already manages the input, its command stack is reused, so undo
		// history and unsaved changes are shared with it. Otherwise a new stack from
		// createCommandStack is used.
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(input);
		
		CommandStack stack = (domain == null || domain.getCommandStack() == null) 
				? createCommandStack() : domain.getCommandStack();
		
		// The input must already belong to a resource that has a resource set. The new domain
		// works on that set.
		ResourceSet resourceSet = input.eResource().getResourceSet();
		
		// A new domain is always built around this editor's adapter factory, even when the stack
		// came from an existing domain.
		editingDomain = new AdapterFactoryEditingDomain(adapterFactory,
				stack,
				resourceSet);
	}

	//--------------------------------------------------------------------------------------------
	/** 
	 * Create a default command stack to be used by this editor.
	 * Subclasses might override this method if they want a different
	 * Command Stack.
	 */
	protected CommandStack createCommandStack() {
		// Default stack. Subclasses may return another CommandStack; hasUnsavedChanges, revert and
		// flush all go through whatever is returned.
		return new BasicCommandStack();
	}
	//--------------------------------------------------------------------------------------------

	/**
	 * Sets the adapter factory and listens to its change notifications
	 */
	public void setAdapterFactory(AdapterFactory theadapterFactory) {
		
		adapterFactory = theadapterFactory;
		
		// Factories that cannot notify changes get no listener, so objToSelect is then never set.
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory)
					.addListener(new INotifyChangedListener() {
						public void notifyChanged(Notification notification) {
							// To avoid having the notification sent twice on
							// the selected object.
							//
							if (mostRecentNotification == notification) 
								return;
	
							// Records this notification before acting on it, so an identical
							// second delivery returns early above.
							mostRecentNotification = notification;
	
							// Only changes whose notifier is the tree root are handled, meaning
							// children added or removed directly under the root.
							if (notification.getNotifier() == getRoot())
								changeSelection(notification);
						}
					});
		}
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * This will introduce a new selection based on the model's event mechanism
	 */
	protected void changeSelection(Notification notification) {
		// An ADD carrying a new value records it in objToSelect for reselection after an import.
		// Other event types leave objToSelect unchanged.
		if (notification.getEventType() == Notification.ADD && notification.getNewValue() != null) 
		{
			objToSelect = notification.getNewValue();
		}
		else if (notification.getEventType() == Notification.REMOVE && (collectionViewer != null 
				&& !(collectionViewer.getViewer().getControl().isDisposed())))  
		{
			
		}			
	}

	//--------------------------------------------------------------------------------------------

	protected void setModifiableColectionViewer(IModifiableCollectionViewer collectionViewer) {
			
		// Listener order matters: the page-switching listener is added first, then the delete
		// action inside createContextMenuFor, then the new action. Each selection change therefore
		// updates the detail page before the actions re-evaluate.
		this.collectionViewer = collectionViewer;
	
		this.collectionViewer.getViewer().addSelectionChangedListener(
				getSelectionChangeListener());

		// Creates deleteAction as a side effect. It must happen before that action is added to the
		// toolbar below.
		createContextMenuFor(this.collectionViewer.getViewer());

		StandardToolBarManager toolBarManager = this.collectionViewer.getToolBarManager();
		
		newAction = createNewAction();
		
		collectionViewer.getViewer().addSelectionChangedListener(newAction);

		toolBarManager.addAddAction(newAction);

		toolBarManager.addDeleteAction(deleteAction);

		// Refreshes the toolbar so the added actions appear.
		toolBarManager.update(false);
	}
	
	//--------------------------------------------------------------------------------------------

	/**
	 * The default implementation of this listener will change the currently
	 * displayed page in the detailed view area.
	 * <br><br>
	 * If the selection being notified is the same with the selection being
	 * currently displayed in the detailed view area, this does nothing at all.
	 */
	protected ISelectionChangedListener getSelectionChangeListener() {
		
		// Returns the cached instance, so repeated calls never register two different listeners.
		if (selectionChangeListener != null) return selectionChangeListener;

		selectionChangeListener = new ISelectionChangedListener() {
			
			public void selectionChanged(
					SelectionChangedEvent selectionChangedEvent) {
			
				ISelection selection = selectionChangedEvent.getSelection();
				
				// An empty selection asks the page provider for a page for null and forgets the
				// current object.
				if (selection == null || selection.isEmpty()) {
					
					setRightSideInput(null);
					
					currentSelection = null;
					
					return;
				}
				
				// Acts only when the first selected element is a different object (identity) from
				// the one shown. This is why the asynchronous restore after Cancel, which
				// reselects the same object, does nothing here.
				if (selection instanceof IStructuredSelection 
						&& ! selection.isEmpty() 
						&& currentSelection != ((IStructuredSelection) selection)
								.getFirstElement()) {

					// Unsaved edits belong to the object being left. They are resolved before the
					// page switches. On Cancel the method returns, currentSelection is kept, and
					// the queued selectLater puts the old selection back in the tree.
					if (hasUnsavedChanges()) {
						
						if (handleHasUnsavedChanges() == CANCEL_ID) return;
						
						// Reached after Yes or No. The policy is marked dirty in both cases.
						policy.setDirty(true);
					}
						
					Object firstSelection = ((IStructuredSelection) selection)
							.getFirstElement();

					// The page for the newly selected first element is built, and the previous
					// page is disposed inside setRightSideInput.
					setRightSideInput(firstSelection);
					
					// Updated only after a successful switch. The following flush then empties the
					// undo history, so the new object starts with no unsaved changes.
					currentSelection = firstSelection;
					
					// this will flush what is necessary - the previous command
					// causing the unsaved changes
					//
					
					flushCommandStack();
				}
			}
		}; // end ISelectionChangedListener

		return selectionChangeListener;
	}

	//--------------------------------------------------------------------------------------------
	
	/**
	 * This will handle all the actions related with an object that hold
	 * unsaved changes. This means, at this moment, popping up the revert
	 * dialog. This is the default behavior. Subclasses migh override this
	 * method if they want a different one.
	 * <br><br>
	 * Do not call this method if you are sure there is no unsaved changes.
	 */
	protected int handleHasUnsavedChanges() {
		
		// Blocks until the user answers.
		int returnCode = showQuestionDialog();

		switch (returnCode) {
		// No undoes every command since the last flush, which restores the object to its state at
		// the last commit.
		case REVERT_ID:
			revertButtonPressed(null); // undo the changes for the current
											// selection
			break;
		// The tree has already moved to the new object, so the old selection is restored
		// asynchronously, after the current selection event has finished.
		case CANCEL_ID:
			// do not change the selection
			//
			selectLater(currentSelection);
			break;

		// Yes, and any code other than No or Cancel, commits: the policy is marked dirty and the
		// history is dropped.
		default: // the changes are saved .
			policy.setDirty(true);

			// explicitly dispose all commands no matter what

			flushCommandStack();
			break;
		}
		
		// Returned so callers can stop on CANCEL_ID, or, like import and export, proceed only on
		// 0.
		return returnCode;
	}

	//--------------------------------------------------------------------------------------------

	protected boolean hasUnsavedChanges() {
		// Any undoable command since the last flush counts as an unsaved change, even one that set
		// a value back to what it was before.
		return editingDomain.getCommandStack().canUndo();
	}

	//--------------------------------------------------------------------------------------------

	protected int showQuestionDialog() {

		String typeName = null;

		// The type shown in the question is the EClass name. Non-EObject selections show an empty
		// type.
		if (currentSelection instanceof EObject) {
			typeName = ((EObject) currentSelection).eClass().getName();
		}
		else
		{
			typeName = "";
		}
		
		// The object's name comes from the same label provider the tree uses.
		String name = getLabelProvider().getText(currentSelection);

		MessageDialog dialog = new MessageDialog(
				getShell(),
				getString("_UI_Unsaved_question_title"),
				null,
				getString("_UI_Unsaved_question_message", new Object[] {
						typeName, name }),
				MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL,
						IDialogConstants.CANCEL_LABEL }, PAGE_NUM);

		// Returns the index of the pressed button in the Yes, No, Cancel array.
		return dialog.open();
	}

	//--------------------------------------------------------------------------------------------

	protected void selectLater(final Object selection) {

		// Skipped when there is no composite yet or it is already disposed, so no selection is
		// queued for a closed editor.
		if ( editingComposite == null || editingComposite.isDisposed()) return;
		
		Display display = PlatformUI.getWorkbench().getDisplay();
		
		// Runs after the current event handling is finished, so the selection is set after the
		// tree has completed its own selection change or deletion.
		display.asyncExec(new Runnable() {
			public void run() {
				setSelectionToViewer( selection );
			}
		});
	}

	//--------------------------------------------------------------------------------------------

	protected void setRightSideInput(final Object newInput) {

		// Re-showing the same input keeps the existing page. With no page yet, even a null input
		// goes on and builds a page for null.
		if (detailedViewPage != null && detailedViewPage.getInput() == newInput)
			return;

		// Messages posted by the previous page no longer apply, so they are removed before the new
		// page exists.
		messageBoard.clearMessagesBySource(MSG_SOURCE_DETAILED_VIEW_PAGE);
		
		IDetailedViewPage previousPage = detailedViewPage;
		// Created lazily as the default provider unless a subclass set one.
		IDetailedViewPageProvider provider = getDetailedViewPageProvider();

		// get the proper page for the new input object
		detailedViewPage = provider.getDetailedViewPage(newInput);

		// The new page is created in the detail area before the old one is disposed, so both exist
		// briefly during the swap.
		detailedViewPage.createControl( 
				editingComposite.getDetailedViewArea(),
				SWT.NONE
				);

		// The editing domain is set before the input, so the page can build commands for its
		// input. The container is set last. messageChanged reads the detailedViewPage field, which
		// already points at the new page.
		detailedViewPage.setEditingDomain( editingDomain );
		detailedViewPage.setInput( newInput );
		detailedViewPage.setContainer( this );

		editingComposite.setDetailedViewPage( detailedViewPage );

		// dispose the previously displayed page

		if (previousPage != null) {									
			// Disposed after the new page is installed, so the area is never left without a page.
			previousPage.dispose();
		}
	}

	//--------------------------------------------------------------------------------------------

	private Object getRoot() {
		// The viewer input set in initTreeViewer, normally the editor input.
		return collectionViewer.getViewer().getInput();
	}

	//--------------------------------------------------------------------------------------------

	private IStructuredSelection getSelection() {
		// TreeViewer always reports an IStructuredSelection, so the cast holds for the viewer
		// wired here.
		return (IStructuredSelection) collectionViewer.getViewer().getSelection();
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * Creates the context menu of the viewer and the delete action.
	 * @param viewer 
	 */
	protected void createContextMenuFor(StructuredViewer viewer) {
		
		// setRemoveAllWhenShown empties the menu each time it opens, and this editor, as the menu
		// listener, rebuilds it in menuAboutToShow.
		MenuManager contextMenu = new MenuManager("#PopUp");
		
		contextMenu.add(new Separator("additions"));
		
		contextMenu.setRemoveAllWhenShown(true);
		
		contextMenu.addMenuListener(this);
		
		Menu menu = contextMenu.createContextMenu(viewer.getControl());
		
		viewer.getControl().setMenu(menu);

		// Created here rather than in the constructor because it needs the editing domain. It is
		// then registered so its enablement follows the tree selection.
		createDeleteAction();
		
		collectionViewer.getViewer().addSelectionChangedListener(deleteAction);
	}

	//--------------------------------------------------------------------------------------------

	private void createDeleteAction() {
		// Inside the anonymous action, this refers to the action, so the editor is captured for
		// the references cleaner.
		final ClassificationObjectEditor editor = this;
		deleteAction = new DeleteAction() {

			@Override
			public void run() {
					
				// Only the first selected object is confirmed and used for choosing the next
				// selection. The deletion itself follows DeleteAction's own selection handling.
				Object objToDelete = getSelection().getFirstElement();

				if (!showConfirmDeleteDialog(getShell(),objToDelete)) return;
					
				// The tree items are read before the deletion, because the deleted item and its
				// position are gone afterwards.
				Tree ctree = (Tree)myTreeViewer.getControl();

				TreeItem[] item1 = ctree.getSelection();
				
				// The item to reselect is chosen from the pre-delete tree. Its data is read later,
				// after the deletion.
				TreeItem selItem = getItemToSelectAfterDelete(item1);

				IReferencesCleaner refCleaner = getReferencesCleaner();

				// The cleaner can veto the deletion. Nothing has been changed at this point, so
				// returning leaves the model as it was.
				if (! refCleaner.beforeDelete( objToDelete, editor )) {
				
					return;
				}

				// Executes DeleteAction's command on the domain's stack. This fires
				// commandStackChanged and therefore validation.
				super.run();

				refCleaner.afterDelete( editor );

				// selItem can be null when no sibling text matches or the first top-level item
				// was deleted; then nothing is reselected.
				if (selItem != null) selectLater((selItem).getData());

				// A delete commits immediately: the policy is marked dirty and the flush below
				// clears the history, so revert cannot undo it.
				policy.setDirty(true);

				flushCommandStack();
			}

			// the previous sibling of the deleted item, or its parent when it is the first child
			private TreeItem getItemToSelectAfterDelete(TreeItem[] treeItem){

				// Assumes at least one tree item is selected, which holds while the action is
				// enabled by a non-empty selection.
				TreeItem selItem =  treeItem[0];

				// Siblings are the top-level items when the deleted item has no parent item,
				// otherwise its parent's children.
				TreeItem[] items = selItem.getParentItem() == null
						? selItem.getParent().getItems() : selItem.getParentItem().getItems();

				// The deleted item is found by comparing item text. Example: deleting C from A, B,
				// C selects B; deleting the first child selects its parent item.
				for(int i = 0; i < items.length; i++){

					if(items[i].getText() == selItem.getText()){

						if(i == 0){

							return  selItem.getParentItem();

						}
						else

							return  items[i-1];

					}

				}
				return null;
			}

		};

		// The remove icon is taken from the plugin's image registry as a URL.
		deleteAction
				.setImageDescriptor(ImageDescriptor.createFromURL((URL) ClassificationUiPlugin.INSTANCE.getImage("full/ctool16/remove")));
		// Without a domain DeleteAction cannot build its command, so setInput must have run before
		// createControl.
		deleteAction.setEditingDomain(editingDomain);
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * This creates and returns an action that handles the new command when
	 * selected in menus/buttons
	 */
	protected BaseSelectionListenerAction createNewAction() {
		
		// The action has no text of its own. It is enabled through updateSelection whenever the
		// tree selection changes.
		return new BaseSelectionListenerAction(null) {

			// Filled on every selection change and read by run, so run always uses the actions for
			// the latest selection.
			private List createChildActionForCurrSelection;
			
			protected boolean updateSelection(IStructuredSelection selection) {
				
				// Nothing selected means nothing to create under, so the action is disabled.
				if ( selection == null || selection.isEmpty()) {
					return false;					
				}
				
				createChildActionForCurrSelection = generateCreateChildActionsForSelection(
						selection);
				
				//the action is enabled only while the editor is valid
				//and there is something to create
				if ( isValid() && ! createChildActionForCurrSelection.isEmpty()) {
					// Enabled only while isValid holds and at least one child type can be created.
					return true;
				}
				
				return false;
			}

			// Runs only the first create-child action. Enablement guarantees the list is not
			// empty.
			public void run() {				
				
				((IAction)createChildActionForCurrSelection.get(0)).run();
			}
		};
	}

	//--------------------------------------------------------------------------------------------

	public void menuAboutToShow(IMenuManager menuManager) {
		
		// Opening the menu on a different object while edits are unsaved only resolves those
		// edits. Because the menu was emptied on show, it then appears empty.
		IStructuredSelection selection = getSelection();
		
		if( !selection.isEmpty() 
				&& currentSelection != selection.getFirstElement()
				&& hasUnsavedChanges()) {
		
			handleHasUnsavedChanges();
			
			return;
		}

		menuManager.add(new Separator("additions"));

		MenuManager submenuManager = null;

		
		// Every child type the model allows becomes an action. They go into a submenu placed
		// before the additions marker, and delete is appended last.
		Collection createChildActions = generateCreateChildActionsForSelection(selection);

		submenuManager = new MenuManager(getString("_UI_CreateChild_menu_item")); //$NON-NLS-1$
		
		populateManager(submenuManager, createChildActions);
		
		menuManager.insertBefore("additions", submenuManager);
		
		menuManager.add(new ActionContributionItem(deleteAction));
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * Returns the create child actions that can work with the provided
	 * selection.
	 */
	protected List generateCreateChildActionsForSelection(IStructuredSelection selection) {
		// Only the first selected object decides which child types are offered. The root is the
		// owner of every new child.
		Object root = getRoot();
		Object operateOnObject = selection.getFirstElement();
		return generateCreateChildActionsForSelectedObject(root, operateOnObject);
	}

	//--------------------------------------------------------------------------------------------

	protected List generateCreateChildActionsForSelectedObject(Object root,
			Object selectedObj) {
		
		IEditingDomainItemProvider editingDomainProvider = null;
		
		// For a model object, the item provider of its parent is used instead of its own. The
		// descriptors are always requested with the root as owner. Example: selecting an object
		// directly under the root asks the root's provider for the root's new children.
		if ( selectedObj instanceof EObject) {
			editingDomainProvider = (IEditingDomainItemProvider) this.adapterFactory
					.adapt(selectedObj, IEditingDomainItemProvider.class);
			selectedObj = editingDomainProvider.getParent(selectedObj);
		}
		editingDomainProvider = (IEditingDomainItemProvider) this.adapterFactory
				.adapt(selectedObj, IEditingDomainItemProvider.class);

		Collection descriptors = editingDomainProvider
				.getNewChildDescriptors(root, this.editingDomain, null);

		return generateCreateChildActions(root,descriptors);
	}

	//--------------------------------------------------------------------------------------------

	private String getString(String key) {
		return ClassificationUiPlugin.INSTANCE.getString(key);
	}

	//--------------------------------------------------------------------------------------------

	private String getString(String key, Object[] s1) {
		return ClassificationUiPlugin.INSTANCE.getString(key, s1);

	}

	//--------------------------------------------------------------------------------------------

	protected List generateCreateChildActions(Object owner, Collection descriptors) {
		
		// One action per descriptor, all owned by the given owner. A null descriptor collection
		// yields an empty list.
		List actions = new ArrayList();
		
		if (descriptors != null) {
			
			Iterator i = descriptors.iterator();
			
			while (i.hasNext()) {
				
				actions.add(getModifiedCreateChildAction(
						editingDomain, 
						owner, 
						i.next()));
			}
		
			return actions;
		}
		return actions;

	}

	//--------------------------------------------------------------------------------------------

	protected IAction getModifiedCreateChildAction(EditingDomain editingDomain,
			Object owner, Object descriptor) {
		
		// Wraps each create-child action so that unsaved edits are resolved first. Cancel disposes
		// the command the action prepared and creates nothing.
		return new MyCreateChildAction(editingDomain, owner, descriptor) {
			
			@Override
			public void run() {
				
				if (hasUnsavedChanges()) {
					int return_code = handleHasUnsavedChanges();

					if (return_code == CANCEL_ID) {
						command.dispose();
						return;
					}
				}

				// Executes the create-child command on the stack. After that the policy is marked
				// dirty and the history is flushed, which commits the new child immediately.
				super.run();

				policy.setDirty(true);

				flushCommandStack();

				// The command's affected objects, normally the new child, are selected after the
				// current event, and the selection listener shows its page.
				selectLater(command.getAffectedObjects());
			}
		}; // end my create new action
	}

	//--------------------------------------------------------------------------------------------

	protected void populateManager(IContributionManager manager, 
			Collection actions) {
		
		if (actions != null) {
			Iterator i = actions.iterator();
			while (i.hasNext()) {
				
				IAction action = (IAction) i.next();
				
				// Each action's enablement is set from isValid at the moment the menu is built.
				action.setEnabled(isValid());
				
				manager.add(action);
			}
			return;
		}
	}

	//--------------------------------------------------------------------------------------------

	public void setEditingComposite(
			final ClassificationObjectEditingComposite viewArea) {

		// Must be called only after showButtons has its final value, because the flag is read just
		// here.
		this.editingComposite = viewArea;
		
		if(showButtons) {
		
			// The flag hasFlavors holds true when the policy's flavor list is empty. In that case
			// the buttons are shown only if PolicyAPI.isFlavorsAllowedInAsymmetric is set, and
			// hidden otherwise. A non-empty list always shows them.
			FlavorList flavorList = policy.getClassificationCfg().getFlavorList();
			List flavors = flavorList.getFlavors();
			boolean hasFlavors = flavors.isEmpty();

			if(hasFlavors) {
				if (PolicyAPI.isFlavorsAllowedInAsymmetric){
					editingComposite.showImportExportButtons();
				}else
					editingComposite.hideImportExportButtons();
			}
			else {
				editingComposite.showImportExportButtons();
			}	
		}
		
		// Revert undoes every command since the last flush. The stack notifies on each undo, so
		// each one also triggers validation.
		editingComposite.addRevertListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				revertButtonPressed(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {}

		});

		// Accept commits the current edits: the policy is marked dirty and the stack is flushed,
		// so they can no longer be reverted.
		editingComposite.addAcceptListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				policy.setDirty(true);
				flushCommandStack();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// With unsaved edits, the wizard opens only on Yes (0). No reverts without opening it, and
		// Cancel leaves everything as it was. Without edits it opens directly.
		editingComposite.addImportListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if(hasUnsavedChanges()){
					int return_code = handleHasUnsavedChanges();
					if(return_code == 0){
						importButtonPressed(e);
						
					}
				} else{
					
					importButtonPressed(e);
				} 
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
		
		// Same rule as import: pending edits must be kept with Yes before the export wizard opens.
		editingComposite.addExportListener(new SelectionListener() {
			 public void widgetSelected(SelectionEvent e) {
				if(hasUnsavedChanges()){
					int return_code = handleHasUnsavedChanges();
					if(return_code == 0){
						exportButtonPressed(e);						
					} 
				}  else{
					
					exportButtonPressed(e);
				} 
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}
	
	/**
	 * setInput calls this for a flavor list input. It takes effect only if called before
	 * createControl.
	 */
	public void showImportExportButtons(){
		showButtons = true;
	}

	/**
	 * Hook that subclasses can override. The default opens the export wizard found in the
	 * extension registry.
	 */
	protected void exportButtonPressed(SelectionEvent e) {
		openServConfExportWizard();		
	}

	protected void importButtonPressed(SelectionEvent e) {
		
        // Hook that subclasses can override. The default opens the import wizard found in the
        // extension registry.
        openServConfImportWizard();	
	}
	
	/*
	 * Import Service Configuration button - Implementation
	 */
	private void openServConfImportWizard() {
		
		// A null wizard, meaning no matching extension was found, skips the import silently.
		IWorkbenchWizard wizard = getServConfImportWizard();
		if (wizard != null) {	
			Tree flavorTree = (Tree)collectionViewer.getViewer().getControl();
			TreeItem [] items = flavorTree.getSelection();
			TreeItem item = null; 
			
		 	// Falls back to the first top-level item when nothing is selected, which requires the
		 	// tree to have at least one item.
		 	if (items.length > 0)
				item = items[0];
			else
				item = flavorTree.getItem(0);
			
			// The category is the selected item's parent item, or the item itself when it is
			// top-level.
			TreeItem parentItem = item.getParentItem();
			
			if (parentItem == null)
				parentItem = item;
			
			// The category whose label is "HTTP Content Category" gets an information box and no
			// wizard.
			if (parentItem.getText().equals("HTTP Content Category")){
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_INFORMATION);
				mb.setText("Flavor");
				mb.setMessage("Import and Export is not allowed for this Flavor Type");
				mb.open();
				
				return;
			}
			
			// The wizard receives a two-element selection: an integer code followed by the
			// category label.
			ArrayList<Object> al = new ArrayList<Object>();
			al.add(Integer.valueOf(4));
			al.add(parentItem.getText());
			
			StructuredSelection selection = new StructuredSelection(al);
			wizard.init(PlatformUI.getWorkbench(), selection);
			
			WizardDialog dialog= new WizardDialog(getShell(), wizard);
			
			// Fixed page size so the wizard opens with the same dimensions each time.
			dialog.setPageSize(300, 500);
			int return_code = dialog.open();
			// After a successful import, the last object added under the root, recorded in
			// objToSelect by change notifications, is selected asynchronously.
			if(return_code == WizardDialog.OK){
			selectLater(objToSelect);
			}
		}
	}
	
	/*
	 * Export Service Configuration button - Implementation
	 */
	private void openServConfExportWizard() {
		
		// A null wizard skips the export silently.
		IWorkbenchWizard wizard = getServConfExportWizard();

		if (wizard != null) {	
			// Same category lookup as import: the selected item, or the first top-level item when
			// nothing is selected, climbing one level to its parent item.
			Tree flavorTree = (Tree)collectionViewer.getViewer().getControl();
			TreeItem [] items = flavorTree.getSelection();
			
			TreeItem item = null; 
		 	if (items.length > 0)
				item = items[0];
			else
				item = flavorTree.getItem(0);
			
			TreeItem parentItem = item.getParentItem();
			
			if (parentItem == null)
				parentItem = item;
			
			// import/export is not allowed for the http content category
			if (parentItem.getText().equals("HTTP Content Category")){				
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_INFORMATION);
				mb.setText("Flavor");
				mb.setMessage("Import and Export is not allowed for this Flavor Type");
				mb.open();
				
				return;
			}
			
			// Same two-element selection as import: the integer code and the category label.
			ArrayList<Object> al = new ArrayList<Object>();
			al.add(Integer.valueOf(4));
			al.add(parentItem.getText());
			
			
			StructuredSelection selection = new StructuredSelection(al);
			
			wizard.init(PlatformUI.getWorkbench(), selection);
			WizardDialog dialog= new WizardDialog(getShell(), wizard);
				
			dialog.setPageSize(300, 500);
			// Unlike import, the result is ignored and nothing is reselected afterwards.
			dialog.open();
		}
	}
	
	/*
	 * Get the Service Configuration import wizard 
	 */
	private IWorkbenchWizard getServConfImportWizard(){
		
		// Scans every contribution to the import wizard extension point for a wizard element with
		// the given id and instantiates its class attribute. A CoreException is logged and the
		// scan continues. If nothing matches, null is returned.
		IConfigurationElement[] allImportWizards = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.importWizards");
		
		for(int extIdx = 0; extIdx < allImportWizards.length; extIdx++) {
			
			IConfigurationElement wizardExtension = allImportWizards[extIdx];
			
			if(wizardExtension.getName().equals("wizard") &&
					wizardExtension.getAttribute("id").equals("com.cisco.scasbb.client.ui.engage.imex.ImportServConfWizard")) {
				try {
					IWorkbenchWizard wizard = (IWorkbenchWizard) 
						wizardExtension.createExecutableExtension("class");
					return wizard;
				} catch (CoreException e1) {
					logcat.error(e1.getMessage(), e1);
				}
			}
		}
		return null;
	}
	
	private IWorkbenchWizard getServConfExportWizard(){
		
		// Same lookup as the import wizard, on the export wizard extension point with the export
		// id.
		IConfigurationElement[] allImportWizards = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.exportWizards");
		
		for(int extIdx = 0; extIdx < allImportWizards.length; extIdx++) {
			
			IConfigurationElement wizardExtension = allImportWizards[extIdx];
			
			if(wizardExtension.getName().equals("wizard") &&
					wizardExtension.getAttribute("id").equals("com.cisco.scasbb.client.ui.engage.imex.ExportServConfWizard")) {
				try {
					IWorkbenchWizard wizard = (IWorkbenchWizard) 
						wizardExtension.createExecutableExtension("class");
					return wizard;
				} catch (CoreException e1) {
					logcat.error(e1.getMessage(), e1);
				}
			}
		}
		return null;
	}	

	/**
	 * Undoes until nothing is left, bringing the model back to its state at the last flush. The
	 * event argument is not used, so handleHasUnsavedChanges passes null.
	 */
	protected void revertButtonPressed(SelectionEvent e) {
		
		CommandStack cmdStack = editingDomain.getCommandStack();
		
		while (cmdStack.canUndo()) cmdStack.undo();
	}

	/**
	 * Must run before createControl. Besides storing the root, it can enable the import and export
	 * buttons and it builds the editing domain.
	 */
	public void setInput(final EObject object) {
		
		this.input = object;
		
		//only flavor lists get the import/export buttons
		if (this.input.getClass().getName().trim().endsWith("FlavorListImpl"))
			showImportExportButtons();
		
		// Requires the adapter factory to be set already, because the domain is built around it.
		initEditingDomain();
	}

	//--------------------------------------------------------------------------------------------

	public ClassificationObjectEditingComposite getEditingComposite() {
		// Null until createControl has run.
		return editingComposite;
	}

	//--------------------------------------------------------------------------------------------

	
	/**
 	 * By default it returns a BaseDetailedViewPageProvider.
 	 * <br><br>
 	 * This method will create the provider once, and then always return the 
 	 * created instance, unless it is previously set in 
 	 * setDetailedViewPageProvider.
 	 */
	public IDetailedViewPageProvider getDetailedViewPageProvider() {
		
		// The default provider is built from the adapter factory as it is at this first call.
		if (detailedViewPageProvider == null) {
			
			detailedViewPageProvider = new BaseDetailedViewPageProvider(adapterFactory);
			
		}
		
		return detailedViewPageProvider;
	}
	
	//--------------------------------------------------------------------------------------------

	public void setDetailedViewPageProvider(IDetailedViewPageProvider detailedViewPageProvider) {
		// Replacing the provider affects only pages created afterwards. The page already shown
		// stays.
		this.detailedViewPageProvider = detailedViewPageProvider;
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * Returns the cleaner that handles references before and after an
	 * object is deleted. Subclasses can override this method to add
	 * additional behavior to 'delete'.
	 */
	protected IReferencesCleaner getReferencesCleaner(){
		// Creates a new cleaner on each call. The delete action fetches one per run and calls
		// beforeDelete and afterDelete on that same instance.
		return new BaseReferencesCleaner();
	}

	//--------------------------------------------------------------------------------------------

	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	//--------------------------------------------------------------------------------------------

	public interface IReferencesCleaner {

		/**
		 * Returning false vetoes the deletion. In the editor's own code only beforeDelete and
		 * afterDelete are called, and getReferrers and clearReferences are left to
		 * implementations.
		 */
		boolean beforeDelete( Object deleteObject, ClassificationObjectEditor editor );
		
		Collection getReferrers( Object deleteObject );

		void clearReferences( Collection collection );

		void afterDelete( ClassificationObjectEditor editor );
	}

	//--------------------------------------------------------------------------------------------
	/** 
	 * The default behaviour is to display a question dialog 
	 */
	protected boolean showConfirmDeleteDialog( Shell shell, Object obgToDelete) {
	
		// The object is cast to EObject, so confirming requires a model object. Its EClass name is
		// shown as the type.
		String type = ((EObject)obgToDelete).eClass().getName();
		String typeName = type;
		
		String name = getLabelProvider().getText(obgToDelete);

		// True only when the user presses OK, which lets the deletion proceed.
		return MessageDialog.openConfirm(shell, getString("_UI_Confirm_Delete_title"), getString("_UI_Confirm_Delete_message", new Object[]{
				typeName, name
		}) );
	}

	//--------------------------------------------------------------------------------------------

	/** 
	 * An IMessage is a wrapper for Eclipse's IMessageProvider
	 */
	public interface IMessage 		
		extends 
			IMessageProvider {
	}

	//--------------------------------------------------------------------------------------------

	/** 
	 * A message posted on the message board together with its source
	 */
	protected static class InternalMessage 
		implements
			IMessage {
		
		/**
		 * Immutable once built. The source is compared by identity when messages are cleared by
		 * source.
		 */
		final String message;
		final int messageType;
		final Object source;

		//--------------------------------------------------------------------------------------------
		
		protected InternalMessage( Object source, String message, int type ) {
			super();
			this.message = message;
			this.source = source;
			messageType = type;
		}
		
		protected InternalMessage( Object source, Diagnostic diagnostic ) {
			this.message = diagnostic.getMessage();
			this.source = source;

			// Warning and error severities map to the IMessageProvider constants of the same
			// meaning. Every other severity, such as INFO, OK or CANCEL, becomes INFORMATION.
			switch (diagnostic.getSeverity()) {

			case Diagnostic.WARNING:
				this.messageType = WARNING;
				break;

			case Diagnostic.ERROR:
				this.messageType = ERROR;
				break;
				
			default:
				this.messageType = INFORMATION;				
				break;
			}
		}

		//--------------------------------------------------------------------------------------------
		public String getMessage() {
			return message;
		}

		//--------------------------------------------------------------------------------------------
		public int getMessageType() {
			return messageType;
		}

		//--------------------------------------------------------------------------------------------
		protected Object getSource() {
			return source;
		}
		
		//--------------------------------------------------------------------------------------------
	}

	//--------------------------------------------------------------------------------------------

	/** 
	 * Holds the messages of this editor and notifies its listeners of changes
	 */
	public interface MessageBoard 
		{
		
		/**
		 * Returns the board's live message list, not a copy.
		 */
		List getMessages();
		
		void addMessageBoardListener( MessageBoardListener listener );
		
		void removeMessageBoardListener( MessageBoardListener listener );

		void clearMessages();
	}

	//--------------------------------------------------------------------------------------------

	public MessageBoard getMessageBoard() {
		// Creates the board on first call and returns the same one afterwards.
		return ( messageBoard == null ) ? ( messageBoard = new InternalMessageBoard()) : messageBoard;
	}
	
	//--------------------------------------------------------------------------------------------

	/** 
	 * Default MessageBoard implementation
	 */
	protected class InternalMessageBoard 
		implements 
			MessageBoard {
		
		List messages;
		
		List listeners;

		//--------------------------------------------------------------------------------------------

		protected InternalMessageBoard() {
			messages = new ArrayList();
			listeners = new ArrayList();
		}

		//--------------------------------------------------------------------------------------------

		public List getMessages() {
			// The live list is handed out, so callers see later changes and can modify it
			// directly.
			return messages;
		}

		//--------------------------------------------------------------------------------------------

		public void addMessageBoardListener( MessageBoardListener listener ) {
			listeners.add( listener );
		}

		//--------------------------------------------------------------------------------------------

		public void removeMessageBoardListener( MessageBoardListener listener ) {
			listeners.remove( listener );
		}

		//--------------------------------------------------------------------------------------------

		protected void notifyMessageBoardChange() {
			// The board itself is the event source. Listeners are called synchronously in the
			// order they were added.
			EventObject event = new EventObject( this );

			Iterator iter = listeners.iterator();

			while (iter.hasNext()) {
				( (MessageBoardListener) iter.next()).messageBoardChanged( event );
			}
		}

		//--------------------------------------------------------------------------------------------
		
		public void clearMessages() {
			messages.clear();
			notifyMessageBoardChange();
		}

		//--------------------------------------------------------------------------------------------
		
		protected void clearMessagesByType( int type ) {
			// Matches are collected first and removed afterwards, which avoids changing the list
			// while iterating it. Listeners are notified even when nothing matched.
			messages.removeAll(getMessagesByType(type));
			notifyMessageBoardChange();
		}

		//--------------------------------------------------------------------------------------------
		
		protected void clearMessagesBySource( Object source ) {
			// Listeners are notified even when no message had this source.
			messages.removeAll(getMessagesBySource(source));
			notifyMessageBoardChange();
		}

		//--------------------------------------------------------------------------------------------
		
		private Collection getMessagesBySource( Object source ) {
			List messagesFromSource = new ArrayList();
			Iterator iter = messages.iterator();			
			InternalMessage msg;
			
			while (iter.hasNext()) {
				msg = (InternalMessage) iter.next();				
				// Sources are compared by identity. The source constants are string literals, so
				// posts and clears with the same constant match.
				if( msg.getSource() == source ) {
					messagesFromSource.add(msg);
				}				
			}
			return messagesFromSource;
		}

		//--------------------------------------------------------------------------------------------
		
		protected List getMessagesByType( int type ) {
			List messagesOfType = new ArrayList();
			Iterator iter = messages.iterator();			
			InternalMessage msg;
			
			while (iter.hasNext()) {
				msg = (InternalMessage) iter.next();				
				if( msg.getMessageType() == type ) {
					messagesOfType.add(msg);
				}				
			}
			return messagesOfType;
		}

		//--------------------------------------------------------------------------------------------

		protected void postNewMessage( Object msgSrc, int messageType, String message ) {
			// Posts one message and notifies listeners right away, unlike the diagnostic overload.
			messages.add(new InternalMessage(msgSrc, message, messageType));
			notifyMessageBoardChange();
		}
		
		//--------------------------------------------------------------------------------------------

		// does not notify the listeners; the caller does it after posting all messages
		protected void postNewMessage( Object msgSrc, Diagnostic diagnostic ) {
			
			// Indented debug output under the top-level diagnostic logged in
			// updateValidationMessages.
			logcat.debug( "\t" + diagnostic.getMessage());

			messages.add( new InternalMessage( msgSrc, diagnostic ));
		}
	}

	//--------------------------------------------------------------------------------------------

	public interface MessageBoardListener {
		
		void messageBoardChanged( EventObject event );
	}

	//--------------------------------------------------------------------------------------------

	public boolean isValid() {
		
		// When the flavor list is empty, any WARNING message makes the editor invalid and errors
		// are not checked. Otherwise only ERROR messages count. Example: an empty list with one
		// warning gives false, and a non-empty list with only warnings gives true.
		FlavorList flavorList = policy.getClassificationCfg().getFlavorList();

		List flavors = flavorList.getFlavors();
		
		boolean hasFlavors = flavors.isEmpty();
		
		if(hasFlavors) {
			
			List errorMessages = messageBoard.getMessagesByType(IMessageProvider.WARNING);

			if ( errorMessages != null && ! errorMessages.isEmpty()) {
					return false;			
			}
			
		} else {
						
			List errorMessages = messageBoard.getMessagesByType(IMessageProvider.ERROR);

			if ( errorMessages != null && ! errorMessages.isEmpty()) {
					return false;			
			}
		}
		return true;
	}

	//--------------------------------------------------------------------------------------------

	public IModifiableCollectionViewer getCollectionViewer() {
		return collectionViewer;
	}

	//--------------------------------------------------------------------------------------------

	public AdapterFactoryEditingDomain getEditingDomain() {
		return editingDomain;
	}

	//--------------------------------------------------------------------------------------------

	public void validityChanged() {
	}

	//--------------------------------------------------------------------------------------------

	public void messageChanged() {

		// Called by the detail page through its container. The page's current message replaces any
		// earlier message it posted.
		String message = detailedViewPage.getMessage();
		int type = detailedViewPage.getMessageType();

		messageBoard.clearMessagesBySource(MSG_SOURCE_DETAILED_VIEW_PAGE);
		
		// if the detailed page has a null message, this can normally
		// mean a conscious attemp to supress message display.
		// we will not publish it
		if( message == null || message.length() <= 0)
			return;

		// Posts the page's message and notifies board listeners at once.
		messageBoard.postNewMessage(MSG_SOURCE_DETAILED_VIEW_PAGE, type, message);
	}

	//--------------------------------------------------------------------------------------------
	
	public void flushCommandStack() {
		
		// Empties the undo and redo history, so hasUnsavedChanges becomes false and revert cannot
		// go back past this point. The stack also notifies its listeners, which starts another
		// validation.
		editingDomain.getCommandStack().flush();
	}
}
