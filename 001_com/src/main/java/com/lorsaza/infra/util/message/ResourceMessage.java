/*
 * Holds one user-facing message parsed from a comma-separated info string of optional type letter,
 * number and title followed by a MessageFormat pattern, and shows it in SWT dialogs. Construction
 * parses the info into type, number, title and pattern. The arguments set later are applied when
 * the message is formatted through toString, and each dialog method displays that text with the
 * stored title and type. When no parent shell is given, the dialogs use the active workbench
 * window's shell, fetched on the UI thread.
 */
package com.lorsaza.infra.util.message;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.SwtOptionPane;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

public class ResourceMessage
{
	// pairs of type prefix character and message type
	private static final int[] MESSAGE_TYPES = {
		'E' , JOptionPane.ERROR_MESSAGE,
		'I' , JOptionPane.INFORMATION_MESSAGE,
		'W' , JOptionPane.WARNING_MESSAGE,
		'Q' , JOptionPane.QUESTION_MESSAGE,
		'P' , JOptionPane.PLAIN_MESSAGE
	};

	private MessageFormat format;
	private Shell activeWindowShell;
	protected Object[] arguments;
	protected long date;
	protected int number;
	protected String title;
	protected int type;

	public ResourceMessage(Locale locale, String info)
	{
		// The locale must be set before setInfo applies the pattern, because MessageFormat creates
		// its number and date subformats in the current locale when the pattern is applied.
		format = new MessageFormat("");
		arguments = null;
		date = System.currentTimeMillis();
		number = 0;
		title = null;
		type = -1;
		format.setLocale(locale);
		setInfo(info);
	}

	public ResourceMessage(String info)
	{
		this(Locale.getDefault(), info);
	}

	public String format()
	{
		return format(arguments);
	}

	public String format(Object[] objects)
	{
		return format.format(objects);
	}

	public String getTitle()
	{
		return title;
	}

	public int getType()
	{
		return type;
	}

	public ResourceMessage setArgs(Object[] objects)
	{
		setArguments(objects);
		return this;
	}

	public void setArguments(Object[] objects)
	{
		arguments = objects;
	}

	public void setMessageNumber(int number)
	{
		this.number = number;
	}

	public int showConfirmDialog()
	{
		// Uses OK/Cancel buttons and the active workbench window as parent.
		return showConfirmDialog((Shell) (null));
	}

	public int showConfirmDialog(int optiontype)
	{
		return showConfirmDialog((Shell) (null), optiontype);
	}

	public int showConfirmDialog(Shell parentShell)
	{
		return SwtOptionPane.showConfirmDialog(getNonNullShell(parentShell), toString(),
		                                    getTitle(), JOptionPane.OK_CANCEL_OPTION,
		                                    getType());
	}

	public int showConfirmDialog(Shell parentShell, int optiontype)
	{
		return SwtOptionPane.showConfirmDialog(getNonNullShell(parentShell), toString(),
		                                    getTitle(), optiontype, getType());
	}

	public int showConfirmDialog(Shell parentShell, int optiontype, boolean poppable)
	{
		return SwtOptionPane.showConfirmDialog(getNonNullShell(parentShell), toString(),
		                                    getTitle(), optiontype, getType(), poppable);
	}

	public void showMessageDialog()
	{
		showMessageDialog((Shell) (null));
	}

	public void showMessageDialog(Shell parentShell)
	{
		SwtOptionPane.showMessageDialog(getNonNullShell(parentShell), toString(), getTitle(),
		                             getType());
	}

	public String toInfo()
	{
		String typeStr = "";

		// Looks up the prefix letter for the current type, so ERROR_MESSAGE gives 'E' and
		// PLAIN_MESSAGE (-1, the initial value) gives 'P'.
		for(int messageType = 0; messageType < MESSAGE_TYPES.length; messageType += 2)
			if(getType() == MESSAGE_TYPES[messageType + 1])
			{
				typeStr = typeStr + (char)MESSAGE_TYPES[messageType];
				break;
			}

		// The number is written in hex, so message number 12 appears as "c".
		typeStr = typeStr + ", " + Integer.toHexString(number) + ", " + title + ", " +
		          format.toPattern();
		return typeStr;
	}

	public String toString()
	{
		return format();
	}

	private Shell getActiveWindowShell()
	{
		final IWorkbench workbench = EngagePlugin.getDefault().getWorkbench();
		Display display = workbench.getDisplay();
		// syncExec blocks until the workbench is queried on the UI thread, and the shell is passed
		// back through a field because the Runnable cannot assign a local variable.
		display.syncExec(new Runnable()
				{
					public void run()
					{
						final IWorkbenchWindow wbWindow = workbench.getActiveWorkbenchWindow();
						activeWindowShell = wbWindow.getShell();
					}

		});
		if(activeWindowShell == null)
			throw new NullPointerException("activeWindowShell mustn't be null");
		return activeWindowShell;
	}

	private Shell getNonNullShell(Shell parentShell)
	{
		if(parentShell == null)
			return getActiveWindowShell();
		return parentShell;
	}

	protected void setInfo(String info)
	{
		if(info != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(info, ",");

			// Fields are taken from the front only while enough tokens remain for a pattern to
			// follow, so "E,12,Title,Hello {0}" yields type ERROR, number 12, title "Title" and
			// pattern "Hello {0}". A two-token info becomes title plus pattern, and one token is
			// only a pattern.
			if(tokenizer.countTokens() > 3)
				setMessageType(tokenizer.nextToken());

			if(tokenizer.countTokens() > 2)
				setMessageNumber(tokenizer.nextToken());

			if(tokenizer.countTokens() > 1)
				setTitle(tokenizer.nextToken());

			// With no delimiters, nextToken returns the rest of the string from just after the
			// last token taken, so the separating comma is kept. The pattern itself may therefore
			// contain commas, and the leading one is removed next.
			String pattern = tokenizer.nextToken("");

			if(pattern.charAt(0) == ',')
				pattern = pattern.substring(1);

			format.applyPattern(pattern);
		}
	}

	protected void setMessageNumber(String numberStr)
	{
		try
		{
			setMessageNumber(Integer.parseInt(numberStr));
		}
		catch(NumberFormatException e)
		{
			// Unparsable text such as " 12" (with a leading space) or "x" leaves the number at 0.
			setMessageNumber(0);
		}
	}

	protected void setMessageType(int messageType)
	{
		if(type != messageType)
			if((messageType == 0) || (messageType == 1) || (messageType == 2) ||
			   (messageType == 3) || (messageType == -1))
				type = messageType;
			else
				type = -1;
	}

	protected void setMessageType(String typeStr)
	{
		// A type letter with no match in the table falls back to -1, the plain type.
		int messageType = -1;

		for(int index = 0; index < MESSAGE_TYPES.length; index += 2)
			if(typeStr.startsWith(String.valueOf((char)MESSAGE_TYPES[index])))
			{
				messageType = MESSAGE_TYPES[index + 1];
				break;
			}

		setMessageType(messageType);
	}

	protected void setTitle(String titleStr)
	{
		title = titleStr;
	}

}
