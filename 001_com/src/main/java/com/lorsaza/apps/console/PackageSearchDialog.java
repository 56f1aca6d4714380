/*
 * Lets the user pick a package of a policy from a filterable SWT list and returns that package's
 * name. Each non-global package becomes a bracketed label that also shows its index, and the name
 * is cut back out of the chosen label. An empty string is returned when there is no policy or no
 * selection.
 */
package com.lorsaza.apps.console;

import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PackageSearchDialog {

	public String createDialog(Shell shell, Policy policy) {
		
		if (policy != null) {
			PackageArray packageArray = policy.getPackageList();
			ArrayList<String> alist = new ArrayList<String>();
			for (Iterator<com.lorsaza.apps.engage.policy.Package> iter = packageArray.iterator(true); iter.hasNext();) {
				com.lorsaza.apps.engage.policy.Package pkg = iter.next();
				if (!pkg.isGlobalRulePackage()) {
					if(pkg.isAddOnPackage()) {
						// Add-on package indexes are shown relative to
						// Policy.MAX_POLICY_APPLY_PACKAGES by subtracting it from the stored
						// index.
						alist.add("[" + pkg.getName() + ",index=" + (pkg.getPackageIndex() - Policy.MAX_POLICY_APPLY_PACKAGES) + "]");
					} else {
						alist.add("[" + pkg.getName() + ",index=" + pkg.getPackageIndex() + ",counter index=" + pkg.getActualCounterIndex() + "]");
					}
				}
			}
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());  
			dialog.setTitle("Search Package Settings");
			dialog.setMessage("Select a Package (* = any string, ? = any char):");  
			dialog.setSize(80, 30);
			dialog.setFilter("*");
			dialog.setElements(alist.toArray());  
			dialog.open();
			Object[] object = dialog.getResult();
			if (object != null) {
				String result = (String) object[0];
				// Splitting on '[' and ',' makes the name the first token: "[Gold,index=3,counter
				// index=5]" gives "Gold"; a name holding a comma would be cut at that comma.
				StringTokenizer token = new StringTokenizer(result, "[,");
				// The body returns on its first pass, so only the first token is ever used.
				while (token.hasMoreTokens()) {
					return token.nextToken();
				}
			}
			// Reached when the dialog is cancelled and getResult() gives null.
			return "";
		}
		return "";
	}

}
