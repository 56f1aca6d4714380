/*
 * Opens the anonymous online status view for a subscriber. The event-driven execute uses the first
 * subscriber selected in SubscriberManagerView, loads its data, and shows a view keyed by the
 * subscriber name. The no-argument execute reads the subscriber, group and IP held by
 * AnonymSubscriberManagerView and asks AnonymousGroupAction for the online status and OS
 * fingerprint. It stores three name/value rows in the static list of
 * AnonymousSubscriberStatusModelProvider, then shows AnonymousOnlineStatus. Both hide any open
 * view whose title mentions online status before showing the new one, and both return null.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupAction;
import com.lorsaza.apps.console.sm.SubscriberData;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AnonymousOnlineStatusHandler implements IHandler {

	AnonymousOnlineStatus SCMView = null;
	Table table;
	
	public void addHandlerListener(IHandlerListener handlerListener) {}

	public void dispose() {}

	public Object setValues() {
		return null;
	}

	/**
	 * Needs at least one subscriber selected in SubscriberManagerView, because get(0) is called on
	 * the selection.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String subsScriberId="";
		
		try {
			IWorkbenchWindow wd = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			SubscriberData subData = SubscriberManagerView.getViewInstance().getSelectedSubscribers().get(0);
			subsScriberId = subData.getName();
			com.lorsaza.apps.console.action.SubscriberData.getInstance().getData(subsScriberId);

			/*
			 * Close all the previous instances of the online status view
			 */
			IViewPart[] views = wd.getActivePage().getViews();
			// showView passes the subscriber name as a secondary id, which opens a separate
			// instance per subscriber. Hiding the matching views first leaves only the newly shown
			// one.
			for(int i =0; i < views.length; i++){
				String viewtitle = views[i].getTitle();
				if(viewtitle.contains("Online status") || viewtitle.contains("OnlineStatus")){
					wd.getActivePage().hideView(views[i]);
				}
			}
			/* end of section */
			SCMView = (AnonymousOnlineStatus)wd.getActivePage().showView("com.lorsaza.apps.console.action.AnonymousOnlineStatus", subsScriberId, IWorkbenchPage.VIEW_ACTIVATE);

			
		} catch (PartInitException e) {
			// If the view cannot be opened, or any step in the chain yields null (for example when
			// there is no active window or page), the command ends quietly with null.
			return null;
		} catch (NullPointerException ne){
			return null;
		}
		
		return null;
	}
	
	public Object execute() throws ExecutionException{
		try {
			IWorkbenchWindow wd = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			
			String osFingerprint=null;
			String subsScriberId = AnonymSubscriberManagerView.getOnlineStatus();
			String groupName= AnonymSubscriberManagerView.groupName;
			String ip = AnonymSubscriberManagerView.getOnlineStatusIP();
			AnonymousSubscriberStatus anon1;
			AnonymousSubscriberStatus anon2;
			AnonymousSubscriberStatus anon3;
			List<String> subsIP = new ArrayList<String>();
			List<String> onlStatus = new ArrayList<String>(); 
			// Removes every '}' and splits on '@', and the part after the first '@' becomes the
			// group name. For example "{user@grpA}" becomes "{user@grpA" and then ["{user",
			// "grpA"], so gName is "grpA". An id without '@' has no subsName[1].
			String[] subsName =  subsScriberId.replaceAll( "}", "" ).split("@");
			String gName = subsName[1];

			
			AnonymousGroupAction obj = new AnonymousGroupAction();
		
			subsIP = obj.getOnlineStatus(gName,subsScriberId);

			
			
			 anon1 = new AnonymousSubscriberStatus();
				anon1.setSusName("Anonymous Subscriber Name ");
				anon1.setSusValue(subsScriberId);
				
			anon2 = new AnonymousSubscriberStatus();
			anon2.setSusName("Online Status");
			// The first entry returned by getOnlineStatus becomes the Online Status row, so that
			// list must not be empty.
			anon2.setSusValue(subsIP.get(0).toString());
			
			anon3 = new AnonymousSubscriberStatus();
			anon3.setSusName("Subscriber OS");
			// This placeholder stays in osFingerprint if getOSFingerPrint throws WrapperException,
			// so the row then shows "Not Available".
			osFingerprint = "Not Available";
			anon3.setSusValue(osFingerprint);
			
			try{
			osFingerprint = obj.getOSFingerPrint(groupName, subsScriberId,ip);
			}catch(WrapperException we){
				String errMsg = "";
				String[] msgArray = we.toString().split(":");
				for(int index = 1; index < msgArray.length; index++){
					errMsg += " " +msgArray[index];
				}
				we.printStackTrace();
			}
			anon3.setSusValue(osFingerprint);
			

			// Constructing the provider replaces its static list with an empty one. The three rows
			// added next are then the only rows that getSubscriberStatus returns.
			AnonymousSubscriberStatusModelProvider provider=new AnonymousSubscriberStatusModelProvider();	
			provider.getSubscriberStatus().add(anon1);
			provider.getSubscriberStatus().add(anon2);
			provider.getSubscriberStatus().add(anon3);
	
			/*
			 * Close all the previous instances of the online status view
			 */
			IViewPart[] views = wd.getActivePage().getViews();
			for(int i =0; i < views.length; i++){
				String viewtitle = views[i].getTitle();
				// Also matches "AnonymousOnlineStatus" titles, which the event-driven execute does
				// not check for.
				if(viewtitle.contains("Online status") || viewtitle.contains("OnlineStatus") || viewtitle.contains("AnonymousOnlineStatus")){
					wd.getActivePage().hideView(views[i]);
				}
			}
			/* end of section */
			SCMView = (AnonymousOnlineStatus)wd.getActivePage().showView(AnonymousOnlineStatus.ID, subsScriberId, IWorkbenchPage.VIEW_ACTIVATE);

			
		} catch (PartInitException e) {
			return null;
		} catch (NullPointerException ne){
			return null;
		}
		
		return null;
	}
	
	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {}

}
