/*
 * Panel pairing a label with an editable combo box for choosing a numeric id. The combo is filled
 * either from a given list of Integers or from the free indexes of an IndexedObjectCollection,
 * taking at most numIdx of them (10 by default). Because the combo is editable, the selection may
 * be an Integer from the list or a String typed by the user, and getSelectedID and isValidId
 * handle both.
 */
package com.lorsaza.apps.console;

import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class IdSelectPanel extends JPanel {
	
	JLabel label;
	JComboBox idCombo;
	List availableIdx;
	/**
	 * Read only when filling from a collection, so setDisplayNumberIdx must be called before
	 * setIndexedObjects to take effect.
	 */
	int numIdx = 10;

	public IdSelectPanel() {
		init();
	}

	private void init() {
		FlowLayout flowLayout = new FlowLayout( FlowLayout.LEFT);
		setPreferredSize( new Dimension(400,200));
		
		setLayout( flowLayout );
		
		label = new JLabel(" ");
		add( label );
		
		idCombo = new JComboBox();
		idCombo.setEditable( true );
		
		idCombo.setFont(UIManager.getFont("TitledBorder.font"));
		
		idCombo.setModel( new DefaultComboBoxModel() );
		
		add( idCombo );
	}
	
	/**
	 * Clears the combo and adds each list element in order; every element must be an Integer or
	 * the cast throws ClassCastException.
	 */
	public void setIndexedObjects( List availableIdx ) {
		this.availableIdx = availableIdx;
		DefaultComboBoxModel model = (DefaultComboBoxModel)idCombo.getModel();
		model.removeAllElements();
		Iterator iter = availableIdx.iterator();
		while (iter.hasNext()) {
			Integer index = (Integer)iter.next();
			model.addElement( index );
		}
	}
	
	public void setIndexedObjects( IndexedObjectCollection collection ) {
		Iterator freeIndexes = CollectionUtil.getAvailableIndexes(collection);
		List availableIdx = new ArrayList();
		// Stops at numIdx entries even if more are free; with the default 10 and free indexes 3,
		// 4, 5 and up, the combo gets 3 through 12.
		while (freeIndexes.hasNext() && availableIdx.size() < numIdx)
			availableIdx.add( freeIndexes.next() );
		setIndexedObjects(availableIdx);
	}

	public void setIndexedObjects( IndexedObjectCollection collection, int minIndex, int maxIndex ) {
		// Same as the collection variant, with free indexes limited to the minIndex and maxIndex
		// range by the utility.
		Iterator freeIndexes = CollectionUtil.getAvailableIndexes(collection,minIndex,maxIndex);
		List availableIdx = new ArrayList();
		while (freeIndexes.hasNext() && availableIdx.size() < numIdx)
			availableIdx.add( freeIndexes.next() );
		setIndexedObjects(availableIdx);
	}
	
	public int getSelectedID() throws NumberFormatException {
		Object value = idCombo.getSelectedItem();
		if (value instanceof Integer)
			return ((Integer)value).intValue();
		else
			return Integer.parseInt( (String)value );
	}
	public boolean isValidId() {
		if (idCombo.getSelectedItem() instanceof Integer)
			return true;
		String value = (String)idCombo.getSelectedItem();
		// A typed value is accepted only if it is one or more decimal digits, so "42" passes and
		// "", "-1" and " 42" fail.
		return value != null && value.matches("\\d+");
	}
	
	public void setLabel( String label ) {
		this.label.setText(label);
	}
	
	public void setDisplayNumberIdx( int numIdx ) {
		this.numIdx = numIdx;
	}
	
	public void setSelectedIndex( int idx ) {
		Integer index = new Integer(idx);
		DefaultComboBoxModel model = (DefaultComboBoxModel)idCombo.getModel();
		// A missing id is inserted at the top of the list before it is selected; an id already
		// present is selected where it is.
		if( model.getIndexOf(index) < 0)
			model.insertElementAt(index, 0);
		idCombo.setSelectedItem( index );
	}
	
	public void setComboboxEditable( boolean flag ) {
		idCombo.setEditable(flag);
		
	}
}
