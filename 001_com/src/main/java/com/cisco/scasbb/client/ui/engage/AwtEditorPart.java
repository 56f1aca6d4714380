/*
 * Hosts AWT and Swing content inside an Eclipse editor. It creates an SWT composite that can embed
 * AWT, attaches an AWT Frame to it through SWT_AWT, and hands subclasses an EmbeddedPanel to fill
 * in createAwtPartControl. A global keyboard-focus listener records the last component inside this
 * frame to own focus. When the composite is activated, that component gets a synthetic
 * FOCUS_GAINED on the AWT event thread. dispose tears down the frame, the composite and the
 * listener.
 */
package com.cisco.scasbb.client.ui.engage;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.EditorPart;

public abstract class AwtEditorPart extends EditorPart {

	static {
		// Runs once at class load, before any instance exists, so Swing components built by
		// subclasses use the platform look and feel; if that fails, the default stays and a
		// warning is logged.
		setNativeLookAndFeel();
	}
	
	private static void setNativeLookAndFeel() {
		try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            EngagePlugin.getDefault().getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.WARNING, (String) null, 0, "failed to set native look and feel", e));
        }
	}
	
	/**
	 * Set in createPartControl and cleared on the AWT event thread during dispose.
	 */
	private Frame awtFrame;
	
    private Composite swtEmbeddedComposite;
	/**
	 * Stays null until some component inside awtFrame has held focus.
	 */
	private Component lastFocusOwner;
    
	/**
	 * Kept so dispose can remove this same listener from the process-wide KeyboardFocusManager,
	 * which would otherwise keep a reference to this part.
	 */
	private PropertyChangeListener focusOwnerTracker;

    
    public abstract void createAwtPartControl(Panel panel);
    
	public void createPartControl(Composite parent) {
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to attach a frame; NO_BACKGROUND stops
		// SWT painting a background under the AWT content.
		swtEmbeddedComposite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);

        // Must follow the composite's creation because it adds a listener to it.
        restoreAwtFocusWhenSwtActivated();
        final Panel panel = createAwtPanelFromSwtComposite(swtEmbeddedComposite);
        // By now the frame and focus tracking exist, so subclass components are tracked from the
        // start.
        createAwtPartControl(panel);
	}

    public void dispose() {
        
        // Frame disposal is queued to the AWT event thread, while the SWT cleanup below runs at
        // once on the calling thread.
        EventQueue.invokeLater(new Runnable() {
        	public void run() {
        	    awtFrame.dispose();
        	    awtFrame = null;
        	}
        });
        
        swtEmbeddedComposite.dispose();
        
        lastFocusOwner = null;
        swtEmbeddedComposite = null;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusOwnerTracker);

        super.dispose();
    }
    
    public Frame getAwtFrame() {
        return awtFrame;
    }
    
    public void setFocus() {
        swtEmbeddedComposite.setFocus();
    }
    
    private  EmbeddedPanel createAwtPanelFromSwtComposite(Composite composite) {
        awtFrame = SWT_AWT.new_Frame(composite);
        final EmbeddedPanel awtPanel = new EmbeddedPanel(composite);
        awtFrame.add(awtPanel);
        
        trackAwtFocusOwner();
        
        return awtPanel;
    }
    
    private void restoreAwtFocus() {
        // Runs on the AWT event thread and does nothing if no component in this frame has had
        // focus yet.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if(lastFocusOwner != null) {
                    awtFrame.toFront();
                    // The event is dispatched straight to the component rather than requesting
                    // focus through the focus manager.
                    lastFocusOwner.dispatchEvent(new FocusEvent(lastFocusOwner, FocusEvent.FOCUS_GAINED));
                }
            }
        });
    }
    
	private void restoreAwtFocusWhenSwtActivated() {
		
		swtEmbeddedComposite.addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event evt) { 
                restoreAwtFocus();
            }
		});
	}
    
	private void trackAwtFocusOwner() {
	    focusOwnerTracker = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
	            java.awt.Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			    
			    if(focusOwner != null) {
	                // Only owners whose window is this part's frame are recorded, so focus in
	                // other windows does not overwrite it.
	                Window currentAwtFrame = SwingUtilities.getWindowAncestor(focusOwner);
	                if(awtFrame != null) {
	                    if(awtFrame.equals(currentAwtFrame)) {
	                        lastFocusOwner = focusOwner;
	                    }
	                }
			    }
			}
		};
		
	    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusOwnerTracker);
	}
    
}
