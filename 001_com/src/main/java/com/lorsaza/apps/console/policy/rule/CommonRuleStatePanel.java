/*
 * Holds the two-list chooser behind the common-rule dialog: listModel feeds the left list of
 * available global rule names, and copyListModel feeds the right list of chosen ones.
 * setPolicyElements stores the packages and must run before updateRule, which reads both of them.
 * The arrow buttons move one selected name at a time between the models, and the list-selection
 * and mouse listeners keep only one of the two buttons enabled. getRule and the two emptiness
 * checks read the models so that the dialog's OK handling can decide whether to close.
 */
package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.vas.PolicyInputMultiForm;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel with two lists: the available global rules and the selected ones,
 * with buttons to move rules between them.
 */
class CommonRuleStatePanel extends JPanel {
    private JPanel panel1 = new JPanel();
    private JPanel panel2 = new JPanel();
    private JPanel buttonPane = new JPanel();
    private JPanel leftPane = new JPanel();
    private JPanel rightPane = new JPanel();
	private JLabel leftTitle = new JLabel();
	private JLabel rightTitle = new JLabel();
	private DefaultListModel listModel = new DefaultListModel();
	private DefaultListModel copyListModel = new DefaultListModel();
	private JButton copyJButton;
	private JButton removeButton;
	private Policy policy;
	private Package rulePackage = null;
	private Package myPackage = null;
	private DefaultListModel packageSelectorModel;
	private JCheckBox commonRule = new JCheckBox();
	private DefaultListModel copyJButtonModel;
	private JList packageSelector = new JList(listModel);
	private JList copyJList = new JList(copyListModel);
	private PolicyInputMultiForm multiForm;

    /**
     * Constructor
     */
    CommonRuleStatePanel() {
        init();
    }

    /**
     * Sets the policy and packages and fills the list of available rules.
     */
    void setPolicyElements(Policy policy,Package pack,Package myPack) {
        this.policy = policy;
        this.rulePackage = pack;
        this.myPackage = myPack;
        updateRule();
    }

    private void init() {

		
		panel1.add(commonRule, null);
		commonRule.setText("Mark the Rule as common ");
		commonRule.addActionListener(new enableListener());
		
		//Creating Lists
		//Left Side list
		leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.PAGE_AXIS));
		leftTitle.setText("Available Global Rule(s)");
		// Replaces the list made in the field initializer with a new one on the same listModel;
		// the listener, size and selection mode are set on this instance only.
		packageSelector = new JList(listModel);
		packageSelector.addListSelectionListener(new packagelistener());
		packageSelector.setVisibleRowCount(10);
		packageSelector.setFixedCellWidth(200);
		leftPane.add(leftTitle);
		leftPane.add(new JScrollPane(packageSelector));
		panel2.setVisible(true);
		panel2.add(leftPane);
		packageSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//JButtons and its containers.
		copyJButton = new JButton(">");
		copyJButton.setToolTipText("Add");
	    
		removeButton = new JButton("<");
	    removeButton.setToolTipText("Remove");
	    
	    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.PAGE_AXIS));
		buttonPane.add(copyJButton);
	    buttonPane.add(removeButton); 
		panel2.add(buttonPane);
		// Both buttons start disabled and are enabled only by a selection event in one of the
		// lists.
		copyJButton.setEnabled(false);
		removeButton.setEnabled(false);
		copyJButton.addActionListener(new ListenerClass());
		// Disabling the button on mouse release means another move needs a fresh selection event
		// to turn it back on.
		copyJButton.addMouseListener(new copyMouseListener());
		removeButton.addActionListener(new RemoveListenerClass());
		removeButton.addMouseListener(new removeMouseListener());
				
		//Right side List
		copyJList = new JList(copyListModel);
		copyJList.setVisibleRowCount(10);
		copyJList.setFixedCellWidth(200);
		copyJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList.addListSelectionListener(new copyPackagelistener());
		
		rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.PAGE_AXIS));
		rightTitle.setText("Selected Global Rule(s)");
		rightPane.add(rightTitle);
		rightPane.add(new JScrollPane(copyJList));
		panel2.add(rightPane);
		add(panel2);
		
    }
    
    public void updateRule(){
    	ArrayList<String> ar = new ArrayList<String>(); 
		// Rules are offered only from service rules of the global package whose service name is
		// not "Default Service" and which myPackage's list does not already contain; each rule
		// frame name of such a service rule becomes one entry.
		ServiceRuleArray sr = myPackage.getServiceRuleList();
    	Iterator iter = rulePackage.getServiceRuleList().iterator();
    	while(iter.hasNext()){
    		ServiceRule rule = (ServiceRule) iter.next();
    		
    		//Default Service is not listed
    		if(!rule.getServiceName().equals("Default Service")){
    			if(!sr.contains(rule)){
	    			Iterator ruleIter = rule.iterateRFRules();
	    			while (ruleIter.hasNext()){
	    				Rule ruleFrame = (Rule)ruleIter.next();
	    				ar.add(ruleFrame.getRuleFrameName());
	    				listModel.addElement(ruleFrame.getRuleFrameName());
	    			}
    			}
    		}
    	}
    }
    
    /**
     * Copies the right list's names in display order; the result is an empty array when nothing
     * has been chosen.
     */
    public String[] getRule(){
    	int size = copyJList.getModel().getSize();
    	 String[] strArray = new String[size];
    	
    	for(int i=0;i < size;i++){
    		strArray[i] = new String( (String) copyJList.getModel().getElementAt(i));
 		}
    	
    	   	
    return strArray;
    }
    
    public void clearSelection(){
    	packageSelector.clearSelection();
    	copyJButton.setEnabled(false);
    }
       
    /**
     * Empty means no global rule is left to offer, either because none was loaded or because all
     * of them were moved right.
     */
    public boolean isEmptyPackageSelector(){
    	if ( listModel.getSize() == 0){
    		return true;
    	}
    	else
    		return false;
    }
    public boolean isEmptyCopyPackageSelector(){
    	if ( copyListModel.getSize() == 0){
    		return true;
    	}
    	else
    		return false;
    }
		
		class ListenerClass implements ActionListener {	
	    public void actionPerformed (ActionEvent event) {
	    	if(packageSelector.getSelectedValue() != null){
	    	
		    	String s = (String) packageSelector.getSelectedValue(); 
		    	// The key is the text before the last ':' minus one more character, so "Web :R1"
		    	// (':' at 4) gives substring(0,3) = "Web". An entry with no ':' gives index -2 and
		    	// substring throws.
		    	s = s.substring(0,(s.lastIndexOf(":") -1));
		    	int i;
		    	// The loop stops at the first right-side entry with the same key, so i < size
		    	// afterwards means a match was found.
		    	for(i=0;i<copyListModel.getSize();i++){	
		    		String  sub = (String) copyListModel.get(i);
	 	    		sub = sub.substring(0,(sub.lastIndexOf(":") -1));
		    		if (s.equals(sub)){
		    			break;
		    		}
		    	}
		    	
		    	// A rule whose key is already on the right is refused with a message, so the right
		    	// list holds at most one entry per key.
		    	if((i < copyListModel.getSize())){					
					clearSelection(); 
					Toolkit.getDefaultToolkit().beep();
	    			ResourceMessage resMsg = BaseDialog.getMessage("policy.global.rule.select",s);
					resMsg.showMessageDialog();
	    			return;
		    	}
		    	else{
		    		// The entry is added before it is removed, because removing the selected
		    		// element changes the selection that both calls read.
		    		copyListModel.addElement(packageSelector.getSelectedValue());
		    		listModel.removeElement(packageSelector.getSelectedValue());
		    	}
	    	} 
	     }
	  }
	
	
	  //listener class
	  class RemoveListenerClass implements ActionListener {
	    public void actionPerformed (ActionEvent event) {
	    	if(copyJList.getSelectedValue() != null){
	    		// As with adding, the value is copied to the left list before removal clears the
	    		// selection it comes from.
	    		listModel.addElement(copyJList.getSelectedValue());
		    	copyListModel.removeElement(copyJList.getSelectedValue());
	    	}
	    	
	     }
	  }
	  
	  /**
	   * Selecting on the left allows only adding, so the remove button cannot act on a stale
	   * right-side selection.
	   */
	  class packagelistener implements ListSelectionListener{
		public void valueChanged (ListSelectionEvent e){
			if(e.getSource() != null){
	    			copyJButton.setEnabled(true);
	    			removeButton.setEnabled(false);
	    		}
			}
	  } 
	  
	  /**
	   * Selecting on the right allows only removing, mirroring the left-side listener.
	   */
	  class copyPackagelistener implements ListSelectionListener{
			public void valueChanged (ListSelectionEvent e){
				if(e.getSource() != null){
					removeButton.setEnabled(true);
		    		copyJButton.setEnabled(false);
		    	}
				}
		  } 
	  
	  class copyMouseListener implements MouseListener{
		  public void mouseClicked(MouseEvent e){}
		  public void mouseEntered(MouseEvent e){}
		  public void mouseExited(MouseEvent e){}
		  public void mousePressed(MouseEvent e){}
		  public void mouseReleased(MouseEvent e){
			  copyJButton.setEnabled(false);
		  }
	  }
	  
	  class removeMouseListener implements MouseListener{
		  public void mouseClicked(MouseEvent e){}
		  public void mouseEntered(MouseEvent e){}
		  public void mouseExited(MouseEvent e){}
		  public void mousePressed(MouseEvent e){}
		  public void mouseReleased(MouseEvent e){
			  removeButton.setEnabled(false);
		  }
	  }
	  
	  /**
	   * Unchecking the box hides the whole two-list area, but it does not empty copyListModel, so
	   * getRule still returns any rules already chosen.
	   */
	  class enableListener implements ActionListener{
		  public void actionPerformed (ActionEvent event){
			  if(commonRule.isSelected()){
				  panel2.setVisible(true);
			  }
			  else {
				  panel2.setVisible(false);
			  }
		  }
	  }
}
