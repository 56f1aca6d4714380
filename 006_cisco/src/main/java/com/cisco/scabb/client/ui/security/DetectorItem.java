package com.cisco.scabb.client.ui.security;

import org.eclipse.emf.ecore.EObject;

/**
 * One attack a detector handles (type, initiating side, protocol), its thresholds and the actions taken
 * when it is detected.
 */
public interface DetectorItem extends EObject {

	AttackType getAttackType();

	void setAttackType(AttackType value);

	AttackInitiatingSide getAttackInitiatingSide();

	void setAttackInitiatingSide(AttackInitiatingSide value);

	AttackProtocol getAttackProtocol();

	void setAttackProtocol(AttackProtocol value);

	/**
	 * Each action is an ActionType, so it can be USE_DEFAULT, deferring to the default detector.
	 */
	ActionType getBlockAttack();

	void setBlockAttack(ActionType value);

	ActionType getAllertUser();

	void setAllertUser(ActionType value);

	ActionType getNotifySubscriber();

	void setNotifySubscriber(ActionType value);

	long getSessionRate();

	void setSessionRate(long value);

	long getSuspectedSessionRate();

	void setSuspectedSessionRate(long value);

	short getSuspectedSessionRatio();

	void setSuspectedSessionRatio(short value);

	boolean isUseDefaultDetectionParams();

	void setUseDefaultDetectionParams(boolean value);
}
