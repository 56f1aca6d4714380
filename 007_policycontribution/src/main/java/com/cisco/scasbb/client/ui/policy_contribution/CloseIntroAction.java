package com.cisco.scasbb.client.ui.policy_contribution;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

/**
 * Closes the workbench's welcome (intro) part, so that what a wizard opens is not hidden behind it.
 */
public class CloseIntroAction {

	/**
	 * Only static use; never instantiated.
	 */
	private CloseIntroAction() {
	}

	/**
	 * Closes the intro part if one is showing; outside a running workbench there is none.
	 */
	public static void closeIntro() {
		// PlatformUI.getWorkbench throws when no workbench has been created, so this check must
		// come first.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
		IIntroPart intro = introManager.getIntro();
		if (intro != null) {
			introManager.closeIntro(intro);
		}
	}
}
