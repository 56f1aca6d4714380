package com.lorsaza.infra.swing;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * A formatted version of {@link javax.swing.JTextField}.
 * 
 */
public class FormattedTextField extends JTextField
{
	private Format format;

    Border initialBorder;

    /**
	 * Customizes the {@link InputVerifier} for this field. Returns
	 * <code>true</code> if the field is disabled or the text of the field
	 * can be parsed by the {@link Format} to a non-null value. On a parse
	 * failure it retains the focus and calls an overridable method:
	 * {@link #handleInvalidInput}.
	 */
	static class FormattedInputVerifier extends InputVerifier
	{
		public boolean verify(JComponent input)
		{
            // The cast means this verifier must only be installed on a FormattedTextField.
            FormattedTextField field = (FormattedTextField)input;
			try
			{
				// A disabled field always passes, whatever its text.
				if (field.isEnabled() && field.getFormat().parseObject(field.getText()) == null)
				{
					return false;
				}
				return true;
			}
			catch (ParseException e)
			{
				// Only a ParseException triggers the beep and border; a null parse result fails
				// silently.
				field.handleInvalidInput();
				return false;
			}
		}
	}

	/**
	 * Empty, free-form field.
	 */
	public FormattedTextField()
	{
		this(new MessageFormat("{0}"));
	}
	
	/**
	 * Constructor with a format specified.
	 * 
	 * @param format
	 * @see #FormattedTextField(Format, Object)
	 */
	public FormattedTextField(Format format)
	{
		// A one-element array fills the {0} slot of a MessageFormat, so the default field starts
		// with empty text.
		this(format instanceof MessageFormat ? format : new MessageFormat("{0}"), new Object[]{""});
		setFormat(format);
	}
	
	/**
	 * Use the format to format the initial value.
	 * 
	 * @param format
	 * @param initialValue
	 */
	public FormattedTextField(Format format, Object initialValue)
	{
		this.format = format;

		// The format must be set before this line, since formatting the initial value goes through
		// it.
		setText(format.format(initialValue));
		setInputVerifier(new FormattedInputVerifier());
		addKeyListener(
			new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					this_keyTyped();
				}
			});
	}

	public Format getFormat()
	{
		return format;
	}
	
	public Object getValue() throws ParseException
	{
		return format.parseObject(getText());
	}
	
	/**
	 * Called when the input in the field fails to be input verified. Default
	 * action is to beep, bring the field to front and show a red border
	 * for about 200ms.
	 * 
	 * @see #initialBorder
	 */
	public void handleInvalidInput()
	{
        if (!isEnabled())
        {
            return;
        }

		Toolkit.getDefaultToolkit().beep();
		Utils.bringToFront(this);

        // The border is captured only once, so repeated failures within 200ms do not save the red
        // border as the original.
        if (initialBorder == null)
        {
            initialBorder = getBorder();
        }
        
        setBorder(new LineBorder(Color.red));
        Timer t = new Timer(
            200,
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setBorder(initialBorder);
                }
            });
        // One-shot timer: the red border is restored once, 200ms after the failure.
        t.setRepeats(false);
        t.start();
	}


	/**
	 * Set the format object for this textfield.
	 * 
	 * @param format
	 */
	public void setFormat(Format format)
	{
		// The current text is not reformatted; it is checked against the new format only at the
		// next verification.
		this.format = format;
	}

	public void setValue(Object value)
	{
		setText(format.format(value));
	}

	/**
	 * Whenever a key is typed the input is verified again. The verification
	 * is enqueued on the event dispatch thread so that the keyTyped event is
	 * complete before it runs.
	 */
	void this_keyTyped()
	{
		final JComponent c = this;
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					// Runs later so the typed character is already in the text when it is parsed.
					getInputVerifier().verify(c);
				}
			});
	}

}
