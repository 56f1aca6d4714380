/*
 * A signature whose quick-inspection conditions cover payload length, port range, direction,
 * pre-check, split mode and flow type. The constructor puts one condition of each type into the
 * quick condition set. Every getter and setter here finds its condition again by type through
 * getByType and works on element 0 of the result. The typed accessors therefore depend on those
 * constructor-added conditions staying in the set.
 */
package com.lorsaza.apps.dsstool.model;

public class PayloadLengthBasedSignature extends Signature {
	
	static final int DEFAULT_LENGTH = 1;
	static final PortRange DEFAULT_PORT_RANGE =  new PortRange(PortNumber.MIN_PORT,PortNumber.MAX_PORT);
	static final Name DEFAULT_DEEP_NAME = new Name("Deep Condition");
	static final Id DEFAULT_DEEP_ID = new Id(1);
	static final Name DEFAULT_DEEP_CLUASE_NAME = new Name("Deep Inspection Clause");
	static final Id DEFAULT_DEEP_CLUASE_ID = new Id(1);
    
    
	/**
	 * Protected, so instances come from subclasses or from classes in this package. quickCond and
	 * deepCond are inherited fields, filled here from the parent's accessors.
	 */
	protected PayloadLengthBasedSignature(Id id, Name name) {
		super(id, name);
		//init quick
		quickCond = getQuickInspectionCond();
		// Default quick conditions: payload length 1, the full port range 0:65535, DONT_CARE
		// direction, pre-check FALSE, a SplitModeSignatureCond built with 3, and bidirectional
		// flow.
		quickCond.addCondition(new PayloadLengthCond(DEFAULT_LENGTH));
		quickCond.addCondition(new PortRangeCond(DEFAULT_PORT_RANGE));
		quickCond.addCondition(new PacketDirectionCond(PacketDirection.DONT_CARE));
		quickCond.addCondition(new PreCheckCond(Boolean.FALSE));
		quickCond.addCondition(new SplitModeSignatureCond(3));
		quickCond.addCondition(new FlowTypeCond(FlowTypeCond.FLOW_TYPE_BIDIRECTIONAL));
		//init deep_inspection
		deepCond = getDeepInspectionCond();
		
	}

	public SignatureType getType() {
		return SignatureType.PAYLOAD_LENGTH_TYPE;
	}
	
	public PortRange getPortRange (){
	    Condition[] conds = quickCond.getByType(PortRangeCond.class);
		// Returns the condition's own PortRange object, not a copy, so changing it changes the
		// signature.
		return ((PortRangeCond)conds [0]).getRange();
	}
	
	public void setPortRange (PortRange newRange){
	    // The condition stores a clone of newRange, so later edits to the caller's object do not
	    // reach the signature.
	    Condition[] conds = quickCond.getByType(PortRangeCond.class);
		((PortRangeCond)conds [0]).setRange(newRange);
	}
	
	public PacketDirection getPacketDirection() {
	    Condition[] conds = quickCond.getByType(PacketDirectionCond .class);
		return ((PacketDirectionCond)conds [0]).getDirection();
	}
	
	public void setPacketDirection(PacketDirection newDirection) {
	    Condition[] conds = quickCond.getByType(PacketDirectionCond .class);
		((PacketDirectionCond)conds [0]).setDirection(newDirection);
	}
	
	public int getPayloadLength() {
	    Condition[] conds = quickCond.getByType(PayloadLengthCond .class);
		return ((PayloadLengthCond)conds [0]).getLength();
	}
	
	public void setPayloadLength(int newLength) {
	    Condition[] conds = quickCond.getByType(PayloadLengthCond .class);
		((PayloadLengthCond)conds [0]).setLength(newLength);
	}
	
	public Boolean isPreCheck() {
	    Condition[] conds = quickCond.getByType(PreCheckCond.class);
	    return (Boolean)conds [0].getValue();
	}
	
	public void setPreCheck(Boolean value) {
	    Condition[] conds = quickCond.getByType(PreCheckCond.class);
	    // PreCheckCond.setValue goes through toString, so Boolean.TRUE becomes "true" and is
	    // parsed back. A null value fails on toString.
	    conds [0].setValue(value);
	}
	
	public Boolean isSplitModeSignature() {
	    Condition[] conds = quickCond.getByType(SplitModeSignatureCond.class);
	    return (Boolean)conds [0].getValue();
	}
	
	public void setSplitModeSignature(Boolean value) {
	    Condition[] conds = quickCond.getByType(SplitModeSignatureCond.class);
	    conds [0].setValue(value);
	}
	
}
