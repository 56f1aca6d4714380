/*
 * Panel that shows a BlockingRdrTreeModel in a check-box tree under a caption. The model is built
 * from the tree's own selection model in the constructor, and jbInit then wires the tree to it and
 * lays out the caption and scroll pane.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.checkboxtree.CheckBoxTree;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class BlockingRdrPanel
    extends JPanel {
  private BlockingRdrTreeModel blockingRdrTreeModel;
  private BorderLayout borderLayout1 = new BorderLayout();
  private CheckBoxTree checkBoxTree1 = new CheckBoxTree();
  private JPanel jPanel1 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private MultilineLabel multilineLabel1 = new MultilineLabel();

  /**
   *
   * @param policy Policy
   */
  public BlockingRdrPanel(Policy policy) {
    // Field initializers have already created checkBoxTree1, so its selection model can be shared
    // with the tree model here.
    this.blockingRdrTreeModel = new BlockingRdrTreeModel(checkBoxTree1.
        getSelectionModel(),
        policy);
    try {
      jbInit();
    } catch (Exception ex) {
      // A failure in jbInit is printed and swallowed, leaving the panel partly built.
      ex.printStackTrace();
    }
  }

  /**
   *
   * @return BlockingRdrTreeModel
   */
  BlockingRdrTreeModel getBlockingRdrTreeModel() {
    // Package-private so code in this package can reach the model, for example to store the
    // checks.
    return blockingRdrTreeModel;
  }

  /**
   *
   * @throws Exception
   */
  void jbInit() throws Exception {
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.setLayout(borderLayout1);
    jScrollPane1.setPreferredSize(new Dimension(320, 160));
    multilineLabel1.setForeground(UIManager.getColor("CheckBox.foreground"));
    multilineLabel1.setText(
        "Packages and services for which Blocking RDRs should be generated:");
    multilineLabel1.setRows(2);
    // jPanel1 uses JPanel's default FlowLayout, so the scroll pane keeps its 320 by 160 preferred
    // size instead of filling the centre.
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jScrollPane1, null);
    this.add(multilineLabel1, BorderLayout.NORTH);
    checkBoxTree1.setModel(blockingRdrTreeModel);
    // The same model is given both as the tree's display model and as its check-box model.
    checkBoxTree1.setCheckBoxTreeModel(blockingRdrTreeModel);
    checkBoxTree1.putClientProperty("JTree.lineStyle", "Angled");
    jScrollPane1.getViewport().add(checkBoxTree1, null);
  }
}
