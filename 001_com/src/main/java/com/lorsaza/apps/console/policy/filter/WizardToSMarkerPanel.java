/*
 * Wizard page that lets the user choose, separately for upstream and downstream traffic, whether
 * ToS is remarked and with which marker of the policy. Marker labels are read from the policy's
 * ToS marking array into two arrays that back the combo boxes, and a checkbox per direction
 * enables its combo box. onNext, also reached through onFinish and onClose, writes each choice to
 * the shared WizardDataModel as a 1-based marker index where 0 means no remarking. setDialogInfo
 * reads those indexes back when editing.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.apps.engage.policy.ToSMarkingArray;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardToSMarkerPanel extends DefaultWizardPanel {

	/**
	 * One slot per ToS marker of the policy; setToSMarkers fills all of them.
	 */
	private String upstreamTosMarkers[] = new String[ToSMarkingArray.MAX_TOS_MARKERS];
	private String downstreamTosMarkers[] = new String[ToSMarkingArray.MAX_TOS_MARKERS];
	/**
	 * Shared wizard model; it must be assigned before jbInit runs, because setToSMarkers reads the
	 * policy from it.
	 */
	WizardDataModel dataModel = null;
	FlowLayout flowLayout1 = new FlowLayout();
	FlowLayout flowLayout2 = new FlowLayout();
	JPanel tosPanel = new JPanel();
	private JCheckBox markUpstreamToSCheckBox = new JCheckBox();
	private JCheckBox markDownstreamToSCheckBox = new JCheckBox();
	JComboBox upstreamTosMarkerComboBox = new JComboBox();
	JComboBox downstreamTosMarkerComboBox = new JComboBox();
	JPanel upstreamToSPanel = new JPanel();
	JPanel downstreamToSPanel = new JPanel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();

	public WizardToSMarkerPanel(WizardDataModel model) {
		dataModel = model;
		// jbInit fills both label arrays through setToSMarkers, so the combo models built on the
		// next lines already hold the marker labels.
		jbInit();

		upstreamTosMarkerComboBox.setModel(new DefaultComboBoxModel(upstreamTosMarkers));
		downstreamTosMarkerComboBox.setModel(new DefaultComboBoxModel(downstreamTosMarkers));

		// When creating, both checkboxes start unchecked, so the combo boxes are disabled to
		// match. When editing, setDialogInfo sets checkboxes and combo boxes from the stored
		// indexes.
		if(model.isEditing) {
			setDialogInfo();
		} else {
			upstreamTosMarkerComboBox.setEnabled(false);
			downstreamTosMarkerComboBox.setEnabled(false);
		}
	}

	/**
	 * Finish is enabled only while editing an existing entry; otherwise this returns false.
	 */
	public boolean getFinishEnabled() {
		if (dataModel.isEditing)
			return true;
		else
			return false;
	}

	public boolean onFinish() {
		return onNext();
	}

	/**
	 * Stores index + 1 so that 0 can mean "do not remark". With the box checked and the third
	 * marker selected (index 2), the model gets 3; with the box unchecked it gets 0 whatever is
	 * selected. It always returns true, because no choice on this page is rejected.
	 */
	public boolean onNext() {		
    
    //upstream
        int index = upstreamTosMarkerComboBox.getSelectedIndex();
        if (markUpstreamToSCheckBox.isSelected()) {
                 dataModel.setUpstreamToSMarkerIndex((byte)(index + 1));
        } else {
        	dataModel.setUpstreamToSMarkerIndex((byte)0);
        }
    
    //downstream
        index = downstreamTosMarkerComboBox.getSelectedIndex();
        if (markDownstreamToSCheckBox.isSelected()) {
          dataModel.setDownstreamToSMarkerIndex((byte)(index + 1));
        } else {
          dataModel.setDownstreamToSMarkerIndex((byte)0);
        }
    
    return true;
  }


  private void jbInit() {

  	setToSMarkers();   	
  	
  	
    // Empty border leaves 10 pixels below the page content.
    this.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    verticalFlowLayout1.setHgap(0);
    verticalFlowLayout1.setVgap(0);
    flowLayout1.setHgap(0);
    flowLayout1.setVgap(0);
    flowLayout2.setHgap(0);
    flowLayout2.setVgap(0);
    markUpstreamToSCheckBox.setText("Remark Upstream ToS with ToS Marker ");
    // Keeps the combo box enabled exactly while the checkbox is checked. setDialogInfo sets both
    // states itself, because setSelected does not fire action events.
    markUpstreamToSCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (markUpstreamToSCheckBox.isSelected()) {
          upstreamTosMarkerComboBox.setEnabled(true);
        } else {
          upstreamTosMarkerComboBox.setEnabled(false);
        }
      }
    });

    upstreamToSPanel.add(markUpstreamToSCheckBox);
    upstreamToSPanel.add(upstreamTosMarkerComboBox, null);
    upstreamToSPanel.setLayout(flowLayout1);

    markDownstreamToSCheckBox.setText("Remark Downstream ToS with ToS Marker ");
    markDownstreamToSCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (markDownstreamToSCheckBox.isSelected()) {
          downstreamTosMarkerComboBox.setEnabled(true);
        } else {
          downstreamTosMarkerComboBox.setEnabled(false);
        }
      }
    });

    downstreamToSPanel.add(markDownstreamToSCheckBox);
    downstreamToSPanel.add(downstreamTosMarkerComboBox, null);
    downstreamToSPanel.setLayout(flowLayout2);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    flowLayout2.setAlignment(FlowLayout.LEFT);
    tosPanel.setLayout(verticalFlowLayout1);
    add(tosPanel, null);
    
    tosPanel.add(upstreamToSPanel, null);
    // Blank label used as vertical spacing between the two direction rows.
    tosPanel.add(new JLabel("  "), null);
    tosPanel.add(downstreamToSPanel, null);
    
    
    this.setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setHgap(12);
    verticalFlowLayout2.setVgap(8);


		tosPanel.add(new JLabel(" "));
    // Explanatory text taken from the filter wizard's message bundle, shown over six rows.
    MultilineLabel multilineLabel = new MultilineLabel(FilterWizardMessages.getString("WizardToSMarkerPanel.3"));
    multilineLabel.setRows(6);
    tosPanel.add(multilineLabel);
    
  }

  /**
   * fills the upstream and downstream marker labels from the ToS markers
   * of the security policy
   */
  private void setToSMarkers() {
  	
   // The labels come from the policy held by the data model, which is why dataModel must be set
   // before this runs.
   ToSMarkingArray toSMarkingArray = dataModel.getPolicy().getToSMarkingArray();
   
   String tmp;
   
   // Reads every marker slot; both directions get the same labels, formatted as
   // name[tosValue].
   for (int i = 0; i < upstreamTosMarkers.length; i++) {
   	
   	ToSMarker tosMarker = toSMarkingArray.getAt(i);
   	tmp = tosMarker.getName() + "[" + tosMarker.getTosValue() + "]";
   	
   	upstreamTosMarkers[i] = tmp;
   	downstreamTosMarkers[i] = tmp;
   	
   }
  }
  
  /**
   * Reverse of onNext. A stored 0 leaves the checkbox unchecked and the combo box disabled. A
   * stored 3 checks the box and selects combo index 2.
   */
  void setDialogInfo() {

  	// upstream
    byte upstreamToSMarkerIndex = dataModel.getUpstreamToSMarkerIndex();
    if (upstreamToSMarkerIndex == 0) {
      markUpstreamToSCheckBox.setSelected(false);
      upstreamTosMarkerComboBox.setEnabled(false);
    } else {
      markUpstreamToSCheckBox.setSelected(true);
      upstreamTosMarkerComboBox.setEnabled(true);
      upstreamTosMarkerComboBox.setSelectedIndex(dataModel.getUpstreamToSMarkerIndex()-1);
    }
        
    // downstream
    byte downstreamToSMarkerIndex = dataModel.getDownstreamToSMarkerIndex();
    if (downstreamToSMarkerIndex == 0) {
      markDownstreamToSCheckBox.setSelected(false);
      downstreamTosMarkerComboBox.setEnabled(false);
    } else {
      markDownstreamToSCheckBox.setSelected(true);
      downstreamTosMarkerComboBox.setEnabled(true);
      downstreamTosMarkerComboBox.setSelectedIndex(dataModel.getDownstreamToSMarkerIndex()-1);
    }    

  }


  /**
   * Closing the page saves the current choice exactly as Next does.
   */
  public void onClose() {    
    onNext();
  }



}
