package com.cisco.scabb.client.ui.security.impl;

import com.cisco.scabb.client.ui.security.ActionType;
import com.cisco.scabb.client.ui.security.AttackInitiatingSide;
import com.cisco.scabb.client.ui.security.AttackProtocol;
import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The DetectorItem of the model; its features are kept by the EMF runtime.
 */
public class DetectorItemImpl extends DynamicEObjectImpl implements DetectorItem {

	/**
	 * This constructor is public, unlike those of Detector and DetectorRepository. The item is
	 * created on its class as well.
	 */
	public DetectorItemImpl() {
		eSetClass(SecurityPackage.eINSTANCE.getDetectorItem());
	}

	/**
	 * An unset enumeration attribute reads as its enumeration's first literal. It reads as null
	 * only after null has been set explicitly.
	 */
	public AttackType getAttackType() {
		return (AttackType) eGet(SecurityPackage.eINSTANCE.getDetectorItem_AttackType(), true);
	}

	public void setAttackType(AttackType value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_AttackType(), value);
	}

	public AttackInitiatingSide getAttackInitiatingSide() {
		return (AttackInitiatingSide) eGet(SecurityPackage.eINSTANCE.getDetectorItem_AttackInitiatingSide(), true);
	}

	public void setAttackInitiatingSide(AttackInitiatingSide value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_AttackInitiatingSide(), value);
	}

	public AttackProtocol getAttackProtocol() {
		return (AttackProtocol) eGet(SecurityPackage.eINSTANCE.getDetectorItem_AttackProtocol(), true);
	}

	public void setAttackProtocol(AttackProtocol value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_AttackProtocol(), value);
	}

	/**
	 * blockAttack, allertUser and notifySubscriber are all of type ActionType. They differ only by
	 * the feature they read.
	 */
	public ActionType getBlockAttack() {
		return (ActionType) eGet(SecurityPackage.eINSTANCE.getDetectorItem_BlockAttack(), true);
	}

	public void setBlockAttack(ActionType value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_BlockAttack(), value);
	}

	public ActionType getAllertUser() {
		return (ActionType) eGet(SecurityPackage.eINSTANCE.getDetectorItem_AllertUser(), true);
	}

	public void setAllertUser(ActionType value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_AllertUser(), value);
	}

	public ActionType getNotifySubscriber() {
		return (ActionType) eGet(SecurityPackage.eINSTANCE.getDetectorItem_NotifySubscriber(), true);
	}

	public void setNotifySubscriber(ActionType value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_NotifySubscriber(), value);
	}

	public long getSessionRate() {
		// An unset ELong reads as 0, so the unboxing is safe. The same holds for
		// suspectedSessionRate.
		return ((Long) eGet(SecurityPackage.eINSTANCE.getDetectorItem_SessionRate(), true)).longValue();
	}

	public void setSessionRate(long value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_SessionRate(), Long.valueOf(value));
	}

	public long getSuspectedSessionRate() {
		return ((Long) eGet(SecurityPackage.eINSTANCE.getDetectorItem_SuspectedSessionRate(), true)).longValue();
	}

	public void setSuspectedSessionRate(long value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_SuspectedSessionRate(), Long.valueOf(value));
	}

	public short getSuspectedSessionRatio() {
		// The feature is an EShort, so values are limited to -32768..32767. An unset value reads
		// as 0.
		return ((Short) eGet(SecurityPackage.eINSTANCE.getDetectorItem_SuspectedSessionRatio(), true)).shortValue();
	}

	public void setSuspectedSessionRatio(short value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_SuspectedSessionRatio(), Short.valueOf(value));
	}

	public boolean isUseDefaultDetectionParams() {
		// Unlike the other flags, this one defaults to true, which is set in createModel. A new
		// item therefore uses the default detector's thresholds until it is cleared.
		return ((Boolean) eGet(SecurityPackage.eINSTANCE.getDetectorItem_UseDefaultDetectionParams(), true)).booleanValue();
	}

	public void setUseDefaultDetectionParams(boolean value) {
		eSet(SecurityPackage.eINSTANCE.getDetectorItem_UseDefaultDetectionParams(), Boolean.valueOf(value));
	}
}
