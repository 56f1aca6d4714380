/*
 * Swing root container placed inside an SWT-embedded AWT frame that remembers its host composite.
 * Any nested AWT component can reach its SWT parent or shell by finding its nearest EmbeddedPanel
 * ancestor. The shell is fetched later on the SWT UI thread, so getShell may return null, and log
 * a warning, until that runnable has run.
 */
package com.cisco.scasbb.client.ui.engage;

import java.awt.Component;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EmbeddedPanel extends JApplet {
    
    private static final long serialVersionUID = 3256727277340735542L;
    
    private Composite composite;
    private Shell shell;
    
    /**
     * Returns null when c is not inside an EmbeddedPanel.
     */
    public static Control getSwtParent(Component c) {
    	
    	EmbeddedPanel embeddedPanel = getEmbeddedPanelAncestor(c);
        if(embeddedPanel == null) {
            return null;
        }
        
        return embeddedPanel.getComposite();
    } 


    public static Shell getSwtShell(Component c) {
    	EmbeddedPanel embeddedPanel = getEmbeddedPanelAncestor(c);
        if(embeddedPanel == null) {
            return null;
        }
        
    	return embeddedPanel.getShell();
    }
    
    private static EmbeddedPanel getEmbeddedPanelAncestor(Component c) {
    	EmbeddedPanel embeddedPanel = (EmbeddedPanel)
    	    SwingUtilities.getAncestorOfClass(EmbeddedPanel.class, c);
        return embeddedPanel;
    } 

    public EmbeddedPanel(final Composite composite) {
        super();
        
        this.composite = composite;
        
        // asyncExec defers the getShell call to the display's UI thread, so shell stays null until
        // that runnable runs.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
		         EmbeddedPanel.this.shell = composite.getShell();
			}
        });
        
        // this applet does not provide its own focus traversal policy
       setFocusTraversalPolicyProvider(false);
        
    }
    
    public Composite getComposite() {
        return composite;
    }
    
    public Shell getShell() {
        if(shell == null) {
            // the shell is assigned asynchronously in the constructor and may not be set yet
            EngagePlugin.log(Status.WARNING, "shell is null", new Exception().fillInStackTrace());
        }
        return shell;
    }

    

}
