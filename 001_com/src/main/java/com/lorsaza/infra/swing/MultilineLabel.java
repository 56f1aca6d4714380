/*
 * A read-only, word-wrapping text area that takes its font and colours from the look-and-feel's
 * label defaults, so multi-line text looks like a label. It never takes focus and keeps no mouse
 * listeners.
 */
package com.lorsaza.infra.swing;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Similar to SWT Label.
 * 
 *
 */
public class MultilineLabel extends JTextArea
{
    public MultilineLabel()
    {
        this(null);
    }
    
    public MultilineLabel(String text)
    {
        this(text, 0, 0);
    }
    
    public MultilineLabel(int rows, int columns)
    {
        this(null, rows, columns);
    }
    
    public MultilineLabel(String text, int rows, int columns)
    {
        super(text, rows, columns);
        
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
        setDisabledTextColor(UIManager.getColor("Label.inactiveForeground"));
        setBackground(UIManager.getColor("Label.background"));
        
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        // The listeners installed while the text area was built are stripped, so clicks no longer
        // place a caret or select text.
        removeAllMouseListeners();
    }
    
    private void removeAllMouseListeners()
    {
        // The array is fetched again on each pass because each removal shrinks it. The loop ends
        // once none remain.
        while (getListeners(MouseListener.class).length > 0)
        {
            removeMouseListener(getListeners(MouseListener.class)[0]);
        }
    }
    
    public boolean isFocusable()
    {
        return false;
    }
}
