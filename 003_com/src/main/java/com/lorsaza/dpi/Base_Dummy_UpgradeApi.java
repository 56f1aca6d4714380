/*
 * Implements UpgradeApiInterface by handing each of its five calls, with the arguments unchanged,
 * to one UpgradeApi4DummyPP held in a field. It returns that object's result and lets its
 * ApplyException pass through, and it adds no state or checks of its own.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

public class Base_Dummy_UpgradeApi
			implements UpgradeApiInterface {
	
	
	/**
	 * Created once per wrapper, so all calls on one wrapper share the same delegate and any state
	 * it keeps; the field is package-private and not final, so same-package code can replace it.
	 */
	UpgradeApi4DummyPP upgradeApi4DummyPP = new UpgradeApi4DummyPP();
		

	 /* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4DummyPP#upgradeDefaultPolicy(com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		return upgradeApi4DummyPP.upgradeDefaultPolicy(policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4DummyPP#upgradePolicy(com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		return upgradeApi4DummyPP.upgradePolicy(policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4DummyPP#upgradeSce(com.lorsaza.management.framework.client.SessionObject , com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException {
		return upgradeApi4DummyPP.upgradeSce(session, policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4DummyPP#getVersion()
	 */
	public String getVersion() {
		return upgradeApi4DummyPP.getVersion();
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4DummyPP#getDescription()
	 */
	public String getDescription() {
		return upgradeApi4DummyPP.getDescription();
	}
}
