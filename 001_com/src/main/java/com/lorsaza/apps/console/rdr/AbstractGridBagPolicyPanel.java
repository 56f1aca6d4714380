package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.policy.Policy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class AbstractGridBagPolicyPanel
    extends JPanel {

  /**
   * initialize calls the abstract initPanel before subclass field initialisers run, so subclasses
   * must create their components inside initPanel.
   */
  public AbstractGridBagPolicyPanel() {
    initialize();
  }

  /**
   *
   * @param policy Policy
   */
  public AbstractGridBagPolicyPanel(Policy policy) {
    this();
    // Loading after initialize means the components already exist when loadFromPolicy fills them.
    loadFromPolicy(policy);
  }

  /**
   *
   * @return boolean
   */
  public abstract boolean isInputValid();

  /**
   *
   * @param policy Policy
   */
  public abstract void storeInPolicy(Policy policy);

  /**
   *
   * @param gridy int
   * @param gridwidth int
   */
  protected void addHorizontalSeparator(int gridy, int gridwidth) {
    GridBagConstraints separatorConstraints = constraints(0, gridy, gridwidth,
        1);
    separatorConstraints.insets = new Insets(10, 10, 10, 10);
    add(new JSeparator(), separatorConstraints);
  }

  /**
   *
   * @param gridx int
   * @param gridy int
   * @param gridwidth int
   * @param gridheight int
   * @return GridBagConstraints
   */
  protected GridBagConstraints constraints(int gridx, int gridy,
                                           int gridwidth, int gridheight) {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = gridx;
    gridBagConstraints.gridy = gridy;
    gridBagConstraints.gridwidth = gridwidth;
    gridBagConstraints.gridheight = gridheight;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // Every cell is anchored west and stretched horizontally; callers set weights or insets
    // themselves.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    return gridBagConstraints;
  }

  protected void initEvents() {

  }

  protected void initialize() {
    setLayout(new GridBagLayout());
    initPanel();
//
// Give our panel some space from the enclosing panel.
//
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Size is taken from the preferred size once the border is set, so the border's 10 pixels on
    // each side are counted.
    setSize(getPreferredSize());
    initEvents();

  }

  protected abstract void initPanel();

  /**
   *
   * @param policy Policy
   */
  protected abstract void loadFromPolicy(Policy policy);
}
