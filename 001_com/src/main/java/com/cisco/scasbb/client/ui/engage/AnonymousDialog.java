/*
 * Shows a title dialog whose shell text and title both come from subsName and whose message comes
 * from msg. It has a single Ok button that closes it, and its widgets sit at fixed pixel positions
 * inside a 350 by 140 area.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AnonymousDialog extends TitleAreaDialog {

	public AnonymousDialog(org.eclipse.swt.widgets.Shell parentShell,String subsName,String msg ) {
		super(parentShell);
		this.subsName =subsName ;
		this.msg=msg;
	}
	private Shell sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	public String subsName="";
	public String msg="";
	@Override
	public void create() {
		super.create();
		// Placed after super.create() because the shell and title area exist only once the base
		// dialog has built them.
		getShell().setText(subsName);
		setTitle(subsName);
		setMessage(msg);
}
	@Override
	public Control createDialogArea(Composite parent) {
		// With a null layout, the composite and button keep the absolute bounds they are given in
		// createComposite.
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(350, 140));
		return parent;
} 
	@Override
	protected Point getInitialSize() {
	     // The base size is computed but its result is discarded, so the dialog always opens at
	     // 350 by 140 pixels.
	     super.getInitialSize();
	     return new Point(350,140);
	  }
  private void createComposite(Composite parent) {
		System.out.println("Inside comp edit subs");
		composite = new Composite(parent, SWT.NONE);
		composite.setSize(new Point(350, 140));
		composite.setLayout(null);
		okbutton = new Button(composite, SWT.NONE);
		okbutton.setBounds(new Rectangle(125, 10, 100, 22));
		okbutton.setText("Ok");
		Listener listener1 = new Listener() {
			public void handleEvent(Event event) {
				// Both branches close the dialog, so any selection event that reaches this
				// listener closes it.
				if (okbutton.equals(event.widget)) {
                   close();}
                 else
                   {
					close();
				}
			}
		};
		okbutton.addListener(SWT.Selection, listener1);
		
	}


public static void main(String[] arg) {
}
}
