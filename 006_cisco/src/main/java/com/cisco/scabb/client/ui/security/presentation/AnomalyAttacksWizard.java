package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Multi-page wizard for creating or editing anomaly detectors.
 */
public class AnomalyAttacksWizard extends Wizard
{
   /**
    * user's selection on wizard completion 
    */
   boolean setSucceeded = false;

   /**
    * logging 
    */
   private static Category logcat = Category.getInstance(AnomalyAttacksWizard.class);

   /**
    * Values for wizardType: create adds the chooser page, multiple edit omits the parameters page.
    */
   public static final int WIZARD_TYPE_CREATE = 0;
   public static final int WIZARD_TYPE_EDIT = 1;
   public static final int WIZARD_TYPE_MULTIPLE_EDIT = 2;
   DetectorItem detectorItem;
   Detector detector = null;
   private AnomalyBasedAttackCreateDetectorPage detectorPage;
   private AnomalyBasedAttackChooserPage attackPage;
   private AnomalyAttackParametersSettingPage parameterPage;
   private AnomalyAttackActionsSettingsPage actionPage;

   int wizardType;//0-create  1-edit  2-multiple edit

   AttackType wizardAttackType;
   AdapterFactory factory;
   EditingDomain editingDomain;

   //=========================================================================
   // PUBLIC Constructors
   //=========================================================================

   /**
    * Creates the wizard; a non-null detector adds the detector page.
    */
   public AnomalyAttacksWizard(AdapterFactory factory, EditingDomain editingDomain, Detector detector,
         DetectorItem detectorItem, int wizardType)
   {
      this.detector = detector;
      this.detectorItem = detectorItem;
      this.wizardType = wizardType;;
      this.factory = factory;
      this.editingDomain = editingDomain;
   }

   /**
    * Creates the wizard without a detector page.
    */
   public AnomalyAttacksWizard(DetectorItem detectorItem, int wizardType)
   {
      this(null, null, null, detectorItem, wizardType);
   }

   //=========================================================================
   // Wizard override
   //=========================================================================
   /**
    * Adding the pages to the wizard.
    * 
    * @see org.eclipse.jface.wizard.Wizard#addPages()
    */
   public void addPages()
   {
      // The detector page is added first and only when a detector was given.
      if (detector != null)
      {
         detectorPage = new AnomalyBasedAttackCreateDetectorPage(detector, factory, editingDomain);
         addPage(detectorPage);
      }
      if (wizardType == WIZARD_TYPE_CREATE)
      {
         attackPage = new AnomalyBasedAttackChooserPage(detectorItem);
         addPage(attackPage);
         setWindowTitle("Anomaly Detector Creation Wizard");
      }
      else
      {
         setWindowTitle("Anomaly Detector Wizard");
      }

      // Thresholds are per detector, so they are not offered when several detectors are edited at
      // once.
      if (wizardType != WIZARD_TYPE_MULTIPLE_EDIT)
      {
         parameterPage = new AnomalyAttackParametersSettingPage(detectorItem);
         addPage(parameterPage);
      }
      actionPage = new AnomalyAttackActionsSettingsPage(detectorItem);
      addPage(actionPage);
   }

   /**
    * This method is called when 'Finish' button is pressed in
    * the wizard; it records that the settings succeeded.
    */
   public boolean performFinish()
   {
      // Finish only records success; the pages have already written to the model while the user
      // was editing.
      setSucceeded = true;
      return true;
   }

   /**
    * This method return status of wizard completion (true settings succeeded, false otherwise)
    */
   public boolean isSetSucceeded()
   {
      return setSucceeded;
   }

   /**
    * perform modal UI data validation
    * 
    * @param eObject model object to validate
    * @return null for success or relevant error message
    */
   public static String getWizardValidationErrorString(EObject eObject)
   {
      // The container is validated as a whole, so rules spanning sibling items are checked too.
      // This requires eObject to have a container.
      EObject root = eObject.eContainer();

      Diagnostic diagnostic = Diagnostician.INSTANCE.validate(root);
      // Warnings block the page just like errors, and only diagnostics whose data includes this
      // object are reported.
      if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING)
      {
         logcat.debug(diagnostic.getMessage());
         for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();)
         {
            Diagnostic obj = (Diagnostic) i.next();
            List data = obj.getData();
            if (data.contains(eObject))
            {
               return obj.getMessage();
            }
         }
      }

      // Null means the object passed, or no child diagnostic mentions it.
      return null;
   }

   /**
    * dialogueChange - used to validate dialogue choices.
    * 
    * @param page currently active page (should actually be - currently revealed, but for simplicity 
    *             assume that it is the same as the recently changed page).
    */
   public void dialogChanged(WizardPage page)
   {

      // Pages not added to this wizard are null and get skipped. This local array is rebuilt on
      // every call, so the swap below does not persist.
      AnomalyAttackPage[] pages =
         { detectorPage, attackPage, actionPage, parameterPage };
      int size = pages.length;

      for (int i = 0; i < size; i++)
      {
         AnomalyAttackPage wizardPage = pages[i];
         // Swaps the changed page into the last slot so its checkAndSetStatus runs last. For
         // example, if attackPage changed, the order becomes detector, parameter, action, attack.
         if (wizardPage == page && i != size - 1)
         {
            // check current page last, so its status is the one that remains set
            wizardPage = pages[size - 1];
            pages[size - 1] = pages[i];
         }
         if (wizardPage != null)
         {
            wizardPage.checkAndSetStatus();
         }
      }

   }

}
