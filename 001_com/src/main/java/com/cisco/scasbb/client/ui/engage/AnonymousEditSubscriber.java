/*
 * Lets the user edit an anonymous group's package id, monitor state and up and down VLink ids in a
 * title dialog, with the group name shown read-only. The constructor seeds the public fields, and
 * createComposite copies them into text boxes whose verify listeners limit what can be typed. On
 * Ok, verify() checks the texts; only if it passes are they copied back into the public fields and
 * status set to true before closing. Cancel sets status to false and closes, and callers read
 * status and the fields afterwards.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;

import javax.swing.JOptionPane;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AnonymousEditSubscriber extends TitleAreaDialog {

	public AnonymousEditSubscriber(org.eclipse.swt.widgets.Shell parentShell,String subsName, String packageId,String monitorState,String upVLinkId,String downVLinkId) {
		super(parentShell);
		this.subsName =subsName ;
		this.packageId=packageId;
		this.monitorState=monitorState;
		this.upVLinkId=upVLinkId;
		this.downVLinkId=downVLinkId;
	}
	private Shell sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	private Button cancelbutton = null;
	private Label label = null;
	private Text grpNameText = null;
	/**
	 * True only after an Ok whose checks passed. A failed check leaves it unchanged and the dialog
	 * open.
	 */
	public boolean status = false;
	public String subsName="";
	private Label packageIdLable = null;
	private Text packageIdText = null;
	private Label monitorStateLable = null;
	private Text monitorStateText = null;
	private Label upVLinkIdLable = null;
	private Text upVLinkIdText = null;
	private Label downVLinkIdLable =null;
	private Text downVLinkIdText =null;
	public String packageId="";
	public String monitorState="";
	public String upVLinkId="";
	public String downVLinkId="";
	public AnonymousGroup obj = null;
	
	@Override
	public void create() {
		super.create();
		getShell().setText("Edit Anonymous Subscriber");
        setTitle("Edit Anonymous Subscriber");
        setMessage("This page provide a feature to edit the Anonymous group");
	}
	@Override
	public Control createDialogArea(Composite parent) {
		// A null layout means every label, text box and button keeps the absolute bounds set in
		// createComposite.
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(402, 225));
		return parent;
	}
	private void createComposite(Composite parent) {
		System.out.println("Inside comp edit subs");
		composite = new Composite(parent, SWT.NONE);
		composite.setSize(new Point(402, 225));
		composite.setLayout(null);
		label = new Label(composite, SWT.NONE);
		label.setBounds(new Rectangle(20, 23, 85, 22));
		label.setText("Group Name");
		grpNameText = new Text(composite, SWT.BORDER);
		grpNameText.setBounds(new Rectangle(114, 18, 260, 20));
		grpNameText.setText(subsName);
		// The name cannot be edited, so verify()'s group-name check fails only when the
		// constructor received a blank subsName.
		grpNameText.setEditable(false);
		
		packageIdLable = new Label(composite, SWT.NONE);
		packageIdLable.setBounds(new Rectangle(20, 43, 82, 22));
		packageIdLable.setText("Package Id");
		packageIdText = new Text(composite, SWT.BORDER);
		packageIdText.setBounds(new Rectangle(114, 43, 260, 20));
		packageIdText.setText(packageId);
		monitorStateLable =new Label(composite,SWT.NONE);
		monitorStateLable.setBounds(new Rectangle(20, 73, 82, 22));
		monitorStateLable.setText("Monitor State");
		monitorStateText =new Text(composite,SWT.BORDER);
		monitorStateText.setBounds(new Rectangle(114, 73, 260, 20));
		monitorStateText.setText(monitorState);
		upVLinkIdLable =new Label(composite,SWT.NONE);
		upVLinkIdLable.setBounds(new Rectangle(20, 97, 82, 22));
		upVLinkIdLable.setText("UpVLink Id");
		upVLinkIdText =new Text(composite,SWT.BORDER);
		upVLinkIdText.setBounds(new Rectangle(114, 97, 260, 20));
		upVLinkIdText.setText(upVLinkId);
		downVLinkIdLable =new Label(composite,SWT.NONE);
		downVLinkIdLable.setBounds(new Rectangle(20, 123, 82, 22));
		downVLinkIdLable.setText("DownVLink Id");
		downVLinkIdText =new Text(composite,SWT.BORDER);
		downVLinkIdText.setBounds(new Rectangle(114, 123, 260, 20));
		downVLinkIdText.setText(downVLinkId);
		okbutton = new Button(composite, SWT.NONE);
		okbutton.setBounds(new Rectangle(170, 153, 100, 22));
		okbutton.setText("Ok");
		cancelbutton = new Button(composite, SWT.NONE);
		cancelbutton.setBounds(new Rectangle(275, 153, 100, 22));
		cancelbutton.setText("Cancel");
		// This listener is shared by Ok and Cancel, and the event's widget picks the branch. When
		// verify() fails on Ok, nothing is copied and the dialog stays open, so the public fields
		// keep their constructor values.
		Listener listener1 = new Listener() {
			public void handleEvent(Event event) {
				if (okbutton.equals(event.widget)) {
                   if (verify()) {
                	// The texts are copied back only after every check has passed, so the fields
                	// never hold partly validated input.
                	packageId=packageIdText.getText();
                	monitorState=monitorStateText.getText();
                	upVLinkId=upVLinkIdText.getText();
                	downVLinkId=downVLinkIdText.getText();
					status = true;
					close();}
                 }
                 else
                   {
					status = false;
					close();
				}
			}
		};
		okbutton.addListener(SWT.Selection, listener1);
		cancelbutton.addListener(SWT.Selection, listener1);
		packageIdText.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// Selecting the whole content on mouse down gives the box focus with its current
				// value highlighted.
				packageIdText.selectAll();
				packageIdText.setFocus();
			}

			public void mouseUp(MouseEvent e) {
			} });
		
			  // Digits only, at most four characters
			  packageIdText.addListener(SWT.Verify, new Listener()
				{ public void handleEvent(Event e)
					{   String string = e.text;
						// A verify event carries the text being inserted in e.text, which is empty
						// for a deletion, so a deletion passes the digit loop below.
						char [] chars = new char [string.length ()];
						string.getChars (0, chars.length, chars, 0);
						// The check uses the length before the edit: '123' accepts one more digit,
						// but at '1234' (length 4) every keystroke except backspace is refused.
						if(packageIdText.getText().length()>3&&e.character!='\b')
						{
							e.doit=false;
							
						}
						// One character outside '0' to '9' rejects the whole insertion, so a paste
						// such as '12a' is refused entirely.
						for (int i=0; i<chars.length; i++)
						{ if (!(('0'<=chars[i])&&(chars[i]<='9'))) 
					   { e.doit = false; return;
						}
					}
				}
			});
		  
		  // A single digit between 0 and 7
		  monitorStateText.addListener(SWT.Verify, new Listener()
			{ public void handleEvent(Event e)
				{   String string = e.text;
					char [] chars = new char [string.length ()];
					string.getChars (0, chars.length, chars, 0);
					// Once the box holds any character, further keystrokes other than backspace
					// are refused, so typing stops at one character, which the loop limits to '0'
					// through '7'.
					if(monitorStateText.getText().length()>0&&e.character!='\b')
					{
						e.doit=false;
						
					}
					for (int i=0; i<chars.length; i++)
					{ if (!(('0'<=chars[i])&&(chars[i]<='7'))) 
				   { e.doit = false; return;
					}
				}
			}
		});
		  monitorStateText.addMouseListener(new MouseListener(){
			  public void mouseDoubleClick(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
					monitorStateText.selectAll();
					monitorStateText.setFocus();
				}

				public void mouseUp(MouseEvent e) {
				} 
		  });
		  
			    upVLinkIdText.addMouseListener(new MouseListener(){

					public void mouseDoubleClick(MouseEvent e) {
					}

					public void mouseDown(MouseEvent e) {
						upVLinkIdText.selectAll();
						upVLinkIdText.setFocus();
					}

					public void mouseUp(MouseEvent e) {
					} });
		
		  // Digits only, at most two characters
		  upVLinkIdText.addListener(SWT.Verify, new Listener()
				{ public void handleEvent(Event e)
					{   String string = e.text;
						char [] chars = new char [string.length ()];
						string.getChars (0, chars.length, chars, 0);
						// A length above 1 blocks further keys other than backspace, so typing
						// stops at two digits such as '42'.
						if(upVLinkIdText.getText().length()>1&&e.character!='\b')
						{e.doit=false;}
						for (int i=0; i<chars.length; i++)
						{ if (!(('0'<=chars[i])&&(chars[i]<='9'))) 
					   { e.doit = false; return;
						}
					}
				}
			});
			 downVLinkIdText.addMouseListener(new MouseListener(){
				            public void mouseDoubleClick(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
					downVLinkIdText.selectAll();
					downVLinkIdText.setFocus();
				}

				public void mouseUp(MouseEvent e) {
				} });
			
	    // Digits only, at most two characters
	    downVLinkIdText.addListener(SWT.Verify, new Listener()
		{ public void handleEvent(Event e)
			{   String string = e.text;
				char [] chars = new char [string.length ()];
				string.getChars (0, chars.length, chars, 0);
				// This is the same two-digit rule as for the up VLink id: after '42' only
				// backspace is accepted.
				if(downVLinkIdText.getText().length()>1&&e.character!='\b')
				{
					e.doit=false;
					
				}
				for (int i=0; i<chars.length; i++)
				{ if (!(('0'<=chars[i])&&(chars[i]<='9'))) 
			   { e.doit = false; return;
				}
			}
		}
	});		  
}
	/**
	 * The checks run in order and stop at the first failure. A missing group name is reported in a
	 * Swing message box, while the other failures use the dialog's error line. Any exception is
	 * only printed, and control then reaches return true.
	 */
	private boolean verify()	{
		try {
			if (grpNameText.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(null,
						"Enter the Group Name", "Group Name",
						JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
			if (packageIdText.getText().trim().length()==0) {
				setErrorMessage("Enter the Package Id ");
				return false;
			}
			// The package id must lie in 0 through 4999: '4999' passes and '5000' fails. Empty
			// text was rejected just above, so parseInt sees only the digits the verify listener
			// allowed.
			if(Integer.parseInt((packageIdText.getText().trim())) < 0|| Integer.parseInt(packageIdText.getText().trim())  >= 5000)
			{
				setErrorMessage("PackageId value should be less than 5000. (0-4999) ");
				return false;		
	        }
			// The monitor state and both VLink ids are checked only for presence here; their
			// allowed characters and lengths come from the verify listeners.
			if (monitorStateText.getText().trim().length()==0) {
				setErrorMessage("Enter the Monitor State ");
				return false;
			}
			if (upVLinkIdText.getText().trim().length()==0) {
				setErrorMessage("Enter the UpVLink Id ");
				return false;
			}
			if (downVLinkIdText.getText().trim().length()==0) {
				setErrorMessage("Enter the DownVLink Id ");
				return false;
			}
		}
		catch (Exception ex) {
			System.out.println("Error: AddAnonymousGroup " + ex);
			
		}
		return true;
	}


	public static void main(String[] arg) {
	}
	
}
