/*
 * Builds the wizard page for a detector item's detection thresholds: open flow rate, suspected
 * flow rate and suspected flow ratio, or a checkbox to use the default detector's values. Every
 * edit goes through dialogChanged, which first parses and range-checks the three fields with
 * setParameters and writes valid ones into the shared DetectorItem. Only when all three pass is
 * the wizard told, and it then revalidates all pages. A parse or range failure sets this page's
 * error message and stops. With the checkbox on, the fields are disabled and nothing is parsed or
 * written.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.DetectorItem;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AnomalyAttackParametersSettingPage extends AnomalyAttackPage
{

   /**
    * Bounds are inclusive: 50 and 10000000 are accepted, 49 and 10000001 are rejected.
    */
   private static final int MIN_OPEN_FLOWS = 50;
   private static final int MAX_OPEN_FLOWS = 10000000;

   private static final int MIN_SUSPECTED_FLOWS = 50;
   private static final int MAX_SUSPECTED_FLOWS = 10000000;

   /**
    * The ratio is a percentage from 0 to 100 inclusive; it is parsed as a short, so text beyond
    * the short range fails parsing and gets the same range message.
    */
   private static final int MIN_SUSPECTED_RATIO = 0;
   private static final int MAX_SUSPECTED_RATIO = 100;
   /**
    * logging
    */
   private static Category logcat = Category.getInstance(AnomalyAttackActionsSettingsPage.class);

   /**
    * reference to model UI object 
    */
   DetectorItem detectorItem;
   /**
    * Mirrors the item's useDefaultDetectionParams; it stays null until createControl runs, which
    * setParameters checks before touching any control.
    */
   Button useDefaultDetectionParameters;
   Text openFlowRateText;
   Text suspectedFlowRateText;
   Text suspectedFlowRatioText;

   /**
    * Constructor for AnomalyAttackParametersSettingPage.
    * 
    * @param detectorItem the detector item edited by this page
    */
   public AnomalyAttackParametersSettingPage(DetectorItem detectorItem)
   {
      super("wizardPage");
      setTitle("Anomaly Detection Thresholds");
      setDescription("Define attack detection thresholds, or use the Default Detector's values");
      this.detectorItem = detectorItem;
   }

   /**
    * @see IDialogPage#createControl(Composite)
    */
   public void createControl(Composite parent)
   {
      Composite container = new Composite(parent, SWT.NULL);
      GridLayout layout = new GridLayout();
      container.setLayout(layout);
      layout.numColumns = 1;
      layout.verticalSpacing = 9;
      GridData gd;

      Group thresholdGroup = new Group(container, SWT.NONE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      thresholdGroup.setLayoutData(gd);
      thresholdGroup.setText("Malicious Traffic Detection Thresholds");
      layout = new GridLayout();
      thresholdGroup.setLayout(layout);
      layout.numColumns = 1;

      useDefaultDetectionParameters = new Button(thresholdGroup, SWT.CHECK);
      useDefaultDetectionParameters.setText("Use the Default Detector's settings");
      useDefaultDetectionParameters.setSelection(false);
      useDefaultDetectionParameters.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e)
         {
            // Reads the state after the toggle and stores it in the item. The three fields are
            // enabled only when the item's own thresholds apply, so they cannot be edited while
            // setParameters ignores them.
            if (useDefaultDetectionParameters.getSelection())
            {
               detectorItem.setUseDefaultDetectionParams(true);
               openFlowRateText.setEnabled(false);
               suspectedFlowRateText.setEnabled(false);
               suspectedFlowRatioText.setEnabled(false);
            }
            else
            {
               detectorItem.setUseDefaultDetectionParams(false);
               openFlowRateText.setEnabled(true);
               suspectedFlowRateText.setEnabled(true);
               suspectedFlowRatioText.setEnabled(true);
            }
            dialogChanged();
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {
         }

      });

      // Empty label used as a spacer row in the single-column group.
      Label label = new Label(thresholdGroup, SWT.NULL);

      label = new Label(thresholdGroup, SWT.WRAP);
      label.setText("An anomaly will be detected once flow rate exceeds this threshold.");

      Canvas openFlowCanvas = new Canvas(thresholdGroup, SWT.NULL);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      openFlowCanvas.setLayoutData(gd);
      layout = new GridLayout();
      openFlowCanvas.setLayout(layout);
      layout.numColumns = 2;

      label = new Label(openFlowCanvas, SWT.WRAP);
      label.setText("Flow Open Rate (flows/sec)");
      // This GridData goes to the text field created next, not to the label, so the field
      // stretches across the second column.
      gd = new GridData(GridData.FILL_HORIZONTAL);

      openFlowRateText = new Text(openFlowCanvas, SWT.SINGLE | SWT.BORDER);
      openFlowRateText.setEnabled(true);
      // Set before the modify listener is attached, so this does not trigger validation.
      openFlowRateText.setText("");
      openFlowRateText.setLayoutData(gd);
      // Every keystroke revalidates; an invalid value leaves that field's model value unchanged
      // and keeps the error shown until corrected.
      openFlowRateText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e)
         {
            dialogChanged();
         }
      });

      label = new Label(thresholdGroup, SWT.NULL);

      label = new Label(thresholdGroup, SWT.WRAP);
      label.setText("An anomaly will be detected once suspected flow rate exceeds threshold AND ");
      label = new Label(thresholdGroup, SWT.WRAP);
      label.setText("suspected flows ratio exceeds threshold.");

      Canvas suspectedFlowCanvas = new Canvas(thresholdGroup, SWT.NULL);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      suspectedFlowCanvas.setLayoutData(gd);
      layout = new GridLayout();
      suspectedFlowCanvas.setLayout(layout);
      layout.numColumns = 2;

      label = new Label(suspectedFlowCanvas, SWT.WRAP);
      label.setText("Suspected Flows Rate (flows/sec)");
      gd = new GridData(GridData.FILL_HORIZONTAL);

      suspectedFlowRateText = new Text(suspectedFlowCanvas, SWT.SINGLE | SWT.BORDER);
      suspectedFlowRateText.setEnabled(true);
      suspectedFlowRateText.setText("");
      suspectedFlowRateText.setLayoutData(gd);
      suspectedFlowRateText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e)
         {
            dialogChanged();
         }
      });

      label = new Label(suspectedFlowCanvas, SWT.WRAP);
      label.setText("Ratio of Suspected Flow Rate (%)");
      gd = new GridData(GridData.FILL_HORIZONTAL);

      suspectedFlowRatioText = new Text(suspectedFlowCanvas, SWT.SINGLE | SWT.BORDER);
      suspectedFlowRatioText.setEnabled(true);
      suspectedFlowRatioText.setText("");
      suspectedFlowRatioText.setLayoutData(gd);
      suspectedFlowRatioText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e)
         {
            dialogChanged();
         }
      });

      // Text.setText sends modify events, so filling the fields already runs dialogChanged once
      // per field. While later fields are still empty, those runs stop on a parse error. The
      // explicit call afterwards leaves the status matching the full set of values.
      initFromDetector();
      dialogChanged();
      setControl(container);

   }

   /**
    * set initial values 
    */
   private void initFromDetector()
   {
      // The checkbox is set before the texts, so when defaults are in use the modify events raised
      // by setText skip parsing.
      boolean useDefaultDetectionParams = detectorItem.isUseDefaultDetectionParams();
      useDefaultDetectionParameters.setSelection(useDefaultDetectionParams);
      // If a stored value lies outside this page's bounds, the page opens showing the error for
      // that field.
      openFlowRateText.setText(Long.toString(detectorItem.getSessionRate()));
      suspectedFlowRateText.setText(Long.toString(detectorItem.getSuspectedSessionRate()));
      suspectedFlowRatioText.setText(Long.toString(detectorItem.getSuspectedSessionRatio()));
      openFlowRateText.setEnabled(!useDefaultDetectionParams);
      suspectedFlowRateText.setEnabled(!useDefaultDetectionParams);
      suspectedFlowRatioText.setEnabled(!useDefaultDetectionParams);
   }

   /**
    * Set parameters in model UI object from dialog user input
    * @throws NumberFormatException if some parameter is invalid
    */
   protected void setParameters() throws NumberFormatException
   {
      // Returns without doing anything when called before createControl has built the controls.
      if (useDefaultDetectionParameters == null)
         return;

      // With defaults in use nothing is parsed or written, so leftover invalid text in the
      // disabled fields never blocks the page.
      if (!useDefaultDetectionParameters.getSelection())
      {
         // validate open session rate
         String aux = getOpenFlowRate();
         // Fields are checked in the order open rate, suspected rate, ratio, and each valid one is
         // written before the next is parsed. Example: open rate 100 and suspected rate 20 store
         // 100, then 20 < 50 fails with the suspected-rate message.
         try
         {
            long l = Long.parseLong(aux);
            if ((l < MIN_OPEN_FLOWS) || (l > MAX_OPEN_FLOWS))
            {
               // An out-of-range value raises the same exception as unparsable or empty text, so
               // both reach one catch and one message.
               throw new NumberFormatException();
            }
            detectorItem.setSessionRate(l);
         }
         catch (NumberFormatException e)
         {
            updateStatus("Open flow rate must be a number between " + MIN_OPEN_FLOWS + " and " + MAX_OPEN_FLOWS);
            // Rethrown after setting the status so callers stop before model validation can
            // overwrite this message.
            throw e;
         }

         // validate suspected sessions rate
         aux = getSuspectedFlowRate();
         try
         {
            long l = Long.parseLong(aux);
            if ((l < MIN_SUSPECTED_FLOWS) || (l > MAX_SUSPECTED_FLOWS))
            {
               throw new NumberFormatException();
            }
            detectorItem.setSuspectedSessionRate(l);
         }
         catch (NumberFormatException e)
         {
            updateStatus("Suspected flow rate must be a number between " + MIN_SUSPECTED_FLOWS + " and "
                  + MAX_SUSPECTED_FLOWS);
            throw e;
         }

         // validate suspected sessions ratio
         aux = getSuspectedFlowRatio();
         try
         {
            // Example: 150 parses but exceeds 100, and 70000 fails inside parseShort; both give
            // the ratio message.
            short s = Short.parseShort(aux);
            if ((s < MIN_SUSPECTED_RATIO) || (s > MAX_SUSPECTED_RATIO))
            {
               throw new NumberFormatException();
            }
            detectorItem.setSuspectedSessionRatio(s);
         }
         catch (NumberFormatException e)
         {
            updateStatus("Suspected flow ratio must be a number between " + MIN_SUSPECTED_RATIO + " and "
                  + MAX_SUSPECTED_RATIO);
            throw e;
         }
      }
   }

   /**
    * check data in dialog; called if user modifies his input 
    */
   protected void checkAndSetStatus()
   {
      // push the edited values to the model before validating it
      try
      {
         // Pushes the typed values into the item first, so the model validation sees what the user
         // entered.
         setParameters();
      }
      catch (NumberFormatException e)
      {
         // error status already set by setParameters
         return;
      }
      // Model validation of the item's container; a null result clears the error and completes the
      // page.
      updateStatus(AnomalyAttacksWizard.getWizardValidationErrorString(detectorItem));
   }

   /**
    * @return open flow rate string (as returned by getText())
    */
   public String getOpenFlowRate()
   {
      // Trimmed, so surrounding spaces do not cause a parse failure.
      return openFlowRateText.getText().trim();
   }

   /**
    * @return suspected flow rate as string (as returned by getText())
    */
   public String getSuspectedFlowRate()
   {
      return suspectedFlowRateText.getText().trim();
   }

   /**
    * @return suspected flow ratio as string (as returned by getText())
    */
   public String getSuspectedFlowRatio()
   {
      return suspectedFlowRatioText.getText().trim();
   }

   /**
    * @see AnomalyAttackPage#dialogChanged()
    */
   protected void dialogChanged()
   {
      // Parses before notifying the wizard; on failure the wizard is not told, so the other pages
      // keep their status and this page keeps the field error.
      try
      {
         setParameters();
      }
      catch (NumberFormatException e)
      {
         // error status already set by setParameters
         return;
      }
      // The wizard then calls checkAndSetStatus on each page, which runs setParameters again here
      // before the model validation.
      super.dialogChanged();
   }

}
