/*
 * Labels policy elements with the name PolicyMetaData gives for them, and leaves images to the
 * LabelProvider default.
 */
package com.cisco.scasbb.client.ui.engage.provider;

import com.cisco.scasbb.client.ui.engage.PolicyMetaData;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PolicyLabelProvider extends LabelProvider {
	public PolicyLabelProvider() {
	}

	public String getText(Object element) {
		// The element must be a Policy.
		Policy policy = (Policy) element;
		return PolicyMetaData.getPolicyName(policy);
	}

	public Image getImage(Object element) {
		return super.getImage(element);
	}
}
