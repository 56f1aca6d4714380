/*
 * Serves as an UpgradeApiInterface that forwards every call, with the arguments unchanged, to one
 * UpgradeApi510 instance and returns its result, so this class behaves exactly as UpgradeApi510
 * does.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

public class UpgradeApi
			implements UpgradeApiInterface {
	
	
	/**
	 * The field has the same name as its type, and Java resolves that simple name to the field in
	 * the method bodies below, so a call such as UpgradeApi510.getVersion() is an instance call on
	 * this object, not a static call.
	 */
	UpgradeApi510 UpgradeApi510 = new UpgradeApi510();
		

	 /* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi510#upgradeDefaultPolicy(com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		return UpgradeApi510.upgradeDefaultPolicy(policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi510#upgradePolicy(com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		return UpgradeApi510.upgradePolicy(policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi510#upgradeSce(com.lorsaza.management.framework.client.SessionObject , com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException {
		return UpgradeApi510.upgradeSce(session, policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi510#getVersion()
	 */
	public String getVersion() {
		return UpgradeApi510.getVersion();
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi510#getDescription()
	 */
	public String getDescription() {
		return UpgradeApi510.getDescription();
	}
}
