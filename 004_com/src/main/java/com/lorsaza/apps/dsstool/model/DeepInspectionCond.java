package com.lorsaza.apps.dsstool.model;

/**
 * Deep Inspection condition contains Boolean 'AND' of more detailed conditions
 *
 */
public class DeepInspectionCond extends Model implements Condition, ITreeElement {
    static final int DEFAULT_LENGTH = 0;
    static final char[] DEFAULT_STRING = new char[]{'a','b','c'};
    static final int DEFAULT_POSITION = 0;
    static final int DEFAULT_PACKET = 0;
    static final TransportProtocol DEFAULT_TRANSPORT = TransportProtocol.ANY;
    
	/**
	 * Hidden instances
	 */
	ClauseCond andClause;
	private ITreeElement parent = null;

	/**
	 * @param name
	 * @param id
	 */
	public DeepInspectionCond(Name name, Id id) {
		super(id, name);
		//initially, the and clause contains packet direction, substring search, payload length,
		//packet number, transport protocol and printable chars
		andClause = new ClauseCond();
		andClause.addCondition(new PacketDirectionCond(PacketDirection.DONT_CARE));
		andClause.addCondition(new SubstringSearchCond(DEFAULT_STRING,
		    DEFAULT_POSITION, true, false, DEFAULT_STRING.length));
		andClause.addCondition(new PayloadLengthCond(DEFAULT_LENGTH));
		andClause.addCondition(new PacketNumberCond(DEFAULT_PACKET));
		andClause.addCondition(new TransportProtocolCond(DEFAULT_TRANSPORT));
		andClause.addCondition(new PrintableCharsCond(PrintableChars.NOT_RELEVANT));
	}
	
	public ClauseCond getConditions() {
	    return andClause;
	}
	
	/**
	 * Sets the conditions for this 'Composite' Deep Inspection condition
	 * using the conditions that are contained in src
	 * @param src The source of the conditions to use in the 'And Clause'
	 */
	public void setConditions(ClauseCond src) {
	    ClauseCond newConds = new ClauseCond();
	    ClauseCond.fill(src, newConds, andClause);
	    andClause = newConds;
	}
	
	/**
	 * Gives packet direction condition
	 * @return packet direction condition
	 */
	public PacketDirection getPacketDirection(){
		Condition[] conds = andClause.getByType(PacketDirectionCond.class);
		return ((PacketDirectionCond)conds[0]).getDirection();
	}
	
	/**
	 * Sets packet direction condition
	 * @param newDirection new direction condition
	 */
	public void setPacketDirection(PacketDirection newDirection){
		Condition[] conds = andClause.getByType(PacketDirectionCond.class);
		((PacketDirectionCond)conds[0]).setDirection(newDirection);
	}
	
	/**
	 * Returns a get/set interface for the substring search condition
	 * contained by this condition
     * @return the substring search condition contained by this condition
     */
    public SubstringSearchCond getSubstringSearchCond() {
        return (SubstringSearchCond) andClause.getByType(
                				SubstringSearchCond.class)[0];
    }
    
    /**
     * Returns a StringMatchCond wrapping the data and properties
     * of the SubstringSearchCond
     * @return a StringMatchCond wrapping the data and properties
     * of the SubstringSearchCond
     */
    public StringMatchCond getStringMatchCond() {
    	// The result is a new object on each call, so changes to it are not written back to the
    	// substring condition.
    	SubstringSearchCond substring = getSubstringSearchCond();
    	return new StringMatchCond(substring.getString(), substring.getOffset());
    }

	/**
	 * @return payload length condition
	 */
	public int getPayloadLength(){
		Condition[] conds = andClause.getByType(PayloadLengthCond.class);
		return ((PayloadLengthCond)conds[0]).getLength();
	}
	
	/**
	 * @param newLength new payload length condition
	 */
	public void setPayloadLength(int newLength){
		Condition[] conds = andClause.getByType(PayloadLengthCond.class);
		((PayloadLengthCond)conds[0]).setLength(newLength);
	}
	
	/**
	 * @return packet number condition
	 */
	public int getPacketNumber(){
		Condition[] conds = andClause.getByType(PacketNumberCond.class);
		return ((PacketNumberCond)conds[0]).getNumber();
	}
	
	/**
	 * @param newNumber new packet number condition
	 */
	public void setPacketNumber(int newNumber){
		Condition[] conds = andClause.getByType(PacketNumberCond.class);
		((PacketNumberCond)conds[0]).setNumber(newNumber);
	}
	
	/**
	 * @return transport protocol condition
	 */
	public TransportProtocol getTransportProtocol(){
		Condition[] conds = andClause.getByType(TransportProtocolCond.class);
		return ((TransportProtocolCond)conds[0]).getProtocol();
	}
	
	/**
	 * @param newProtocol new transport protocol condition
	 */
	public void setTransportProtocol(TransportProtocol newProtocol){
		Condition[] conds = andClause.getByType(TransportProtocolCond.class);
		((TransportProtocolCond)conds[0]).setProtocol(newProtocol);
	}
	
	/**
	 * @return printable characters condition value
	 */
	public PrintableChars getPrintableChars()
	{
		Condition[] conds = andClause.getByType(PrintableCharsCond.class);
		return ((PrintableCharsCond)conds[0]).getPrintableChars();			
	}
		
	/**
	 * @param newVal new printable characters condition value to set
	 */
	public void setPrintableChars(PrintableChars newVal)
	{
		Condition[] conds = andClause.getByType(PrintableCharsCond.class);
		((PrintableCharsCond)conds[0]).setPrintableChars(newVal);
	}
	
	//  ---------------------------------------------------------------------------------------
	// ITreeElement Methods:
	
	public ITreeElement[] getChildren() {
		// The inner clause is not shown as tree children.
		return NO_CHILDREN;
	}

	/**
	 * @return Returns the parent.
	 */
	public ITreeElement getParent() {
		return parent;
	}

	/**
	 * @param parent Sets the parent.
	 */
	public void setParent(ITreeElement parent) {
		this.parent = parent;
	}
	
	public void addChild(ITreeElement element) {
		//Illegal Operation
	}

	public void removeChild(ITreeElement element) {
		//Illegal Operation
	}

	// ---------------------------------------------------------------------------------------
	// Condition methods
	
	public Object getValue() {
		return null;
	}

	public boolean isEnumeration() {
		return false;
	}

	public boolean isSimple() {
		return false;
	}

	public void setValue(Object value) {
	}
}
