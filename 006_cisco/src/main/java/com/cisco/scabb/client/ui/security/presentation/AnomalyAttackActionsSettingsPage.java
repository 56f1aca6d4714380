/*
 * Builds the wizard page that sets a detector item's Block, Alert and Notify Subscriber actions.
 * Each action can follow the default detector's setting, be enabled or be disabled. Each radio
 * button writes its ActionType straight into the shared DetectorItem and then calls dialogChanged.
 * That hands the page to the wizard, which re-runs checkAndSetStatus on every page. createControl
 * must run first: it builds the buttons, copies the item's current values into them with
 * initFromDetector, and validates once before passing the container to setControl. With no
 * free-text input, this page's check is only the model validation.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.ActionType;
import com.cisco.scabb.client.ui.security.DetectorItem;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AnomalyAttackActionsSettingsPage extends AnomalyAttackPage
{
   private static final String COMMA_DELIMITER = ",";
   /**
    * logging
    */
   private static Category logcat = Category.getInstance(AnomalyAttackActionsSettingsPage.class);

   /**
    * reference to modal UI object 
    */
   DetectorItem detectorItem;
   /**
    * Three radio buttons per action group; SWT makes radio buttons with the same parent Group
    * mutually exclusive, so each trio holds at most one choice.
    */
   Button blockUseDefaultButton;
   Button blockEnableButton;
   Button blockDisableButton;
   Button alertUseDefaultButton;
   Button alertEnableButton;
   Button alertDisableButton;;
   Button notifySubscriberUseDefaultButton;
   Button notifySubscriberEnableButton;
   Button notifySubscriberDisableButton;

   /**
    * Constructor for AnomalyAttackActionsSettingsPage.
    * 
    * @param detectorItem the detector item edited by this page
    */
   public AnomalyAttackActionsSettingsPage(DetectorItem detectorItem)
   {
      super("wizardPage");
      setTitle("Anomaly Detection Action Settings");
      setDescription("Choose the actions to perform upon detecting malicious attack");
      this.detectorItem = detectorItem;
   }

   /**
    * Re-validates whenever the page becomes visible, so its error message and completeness reflect
    * edits made to the shared item on other pages.
    */
   public void setVisible(boolean visible)
   {
      super.setVisible(visible);

      // refresh validation stuff
      if (visible)
      {
         dialogChanged();
      }
   }

   /**
    * @see IDialogPage#createControl(Composite)
    */
   public void createControl(Composite parent)
   {
      Composite container = new Composite(parent, SWT.NULL);
      GridLayout layout = new GridLayout();
      container.setLayout(layout);
      // Setting numColumns after setLayout still works because the same GridLayout object is read
      // when the layout is computed.
      layout.numColumns = 1;
      layout.verticalSpacing = 9;
      GridData gd;

      Group blockGroup = new Group(container, SWT.NONE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      blockGroup.setLayoutData(gd);
      blockGroup.setText("Block");
      layout = new GridLayout();
      blockGroup.setLayout(layout);
      // Three columns give each group a caption row followed by one row of three radio buttons.
      layout.numColumns = 3;
      layout.verticalSpacing = 10;

      Label label = new Label(blockGroup, SWT.WRAP);
      label.setText("Block malicious traffic");
      // These two empty labels fill the second and third columns after the caption, pushing the
      // radio buttons onto a new row; without them the first button would sit beside the caption.
      label = new Label(blockGroup, SWT.NULL);
      label = new Label(blockGroup, SWT.NULL);

      blockUseDefaultButton = new Button(blockGroup, SWT.RADIO);
      blockUseDefaultButton.setText("Use the Default Detector's settings");
      // Every button starts cleared; initFromDetector later selects the one matching the item.
      blockUseDefaultButton.setSelection(false);
      // Selecting a radio writes the matching ActionType into the item and revalidates; default
      // selection is ignored.
      blockUseDefaultButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setBlockAttack(ActionType.USE_DEFAULT_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });
      blockEnableButton = new Button(blockGroup, SWT.RADIO);
      blockEnableButton.setText("Enable");
      blockEnableButton.setSelection(false);
      blockEnableButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setBlockAttack(ActionType.ENABLE_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });
      blockDisableButton = new Button(blockGroup, SWT.RADIO);
      blockDisableButton.setText("Disable");
      blockDisableButton.setSelection(false);
      blockDisableButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setBlockAttack(ActionType.DISABLE_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });

      Group alertGroup = new Group(container, SWT.NONE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      alertGroup.setLayoutData(gd);
      alertGroup.setText("Alert");
      layout = new GridLayout();
      alertGroup.setLayout(layout);
      layout.numColumns = 3;
      layout.verticalSpacing = 10;

      label = new Label(alertGroup, SWT.WRAP);
      label.setText("Generate an SNMP trap");
      label = new Label(alertGroup, SWT.NULL);
      label = new Label(alertGroup, SWT.NULL);

      alertUseDefaultButton = new Button(alertGroup, SWT.RADIO);
      alertUseDefaultButton.setText("Use the Default Detector's settings");
      alertUseDefaultButton.setSelection(false);
      alertUseDefaultButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            // Alert choices are stored with setAllertUser and read back with getAllertUser in
            // initFromDetector.
            detectorItem.setAllertUser(ActionType.USE_DEFAULT_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });
      alertEnableButton = new Button(alertGroup, SWT.RADIO);
      alertEnableButton.setText("Enable");
      alertEnableButton.setSelection(false);
      alertEnableButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setAllertUser(ActionType.ENABLE_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });
      alertDisableButton = new Button(alertGroup, SWT.RADIO);
      alertDisableButton.setText("Disable");
      alertDisableButton.setSelection(false);
      alertDisableButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setAllertUser(ActionType.DISABLE_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });

      Group notifySubscriberGroup = new Group(container, SWT.NONE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      notifySubscriberGroup.setLayoutData(gd);
      notifySubscriberGroup.setText("Notify Subscriber");
      layout = new GridLayout();
      notifySubscriberGroup.setLayout(layout);
      layout.numColumns = 3;
      layout.verticalSpacing = 10;

      label = new Label(notifySubscriberGroup, SWT.WRAP);
      label.setText("Notify the subscriber through browser redirect");
      label = new Label(notifySubscriberGroup, SWT.NULL);
      label = new Label(notifySubscriberGroup, SWT.NULL);

      notifySubscriberUseDefaultButton = new Button(notifySubscriberGroup, SWT.RADIO);
      notifySubscriberUseDefaultButton.setText("Use the Default Detector's settings");
      notifySubscriberUseDefaultButton.setSelection(false);
      notifySubscriberUseDefaultButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setNotifySubscriber(ActionType.USE_DEFAULT_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });
      notifySubscriberEnableButton = new Button(notifySubscriberGroup, SWT.RADIO);
      notifySubscriberEnableButton.setText("Enable");
      notifySubscriberEnableButton.setSelection(false);
      notifySubscriberEnableButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setNotifySubscriber(ActionType.ENABLE_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });
      notifySubscriberDisableButton = new Button(notifySubscriberGroup, SWT.RADIO);
      notifySubscriberDisableButton.setText("Disable");
      notifySubscriberDisableButton.setSelection(false);
      notifySubscriberDisableButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            detectorItem.setNotifySubscriber(ActionType.DISABLE_LITERAL);
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });

      // Buttons must exist before initFromDetector selects them. The first validation runs before
      // setControl, so the page's error message and completeness are already set when the control
      // is registered.
      initFromDetector();
      dialogChanged();
      setControl(container);
   }

   /**
    * Copies the item's three ActionType values into the radio groups, mapping getValue 0 to use
    * default, 1 to enable and 2 to disable. Any other value leaves that whole trio unselected,
    * since every button starts cleared. SWT's setSelection does not fire selection events, so this
    * neither writes back to the item nor triggers validation.
    */
   private void initFromDetector()
   {
      // action values: 0 - use default, 1 - enable, 2 - disable
      ActionType act = detectorItem.getAllertUser();
      // For example, an alert value of 2 selects alertDisableButton and leaves the other two alert
      // buttons cleared.
      switch (act.getValue())
      {
      case 0:
         alertUseDefaultButton.setSelection(true);
         break;
      case 1:
         alertEnableButton.setSelection(true);
         break;
      case 2:
         alertDisableButton.setSelection(true);
         break;
      default:
         break;
      }

      act = detectorItem.getNotifySubscriber();
      switch (act.getValue())
      {
      case 0:
         notifySubscriberUseDefaultButton.setSelection(true);
         break;
      case 1:
         notifySubscriberEnableButton.setSelection(true);
         break;
      case 2:
         notifySubscriberDisableButton.setSelection(true);
         break;
      default:
         break;
      }

      act = detectorItem.getBlockAttack();
      switch (act.getValue())
      {
      case 0:
         blockUseDefaultButton.setSelection(true);
         break;
      case 1:
         blockEnableButton.setSelection(true);
         break;
      case 2:
         blockDisableButton.setSelection(true);
         break;
      default:
         break;
      }
   }

   /**
    * Called by the wizard for every page on each change. It shows the first model-validation
    * message that names this item, or clears the error and completes the page when there is none.
    */
   protected void checkAndSetStatus()
   {
      updateStatus(AnomalyAttacksWizard.getWizardValidationErrorString(detectorItem));
   }
}
