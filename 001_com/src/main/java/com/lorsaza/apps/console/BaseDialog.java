/*
 * Shared base for the console's dialogs: a Swing JDialog whose showing, closing, help id and
 * OK/Cancel buttons are handed to an SwtShellOpener delegate built in each constructor. Showing
 * goes through setVisible(true), which stores the delegate's result as the option that getOption
 * and showModal return. A Policy must be supplied through setPolicy before getPolicy is used, and
 * setPolicy then calls the updateUiWithPolicy hook. Enter and Escape pressed on the Swing side are
 * passed to the SWT shell as traversal events on the SWT display thread. Static helpers reach the
 * default message loader and resource manager.
 */
package com.lorsaza.apps.console;

import com.cisco.scasbb.client.ui.engage.SwtShellOpener;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.ResourceAction;
import com.lorsaza.infra.util.ResourceManager;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDialog extends JDialog { 
	
	/**
	 * Result codes held in option; both constructors start it at CLOSED_OPTION (-1) until the
	 * delegate's show returns a value.
	 */
	public static final int CANCEL_OPTION = 2;
	public static final int CLOSED_OPTION = -1;
	public static final int OK_OPTION = 0;
	
	private static Category logcat = Category.getInstance(BaseDialog.class);
	
	public static ResourceMessage getMessage( String name){
		return getMsgLoader().getMessage(name);
	}
	
	public static ResourceMessage getMessage( String name, Object [] arguments){
		return getMsgLoader().getMessage(name, arguments);
	}	
	
	public static ResourceMessage getMessage( String name, String argument){
		return getMsgLoader().getMessage(name, argument);
	}	
	
	private static MessageResourceLoader getMsgLoader(){
		return MessageResourceLoader.getDefault();
	}	
	
	protected static ResourceManager getResourceManager(){
		return ResourceManager.getDefault();
	}	
	
	/**
	 * constructor
	 */
	protected BaseDialog( Dialog owner, String title, boolean modal){
		super(owner, title, modal);
		// The delegate is created right after the JDialog is set up, and every later show, close,
		// shell and button call goes through it.
		swtShellOpener = new SwtShellOpener(this);
		setOption(BaseDialog.CLOSED_OPTION);
	}
	
	private boolean disposed = false;
	
	/**
	 * Records the disposed state that isDisposed reports.
	 */
	public void dispose() {
		disposed = true;
	}
	
	public abstract void doDefaultCancelAction();
	
	public abstract void doDefaultOkAction();
	
	/**
	 * constructor
	 */
	protected BaseDialog( Frame owner, String title, boolean modal){
		super(owner, title, modal);
		swtShellOpener = new SwtShellOpener(this);
		setOption(BaseDialog.CLOSED_OPTION);
	}
	
	private SwtShellOpener swtShellOpener;
	
	public SwtShellOpener getDelegate(){
		return swtShellOpener;
	}
	
	public int getOption(){
		return option;
	}
	
	private Policy policy;
	
	/**
	 * Throws until setPolicy has run, so code that needs the policy while the dialog is being
	 * built belongs in updateUiWithPolicy.
	 */
	public Policy getPolicy(){
		if (policy == null) {
			throw new NullPointerException("premature access to dialog's policy; override setPolicy and move the accessing code");
		}
		return policy;
	}
	
	public Shell getShell() {
		return getDelegate().getShell();
	}
	
	public boolean isDisposed(){
		return disposed;
	}
	
	/**
	 * The action must hold String values under "WindowHelpIDString" and "WindowTitle"; any other
	 * value type makes the cast throw ClassCastException.
	 */
	public void setAction(ResourceAction action) {
		setHelpIDString((String) action.getValue("WindowHelpIDString"));
		setTitle((String) action.getValue("WindowTitle"));
	}
	
	/**
	 * Prepends a fixed package-style prefix, so a help id "x" is passed to the delegate as that
	 * prefix followed by "x"; a null id becomes the prefix followed by "null".
	 */
	public void setHelpIDString( String helpID){
		String fullHelpIDString = "com.cisco.scasbb.client.ui.engage."
			+ helpID;
		getDelegate().setHelpId(fullHelpIDString);
	}
	
	private int option;
	
	public void setOption(int option){
		this.option = option;
	}
	
	protected void updateUiWithPolicy(){
		/// override me
	}
	
	/**
	 * Final so subclasses react through updateUiWithPolicy; the policy is stored before the hook
	 * runs, so the hook can call getPolicy.
	 */
	public final void setPolicy(Policy policy){
		if (policy == null) 
			throw new IllegalArgumentException("dialog's policy can't be null");
		this.policy = policy;
		updateUiWithPolicy();
	}

	/**
	 * Showing records the value returned by the delegate's show as the option; hiding closes the
	 * SWT shell through the delegate.
	 */
	public void setVisible( boolean b){
		if (b) {
			int result = getDelegate().show();
			setOption(result);
		}else{
			getDelegate().close();
		}
	}
	
	/**
	 * Forces modal only for this call and then restores the caller's setting; the return value is
	 * whatever show stored, for example OK_OPTION (0).
	 */
	public int showModal(){
		boolean savedModal = isModal();
		setModal(true);
		
		setVisible(true);
		
		setModal(savedModal);
		
		return getOption();
	}

	
	/** forwards an AWT key press to the SWT shell as a traversal event
	 */
	private void bindAwtSwtKeys( JComponent component, int awtKeyCode, final int swtKeyCode){
		
		KeyStroke awtKey = KeyStroke.getKeyStroke(awtKeyCode, 0);
		final String actionCommand = KeyEvent.getKeyText(awtKeyCode);
		
		Action swtResponder = new AbstractAction(){

			public void actionPerformed(ActionEvent e) {

				// The shell is looked up when the key is pressed, not when the binding is made, so
				// the binding works even though the root pane is created before the delegate field
				// is assigned.
				Shell shell = BaseDialog.this.swtShellOpener.getShell();
				Display display = shell.getDisplay();
				
				Runnable runshell = new Runnable(){		
					public void run() {
						shell.traverse(swtKeyCode);
					}				
				};
				
				// SWT widgets may only be touched on their display thread, so the traversal is
				// queued there with asyncExec and the Swing thread does not wait for it.
				display.asyncExec(runshell);
			}
			
		};		
		
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key fire wherever focus is inside the root
		// pane; the key's display text links the InputMap entry to the ActionMap entry.
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
		.put(awtKey, actionCommand);
		component.getActionMap().put(actionCommand, swtResponder);
		
	}

	protected void assignButton( AbstractButton button){
		getResourceManager().assignButton(button);
	}
	
	protected ImageIcon createImageIcon( String icon, String key){
		return getResourceManager().getFactory().createImageIcon(icon, key);
	}
	
	/**
	 * JDialog calls this while it is being constructed, so Enter and Escape are bound before any
	 * subclass content is added.
	 */
	protected JRootPane createRootPane() {
		JRootPane rootPane = super.createRootPane();
		
		bindAwtSwtKeys( rootPane, KeyEvent.VK_ENTER,  SWT.TRAVERSE_RETURN);
		bindAwtSwtKeys( rootPane, KeyEvent.VK_ESCAPE, SWT.TRAVERSE_ESCAPE);
		
		return rootPane;
	}
	
	protected void removeCancelButton(){
		getDelegate().setCancelVisible(false);
	}
	
	protected void setJfaceButtonsVisible( boolean jfaceButtonsVisible){
		getDelegate().setJfaceButtonsVisible(jfaceButtonsVisible);
	}
	
	/** set the Ok button text, encoding the mnemonic character
	 */
	protected void setOkButtonText( String okText, String toolTip) {
		// An ampersand before the text marks its first character as the SWT mnemonic, so "Save"
		// becomes "&Save" with S as the mnemonic.
		getDelegate().setOkText(
				'&' + // encode the mnemonic character
				okText,  // the button's text
				toolTip);
	}
	
}
