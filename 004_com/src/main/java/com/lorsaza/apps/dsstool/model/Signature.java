package com.lorsaza.apps.dsstool.model;

/**
 * Base for signatures whose tree children are the conditions of the deep inspection clause; quick
 * conditions are kept apart and never appear as children.
 */
public abstract class Signature extends Model implements ITreeElement {

	public static int DEFAULT_AGING_TIME = 0;

	private ITreeElement parent;

	private Object returnValue = null;

	private int agingTime = DEFAULT_AGING_TIME;

	/**
	 * Inclusive bounds of the signature id range, 256 values in all (383 - 128 + 1).
	 */
	public final static int MIN_SIGNATURE_ID = 201392128;
	public final static int MAX_SIGNATURE_ID = 201392383;

	ClauseCond quickCond = new ClauseCond();
	ClauseCond deepCond = new ClauseCond();

	abstract public SignatureType getType();

	protected Signature(Id id, Name name) {
		super(id, name);
	}

	public void updateAllQuickCond(ClauseCond newConds) {

		ClauseCond dstConds = new ClauseCond();
		// The merged result goes into a fresh ClauseCond, which is then swapped in below, so the
		// old quickCond stays untouched until the merge has finished.
		ClauseCond.fill(newConds, dstConds, quickCond);

		this.quickCond = dstConds;
	}

	public ClauseCond getQuickInspectionCond() {
		return quickCond;
	}

	public ClauseCond getDeepInspectionCond() {
		return deepCond;
	}

	public void addDeepInspectionCond(Condition cond) {
		getDeepInspectionCond().addCondition(cond);
		// The listeners are told only after the condition is in the clause, so they see the new
		// state.
		fireAdd(cond);
	}

	public void removeDeepInspectionCond(Condition cond) {
		getDeepInspectionCond().removeCondition(cond);
		fireRemove(cond);
	}

	public ITreeElement getParent() {
		return parent;
	}

	/**
	 * Children of a Signature are the conditions of the deep inspection clause.
	 */
	public ITreeElement[] getChildren() {

		return getDeepInspectionCond().getChildren();
	}

	public void setParent(ITreeElement parent) {
		this.parent = parent;
	}

	/**
	 *
	 * @param element
	 * @throws IllegalArgumentException
	 *             if element is not a Condition
	 */
	public void addChild(ITreeElement element) {
		if (!(element instanceof Condition)) {
			throw new IllegalArgumentException("Input element is not a Condition"); //$NON-NLS-1$
		}

		// The condition is added, and listeners are told, before its parent is set.
		addDeepInspectionCond((Condition) element);

		element.setParent(this);
	}

	public void removeChild(ITreeElement element) {
		if (!(element instanceof Condition)) {
			throw new IllegalArgumentException("Input element is not a Condition"); //$NON-NLS-1$
		}
		removeDeepInspectionCond((Condition) element);

		// The parent is cleared only if it still points here, so an element that has been moved to
		// another parent keeps that link.
		if (element.getParent() == this) {
			element.setParent(null);
		}
	}

	/**
	 * @return Object of defined return value in the signature.
	 */
	public Object getReturnValue() {
		return returnValue;
	}

	/**
	 * @param returnValue Object of return value.
	 */
	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	/**
	 * @return defined aging time in the signature.
	 */
	public int getAgingTime() {
		return agingTime;
	}

	/**
	 * @param agingTime defined aging time in the signature
	 */
	public void setAgingTime(int agingTime) {
		this.agingTime = agingTime;
	}
}
