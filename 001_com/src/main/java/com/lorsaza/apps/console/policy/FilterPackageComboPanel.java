/*
 * Builds a Swing panel that lists package names from a Policy as check boxes under a Select All
 * box, and keeps selectedList equal to the names currently ticked. Only the three-argument
 * constructor runs init, which reads the policy's package names, looks each one up in
 * NetworkTrafficTreeNode's shared map and shows only those whose package fits the group chosen by
 * index: index 1 takes add-on group 0 with combo index 0, and each index from 2 to 11 takes add-on
 * group index minus one. Ticks are restored from the previous-selection map entry for the same
 * index, and callers read the result through getSelectedList.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.model.NetworkTrafficTreeNode;
import com.lorsaza.apps.engage.policy.Policy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class FilterPackageComboPanel extends JPanel
{
	private static final String JCheckBox = null;
	/**
	 * Static, so one model is shared by every instance, and setListModel replaces it for all of
	 * them.
	 */
	private static DefaultListModel listModel = new DefaultListModel();
	private DefaultListModel listModelPackage = new DefaultListModel();
	private String saveListModel = new String();
	JList myList = new JList();
	JList data = new JList();
	/**
	 * Holds the package check boxes in a vertical column; init later places it inside
	 * jScrollPane1's viewport.
	 */
	private JPanel jPanel = new JPanel();
	private JScrollPane jScrollPane1 = new JScrollPane();

	private Policy policy;
	/**
	 * Every check box init creates for a non-null name, in package order, including ones left
	 * without text and never shown; Select All walks this whole list.
	 */
	List<JCheckBox> checkboxes;
	/**
	 * Map from package name to its NetworkTrafficTreeNode, taken from the shared map at the start
	 * of init.
	 */
	private Map updatedPackagesMap;
	/**
	 * Names of ticked packages in the order they were ticked; only the three-argument constructor
	 * creates it, so after the no-argument one it stays null.
	 */
	private ArrayList<String> selectedList;

	/**
	 * Builds an empty panel: init is not called, so no check boxes are made and policy and
	 * selectedList stay null.
	 */
	public FilterPackageComboPanel()
	{
		super();	
	}
	/**
	 * index picks which package group is listed, and previousSelectedList maps each index to the
	 * names ticked before, so reopening with the same map and index restores the same ticks.
	 * selectedList has to exist before init runs, because init adds the restored names to it.
	 */
	public FilterPackageComboPanel(int index ,HashMap<Integer, ArrayList<String>> previousSelectedList,Policy policy)
	{
		super();
		this.policy=policy;
		selectedList=new ArrayList<String>();
		init(index,previousSelectedList);
		
	}

	private void init(final int index,HashMap<Integer, ArrayList<String>> previousSelectedList)
	{
		// Children stack top to bottom in the order they are added, so the Select All row sits
		// above the scroll pane added at the end; BoxLayout does not use the BorderLayout
		// constraint passed below.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel testPanel = new JPanel();
		testPanel.setLayout(new GridLayout(1, 1, 1, 2));
		JLabel gap = new JLabel();
		gap.setText("List of Packages");
		JCheckBox selectAll=new JCheckBox("Select All");
		testPanel.add(selectAll);
		add(testPanel, BorderLayout.NORTH);
		JPanel datapanel = new JPanel();
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
		
		
		// Null entries are skipped entirely and get no check box, while every other name needs a
		// node in the shared map, because each group test below reads that node's package.
		String[] packageArray=this.policy.getPackageList().getPackagesNames();
		NetworkTrafficTreeNode node=null;
		// Counts check boxes actually added to jPanel; after the loop it decides whether Select
		// All is enabled.
		int j=0;
		 updatedPackagesMap=NetworkTrafficTreeNode.getUpdatedPackagesMap();
		// Null when the map has no entry for this index, in which case nothing starts ticked.
		ArrayList<String> previousSelection=previousSelectedList.get(index);
		checkboxes=new ArrayList<JCheckBox>();
		for(int i=0;i<packageArray.length;i++)
		{
			// A box is made for each non-null name, but when no group test matches it stays blank,
			// gets no listener and is not shown, though it is still added to checkboxes.
			final JCheckBox checkbox=new JCheckBox();
		if(packageArray[i]!=null)	
		{
		 node=(NetworkTrafficTreeNode)updatedPackagesMap.get(packageArray[i]);
			// For index 1 a package qualifies only when both its add-on group index and its combo
			// index are 0.
			if(index==1&&node.getPackage().getAddOnGroupIndex()==0&&node.getPackage().getPackageComboIndex()==0)
				{
				checkbox.setText(packageArray[i]);
					// Ticking happens before the listener is attached, so no event reaches
					// selectedList here, and the name is added by hand to keep the list in step.
					if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
					{
						checkbox.setSelected(true);
						selectedList.add(packageArray[i]);
					}
							
				// Keeps selectedList in step with this box: a tick appends the name, and an untick
				// removes it if present.
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		// the package name is taken from the "text=" part of the event's string form
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		// The name is read back from the event's string form: 5 skips "text=", and -2 drops the two
		        		// characters that come before "stateChange=". A name containing
		        		// "stateChange=" would be cut short.
		        		if(event.getStateChange()==ItemEvent.SELECTED)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			// ArrayList.remove(Object) drops only the first equal entry, and the
		        			// contains check above makes an untick of a name not in the list do
		        			// nothing.
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				// Global rule packages get a name and a listener but are neither shown nor counted
				// in j; they remain in checkboxes, so Select All still ticks them and their names
				// enter selectedList.
				if(!node.getPackage().isGlobalRulePackage()){
				jPanel.add(checkbox);
				j++;}
				}
			// Indexes 2 to 11 repeat the index 1 steps with one difference in the test: only the
			// add-on group index is compared, against index minus one, so index 4, for example,
			// lists packages whose add-on group index is 3.
			if(index==2&&node.getPackage().getAddOnGroupIndex()==1)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		// 1 is the value of ItemEvent.SELECTED, so this is the same test as in the
		        		// index 1 listener.
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				// Unlike index 1, nothing is held back here, so every matching package is shown
				// and counted.
				jPanel.add(checkbox);
				j++;
			}
			if(index==3&&node.getPackage().getAddOnGroupIndex()==2)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==4&&node.getPackage().getAddOnGroupIndex()==3)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==5&&node.getPackage().getAddOnGroupIndex()==4)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==6&&node.getPackage().getAddOnGroupIndex()==5)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==7&&node.getPackage().getAddOnGroupIndex()==6)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==8&&node.getPackage().getAddOnGroupIndex()==7)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==9&&node.getPackage().getAddOnGroupIndex()==8)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==10&&node.getPackage().getAddOnGroupIndex()==9)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			if(index==11&&node.getPackage().getAddOnGroupIndex()==10)
			{
				checkbox.setText(packageArray[i]);
				if(previousSelection!=null&&previousSelection.contains(packageArray[i]))
				{
					checkbox.setSelected(true);
					selectedList.add(packageArray[i]);
				}
						
				checkbox.addItemListener(new ItemListener(){
		        	public void itemStateChanged(ItemEvent event){
		        		String name;
		        		String subStr = event.toString().substring(
										event.toString().indexOf("text="));
		        		if(event.getStateChange()==1)
		        		{
		        			selectedList.add(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
		        		else if (selectedList.contains(subStr.substring(5, subStr.indexOf("stateChange=")-2)))
		        		{
		        			selectedList.remove(subStr.substring(5, subStr.indexOf("stateChange=")-2));
		        		}
							 name = subStr.substring(5, subStr.indexOf("stateChange=")-2);
						
		                }});
				jPanel.add(checkbox);
				j++;
			}
			// Runs for every non-null name whether or not a group matched, so checkboxes can be
			// longer than the number of boxes on screen.
			checkboxes.add(checkbox);
					
			
		}//if
			
		}//for
	// With no visible boxes, Select All is disabled and gets no listener; for example, index 5
	// with no package in add-on group 4 leaves j at 0.
	if(j!=0)
	{
		selectAll.setEnabled(true);	
		selectAll.addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent event){
				// Ticks or unticks every box in checkboxes to match Select All; a box already in
				// the target state fires no item event, so selectedList gets no duplicates, and
				// the blank hidden boxes have no listener and leave it unchanged.
				if(selectAll.isSelected())
				for (int k = 0; k < checkboxes.size(); k++) {
					 checkboxes.get(k).setSelected(true);}
				else
					for (int l = 0; l < checkboxes.size(); l++) {
						 checkboxes.get(l).setSelected(false);}
			
		}});		
	}
	else 
		selectAll.setEnabled(false);				
			// The panel gets a fixed width of 450 and a height of at least 300; for example, a
			// preferred height of 180 becomes 450 by 300, while 640 stays 450 by 640 and then
			// needs the scroll pane to reach its lower boxes.
			int width = jPanel.getPreferredSize().width;
			int panelHeight = jPanel.getPreferredSize().height;
			if (panelHeight <= 300)
				jPanel.setPreferredSize(new Dimension(450, 300));
				else
					jPanel.setPreferredSize(new Dimension(450, panelHeight));
					// Adding jPanel to the viewport on the next line moves it out of datapanel,
					// since a Swing component has a single parent, so the viewport is where it is
					// shown.
					datapanel.add(jPanel);
					jScrollPane1.getViewport().add(jPanel);
					// Fixed at 470 by 320 whatever the number of boxes, so a taller jPanel is
					// reached by scrolling rather than by growing this panel.
					jScrollPane1.setPreferredSize(new Dimension(470, 320));
					add(jScrollPane1);
			

		}
	/**
	 * Returns the live list rather than a copy, so later ticks and unticks show up in what the
	 * caller holds; it is null if the no-argument constructor was used.
	 */
	public ArrayList getSelectedList()
	{
		return selectedList;
	}
	/**
	 * Writes the static field, so every instance sees the new model.
	 */
	public void setListModel(DefaultListModel model){
	this.listModel =model;
	ArrayList base = new ArrayList();

    }
    public void updateBasePackage(){
    	ArrayList base1 = new ArrayList();
    	
    			for(int i = 0; i < this.listModel.getSize(); i++){
    			}
    }
   
    public void addCheckbox(JCheckBox box)
    {
    	ListModel model = data.getModel();
   	   javax.swing.JCheckBox dataList[] = new JCheckBox[model.getSize() + 1];
    	 
    	 for(int i=0; i<3; i++)
    	 data.add(new JCheckBox("Box"+Integer.toString(i)));
    	 
    	 dataList[dataList.length-1] = box;
     
    }

}
