/*
 * Provides a preference page with one checkbox that turns the asymmetric routing flavor mode on or
 * off. On OK the choice is pushed to the policy layer before it is stored, and the loaded policies
 * are revalidated under the new mode. If any step throws, the mode is reset from the stored value
 * and the page stays open.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.PolicyAPI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

 /* 
  * This class implements the Preference Page and extends from FieldEditorPreferencepage 
  */
 
 public class AsymmetricFlavorPref extends FieldEditorPreferencePage
          implements IWorkbenchPreferencePage{
     
     public static final String ASYMMETRIC_FLAVORS_PREF_VALUE = "asymmetricFlavorsPrefValue";
     private static final String ASYMMETRIC_FLAVORS_PREF_VALUE_STR = 
         "Enable Flavors with the Asymmetric Routing Classification mode";
     private BooleanFieldEditor enableAsymmetricflavors;
     
     public AsymmetricFlavorPref() {
         super(GRID);
         
         setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
         
     }
 
     /**
      * OK response processor - calling this sets the flag to enable or disable the
      * asymmetric flavors and revalidates the loaded policies.
      */
     @Override
     public boolean performOk() {
         
         
         // Order matters: the mode is set before validation so each policy is checked under the
         // new setting, and super.performOk writes the store only after both steps succeed.
         try {            
             PolicyAPI.setAsymmetricFlavorMode(enableAsymmetricflavors.getBooleanValue());
             
             // With no active policy, revalidation is skipped entirely.
             if (EngagePlugin.getDefault().getServConfViewManager().getActivePolicy() != null) {
                 for(int i=0; i<EngagePlugin.getDefault().getServConfViewManager()
                         .getPolicies().length; i++){                                    
                     PolicyAPI.validatePolicy(EngagePlugin.getDefault().getServConfViewManager()
                             .getPolicies()[i]);
                 }
             }
             return super.performOk();
             
           } catch (Exception e) {
               
         e.printStackTrace();
         // Rolls back to the value in the store, which still holds the previous setting when the
         // failure came before super.performOk; returning false keeps the dialog open.
         try {
             PolicyAPI.setAsymmetricFlavorMode(getPreferenceStore().getBoolean(ASYMMETRIC_FLAVORS_PREF_VALUE));
         } catch (Exception restoreEx) {
             restoreEx.printStackTrace();
         }
         return false;
         
     }
     }
    
     public void createFieldEditors() {
         
         enableAsymmetricflavors = new BooleanFieldEditor(ASYMMETRIC_FLAVORS_PREF_VALUE, 
                 ASYMMETRIC_FLAVORS_PREF_VALUE_STR, this.getFieldEditorParent());        
         
         addField(enableAsymmetricflavors);
     }
 
     public void init(IWorkbench workbench) {
     }
 
 }
