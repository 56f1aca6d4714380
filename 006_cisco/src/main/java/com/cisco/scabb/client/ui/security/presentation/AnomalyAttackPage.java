/*
 * Base class for the anomaly wizard pages: dialogChanged hands the page to the owning
 * AnomalyAttacksWizard, which re-checks every page, and updateStatus completes the page only when
 * the message is null.
 */
package com.cisco.scabb.client.ui.security.presentation;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class AnomalyAttackPage extends WizardPage
{
   protected AnomalyAttackPage(String pageName)
   {
      super(pageName);
   }

   public void createControl(Composite parent)
   {
      // does nothing 
   }

   protected void dialogChanged()
   {
      ((AnomalyAttacksWizard) getWizard()).dialogChanged(this);
   }

   protected void checkAndSetStatus()
   {
      // does nothing 
   }

   protected void updateStatus(String message)
   {
      setErrorMessage(message);
      setPageComplete(message == null);
   }

}
