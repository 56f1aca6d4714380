package com.lorsaza.infra.swing.wizard;

import org.apache.log4j.Category;

/**
 * This is a default implementation of the concrete subclass of {@link
 * com.lorsaza.infra.swing.wizard.AbstractWizardPanel AbstractWizardPanel}. This
 * implementation is intended to be used if no substantial processing is intended
 * in the wizard-panels.
 * <p>
 * 
 * @see Wizard 
 * @see AbstractWizardSequence
 * @see AbstractWizardPanel
 * @see DefaultWizardSequence
 *
 */
public class DefaultWizardPanel
    extends AbstractWizardPanel {
  /**
   * Uses its own logger category, so debug output names this subclass.
   */
  private static Category logcat = Category.getInstance(DefaultWizardPanel.class);
  // Constructors
  public DefaultWizardPanel() {
    try {
      jbInit();
    }
    catch (Exception ex) {
    	logcat.debug(ex.getMessage(), ex);
    }
  }

  /**
   * Empty, so subclasses lay themselves out; the base class has already set the size.
   */
  private void jbInit() throws Exception {
  }

  public String getHelpID() {
    // No help section; a null ID means the panel has no help.
    return null;
  }

  public void onClose() {
    // do nothing
  }

  /**
   * Navigation is never vetoed.
   */
  public boolean onBack() {
    return true;
  }

  public boolean onNext() {
    return true;
  }

  public boolean onFinish() {
    return true;
  }

  public void onHelp() {
  }

  public void onShow() {
  }

  public boolean getBackEnabled() {
    return true;
  }

  public boolean getNextEnabled() {
    return true;
  }

  public boolean getFinishEnabled() {
    // Finish follows the Next state; with the default, both are always enabled.
    return getNextEnabled();
  }
}
