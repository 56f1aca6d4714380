/*
 * Fulfils UpgradeApiInterface purely by delegation: each of the five methods calls the same-named
 * method of a single UpgradeApi4NextDummyPP with the same arguments and returns its answer. An
 * ApplyException thrown there reaches the caller untouched, and nothing is validated or cached
 * here.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

public class Base_Next_Dummy_UpgradeApi
			implements UpgradeApiInterface {
	
	
	/**
	 * One instance per wrapper object, created along with it, and every call on that wrapper
	 * reaches this same object; because the field is neither private nor final, code in this
	 * package may reassign it.
	 */
	UpgradeApi4NextDummyPP upgradeApi4NextDummyPP = new UpgradeApi4NextDummyPP();
		

	 /* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4NextDummyPP#upgradeDefaultPolicy(com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		return upgradeApi4NextDummyPP.upgradeDefaultPolicy(policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4NextDummyPP#upgradePolicy(com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		return upgradeApi4NextDummyPP.upgradePolicy(policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4NextDummyPP#upgradeSce(com.lorsaza.management.framework.client.SessionObject , com.lorsaza.apps.engage.policy.Policy )
	 */
	public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException {
		return upgradeApi4NextDummyPP.upgradeSce(session, policy);
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4NextDummyPP#getVersion()
	 */
	public String getVersion() {
		return upgradeApi4NextDummyPP.getVersion();
	}

	/* ( non-Javadoc )
	 * @see com.lorsaza.dpi.UpgradeApi4NextDummyPP#getDescription()
	 */
	public String getDescription() {
		return upgradeApi4NextDummyPP.getDescription();
	}
}
