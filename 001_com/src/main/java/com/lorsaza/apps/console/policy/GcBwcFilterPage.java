/*
 * Shows one JFace wizard page with a note and four radio buttons, each of which stores its own
 * filter code in filterType when selected: 100 for no filter, 101 to filter the unknown subscriber
 * package, 102 to show only global controllers and 103 to filter bandwidth controllers.
 * createControl ticks the button that matches the code given to the constructor, and getFilterType
 * returns whichever code was stored last.
 */
package com.lorsaza.apps.console.policy;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * <p>Wizard page for filtering the Gc/Bwc Plan view</p>
 */

public class GcBwcFilterPage extends WizardPage {

    /**
     * Starts at 100, the no-filter code, but the constructor always overwrites it.
     */
    private int filterType=100;

    public GcBwcFilterPage(int filterType) {
        super("Filter");
        setTitle("Filter view");
        this.filterType = filterType;
    }


    /**
     * Puts a wrapping label above a one-column group of radio buttons inside mainContainer, which
     * becomes the page's control.
     */
    public void createControl(Composite parent)
    {
        Composite mainContainer = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        mainContainer.setLayoutData(gd);

        GridLayout layout = new GridLayout();
        mainContainer.setLayout(layout);

        Label label = new Label(mainContainer,SWT.WRAP);
        label.setText("Please select a Filter.\r\nThe filter is for the display only");

        // Create a new container
        Composite container = new Composite(mainContainer, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        layout = new GridLayout();
        container.setLayout(layout);

        // Set after setLayout on the same layout object, so the single column still applies when
        // the container is laid out.
        layout.numColumns = 1;

        Button noFilterButton = new Button(container, SWT.RADIO);
        noFilterButton.setText("No filter");
        noFilterButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                setFilterType(100);
            }
        });
        Button noUnknownSubButton = new Button(container, SWT.RADIO);
        noUnknownSubButton.setText("Filter Unknown Subscriber Package");
        noUnknownSubButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                setFilterType(101);
            }
        });
        Button showOnlyGcButton = new Button(container, SWT.RADIO);
        showOnlyGcButton.setText("Show only Global Controllers");
        showOnlyGcButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                setFilterType(102);
            }
        });
        Button noBwcButton = new Button(container, SWT.RADIO);
        noBwcButton.setText("Filter Bandwidth Controllers");
        noBwcButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                setFilterType(103);
            }
        });

        // Any code other than 100, 101 or 102 ticks the last button; for example, 7 shows Filter
        // Bandwidth Controllers ticked, while filterType keeps 7 until the user picks a button.
        if (filterType == 100)
        	noFilterButton.setSelection(true);
        else if(filterType == 101)
        	noUnknownSubButton.setSelection(true);
        else if(filterType == 102)
        	showOnlyGcButton.setSelection(true);
        else
        	noBwcButton.setSelection(true);

        setControl(mainContainer);
        // Marked complete at once, so Finish is available without any change on the page.
        setPageComplete(true);
    }
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }
}
