/*
 * Builds a JFace wizard page for editing quota profiles and choosing the external quota type: Gy,
 * SCE Subscriber API or Gx Usage Monitoring. The type radio buttons must be created before the tab
 * folder, because the tab folder reads the Gx button to pick the initial Gx mode. Each radio
 * listener first calls checkProfileInUse, which blocks the change when an external profile is
 * attached to a policy package. It then calls deleteExternalProfiles, which may ask the user to
 * confirm. On confirmation, external profiles are removed through the profile composite and the
 * new type is written into the shared general-setting data. When a change is refused,
 * selectProperExternalType resets the radios from that stored type.
 */
package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaData;
import com.lorsaza.apps.console.quota.data.QuotaExternalType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Iterator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class QuotaProfileEditorWizardPage    extends WizardPage
{
  private static final String TITLE_STR = "Quota Profile Editor";
 
  /**
   * Shared configuration model. The radio listeners change its stored external type, and the
   * profile composite removes profiles from its profile list.
   */
  private QuotaData myQuotaCfgData = null;
  
  /**
   * Only read in checkProfileInUse, to find packages that reference an external profile.
   */
  private Policy myPolicy = null;
  
  /**
   * Stays null until createTabFolder runs. The radio listeners and setGxGeneralSettings call it,
   * so they depend on the tab folder having been built.
   */
  QuotaProfileComposite         myQuotaProfileEditorComposite = null;  
  
  /**
   * The pending choice is read from these buttons' selection and compared with the stored external
   * type to tell whether the user is switching between the SCE group and the Gx/Gy group.
   */
  private Button exGxButton;
  private Button exGyButton;
  private Button exSMButton;
  private QuotaGeneralSettingsComposite quotaGeneralSettingsComposite;


  
  public QuotaProfileEditorWizardPage(QuotaData quotaCfgData, Policy policy)
  {
    super(TITLE_STR);
    setTitle(TITLE_STR);
    setMessage("Please Edit");
    this.myQuotaCfgData = quotaCfgData;
    this.myPolicy = policy;
  }

  protected void createDialogArea(Composite parent)
  {  
    
    Composite main = new Composite(parent, 16);
    main.setLayout(new GridLayout(1, false));  
    
    // Must run before createTabFolder, which reads exGxButton's selection.
    createExternalTypeChoose(main);
    
    createTabFolder(main);
    setControl(main);   
  }
  
  //----------------------------------------------------------------------  
  private void createExternalTypeChoose(Composite parent)
  {
    // The group gets a fixed 400-pixel width, both as its hint and as its minimum.
    GridData gd = new GridData();
    gd.minimumWidth = 400;
    gd.widthHint = 400;
    
    Group exTypeGroup = new Group(parent,SWT.NONE);
    exTypeGroup.setLayoutData(gd);
    exTypeGroup.setLayout(new GridLayout(1, false));
    exTypeGroup.setText("External Type");
   
    exGyButton = new Button(exTypeGroup, SWT.RADIO);
    exGyButton.setText("Gy");
    exSMButton = new Button(exTypeGroup, SWT.RADIO);
    exSMButton.setText("SCE Subscriber API");
    exGxButton = new Button(exTypeGroup, SWT.RADIO);
    exGxButton.setText("Gx Usage Monitoring");
    
    // Gy and Gx are matched explicitly. Any other stored type selects the SCE Subscriber API
    // button.
    if (myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gy)
    {
      exGyButton.setSelection(true);
    }
    else if (myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gx)
    {
      exGxButton.setSelection(true);
    }
    else
    {
      exSMButton.setSelection(true);
    }
    
    // SWT radio buttons also send a selection event when they lose their selection, so the
    // listener returns early unless this button has just become selected.
    exSMButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      { 
        if (exSMButton.getSelection() == false)
        {
          return;
        }
        // True means an external profile is attached to a package and an error box was already
        // shown. The radios are then reset to the stored type.
        boolean result = checkProfileInUse();
        if (result == false)
        {
          // The result is SWT.YES or SWT.NO from the confirmation box, or 0 when no prompt was
          // shown.
          int val = deleteExternalProfiles();
          // On YES, every external profile is removed and the new type is stored. The method
          // returns here, so the selection-based store at the end is skipped.
          if (val == SWT.YES)
          {
            setGxGeneralSettings(false);
            QuotaProfileData[] data = myQuotaCfgData.getProfilesList().getAllProfiles();
            for (int i=0; i< data.length; i++)
            {
              if (data[i].isExternal())
              {
                myQuotaProfileEditorComposite.removeProfile(data[i]);
              }
            }            
            myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.SubscriberSceApi);
            return;
          }
          // The else branch handles the 0 case. For example, with one profile and a stored type of
          // Gy, clicking SCE shows no prompt and sets the radios to SCE. The code below then
          // stores SubscriberSceApi without removing any profiles.
          if (val == SWT.NO)
          {
            selectProperExternalType();
          }
          else
          {
            setGxGeneralSettings(false);
            exSMButton.setSelection(true);
            exGyButton.setSelection(false);
            exGxButton.setSelection(false);
          }          
        }
        else
        {
          selectProperExternalType();
          return;
        }
        
        // After a NO answer the radios were reset to the stored type, so this writes the same type
        // back. In the 0 case it stores the newly clicked type.
        if (exSMButton.getSelection() == true)
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.SubscriberSceApi);
        }
        else if (exGyButton.getSelection() == true)
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gy);
        }
        else //gx
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gx);
        }
      }
    });
    
    // Works like the SCE listener but passes false to setGxGeneralSettings and stores Gy.
    exGyButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      { 
        if (exGyButton.getSelection() == false)
        {
          return;
        }
        boolean result = checkProfileInUse();
        if (result == false)
        {
          int val = deleteExternalProfiles();
          if (val == SWT.YES)
          {
            setGxGeneralSettings(false);
            QuotaProfileData[] data = myQuotaCfgData.getProfilesList().getAllProfiles();
            for (int i=0; i< data.length; i++)
            {
              if (data[i].isExternal())
              {
                myQuotaProfileEditorComposite.removeProfile(data[i]);
              }
            }            
            myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gy);            
            return;
          }
          if (val == SWT.NO)
          {
            selectProperExternalType();
          }
          else
          {
            setGxGeneralSettings(false);
            exSMButton.setSelection(false);
            exGyButton.setSelection(true);
            exGxButton.setSelection(false);
          }          
        }
        else
        {
          selectProperExternalType();
          return;
        }
        
        if (exSMButton.getSelection() == true)
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.SubscriberSceApi);
        }
        else if (exGyButton.getSelection() == true)
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gy);
        }
        else 
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gx);
        }
      }
    });
    
    // Only this listener passes true to setGxGeneralSettings, switching both composites into Gx
    // mode.
    exGxButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      { 
        if (exGxButton.getSelection() == false)
        {
          return;
        }
        boolean result = checkProfileInUse();
        if (result == false)
        {
          int val = deleteExternalProfiles();
          if (val == SWT.YES)
          {
            setGxGeneralSettings(true);
            QuotaProfileData[] data = myQuotaCfgData.getProfilesList().getAllProfiles();
            for (int i=0; i< data.length; i++)
            {
              if (data[i].isExternal())
              {
                myQuotaProfileEditorComposite.removeProfile(data[i]);
              }
            }            
            myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gx);            
            return;
          }
          if (val == SWT.NO)
          {
            selectProperExternalType();
          }
          else
          {
            setGxGeneralSettings(true);
            exSMButton.setSelection(false);
            exGyButton.setSelection(false);
            exGxButton.setSelection(true);
          }          
        }
        else
        {
          selectProperExternalType();
          return;
        }
        
        if (exSMButton.getSelection() == true)
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.SubscriberSceApi);
        }
        else if (exGyButton.getSelection() == true)
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gy);
        }
        else 
        {
          myQuotaCfgData.getGeneralSettingData().setExternalType(QuotaExternalType.Gx);
        }
      }
    });
    
  }
  
  // Returns the answer of the confirmation box, or 0 if no confirmation was needed
  private int deleteExternalProfiles()
  {
    // A prompt can appear only when there is more than one profile. With zero or one profile the
    // method returns 0 and the caller switches type without removing anything.
    int val = 0;
    if (myQuotaCfgData.getProfilesList().size() > 1)
    {
      // Prompts only when the switch crosses between SCE and Gx/Gy. Switching from Gy to Gx
      // matches neither condition, so it returns 0, shows no prompt and removes no profiles.
      if ((exGyButton.getSelection() == true || exGxButton.getSelection() == true) && 
          myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.SubscriberSceApi)
      {      
          MessageBox mb = new MessageBox(getShell(),SWT.ICON_WARNING| SWT.YES| SWT.NO);   
          mb.setText("Warning from Quota Editor");
          mb.setMessage("Changing external data type will remove all external profiles.\r\n do you want to continue");
          val = mb.open();              
      }
      //we have one but we select different
      else if (exSMButton.getSelection() == true &&
          (myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gx ||
           myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gy))
      {  
          MessageBox mb = new MessageBox(getShell(),SWT.ICON_WARNING| SWT.YES| SWT.NO);   
          mb.setText("Warning from Quota Editor");
          mb.setMessage("Changing external data type will remove all external profiles.\r\n do you want to continue");
          val = mb.open();              

      }    
    }  
    return val;
  }
  
  /**
   * Scans every external profile against every package in the policy. On the first qualifying
   * match it shows one error box and returns true. It returns false when nothing blocks the
   * change.
   */
  private boolean checkProfileInUse()
  {
    QuotaProfileData[] data = myQuotaCfgData.getProfilesList().getAllProfiles();
    for (int i=0; i< data.length; i++)
    {
      if (data[i].isExternal())
      {
        PackageArray parr = myPolicy.getPackageList();
        int pid = data[i].getMyId();
        Iterator<com.lorsaza.apps.engage.policy.Package> ir = parr.iterator();
            
        while (ir.hasNext())   
        {
          com.lorsaza.apps.engage.policy.Package pkg = ir.next();
          // Global rule packages and packages with no profile data are skipped. A match needs the
          // package profile's id to equal the external profile's id.
          if (pkg.isGlobalRulePackage() == false &&
             pkg.getProfileData()!=null &&
            (pkg.getProfileData().getMyId() == pid))
          {
            // An attached profile blocks only a switch that crosses between SCE and Gx/Gy. Between
            // Gy and Gx, the scan goes on and can still return false.
            if ((exGyButton.getSelection() == true || exGxButton.getSelection() == true) && 
                myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.SubscriberSceApi)
            {
              MessageBox mb = new MessageBox(getShell(),SWT.ICON_ERROR| SWT.OK);
              mb.setText("Error Quota Profile in use");
              mb.setMessage("Quota Profile :" + data[i].getMyName() +
                  " is attached to package: " + pkg.getName()+"\r\n");
              mb.open();              
              return true;
            }
            //we have one but we select different
            if (exSMButton.getSelection() == true &&
                (myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gx ||
                 myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gy))
            {  
              MessageBox mb = new MessageBox(getShell(),SWT.ICON_ERROR| SWT.OK);
              mb.setText("Error Quota Profile in use");
              mb.setMessage("Quota Profile :" + data[i].getMyName() +
                      " is attached to package: " + pkg.getName()+"\r\n");
              mb.open();
              return true;
            }
          }
         }
      }      
    }   
    return false;
  } 
  
  /**
   * Selects exactly one radio to match the stored type. Any type other than SubscriberSceApi or Gy
   * falls through to Gx.
   */
  private void selectProperExternalType()
  {
    if (myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.SubscriberSceApi)
    {
      exSMButton.setSelection(true);
      exGyButton.setSelection(false);
      exGxButton.setSelection(false);
    }
    else if (myQuotaCfgData.getGeneralSettingData().getExternalType() == QuotaExternalType.Gy)
    {
      exSMButton.setSelection(false);
      exGyButton.setSelection(true);
      exGxButton.setSelection(false);
    }
    else
    {
      exSMButton.setSelection(false);
      exGyButton.setSelection(false);
      exGxButton.setSelection(true);
    }
  }   

//--------------------------------### layout section ###------------------------------------------------
  private void createTabFolder(Composite parent)
  {
    TabFolder tabFolder = new TabFolder(parent, 16);
  
   
    TabItem qeditorTab = new TabItem(tabFolder, SWT.NONE);
    qeditorTab.setText("Quota Profile Edit");

    Composite quotaPrifleComposite = new Composite(tabFolder, SWT.NONE);
    quotaPrifleComposite.setLayout(new FillLayout());
    qeditorTab.setControl(quotaPrifleComposite);
    // The profile list and general-setting data passed here are the same objects the radio
    // listeners change. That lets removeProfile and setExternalType act on one shared model.
    myQuotaProfileEditorComposite = new QuotaProfileComposite(quotaPrifleComposite, SWT.NONE,myQuotaCfgData.getProfilesList(),
                                       myQuotaCfgData.getGeneralSettingData(), this,tabFolder, 1);    
    
    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText("General Settings");
    
    Composite generalSettingsComposite = new Composite(tabFolder, SWT.NONE);
    tabItem.setControl(generalSettingsComposite);   
    generalSettingsComposite.setLayout(new FillLayout(SWT.VERTICAL));
            
    // This composite takes the same general-setting data that the radio listeners update.
    quotaGeneralSettingsComposite = new QuotaGeneralSettingsComposite(generalSettingsComposite,SWT.NONE,myQuotaCfgData.getGeneralSettingData(), this,tabFolder, SWT.NONE);
    
    // The initial Gx mode follows the radio selected in createExternalTypeChoose, which was
    // derived from the stored external type.
    if (this.exGxButton.getSelection())
    {
      setGxGeneralSettings(true);
    }
    else
    {
      setGxGeneralSettings(false);
    }
    // Sizes the folder to fit its content after both tabs are filled.
    tabFolder.pack(); 
  }

  /**
   * Pushes Gx mode to the general-settings class through a static method, and to the profile
   * composite's bucket table. It needs myQuotaProfileEditorComposite, so it must not be called
   * before createTabFolder.
   */
  public void setGxGeneralSettings(boolean isGX) 
  {
    QuotaGeneralSettingsComposite.setGxGeneralSettings(isGX);
    myQuotaProfileEditorComposite.modifyQuotaBucketTable(isGX); 
  }
  
  /**
   * Returns a fixed 700 by 800 size.
   */
  protected Point getInitialSize()
  {
    return new Point(700,800);
  }
    
  @Override
  public void createControl(Composite parent)
  {
    createDialogArea(parent);
  }

  /**
   * Returns the policy given to the constructor, the same one checkProfileInUse scans.
   */
  protected Policy getPolicy()
  {
    return myPolicy;   
  }


}
