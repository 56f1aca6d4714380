package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The anonymous-group dialogs, opened on a real display (Xvfb in the build). */
public class AnonymousDialogsTest {
	private Shell shell;

	@Before
	public void openShell() {
		// Each test gets a new parent shell. Disposing it after the test also disposes any dialog
		// a failed test left open.
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void messageDialogShowsTheSubscriberAndClosesOnOk() {
		AnonymousDialog dialog = new AnonymousDialog(shell, "group-7", "Group removed");
		// Without blocking, open returns at once, so the test can drive the dialog itself; a
		// blocking open would run the event loop until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("group-7", dialog.getShell().getText());
		click(button(dialog.getShell(), "Ok"));
		// A closed JFace window gives a null shell. That is how closing is checked here and below.
		assertNull(dialog.getShell());
	}

	/**
	 * OK keeps the dialog open while the package id is out of range (0-4999); the fields take only what their
	 * rules allow; OK then hands the edited values out and sets status, while Cancel leaves status false.
	 */
	@Test
	public void editDialogChecksAndReturnsTheEditedValues() {
		AnonymousEditSubscriber outOfRange = open("group-7", "6000");
		click(button(outOfRange.getShell(), "Ok"));
		assertNotNull(outOfRange.getShell());
		assertFalse(outOfRange.status);
		click(button(outOfRange.getShell(), "Cancel"));
		assertNull(outOfRange.getShell());
		assertFalse(outOfRange.status);
		// Cancel leaves the fields holding the values the dialog was built with.
		assertEquals("6000", outOfRange.packageId);

		AnonymousEditSubscriber edit = open("group-7", "12");
		List<Text> texts = texts(edit.getShell(), new ArrayList<Text>());
		assertEquals("group-7", texts.get(0).getText());
		assertFalse(texts.get(0).getEditable());
		texts.get(1).setText("34");
		texts.get(2).setText("5");
		// The monitor-state field refuses "5" and keeps its "1"; the next field refuses a
		// non-digit and keeps its "3".
		assertEquals("1", texts.get(2).getText());
		texts.get(3).setText("x5");
		assertEquals("3", texts.get(3).getText());
		texts.get(4).setText("42");
		click(button(edit.getShell(), "Ok"));
		assertNull(edit.getShell());
		assertTrue(edit.status);
		assertEquals("34", edit.packageId);
		assertEquals("1", edit.monitorState);
		assertEquals("3", edit.upVLinkId);
		assertEquals("42", edit.downVLinkId);
	}

	private AnonymousEditSubscriber open(String group, String packageId) {
		AnonymousEditSubscriber dialog = new AnonymousEditSubscriber(shell, group, packageId, "1", "3", "4");
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static void click(Button button) {
		// This runs the selection listeners directly; it does not toggle a check box, so callers
		// set the selection first.
		button.notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Composite parent, String text) {
		// The search is depth-first and returns the first button with that label, or null when
		// there is none.
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Fields are collected in widget-tree order, and the tests index into this list, so a change
	 * in layout order moves the indexes.
	 */
	static List<Text> texts(Composite parent, List<Text> found) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text)
				found.add((Text) c);
			else if (c instanceof Composite)
				texts((Composite) c, found);
		}
		return found;
	}
}
