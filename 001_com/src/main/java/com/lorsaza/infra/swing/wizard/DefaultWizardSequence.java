/*
 * Keeps wizard panels in an ordered list, filled from an array of panels, a list of panels or
 * class names. Every addition goes through addElement, which appends and then calls
 * fireWizardSequenceChanged.
 */
package com.lorsaza.infra.swing.wizard;

import java.util.ArrayList;

/**
 * Example implementation of the {@link
 * com.lorsaza.infra.swing.wizard.WizardSequence WizardSequence} Bean
 * contract.
 * 
 * <p>
 * 
 * @see WizardSequence
 * @see Wizard
 * @see AbstractWizardSequence
 * @see AbstractWizardPanel
 * @see DefaultWizardPanel
 * 
 */

public class DefaultWizardSequence
    extends AbstractWizardSequence {
	private ArrayList delegate;

	public DefaultWizardSequence() {
		super();
		
        delegate = new ArrayList();
    }

	public DefaultWizardSequence(AbstractWizardPanel[] panels) {
		this();
		setPanels(panels);
	}
	
	public DefaultWizardSequence(ArrayList panels) {
		this();
		setPanels(panels);
	}
	
	public DefaultWizardSequence(String[] names) {
		this();
		setPanels(names);
	}

	public int getSize() {
		return delegate.size();
	}
	
    public AbstractWizardPanel getPanelAt(int index) {
    	return (index >= 0 && index < getSize()) ? 
    			(AbstractWizardPanel) delegate.get(index) : null;
    }
    
	/**
	 * This appends rather than replaces, so a second call adds panels behind the existing ones.
	 */
	public void setPanels(AbstractWizardPanel[] panels) {
        if (panels == null)
            throw new IllegalArgumentException("panels must be non null");

        for (int i=0; i<panels.length; i++) {
            addElement(panels[i]);
        }
    }
	
	public void setPanels(ArrayList panels) {
        if (panels == null)
            throw new IllegalArgumentException("panels must be non null");

        for (int i=0; i<panels.size(); i++) {
            addElement((AbstractWizardPanel) panels.get(i));
        }
	    	
	}
	
    public void setPanels(String[] names) {
        if (names == null)
            throw new IllegalArgumentException("names must be non null");

        for (int i=0; i<names.length; i++) {
            try {
                // Each name is instantiated through its no-argument constructor. A missing class,
                // a failing constructor or a class that is not a DefaultWizardPanel throws, and
                // that name is skipped, so the sequence can be shorter than the array.
                addElement((DefaultWizardPanel)Class.forName(names[i]).newInstance());
            }
            catch (Exception e) {
                // panels that cannot be created are skipped
            }
        }
    }

    public void addElement(AbstractWizardPanel obj) {
        delegate.add(obj);
        // This runs once per panel, so adding three panels triggers three calls.
        fireWizardSequenceChanged(this);
    }
    
}
