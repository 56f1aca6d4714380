/*
 * Shows one time frame as a colored toggle button next to an editable name field, both filled by
 * init from the model for the current frame index. Pressing the button makes this frame the
 * model's selected frame, which the chooser then stores into the slots it paints. Text typed into
 * the field reaches the model only when setTimeFrameName() is called.
 */
package com.lorsaza.apps.console.timematrix;

import com.lorsaza.apps.engage.common.DuplicateItemException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.log4j.Category;

public class TimeFrameEditor
    extends JPanel {

  private static Category logcat = Category.getInstance(TimeFrameEditor.class);

  private BorderLayout borderLayout = new BorderLayout();
  private JToggleButton button = new JToggleButton();
  private JTextField textField = new JTextField();

  private TimeSlotMatrixModel model;

  private int timeFrameIndex;

  public TimeFrameEditor() {
    this(new DefaultTimeSlotMatrixModel());
  }

  public TimeFrameEditor(TimeSlotMatrixModel model) {
    try {
      // Layout errors are only logged at debug level, so construction goes on and setModel still
      // runs.
      jbInit();
    }
    catch (Exception ex) {
      logcat.debug(ex.getMessage(), ex);
    }
    setModel(model);
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout);
    button.setText(null);
    button.setPreferredSize(new Dimension(21, 21));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed();
      }
    });
    this.add(button, BorderLayout.WEST);
    this.add(textField, BorderLayout.CENTER);

    button.setName("TimeFrameEditor.button");
    textField.setName("TimeFrameEditor.textField");
  }

  public TimeSlotMatrixModel getModel() {
    return model;
  }

  public void setModel(TimeSlotMatrixModel model) {
    if (model == null) {
      throw new IllegalArgumentException("model must be non null");
    }
    this.model = model;
    // Refreshes the field and icon at once, so a model swap shows without further calls.
    init();
  }

  public void setTimeFrameIndex(int index) {
    this.timeFrameIndex = index;
    init();
  }

  public int getTimeFrameIndex() {
    return this.timeFrameIndex;
  }

  public void init() {
    if (getModel() != null) {
      textField.setText(getModel().getTimeFrameName(getTimeFrameIndex()));
      Color timeFrameColor = getModel().getTimeFrameColor(getTimeFrameIndex());
      button.setIcon(createColorIcon(timeFrameColor));
      button.setSelectedIcon(button.getPressedIcon());
    }
    else {
      textField.setText("");
    }
  }

  private Icon createColorIcon(Color timeFrameColor) {
    return new Icon() {
      public int getIconHeight() {
        return 20;
      }

      public int getIconWidth() {
        return 20;
      }

      // Fills a 12×12 rounded square with a diagonal gradient from a lighter to a darker shade of
      // the frame color, then outlines it one pixel larger in a darkened background color, darker
      // still while the button has focus.
      public void paintIcon(Component c, Graphics g, int x, int y) {
        ( (Graphics2D) g).setPaint(new GradientPaint(x + 4, y + 5,
            timeFrameColor.brighter(),
            x + 11, y + 11, timeFrameColor.darker()));
        g.fillRoundRect(x + 3, y + 4, 12, 12, 2, 2);
        Color darker = c.getBackground().darker();
        if (c.hasFocus()) {
          darker = darker.darker();
        }
        g.setColor(darker);
        g.drawRoundRect(x + 2, y + 3, 13, 13, 2, 2);
      }
    };
  }

  void button_actionPerformed() {
    if (getModel() != null) {
      // Only tells the model which frame is selected; the chooser reads that value on its next
      // slot press.
      getModel().setSelectedTimeFrameIndex(getTimeFrameIndex());
    }
  }

  public void setTimeFrameName()
      throws DuplicateItemException {
    if (getModel() != null) {
      // Pushes the current field text; a duplicate name can raise DuplicateItemException, which
      // reaches the caller.
      getModel().setTimeFrameName(getTimeFrameIndex(), textField.getText());
    }
  }

  public String getTimeFrameName() {
    // Returns the field text, which can differ from the model's name until setTimeFrameName()
    // runs.
    return textField.getText();
  }

  public JToggleButton getButton() {
    return button;
  }

}
