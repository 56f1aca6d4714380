/*
 * Edits the redirect profiles of a Policy in a modal dialog. A list on the left shows the profile
 * models kept in NotificationGuiModelList, and a tab folder on the right (General, Activation,
 * Allowed URLs) shows the profile selected in that list. A change of list selection runs
 * updateRightSidePanel, which copies the model's values into the widgets. Each widget listener
 * writes its value straight back into the currently selected model. Invalid allowed URLs or rate
 * limits lock the list, Add, Remove and OK until the input becomes valid again. OK pushes every
 * model into the policy through copyGuiModelToPolicyModel, and close detaches the models' veto
 * listeners. All widgets must exist before the first list selection, which
 * createLeftAndRightComposite makes only after both sides are built.
 */
package com.lorsaza.apps.console.subsnotifications;

import com.cisco.scasbb.client.ui.redirection.RedirectProtocolslDialog;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.urlpattern.UrlPattern;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Holds the widgets as fields so that the many anonymous listeners can reach them. It relies on a
 * single rule: any handler that acts on a profile first reads the list viewer's selection and does
 * nothing unless the first element is a NotificationSetGuiModel.
 */
public class SubscriberNotificationDialog extends TitleAreaDialog {
	/**
	 * Values for messageType. 0 means normal editing. 1 means the allowed URL text failed to parse
	 * or exceeded the profile's limit; while it holds, tab changes snap back to the Allowed URLs
	 * tab.
	 */
	private static final int MESSAGE_TYPE__DATA_IS_VALID					= 0;
	private static final int MESSAGE_TYPE__INVALID_ALLOWED_URL_FIELD		= 1;
	/**
	 * Pixel width and height hints passed to GridData for the buttons, the profile list and the
	 * right group.
	 */
	private static final int BUTTONS_WIDTH = 60;
	private static final int LEFT_SIDE_WIDTH = 150;
	private static final int PANEL_HEIGHT = 350;
	private static final int RIGHT_PANEL_WIDTH = 570;

	/**
	 * Set to 1 only by the allowed URL modify listener and reset to 0 by that same listener on the
	 * next successful parse and store. The tab folder listener reads it.
	 */
	private int messageType = MESSAGE_TYPE__DATA_IS_VALID;
	/**
	 * The policy being edited. The Edit button passes it to RedirectProtocolslDialog,
	 * updateSelectURLCombo reads redirect names from it, okPressed marks it dirty, and close
	 * detaches veto listeners registered against it.
	 */
	private Policy policy;
	
	// Left Side controls
	private Button addButton;
	private Button removeButton;
	private Composite mainComposite;
	private Composite leftComposite;
	private Composite topLeftListComposite;
	private Group rightComposite;
	private ListViewer redirectProfileListViewer;
	private Text notificationSetNameText;
	private Combo notificationTypeCombo;
	/**
	 * Built from the policy in the constructor, before any widget exists. It is the list viewer's
	 * input and is the only source of the models that the listeners edit; okPressed copies it into
	 * the policy.
	 */
	private NotificationGuiModelList notificationGuiModelList;
	private Button openRedirectSetWindowButton;
		
	// How to Activate section components:
	private Button onceButton;
	private Button alwaysButton;
	private Button periodicallyButton;
	private Button untilSubscriberBrowsesToButton;
	private Button dayButton;
	private Button weekButton;
	private Button monthButton;
	private Button acrossLogin;
	private Combo periodicallyTypeCombo;
	private Text periodicallyValueField;
	private Text hostSuffixField;
	private Text pathPrefixField;
	private Text allowedUrlField;
	/**
	 * Rate limit value in requests per second. Its Verify listener accepts digits only, the text
	 * limit is 5, and the range 1 to 65535 is checked in the Verify listener and again in
	 * okPressed.
	 */
	private Text	grpNameText;
	private Button	enableRateLimit;
	// tabFolder
	private TabFolder tabFolder;
	private TabItem firstTab;	// general tab
	private TabItem secondTab;	// activation tab
	private TabItem thirdTab;	// advanced tab
	// assets at the activation tab
	private Button subscriberClicksButton;
	private Button browseToNewSiteButton;
	private Button anyButton;
	
	/**
	 * Rebuilt as a new list by each updateSelectURLCombo call and null until the General tab is
	 * created. The Add handler passes its size to the model list, and updateRedirectSetToShow
	 * searches it by set index.
	 */
	ArrayList<RedirectSetsDataBase> redirectSetArray ;
	private Combo selectURLCombo;
	private ComboViewer selectURLComboViewer;

	private static Category logcat = Category.getInstance(SubscriberNotificationDialog.class);
	
	/**
	 * The model list is created here, before createDialogArea runs, because the list viewer, the
	 * type combo and the periodic combo all read their items from it.
	 */
	public SubscriberNotificationDialog(Shell parentShell,Policy newPolicy){
		super(parentShell);
		setShellStyle( 	SWT.APPLICATION_MODAL
						| SWT.DIALOG_TRIM );
		setPolicy(newPolicy);
		notificationGuiModelList = new NotificationGuiModelList(newPolicy);
	}
	
	/**
	 * The shell text, title and message can only be set after super.createContents, because the
	 * shell and the title area exist only from that point.
	 */
	protected Control createContents(Composite parent){
		Control contents = super.createContents(parent);
		getShell().setText("Redirect Actions Settings");
		this.setTitle("Create and edit Redirect Profiles");
		this.setMessage("Configure the redirection parameters");
		return contents;
	} 
	/**
	 * The Add/Remove row comes first so that it sits above the list in the dialog area's
	 * single-column layout. createLeftAndRightComposite then builds both panels and selects the
	 * first profile.
	 */
	protected Control createDialogArea(Composite parent) {
		this.mainComposite = (Composite)super.createDialogArea(parent);
		//control row - add remove buttons
		createTopLeftButtons(mainComposite);
		//Create left and right composite
		createLeftAndRightComposite(mainComposite);
		return this.mainComposite;
	}
	/**
	 * A two-column, equal-width row. Both buttons receive the same GridData, so they share the
	 * width hint BUTTONS_WIDTH.
	 */
	private void createTopLeftButtons(Composite newLeftComposite){
		Composite buttonGroup = new Composite(newLeftComposite,SWT.NONE);
		buttonGroup.setLayoutData(new GridData(SWT.FILL));
		GridLayout gridLayout = new GridLayout(2,true);
		buttonGroup.setLayout(gridLayout);
		GridData buttonGridData = new GridData(SWT.END);
		buttonGridData.widthHint = BUTTONS_WIDTH;
		createAddNotificationButton(buttonGroup,buttonGridData);
		createRemoveNotificationButton(buttonGroup,buttonGridData);
	}
	/**
	 * Add asks the model list for a new profile in a free slot, passing the current number of
	 * redirect sets. A null result means no slot is free, so an error is shown and Add stays
	 * disabled until a Remove succeeds.
	 */
	private void createAddNotificationButton(
			Composite buttonGroup,
			GridData buttonGridData){
		this.addButton = new Button(buttonGroup,SWT.END);
		this.addButton.setText("Add");
		this.addButton.setEnabled(true);
		addButton.setLayoutData(buttonGridData);
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				NotificationSetGuiModel newNotif = notificationGuiModelList.addNewModelToGuiOnFreeIndex(redirectSetArray.size());
				// Refreshed before the new model is selected, so that the new entry exists in the
				// list widget when setSelection looks for it.
				redirectProfileListViewer.refresh();
				if(newNotif == null){
					setErrorMessage("You cannot add more then 128 " +
							"Redirection Profiles ");
					addButton.setEnabled(false);
				}else{
					// Selecting the new model through the viewer fires the selection listener,
					// which fills the right panel with the new profile's values.
					int setIndex = notificationGuiModelList.getIndex(newNotif);
					updateListSelectionToSpecificSet(setIndex);
				}
			} 
		});
	} 
	
	/**
	 * Remove walks every selected model, because this ListViewer constructor allows multiple
	 * selection. A model that the list refuses to delete leaves the list as it is and shows the
	 * list's own reason.
	 */
	private void createRemoveNotificationButton(
			Composite buttonGroup,
			GridData buttonGridData){
		this.removeButton = new Button(buttonGroup,SWT.END);
		this.removeButton.setText("Remove");
		this.removeButton.setEnabled(true);
		removeButton.setLayoutData(buttonGridData);
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				Iterator iter = sel.iterator();
				while(iter.hasNext()){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) iter.next();
					// The index is read before removal, so that the previous entry can be selected
					// afterwards. For example, removing the entry at index 3 selects the entry
					// that is now at index 2.
					int setIndex = notificationGuiModelList.getIndex( selectedNotificationSet );
					if(notificationGuiModelList.removeNotificationSet( selectedNotificationSet , setIndex )){
						// A successful removal frees a slot, so Add is enabled again even if an
						// earlier Add hit the limit.
						addButton.setEnabled(true);
						redirectProfileListViewer.remove(selectedNotificationSet);
						updateListSelectionToSpecificSet(setIndex-1);
					} else {
						setErrorMessage(notificationGuiModelList.getCannotDeleteErrorMessage());
					}
				}
				
			} 
		});
	} 
	
	/**
	 * A two-column wrapper: the left column holds the profile list, the right column the tab
	 * group.
	 */
	private void createLeftAndRightComposite(Composite parent){
		Composite wrapperComposite = new Composite(parent,SWT.FILL);
		GridLayout wrapperGridLayout = new GridLayout(2,false);
		wrapperComposite.setLayout(wrapperGridLayout);
		createLeftComposite(wrapperComposite);
		createRightComposite(wrapperComposite);
		// This runs after both sides are created, because selecting a model fires
		// updateRightSidePanel, which writes into every right-side widget. Index 1 is the second
		// model in the list.
		updateListSelectionToSpecificSet(1);
	}
	
	private void createLeftComposite(Composite parent){
		leftComposite = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,false);
		leftComposite.setLayout(gridLayout);
		createListViewer(leftComposite);
	}
	/**
	 * The list takes a fixed size from LEFT_SIDE_WIDTH and PANEL_HEIGHT. setInput is called last,
	 * after the content and label providers, so the first fill already uses them.
	 */
	private void createListViewer(Composite newLeftComposite){
		topLeftListComposite = new Composite(newLeftComposite,SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,false);
		topLeftListComposite.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.widthHint = LEFT_SIDE_WIDTH;
		gridData.heightHint = PANEL_HEIGHT;
		redirectProfileListViewer = new ListViewer(topLeftListComposite);
		redirectProfileListViewer.getList().setLayoutData(gridData);
		// Every change of list selection, whether made by the user or by code through
		// updateListSelectionToSpecificSet, reloads the right panel.
		redirectProfileListViewer.addSelectionChangedListener(new ISelectionChangedListener(){
		 	public void selectionChanged(SelectionChangedEvent event){
		 		updateRightSidePanel();
		 	}
		});
		
		redirectProfileListViewer.setContentProvider(new NotificationtSetContentProvider());
		redirectProfileListViewer.setLabelProvider(new NotificationtSetLabelProvider());	
		redirectProfileListViewer.setInput(notificationGuiModelList);
	}
	/**
	 * An empty selection leaves the widgets untouched. Several widgets fill through setText, which
	 * fires their modify listeners, and those listeners write the same values back into the newly
	 * selected model. The error message is cleared at the end, so that messages raised by those
	 * echoes are dropped.
	 */
	protected void updateRightSidePanel(){
		IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
		if(sel.getFirstElement() instanceof NotificationSetGuiModel){
			NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
			logcat.debug("update the right side panel with the view of " + selectedNotificationSet.getNotificationName());
			updateGeneralTab(selectedNotificationSet);
			updateActivationTab(selectedNotificationSet);
			updateAdvancedTab(selectedNotificationSet);
			// reset error message in case user switched selected notification set
			setErrorMessage(null);
		}
	}
	
	/**
	 * Default and network-attack profiles get a read-only name and a locked type combo. The
	 * tooltip shows the profile's index in the policy, which can differ from its position in the
	 * list.
	 */
	private void updateGeneralTab(NotificationSetGuiModel selectedNotificationSet){
		// setText fires the name modify listener. That listener re-runs the empty and duplicate
		// checks against the list labels and stores the name again.
		notificationSetNameText.setText(selectedNotificationSet.getNotificationName());
		notificationSetNameText.setToolTipText(selectedNotificationSet.getNotificationName() + " index in Policy " + new Integer(selectedNotificationSet.getOriginalIndexInPolicy()).toString());
		if(notificationGuiModelList.isSetDefaultOrNetworkAttackSet(selectedNotificationSet)){
			notificationSetNameText.setEditable(false);
		} else {
			notificationSetNameText.setEditable(true);
		}
		// This runs before the combo is set to the profile's type, so here it reacts to the type
		// of the previously shown profile. updateActivationTab runs it again once the combo holds
		// the new value.
		enableDisableWidgetsBasedOnNotificationType();
		int notificationType = selectedNotificationSet.getNotificationType();
		this.notificationTypeCombo.select(notificationType);
		if(notificationGuiModelList.isSetDefaultOrNetworkAttackSet(selectedNotificationSet)){
			// notification type of default or network attack set cannot change
			notificationTypeCombo.setToolTipText(notificationGuiModelList.getNotificationTypeValues()[notificationTypeCombo.getSelectionIndex()]);
			notificationTypeCombo.setEnabled(false);
		} else {	
			notificationTypeCombo.setEnabled(true);
		}
		
		//update url in the dropDown list
		updateRedirectSetToShow(selectedNotificationSet);

	}
	
	/**
	 * Selects in the URL-set combo the redirect set whose set index matches the profile. If
	 * nothing matches, the combo selection is cleared.
	 */
	private void updateRedirectSetToShow(NotificationSetGuiModel selectedNotificationSet)
	{
		// The model keeps only an integer set index, so the matching RedirectSetsDataBase object
		// is looked up linearly in redirectSetArray. The combo viewer matches elements by
		// identity, so it must receive an object taken from its current input.
		int redirectSetIndex = selectedNotificationSet.getRedirectSetIndex();
		RedirectSetsDataBase redirectSet = null;
		Iterator iterator = redirectSetArray.iterator();
		while (iterator.hasNext()){
			RedirectSetsDataBase candidate = (RedirectSetsDataBase)iterator.next();
			if(candidate.getSetIndex() == redirectSetIndex){
				redirectSet = candidate;
				break;
			}
		}
		IStructuredSelection sel = (redirectSet == null) ? StructuredSelection.EMPTY : new StructuredSelection(redirectSet);
		this.selectURLComboViewer.setSelection(sel);

	}
	/**
	 * Flow codes: 2 = subscriber clicks, 1 = browse to a new site, 0 = any. Any other code leaves
	 * all three radios as they were for the previous profile.
	 */
	private void updateActivationTab(NotificationSetGuiModel selectedNotificationSet){
		
		//#################  Activation trigger *
	    int flowType = selectedNotificationSet.getFlowType();
	    if(flowType == 2 ){
	    	this.subscriberClicksButton.setSelection(true);
			this.browseToNewSiteButton.setSelection(false);
			this.anyButton.setSelection(false);
		} else if (flowType == 1) {
			this.browseToNewSiteButton.setSelection(true);
			this.subscriberClicksButton.setSelection(false);
			this.anyButton.setSelection(false);
		} else if (flowType == 0) {
			this.anyButton.setSelection(true);
			this.subscriberClicksButton.setSelection(false);
			this.browseToNewSiteButton.setSelection(false);
		}
	    
	   // ####################  Activation Frequency 
		//### update button section & how go to redirect url section
	   	int howToActiveMethod = selectedNotificationSet.getHowToActiveMethod();
	   	// Across Login applies only to Once. Every other branch unchecks and disables it.
	   	boolean checkBoxActiveMethod = selectedNotificationSet.getAcrossLoginValue();
		if(howToActiveMethod == 2){
			this.onceButton.setSelection(true);
			this.acrossLogin.setEnabled(true);
			if (checkBoxActiveMethod)
				this.acrossLogin.setSelection(true);
			else    this.acrossLogin.setSelection(false);
			this.alwaysButton.setSelection(false);
			this.untilSubscriberBrowsesToButton.setSelection(false);
			this.periodicallyButton.setSelection(false);
			this.dayButton.setSelection(false);
			this.weekButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.hostSuffixField.setText("*");
			this.pathPrefixField.setText("/*");
			// Combo.select does not fire selection events, so resetting the periodic unit here
			// does not change the model's code.
			this.periodicallyTypeCombo.select(0);
			this.periodicallyValueField.setText("");
			enableDisableLimitFrequencyMethod();
			enableDisableActivationFrequencyPeriodicFields(false);
			enableDisableActivationFrequencyDismissalMethod(false);
		} else if(howToActiveMethod == 0){
			this.alwaysButton.setSelection(true);
			this.onceButton.setSelection(false);
			this.untilSubscriberBrowsesToButton.setSelection(false);
			this.periodicallyButton.setSelection(false);
			this.dayButton.setSelection(false);
			this.weekButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.acrossLogin.setSelection(false);
			this.acrossLogin.setEnabled(false);
			this.hostSuffixField.setText("*");
			this.pathPrefixField.setText("/*");
			this.periodicallyTypeCombo.select(3);
			this.periodicallyValueField.setText("");
			enableDisableLimitFrequencyMethod();
			enableDisableActivationFrequencyPeriodicFields(false);
			enableDisableActivationFrequencyDismissalMethod(false);
		} else if (howToActiveMethod == 1){
			this.untilSubscriberBrowsesToButton.setSelection(true);
			this.onceButton.setSelection(false);
			this.alwaysButton.setSelection(false);
			this.periodicallyButton.setSelection(false);
			this.dayButton.setSelection(false);
			this.weekButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.acrossLogin.setSelection(false);
			this.acrossLogin.setEnabled(false);
			// Setting the host first makes the listener build a pattern from the new host and the
			// previous path. The path setText then rebuilds it from both new values, so the model
			// ends up matching the two fields.
			UrlPattern dismissalUrl = selectedNotificationSet.getDismissalUrl(); 
			String urlSuffix = dismissalUrl.getSuffix().toString();
			String urlPrefix = dismissalUrl.getPrefix().toString();
			this.hostSuffixField.setText(urlSuffix);
			this.pathPrefixField.setText(urlPrefix);
			this.periodicallyTypeCombo.select(3);
			this.periodicallyValueField.setText("");
			enableDisableLimitFrequencyMethod();
			enableDisableActivationFrequencyPeriodicFields(false);
			enableDisableActivationFrequencyDismissalMethod(true);
		} else if(	(howToActiveMethod == 5) ||
					(howToActiveMethod == 4) ||
					(howToActiveMethod == 3)){
			this.periodicallyButton.setSelection(true);
			this.onceButton.setSelection(false);
			this.alwaysButton.setSelection(false);
			this.untilSubscriberBrowsesToButton.setSelection(false);
			this.dayButton.setSelection(false);
			this.weekButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.acrossLogin.setSelection(false);
			this.acrossLogin.setEnabled(false);
			// The model list maps a policy code (3, 4 or 5) to a combo row. The periodic listeners
			// apply the reverse mapping: row 0 to 3, row 1 to 4, row 2 to 5.
			this.periodicallyTypeCombo.select( notificationGuiModelList.getMapHowToActivePeriodicallyPolicyIndexToGuiIndex().get(howToActiveMethod));
			// Fires the value field's modify listener, which parses the text and stores the same
			// number back into the model.
			this.periodicallyValueField.setText( new Integer(selectedNotificationSet.getPeriodicallyValue()).toString() );
			this.hostSuffixField.setText("*");
			this.pathPrefixField.setText("/*");
			enableDisableLimitFrequencyMethod();
			enableDisableActivationFrequencyPeriodicFields(true);
			enableDisableActivationFrequencyDismissalMethod(false);
		} else if(howToActiveMethod == 6) {
			this.dayButton.setSelection(true);
			this.onceButton.setSelection(false);
			this.alwaysButton.setSelection(false);
			this.untilSubscriberBrowsesToButton.setSelection(false);
			this.periodicallyButton.setSelection(false);
			this.weekButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.acrossLogin.setSelection(false);
			this.acrossLogin.setEnabled(false);
			enableDisableLimitFrequencyMethod();
			this.hostSuffixField.setText("*");
			this.pathPrefixField.setText("/*");
			this.periodicallyTypeCombo.select(0);
			this.periodicallyValueField.setText("");
			enableDisableActivationFrequencyPeriodicFields(false);
			enableDisableActivationFrequencyDismissalMethod(false);
		} 	else if(howToActiveMethod == 7) {
			this.weekButton.setSelection(true);
			this.onceButton.setSelection(false);
			this.alwaysButton.setSelection(false);
			this.untilSubscriberBrowsesToButton.setSelection(false);
			this.periodicallyButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.dayButton.setSelection(false);
			this.monthButton.setSelection(false);
			this.acrossLogin.setSelection(false);
			this.acrossLogin.setEnabled(false);
			enableDisableLimitFrequencyMethod();
			this.hostSuffixField.setText("*");
			this.pathPrefixField.setText("/*");
			this.periodicallyTypeCombo.select(0);
			this.periodicallyValueField.setText("");
			
			enableDisableActivationFrequencyPeriodicFields(false);
			enableDisableActivationFrequencyDismissalMethod(false);
		} else if(howToActiveMethod == 8) {
			this.monthButton.setSelection(true);
			this.alwaysButton.setSelection(false);
			this.onceButton.setSelection(false);
			this.untilSubscriberBrowsesToButton.setSelection(false);
			this.periodicallyButton.setSelection(false);
			this.dayButton.setSelection(false);
			this.weekButton.setSelection(false);
			this.acrossLogin.setEnabled(false);
			this.acrossLogin.setSelection(false);
			enableDisableLimitFrequencyMethod();
			this.hostSuffixField.setText("*");
			this.pathPrefixField.setText("/*");
			this.periodicallyTypeCombo.select(0);
			this.periodicallyValueField.setText("");
			enableDisableActivationFrequencyPeriodicFields(false);
			enableDisableActivationFrequencyDismissalMethod(false);
		}
		// Run after the frequency radios are set. When the type is 1 (combo index) and
		// Periodically ended up selected, this switches the widgets to Once without changing the
		// model's code.
		enableDisableWidgetsBasedOnNotificationType();
	}
	
	/**
	 * Joins the patterns with CR LF, so that each one shows on its own line. setText fires the
	 * allowed URL modify listener, which parses the text back and stores the resulting list. For
	 * example, two patterns produce "p1\r\np2\r\n", which parses back to the same two patterns.
	 */
	private void updateAdvancedTab(NotificationSetGuiModel selectedNotificationSet){
		ArrayList<UrlPattern> whiteUrlList = selectedNotificationSet.getWhiteUrlList();
		StringBuffer whitelist = new StringBuffer("");
		Iterator<UrlPattern> iterator = whiteUrlList.iterator();
		while (iterator.hasNext()){
			UrlPattern url = iterator.next();
			whitelist.append(url.toString() + ((char) 13) + ((char) 10) ); 
		}
		allowedUrlField.setText(whitelist.toString());
	}
	
	/**
	 * A Group fixed at RIGHT_PANEL_WIDTH that holds only the tab folder.
	 */
	private void createRightComposite(Composite parent){
		rightComposite = new Group(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,true);
		rightComposite.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.widthHint = RIGHT_PANEL_WIDTH;
		rightComposite.setLayoutData(gridData);
		createTheTabFolderAndItsComponents(rightComposite);
	}
	private void createTheTabFolderAndItsComponents(Group newRightComposite){
		tabFolder = new TabFolder(newRightComposite, SWT.NONE);  
		//Create the tab items and assign them to the tab folder  
		firstTab = new TabItem(tabFolder, SWT.NONE);
		firstTab.setText("General");
		secondTab = new TabItem(tabFolder, SWT.NONE);
		secondTab.setText("Activation");
		thirdTab = new TabItem(tabFolder, SWT.NONE);
		thirdTab.setText("Allowed URLs");
		// keep the allowed URLs tab selected while its content is invalid
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// When the data is valid, the selection is re-applied to the tab the user clicked.
				TabItem selectedTab = (TabItem)e.item;
				if (messageType == MESSAGE_TYPE__INVALID_ALLOWED_URL_FIELD){
					tabFolder.setSelection(thirdTab);
					allowedUrlField.setFocus();
				} else {
					tabFolder.setSelection(selectedTab);
				}
			}
		});
		//components for the assets in the first tab item
		createGeneralTabItemComponents(tabFolder);
		//components for the assets in the second tab item		
		createActivationTabItemComponents(tabFolder);
		//components for the assets in the third tab item
		createAdvancedTabItemComponents(tabFolder);
	}
	
	/**
	 * The page holds three rows: name, profile type and the redirect set combo with its Edit
	 * button.
	 */
	private void createGeneralTabItemComponents(TabFolder tf2){

		Composite firstTabComponent = new Composite(tf2, SWT.FILL);  
		GridLayout firstTabGridLayout = new GridLayout(1,false);
		firstTabComponent.setLayout(firstTabGridLayout);  
		firstTabComponent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));  
		//General Options + Name text field
		createSetNameTextField(firstTabComponent);
		createNotificationTypeSelectionCombo(firstTabComponent);
		createDestinationUrlSelectionCombo(firstTabComponent);
		this.firstTab.setControl(firstTabComponent);
	}
	
	/**
	 * The flow-type radios are created before the frequency section.
	 * enableDisableWidgetsBasedOnNotificationType, called while the periodic fields are built,
	 * enables or disables them.
	 */
	private void createActivationTabItemComponents(TabFolder tf2){

		Composite secondTabComponent = new Composite(tf2, SWT.FILL);  
		GridLayout secondTabGridLayout = new GridLayout(1,false);
		secondTabComponent.setLayout(secondTabGridLayout);  
		secondTabComponent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));  
		// Assets at the Activation page
		createFlowTypeGroup(secondTabComponent);
		createActivationFrequencySelection(secondTabComponent);
		createRateLimitSection(secondTabComponent);
		createCommentSection(secondTabComponent);
		this.secondTab.setControl(secondTabComponent);
	}
	
	private void createAdvancedTabItemComponents(TabFolder tf3){

		Composite thirdTabComponent = new Composite(tf3, SWT.FILL);  
		GridLayout thirdTabGridLayout = new GridLayout(1,false);
		thirdTabComponent.setLayout(thirdTabGridLayout);  
		thirdTabComponent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));  
		createAllowedUrlGroup(thirdTabComponent);
		this.thirdTab.setControl(thirdTabComponent);
	}
	
	/**
	 * Each radio writes its flow code only when it becomes selected. SWT also sends widgetSelected
	 * to the radio being deselected, and the getSelection check drops that event.
	 */
	private void createFlowTypeGroup(Composite secondTabComponent){
		Group flowTypeGroup = new Group(secondTabComponent,SWT.FILL);
		GridLayout flowTypeGroupGridLayout = new GridLayout(1,false);
		flowTypeGroup.setLayout(flowTypeGroupGridLayout);  
		flowTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));  
		flowTypeGroup.setText("Activation trigger*");
	// Activation trigger section assets
		Label flowTypeLabel = new Label(flowTypeGroup,SWT.FILL);
		flowTypeLabel.setText("Activate upon:");

		subscriberClicksButton = new Button(flowTypeGroup,SWT.RADIO);
		subscriberClicksButton.setText("Subscriber clicks");
		subscriberClicksButton.setSelection(false);
		subscriberClicksButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(subscriberClicksButton.getSelection())selectedNotificationSet.setFlowType(2);						
				}
			} 
		});
		browseToNewSiteButton = new Button(flowTypeGroup,SWT.RADIO);
		browseToNewSiteButton.setText("Browse to a new site");
		browseToNewSiteButton.setSelection(false);
		browseToNewSiteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(browseToNewSiteButton.getSelection())selectedNotificationSet.setFlowType(1);						
				}
			} 
		});
		anyButton = new Button(flowTypeGroup,SWT.RADIO);
		anyButton.setText("Any");
		anyButton.setSelection(false);
		anyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(anyButton.getSelection())selectedNotificationSet.setFlowType(0);						
				}
			} 
		});
	}

	/**
	 * The sample pattern is set before the modify listener is attached, so it reaches no model.
	 * The first updateAdvancedTab replaces it.
	 */
	private void createAllowedUrlGroup(Composite thirdTabComponent){

		Group allowedUrlGroup = new Group(thirdTabComponent,SWT.FILL);
		GridLayout allowedUrlGroupGridLayout = new GridLayout(1,false);
		allowedUrlGroup.setLayout(allowedUrlGroupGridLayout);  
		allowedUrlGroup.setLayoutData(new GridData(GridData.FILL_BOTH));  
		allowedUrlGroup.setText("Allowed URLs");
		Label allowedUrlLabel = new Label(allowedUrlGroup,SWT.FILL);
		allowedUrlLabel.setText("List of URLs that are allowed to browse to" +
				" overriding the redirection conditions");
		Label allowedUrlDescriptionLabel = new Label(allowedUrlGroup,SWT.FILL);
		allowedUrlDescriptionLabel.setText("The Allowed URLs should be in a format *host-suffix:path-prefix* (for example *.my-host.com:/redir/*)," + '\r' + '\n' + " Type one URL per Line:");
		allowedUrlField = new Text(allowedUrlGroup,SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		allowedUrlField.setLayoutData(new GridData(GridData.FILL_BOTH));
		allowedUrlField.setText("*.mywebserver.com:/path/*");
		allowedUrlField.addModifyListener(new ModifyListener(){
			// Locks or unlocks everything that could take the user away from the bad text: the
			// left list, Add, Remove and OK. OK may not exist yet during the first fill, hence the
			// null check.
			private void commonSetEnabled(boolean flag) {
				leftComposite.setEnabled(flag);
				topLeftListComposite.setEnabled(flag);
				addButton.setEnabled(flag);
				removeButton.setEnabled(flag);
				Button okB = getButton(IDialogConstants.OK_ID);
				if(okB != null) {
					okB.setEnabled(flag);
				}
			}
			
			// Every keystroke re-parses the whole field. A parse failure locks the dialog and
			// keeps the previously stored list in the model. The first later text that parses and
			// stores clears the error and unlocks.
			public void modifyText(ModifyEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					ArrayList<UrlPattern> parsedWhiteList = null;
					try {
						parsedWhiteList = parseWhiteList(allowedUrlField.getText());
					} catch (IllegalArgumentException e1) {
						logcat.debug("Subscriber Redirection Error, an allowed URL is illegaly formated. " +
								e1.getMessage(),e1);
						commonSetEnabled(false);
						tabFolder.setSelection(thirdTab);
						messageType = MESSAGE_TYPE__INVALID_ALLOWED_URL_FIELD;
						setErrorMessage("Subscriber Redirection Error, an allowed URL is illegaly formated. " +
								e1.getMessage());
						return;
					}
					// Runs only when an earlier edit left the field invalid. In that case the
					// parse error is cleared here, before the size check below runs.
					if(messageType == MESSAGE_TYPE__INVALID_ALLOWED_URL_FIELD) {
						setErrorMessage(null);
						messageType = MESSAGE_TYPE__DATA_IS_VALID;
						commonSetEnabled(true);
					}
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					// The profile rejects more than 1024 patterns with IllegalArgumentException.
					// That case locks the dialog and records the invalid state like a parse
					// error.
					try {
						selectedNotificationSet.setWhiteUrlList(parsedWhiteList);
					} catch (IllegalArgumentException e1) {
						logcat.debug("Subscriber Redirection Error, the number of allowed URLs is limited to 1024",e1);
						commonSetEnabled(false);
						tabFolder.setSelection(thirdTab);
						messageType = MESSAGE_TYPE__INVALID_ALLOWED_URL_FIELD;
						setErrorMessage("Subscriber Redirection Error, the number of allowed URLs is limited to 1024");
						return;
					}
					if(messageType == MESSAGE_TYPE__INVALID_ALLOWED_URL_FIELD) {
						setErrorMessage(null);
						messageType = MESSAGE_TYPE__DATA_IS_VALID;
						commonSetEnabled(true);
					}
				} 
			}
		});
	}

	/**
	 * BufferedReader.readLine splits on LF, CR or CR LF, so text typed on any platform and the CR
	 * LF text from updateAdvancedTab split the same way. Each line is trimmed and blank lines are
	 * skipped.
	 */
	private ArrayList<UrlPattern> parseWhiteList(String src){
		ArrayList<UrlPattern> whiteList = new ArrayList<UrlPattern>();
		BufferedReader reader = new BufferedReader(new StringReader(src));
		String line;
		UrlPattern pattern = null;
		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if(line.length() == 0) continue;
				// The url pattern below may throw IllegalArgumentException
				pattern = new UrlPattern(line);
				whiteList.add(pattern);
			}
		} catch (IOException e) {
			// SHOULD NOT HAPPEN
			logcat.error("Should not happen",e);
		} finally {
			// Closing a StringReader-backed reader releases nothing external, so the close
			// exception is swallowed.
			try{reader.close();} catch(IOException e){}
		}
		return whiteList;
	}

	/**
	 * A single-column group holding the seven frequency radios and their input rows.
	 */
	private void createActivationFrequencySelection(Composite secondTabComponent){
		Group whenToActiveGroup = new Group(secondTabComponent,SWT.FILL);
		GridLayout whenToActivelGridLayout = new GridLayout(1,false);
		whenToActiveGroup.setLayout(whenToActivelGridLayout); 
		whenToActiveGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		whenToActiveGroup.setText("Activation frequency");
		createActivationFrequencyButtonOptions(whenToActiveGroup);
	}
	/**
	 * Once and Across Login share a two-column row. Because Once has a different parent from the
	 * other radios, SWT does not group them, so the other radios call disableOnceButton(false) and
	 * Once calls disableButtons(false).
	 */
	private void createActivationFrequencyButtonOptions(Group whenToActiveGroup){
		// create composite (number of columns) only for the first line (where Once & Act Across are located)
		Composite alwaysComposite = new Composite(whenToActiveGroup,SWT.FILL);
		GridLayout periodicallyGridLayout = new GridLayout(2,false);
		alwaysComposite.setLayout(periodicallyGridLayout); 
		alwaysComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		createOnceButton(alwaysComposite);
		createAcrossLoginButton(alwaysComposite);
		createAlwaysButton(whenToActiveGroup);
		createPeriodicallyButton(whenToActiveGroup);
		createDismissalUrlButton(whenToActiveGroup);
		createDayButton(whenToActiveGroup);
		createWeekButton(whenToActiveGroup);
		createMonthButton(whenToActiveGroup);
	}
	/**
	 * Both branches refresh the rate limit widgets from the model and disable the periodic and
	 * dismissal inputs. They then store the checkbox state in the selected model.
	 */
	private void createAcrossLoginButton(Composite whenToActiveComposite){
		this.acrossLogin = new Button(whenToActiveComposite,SWT.CHECK);
		this.acrossLogin.setText("Across Login");
		this.acrossLogin.setSelection(false);
		this.acrossLogin.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					boolean isSelected = acrossLogin.getSelection();
					if (isSelected){
						enableDisableLimitFrequencyMethod();
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						selectedNotificationSet.setAcrossLoginValue(acrossLogin.getSelection());
					}
					else{
						enableDisableLimitFrequencyMethod();
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						selectedNotificationSet.setAcrossLoginValue(acrossLogin.getSelection());
					}
				} 
			}
		});
	}
	
	/**
	 * Once is the only frequency that enables Across Login. It clears the other six radios and
	 * stores code 2.
	 */
	private void createOnceButton(Composite whenToActiveComposite){
		this.onceButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.onceButton.setText("Only once");
		this.onceButton.setSelection(false);
		this.onceButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(onceButton.getSelection()){
						//enable check box
						acrossLogin.setEnabled(true);
						enableDisableLimitFrequencyMethod();
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						disableButtons(false);
						selectedNotificationSet.setHowToActiveMethod(2);
					}
				} 
			}
		});
	}
	/**
	 * Always clears Once, disables Across Login and the periodic and dismissal inputs, then stores
	 * code 0.
	 */
	private void createAlwaysButton(Composite whenToActiveComposite){
		this.alwaysButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.alwaysButton.setText("Always");
		this.alwaysButton.setSelection(false);
		this.alwaysButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(alwaysButton.getSelection()){
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						disableOnceButton(false);
						acrossLogin.setSelection(false);
						acrossLogin.setEnabled(false);
						enableDisableLimitFrequencyMethod();
						selectedNotificationSet.setHowToActiveMethod(0);
					}
				} 
			}
		});
	}
	/**
	 * The input row is created between the radio and its listener, so the value field and the unit
	 * combo sit directly under the radio in the single-column group.
	 */
	private void createPeriodicallyButton(Composite whenToActiveComposite){
		this.periodicallyButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.periodicallyButton.setText("Periodically*:");
		createPeriodicallyFields(whenToActiveComposite);
		this.periodicallyButton.setSelection(false);
		this.periodicallyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(periodicallyButton.getSelection()){
						enableDisableActivationFrequencyPeriodicFields(true);
						enableDisableActivationFrequencyDismissalMethod(false);
						disableOnceButton(false);
						acrossLogin.setSelection(false);
						acrossLogin.setEnabled(false);
						enableDisableLimitFrequencyMethod();
						// The stored code follows the unit combo's current row: 0 to 3, 1 to 4, 2
						// to 5. Any other row leaves the model's code unchanged.
						if(periodicallyTypeCombo.getSelectionIndex() == 0){
							selectedNotificationSet.setHowToActiveMethod(3);
						} else if(periodicallyTypeCombo.getSelectionIndex() == 1){
							selectedNotificationSet.setHowToActiveMethod(4);
						} else if(periodicallyTypeCombo.getSelectionIndex() == 2){
							selectedNotificationSet.setHowToActiveMethod(5);
						}
					}
				} 
			}
		});
	}
	/**
	 * A three-column row: the "Every" label, the number field and a read-only unit combo filled
	 * from the model list. The number field starts disabled until Periodically is chosen.
	 */
	private void createPeriodicallyFields(Composite whenToActiveComposite) {
		Composite periodicallyFieldComposite = new Composite(whenToActiveComposite,SWT.FILL);
		GridLayout periodicallyGridLayout = new GridLayout(3,false);
		periodicallyFieldComposite.setLayout(periodicallyGridLayout); 
		periodicallyFieldComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label everyLabel = new Label(periodicallyFieldComposite,SWT.NONE);
		everyLabel.setText("Every ");
		periodicallyValueField = new Text(periodicallyFieldComposite,SWT.SINGLE | SWT.BORDER);
		periodicallyValueField.setText("");
		periodicallyValueField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		periodicallyValueField.setEnabled(false);
		periodicallyTypeCombo = new Combo(periodicallyFieldComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		periodicallyTypeCombo.setItems(notificationGuiModelList.getPeriodicallyType());
		periodicallyTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		periodicallyTypeCombo.select(0);
		// Called while the unit combo is being created. The type combo and every radio it touches
		// already exist at this point.
		enableDisableWidgetsBasedOnNotificationType();
		periodicallyTypeCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					// Changing the unit rewrites the code even when the Periodically radio is not
					// selected. Normally the combo is disabled in that case.
					if(periodicallyTypeCombo.getSelectionIndex() == 0){
						selectedNotificationSet.setHowToActiveMethod(3);
					} else if(periodicallyTypeCombo.getSelectionIndex() == 1){
						selectedNotificationSet.setHowToActiveMethod(4);
					} else if(periodicallyTypeCombo.getSelectionIndex() == 2){
						selectedNotificationSet.setHowToActiveMethod(5);
					}
				} 
			}
		});
		
		// accept digits only
		periodicallyValueField.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				String string = e.text;
				char [] chars = new char [string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			} 
		});
		// An empty field is skipped, so clearing the number keeps the last stored value. Otherwise
		// the trimmed digits are parsed with Integer and stored.
		periodicallyValueField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if (!periodicallyValueField.getText().equals(""))
						selectedNotificationSet.setPeriodicallyValue(new Integer(periodicallyValueField.getText().trim()));
				} 
			}
		});
	}
	/**
	 * Dismissal URL frequency, stored as code 1. Its host and path inputs are created right after
	 * the radio so that they appear beneath it.
	 */
	private void createDismissalUrlButton(Composite whenToActiveComposite){
		this.untilSubscriberBrowsesToButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.untilSubscriberBrowsesToButton.setText("Until the subscriber browses to:"); 
		this.untilSubscriberBrowsesToButton.setSelection(false);
		this.untilSubscriberBrowsesToButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(untilSubscriberBrowsesToButton.getSelection()){
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(true);
						disableOnceButton(false);
						acrossLogin.setEnabled(false);
						acrossLogin.setSelection(false);
						enableDisableLimitFrequencyMethod();
						selectedNotificationSet.setHowToActiveMethod(1);
					}
				} 
			}
		});
		createDismissalURLField(whenToActiveComposite);
	}
	private void createDismissalURLField(Composite whenToActiveComposite){
		Composite dismissalFieldieldComposite = new Composite(whenToActiveComposite,SWT.FILL);
		GridLayout periodicallyGridLayout = new GridLayout(3,false);	
		dismissalFieldieldComposite.setLayout(periodicallyGridLayout); 
		dismissalFieldieldComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.hostSuffixField = new Text(dismissalFieldieldComposite,SWT.SINGLE | SWT.BORDER);
		hostSuffixField.setText("*");
		hostSuffixField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label seperatorLabel = new Label(dismissalFieldieldComposite,SWT.NONE);
		seperatorLabel.setText(" : ");
		this.pathPrefixField = new Text(dismissalFieldieldComposite,SWT.SINGLE | SWT.BORDER);
		pathPrefixField.setText("/*");
		pathPrefixField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Each keystroke in either field rebuilds the whole dismissal pattern from both fields
		// through setDismissalMethodInDB.
		hostSuffixField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				setDismissalMethodInDB();
			} 
		});
		pathPrefixField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				setDismissalMethodInDB();
			} 
		});
	}
	/**
	 * The day, week and month radios share one listener shape and differ only in the stored code:
	 * 6, 7 and 8.
	 */
	private void createDayButton(Composite whenToActiveComposite){
		this.dayButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.dayButton.setText("Once in a day");
		this.dayButton.setSelection(false);
		this.dayButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(dayButton.getSelection()){
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						disableOnceButton(false);
						acrossLogin.setSelection(false);
						acrossLogin.setEnabled(false);
						enableDisableLimitFrequencyMethod();
						selectedNotificationSet.setHowToActiveMethod(6);
					}
				} 
			}
		});
	}
	private void createWeekButton(Composite whenToActiveComposite){
		this.weekButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.weekButton.setText("Once in a week");
		this.weekButton.setSelection(false);
		this.weekButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(weekButton.getSelection()){
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						disableOnceButton(false);
						acrossLogin.setSelection(false);
						acrossLogin.setEnabled(false);
						enableDisableLimitFrequencyMethod();
						selectedNotificationSet.setHowToActiveMethod(7);
					}
				} 
			}
		});
	}
	private void createMonthButton(Composite whenToActiveComposite){
		this.monthButton = new Button(whenToActiveComposite,SWT.RADIO);
		this.monthButton.setText("Once in a month");
		this.monthButton.setSelection(false);
		this.monthButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if(monthButton.getSelection()){
						enableDisableActivationFrequencyPeriodicFields(false);
						enableDisableActivationFrequencyDismissalMethod(false);
						disableOnceButton(false);
						acrossLogin.setSelection(false);
						acrossLogin.setEnabled(false);
						enableDisableLimitFrequencyMethod();
						selectedNotificationSet.setHowToActiveMethod(8);
					}
				} 
			}
		});
	}
	/*--------create Rate Limit-----*/
	private void createRateLimitField(Composite whenToActiveComposite){
		Composite rateFieldComposite = new Composite(whenToActiveComposite,SWT.FILL);
		GridLayout rateGridLayout = new GridLayout(4,false);
		rateFieldComposite.setLayout(rateGridLayout); 
		rateFieldComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		enableRateLimit = new Button(rateFieldComposite,SWT.CHECK);
		enableRateLimit.setText("Specify Rate Limit :");
		enableRateLimit.setSelection(false);
		enableRateLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					boolean isSelected = enableRateLimit.getSelection();
					// Turning the box on writes "12". The modify listener stores 12 as the rate,
					// and the box flag is then stored as true. Turning it off clears the field,
					// which the modify listener ignores, and then stores false with a rate of 0.
					if (isSelected){
						grpNameText.setEnabled(true);
						grpNameText.setText("");
						grpNameText.setText("12");
						selectedNotificationSet.setEnableRateLimitBox(enableRateLimit.getSelection());
						enableDisableWidgetsBasedOnNotificationType();
					}
					else{
						grpNameText.setEnabled(false);
						grpNameText.setText("");
						selectedNotificationSet.setEnableRateLimitBox(enableRateLimit.getSelection());
						selectedNotificationSet.setRateLimitValue(0);
						enableDisableWidgetsBasedOnNotificationType();
					}
				} 
			}
		});
		
		grpNameText = new Text(rateFieldComposite,SWT.SINGLE | SWT.BORDER);
		grpNameText.setText("");
		grpNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label seperatorLabel = new Label(rateFieldComposite,SWT.NONE);
		seperatorLabel.setText(" (per sec) ");
		seperatorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Five characters allow up to 99999, which is why values above 65535 must be caught by the
		// checks below.
		grpNameText.setTextLimit(5);
		// When this fires while the field is enabled, it disables the periodic and dismissal
		// inputs and turns the rate limit checkbox on through
		// enableDisableActivationFrequencyRateLimitMethod.
		grpNameText.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
					if(sel.getFirstElement() instanceof NotificationSetGuiModel){
						if (grpNameText.getEnabled()){
							enableDisableActivationFrequencyPeriodicFields(false);
							enableDisableActivationFrequencyDismissalMethod(false);
							enableDisableActivationFrequencyRateLimitMethod(true);
						}
					} 
				} 
		});		

		// accept digits only and validate the rate limit range
		grpNameText.addListener(SWT.Verify, new Listener() {
			// Unlike the allowed URL lock, this also disables every frequency and flow radio, so
			// no other setting can be changed while the rate value is out of range.
			private void commonSetEnabled(boolean enable) {
				leftComposite.setEnabled(enable);
				topLeftListComposite.setEnabled(enable);
				addButton.setEnabled(enable);
				removeButton.setEnabled(enable);
				// all these buttons are part of the notification pane
				// (right panel)
				onceButton.setEnabled(enable);
				alwaysButton.setEnabled(enable);
				periodicallyButton.setEnabled(enable);
				untilSubscriberBrowsesToButton.setEnabled(enable);
				dayButton.setEnabled(enable);
				weekButton.setEnabled(enable);
				monthButton.setEnabled(enable);
				subscriberClicksButton.setEnabled(enable);
				browseToNewSiteButton.setEnabled(enable);
				anyButton.setEnabled(enable);
				Button okB = getButton(IDialogConstants.OK_ID);
				if(okB != null) {
					okB.setEnabled(enable);
				}
			}

			// Because Verify fires before the change, getText returns the text as it was before
			// this edit. For example, if the field holds "0" and the user types "7", the loop sees
			// "0", empties the field and locks the dialog with the range error.
			public void handleEvent(Event e) {
				String string = e.text;
				char [] chars = new char [string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
										
					if (!grpNameText.getText().trim().toString().equals("") && grpNameText.getText().trim().toString() != null)
					{
						if ((Integer.parseInt(grpNameText.getText().trim().toString()) == 0))
						{
							grpNameText.setText("");
		                	setErrorMessage("Entered value is incorrect. Enter the valid value between (1 - 65535)");
		                	commonSetEnabled(false);
		                 	
						}
						else
						{
							setErrorMessage(null);
							commonSetEnabled(true);
						}
				    }
					
				}
				
				// Runs even for deletions. For example, if the field holds "70000", pressing
				// Backspace sends empty text, the loop is skipped, and 70000 > 65535 shows the
				// maximum error and locks the dialog.
				if (!grpNameText.getText().trim().toString().equals("") && grpNameText.getText().trim().toString() != null)
				{
					if ((Integer.parseInt(grpNameText.getText().trim().toString()) > 65535))
					{			
						setErrorMessage("Maximum Rate Limit value (1 - 65535)");
						commonSetEnabled(false);
					}
					else
					{
						setErrorMessage(null);
						commonSetEnabled(true);
					}
			    }
			}
		});
		
		// Empty text is ignored, so clearing the field keeps the model's rate. Any other text is
		// trimmed, parsed with Integer and stored as the rate limit.
		grpNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					if (!grpNameText.getText().equals(""))
						selectedNotificationSet.setRateLimitValue(new Integer(grpNameText.getText().trim()));
				} 
			}
		});
	}
	
	/**
	 * A single-column "Limit frequency" group holding the rate limit row.
	 */
	private void createRateLimitSection(Composite secondTabComponent){
		Group limitRedirectGroup = new Group(secondTabComponent,SWT.FILL);
		GridLayout whenToActivelGridLayout = new GridLayout(1,false);
		limitRedirectGroup.setLayout(whenToActivelGridLayout); 
		limitRedirectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		limitRedirectGroup.setText("Limit frequency");
		createRateLimitButtonOptions(limitRedirectGroup);
	}
	
	private void createRateLimitButtonOptions(Group limitRedirectGroup){
		Composite alwaysComposite = new Composite(limitRedirectGroup,SWT.FILL);
		GridLayout periodicallyGridLayout = new GridLayout(1,false);
		alwaysComposite.setLayout(periodicallyGridLayout); 
		alwaysComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The row is added to the group itself, not to alwaysComposite, so it sits under that
		// composite in the group's column.
		createRateLimitField(limitRedirectGroup);
	}
	
	private void createCommentSection(Composite secondTabComponent){
		Label commentLabel = new Label(secondTabComponent,SWT.FILL);
		commentLabel.setText("23" +	"* These configuration options are available only for redirect profile of type \"redirect\".");
	}
	
	
	/**
	 * A two-column row holding the label and the profile name field.
	 */
	private void createSetNameTextField(Composite firstTabComponent){
		Composite nameComposite = new Composite(firstTabComponent,SWT.FILL);
		GridLayout nameGridLayout = new GridLayout(2,false);
		nameComposite.setLayout(nameGridLayout); 
		nameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label notificationSetNameLabel = new Label(nameComposite,SWT.FILL);
		notificationSetNameLabel.setText("Name: ");
		this.notificationSetNameText = new Text(nameComposite,SWT.SINGLE | SWT.BORDER);
		this.notificationSetNameText.setText("");
		GridData nameGridData = new GridData(GridData.FILL_HORIZONTAL);
		this.notificationSetNameText.setLayoutData(nameGridData);
		// An empty or duplicate name shows an error, disables OK and is not stored, so the model
		// keeps its last valid name. The list is always refreshed, so that its label follows the
		// model.
		notificationSetNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					final String setName = notificationSetNameText.getText();
					if(setName == null || setName.length() == 0){
						setErrorMessage("Redirect profile name cannot be empty");
						if(getButton(IDialogConstants.OK_ID) != null) {
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
					} else if(checkDuplicateRedirectProfileNames()){
						setErrorMessage("Redirect profile name already exists");
						if(getButton(IDialogConstants.OK_ID) != null) {
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
					} else {
						selectedNotificationSet.setNotificationName(setName);
						setErrorMessage(null);
						if(getButton(IDialogConstants.OK_ID) != null) {
							getButton(IDialogConstants.OK_ID).setEnabled(true);
						}
					}
					redirectProfileListViewer.refresh();
				} 
			} 
		});
	}
	
	/**
	 * The combo's row index is stored directly as the profile type. Its items therefore have to
	 * come in type-code order from getNotificationTypeValues.
	 */
	private void createNotificationTypeSelectionCombo(Composite firstTabComponent){
		Composite notificationTypeComposite = new Composite(firstTabComponent,SWT.FILL);
		GridLayout nameGridLayout = new GridLayout(2,false);
		notificationTypeComposite.setLayout(nameGridLayout); 
		notificationTypeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData selectNotTypeGridData = new GridData(GridData.FILL_HORIZONTAL);
		Label notificationTypeLabel = new Label(notificationTypeComposite,SWT.FILL);
		notificationTypeLabel.setText("Select redirection profile type: ");
		this.notificationTypeCombo = new Combo(notificationTypeComposite,SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		notificationTypeCombo.setItems(notificationGuiModelList.getNotificationTypeValues());
		notificationTypeCombo.setLayoutData(selectNotTypeGridData);
		notificationTypeCombo.select(0);
		notificationTypeCombo.setEnabled(true);
		notificationTypeCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					selectedNotificationSet.setNotificationType(notificationTypeCombo.getSelectionIndex());
					// The selected type decides whether the Periodically radio and the flow radios
					// can be used.
					enableDisableWidgetsBasedOnNotificationType();
				} 
			} 
		});
	}
	
	
	/**
	 * Type index 1 disables Periodically, its inputs and all three flow radios. If Periodically
	 * was selected, Once is selected on screen, but the model's code is not changed here. Any
	 * other type re-enables them, and the periodic inputs follow the radio's state.
	 */
	private void enableDisableWidgetsBasedOnNotificationType() {
		if(notificationTypeCombo.getSelectionIndex() == 1){
			(periodicallyButton).setEnabled(false);
			enableDisableActivationFrequencyPeriodicFields(false);
			if(periodicallyButton.getSelection()){
				onceButton.setSelection(true);
				periodicallyButton.setSelection(false);
			}
			subscriberClicksButton.setEnabled(false);
			browseToNewSiteButton.setEnabled(false);
			anyButton.setEnabled(false);
		} else {
			periodicallyButton.setEnabled(true);
			enableDisableActivationFrequencyPeriodicFields(periodicallyButton.getSelection());
			subscriberClicksButton.setEnabled(true);
			browseToNewSiteButton.setEnabled(true);
			anyButton.setEnabled(true);
		}
		
	}
	/**
	 * Builds the redirect set combo and the Edit button. updateSelectURLCombo runs before
	 * setInput, so that redirectSetArray exists when it becomes the viewer's input.
	 */
	private void createDestinationUrlSelectionCombo(Composite firatTabComponent){
		Group destinationComposite = new Group(firatTabComponent,SWT.FILL);
		GridLayout destinationGridLayout = new GridLayout(2,false);
		destinationComposite.setLayout(destinationGridLayout); 
		destinationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		destinationComposite.setText("Manage redirect sets:");
		GridData selectURLGridData = new GridData(GridData.FILL_HORIZONTAL);
		Label selectURLLabel = new Label(destinationComposite,SWT.FILL);
		selectURLLabel.setText("Select URL set: ");
		this.selectURLCombo = new Combo(destinationComposite,SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		selectURLComboViewer = new ComboViewer(selectURLCombo);
		updateSelectURLCombo();
		selectURLComboViewer.setContentProvider(new ArrayContentProvider());
		selectURLComboViewer.setLabelProvider(new LabelProvider());
		selectURLComboViewer.setInput(redirectSetArray);
		selectURLCombo.setLayoutData(selectURLGridData);
		selectURLCombo.setEnabled(true);
		// Stores the chosen set's index in the selected profile. An empty combo selection, such as
		// the one updateRedirectSetToShow sets when no set matches, leaves the model's index
		// unchanged.
		selectURLComboViewer.addSelectionChangedListener(new ISelectionChangedListener(){
		 	public void selectionChanged(SelectionChangedEvent event){
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					ISelection selection = selectURLComboViewer.getSelection();
					RedirectSetsDataBase redirectSetDB = (RedirectSetsDataBase)((IStructuredSelection)selection).getFirstElement();
					if(redirectSetDB != null){
						selectedNotificationSet.setRedirectSetIndex(redirectSetDB.getSetIndex());
					}
				} 
			}
		});
//////###################### Buttons under Select URL ComboBox    
		this.openRedirectSetWindowButton = new Button(destinationComposite,SWT.END);
		this.openRedirectSetWindowButton.setText("Edit");
		this.openRedirectSetWindowButton.setEnabled(true);
		GridData buttonGridData = new GridData(SWT.END);
		buttonGridData.widthHint = BUTTONS_WIDTH;
		this.openRedirectSetWindowButton.setLayoutData(buttonGridData);
	 	openRedirectSetWindowButton.setLayoutData(buttonGridData);
		openRedirectSetWindowButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Opens the redirect set editor on the same policy and passes the current number
				// of profiles.
				RedirectProtocolslDialog dialog = new RedirectProtocolslDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),policy,notificationGuiModelList.getListSize());
				dialog.open();
				// updateSelectURLCombo assigns a new list to redirectSetArray while the viewer
				// keeps the old one as its input. The old elements are therefore removed and the
				// new ones added by hand, before the selected profile's set is re-selected.
				selectURLComboViewer.remove(redirectSetArray.toArray());
				updateSelectURLCombo();
				selectURLComboViewer.add(redirectSetArray.toArray());
				// prepare the redirect area according to the selected notification set
				IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
				if(sel.getFirstElement() instanceof NotificationSetGuiModel){
					NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
					updateRedirectSetToShow(selectedNotificationSet);
				} 
			}
		});				
		
	}
	/**
	 * The set index of each entry is its position in the policy's name array, and empty positions
	 * are skipped. For example, the names [null, "A", null, ...] yield one entry with index 1,
	 * labelled "A [url]", where url is the set's "HTTP Browsing" string.
	 */
	private void updateSelectURLCombo(){
		this.redirectSetArray = new ArrayList<RedirectSetsDataBase>();
		String[] redirectNames = policy.getProtocolRedirectIndexNameArray().getRedirectIndexNames();
		logcat.debug(Arrays.asList(redirectNames));
		for(int i=0;i< Policy.MAX_REDIRECT_STRING_ARRAY;i++){
			if( redirectNames[i] != null ){
				try {
					String httpProtocolRedirectString = policy.getProtocolRedirectString("HTTP Browsing", i);
					logcat.debug("adding " + redirectNames[i] + " to combo-box with the URL"); 
					// A set whose HTTP redirect string is missing raises ItemNotFoundException and
					// is left out of the combo. The debug log is the only trace.
					redirectSetArray.add( new RedirectSetsDataBase(i,redirectNames[i],httpProtocolRedirectString) );
				} catch (ItemNotFoundException e) {
					// SHOULD NOT HAPPEN
					logcat.debug(e);
				}
			}
		}

	}
	
	/**
	 * The index is a position in the model list, and List.get throws if it is outside that list.
	 * Setting the selection through the viewer fires the selection listener, which reloads the
	 * right panel.
	 */
	private void updateListSelectionToSpecificSet(int setIndex){
		NotificationSetGuiModel setToBeSelected = ((NotificationSetGuiModel) notificationGuiModelList.getNotificationSetGuiModelAsList().get(setIndex));
		IStructuredSelection sel = new StructuredSelection(setToBeSelected);
		redirectProfileListViewer.setSelection(sel);
	}
	
	public void setPolicy(Policy newPolicy){policy = newPolicy;}
	public Policy getPolicy(){return policy;}

	/**
	 * The sets veto redirect set removals only for this dialog's redirect set editor, so their
	 * listeners are removed when the dialog closes, whether OK or Cancel closed it.
	 */
	public boolean close(){
		for (Object set : notificationGuiModelList.getNotificationSetGuiModelAsList()) {
			((NotificationSetGuiModel) set).removeVetoNotifRemoveListener(policy);
		}
		return super.close();
	}


////////////////Enable/Disable methods

	private void enableDisableActivationFrequencyPeriodicFields(boolean enable) {
		this.periodicallyValueField.setEnabled(enable);
		this.periodicallyTypeCombo.setEnabled(enable);
	}
	
	/**
	 * Enables or disables the dismissal host and path fields together.
	 */
	private void enableDisableActivationFrequencyDismissalMethod(boolean enable) {
		this.hostSuffixField.setEnabled(enable);
		this.pathPrefixField.setEnabled(enable);
	}
	
	/**
	 * Keeps the rate limit field's enabled state and the checkbox's tick the same.
	 */
	private void enableDisableActivationFrequencyRateLimitMethod(boolean enable) {
		this.grpNameText.setEnabled(enable);
		this.enableRateLimit.setSelection(enable);
	}
	
	/**
	 * Reloads the rate limit widgets from the selected model. If the box is on with rate 0, or the
	 * box is off, the field is cleared and disabled and the checkbox unticked. If the box is on
	 * with a rate, for example 250, the field is enabled, the checkbox ticked and "250" shown;
	 * that setText echoes 250 back through the modify listener.
	 */
	private void enableDisableLimitFrequencyMethod() {
		IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
		if(sel.getFirstElement() instanceof NotificationSetGuiModel){
			NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
			boolean enableRateLimitBox = selectedNotificationSet.getEnableRateLimitBox();
			int validateRateLimitBox = selectedNotificationSet.getRateLimitValue();
			if (enableRateLimitBox){
				if (validateRateLimitBox == 0){
					this.grpNameText.setText("");
					enableDisableActivationFrequencyRateLimitMethod(false);
				}
				else{
					enableDisableActivationFrequencyRateLimitMethod(true);
					grpNameText.setText(new Integer(selectedNotificationSet.getRateLimitValue()).toString());
				}
			}
			else {
				this.grpNameText.setText("");
				enableDisableActivationFrequencyRateLimitMethod(false);
			}
		}
		
	}
	
	/**
	 * Only ever called with false. It deselects Once, which does not share a parent with the other
	 * frequency radios.
	 */
	private void disableOnceButton(boolean enable) {
		this.onceButton.setSelection(enable);
	}
	
	/**
	 * Deselects the six frequency radios that share a parent with one another but not with Once.
	 */
	private void disableButtons(boolean enable) {
		this.alwaysButton.setSelection(enable);
		this.periodicallyButton.setSelection(enable);
		this.untilSubscriberBrowsesToButton.setSelection(enable);
		this.dayButton.setSelection(enable);
		this.weekButton.setSelection(enable);
		this.monthButton.setSelection(enable);
	}
	
	
	/**
	 * Called on every edit of either dismissal field. It stores a pattern built from both trimmed
	 * fields, so a change to one field keeps the other field's current text.
	 */
	private void setDismissalMethodInDB(){
		// update field
		IStructuredSelection sel = ((IStructuredSelection)redirectProfileListViewer.getSelection());
		if(sel.getFirstElement() instanceof NotificationSetGuiModel){
			NotificationSetGuiModel selectedNotificationSet = (NotificationSetGuiModel) sel.getFirstElement();
			UrlPattern dismiss = new UrlPattern(hostSuffixField.getText().trim(),pathPrefixField.getText().trim());
			selectedNotificationSet.setDismissalUrl(dismiss);
		} 
	}
	
	/**
	 * Rejects a rate above 65535 by clearing the field and keeping the dialog open. The policy is
	 * marked dirty before the copy, so a copy that returns false or throws
	 * IllegalArgumentException leaves the dialog open with the flag already set.
	 */
	protected void okPressed(){
		logcat.debug("Ok pressed");
		if ((!grpNameText.getText().trim().toString().equals("")) &&
			(grpNameText.getText().trim().toString() != null))
		{		
			if ((Integer.parseInt(grpNameText.getText().trim().toString()) > 65535)){			
				grpNameText.setText("");
				setErrorMessage("Entered value is incorrect. Enter the valid value between (1 - 65535)");
				return;
			}
		}
		Policy.setDirty(policy, true);
		try {
			if(!notificationGuiModelList.copyGuiModelToPolicyModel()) return;
		} catch (IllegalArgumentException e){
			logcat.error(e.toString(),e);
			setErrorMessage(e.getMessage());
			return;
		}
		// Reached only after a successful copy. The superclass then closes the dialog, which runs
		// close() and detaches the veto listeners.
		super.okPressed();
	}
	
	/**
	 * Compares trimmed names with the list labels and skips the selected entry. For example, with
	 * items ["Default", "Gold"], entry 1 selected and the name field holding "Default ", the
	 * trimmed strings match entry 0, so the result is true.
	 */
	private boolean checkDuplicateRedirectProfileNames(){
		String[] redirectProfileItems = redirectProfileListViewer.getList().getItems();
		String setName = this.notificationSetNameText.getText();
		int selectedItemIndex = redirectProfileListViewer.getList().getSelectionIndex();
		for(int itemIndex = 0 ; itemIndex < redirectProfileItems.length ; itemIndex++){
			if(redirectProfileItems[itemIndex].trim().equals(setName.trim()) && itemIndex != selectedItemIndex)
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Supplies the list viewer's elements: the models of a NotificationGuiModelList input as an
	 * array, or no elements for any other input.
	 */
	public class NotificationtSetContentProvider implements IStructuredContentProvider{
		public Object[] getElements( Object inputElement ){
			if ( !( inputElement instanceof NotificationGuiModelList ) )
				return new Object[0];
			else if ( inputElement != null ) {
				NotificationGuiModelList notificationGuiModelList = (NotificationGuiModelList)inputElement;  
				List NotificationSet = new ArrayList();
				NotificationSet = notificationGuiModelList.getNotificationSetGuiModelAsList();  
				return NotificationSet.toArray();
			} 
			return new Object[0];
		}
		public void dispose(){}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput){}
		public String toString(){ return super.toString();}
	}
	/**
	 * Labels each profile with its name. Any other element gets null.
	 */
	public class NotificationtSetLabelProvider extends LabelProvider {
		public String getText(Object element)
		{
			if(element instanceof NotificationSetGuiModel){
				NotificationSetGuiModel foundSet = (NotificationSetGuiModel) element;
				return foundSet.getNotificationName();
			}
			
			return null;
		}
		public String toString() {
			return super.toString();
		}
	}
	
	/**
	 * One entry of the redirect set combo. The set index is the set's position in the policy's
	 * redirect name array, and it is what profiles store. toString gives "name [http string]",
	 * which the combo's plain LabelProvider displays.
	 */
	public class RedirectSetsDataBase{
		private String SetName;
		private int SetIndex;
		private String httpProtocolRedirectString;
		public void setSetName(String setName){ SetName = setName;}
		public String getSetName(){ return SetName;}
		public void setSetIndex(int setIndex){ SetIndex = setIndex;}
		public int getSetIndex(){ return SetIndex;}
		public String toString(){ 
			String RedirectSetName = getSetName() + " [" +  getHttpProtocolRedirectString() + ']';
			return RedirectSetName;}
		
		public void setHttpProtocolRedirectString(String newHttpProtocolRedirectString){ httpProtocolRedirectString = newHttpProtocolRedirectString; }
		public String getHttpProtocolRedirectString(){ return httpProtocolRedirectString;}
		
		public RedirectSetsDataBase(int aSetIndex, String aSetName,String newHttpProtocolRedirectString){
			this.SetIndex = aSetIndex;
			this.SetName = aSetName;
			this.httpProtocolRedirectString = newHttpProtocolRedirectString;
		}
	}
	public String toString(){
		return super.toString();
	}
}
