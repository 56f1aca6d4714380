package com.cisco.scasbb.client.ui.emf;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A panel that shows the main properties of an object. The owner of the
 * composite is responsible of setting the proper layout to the parent
 * composite.
 * 
 */
public class ObjectPropertiesComposite
  extends Composite
{
	public static interface IPropertyControlProvider {
		public int getCount();
		public void configureProperty(int index, Composite parent, PropertyControlData cd);
	}
	
	public static class ListAndUsageFlagPropertiesControlData {
		public static int LABEL_LEFT = 0;
		public static int LABEL_RIGHT = 1;
		public static int LABEL_ABOVE = 2;
		/**
		 * The flag identifier. Users can use this to register it.
		 */
		public String flagId;

		/**
		 * The index where the properties appears on the data provider.
		 */
		public int index;

		/**
		 * The control that edits the flag.
		 */
		public Control flagControl;
		
		/**
		 * The list identifier. Users can use this to register it.
		 */
		public String listId;

		/**
		 * The control that edits the list.
		 */
		public Control listControl;
	}
	
	public static class PropertyControlData {
		public static int LABEL_LEFT = 0;
		public static int LABEL_RIGHT = 1;
		public static int LABEL_ABOVE = 2;
		/**
		 * The properties identifier. Users can use this to register it.
		 */
		public String id;

		/**
		 * The index where the properties appears on the data provider.
		 */
		public int index;

		/**
		 * The control label.
		 */
		public String label;

		/**
		 * Controls the location of the label.
		 * 
		 * @see #LABEL_LEFT
		 * @see #LABEL_RIGHT
		 * @see #LABEL_ABOVE
		 */
		public int labelLocation = LABEL_LEFT;

		/**
		 * If this is null then the configuration has failed and no control
		 * is registered for the property.
		 */
		public Control control;

	}

	/**
	 * The association of property controls by their identifiers.
	 */
	protected Map propertyControlByID = null;

	/**
	 * The expected label suffix when labels are setted.
	 */
	protected String labelSuffix = ":";

	/**
	 * This is the default constructor
	 */
	public ObjectPropertiesComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);
	}
	
	/**
	 * A simple helper method that adequates the label.
	 * 
	 * @param label
	 * @return the label already formatted.
	 */
	protected Label configurePropertyLabel(Label label, PropertyControlData cd) {
		String labelString = cd.label;
		// Adds the suffix only when missing, so "Name" and "Name:" both end up as "Name:". A null
		// label makes this throw.
		label.setText(labelString.endsWith(labelSuffix)?labelString:new StringBuilder(labelString).append(labelSuffix).toString());
		GridData gd = new GridData();
		// A label placed above spans both grid columns, so its control falls on the next row.
		if(cd.labelLocation == PropertyControlData.LABEL_ABOVE) gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		return label;
	}
	
	public void setPropertyControlProvider(IPropertyControlProvider propertyProvider) {
		collectProperties(propertyProvider);		
	}
	
	protected void collectProperties(IPropertyControlProvider propertyProvider) {
		// Each call starts a new map; controls made by earlier calls are no longer reachable by
		// id.
		propertyControlByID = new HashMap();
		int count = propertyProvider.getCount();
		for (int i = 0; i < count; i++) {
			PropertyControlData data = new PropertyControlData();
			data.index = i;
			// The label is created before configureProperty so it sits before the control in the
			// two-column grid.
			Label label = new Label(this,SWT.NONE);
			propertyProvider.configureProperty(i, this, data);
			configurePropertyLabel(label, data);
			Control control = data.control;
			if(control!=null) {
				// Every configured control must be a Text, or the cast fails.
				final Text flavorNameTxt = (Text)control;
				flavorNameTxt.addKeyListener(new KeyListener(){
					public void keyPressed(KeyEvent e) {
						if(e.character=='&')  // '&' characters are not accepted
							e.doit=false;
					}
					public void keyReleased(KeyEvent event) {
					}
				});
				applyControlLayoutData(data);
				// Controls with a duplicate id replace the earlier entry; a null id is allowed by
				// HashMap.
				propertyControlByID.put(data.id, control);
			}
		}
	}
	
	protected void applyControlLayoutData(PropertyControlData cd) {
		// Existing layout data must be GridData; when it is null, a new GridData is made.
		GridData gd = (GridData) cd.control.getLayoutData();
		gd = gd == null ? new GridData() : gd;
		if(cd.labelLocation == PropertyControlData.LABEL_ABOVE) gd.horizontalSpan = 2;
		cd.control.setLayoutData(gd);
		
	}
	
	protected void applyControlLayoutData(ListAndUsageFlagPropertiesControlData cd) {
		GridData gd = (GridData) cd.listControl.getLayoutData();
		gd = gd == null ? new GridData() : gd;
		gd.horizontalSpan = 2;
		cd.listControl.setLayoutData(gd);
		gd = (GridData) cd.flagControl.getLayoutData();
		gd = gd == null ? new GridData() : gd;
		gd.horizontalSpan = 2;
		cd.flagControl.setLayoutData(gd);
	}
	
	protected Control getPropertyControlByID(String id) {
		// Returns null for an unknown id; throws if no provider has been set yet, since the map is
		// still null.
		return (Control)propertyControlByID.get(id);
	}
}
