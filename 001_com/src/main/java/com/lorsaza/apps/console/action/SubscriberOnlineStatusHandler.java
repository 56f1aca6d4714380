/*
 * Opens a per-subscriber status view for the first subscriber selected in the subscriber manager
 * view. execute reads that subscriber's name, passes it to SubscriberData, turns it into a view
 * secondary id and asks the active page to show and activate the view. Page-init and null-pointer
 * failures are only logged, and the result is always null.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SubscriberOnlineStatusHandler implements IHandler {

	SubscriberOnlineStatus SCMView = null;

	private static Category logcat = Category.getInstance(AbstractExecuteAction.class);

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {

			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			// Only element 0 of the selection is used; other selected subscribers are ignored.
			String name = SubscriberManagerView.getViewInstance()
					.getSelectedSubscribers().get(0).getName();
			SubscriberData.getInstance().getData(name);

			// the view's secondary id must not contain ':'
			if (name.contains(":")) {
				// Example: a name of length 7 becomes "7" followed by String.valueOf of its hash
				// code, so the id holds no ':'.
				name = (name.length() + String.valueOf(name.hashCode()));
			}
			// The secondary id separates view instances, so each distinct id gets its own view,
			// and a repeated id brings back the one already open.
			SCMView = (SubscriberOnlineStatus) window.getActivePage().showView(
					"com.lorsaza.apps.console.action.SubscriberOnlineStatus", name, IWorkbenchPage.VIEW_ACTIVATE);

		}catch (PartInitException pe) {
			logcat.error(pe.getMessage(), pe);
		} catch (NullPointerException npe) {
			logcat.error(npe.getMessage(), npe);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {

		return true;
	}

	@Override
	public boolean isHandled() {

		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

}
