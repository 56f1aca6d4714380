/*
 * A Swing panel for editing a rule's active actions: the bandwidth controller for each direction,
 * per-flow bandwidth limits, ToS marking, a concurrent flow limit and the class of service.
 * createControls must run first to build the rows and check box groups. setPolicyElements then
 * supplies the policy and package that fill the combos. The getters and setters convert between
 * widget state and numeric values, with 4294967295 meaning "no limit" and shown as an unchecked
 * box. The isPackageComboEdit flag decides whether selecting a bandwidth controller disables or
 * enables every action control.
 */
package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.CoS;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.text.MinMaxIntFormat;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.log4j.Category;

public class RuleActiveActionsPanel extends JPanel {

    /**
     * When true, each bandwidth controller selection disables all action controls; when false, it
     * enables them.
     */
    private boolean isPackageComboEdit = false;
    private static final String DOWNSTREAM_LABEL = "downstream";
    private static final String UPSTREAM_LABEL = "upstream";
    /**
     * Action codes accepted by isActivated; any other value makes it throw.
     */
    static final int ACTION__DOWNSTREAM_TOS = 1;
    static final int ACTION__UPSTREAM_TOS = 2;
    static final int ACTION__DOWNSTREAM_FLOW_BW = 3;
    static final int ACTION__UPSTREAM_FLOW_BW = 4;
    static final int ACTION__CONCURRENT_SESSIONS_LIMIT = 5;
    private JComboBox upBWControllerComboBox = new JComboBox();
    private JLabel upBWControllerLabel = new JLabel();
    private JComboBox downBWControllerComboBox = new JComboBox();
    private JLabel downBWControllerLabel = new JLabel();
    /**
     * Prototype value passed to setPrototypeDisplayValue, so the combo width depends on this
     * string rather than on the items loaded later.
     */
    private static final String COMBO_PROTOTYPE_DISPLAY_VALUE = "XXXXXXXXXXXXXXXXXXXXXXXX";
    private static Category logcat = Category.getInstance(RuleActiveActionsPanel.class);
    private CheckBoxGroup upTosMarkingCheckBoxGroup;
    private JComboBox upTosMarkingComboBox = new JComboBox();
    private CheckBoxGroup downTosMarkingCheckBoxGroup;
    private JComboBox downTosMarkingComboBox = new JComboBox();

    /**
     * Package whose bandwidth controllers fill the controller combos; stays null until
     * setPolicyElements.
     */
    private com.lorsaza.apps.engage.policy.Package rulePackage = null;
    private CheckBoxGroup limitFlowDownBwCheckBoxGroup;
    private FormattedTextField limitDownBwTextField = new FormattedTextField();
    private CheckBoxGroup limitFlowUpBwCheckBoxGroup;
    private FormattedTextField limitUpBwTextField = new FormattedTextField();
    private CheckBoxGroup limitSessionsCheckBoxGroup;
    private FormattedTextField limitSessionsTextField = new FormattedTextField();
    private JComboBox cosCombo = new JComboBox();
    private JLabel cosLabel = new JLabel();

	/**
	 * Source of the ToS marker list, the ToS enable flags and the global controller arrays.
	 */
	private Policy policy;

    /**
     * Returns null when nothing is selected.
     */
    public CoS getCoS() {
        return (CoS) cosCombo.getSelectedItem();
    }

    /**
     * When checked, returns the parsed text, or 57000 (the top of flowBwFormat) if the text is
     * empty. When unchecked, returns 4294967295, which setDownFlowBW maps back to an unchecked
     * box. Non-numeric text makes parseLong throw, and isInputDownBwValid can test the field
     * first.
     */
    public long getDownFlowBW() {
        if (limitFlowDownBwCheckBoxGroup.isSelected()) {
            String sess = limitDownBwTextField.getText();
            return sess.length() > 0 ? Long.parseLong(sess) : 57000L;
        }
        return 4294967295L;
    }

    /**
     * Looks the selected name up in the package's full controller array, so the result is an array
     * index, not the combo position; rulePackage must be set.
     */
    private int getBWControllerIdx(JComboBox comboBox) {
        String bwc = (String) comboBox.getSelectedItem();
        return getRulePackage().getBWControllers().getIndexOfItem(bwc);
    }

    public int getDownBWControllerIdx() {
        return getBWControllerIdx(downBWControllerComboBox);
    }

    public int getUpBWControllerIdx() {
        return getBWControllerIdx(upBWControllerComboBox);
    }

    /**
     * An empty checked field gives 4294967294, the top of concSessionsFormat, one below the
     * unlimited value.
     */
    public long getConcSessions() {
        if (limitSessionsCheckBoxGroup.isSelected()) {
            String sess = limitSessionsTextField.getText();
            return sess.length() > 0 ? Long.parseLong(sess) : 4294967294L;
        }
        return 4294967295L;
    }

    public long getUpFlowBW() {
        if (limitFlowUpBwCheckBoxGroup.isSelected()) {
            String sess = limitUpBwTextField.getText();
            return sess.length() > 0 ? Long.parseLong(sess) : 57000L;
        }
        return 4294967295L;
    }

    public void setCoS(CoS c) {
        cosCombo.setSelectedItem(c);
        
    }


    /**
     * The unlimited value only unchecks the box and leaves the old text in the field.
     */
    public void setDownFlowBW(long bw) {
        if (bw == 4294967295L) {
            limitFlowDownBwCheckBoxGroup.setSelected(false);
        } else {
            limitFlowDownBwCheckBoxGroup.setSelected(true);
            limitDownBwTextField.setText(Long.toString(bw));
        }
    }

    /**
     * meter is an index into the package's full controller array, as returned by
     * getDownBWControllerIdx.
     */
    public void setDownBWController(int meter) throws ItemNotFoundException {
    	setBwController(meter, downBWControllerComboBox);
    }

    /**
     * createControls must already have run, because filling the controller combos reaches
     * enableActionsControls, which uses the check box groups built there.
     */
    void setPolicyElements(Policy policy, com.lorsaza.apps.engage.policy.Package pack) {
        this.policy = policy;
        rulePackage = pack;
        updateDownBWControllersCombo();
        updateUpBWControllersCombo();
		updateTosCombo(downTosMarkingComboBox);
		updateTosCombo(upTosMarkingComboBox);
    }

	/**
	 * Appends one formatted entry per marker in array order, so a combo position equals the
	 * marker's array index; getTosMarking relies on this.
	 */
	private void updateTosCombo(JComboBox toSMarkingComboBox) {
		for (Iterator iter = policy.getToSMarkingArray().iterator(); iter.hasNext();) {
			ToSMarker marker = (ToSMarker) iter.next();
			toSMarkingComboBox.addItem(formatMarker(marker));
		}
	}

	/**
	 * For example, a marker named "Gold" with value 10 gives "Gold [10]"; setTosMarking selects by
	 * this same string.
	 */
	private String formatMarker(ToSMarker marker) {
		return marker.getName() + " [" + marker.getTosValue() + "]";
	}


    /**
     * Same mapping as the bandwidth setters: 4294967295 unchecks the box, and any other value
     * checks it and shows the number.
     */
    public void setConcSessions(long concSessions) {
        if (concSessions == 4294967295L) {
            limitSessionsCheckBoxGroup.setSelected(false);
        } else {
            limitSessionsCheckBoxGroup.setSelected(true);
            limitSessionsTextField.setText(Long.toString(concSessions));
        }
    }

    public void setUpFlowBW(long bw) {
        if (bw == 4294967295L) {
            limitFlowUpBwCheckBoxGroup.setSelected(false);
        } else {
            limitFlowUpBwCheckBoxGroup.setSelected(true);
            limitUpBwTextField.setText(Long.toString(bw));
        }
    }

    void setUpBWController(int meter)throws ItemNotFoundException {
    	setBwController(meter, upBWControllerComboBox);
    }

	/**
	 * Applies the edit flag to every action control, then selects the controller by name and sets
	 * its tooltip. getAt throws ItemNotFoundException for an index not in the array.
	 */
	private void setBwController(int meter, JComboBox comboBox) throws ItemNotFoundException {
        // check for edit and update accordingly
        if(isPackageComboEdit)
        {
            enableActionsControls(false);
        }else {
            enableActionsControls(true);
        }

        BWControllerArray bwControllers = getRulePackage().getBWControllers();
        BWController bwc = bwControllers.getAt(meter);
        comboBox.setSelectedItem(bwc.getName());
        comboBox.setToolTipText(getBWControllerToolTip(bwc));
    }

    /**
     * Same steps as setBwController, but takes the controller object itself instead of an array
     * index.
     */
    public void setSelectedUpBWController(BWController bwc) {
        // check for edit and update accordingly
        if(isPackageComboEdit)
        {
            enableActionsControls(false);
        }else {
            enableActionsControls(true);
        }
        upBWControllerComboBox.setSelectedItem(bwc.getName());
        upBWControllerComboBox.setToolTipText(getBWControllerToolTip(bwc));
    }
    public void setSelectedDownBWController(BWController bwc) {
        // check for edit and update accordingly
        if(isPackageComboEdit)
        {
            enableActionsControls(false);
        }else {
            enableActionsControls(true);
        }

        downBWControllerComboBox.setSelectedItem(bwc.getName());
        downBWControllerComboBox.setToolTipText(getBWControllerToolTip(bwc));
    }

    /**
     * Builds an HTML tooltip with the controller's name, PIR, CIR, global controller and assurance
     * level. A failed global controller lookup is logged and rethrown unchecked.
     */
    private String getBWControllerToolTip(BWController bwc) {
        GlobalControllersArray gcArray = getGlobalControllersByDir(bwc.getDirection());
		try {
			String nameLine = "<U><B><FONT color=\"navy\">" + bwc.getName()
							+ (!bwc.isSubBWController() ? " - Extra BWC" : "") + ":</FONT></B></U>";
			String cirLine = "CIR = <FONT color=\"maroon\">"
							+ Long.toString(bwc.getCIR()) + " Kbps</FONT>";
			String pirLine = "PIR = <FONT color=\"maroon\">"
							+ (bwc.getPIR() == 1000000L ? "Unlimited" : Long.toString(bwc.getPIR()) + " Kbps")
							+ "</FONT>";
			String gcLine = "Global Controller = <FONT color=\"maroon\">"
							+ (bwc.getGlobalControllerIndex() != -1 ?
								   gcArray.getAt(bwc.getGlobalControllerIndex()).getName() : "???")
							+ "</FONT>";
			String alLine = "Assurance Level = <FONT color=\"maroon\">"
							+ bwc.getAssuranceLevel().getValue()
							+ "</FONT>";
			return "<html>" + nameLine + "<br>" + pirLine + "<br>"
							+ cirLine + "<br>" + gcLine + "<br>" + alLine + "</html>";
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
    }

    /**
     * Only the first global controller array for the direction is consulted.
     */
    private GlobalControllersArray getGlobalControllersByDir(int dir) {
        // 2 = downstream, 1 = upstream
        if (dir != 2 &&
            dir != 1)
        {
            throw new IllegalArgumentException("Invalid direction " + dir);
        }
        PolicySettings policySettings = getPolicy().getPolicySettings();
        if (dir == 2) {
            return policySettings.getDownstreamGlobalControllersArray()[0];
        } else {
            return policySettings.getUpstreamGlobalControllersArray()[0];
        }
    }

	private Policy getPolicy() {
		return this.policy;
	}

	/**
	 * The dismiss delay is set on the shared ToolTipManager, so the 30 second delay holds for
	 * every tooltip in the application. Rows are added in call order, and the vertical layout
	 * stacks them in that order.
	 */
	void createControls() {
    ToolTipManager.sharedInstance().setDismissDelay(30 * 1000);
    
        VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
        setLayout(verticalFlowLayout);
        setBorder(BorderFactory.createEtchedBorder());

       

        // BandWidth Controllers
        createBwControllerControls(UPSTREAM_LABEL, upBWControllerComboBox, upBWControllerLabel);
        createBwControllerControls(DOWNSTREAM_LABEL, downBWControllerComboBox, downBWControllerLabel);
        
        // Limit upstream, downstream BW
        limitFlowUpBwCheckBoxGroup = createFlowBwControls(UPSTREAM_LABEL,  limitUpBwTextField);
        limitFlowDownBwCheckBoxGroup = createFlowBwControls(DOWNSTREAM_LABEL,  limitDownBwTextField);
        
		// upstream, downstream ToS marking
		upTosMarkingCheckBoxGroup = createTosControls(UPSTREAM_LABEL, upTosMarkingComboBox);
		downTosMarkingCheckBoxGroup = createTosControls(DOWNSTREAM_LABEL, downTosMarkingComboBox);

    createConcurrentLimitControls();

    createCosControls();
        
    }

	/**
	 * The combo stays empty until setPolicyElements fills it from the policy's markers.
	 */
	private CheckBoxGroup createTosControls(String direction, JComboBox tosMarkingComboBox) {
		tosMarkingComboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
        JCheckBox checkbox = new JCheckBox();
        checkbox.setText("Set the flow's " + direction + " packets ToS (DSCP) to");
        checkbox.addActionListener(createTosMarkingCheckboxListener(direction, checkbox));
        return createAndAddCheckBoxGroup(this, checkbox, tosMarkingComboBox);
	}



	/**
	 * Checking the box while global marking for that direction is off beeps and shows a message,
	 * but the box stays checked.
	 */
	private ActionListener createTosMarkingCheckboxListener(String direction, JCheckBox checkbox) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
				if (checkbox.isSelected() && 
					!isGlobalTosMarkingEnabled(direction)) {
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage msg = MessageResourceLoader.getDefault().getMessage(
						"policy.rule.tos_marking_disabled_glb", direction);
					msg.showMessageDialog();
				}
			}

			private boolean isGlobalTosMarkingEnabled(String direction) {
				// Comparing by reference works because direction is always one of the two label
				// constants passed in by createControls.
				if (DOWNSTREAM_LABEL == direction) {
					return getPolicy().getToSMarkingArray().isDownstreamToSMarkingEnabled();
				}else {
					return getPolicy().getToSMarkingArray().isUpstreamToSMarkingEnabled();
				}
			}
		};
	}

	/**
	 * The label reads "an upstream" or "a downstream". The listener refreshes the tooltip whenever
	 * the selection changes, including selections made in code.
	 */
	private void createBwControllerControls(String direction, final JComboBox comboBox, JLabel label) {
		comboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
		
		String aOrAn = (direction.startsWith("u") ? "an" : "a");
		label.setText("Select " + aOrAn + " " + direction + " Bandwidth Controller");
		label.setForeground(Color.black);
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				preBWControllerComboBox_actionPerformed(comboBox);
			}
		});
		add(createAlignedLeftPanel(label, comboBox));
	}

    /**
     * Offers every value in CoS.VALUES and uses the check box font and colour so this row looks
     * like the check box rows.
     */
    private void createCosControls() {
        // Class of Service
        cosCombo.setModel(new DefaultComboBoxModel(new Vector(CoS.VALUES)));
        cosCombo.setFont(UIManager.getFont("CheckBox.font"));
        cosCombo.setForeground(UIManager.getColor("CheckBox.foreground"));
        cosLabel.setText("Set CoS for flows of this Service to");
        cosLabel.setFont(UIManager.getFont("CheckBox.font"));
        cosLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        add(createAlignedLeftPanel(cosLabel, cosCombo));
    }
    
    /**
     * The field's format limits input to 0..57000, and the row holds the check box, the field and
     * a "Kbps" label as one group.
     */
    private CheckBoxGroup createFlowBwControls(
            String direction, FormattedTextField inLimitBwTextField)
    {
        JCheckBox preLimitBwCheckBox = new JCheckBox();
        preLimitBwCheckBox.setText("Limit the flow's " + direction + " bandwidth to");

        inLimitBwTextField.setFormat(flowBwFormat);

        inLimitBwTextField.setColumns(8);
        return createAndAddCheckBoxGroup(this, preLimitBwCheckBox, inLimitBwTextField, new JLabel("Kbps"));
    }
    /**
     * The field's format limits input to 0..4294967294, so the unlimited value 4294967295 cannot
     * be typed.
     */
    private void createConcurrentLimitControls() {
        // Limit concurrent sessions
        JCheckBox preLimitSessionsCheckBox = new JCheckBox();
        preLimitSessionsCheckBox.setText("Limit concurrent flows of this Service to");
        // Number format for the sessions field
        limitSessionsTextField.setFormat(concSessionsFormat);

        // Create the UI stuff
        
        limitSessionsTextField.setColumns(8);
        limitSessionsCheckBoxGroup = createAndAddCheckBoxGroup(this, preLimitSessionsCheckBox, limitSessionsTextField);
    }

    /**
     * Adds a three-control row to parentPanel and returns a group pairing the check box with both
     * controls.
     */
    private CheckBoxGroup createAndAddCheckBoxGroup(JPanel parentPanel, JCheckBox checkBox, Component control1, Component control2) {
        JPanel panel = createAlignedLeftPanel(checkBox, control1, control2);
        parentPanel.add(panel, null);
        return new CheckBoxGroup(checkBox, new Component[]{control1, control2});
    }

    /**
     * Single-control form of the method above.
     */
    private CheckBoxGroup createAndAddCheckBoxGroup(JPanel parentPanel, JCheckBox checkBox, Component control) {
        JPanel panel = createAlignedLeftPanel(checkBox, control);
        parentPanel.add(panel, null);
        return new CheckBoxGroup(checkBox, control);
    }

    private JPanel createAlignedLeftPanel(Component control1, Component control2) {
        return createAlignedLeftPanel(new Component[]{control1, control2});
    }
    private JPanel createAlignedLeftPanel(Component control1, Component control2, Component control3) {
        return createAlignedLeftPanel(new Component[]{control1, control2, control3});
    }

    /**
     * Each row is its own panel with a left-aligned FlowLayout, so the controls in a row sit side
     * by side from the left edge.
     */
    private JPanel createAlignedLeftPanel(Component[] controls) {
        JPanel panel = new JPanel();
        panel.setLayout(createAlignedLeftFlowlayout());
        for (int i = 0; i < controls.length; i++) {
            panel.add(controls[i], null);
        }
        return panel;
    }

    private FlowLayout createAlignedLeftFlowlayout() {
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        return flowLayout;
    }

    /**
     * The session limit group is forced off when the package has unknown subscribers, even when
     * enable is true. Every group must exist, so this needs createControls first.
     */
    void enableActionsControls(boolean enable) {
        limitSessionsCheckBoxGroup.setEnabled(enable);
        limitFlowUpBwCheckBoxGroup.setEnabled(enable);
        limitFlowDownBwCheckBoxGroup.setEnabled(enable);
        downTosMarkingCheckBoxGroup.setEnabled(enable);
        upTosMarkingCheckBoxGroup.setEnabled(enable);
        cosCombo.setEnabled(enable);
        cosLabel.setEnabled(enable);
        upBWControllerComboBox.setEnabled(enable);
        downBWControllerComboBox.setEnabled(enable);
        upBWControllerLabel.setEnabled(enable);
        downBWControllerLabel.setEnabled(enable);
        if(getRulePackage() != null)
        {            
            if(getRulePackage().isUnknownSubs())
            {
                limitSessionsCheckBoxGroup.setEnabled(false);
            }
        }
    }

    private com.lorsaza.apps.engage.policy.Package getRulePackage() {
        return rulePackage;
    }

    /**
     * Returns early when no package is set. Index -1, seen after removeAllItems or while the combo
     * is empty, is skipped.
     */
    void preBWControllerComboBox_actionPerformed(JComboBox bwControllersComboBox) {
        if (getRulePackage() == null)
            return;
        try {
            if (bwControllersComboBox.getSelectedIndex() >= 0) {
            	int index = getBWControllerIdx(bwControllersComboBox);
                BWController meter = getRulePackage().getBWControllers().getAt(index);
                bwControllersComboBox.setToolTipText(getBWControllerToolTip(meter));
            }
        } catch (ItemNotFoundException e) {
            // ItemNotFoundException is wrapped so the Swing listener can rethrow it unchecked.
            throw new RuntimeException(e);
        }
    }
     void updateDownBWControllersCombo() {
        updateBwControllersCombo(downBWControllerComboBox, 2);
    }

    void updateUpBWControllersCombo() {
        updateBwControllersCombo(upBWControllerComboBox, 1);
    }

    /**
     * Accepts direction 2 (downstream) or 1 (upstream). Clears the combo, adds the names of that
     * direction's controllers from listIterator, then selects the default controller for the
     * direction.
     */
    private void updateBwControllersCombo(JComboBox bwControllerComboBox, int bwControllerDirection) {
        if (bwControllerDirection != 1 &&
        	bwControllerDirection != 2)
        {
            throw new IllegalArgumentException("Illegal BW controller direction " + bwControllerDirection);
        }
        bwControllerComboBox.removeAllItems();
        int meterWidth = bwControllerComboBox.getPreferredSize().width - 20;
        FontMetrics fm = bwControllerComboBox.getFontMetrics(bwControllerComboBox.getFont());
        for(Iterator iter = getRulePackage().getBWControllers().listIterator(bwControllerDirection); iter.hasNext();) {
            String meterName = ((BWController) iter.next()).getName();
            bwControllerComboBox.addItem(meterName);
            if (meterName.length() > 40)
                meterWidth = fm.stringWidth(meterName.substring(0, 40)) > meterWidth ?  fm.stringWidth(meterName.substring(0, 40)): meterWidth;
            else
                meterWidth = fm.stringWidth(meterName) > meterWidth ?  fm.stringWidth(meterName): meterWidth;
        }
        try {
            setBwController(getDefaultBwControllerIdx(bwControllerDirection), bwControllerComboBox);
        } catch (ItemNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Default positions in the full controller array: 0 for upstream, 1 for downstream.
	 */
	private int getDefaultBwControllerIdx(int bwControllerDirection) {
		return bwControllerDirection == 1 ? 0 : 1;
	}

    void setUpstreamTosMarking(ToSMarker marker) {
        setTosMarking(upTosMarkingCheckBoxGroup, upTosMarkingComboBox, marker);
    }

	void setDownstreamTosMarking(ToSMarker marker) {
        setTosMarking(downTosMarkingCheckBoxGroup, downTosMarkingComboBox, marker);
    }

	/**
	 * A null marker unchecks the box and leaves the combo selection unchanged.
	 */
	private void setTosMarking(CheckBoxGroup tosMarkingCheckBoxGroup,
                               JComboBox tosMarkingComboBox, ToSMarker marker) {
        tosMarkingCheckBoxGroup.setSelected(marker != null);
        if (marker != null) {
            tosMarkingComboBox.setSelectedItem(formatMarker(marker));
        }
    }

    ToSMarker getUpstreamTosMarking() {
        return getTosMarking(upTosMarkingCheckBoxGroup, upTosMarkingComboBox);
    }

	ToSMarker getDownstreamTosMarking() {
        return getTosMarking(downTosMarkingCheckBoxGroup, downTosMarkingComboBox);
    }

    /**
     * Returns null when unchecked. Otherwise the combo position is used as the marker array index,
     * which holds only while the combo order matches the array order.
     */
    private ToSMarker getTosMarking(CheckBoxGroup tosMarkingCheckBoxGroup,
                                    JComboBox tosMarkingComboBox) {
        if (!tosMarkingCheckBoxGroup.isSelected()) {
            return null;
        }
        return policy.getToSMarkingArray().getAt(tosMarkingComboBox.getSelectedIndex());
    }


    /**
     * For example, ACTION__UPSTREAM_FLOW_BW (4) reports whether the upstream bandwidth limit box
     * is checked.
     */
    boolean isActivated(int actionCode) {
        switch (actionCode) {
            case ACTION__DOWNSTREAM_TOS:
                return downTosMarkingCheckBoxGroup.isSelected();
            case ACTION__UPSTREAM_TOS:
                return upTosMarkingCheckBoxGroup.isSelected();
            case ACTION__DOWNSTREAM_FLOW_BW:
                return limitFlowDownBwCheckBoxGroup.isSelected();
            case ACTION__UPSTREAM_FLOW_BW:
                return limitFlowUpBwCheckBoxGroup.isSelected();
            case ACTION__CONCURRENT_SESSIONS_LIMIT:
                return limitSessionsCheckBoxGroup.isSelected();
            default:
                throw new IllegalArgumentException("Invalid action code " + actionCode);
        }
    }

    /**
     * Delegates to the field's own input verifier, so the field must have one installed.
     */
    public boolean isInputSessionConcValid(){
        return limitSessionsTextField.getInputVerifier().verify(limitSessionsTextField);

    }
    public boolean isInputUpBwValid(){
        return limitUpBwTextField.getInputVerifier().verify(limitUpBwTextField);
    }
    public boolean isInputDownBwValid(){
        return limitDownBwTextField.getInputVerifier().verify(limitDownBwTextField);
    }

    // Number formats for the limit text fields
    private MinMaxIntFormat concSessionsFormat = new MinMaxIntFormat(0L, 4294967294L);
    private MinMaxIntFormat flowBwFormat = new MinMaxIntFormat(0L, 57000L);

    /**
     * Hides or shows only the CoS combo and its label; the selected value is kept.
     */
    void hideCosActionControls(boolean isHide) {
        cosCombo.setVisible(!isHide);
        cosLabel.setVisible(!isHide);        
    }

    public boolean getIsPackageComboEdit() {
        return isPackageComboEdit;
    }

    /**
     * Applied at the next bandwidth controller selection, not right away.
     */
    public void setIsPackageComboEdit(boolean isPackageComboEdit) {
        this.isPackageComboEdit = isPackageComboEdit;
    }
}
