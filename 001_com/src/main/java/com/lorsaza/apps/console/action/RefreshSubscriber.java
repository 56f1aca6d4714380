/*
 * A command handler that refreshes and shows the online status view for the subscriber name stored
 * in SubscriberOnlineStatus.selectedSubscriber. It strips any status label from that name, calls
 * getData for it, and converts it into the view's secondary id. If a status view with that id is
 * already open, its input is reset from SubscriberStatusModelProvider. Finally the view is shown
 * and activated.
 */
package com.lorsaza.apps.console.action;

import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Refresh subscriber data for a selected subscriber
 */
public class RefreshSubscriber extends AbstractHandler {
	private static Category logcat = Category.getInstance(AbstractExecuteAction.class);
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String name = SubscriberOnlineStatus.selectedSubscriber;
		
		// A name that carries a status label is cut at the first '-' and trimmed. For example,
		// "sub1 - Online status" becomes "sub1".
		if(name.contains("Online status") || name.contains("OnlineStatus")) {
			 StringTokenizer token = new StringTokenizer(name,"-");
			 name = token.nextToken().trim();
		}
		
		// getData receives the name before the ':' conversion below, while the view lookup and
		// showView use the converted id.
		SubscriberData.getInstance().getData(name);
		
		// Names containing ':' are replaced by an id built from their length and hash code
		if(name.contains(":")) {
			// For example, "a:b" becomes "3" followed by the decimal hash code, which may include
			// a minus sign. The same name always gives the same id, so the lookup and showView
			// below refer to the same view.
			name = String.valueOf(name.length()) + String.valueOf(name.hashCode());
		}
		// The view id plus the per-subscriber secondary id gives each subscriber its own status
		// view instance.
		final IViewReference ref = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().findViewReference("com.lorsaza.apps.console.action.SubscriberOnlineStatus", name);
		// getView(true) restores the view part if the reference exists but the part has not been
		// created yet.
		final IViewPart part = ref != null ? ref.getView(true) : null;
		
	    if(part!=null && part instanceof SubscriberOnlineStatus){
	    	SubscriberOnlineStatus status = ((SubscriberOnlineStatus)part);
	    	status.viewer.setInput(SubscriberStatusModelProvider.getSubscriberStatus());
	    }
		
		// showView creates the view if none exists for this secondary id, and brings it to the
		// front. Failures are only logged, and execute still returns null.
		try {
			window.getActivePage().showView("com.lorsaza.apps.console.action.SubscriberOnlineStatus",
					name,
					IWorkbenchPage.VIEW_ACTIVATE);
		}catch(PartInitException pe) {
			logcat.error(pe.getMessage(), pe);
		} catch(NullPointerException npe) {
			logcat.error(npe.getMessage(), npe);
		}
		return null;
	}

}
