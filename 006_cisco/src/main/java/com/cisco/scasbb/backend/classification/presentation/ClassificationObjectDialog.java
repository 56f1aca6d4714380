/*
 * Dialog for editing classification flavors of a policy. It builds one composed EMF adapter
 * factory on demand, shares it with the editor and detail pages, and disposes of it when the
 * dialog closes. The editor it creates adds a help label above its controls and hides flavor items
 * from the tree. Flavor items are edited instead in a table on each flavor's detail page, and new
 * rows there take the flavor's type. Each selection shown in the detail area also updates the
 * dialog message with a hint for the selected flavor type.
 */
package com.cisco.scasbb.backend.classification.presentation;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.impl.FlavorImpl;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.cisco.scasbb.backend.classification.provider.FlavorTypePartitionItemProvider;
import com.cisco.scasbb.client.ui.emf.BaseDetailedViewPage;
import com.cisco.scasbb.client.ui.emf.BaseDetailedViewPageProvider;
import com.cisco.scasbb.client.ui.emf.ClassificationObjectEditor;
import com.cisco.scasbb.client.ui.emf.DefaultDetailedViewPage;
import com.cisco.scasbb.client.ui.emf.IDetailedViewPage;
import com.cisco.scasbb.client.ui.emf.IDetailedViewPageProvider;
import com.cisco.scasbb.client.ui.emf.ObjectEditorDialogAdapter;
import com.cisco.scasbb.client.ui.emf.TableItemViewer;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ClassificationObjectDialog extends ObjectEditorDialogAdapter
        implements ClassificationObjectEditor.MessageBoardListener
{
    /**
     * Created lazily by getAdapterFactory() and released in close(); it is null until first
     * requested.
     */
    ComposedAdapterFactory adapterFactory;
    
    private static Category logcat = Category.getInstance(ClassificationObjectDialog.class);
    
    private static final String DETECTOR_HELP_TEXT =
        "Add, remove and edit flavors items.\r\n" +
        "Flavors are advanced classification elements\r\n" +
        "that classify network sessions according to\r\n" +
        "signature-specific Layer 7 properties.";

    public ClassificationObjectDialog(Shell shell, Policy policy) {
        super(shell, policy);
        // Initialize the adapterFactory
        getAdapterFactory();
    }

    protected Control createContents(Composite parent) {
        // The title and message are set after the superclass has built the contents.
        Control contents = super.createContents(parent);

       setTitle("Create and edit flavors for a particular flavor type using Flavors Editing Module");
       getShell().setText("Flavor Settings");
       // The split-mode warning appears only when the policy uses topological mode 1 and PolicyAPI
       // does not allow flavors in asymmetric mode.
       if (isSplitFlowModeEnabled() && !PolicyAPI.isFlavorsAllowedInAsymmetric) {
     	  setMessage(getFlavorsInSplitModeErrMsg(), DialogPage.WARNING);  
       }
       
       return contents;
    }
    

/* (non-Javadoc)
 * @see com.cisco.scasbb.client.ui.emf.ObjectEditorDialogAdapter#createObjectEditor()
 */
@Override
protected ClassificationObjectEditor createObjectEditor()
{
     // An anonymous editor subclass adds a header label and filters flavor items out of its tree.
     return new ClassificationObjectEditor(policy)
     {        
        /* (non-Javadoc)
         * @see com.cisco.scasbb.client.ui.emf.ObjectEditor#createControl(org.eclipse.swt.widgets.Composite)
         */
        public Composite createControl(Composite parent)
        {
            // The label is created before super.createControl, so it sits above the editor's own
            // controls in the parent.
            createTextHeader(parent);
            return super.createControl(parent);
        }

        private void createTextHeader(Composite parent)
        {
            Label l = new Label(parent, SWT.NULL);
            l.setText(DETECTOR_HELP_TEXT);
            
            GridData gd = new GridData();
            // The indents offset the label 7 pixels horizontally and 5 vertically within its grid
            // cell.
            gd.horizontalIndent = 7;
            gd.verticalIndent = 5;
            l.setLayoutData(gd);
        }

        protected ITreeContentProvider createTreeContentProvider(AdapterFactory adapterFactory) {
            // Flavor items are removed from the tree because the flavor detail page lists them in
            // a table.
            return new TreeContentProviderWithoutFlavorItems(
                    super.createTreeContentProvider(adapterFactory));
        }
     };
}
    protected IDetailedViewPageProvider getDetailedViewPageProvider(AdapterFactory adapterFactory)
    {
        return new BaseDetailedViewPageProvider(adapterFactory) {

            /* (non-Javadoc)
             * @see com.cisco.scasbb.client.ui.emf.BaseDetailedViewPageProvider#getDetailedViewPage(java.lang.Object)
             */
            public IDetailedViewPage getDetailedViewPage(Object object) {
                // No selection yields an empty page, and the title message is left unchanged.
                if (object == null) return new BaseDetailedViewPage();
                // Every non-null object refreshes the message before its page is chosen, including
                // objects that get the default page.
                ClassificationObjectDialog.this.setTitleMessage(object);
                // Flavors get the custom page with an item table; all other objects fall back to
                // the base provider.
                if (object instanceof Flavor) {
                    IDetailedViewPage detailedViewPage = createDetailedViewPage();
                    detailedViewPage.setAdapterFactory(adapterFactory);
                    return detailedViewPage;
                }
                return super.getDetailedViewPage(object);
            }

            private IDetailedViewPage createDetailedViewPage() {
                IDetailedViewPage detailedViewPage =
                    new DefaultDetailedViewPage() {

                    /* (non-Javadoc)
                     * @see com.cisco.scasbb.client.ui.emf.DefaultDetailedViewPage#createItemViewer()
                     */
                    protected TableItemViewer createItemViewer() {
                        TableItemViewer tableItemsViewer = 
                            new TableItemViewer(detailedViewComposite.getItemsTable(), detailedViewComposite.getItemsToolBarManager()){
                           protected Object getElementInstance() {
                                if (getInput() instanceof Flavor) {
                                    // A row added from the table is created with its parent
                                    // flavor's type, so items always match the flavor they belong
                                    // to.
                                    return ClassificationFactory.eINSTANCE.createFlavorItem(
                                            ((Flavor) getInput()).getFlavorType());
                                }
                                // Without a Flavor input, the table's default element creation is
                                // used.
                                return super.getElementInstance();
                            }
                        };                  
                        return tableItemsViewer;
                    }                    
                };
                return detailedViewPage;
            }
        };
    }
    
    /**
     * Set Title Message
     * @param item Input object
     */
    private void setTitleMessage(Object item) throws NullPointerException {
		// Stays null for selections other than a flavor type partition or a flavor, in which case
		// no message is set.
		FlavorType flavorType = null;

		if (item instanceof FlavorTypePartitionItemProvider) {
			FlavorTypePartitionItemProvider flavorTypePartProvider = (FlavorTypePartitionItemProvider) item;
			flavorType = flavorTypePartProvider.getFlavorType();
		} else if (item instanceof FlavorImpl) {
			flavorType = ((FlavorImpl) item).getFlavorType();
		}

		if (flavorType == null) {
			return;
		}

		// The switch maps known flavor type values to hint texts; any value not listed logs a
		// warning and leaves the previous message in place.
		switch (flavorType.getValue()) {

			case 0:
				setMessage("Specify a combination of  HTTP User Agent, HTTP URL, HTTP Cookie, and HTTP Referer as session parameters.");
				break;

			case 1:
				setMessage("HTTP User-Agent is retrieved from the HTTP <User-Agent prefix> Request header field.");
				break;

			case 2:
				setMessage("Define a HTTP URL in terms of  parameters like hostname, URL path prefix or suffix and URL paramters as applicable.");
				break;

			case 3:
				setMessage("Cookie \u201cKey-Value\u201d pairs  are retrieved from the HTTP Request header Cookie field.");
				break;

			case 4:
				setMessage("HTTP Referer is a similar to HTTP URL , but the parameters are retrieved from the Referer HTTP header field.");
				break;

			case 6:
				setMessage("HTTP Content Categories are imported using the Import dialog box or the HTTP Content Filtering Settings dialog box.");
				break;

            case 16:
				setMessage("Specify a combination of RTSP User Agent and RTSP Host Name flavors as session parameters.");
				break;
				
			case 17:
				setMessage("RTSP User-Agent field is retrieved from the RTSP message header.");
				break;
				
			case 19:
				setMessage("RTSP Host field that is retrieved from the RTSP message header.");
				break;

            case 32:
				setMessage("Specify a combination of SIP Source Host and SIP Destination Host serve as session parameters.");
				break;

            case 36:
				setMessage("SIP Source Host field that is retrieved from the SIP message header.");
				break;

            case 37:
				setMessage("SIP Destination Host field that is retrieved from the SIP message header.");
				break;
				
            case 51:
				setMessage("SMTP Host field that is retrieved from the SMTP message header.");
				break;
				
            case 70:
		setMessage("DSCP value extracted from the IP header.");
		break;
			
			default: {				
				logcat.warn("New Flavor Type!");
				break;
			}
		}
	}

    /* (non-Javadoc)
     * @see com.cisco.scasbb.client.ui.emf.ObjectEditorDialogAdapter#close()
     */
    
    public boolean close() {
        // If the superclass refuses to close, the factory stays alive, because the dialog is still
        // open and in use.
        if (!super.close()) return false;
        adapterFactory.dispose();        
        return true;
    }

    /* (non-Javadoc)
     * @see com.cisco.scasbb.client.ui.emf.ObjectEditorDialogAdapter#getAdapterFactory()
     */
    protected AdapterFactory getAdapterFactory() {
        // Repeat calls return the same instance, so the editor and pages share one factory and
        // close() disposes of it once.
        if (adapterFactory != null)
            return adapterFactory;
        List factories = new ArrayList();
        // ComposedAdapterFactory asks its factories in list order, so resource and classification
        // providers take precedence over the reflective fallback.
        factories.add(new ResourceItemProviderAdapterFactory());
        factories.add(new ClassificationItemProviderAdapterFactory());
        factories.add(new ReflectiveItemProviderAdapterFactory());
        adapterFactory = new ComposedAdapterFactory(factories);
        return adapterFactory;
    }
    
    private String getFlavorsInSplitModeErrMsg() {
    	return "Flavors are not supported when System Asymmetric Routing Classification Mode is enabled!";
    }
 
    private boolean isSplitFlowModeEnabled() {
		// topological mode 1 is split flow (asymmetric routing)
		if (policy.getPolicySettings().getSystemTopologicalMode() == 1) {
			return true;
		} else {
            return false;	
        }
	}
}
