/*
 * Builds a fixed-size modal dialog for editing the redirect sets held in a
 * RedirectSetGuiModelList, which is built from the policy. A list viewer on the left names each
 * set. The right panel shows the destination URLs, the response header options and the URL
 * parameter checkboxes of the set selected there. Every widget listener reads the viewer's current
 * selection and writes its value straight into that RedirectSetGUIModel. Selecting a set calls
 * updateRightSidePAnel, which loads that set's values back into the widgets, so the right panel
 * must exist before the first selection is made. Single-field checks show messages in the title
 * area as the user edits, while okPressed runs the checks over all sets and closes the dialog only
 * after they pass and the model is copied back into the policy.
 */
package com.cisco.scasbb.client.ui.redirection;

import com.lorsaza.apps.engage.policy.Policy;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Redirect protocols to set the destination, define the parameters and introduce the redirect strings to be used 
 * in redirection of transactions.
 * 
 */
public class RedirectProtocolslDialog extends TitleAreaDialog
{

   /**
    * Feeds the list viewer: turns the dialog's RedirectSetGuiModelList input into the array of
    * RedirectSetGUIModel elements that the viewer shows one row each.
    */
   public class RedirectSetContentProvider implements IStructuredContentProvider
   {

      public void dispose()
      {
         //nothing to do
         
         
      }

      /**
       * Called by the viewer on setInput and on every refresh, so a set added to or removed from
       * the model list shows up after the next refresh.
       */
      public Object[] getElements(Object inputElement)
      {
         // Any input other than the model list yields an empty list rather than a
         // ClassCastException.
         if (!(inputElement instanceof RedirectSetGuiModelList))
         {
            return new Object[0]; 
         }
         if (inputElement != null)
         {
            RedirectSetGuiModelList redirectSetGuiModelList = (RedirectSetGuiModelList) inputElement;
            // The fresh ArrayList is replaced on the next line. The rows come from the model
            // list's own list view, in that list's order, and row positions are later matched
            // against getIndex and list indexes.
            List redirectSets = new ArrayList();
            redirectSets = redirectSetGuiModelList.getRedirectSetGuiModelAsList();
            return redirectSets.toArray();
         }
         else
         {
            return new Object[0];
         }
      }

   
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
         //nothing to do
         
      }

      @Override
      public String toString()
      {
         return super.toString();
      }
      
      
   }
   
   /**
    * Gives each row the set's name. The duplicate-name check compares these row texts, so they
    * must stay equal to getSetName.
    */
   public class RedirectSetLabelProvider extends LabelProvider
   {

      @Override
      public String getText(Object element)
      {
         // Elements that are not RedirectSetGUIModel get a null label.
         if (element instanceof RedirectSetGUIModel)
         {
            RedirectSetGUIModel foundSet = (RedirectSetGUIModel)element;
            return foundSet.getSetName();
            
         }
         return null;
      }

      @Override
      public String toString()
      {
         return super.toString();
      }
   }
      
   /**
    * log4j logger, used for debug traces when OK is pressed and when the right panel is reloaded.
    */
   private static Category logcat = Category.getInstance(RedirectProtocolslDialog.class);;

// A fixed size panel with string array list on the left side and the opened set on the right side panel
   private final static int BUTTONS_WIDTH = 60;

   /**
    * Width hint in pixels for the set list on the left.
    */
   private static final int LEFT_SIDE_WIDTH = 120;

   /**
    * Height hint in pixels for the set list. Because the shell cannot be resized, this value
    * largely fixes the dialog's height.
    */
   private static final int PANEL_HEIGHT = 430;

   /**
    * Starting state of every URL-parameter checkbox before any set is loaded. It is replaced by
    * the set's stored flags once a set is selected.
    */
   public static final boolean REDIRECT_PARAMETERS_DEFAULT_VAL = true;

// Default values for redirect parameters
   public static final String REDIRECT_PARAMETERS_STRING_DEFAULT_VAL = "";

   /**
    * An index into the response code combo's items, not a response code itself. The response
    * header checkbox counts as unchecked whenever a set's stored index equals this value.
    */
   public static final int REDIRECT_RETURN_CODE_DEFAULT_VAL = 1;

   /**
    * Width hint in pixels for the right group that holds all per-set fields.
    */
   private static final int RIGHT_PANEL_WIDTH = 500;

   private Button addButton;

   private Button checkAllParametersButton;

   private Button cookieServerStringButton;

   private Button distinctNumberParameterButton;

   private Button fixedServerStringButton;

   private Text fixedStringText;

   private Text subsIdEncryptKeyText;

   private Text httpBrowsingText;

   private Text httpStreamingText;

   private Button originalCookieParameterButton;

   private Button originalHostParameterButton;

   private Button originalParametersParameterButton;

   private Button originalPortParameterButton;

   private Button encryptSubsIdParameterButton;

   private Button originalUrlParameterButton;

   /**
    * The model being edited. Its sets are the viewer's elements, and every listener writes into
    * one of them. It is copied back to the policy only in okPressed.
    */
   private RedirectSetGuiModelList redirectGuiModelList;

   /**
    * Its current selection decides which RedirectSetGUIModel each listener writes into, and
    * changing that selection reloads the right panel.
    */
   private ListViewer redirectSetlistViewer;

   private Button referrerParameterButton;

   private Button removeButton;

   private Button responseServerStringButton;

   private Text rtspStreamingText;

   private Button serviceIDParameterButton;

   private Text setCookieText;

   private Text setNameTextField;

   private Combo setResponseCodeCombo;

   private Button subscriberIDParameterButton;

   private Button timeStampParameterButton;

   private Button uncheckAllParametersButton;

   /**
    * Checkbox for the redirect reason parameter. Like the other parameter checkboxes, it is
    * written to the model by its own listener and by the Select All and Deselect All buttons.
    */
   private Button redirectReasonButton;
 
   
   /**
    * A constructor
    */
   public RedirectProtocolslDialog(Shell parentShell, Policy policy, int notificationListSize)
   {
      // Sets up the fixed, modal shell and the working model. No widgets exist until the dialog is
      // opened and createDialogArea runs.
      super(parentShell);
      
      // SWT.RESIZE and maximize are left out, so the layout depends on the fixed width and height
      // hints above. SWT.APPLICATION_MODAL blocks input to the application's other windows while
      // the dialog is open.
      setShellStyle(  SWT.CLOSE
                    | SWT.TITLE
                    | SWT.BORDER
                    | SWT.APPLICATION_MODAL);
      
      // The model is built here, before any widget exists, because createStringParameters needs
      // its response code values and the viewer takes it as input.
      redirectGuiModelList = new RedirectSetGuiModelList(policy, notificationListSize);
   }

   /**
    * currently has no effect
    * @param policy
    */
   public final void setPolicy(Policy policy)
   {
   }
   
   /**
    * @return the default string representation
    */
   @Override
   public String toString()
   {
      return super.toString();
   }

   /**
    * A method that create the left and right panels
    * 
    * @param parent composite to which to add the GUIs
    */
   private void createLeftAndRightComposite(Composite parent)
   {
      // Two-column wrapper: the set list goes in the first column and the set editor in the
      // second.
      Composite wrapperComposite = new Composite(parent, SWT.FILL);

      GridLayout wrapperGridLayout = new GridLayout(2, false);
      wrapperComposite.setLayout(wrapperGridLayout);
      // The right panel is created before any selection is made. Selecting a set fires
      // selectionChanged, and that calls updateRightSidePAnel, which writes into the right panel's
      // widgets.
      createLeftComposite(wrapperComposite);
      createRightComposite(wrapperComposite);
      // Selecting index 0 fires selectionChanged, so the first set's values are loaded into the
      // right panel when the dialog opens. This requires the model list to hold at least one set,
      // because get(0) throws on an empty list.
      updateListSelectionToSpecificSet(0);// mark first item in list      
   }
   
   /**
    * a method that creates the left composite - a panel that will contain the list view
    * 
    * @param parent parent composite to which to add the GUI
    */
   private void createLeftComposite(Composite parent)
   {
      // Single-column holder for the list viewer.
      Composite leftComposite = new Composite(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout(1, false);
      leftComposite.setLayout(gridLayout);
      createListViewer(leftComposite);
   }

   /**
    * a method that ceates the listView object and its layout attributes
    * 
    * @param leftComposite the left composite panel to which to add the GUI
    */
   private void createListViewer(Composite leftComposite)
   {
      // An extra single-column composite, so the list's width and height hints are applied inside
      // its own grid.
      Composite topLeftListComposite = new Composite(leftComposite, SWT.NONE);
      GridLayout gridLayout = new GridLayout(1, false);
      topLeftListComposite.setLayout(gridLayout);

      GridData gridData = new GridData();
      // The hints apply to the underlying SWT List widget, not to the viewer object.
      gridData.widthHint = LEFT_SIDE_WIDTH;
      gridData.heightHint = PANEL_HEIGHT;
      
      redirectSetlistViewer = new ListViewer(topLeftListComposite);
      redirectSetlistViewer.getList().setLayoutData(gridData);
      // Every change of the list selection reloads the right panel. This includes selections made
      // in code through setSelection, such as after Add or Remove.
      redirectSetlistViewer.addSelectionChangedListener(new ISelectionChangedListener()
      {

         public void selectionChanged(SelectionChangedEvent event)
         {
            updateRightSidePAnel();
         }
      });
      // The content and label providers are installed before setInput, because setInput makes the
      // viewer ask them for rows and labels at once.
      redirectSetlistViewer.setContentProvider(new RedirectSetContentProvider());
      redirectSetlistViewer.setLabelProvider(new RedirectSetLabelProvider());
      redirectSetlistViewer.setInput(redirectGuiModelList);
   }
   
   /**
    * create the percel group - parameters to the server 
    * 
    * @param rightComposite the group that all percels will share
    */
   private void createParametersGroup(Composite rightComposite)
   {
       
      // Frame for the URL-parameter checkboxes, the free-text and encryption fields, and the
      // Select All / Deselect All buttons, stacked in one column.
      Group parametersGroup = new Group(rightComposite, SWT.NONE);
      parametersGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      
      GridLayout parametersGroupGridLayout = new GridLayout(1, true);
      parametersGroup.setLayout(parametersGroupGridLayout);
      parametersGroup.setText("Parameters to append to the destination URL");
      
      Composite parametersTopComposite = new Composite(parametersGroup, SWT.NONE);
      GridLayout paramGridTopLayout = new GridLayout(1, true);
      parametersTopComposite.setLayout(paramGridTopLayout);
      parametersTopComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      
      Composite parametersComposite = new Composite(parametersTopComposite, SWT.NONE);
      // Four equal-width columns, filled row by row: the eleven parameter checkboxes created below
      // end up as two full rows of four and a last row of three.
      GridLayout paramGridLayout = new GridLayout(4, true);    
      parametersComposite.setLayout(paramGridLayout);
      
      Composite fixComposite = new Composite(parametersGroup, SWT.NONE);
      // Two columns holding three rows: free-text checkbox with its field, encryption checkbox
      // with an empty filler, and key label with key field.
      GridLayout fixGridLayout = new GridLayout(2, false);
      GridData textFieldGridData = new GridData(GridData.FILL_HORIZONTAL);
      fixComposite.setLayout(fixGridLayout);
      fixComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      
      // This composite is added to parametersGroup after fixComposite, so the two buttons appear
      // below the text fields, although their listeners are attached at the end of this method.
      Composite checkAllParametersComposite = new Composite(parametersGroup, SWT.NONE);
      checkAllParametersComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      GridLayout checkAllParametersGridLayout = new GridLayout(2, false);
      checkAllParametersComposite.setLayout(checkAllParametersGridLayout);
      checkAllParametersButton = new Button(checkAllParametersComposite, SWT.PUSH);
      checkAllParametersButton.setText("Select All");
      uncheckAllParametersButton = new Button(checkAllParametersComposite, SWT.PUSH);
      uncheckAllParametersButton.setText("Deselect All");
      
      // Each checkbox listener below follows one pattern: it copies the checkbox state into the
      // selected set. When no set is selected it does nothing, and the checkbox keeps its new
      // state.
      redirectReasonButton = new Button(parametersComposite, SWT.CHECK);
      redirectReasonButton.setText(" Redirect Reason");
      redirectReasonButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      redirectReasonButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setRedirectReason(redirectReasonButton.getSelection());
               
            }
         }
      });

      serviceIDParameterButton = new Button(parametersComposite, SWT.CHECK);
      serviceIDParameterButton.setText(" Service ID");
      serviceIDParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      serviceIDParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setServiceIDParam(serviceIDParameterButton.getSelection());
               
            }
            
         }
      });

      subscriberIDParameterButton = new Button(parametersComposite, SWT.CHECK);
      subscriberIDParameterButton.setText(" Subscriber ID");
      subscriberIDParameterButton
            .setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      // Besides storing its own flag, this listener enables the encryption checkbox, because
      // encryption applies only when the subscriber ID is appended.
      subscriberIDParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setSubscriberIDParam(subscriberIDParameterButton
                                                        .getSelection());
               // Checking only enables the encryption checkbox. Its checked state and the key
               // field are left as they were.
               if (subscriberIDParameterButton.getSelection())
               {
                  encryptSubsIdParameterButton.setEnabled(true);
               }
               else
               {
                  // Unchecking clears the encryption option and the key. setText("") fires the key
                  // field's modify listener, which stores the empty key into the selected set.
                  encryptSubsIdParameterButton.setSelection(false);
                  encryptSubsIdParameterButton.setEnabled(false);
                  subsIdEncryptKeyText.setEnabled(false);
                  subsIdEncryptKeyText.setText("");
               }
               // Runs in both branches. After unchecking, it forces the set's encryption flag to
               // false, so the model never holds encryption without the subscriber ID parameter.
               selectedRedirectSet.setEncryptSubsIdParam(encryptSubsIdParameterButton
                                                           .getSelection());
            }
            
         }
      });
      
      distinctNumberParameterButton = new Button(parametersComposite, SWT.CHECK);
      distinctNumberParameterButton.setText(" Distinct Number");
      distinctNumberParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      distinctNumberParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                                        .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               // The Distinct Number checkbox is stored through setPpcNumParam, and
               // updateRedirectParameters reads it back through isPpcNumParam.
               selectedRedirectSet.setPpcNumParam(distinctNumberParameterButton
                                                  .getSelection());
            }
            
         }
         
      });

      timeStampParameterButton = new Button(parametersComposite, SWT.CHECK);
      timeStampParameterButton.setText(" Time Stamp");
      timeStampParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      timeStampParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                                       .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                                                         .getFirstElement());
               selectedRedirectSet.setTimeStampParam(timeStampParameterButton
                                                        .getSelection());
            }
            
         }
         
      });

      referrerParameterButton = new Button(parametersComposite, SWT.CHECK);
      referrerParameterButton.setText(" Referer");
      referrerParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      referrerParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setReferrerParam(referrerParameterButton
                                                       .getSelection());
            }
            
         }
         
      });

      originalCookieParameterButton = new Button(parametersComposite, SWT.CHECK);
      originalCookieParameterButton.setText(" Original Cookie");
      originalCookieParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      originalCookieParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               // The Original Cookie checkbox is stored through setCookieParam. This is a
               // URL-parameter flag, separate from the cookie string in the response header group.
               selectedRedirectSet.setCookieParam(originalCookieParameterButton
                                                        .getSelection());
            }
            
         }
         
      });

      originalHostParameterButton = new Button(parametersComposite, SWT.CHECK);
      originalHostParameterButton.setText(" Original Host");
      originalHostParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      originalHostParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setOriginalHostParam(originalHostParameterButton
                                                        .getSelection());
            }         
         }
         
      });

      originalUrlParameterButton = new Button(parametersComposite, SWT.CHECK);
      originalUrlParameterButton.setText(" Original URL");
      originalUrlParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      originalUrlParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setOriginalUrlParam(originalUrlParameterButton
                                                        .getSelection());
            }
            
         }
         
      });

      originalParametersParameterButton = new Button(parametersComposite, SWT.CHECK);
      originalParametersParameterButton.setText(" Original Parameters");
      originalParametersParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      originalParametersParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setOriginalParametersParam(originalParametersParameterButton
                                                        .getSelection());
            }
         
         }
         
      });

      originalPortParameterButton = new Button(parametersComposite, SWT.CHECK);
      originalPortParameterButton.setText(" Original Port");
      originalPortParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      originalPortParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setOriginalPortParam(originalPortParameterButton
                                                        .getSelection());
            }
            
         }
         
      });
      // Free-text parameter: a checkbox followed by a text field that is disabled and empty until
      // the checkbox is ticked.
      fixedServerStringButton = new Button(fixComposite, SWT.CHECK);
      fixedServerStringButton.setText(" Free text to append: ");
      fixedStringText = new Text(fixComposite, SWT.BORDER | SWT.SINGLE);
      fixedStringText.setText(REDIRECT_PARAMETERS_STRING_DEFAULT_VAL);
      fixedStringText.setEditable(true);
      fixedStringText.setLayoutData(textFieldGridData);
      fixedStringText.setEnabled(false);
      // Stores the checkbox flag and enables or clears the free-text field. Unlike the other
      // parameter listeners, the enabling part runs even when no set is selected.
      fixedServerStringButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent sel)
         {
            IStructuredSelection sel1 = ((IStructuredSelection) redirectSetlistViewer.getSelection());
            if ((sel1.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel1.getFirstElement());
               selectedRedirectSet.setFixStringParam(fixedServerStringButton.getSelection());
            }
            // Checking only enables the field. The text itself reaches the model through the
            // modify listener below as the user types.
            if (fixedServerStringButton.getSelection())
            {
               fixedStringText.setEnabled(true);
            }
            else
            {
               fixedStringText.setEnabled(false);
               // Clearing the text fires the modify listener, which stores the empty string in the
               // selected set. An unticked free-text option therefore leaves no stale text in the
               // model.
               fixedStringText.setText(REDIRECT_PARAMETERS_STRING_DEFAULT_VAL);
            }
         }
         
      });
      
      // Fires on each keystroke and also on every setText call in code. Such calls come from
      // loading a set, from the checkbox, and from Deselect All, so the model is rewritten at
      // those times too.
      fixedStringText.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               // Enforces a 128-character limit. For example, a 129th character shows the error
               // and puts back the set's stored text; the setText call fires this listener again
               // with the stored text before the outer call continues.
               if (fixedStringText.getText().length() > 128)
               {
                  setErrorMessage("Maximum text length should be 128 characters");
                  fixedStringText.setText(selectedRedirectSet.getRedirectSetFixedString());
               }
               if (fixedStringText.getText().length() < 128)
               {
                  setErrorMessage(null);
               }
               // Runs after any revert, so an over-long entry leaves the model with its earlier
               // string, while a valid entry is stored as typed.
               selectedRedirectSet.setRedirectSetFixedString(fixedStringText.getText());
            }
         }
         
      });
      
      fixComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Created after the free-text row, so in the two-column grid it starts the second row.
      encryptSubsIdParameterButton = new Button(fixComposite, SWT.CHECK);      
      encryptSubsIdParameterButton.setText(" Encrypt Subscriber Id");
      // empty filler cell of the two-column grid
      new Label(fixComposite, SWT.NONE);
      encryptSubsIdParameterButton.setSelection(REDIRECT_PARAMETERS_DEFAULT_VAL);
      // Starts disabled. updateRedirectParameters enables it only when the loaded set has the
      // subscriber ID parameter, and the subscriber ID listener turns it on and off after that.
      encryptSubsIdParameterButton.setEnabled(false);
      // Stores the encryption flag and enables or clears the key field to match.
      encryptSubsIdParameterButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet
                     .setEncryptSubsIdParam(encryptSubsIdParameterButton.getSelection());
            }
            // The key field is editable only while encryption is checked.
            if (encryptSubsIdParameterButton.getSelection())
            {
               subsIdEncryptKeyText.setEnabled(true);
            }
            else
            {  
               subsIdEncryptKeyText.setEnabled(false);
               // Clearing the key fires the key field's modify listener, which stores the empty
               // key in the selected set.
               subsIdEncryptKeyText.setText("");
            }
         }
         
      });

      Label subsIdEncryptKeyLabel = new Label(fixComposite, SWT.NONE);
      subsIdEncryptKeyLabel.setText("Key for Subscriber ID Encryption ");
      subsIdEncryptKeyText = new Text(fixComposite, SWT.BORDER | SWT.SINGLE);
      subsIdEncryptKeyText.setLayoutData(textFieldGridData);
      subsIdEncryptKeyText.setText(REDIRECT_PARAMETERS_STRING_DEFAULT_VAL);
      subsIdEncryptKeyText.setEditable(true);
      // The widget itself stops input after 32 characters, so the modify listener below never sees
      // a longer key.
      subsIdEncryptKeyText.setTextLimit(32);
      subsIdEncryptKeyText.setEnabled(false);
      // Checks on each change that the key is hexadecimal. For example, "1aF" matches [0-9A-Fa-f]+
      // and clears the message, while "1g" sets the error.
      subsIdEncryptKeyText.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               // An empty key neither sets nor clears the message, so an empty field is not
               // reported here. okPressed checks the key format of every set.
               if (subsIdEncryptKeyText.getText().length() >= 1 && 
                   !subsIdEncryptKeyText.getText().matches("[0-9A-Fa-f]+"))
               {
                  setErrorMessage("Key for Subscriber ID Encryption contains" +
                                  " only HexaDecimal characters");
               }
               if (subsIdEncryptKeyText.getText().matches("[0-9A-Fa-f]+"))
               {
                  setErrorMessage(null);
               }
               
              // The key is stored even when it is not hexadecimal. The check that stops the dialog
              // from closing is verifySubsEncrptKeyFormatOfAllSets in okPressed.
              selectedRedirectSet.setRedirectSetEncryptKeyString(subsIdEncryptKeyText.getText());
               
            }
         }
         
      });
      // Button.setSelection in code sends no selection events in SWT, so the per-checkbox
      // listeners do not run. This handler therefore updates both the widgets and the selected
      // set's flags itself.
      checkAllParametersButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            redirectReasonButton.setSelection(true);
            serviceIDParameterButton.setSelection(true);
            subscriberIDParameterButton.setSelection(true);
            distinctNumberParameterButton.setSelection(true);
            timeStampParameterButton.setSelection(true);
            referrerParameterButton.setSelection(true);
            originalCookieParameterButton.setSelection(true);
            originalHostParameterButton.setSelection(true);
            originalUrlParameterButton.setSelection(true);
            originalParametersParameterButton.setSelection(true);
            originalPortParameterButton.setSelection(true);
            fixedServerStringButton.setSelection(true);
            fixedStringText.setEnabled(true);
            // Encryption is switched on and its key field enabled together with the subscriber ID,
            // keeping the rule that encryption needs the subscriber ID.
            encryptSubsIdParameterButton.setEnabled(true);
            encryptSubsIdParameterButton.setSelection(true);
            subsIdEncryptKeyText.setEnabled(true);

            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setRedirectReason(true);
               selectedRedirectSet.setServiceIDParam(true);
               selectedRedirectSet.setSubscriberIDParam(true);
               selectedRedirectSet.setPpcNumParam(true);
               selectedRedirectSet.setTimeStampParam(true);
               selectedRedirectSet.setReferrerParam(true);
               selectedRedirectSet.setCookieParam(true);
               selectedRedirectSet.setOriginalHostParam(true);
               selectedRedirectSet.setOriginalUrlParam(true);
               selectedRedirectSet.setOriginalParametersParam(true);
               selectedRedirectSet.setOriginalPortParam(true);
               selectedRedirectSet.setFixStringParam(true);
               selectedRedirectSet.setEncryptSubsIdParam(true);
               // The free text and the key are copied as they stand. Their fields are only enabled
               // here, not refilled, so an empty field stores an empty string.
               selectedRedirectSet.setRedirectSetFixedString(fixedStringText.getText());
               selectedRedirectSet.setRedirectSetEncryptKeyString(subsIdEncryptKeyText.getText());
            }
         
         }
         
      });
      // The reverse of Select All. The response code and cookie options in the header group are
      // left unchanged.
      uncheckAllParametersButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            redirectReasonButton.setSelection(false);
            serviceIDParameterButton.setSelection(false);
            subscriberIDParameterButton.setSelection(false);
            distinctNumberParameterButton.setSelection(false);
            timeStampParameterButton.setSelection(false);
            referrerParameterButton.setSelection(false);
            originalCookieParameterButton.setSelection(false);
            originalHostParameterButton.setSelection(false);
            originalUrlParameterButton.setSelection(false);
            originalParametersParameterButton.setSelection(false);
            originalPortParameterButton.setSelection(false);
            fixedServerStringButton.setSelection(false);
            encryptSubsIdParameterButton.setSelection(false);
            encryptSubsIdParameterButton.setEnabled(false);
            fixedStringText.setEnabled(false);
            // Unlike the checkbox calls, these setText calls fire the modify listeners, so the
            // empty free text and key are written to the selected set through them.
            fixedStringText.setText("");
            subsIdEncryptKeyText.setEnabled(false);
            subsIdEncryptKeyText.setText("");            
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               selectedRedirectSet.setRedirectReason(false);
               selectedRedirectSet.setServiceIDParam(false);
               selectedRedirectSet.setSubscriberIDParam(false);
               selectedRedirectSet.setPpcNumParam(false);
               selectedRedirectSet.setTimeStampParam(false);
               selectedRedirectSet.setReferrerParam(false);
               selectedRedirectSet.setCookieParam(false);
               selectedRedirectSet.setOriginalHostParam(false);
               selectedRedirectSet.setOriginalUrlParam(false);
               selectedRedirectSet.setOriginalParametersParam(false);
               selectedRedirectSet.setOriginalPortParam(false);
               selectedRedirectSet.setFixStringParam(false);
               selectedRedirectSet.setEncryptSubsIdParam(false);
            }
      
         }
         
      });
   }
   
   /**
    * create a right panel with there different groups - Redirect set name, 
    * URLs to redirect and server parameters per each redirect set
    * 
    * @param parent the panel to which to add the GUI components
    */
   private void createRightComposite(Composite parent)
   {
      // Single-column group that stacks the per-set editors, fixed to RIGHT_PANEL_WIDTH.
      Group rightComposite = new Group(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout(1, true);
      rightComposite.setLayout(gridLayout);
      GridData gridData = new GridData();
      gridData.widthHint = RIGHT_PANEL_WIDTH;
      rightComposite.setLayoutData(gridData);
      // The order of these calls gives the top-to-bottom order: name, destination URLs, response
      // header, then URL parameters.
      createSetNameField(rightComposite);
      createUrlGroupFields(rightComposite);
      createStringParameters(rightComposite);
      createParametersGroup(rightComposite);
   }
   
   /**
    * create a field for the redirection set name
    * 
    * @param rightComposite the group panel that will hold all the fields for this 
    * redirect set
    */
   private void createSetNameField(Group rightComposite)
   {
      Composite setNameComposite = new Composite(rightComposite, SWT.NONE | SWT.FILL);
      GridLayout gridLayout = new GridLayout(2, false);
      setNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      setNameComposite.setLayout(gridLayout);
      
      Label setNameLabel = new Label(setNameComposite, SWT.NONE | SWT.FILL);
      setNameLabel.setText("Redirection Set Name:  ");
      // Editable only when the model list allows the selected set to be renamed.
      // updateRedirectSetName sets this each time a set is loaded.
      setNameTextField = new Text(setNameComposite, SWT.BORDER | SWT.SINGLE);
      setNameTextField.setText("");
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      setNameTextField.setLayoutData(gridData);
      // Validates the name on every change, including the setText made when a set is loaded. A
      // valid name is stored and OK is enabled; an empty or duplicate name disables OK and keeps
      // the old name in the model.
      setNameTextField.addModifyListener(new ModifyListener()
      {

         public void modifyText(ModifyEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               String setName = setNameTextField.getText();
               // Empty means length zero. A name made only of spaces passes this check, and the
               // duplicate check trims both sides before comparing.
               if (setName == null || setName.length() == 0)
               {
                  setErrorMessage("Redirect set name cannot be empty");
                  // getButton returns null until the dialog's button bar exists. The first set is
                  // loaded during createDialogArea, before the button bar is built, so this
                  // listener already runs at that point.
                  if (getButton(IDialogConstants.OK_ID) != null)
                  {
                     getButton(IDialogConstants.OK_ID).setEnabled(false);
                  }
               }
               else
               {
                  
                  // The duplicate test compares the typed text with the other rows' labels, so it
                  // must run before setSetName changes this set's label.
                  if (checkDuplicateRedirectSetNames())
                  {
                     setErrorMessage("Redirect set name already exists");
                     if (getButton(IDialogConstants.OK_ID) != null)
                     {
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                     }
                     
                  }
                  else
                  {
                     // The set is renamed only when the name is non-empty and unique, so the model
                     // never holds an empty or duplicate name entered here.
                     selectedRedirectSet.setSetName(setName);
                     setErrorMessage(null);
                     if (getButton(IDialogConstants.OK_ID) != null)
                     {
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                     }
                  }
               }
               // Refreshing makes the viewer re-read labels, so the renamed row shows its new
               // name. The refresh also runs after rejected input, when the label does not change.
               redirectSetlistViewer.refresh();
            }
         }

      });
   }
   
   /**
    * Reports whether the name field, trimmed, equals the trimmed label of any row other than the
    * selected one.
    */
   private boolean checkDuplicateRedirectSetNames()
   {
      String []redirectSetItems = redirectSetlistViewer.getList().getItems();
      String setName = setNameTextField.getText();
      // The selected row is skipped because it still shows the set's stored name. Otherwise typing
      // a name equal to the current one would count as a duplicate.
      int selectedItemIndex = redirectSetlistViewer.getList().getSelectionIndex();
      for (int itemIndex = 0; itemIndex < redirectSetItems.length; itemIndex++)
      {
         // Example: rows "Web" and "Video" with "Video" selected at index 1. Typing " Web" trims
         // to "Web" and matches row 0, so the result is true and OK is disabled.
         if(redirectSetItems[itemIndex].trim().equals(setName.trim()) &&
            itemIndex != selectedItemIndex)
         {
            return true;
         }
      }
      return false;
   }
   /**
    *  create the strings required per server type
    *
    *  @param rightComposite the group panel that will hold all the fields for this
    * redirect set
    *
    */
   private void createStringParameters(Composite rightComposite)    
   {
      // Group for the optional response header values: a response code picked from a combo and a
      // cookie string, each behind its own checkbox.
      Group stringGroup = new Group(rightComposite, SWT.NONE);
      stringGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      
      GridLayout stringGridLayout = new GridLayout(1, false);
      stringGroup.setLayout(stringGridLayout);
      stringGroup.setText("Redirect response header");
      GridData textFieldGridData = new GridData(GridData.FILL_HORIZONTAL);
      
      Composite responseComposite = new Composite(stringGroup, SWT.NONE);
      // Three columns per row: enabling checkbox, label, then the value widget.
      GridLayout responseGridLayout = new GridLayout(3, false);
      responseComposite.setLayout(responseGridLayout);
      responseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      responseServerStringButton = new Button(responseComposite, SWT.CHECK);
      Label setResponseCode = new Label(responseComposite, SWT.NONE);
      setResponseCode.setText("Response code:         ");
      // Read-only, so only the model list's predefined values can be chosen and no free text can
      // be typed.
      setResponseCodeCombo = new Combo(responseComposite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
      setResponseCodeCombo.setItems(redirectGuiModelList.getResponseCodeValues());
      setResponseCodeCombo.setLayoutData(textFieldGridData);
      // Selects the default item by index. The combo stays disabled until the checkbox beside it
      // is ticked.
      setResponseCodeCombo.select(REDIRECT_RETURN_CODE_DEFAULT_VAL);
      setResponseCodeCombo.setEnabled(false);
      // Ticking only enables the combo; a new code reaches the model through the combo's own
      // listener. Unticking resets the combo and stores the default index.
      responseServerStringButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent sel)
         {
            if (responseServerStringButton.getSelection())
            {
               setResponseCodeCombo.setEnabled(true);
            }
            else
            {
               setResponseCodeCombo.setEnabled(false);
               // Combo.select sends no selection event, so the combo listener does not run, and
               // the default index is stored explicitly below.
               setResponseCodeCombo.select(REDIRECT_RETURN_CODE_DEFAULT_VAL);
               
               IStructuredSelection sel1 = (IStructuredSelection) redirectSetlistViewer.getSelection();
               if (sel1.getFirstElement() instanceof RedirectSetGUIModel)
               {
                  RedirectSetGUIModel selectedRedirectSet = (RedirectSetGUIModel) sel1.getFirstElement();
                  selectedRedirectSet.setRedirectReturnCode(setResponseCodeCombo.getSelectionIndex());
               }
            }
         }
      });
      
      // Stores the chosen item's index, not its text, as the set's return code.
      // updateRedirectAdditionalStrings selects that same index when the set is loaded again.
      setResponseCodeCombo.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer.getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel.getFirstElement());
               selectedRedirectSet.setRedirectReturnCode(setResponseCodeCombo.getSelectionIndex());
            }
         }
         
      });
      
      Composite cookieComposite = new Composite(stringGroup, SWT.NONE);
      GridLayout cookieGridLayout = new GridLayout(3, false);
      cookieComposite.setLayout(cookieGridLayout);
      cookieComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Cookie row: checkbox, label, and a text field that stays disabled and empty until the
      // checkbox is ticked.
      cookieServerStringButton = new Button(cookieComposite, SWT.CHECK);
      Label setCookieLabel = new Label(cookieComposite, SWT.NONE);
      setCookieLabel.setText("Cookie:                       ");
      setCookieText = new Text(cookieComposite, SWT.BORDER | SWT.SINGLE);
      setCookieText.setText(REDIRECT_PARAMETERS_STRING_DEFAULT_VAL);
      setCookieText.setEditable(true);
      setCookieText.setLayoutData(textFieldGridData);
      setCookieText.setEnabled(false);
      // Only switches the field on and off. The cookie value itself reaches the model through the
      // modify listener below.
      cookieServerStringButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent sel)
         {
            if (cookieServerStringButton.getSelection())
            {
               setCookieText.setEnabled(true);
            }
            else
            {
               setCookieText.setEnabled(false);
               // Clearing the text fires the modify listener, which stores the empty string. An
               // empty cookie is what makes updateRedirectAdditionalStrings show the checkbox
               // unticked.
               setCookieText.setText(REDIRECT_PARAMETERS_STRING_DEFAULT_VAL);
            }
         }

      });

      // Stores the cookie on each change and enforces the 255-character limit, in the same way as
      // the free-text field.
      setCookieText.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               final int MAX_COOKIE_STRING = 255;
               int length = setCookieText.getText().length();
               // Over the limit, the error is shown and the set's stored cookie is put back. That
               // setText fires this listener again with the stored text, and the outer call then
               // stores the reverted text, so the model keeps its earlier cookie.
               if (length > MAX_COOKIE_STRING)
               {
                  setErrorMessage("Maximum cookie length should be 255 characters");
                  setCookieText.setText(selectedRedirectSet.getRedirectSetCookieString());
               }
               if (length < MAX_COOKIE_STRING)
               {
                  setErrorMessage(null);
               }
               selectedRedirectSet.setRedirectSetCookieString(setCookieText.getText());               
            }
         }

      });
   }
   
   /**
    * add buttons on top of the left panel that is used by the list viewer.
    * Buttons are Add (Redirect set) and Remove (Selected redirect set)
    * 
    * @param leftComposite the left panel that will hold all buttons
    */
   private void createTopLeftButtons(Composite leftComposite)
   {
      
      // Two equal columns for Add and Remove. They are added to the main dialog area before the
      // list and editor wrapper, so they appear above it.
      Composite buttonGroup = new Composite(leftComposite, SWT.NONE);
      buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
      GridLayout gridLayout = new GridLayout(2, true);
      buttonGroup.setLayout(gridLayout);
      
      addButton = new Button(buttonGroup, SWT.CENTER | SWT.PUSH);
      addButton.setText("Add");
      addButton.setEnabled(true);
      // Asks the model list for a new set in a free slot and selects it. A null result means no
      // slot is free.
      addButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            
            RedirectSetGUIModel newRedirectSetGuiModel = redirectGuiModelList
                  .addNewSetModelToGuiOnFreeIndex();
            // The refresh comes before the selection, so the new set already has a row in the list
            // widget when setSelection looks for it.
            redirectSetlistViewer.refresh();
            if (newRedirectSetGuiModel == null)
            {
               // The limit shown is Policy.MAX_REDIRECT_STRING_ARRAY. Add then stays disabled
               // until a successful Remove enables it again.
               setErrorMessage("You cannot add more then "
                     + Policy.MAX_REDIRECT_STRING_ARRAY + " Redirection sets");
               addButton.setEnabled(false);
            }
            else
            {
               
               int setIndex = redirectGuiModelList.getIndex(newRedirectSetGuiModel);
               // Selecting the new set loads its values into the right panel and makes it the
               // target of all edits.
               updateListSelectionToSpecificSet(setIndex);
            }
            
         }
         
      });
      removeButton = new Button(buttonGroup, SWT.CENTER | SWT.PUSH);
      removeButton.setText("Remove");
      removeButton.setEnabled(true);
      GridData buttonGridData = new GridData(SWT.CENTER | SWT.PUSH);
      // One GridData with BUTTONS_WIDTH is given to both buttons so they get the same width.
      buttonGridData.widthHint = BUTTONS_WIDTH;
      addButton.setLayoutData(buttonGridData);
      removeButton.setLayoutData(buttonGridData);
      // Removes each selected set that the model list allows to be removed and selects a
      // neighbour. If a removal is refused, the model list's reason is shown.
      removeButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            
            // Iterates over the selection taken before any removal. Later setSelection calls
            // inside the loop do not change what is iterated, and an empty selection removes
            // nothing.
            Iterator iter = sel.iterator();
            while (iter.hasNext())
            {
               RedirectSetGUIModel selectedRedirectSet = (RedirectSetGUIModel) iter
                     .next();
               int setIndex = redirectGuiModelList.getIndex(selectedRedirectSet);
               // The index is read before removal, because after removal the set has no position
               // in the list.
               if (redirectGuiModelList.removeRedirectionSet(selectedRedirectSet, setIndex))
               {
                  // A successful removal frees a slot, so Add, which may have been disabled by a
                  // full list, is enabled again.
                  addButton.setEnabled(true);
                  // Removes only the row from the viewer; the model removal was already done by
                  // removeRedirectionSet.
                  redirectSetlistViewer.remove(selectedRedirectSet);
                  // mark the previous set in the list, or the first set if the first was removed
                  int nextIndex = Math.max(setIndex - 1, 0);
                  // Example: removing the set at index 3 selects index 2, and removing index 0
                  // selects the new first set. When the last remaining set is removed nothing is
                  // selected and the right panel is not reloaded.
                  if (nextIndex < redirectGuiModelList.getRedirectSetGuiModelAsList().size())
                  {
                     updateListSelectionToSpecificSet(nextIndex);
                  }
               }
               else
               {
                  setErrorMessage(redirectGuiModelList.getCannotDeleteErrorMessage());
               }
            }
         }
         
      });
   }

   /**
    * create the 3 url field groups
    * @param rightComposite the panel that will hold all the field
    */
   private void createUrlGroupFields(Composite rightComposite)
   {
      // Group with one labelled text field per destination type: HTTP browsing, HTTP streaming and
      // RTSP streaming.
      Group urlGroup = new Group(rightComposite, SWT.FILL);
      GridLayout urlGridLayout = new GridLayout(1, false);
      
      urlGroup.setLayout(urlGridLayout);
      urlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      urlGroup.setText("Redirect destination URLs");
      GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
      
      Composite browsingComposite = new Composite(urlGroup, SWT.NONE);
      GridLayout browsingGridLayout = new GridLayout(2, false);
      browsingComposite.setLayout(browsingGridLayout);
      browsingComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      Label httpBrowsingLabel = new Label(browsingComposite, SWT.NONE);
      httpBrowsingLabel.setText("HTTP Browsing:         ");
      httpBrowsingText = new Text(browsingComposite, SWT.BORDER | SWT.SINGLE);
      // The space-filled starting text is replaced by the set's URL when the first set is loaded
      // through updateRedirectUrls.
      httpBrowsingText.setText("                                                        ");
      httpBrowsingText.setEditable(true);
      httpBrowsingText.setEnabled(true);
      httpBrowsingText.setLayoutData(textGridData);
      
      // The URL is committed to the model only when the field loses focus, not on every keystroke,
      // so typing does not create half-entered values in the model.
      httpBrowsingText.addFocusListener(new FocusAdapter()
      {

         @Override
         public void focusLost(FocusEvent e)
         {
            
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               // Only an exactly empty field is rejected and restored from the set. A value of
               // spaces is stored, and okPressed checks the format of all URLs.
               if ("" .equals(httpBrowsingText.getText()))
               {
                  setErrorMessage("HTTP URL cannot be empty, setting previous value");
                  httpBrowsingText.setText(selectedRedirectSet.getHttpUrl());
               }
               else
               {
                  selectedRedirectSet.setHttpUrl(httpBrowsingText.getText());
               }
            }
            
         }
         
      });
      // Same pattern as the browsing row: the URL is stored on focus loss, and an empty field is
      // refilled from the set's stored streaming URL.
      Composite streamingComposite = new Composite(urlGroup, SWT.NONE);
      GridLayout streamingGridLayout = new GridLayout(2, false);
      streamingComposite.setLayout(streamingGridLayout);
      streamingComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      Label httpStreamingLabel = new Label(streamingComposite, SWT.NONE);
      httpStreamingLabel.setText("HTTP Streaming:        ");
      httpStreamingText = new Text(streamingComposite, SWT.BORDER | SWT.SINGLE);
      httpStreamingText.setText("                                                        ");
      httpStreamingText.setEditable(true);
      httpStreamingText.setEnabled(true);
      httpStreamingText.setLayoutData(textGridData);
      
      httpStreamingText.addFocusListener(new FocusAdapter()
      {

         @Override
         public void focusLost(FocusEvent e)
         {
            
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               if ("" .equals(httpStreamingText.getText()))
               {
                  setErrorMessage("HTTP Streaming URL cannot be empty, setting previous value");
                  httpStreamingText.setText(selectedRedirectSet.getStreamingURL());
               }
               else
               {
                  selectedRedirectSet.setStreamingURL(httpStreamingText.getText());
               }
            }
            
         }
         
      });
      // Same pattern for the RTSP URL, through getRtspUrl and setRtspUrl.
      Composite rtspComposite = new Composite(urlGroup, SWT.NONE);
      GridLayout rtspGridLayout = new GridLayout(2, false);
      rtspComposite.setLayout(rtspGridLayout);
      rtspComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      Label rtspStreamingLabel = new Label(rtspComposite, SWT.NONE);
      rtspStreamingLabel.setText("RTSP Streaming:        ");
      rtspStreamingText = new Text(rtspComposite, SWT.BORDER | SWT.SINGLE);
      rtspStreamingText.setText("                                                        ");
      rtspStreamingText.setEditable(true);
      rtspStreamingText.setEnabled(true);
      rtspStreamingText.setLayoutData(textGridData);
      
      rtspStreamingText.addFocusListener(new FocusAdapter()
      {

         @Override
         public void focusLost(FocusEvent e)
         {
            
            IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
                  .getSelection());
            if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
            {
               RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel
                     .getFirstElement());
               
               if ("" .equals(rtspStreamingText.getText()))
               {
                  setErrorMessage("RTSP Streaming URL cannot be empty, setting previous value");
                  rtspStreamingText.setText(selectedRedirectSet.getRtspUrl());
               }
               else
               {
                  selectedRedirectSet.setRtspUrl(rtspStreamingText.getText());
               }
            }
            
         }
         
      });
   }

   /**
    * marks the list with the item located in the index
    * 
    * @param setIndex  a location to be marked
    */
   private void updateListSelectionToSpecificSet(int setIndex)
   {
      // Assumes the model list has an entry at setIndex; a negative or too large index makes the
      // list get throw instead of clearing the selection.
      RedirectSetGUIModel setToBeSelected =
    redirectGuiModelList.getRedirectSetGuiModelAsList().get(setIndex);
      // Selecting through the viewer fires selectionChanged, which reloads the right panel for
      // this set.
      IStructuredSelection sel = new StructuredSelection(setToBeSelected);
      redirectSetlistViewer.setSelection(sel);
   }

   /**
    * update the additional redirect responses that was selected on the selected set
    * 
    * @param selectedRedirectSet the set that was selected
    */
   private void updateRedirectAdditionalStrings(RedirectSetGUIModel selectedRedirectSet)
   {
      // Loads the response code and cookie options. Each checkbox is derived from the stored
      // value, because the model keeps no separate flag for these options.
      int redirectReturnCode = selectedRedirectSet.getRedirectReturnCode();
      
      setResponseCodeCombo.select(redirectReturnCode);
      // Example: a stored index of 0 differs from the default 1, so the checkbox is ticked and the
      // combo enabled. A stored 1 shows the option as off.
      if (redirectReturnCode != REDIRECT_RETURN_CODE_DEFAULT_VAL)
      {
         responseServerStringButton.setSelection(true);
         setResponseCodeCombo.setEnabled(true);
      }
      else
      {
         responseServerStringButton.setSelection(false);
         setResponseCodeCombo.setEnabled(false);
      }
      
      // update cookie
      String redirectSetCookieString = selectedRedirectSet.getRedirectSetCookieString();
      // setText fires the cookie modify listener, which writes this same string back into the
      // selected set.
      setCookieText.setText(redirectSetCookieString);
      // A non-empty cookie means the option is on. An empty one unticks and disables the field.
      if (redirectSetCookieString.compareTo("") != 0)
      {
         cookieServerStringButton.setSelection(true);
         setCookieText.setEnabled(true);
      }
      else
      {
         cookieServerStringButton.setSelection(false);
         setCookieText.setEnabled(false);
      }
      
   }
   
   /**
    * update the transaction parameters / check boxes
    * 
    * @param selectedRedirectSet selected RedirectSet
    */
   private void updateRedirectParameters(RedirectSetGUIModel selectedRedirectSet)
   {
      // Copies each stored flag into its checkbox. The checkbox listeners do not fire, because
      // setSelection in code sends no selection event.
      redirectReasonButton.setSelection(selectedRedirectSet.isRedirectReason());
      serviceIDParameterButton.setSelection(selectedRedirectSet.isServiceIDParam());
      subscriberIDParameterButton.setSelection(selectedRedirectSet.isSubscriberIDParam());
      distinctNumberParameterButton.setSelection(selectedRedirectSet.isPpcNumParam());
      timeStampParameterButton.setSelection(selectedRedirectSet.isTimeStampParam());
      referrerParameterButton.setSelection(selectedRedirectSet.isReferrerParam());
      originalCookieParameterButton.setSelection(selectedRedirectSet.isCookieParam());
      originalHostParameterButton.setSelection(selectedRedirectSet.isOriginalHostParam());
      originalUrlParameterButton.setSelection(selectedRedirectSet.isOriginalUrlParam());
      originalParametersParameterButton.setSelection(selectedRedirectSet
            .isOriginalParametersParam());
      originalPortParameterButton.setSelection(selectedRedirectSet.isOriginalPortParam());
      String redirectSetFixedString = selectedRedirectSet.getRedirectSetFixedString();
      // setText fires the free-text modify listener, which writes the same string back to the set
      // and may set or clear the error message. updateRightSidePAnel clears the message
      // afterwards.
      fixedStringText.setText(redirectSetFixedString);
      fixedServerStringButton.setSelection(selectedRedirectSet.isFixStringParam());
      fixedStringText.setEnabled(selectedRedirectSet.isFixStringParam());
      encryptSubsIdParameterButton.setSelection(selectedRedirectSet.isEncryptSubsIdParam());
      // The encryption checkbox is enabled according to the subscriber ID flag, not its own flag,
      // which keeps the rule that encryption depends on the subscriber ID parameter.
      encryptSubsIdParameterButton.setEnabled(selectedRedirectSet.isSubscriberIDParam());      
      String redirectSetEncryptKeyString = selectedRedirectSet.getRedirectSetEncryptKeyString();
      // Filling the key fires the key modify listener, so the hexadecimal check runs on the loaded
      // key as well.
      subsIdEncryptKeyText.setText(redirectSetEncryptKeyString);
      subsIdEncryptKeyText.setEnabled(selectedRedirectSet.isEncryptSubsIdParam());
   }
   
   /**
    * update the display field - Redirection set name
    * @param selectedRedirectSet the seleted redirectSet name
    */
   private void updateRedirectSetName(RedirectSetGUIModel selectedRedirectSet)
   {
      String setName = selectedRedirectSet.getSetName();
      // setText fires the name modify listener. For a valid, unique stored name it rewrites the
      // same name, enables OK once the button exists, and refreshes the list.
      setNameTextField.setText(setName);
      // Sets the model list refuses to rename get a read-only name field, but their names are
      // still shown.
      if (redirectGuiModelList.canSetBeRenamed(selectedRedirectSet))
      {
         setNameTextField.setEditable(true);
      }
      else
      {
         setNameTextField.setEditable(false);
      }
   }
   
   /**
    * update the 3 url fields
    * @param selectedRedirectSet
    */
   private void updateRedirectUrls(RedirectSetGUIModel selectedRedirectSet)
   {
      // update URL
      String httpUrl = selectedRedirectSet.getHttpUrl();
      // Each setText here replaces the field's content, while the URL listeners store values only
      // on focus loss.
      httpBrowsingText.setText(httpUrl);
      String streamingURL = selectedRedirectSet.getStreamingURL();
      httpStreamingText.setText(streamingURL);
      String rtspUrl = selectedRedirectSet.getRtspUrl();
      rtspStreamingText.setText(rtspUrl);
   }
   /**
    * creating the presentation of the dialog
    */
   @Override
   protected Control createContents(Composite parent)
   {
      // super.createContents builds the shell contents, including the title area, dialog area and
      // button bar. Title and message can be set only after that.
      Control contents = super.createContents(parent);
      getShell().setText("Redirect Set Settings");
      setTitle("Create and edit Redirect sets");
      // The \r\n line break splits the message over two lines in the title area.
      setMessage("Transaction of specific protocols can be blocked by rules and redirected to a " +
                 "predefined URL.\r\nSpecify Redirection set URLs and parameters to be used in" +
                 " rules to redirect blocked transactions");
      return contents;
   }
  
   @Override
   protected Control createDialogArea(Composite parent)
   {
      // The composite from the superclass already has a layout, so the top buttons and the
      // list/editor wrapper are placed one below the other in it.
      Composite mainComposite = (Composite) super.createDialogArea(parent);
      // The buttons are created first so they sit above the list. The wrapper creation then
      // selects the first set and loads it.
      createTopLeftButtons(mainComposite);
      createLeftAndRightComposite(mainComposite);
      return mainComposite;
   }
   
   /**
    * if the user pressed ok, need to verify that all redrection's set are ne and 
    * copy the model to the policy
    */
   @Override
   protected void okPressed()
   {
      // Runs the checks over all sets in a fixed order and stops at the first failure, leaving the
      // dialog open with the error shown. The policy is written only after every check passes.
      logcat.debug("Ok pressed");
      
      try
      {
         // Checks the encryption key of every set. The key listener checks only while typing and
         // still stores invalid keys, so this is where an invalid key stops the dialog.
         redirectGuiModelList.verifySubsEncrptKeyFormatOfAllSets();
      }
      catch (IllegalArgumentException e)
      {
         setErrorMessage(e.getLocalizedMessage());
         return;
      }
      
      try
      {
         // A set with a malformed URL stops the dialog here, and the exception's message becomes
         // the title-area error.
         redirectGuiModelList.verifyUrlFormatOfAllSets();
      }
      catch (MalformedURLException e)
      {
         setErrorMessage(e.getLocalizedMessage());
         return;
      }  
      // The result of the name check is not tested here, so it does not decide whether the dialog
      // closes.
      redirectGuiModelList.verifySetNames();
      // A false return keeps the dialog open without a new message from this method. Only success
      // reaches super.okPressed.
      if (!redirectGuiModelList.copyGuiModelToPolicyModel())
      {
         return;
      }
      // Closes the dialog with the OK return code.
      super.okPressed();
   }
   
   
   /**
    * update the right side panel (parameters etc) for that selected redirectSet
    */
   protected void updateRightSidePAnel()
   {
      // Reloads every right-panel field from the selected set. An empty selection leaves the
      // widgets as they are.
      IStructuredSelection sel = ((IStructuredSelection) redirectSetlistViewer
            .getSelection());
      if ((sel.getFirstElement() instanceof RedirectSetGUIModel))
      {
         RedirectSetGUIModel selectedRedirectSet = ((RedirectSetGUIModel) sel.getFirstElement());
         logcat.debug("update the right side panel with the biew of "
               + selectedRedirectSet.getSetName());
         
         // The order matters for the final message: several of these loads fire modify listeners
         // that can set an error message.
         updateRedirectSetName(selectedRedirectSet);
         
         // update URL
         updateRedirectUrls(selectedRedirectSet);

         // other additional strings
         updateRedirectAdditionalStrings(selectedRedirectSet);

         // update parameters
         updateRedirectParameters(selectedRedirectSet);
         // Cleared last, so messages raised by listeners while the fields were being refilled, or
         // left over from the previously selected set, do not stay on screen.
         setErrorMessage(null);
      }
   }
}
