/*
 * Wraps a single GcBwcFilterPage: the code given to the constructor seeds the page in addPages,
 * and performFinish copies the page's choice back, so after Finish getFilterType returns the
 * picked filter code.
 */
package com.lorsaza.apps.console.policy;

import org.eclipse.jface.wizard.Wizard;

/**
 * <p>Wizard for filtering view of Gc/Bwc Plan view</p>
 */

public class GcBwcFilterWizard extends Wizard {

    GcBwcFilterPage filterPage;
    private int filterType;

    public GcBwcFilterWizard(int currentFilterType) {
        super();
        setWindowTitle("Filter view");
        setFilterType(currentFilterType);
    }

    @Override
    public void addPages() {
        filterPage = new GcBwcFilterPage(getFilterType());
        addPage(filterPage);
    }

    /**
     * filterPage is created in addPages, which has to have run before this copies its code.
     */
    public boolean performFinish() {
        this.filterType = filterPage.getFilterType();
        return true;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }
}
