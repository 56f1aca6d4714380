/*
 * Supplies the text for each column of the subscriber table from a SubscriberData row, with no
 * images. Column 3 matches the subscriber's package id against the package names and combo index
 * entries that the subscriber manager view's data holds for the subscriber's domain.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.console.sm.SubscriberData;
import com.lorsaza.apps.console.sm.SubscriberInfoDialog;
import com.lorsaza.apps.console.sm.SubscriberMappings;

import java.util.Arrays;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label Provider implementation for the Subscriber Management view.
 * 
 */
public class SMLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * Resolve the column images. Images are not used.
     * 
     * @return null
     * @param arg0
     *            object to get the image for.
     * @param arg1
     *            column.
     */
    public Image getColumnImage(Object arg0, int arg1) {

        return null;
    }

    /**
     * Resolve column text based on the data.
     * 
     * @return the column text
     * @param arg0
     *            object to get the text for.
     * @param arg1
     *            column.
     */
    public String getColumnText(Object arg0, int arg1) {
        
        // The preference is read on every call, so a change to it shows at the next refresh of a
        // cell.
        boolean isMappingEnabled = EngagePlugin.getDefault().getPreferenceStore().getBoolean("EnablePackageIdToNameMapping");

        SubscriberData smData = (SubscriberData) arg0;
        switch (arg1) {
        case 0:
            return smData.getName();
        case 1:
        	String domainName = smData.getDomain();
        	// An empty or missing domain shows the not-introduced text; otherwise the domain is
        	// shown by its alias.
        	if (domainName == null || domainName.length() == 0) 
        		domainName = SubscriberInfoDialog.NOT_INTRODUCED;
        	else
        		domainName = SmUtils.getDomainAlias(domainName);
            return domainName;
        case 2:
            SubscriberMappings mappings = smData.getMappings();
            // Only one of the two mapping sets is shown, chosen by the VLAN flag.
            if (mappings.isUsingVlan()) {
                return Arrays.deepToString(mappings.getVlanMappings());
            } else {
                return Arrays.deepToString(mappings.getMappings());
            }
        case 3:
            int packageId = smData.getPackageId();
            // Any ArrayIndexOutOfBoundsException in this block makes the cell show just the
            // package id. It can come from a combo entry without a colon or from a package id past
            // the end of the names array.
            try {
            	String domain = smData.getDomain();
            	// No domain, or a package id of -1, means no package is assigned.
            	if (domain == null || domain.length() == 0 || packageId == -1) {
            		return SubscriberInfoDialog.NO_PACKAGE;
            	} else {
	            	String packagesNames[] = SubscriberManagerView.getViewInstance().getSmData().getDomainPackageNames(domain);
	            	
	            	String comboIndicies[] = SubscriberManagerView.getViewInstance().getSmData().getDomainComboIndicies(domain);
	            	String comboIndiciesValue = "";
	            	// Each entry is read as value:index, and the value of the last entry whose
	            	// index equals the package id wins. For example, with entries 5:2 and 9:3 and
	            	// package id 3, comboIndiciesValue becomes 9.
	            	for (int i=0; i<comboIndicies.length; i++) {
	            		String tmp[] = comboIndicies[i].split(":");
	            		int tmpIndex = Integer.parseInt(tmp[1]);
	            		if (tmpIndex == packageId) {
	            			comboIndiciesValue = tmp[0];
	            		}
	            	}
	            	if (packagesNames == null) {
	            		return SubscriberInfoDialog.NO_PACKAGE;
	            	} else {
	            		String name = packagesNames[packageId];
	            		StringBuilder nameBuilder = new StringBuilder();
	            		// With mapping on and a match, package id 3 named Gold shows as 9 Gold;
	            		// otherwise it shows as 3 Gold.
	            		if (comboIndiciesValue.length() != 0 && isMappingEnabled)
	            			nameBuilder.append(comboIndiciesValue);
	            		else
	            			nameBuilder.append(packageId);
	                    nameBuilder.append(' ').append(name);
	                    return nameBuilder.toString();
	            	}
            	}
            } catch (ArrayIndexOutOfBoundsException e) {
            	//we have an internal problem here
                return String.valueOf(packageId);
            }
        case 4:
            return String.valueOf(smData.getMonitor());
        case 5:
            return smData.getUpVlinkID();
        case 6:
            return smData.getDownVlinkID();
        case 7:
            return smData.getCustomProperties().toString();
        default:
            throw new RuntimeException("Error in populating data");
        }
    }
}
