/*
 * Draws the week as a 7-row by 25-column button grid: column 0 holds localized weekday labels,
 * columns 1 to 24 hold one colored cell per hour, and a label row above numbers the hours. Each
 * cell's color comes from the model's frame for that day and hour. Pressing a cell, or dragging
 * across cells with the mouse button held, stores the model's selected frame index in that slot
 * and recolors it. Rows follow the locale's first day of week, so row 0 is not always the model's
 * day 1.
 */
package com.lorsaza.apps.console.timematrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

public class TimeSlotMatrixChooser extends JPanel implements ActionListener{

  private static Category logcat = Category.getInstance(TimeSlotMatrixChooser.class);

  GridLayout gridLayout = new GridLayout();
  JPanel hourPanel = new JPanel();
  FlowLayout flowLayout2 = new FlowLayout();
  JPanel labelsPanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel gridPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();

  protected TimeSlotMatrixModel model;
  private TimeSlotButton[] slots=null;
  private Locale locale = Locale.getDefault();
  private Calendar calendar;
  private String[] dayNames;

  /**
   * Static, so the drag state is shared by every chooser instance; it is set on press and cleared
   * on release.
   */
  static boolean mousePressed;
  private int firstDayOfWeek;

  public TimeSlotMatrixChooser() {
    this(new DefaultTimeSlotMatrixModel());
  }

  public TimeSlotMatrixChooser(TimeSlotMatrixModel model) {
      slots = null;
    try {
      jbInit();
    }
    catch (Exception ex) {
      logcat.debug(ex.getMessage(), ex);
    }
    // Order matters: jbInit sets the 7×25 grid size that createSlots and getIndex read, the day
    // labels are written into slots that must already exist, the hour labels measure the filled
    // grid, and setModel colors the slots last.
    createSlots();
    initDaysNames();
    initHoursNames();
    setModel(model);
  }

  void jbInit() throws Exception {
    this.hourPanel.setLayout(borderLayout3);
    this.gridLayout.setRows(7);
    this.gridLayout.setColumns(25);
    gridPanel.setLayout(gridLayout);
    flowLayout2.setAlignment(FlowLayout.LEFT);
    flowLayout2.setHgap(0);
    flowLayout2.setVgap(0);
    labelsPanel.setLayout(flowLayout2);
    this.setLayout(borderLayout1);
    this.add(gridPanel, BorderLayout.CENTER);
    this.add(hourPanel, BorderLayout.NORTH);
    hourPanel.add(labelsPanel, BorderLayout.SOUTH);
  }

    public TimeSlotMatrixModel getModel() {
		return model;
	}

	public void setModel(TimeSlotMatrixModel model) {
    if (model == null) {
      throw new IllegalArgumentException("model must be non null");
    }
    this.model = model;
    
    initSlots();

  }

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
        initDaysNames();
	}

	protected int getIndex(int x, int y){
        // Row-major position in slots: x = 3, y = 2 gives 3 + 2*25 = 53.
        return x+y*gridLayout.getColumns();
    }

    protected int getDay(int y){
        // Maps a 1-based row to a Calendar weekday counted from firstDayOfWeek; with Monday (2)
        // first, row 7 gives 8, which wraps to 1, Sunday.
        int day = y+(firstDayOfWeek-1);
        if (day>7){
            day -= 7;
        }
        return day;
    }

    protected void createSlots() {
        // one row per day, one label column plus one column per hour
        slots = new TimeSlotButton[TimeSlotMatrixModel.DAYS_IN_WEEK * (TimeSlotMatrixModel.HOURS_IN_DAY + 1)];
        for (int y=0; y<gridLayout.getRows(); y++){
            for (int x=0; x<gridLayout.getColumns(); x++){
                if (x==0){
                    // Column 0 gets a label button that ignores mouse listeners; every other cell
                    // is clickable.
                    slots[getIndex(x,y)] = new TimeSlotStaticButton(x, y);
                } else {
                    slots[getIndex(x, y)] = new TimeSlotActiveButton(x, y);
                }
                gridPanel.add(slots[getIndex(x,y)]);
            }
        }

    }

    protected void initSlots(){
        for (int y=0; y<gridLayout.getRows(); y++){
            for (int x=1; x<gridLayout.getColumns(); x++){
                TimeSlotButton button = slots[getIndex(x,y)];
                // Row y is passed as y+1 because getDay counts rows from 1, and column x is hour
                // x-1, so column 1 is hour 0.
                button.setIcon(createColorIcon(getModel().getTimeFrameColor(getDay(y+1), x-1)));
            }
        }
    }

    private Icon createColorIcon(Color timeFrameColor) {
        return new Icon() {
          public int getIconHeight() {
            return 13;
          }

          public int getIconWidth() {
            return 20;
          }

          public void paintIcon(Component c, Graphics g, int x, int y) {
            ( (Graphics2D) g).setPaint(new GradientPaint(x, y,
                timeFrameColor.brighter(),
                x + getIconWidth(), y + getIconHeight(), timeFrameColor.darker()));
              // The fill starts one pixel above y and is one pixel wider than the icon, so it
              // reaches past the 20×13 box at the top and right.
              g.fillRect(x, y-1, getIconWidth()+1,
                          getIconHeight()+1);
          }
        };
      }

    protected void initHoursNames(){
        // Width of one grid column, taken from the preferred size of the grid that createSlots has
        // already filled; the leading empty label is half this wide and the 25 hour labels 0 to 24
        // take a full column each.
        int MatrixColWidth = gridPanel.getPreferredSize().width / ((GridLayout)gridPanel.getLayout()).getColumns();
        JLabel hourLabel = new JLabel("");
        hourLabel.setPreferredSize( new Dimension(  MatrixColWidth/2, hourLabel.getPreferredSize().height));
        labelsPanel.add(hourLabel);

        for (int i = 0; i <=TimeSlotMatrixModel.HOURS_IN_DAY; i++){
            hourLabel = new JLabel(Integer.toString(i), SwingConstants.CENTER);
            hourLabel.setForeground(Color.black);
            hourLabel.setPreferredSize( new Dimension(  MatrixColWidth, hourLabel.getPreferredSize().height));
            labelsPanel.add(hourLabel);
        }
    }

    protected void initDaysNames(){
        calendar = Calendar.getInstance(locale);
        firstDayOfWeek = calendar.getFirstDayOfWeek();
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
        // getShortWeekdays is indexed by the Calendar constants 1 (Sunday) to 7 (Saturday), so
        // dayNames[day] needs no offset.
        dayNames = dateFormatSymbols.getShortWeekdays();

        for (int day = firstDayOfWeek, i=0; i<7; i++){
            int index = i*gridLayout.getColumns();
            slots[index].setText(dayNames[day]);
            // Walks seven weekdays from firstDayOfWeek, wrapping Saturday (7) back to Sunday (1);
            // with Monday first the rows read Monday to Sunday.
            if (day<7){
               day++;
            }else{
                day -= 6;
            }
        }
    }

    /**
     * Writes the model's selected frame into the slot; by the model contract this fires a
     * slot-changed event to its listeners.
     */
    public void timeSlotPressed(TimeSlotButton timeSlotButton){
        (getModel()).setTimeFrameIndex(timeSlotButton.day(), timeSlotButton.hour(),
                        (getModel()).getSelectedTimeFrameIndex());

        // The color is read back from the model rather than taken from the selection, so the icon
        // shows what the model stored for the slot.
        timeSlotButton.setIcon(createColorIcon((getModel()).getTimeFrameColor(
                                timeSlotButton.day(), timeSlotButton.hour())));
    }

    private class TimeSlotButton extends JButton {
        private int slotX;
        private int slotY;

        TimeSlotButton(int slotX, int slotY) {
            this("", slotX, slotY);
        }
        TimeSlotButton(String text, int slotX, int slotY) {
            setText(text);

            this.slotX = slotX;
            this.slotY = slotY;
            setMargin(new Insets(0,0,0,0));
            setFocusPainted(false);
            setFocusable(false);
            setContentAreaFilled(false);

        }

        public int slotX(){
            return this.slotX;
        }

        public int slotY(){
            return this.slotY;
        }

        public int hour(){
            return this.slotX()-1; //-1 to change range from 1..24 to 0..23
        }

        public int day(){
            // Uses the same row-to-weekday mapping as initSlots, so a press updates the same slot
            // the cell was colored from.
            return getDay(this.slotY()+1);
        }

    }

    private class TimeSlotActiveButton extends TimeSlotButton {
        TimeSlotActiveButton(int slotX, int slotY){
            this("", slotX, slotY);
        }

        TimeSlotActiveButton(String text, int slotX, int slotY) {
            super(text, slotX, slotY);
            // Every cell draws top and left lines; only the last row adds a bottom line and only
            // the last column a right line, so neighbours share single one-pixel lines.
            setBorder(BorderFactory.createMatteBorder(1, 1,
                slotY==(gridLayout.getRows()-1)?1:0,
                slotX==(gridLayout.getColumns()-1)?1:0, Color.black));

            this.addMouseListener(new TimeSlotButtomMouseListener());

            setFocusable(false);

        }

        public void addMouseListener(MouseListener l) {
            super.addMouseListener(l);
        }

        /**
         * A press sets the shared flag and assigns this cell; entering another cell while the flag
         * is set assigns that cell too, which paints a drag stroke; release clears the flag.
         */
        class TimeSlotButtomMouseListener implements MouseListener {
            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                mousePressed = true;
                timeSlotPressed((TimeSlotButton)e.getSource());

            }

            public void mouseReleased(MouseEvent e) {
                mousePressed = false;
            }

            public void mouseEntered(MouseEvent e) {
                if (mousePressed){
                    timeSlotPressed((TimeSlotButton)e.getSource());
                }

            }

            public void mouseExited(MouseEvent e) {
            }
        }

    }

    private class TimeSlotStaticButton extends TimeSlotButton{

        TimeSlotStaticButton(int slotX, int slotY){
            this("", slotX, slotY);
        }

        TimeSlotStaticButton(String text, int slotX, int slotY) {
            super(text, slotX, slotY);
            setBorder(BorderFactory.createEmptyBorder());
            setFocusable(false);
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Drops every listener, so label cells never react to the mouse.
         */
        public void addMouseListener(MouseListener l) {
        }
    }

    public boolean isFocusable() {
        return false;
    }

    public void actionPerformed(ActionEvent e) {
    }
}
