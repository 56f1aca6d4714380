package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * What the tests do on the screen (Xvfb in the build): answer the dialogs an action opens, press buttons, find
 * widgets, and wait for the jobs an action schedules.
 */
public final class Ui {
	/** The longest wait: a protocol pack's install re-applies a policy of 1000 flavors, which takes minutes. */
	private static final long TIMEOUT = 600000;

	private Ui() {
	}

	/**
	 * When a shell with the title opens (a dialog the code under test blocks on), the answer fills it in.
	 */
	public static void onShell(final String title, final Consumer<Shell> answer) {
		onShell(shell -> title.equals(shell.getText()), answer);
	}

	/** As onShell(title, answer), for the first shell that the condition takes (e.g. by its dialog, getData()). */
	public static void onShell(final Predicate<Shell> which, final Consumer<Shell> answer) {
		final Display display = Display.getDefault();
		final long end = System.currentTimeMillis() + TIMEOUT;
		// Runs on the UI thread once an event loop turns, including the one a dialog blocks in. It
		// retries every 100 ms until TIMEOUT, then gives up without failing.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && which.test(shell)) {
						answer.accept(shell);
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
	}

	/**
	 * When a native message box (SWT MessageBox: a GTK dialog, no SWT shell) with the title opens, clicks its button
	 * with the label, as a user's click does. GTK shows the box's title as its bold first line (property "text"). Runs from the display's timer, which the box's own event loop serves.
	 */
	public static void onMessageBox(final String title, final String buttonLabel) {
		// GTK keeps the message box's title in its "text" property.
		onToplevel("GtkMessageDialog", "text", title, box -> click(box, buttonLabel));
	}

	/**
	 * When a file dialog (SWT FileDialog: GTK's file chooser, no SWT shell) with the title opens, picks the file (one
	 * that exists) in it and clicks Open, as a user's pick does.
	 */
	public static void onFileDialog(final String title, final File file) {
		final String uri = "file://" + file.getAbsolutePath();
		onToplevel("GtkFileChooserDialog", "title", title, dialog -> {
			long chosen = GTK3.gtk_file_chooser_get_uri(dialog);
			String text = chosen == 0 ? null : Converter.cCharPtrToJavaString(chosen, true);
			// Once the chooser reports the file's URI, Open is clicked and true ends the polling.
			// Otherwise the URI is set and the check repeats 100 ms later.
			if (uri.equals(text))
				return click(dialog, "_Open");
			// the chooser selects the file once it has read the file's folder
			GTK3.gtk_file_chooser_set_uri(dialog, Converter.wcsToMbcs(uri, true));
			return false;
		});
	}

	private static boolean click(long window, String buttonLabel) {
		long button = findButton(window, buttonLabel);
		assertTrue("no button " + buttonLabel, button != 0);
		// Emitting "clicked" runs the button's handlers as a real click does.
		OS.g_signal_emit_by_name(button, Converter.wcsToMbcs("clicked", true));
		return true;
	}

	/**
	 * Runs the answer, from the display's timer (which a native dialog's own event loop serves), on the visible GTK
	 * toplevel of the type whose property holds the title, until it returns true.
	 */
	private static void onToplevel(final String type, final String property, final String title,
			final LongPredicate answer) {
		final Display display = Display.getDefault();
		final long end = System.currentTimeMillis() + TIMEOUT;
		display.timerExec(100, new Runnable() {
			public void run() {
				// The list returned by gtk_window_list_toplevels is freed in finally. The windows
				// it names are not.
				long list = GTK.gtk_window_list_toplevels();
				try {
					for (long l = list; l != 0; l = OS.g_list_next(l)) {
						long window = OS.g_list_data(l);
						if (GTK.gtk_widget_get_visible(window) && type.equals(typeName(window))
								&& title.equals(property(window, property)) && answer.test(window))
							return;
					}
				} finally {
					OS.g_list_free(list);
				}
				if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
	}

	private static long findButton(long widget, String label) {
		// Depth-first search in child order: the first matching button is returned, or 0 when none
		// matches.
		if (GTK.GTK_IS_BUTTON(widget) && label.equals(property(widget, "label")))
			return widget;
		if (!GTK.GTK_IS_CONTAINER(widget))
			return 0;
		long children = GTK3.gtk_container_get_children(widget);
		try {
			for (long l = children; l != 0; l = OS.g_list_next(l)) {
				long found = findButton(OS.g_list_data(l), label);
				if (found != 0)
					return found;
			}
			return 0;
		} finally {
			OS.g_list_free(children);
		}
	}

	private static String typeName(long object) {
		// The type name belongs to the GLib type system, so it is not freed here.
		return Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(object), false);
	}

	private static String property(long object, String name) {
		long[] value = new long[1];
		OS.g_object_get(object, Converter.wcsToMbcs(name, true), value, 0);
		// 0 means the property is unset. A string from g_object_get is a copy and is freed after
		// conversion.
		if (value[0] == 0)
			return null;
		String text = Converter.cCharPtrToJavaString(value[0], false);
		OS.g_free(value[0]);
		return text;
	}

	/** Runs the display (from a dialog's answer too) until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			// readAndDispatch returns false when nothing is queued. A short sleep then avoids
			// spinning.
			if (!display.readAndDispatch())
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
		}
	}

	/**
	 * Clicks the button with the text (mnemonics aside) under the composite, once what the screen has queued (such
	 * as a page taking the focus) has run, as a user's click would come after it.
	 */
	public static void press(Composite parent, String text) {
		Button button = button(parent, text);
		assertTrue("no button " + text, button != null);
		// Drains the queue so the click comes after pending events, such as a page taking the
		// focus.
		while (parent.getDisplay().readAndDispatch()) {
			// runs what is queued
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static Button button(Composite parent, String text) {
		for (Button b : find(parent, Button.class))
			if (text.equals(b.getText().replace("&", "")))
				return b;
		return null;
	}

	/** The widgets of the type under the composite, in the order they were made. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		// Pre-order, depth-first: a parent comes before its descendants.
		List<T> found = new ArrayList<T>();
		collect(parent, type, found);
		return found;
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				collect((Composite) c, type, found);
		}
	}

	/**
	 * Waits for the jobs whose names start with a prefix; made before the action schedules them.
	 */
	public static final class Jobs extends JobChangeAdapter {
		private final String prefix;
		private final List<IStatus> results = new ArrayList<IStatus>();

		public Jobs(String prefix) {
			this.prefix = prefix;
			// The listener is registered here and removed only when await ends. Each instance is
			// meant for one await.
			Job.getJobManager().addJobChangeListener(this);
		}

		public void done(IJobChangeEvent event) {
			// done is called on job threads, so results is guarded by its own lock.
			if (event.getJob().getName().startsWith(prefix))
				synchronized (results) {
					results.add(event.getResult());
				}
		}

		/** Runs the display until the number of jobs has ended; their results in the order they ended. */
		public List<IStatus> await(int count) {
			Display display = Display.getDefault();
			long end = System.currentTimeMillis() + TIMEOUT;
			try {
				while (true) {
					synchronized (results) {
						if (results.size() >= count)
							return new ArrayList<IStatus>(results);
					}
					assertTrue("jobs " + prefix + " did not end", System.currentTimeMillis() < end);
					if (!display.readAndDispatch())
						Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} finally {
				Job.getJobManager().removeJobChangeListener(this);
			}
		}
	}
}
