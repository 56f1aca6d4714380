/*
 * Models a string-match signature whose quick-inspection clause is filled in the constructor with
 * one condition each for direction, port range, byte pattern, pre-check, split mode and flow type.
 * The accessors look a condition up by class in quickCond and read or change the first match in
 * place rather than replacing it. They therefore rely on a condition of each looked-up type still
 * being present, since conds[0] is read without a length check.
 */
package com.lorsaza.apps.dsstool.model;

public class StringMatchBasedSignature extends Signature implements ITreeElement {

	/**
	 * Spans PortNumber.MIN_PORT through PortNumber.MAX_PORT, so a new signature matches any port
	 * that PortNumber allows.
	 */
	final static PortRange DEFAULT_PORT_RANGE =
		new PortRange( PortNumber.MIN_PORT, PortNumber.MAX_PORT );

	final static char[] DEFAULT_STRING = new char[] { 'a', 'b', 'c', 'd' };
	/**
	 * One mask entry per character of DEFAULT_STRING; both are applied starting at
	 * DEFAULT_POSITION 0.
	 */
	final static char[] DEFAULT_MASK = new char[] { '\u00FF', '\u00FF', '\u00FF', '\u00FF' };
	final static int DEFAULT_POSITION = 0;

	final static Name DEFAULT_DEEP_NAME = new Name("Deep Condition");
	final static Id DEFAULT_DEEP_ID = new Id(1);
	final static Name DEFAULT_DEEP_CLUASE_NAME = new Name("Deep Inspection Clause");
	final static Id DEFAULT_DEEP_CLUASE_ID = new Id(1);
	final static int DEFAULT_SPLIT_MODE = SplitModeSignatureCond.SPLIT_FLOW_MODE_DONT_CARE;

	protected StringMatchBasedSignature(Id id, Name name) {
		super( id, name );

		// Don't care about Direction
		quickCond.addCondition( new PacketDirectionCond( PacketDirection.DONT_CARE ) );

		// Port Range is default port range.
		quickCond.addCondition( new PortRangeCond( DEFAULT_PORT_RANGE ) );

		ByteArrayCond byteArrayCond = new ByteArrayCond( DEFAULT_STRING, DEFAULT_MASK, DEFAULT_POSITION );
		quickCond.addCondition( byteArrayCond );

		// default Precheck condition is false
		quickCond.addCondition( new PreCheckCond( Boolean.FALSE ) );

		// default Split Mode condition is Don't Care
		quickCond.addCondition( new SplitModeSignatureCond( DEFAULT_SPLIT_MODE ) );

		// default flow type is bidirectional
		quickCond.addCondition( new FlowTypeCond( FlowTypeCond.FLOW_TYPE_BIDIRECTIONAL ) );
	}

	public SignatureType getType() {
		return SignatureType.STRING_MATCH_TYPE;
	}

	public PortRange getPortRange() {
		Condition[] conds = quickCond.getByType( PortRangeCond.class );
		return ((PortRangeCond)conds[0]).getRange();
	}


	public void setPortRange(PortRange newRange) {
		Condition[] conds = quickCond.getByType( PortRangeCond.class );
		((PortRangeCond)conds[0]).setRange( newRange );
	}

	public PacketDirection getPacketDirection() {
		Condition[] conds = quickCond.getByType( PacketDirectionCond.class );
		return ((PacketDirectionCond)conds[0]).getDirection();
	}

	public void setPacketDirection(PacketDirection newDirection) {
		Condition[] conds = quickCond.getByType( PacketDirectionCond.class );
		((PacketDirectionCond)conds[0]).setDirection( newDirection );
	}

	public ByteArrayCond getByteArrayCond() {

		return (ByteArrayCond)(quickCond.getByType( ByteArrayCond.class )[0]);
	}

	/**
	 * The cast assumes PreCheckCond hands back a Boolean, as it was built here from Boolean.FALSE.
	 */
	public Boolean isPreCheck() {
		Condition[] conds = quickCond.getByType( PreCheckCond.class );
		return (Boolean)conds[0].getValue();
	}

	public void setPreCheck(Boolean value) {

		Condition[] conds = quickCond.getByType( PreCheckCond.class );
		// Goes through the generic setValue, so PreCheckCond's own conversion rules apply.
		conds[0].setValue( value);
	}

}
