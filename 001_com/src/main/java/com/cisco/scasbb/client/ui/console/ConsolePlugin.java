package com.cisco.scasbb.client.ui.console;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The console plug-in: the shared message console of the workbench, where the device actions write their
 * progress (info), warnings and errors, each kind in its own stream.
 */
public class ConsolePlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.cisco.scasbb.client.ui.console"; //$NON-NLS-1$

	private static final String CONSOLE_NAME = "Console"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so it holds an instance only while the bundle is active.
	 */
	private static ConsolePlugin plugin;

	private MessageConsole console;
	private MessageConsoleStream infoStream;
	private MessageConsoleStream warningStream;
	private MessageConsoleStream errorStream;

	public ConsolePlugin() {
		super();
	}

	/**
	 * Returns the shared instance; null before start and after stop.
	 */
	public static ConsolePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault no longer hands out a stopping plug-in.
		plugin = null;
		super.stop(context);
	}

	public void writeInfoMessageToConsole(String message) {
		// The second argument picks the stream: 0 info, 1 warning, anything else error.
		write(getStream(SWT.COLOR_BLACK, 0), message);
	}

	public void writeWarningMessageToConsole(String message) {
		write(getStream(SWT.COLOR_DARK_YELLOW, 1), message);
	}

	public void writeErrorMessageToConsole(String message) {
		write(getStream(SWT.COLOR_RED, 2), message);
	}

	private void write(MessageConsoleStream stream, String message) {
		stream.println(message);
	}

	/**
	 * The console is made and added to the workbench's console manager on the first message.
	 */
	private synchronized MessageConsoleStream getStream(final int swtColor, int kind) {
		// Made under the lock on first use, so concurrent first messages share one console and one
		// set of three streams.
		if (console == null) {
			console = new MessageConsole(CONSOLE_NAME, null);
			IConsoleManager manager = org.eclipse.ui.console.ConsolePlugin.getDefault().getConsoleManager();
			manager.addConsoles(new IConsole[] { console });
			infoStream = console.newMessageStream();
			warningStream = console.newMessageStream();
			errorStream = console.newMessageStream();
		}
		final MessageConsoleStream stream = kind == 0 ? infoStream : (kind == 1 ? warningStream : errorStream);
		final Display display = Display.getDefault();
		// Colours are set on the display's thread; asyncExec lets callers on any thread go on, so
		// the colour may be applied after the text is written.
		display.asyncExec(new Runnable() {
			public void run() {
				Color color = display.getSystemColor(swtColor);
				// System colours are shared instances, so a reference comparison is enough to skip
				// setting it again.
				if (stream.getColor() != color)
					stream.setColor(color);
			}
		});
		return stream;
	}
}
