package com.lorsaza.infra.swing;

import com.lorsaza.infra.swing.combobox.TypeAheadComboBox;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelComboBoxPanel extends JPanel
{
	private JLabel label;
	private JComboBox comboBox;
	private FlowLayout layoutManager;

	public LabelComboBoxPanel()
	{
		// An empty label keeps both components laid out.
		this("");
	}
	
	public LabelComboBoxPanel(String labelText)
	{
		super();
		
		label = new JLabel();		// default horizontal leading
		// The concrete combo box type is fixed here; getComboBox exposes it only as a JComboBox.
		comboBox = new TypeAheadComboBox(); // default is not editable
		layoutManager =	new FlowLayout();	// default is (FlowLayout.CENTER)
		
		setLayout(getLayoutManager());
		add(getLabel());
		add(getComboBox());
		getLabel().setText(labelText);
		// Alignment is changed after the layout is installed; FlowLayout reads it at each layout
		// pass, so the order does not matter.
		getLayoutManager().setAlignment(FlowLayout.LEFT);
	}

	/**
	 * @return Returns the comboBox.
	 */
	public JComboBox getComboBox()
	{
		return comboBox;
	}
	/**
	 * @return Returns the label.
	 */
	public JLabel getLabel()
	{
		return label;
	}
	/**
	 * @return Returns the layoutManager.
	 */
	public FlowLayout getLayoutManager()
	{
		return layoutManager;
	}
}
