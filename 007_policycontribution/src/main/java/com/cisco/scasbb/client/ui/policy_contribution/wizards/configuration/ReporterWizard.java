/*
 * Wizard that adds a reporter database device to the site named "default site" in the network
 * navigator model. addPages adds a description page, a connection verification page and the
 * inherited final page. performFinish schedules a background Job and returns at once. The job
 * opens a separate output dialog on the UI thread, then finds or creates the default site and
 * calls addDatabaseToDefaultSite. Progress goes to both the output page and the job's progress
 * monitor. reporterDevice, finalPage and devicesConnectionVerificationPage are inherited from
 * BaseConfigurationWizard and are read here but not set.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.CloseIntroAction;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class ReporterWizard extends BaseConfigurationWizard {

    private static final String BODY_TITLE = Messages
            .getString("ReporterWizard.BODY_TITLE");
    private static final String INITIAL_DESCRIPTION = Messages
            .getString("ReporterWizard.INITIAL_DESCRIPTION");

    // The logger.
    private static Category logcat = Category.getInstance(ReporterWizard.class);
    private static final String TITLE = Messages.getString("ReporterWizard.TITLE");

    private static final String WINDOW_TITLE = Messages
            .getString("OutputWizardPage.WINDOW_TITLE");

    /**
     * Resolved through PolicyContribPlugin's image descriptor lookup to form the default page
     * image.
     */
    private static final String IMAGE_REPORTER_PATH = "reporter48_b.gif";

    /**
     * Obj's Ctor.
     */
    public ReporterWizard() {
        setWindowTitle(TITLE);
        setDefaultPageImageDescriptor(PolicyContribPlugin.getDefault()
                .getImageDescriptor(
                        IMAGE_REPORTER_PATH));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void addPages() {
        // Page order is description, connection verification, then final; setInitialData runs only
        // after all three are added.
        DescriptionPage initialPage = new DescriptionPage(getTitle(),
                getBodyTitle(), getDescription());
        addPage(initialPage);

        devicesConnectionVerificationPage = new DeviceConnectionVerificationPage(
                getTitle(),
                false);

        addPage(devicesConnectionVerificationPage);

        addPage(finalPage);

        setInitialData();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean performFinish() {
        // The work runs in a Job, so returning true lets this wizard close while a new output
        // dialog shows the progress.
        Job job = new Job("Configuration Wizard") {

            // Stored so report() can also show each step as a sub task.
            private IProgressMonitor monitor;
            CreateReportsPage createReportPage = null;
            OutputWizardPage outputPage;

            /**
             * Report a step.
             * 
             * @param string
             *            Info to report to user
             * @param severity
             *            Severity
             */
            private void report(String string, int severity) {
                // Both targets are checked, so report does nothing for a target that has not been
                // set yet.
                if (outputPage != null) {
                    outputPage.setText(string, severity);
                }
                if (monitor != null) {
                    monitor.subTask(string);
                }
            }

            /**
             * {@inheritDoc}
             * 
             */
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                this.monitor = monitor;
                // Copied into a local so the anonymous wizard below can end the monitor when its
                // dialog is finished.
                IProgressMonitor m = monitor;
                Wizard wizard = new Wizard() {
                    @Override
                    public boolean performFinish() {
                        m.done();
                        return true;
                    }
                };

                outputPage = new OutputWizardPage("Config", monitor);

                wizard.setWindowTitle(WINDOW_TITLE);
                wizard.addPage(outputPage);
                // The reports page is added only when a reporter device was chosen, not skipped.
                if (reporterDevice != null) {
                    createReportPage = new CreateReportsPage(getTitle());
                    wizard.addPage(createReportPage);
                }

                final WizardDialog dialog = new WizardDialog(
                        GuiUtils.getWorkbenchShell(),
                        wizard);

                // The dialog is opened on the display thread, since the job runs elsewhere; the
                // job goes on without waiting for it to appear.
                PlatformUI.getWorkbench().getDisplay()
                        .asyncExec(new Runnable() {
                            public void run() {
                                dialog.setPageSize(660, 330);
                                CloseIntroAction.closeIntro();
                                dialog.open();
                            }
                        });

                report(Messages.getString("ReporterWizard.NOTIFICATION_ADJUSTMEANT"),
                        IMessageProvider.NONE);
                try {
                    // Do it!
                    SiteManager networkNavigatorModel = site_xmlEditorPlugin
                            .getPlugin().getNetworkNavigatorModel();

                    EList sites = networkNavigatorModel.getSites();

                    Site_xmlFactory site_xmlFactory = Site_xmlFactory.eINSTANCE;

                    Site site = null;
                    Iterator iterator = sites.iterator();

                    // Takes the first site whose name is exactly "default site", passing over
                    // sites with no name.
                    while (iterator.hasNext()) {
                        Site s = (Site) iterator.next();

                        if (s.getName() != null
                                && s.getName().equals("default site")) {
                            site = s;
                            break;
                        }
                    }

                    // When no such site exists, one is created and added to the model so later
                    // runs find it.
                    if (site == null) {
                        site = site_xmlFactory.createSite();

                        site.setName("default site");
                        sites.add(site);
                    }

                    if (reporterDevice != null) {
                        // The creation message is shown only when addDatabaseToDefaultSite returns
                        // true.
                        if (addDatabaseToDefaultSite(
                                sites,
                                site_xmlFactory,
                                site.getAllDevices())) {
                            report(Messages.format(
                                    "ReporterWizard.MESSAGE_CREATING_DB",
                                    reporterDevice.getIp()),
                                    IMessageProvider.NONE);
                        }
                    }
                    report(Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_ENDED"),
                            IMessageProvider.NONE);
                    // Marking the output page as finished is passed to the UI thread; true means
                    // success.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(
                            new Runnable() {
                                public void run() {
                                    outputPage.setConfigurationEnded(true);
                                }
                            });
                } catch (Throwable e) {
                    // Any Throwable is shown as a warning, logged with its stack trace, and the
                    // output page is marked finished with false.
                    report(Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_FAILED"),
                            IMessageProvider.WARNING);
                    logcat.error(
                            Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_FAILED"),
                            e);
                    PlatformUI.getWorkbench().getDisplay().asyncExec(
                            new Runnable() {
                                public void run() {
                                    outputPage.setConfigurationEnded(false);
                                }
                            });
                } finally {
                    // Runs on success and failure; the job still returns OK_STATUS, so a failure
                    // shows only on the output page and in the log.
                    monitor.done();
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        return true;
    }

    protected Policy createPolicy() throws ImportExportException {
        return null;
    }

    protected String getBodyTitle() {
        return BODY_TITLE;
    }

    protected String getDescription() {
        return INITIAL_DESCRIPTION;
    }

    protected void setFinalPageDescription() {

        // The summary always starts with the actions header; the create and assign lines, with the
        // reporter address, are added only when a reporter is set.
        StringBuffer buf = new StringBuffer();
        buf.append(Messages.getString("ReporterWizard.MESSAGE_ACTIONS"));
        if (reporterDevice != null) {
            buf.append(Messages.format("ReporterWizard.MESSAGE_CREATE_DB",
                    reporterDevice.getIp()));
            buf.append(Messages.getString("ReporterWizard.MESSAGE_ASSIGN_DB"));
        }
        finalPage.setContent(buf.toString());
    }

}
