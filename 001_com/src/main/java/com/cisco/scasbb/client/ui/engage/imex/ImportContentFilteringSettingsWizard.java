/*
 * Imports content-filtering database settings from an XML file into the classification
 * configuration of the active policy. It can then create default flavors and service elements.
 * addPages shows an error page when no policy is open, or in split-flow mode when
 * PolicyAPI.isFlavorsAllowedInAsymmetric is false. Otherwise it shows a file page that also holds
 * a settings preview and two checkboxes. Picking an existing file parses it into that preview.
 * performFinish imports the file, optionally creates flavors, and attaches one service element per
 * unused HTTP content-category flavor to a named policy service. The checkbox fields are only
 * assigned when the file page's control is built, so performFinish depends on that page having
 * been created.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.mng.ContentFilteringManager;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.cf.ContentFilteringDbSettingsPage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard that imports Content Filtering database related settings from XML
 * files.
 * 
 */
public class ImportContentFilteringSettingsWizard extends Wizard implements
		IImportWizard {

	/**
	 * Name of the policy service that receives the generated service elements;
	 * getHttpWithCategoriesService looks it up by this name and creates it if absent.
	 */
	private static final String HTTP_SERVICE_WITH_CATEGORIES = "HTTP Browsing with Categories";

	/**
	 * Protocol name looked up in the classification configuration and set on the template service
	 * element.
	 */
	private static final String HTTP_BROWSING_PROTOCOL = "HTTP Browsing";

	/**
	 * The default value of the <i>Create Flavors</i> checkbox.
	 */
	public static final boolean DEFAULT_CREATE_FLAVORS_IS_CHECKED = true;

	/**
	 * The default value of the <i>Create Service Elements</i> checkbox.
	 */
	public static final boolean DEFAULT_CREATE_SERVICE_ELEMENTS_IS_CHECKED = true;

	/**
	 * Stays null when addPages shows an error page instead, which is what canFinish tests.
	 */
	ImportServConfSelectionPage fileSelectionPage;

	ContentFilteringDbSettingsPage settingsPage;

	/**
	 * Assigned in createCheckBoxesPanel, which only runs when the file page's control is created.
	 */
	Button createFlavorsCheckbox;

	Button createServiceElementsCheckbox;

	/**
	 * An import failure puts the message on the file page and returns false, so the wizard stays
	 * open. Flavor creation runs before the service-element step, so that step sees whatever
	 * flavors it added.
	 */
	public boolean performFinish() {
		Policy policy = getActivePolicy();
		ClassificationConfiguration cfg = policy.getClassificationCfg();
		ContentFilteringManager manager = new ContentFilteringManager(cfg);

		File settingsFile = new File(fileSelectionPage.getFileName());

		try {
			// This is the real import; the preview on the page came from a separate read of the
			// same file in fileSelected, using a manager with no configuration.
			manager.importContentFilteringDbSettings(settingsFile);
		} catch (Exception e) {
			fileSelectionPage
					.setErrorMessage("Failed to import file:\n" + e.getMessage());
			return false;
		}

		if (createFlavorsCheckbox.getSelection()) {
			manager.createFlavorsForCategories();
		}

		if (createServiceElementsCheckbox.getSelection()) {
			// When every content-category flavor is already used, the list is empty and no service
			// is looked up or created.
			List serviceElements = createServiceElementForUnusedFlavors();
			if (!serviceElements.isEmpty()) {
				Service srv = getHttpWithCategoriesService();
				if (srv != null) {
					srv.getServiceElements().addAll(serviceElements);
				}
			}
		}

		// Refreshes the active editor so the imported settings and new elements show up.
		EngagePlugin.getDefault().getServConfViewManager()
				.getActiveServConfEditor().refreshPolicyView();

		return true;
	}

	/**
	 * Returns the policy service named HTTP_SERVICE_WITH_CATEGORIES. If none exists, it adds a new
	 * one with that name. List exceptions are rethrown unchecked, so performFinish does not catch
	 * them.
	 */
	protected Service getHttpWithCategoriesService() {
		Policy policy = getActivePolicy();
		int srvLocation = policy.getServiceList().getIndexOfItem(
				HTTP_SERVICE_WITH_CATEGORIES);
		try {
			if (srvLocation != -1) {
				return policy.getServiceList().getAt(srvLocation);
			} else {
				Service service = new Service(policy);
				service.setName(HTTP_SERVICE_WITH_CATEGORIES);
				policy.getServiceList().add(service);
				return service;
			}
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		} catch (DuplicateItemException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds one template service element carrying the HTTP Browsing protocol. It hands the
	 * template, the service-element flavor feature and the unused flavors to
	 * ClassificationModelHelper.duplicateAndSetValue, whose list becomes the elements
	 * performFinish adds.
	 */
	protected List createServiceElementForUnusedFlavors() {
		ClassificationConfiguration cfg = getClassificationCfg();
		ClassificationFactory factory = ClassificationFactory.eINSTANCE;
		ServiceElement se = factory.createServiceElement();

		Protocol http = cfg.getProtocolList().findByName(
				HTTP_BROWSING_PROTOCOL);
		se.setProtocol(http);

		return ClassificationModelHelper.duplicateAndSetValue(se,
				ClassificationPackage.eINSTANCE
						.getServiceElement_Flavor(),
				getFlavorsWithoutServiceElement());
	}

	/**
	 * Starts from every HTTP content-category flavor and removes any flavor that a service element
	 * in any service already references. Example: flavors A, B, C with one element using B leaves
	 * {A, C}. The HashSet drops duplicates and keeps no order.
	 */
	protected Collection getFlavorsWithoutServiceElement() {
		ClassificationConfiguration cfg = getClassificationCfg();
		Iterator flavorIter = cfg.getFlavorList().iteratorByType(
				FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		Set flavors = new HashSet();
		while (flavorIter.hasNext()) {
			flavors.add(flavorIter.next());
		}

		Iterator seIter = getAllServiceElements().iterator();
		while (seIter.hasNext()) {
			ServiceElement element = (ServiceElement) seIter.next();
			Flavor flavor = element.getFlavor();
			// Elements without a flavor are skipped; the type test only passes over flavors that
			// could never be in the set.
			if (flavor != null
					&& FlavorType.HTTP_CONTENT_CATEGORY_LITERAL.equals(flavor
							.getFlavorType())) {
				flavors.remove(flavor);
			}
		}
		return flavors;
	}

	/**
	 * Flattens the service elements of every service in the classification configuration, which is
	 * a different Service type from the policy service used in getHttpWithCategoriesService.
	 */
	protected List getAllServiceElements() {
		List elements = new ArrayList();
		ClassificationConfiguration cfg = getClassificationCfg();
		Iterator srvIter = cfg.getServiceList().getServices().iterator();
		while (srvIter.hasNext()) {
			elements
					.addAll(((com.cisco.scasbb.backend.classification.Service) srvIter
							.next()).getServiceElements());
		}
		return elements;
	}

	/**
	 * Reads the active policy on each call and expects it to be non-null. This holds when
	 * performFinish runs, because the file page only exists when a policy is open.
	 */
	private ClassificationConfiguration getClassificationCfg() {
		ClassificationConfiguration cfg = getActivePolicy()
				.getClassificationCfg();
		return cfg;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Import Content Filtering Database Settings");
	}

	/**
	 * Only a topological mode of exactly 1 counts as split-flow.
	 */
	private boolean isSplitFlowModeEnabled() {
		if (getActivePolicy().getPolicySettings().getSystemTopologicalMode() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addPages() {
		// With no policy, only the error page is added and fileSelectionPage stays null, so
		// canFinish returns false.
		Policy policy = getActivePolicy();
		if (policy == null) {
			WizardPage noOpenPolicyPage = getNoOpenPolicyPage();
			noOpenPolicyPage.setTitle(getPageTitle());
			addPage(noOpenPolicyPage);
			return;
		}

		// In split-flow mode the import is only offered when the PolicyAPI flag allows flavors in
		// asymmetric mode.
		if (isSplitFlowModeEnabled()) {
			if (PolicyAPI.isFlavorsAllowedInAsymmetric) {
				createFileSelectionPage();
				addPage(fileSelectionPage);
			} else {
				WizardPage splitModePage = getSplitModePage();
				splitModePage.setTitle(getPageTitle());
				addPage(splitModePage);
			}
		} else {
			createFileSelectionPage();
			addPage(fileSelectionPage);
		}
	}

	/**
	 * @return The appropriate page title
	 */
	protected String getPageTitle() {
		return "Import Content Filtering Database Settings";
	}

	/**
	 * @return The policy that is open in the active service configuration
	 *         editor
	 */
	protected Policy getActivePolicy() {
		return EngagePlugin.getDefault().getServConfViewManager()
				.getActivePolicy();
	}

	/**
	 * @return A wizard page displayed in case the system is in Split-Flow mode
	 */
	protected WizardPage getSplitModePage() {
		// An empty page that shows only an error message and cannot advance; since no file page
		// exists, Finish stays disabled.
		return new WizardPage("SplitModeError") {

			public boolean canFlipToNextPage() {
				return false;
			}

			public void createControl(Composite parent) {
				setErrorMessage("Cannot import - HTTP Content Filtering  is not supported when System Asymmetric Routing Classification Mode is enabled!");
				setControl(new Composite(parent, SWT.NONE));
			}

		};
	}

	/**
	 * @return A wizard page displayed in case no policy is open
	 */
	protected WizardPage getNoOpenPolicyPage() {
		// Same pattern as the split-mode page, for the case where no policy is open.
		return new WizardPage("NoOpenPolicy") {

			public boolean canFlipToNextPage() {
				return false;
			}

			public void createControl(Composite parent) {
				setErrorMessage("Cannot import - there is no policy open in the service configuration editor");
				setControl(new Composite(parent, SWT.NONE));
			}

		};
	}

	/**
	 * Builds the file page as a subclass of ImportServConfSelectionPage for xml files. It extends
	 * the page with the settings preview, the checkboxes and a file-change listener.
	 */
	protected void createFileSelectionPage() {
		// create the file selection page
		fileSelectionPage = new ImportServConfSelectionPage("xml") {

			public void setVisible(boolean visible) {
				// Resizes the shell to its preferred size before showing, so the added settings
				// group and checkboxes fit.
				Point preferredSize = getShell().computeSize(-1, -1, true);
				getShell().setSize(preferredSize);

				super.setVisible(visible);
			}

			/**
			 * This method is overridden to add the settings page after creating
			 * the selection page controls.
			 */
			public void createControl(Composite parent) {
				// Wraps the base page's controls in a one-column grid so the settings group and
				// checkbox panel stack beneath them.
				Composite combine = new Composite(parent, SWT.NONE);
				combine.setLayoutData(new GridData(GridData.FILL_BOTH));
				combine.setLayout(new GridLayout(1, false));

				super.createControl(combine);

				// add the settings area
				Group wrapper = new Group(combine, SWT.NONE);
				wrapper.setText("Database Settings");
				wrapper.setLayout(new FillLayout());
				wrapper.setLayoutData(new GridData(GridData.FILL_BOTH));

				settingsPage = new ContentFilteringDbSettingsPage();
				settingsPage.createControl(wrapper, SWT.NONE);

				// add a listener to react to filename changes
				filename.addModifyListener(new ModifyListener() {

					// Fires on every edit of the inherited filename text field, so the preview
					// follows what is typed.
					public void modifyText(ModifyEvent e) {
						fileSelected(e);
					}

				});

				// add the "create default configuration" selection panel
				createCheckBoxesPanel(combine);

				setControl(combine);
			}

			// Only an existing file is parsed; a name that points nowhere changes nothing, so an
			// earlier preview remains. A parse failure marks the page incomplete and clears the
			// preview.
			protected void fileSelected(ModifyEvent e) {
				// get the file name
				String filename = fileSelectionPage.getFileName();

				File cfgFile = new File(filename);
				if (cfgFile.exists()) {
					ContentFilteringManager manager = new ContentFilteringManager(
							null);
					try {
						ContentFilteringDbSettings settings = manager
								.readConfigurationFile(cfgFile);
						settingsPage.setSettings(settings);
						settingsPage.updateView();
					} catch (Exception e1) {
						setErrorMessage("Invalid configuration file.");
						setPageComplete(false);
						settingsPage.setSettings(null);
						settingsPage.updateView();
					}
				}
			}

		};
		fileSelectionPage.setTitle(getPageTitle());
		fileSelectionPage.setDescription("Select an XML file to import");
	}

	/**
	 * Adds the two default-configuration checkboxes that performFinish reads, preset from the
	 * public default constants.
	 */
	protected Composite createCheckBoxesPanel(Composite parent) {
		Group wrapper = new Group(parent, SWT.NONE);
		wrapper.setText("Create Default Configuration");
		wrapper.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL_BOTH;
		gridData.grabExcessHorizontalSpace = true;
		wrapper.setLayoutData(gridData);

		Label header = new Label(wrapper, SWT.WRAP);
		header
				.setText("You can choose to create a default configuration matching the "
						+ "loaded configuration file.  This default configuration is a good starting "
						+ "point for creating a service configuration matching your needs.");
		gridData = new GridData(GridData.FILL_BOTH);
		// Gives the wrapping label a width hint so its text has a width to wrap against.
		gridData.widthHint = 500;
		header.setLayoutData(gridData);

		createFlavorsCheckbox = new Button(wrapper, SWT.CHECK);
		createFlavorsCheckbox
				.setText("Create a distinct Flavor for each Content Category");
		createFlavorsCheckbox
				.setSelection(DEFAULT_CREATE_FLAVORS_IS_CHECKED);

		createServiceElementsCheckbox = new Button(wrapper, SWT.CHECK | SWT.WRAP);
		createServiceElementsCheckbox
				.setText("Create a Service Element for each Content Category Flavor in service '"
						+ HTTP_SERVICE_WITH_CATEGORIES + "'");
		createServiceElementsCheckbox
				.setSelection(DEFAULT_CREATE_SERVICE_ELEMENTS_IS_CHECKED);
		return wrapper;
	}
	
	/**
	 * Finish also requires the file page to exist and be complete, which rules out both error
	 * pages.
	 */
	public boolean canFinish() {
		if (super.canFinish() && fileSelectionPage != null
				&& fileSelectionPage.isPageComplete()) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		return super.toString();
	}

}
