/*
 * Turns a DSScript into a Velocity template context and also acts as the helper object that
 * templates call while rendering. The constructor gathers the signatures of every protocol into
 * one list. For each signature it then sorts the deep inspection conditions by packet number and
 * position, validates them, and flattens them into one shared list, recording the signature's
 * index range, the skip bytes for each condition and a last-in-clause flag. The index and skip
 * maps are filled only in the constructor and are read by the public helpers. build exposes the
 * script, constants, signature lists by type and this object under fixed names.
 */
package com.lorsaza.apps.dsstool.script;

import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.Condition;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.DeepInspectionCond;
import com.lorsaza.apps.dsstool.model.FlowTypeCond;
import com.lorsaza.apps.dsstool.model.PacketDirection;
import com.lorsaza.apps.dsstool.model.PayloadLengthBasedSignature;
import com.lorsaza.apps.dsstool.model.PrintableChars;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.SplitModeSignatureCond;
import com.lorsaza.apps.dsstool.model.StringMatchBasedSignature;
import com.lorsaza.apps.dsstool.model.StringMatchCond;
import com.lorsaza.apps.dsstool.model.TransportProtocol;
import com.lorsaza.apps.engage.EngageVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;

public class ContextBuilder {

	private DSScript script;
	private ProtocolCollection protocols;
	/**
	 * All signatures of all protocols, in protocol iteration order; the order sets the index
	 * ranges recorded for deep conditions.
	 */
	private ArrayList signatures;
	/**
	 * Flattened deep conditions of every signature, placed one after another so each signature
	 * owns a contiguous slice.
	 */
	private ArrayList deepInspectionConds;
	/**
	 * The first/last maps hold a half-open range [first, last) into deepInspectionConds for each
	 * signature.
	 */
	private HashMap mapSigToDeepFirstIndex;
	private HashMap mapSigToDeepLastIndex;
	private HashMap isCondLastInClause;
	/**
	 * Maps each deep condition to the number of bytes to skip before matching its string.
	 */
	private HashMap mapDeepCondtoSkipBytes;
	
	
	public ContextBuilder(DSScript script) throws Exception {
		this.script = script;
		this.protocols = script.getProtocols();
		this.signatures = new ArrayList();
		this.deepInspectionConds = new ArrayList();
		this.mapSigToDeepFirstIndex = new HashMap();
		this.mapSigToDeepLastIndex = new HashMap();
		this.isCondLastInClause = new HashMap();
		this.mapDeepCondtoSkipBytes = new HashMap();
		// Must run before collectAndSortDeepConds, which iterates the signatures gathered here.
		collectSignatures();
		collectAndSortDeepConds();
	}

	public void build(VelocityContext context) {
		
		// Templates reach the public helpers of this class, such as getDeepCountForSig and
		// formatString, through this name.
		context.put("tunablesAdapter", this);
		context.put( "editorVersion",getVersion());
		context.put( "editorBuild", getBuildNumber());
		context.put( "date", new Date() );
		context.put( "script", script);
		context.put( "protocols", protocols.getProtocols());
		
		context.put( "pktDir_DONT_CARE", PacketDirection.DONT_CARE);
		context.put( "pktDir_FROM_CLIENT", PacketDirection.FROM_CLIENT);
		context.put( "pktDir_FROM_SERVER", PacketDirection.FROM_SERVER);
		
		context.put( "prntChrs_AT_LEAST", PrintableChars.AT_LEAST_ONE_NONE);
		context.put( "prntChrs_ONLY", PrintableChars.PRINTABLES_ONLY);
		context.put( "prntChrs_NOT_RELEVANT", PrintableChars.NOT_RELEVANT);
		
		context.put( "trnsPrt_UDP", TransportProtocol.UDP);
		context.put( "trnsPrt_TCP", TransportProtocol.TCP);
		context.put( "trnsPrt_ANY", TransportProtocol.ANY);

		context.put( "stringMatchSigs", getSignaturesByType(SignatureType.STRING_MATCH_TYPE));
		context.put( "payloadSigs", getSignaturesByType(SignatureType.PAYLOAD_LENGTH_TYPE));
		context.put( "xheaderSigs", getSignaturesByType(SignatureType.HTTP_XHEADER_TYPE));
		context.put( "userAgentSigs", getSignaturesByType(SignatureType.HTTP_USER_AGENT_TYPE));
		context.put( "deepInspectionConds", deepInspectionConds);
	}

	private String getBuildNumber() {
		return EngageVersion.getVersionInfo().getEngageSysVersion().getBuildNumber();
	}

	private String getVersion() {
		return EngageVersion.getVersionInfo().getEngageSysVersion().getVersionNumber();
	}


	private ArrayList collectSignatures() {
		Iterator iter = protocols.iterator();
		while(iter.hasNext()) {
			Protocol protocol = (Protocol) iter.next();
			signatures.addAll(protocol.getSignatures());
		}
		return signatures;
		
	}
	
	/**
	 * Any ordering or overlap error throws from the constructor, so no context is built for an
	 * invalid script.
	 */
	private void collectAndSortDeepConds() throws ScriptReadWriteException {
		
		ArrayList conds = deepInspectionConds;
		Iterator iter = signatures.iterator();
		while(iter.hasNext()) {
			Signature signature = (Signature) iter.next();
			// The first index is the list size before this signature's conditions are appended; a
			// signature with no deep conditions gets first == last.
			int firstIndex = conds.size();
			ArrayList sortedConds = new ArrayList();
			sortDeepConds(signature.getDeepInspectionCond(), sortedConds);
			// Validation starts with no previous condition, so ordering is checked only within one
			// signature, never across signatures.
			validateDeepConds(sortedConds,null);
			collectDeepConds(sortedConds,conds);
			createSkipBytesMapping(sortedConds,mapDeepCondtoSkipBytes,null);
			int lastIndex = conds.size();
			mapSigToDeepFirstIndex.put(signature, new Integer(firstIndex));
			mapSigToDeepLastIndex.put(signature, new Integer(lastIndex));
			
		}
		
	}
	
	/**
	 * Walks the sorted tree depth-first and carries the previous string-matching condition into
	 * and out of nested lists, so skips are computed along the flattened order.
	 */
	private DeepInspectionCond createSkipBytesMapping(List sortedConds, Map mapDeepCondtoSkipBytes,
			DeepInspectionCond prevStrMatchCond) {
		Iterator iter = sortedConds.iterator();
		while(iter.hasNext()) {
			Object cond = iter.next();
			if(cond instanceof ArrayList) {
				
				prevStrMatchCond = createSkipBytesMapping((ArrayList) cond, mapDeepCondtoSkipBytes,prevStrMatchCond);
			} else {
				DeepInspectionCond deepCond = (DeepInspectionCond) cond;
				
				// A condition with no string to match skips 0 bytes and does not become the
				// previous match for the next condition.
				if(deepCond.getStringMatchCond().isNullCond()) {
					mapDeepCondtoSkipBytes.put(cond, new Integer(0));
					continue;
				}
				
				// A condition on a different packet resets the chain, so its skip is its absolute
				// position in the packet.
				if(prevStrMatchCond != null && prevStrMatchCond.getPacketNumber() != deepCond.getPacketNumber())
					prevStrMatchCond = null;
				
				// On the same packet the skip is measured from the end of the previous string:
				// previous at position 4 with length 3 and current at position 10 gives 10 - 4 - 3
				// = 3.
				int skipVal = prevStrMatchCond == null ? 
					deepCond.getStringMatchCond().getPosition() :
						getNumberOfBytesToSkip(prevStrMatchCond,deepCond);
						
					mapDeepCondtoSkipBytes.put(cond, new Integer(skipVal));
					prevStrMatchCond = deepCond;
			}
			
		}
		return prevStrMatchCond;
	}
	
	/**
	 * Throws for any condition that was not collected from this script's signatures.
	 */
	public int getNumberOfBytesToSkip(DeepInspectionCond cond) throws ScriptReadWriteException {
		if(!mapDeepCondtoSkipBytes.containsKey(cond))
			throw new ScriptReadWriteException("Condition not found in map");
		return ((Integer)mapDeepCondtoSkipBytes.get(cond)).intValue();
	}
	
	/**
	 * Flattens depth-first into conds. A condition is marked last only when nothing follows it in
	 * its own list, so a condition followed by a nested list is not last.
	 */
	private void collectDeepConds(ArrayList clause,ArrayList conds) {
		Object cond = null;
		Iterator iter = clause.iterator();
		while(iter.hasNext()) {
			cond = iter.next();
			if(cond instanceof ArrayList) {
				collectDeepConds((ArrayList) cond, conds);
				continue;
			}
			if(cond instanceof DeepInspectionCond) {
				conds.add(cond);
				Boolean isLast = iter.hasNext() ? Boolean.FALSE : Boolean.TRUE;
				isCondLastInClause.put(cond, isLast); 
			}
		}
		
	}
	
	/**
	 * Only nested ClauseConds and DeepInspectionConds are kept, and non-empty nested clauses
	 * become nested lists. The comparator reads element 0 of a list, so an empty list would make
	 * the sort throw; that is why empty clauses are skipped. Each level is sorted after its nested
	 * lists are built, so a list sorts by its earliest condition.
	 */
	private void sortDeepConds(ClauseCond clause, ArrayList sortedList) {
		Object cond = null;
		
		Iterator iter = clause.iterator();
		while(iter.hasNext()) {
			cond = iter.next();
			if(cond instanceof ClauseCond) {
				ClauseCond clauseCond = (ClauseCond) cond;
				if(clauseCond.getConditions() != null 
						&& !clauseCond.getConditions().isEmpty()) {
					ArrayList tempClause = new ArrayList();
					sortDeepConds(clauseCond, tempClause);
					sortedList.add(tempClause);
				}
				continue;
			}
			if(cond instanceof DeepInspectionCond)
				sortedList.add(cond);
		}
		
		Collections.sort(sortedList, getPacketNumberComperator());
	}
	
	/**
	 * Returns the last condition seen so the check continues across nested list boundaries. Packet
	 * numbers may not decrease; on the same packet a negative skip means overlap. For example, a
	 * previous string at 0 with length 5 and a current one at 3 give 3 - 0 - 5 = -2 and throw.
	 */
	private DeepInspectionCond validateDeepConds(List sortedConds, DeepInspectionCond prevCond) throws ScriptReadWriteException {
		Iterator iter = sortedConds.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			
			if(obj instanceof ArrayList) {
				prevCond = validateDeepConds((List)obj,prevCond);
				continue;
			}
			
			DeepInspectionCond cond = (DeepInspectionCond) obj;
			if(prevCond == null) {
				prevCond = cond;
				continue;
			}
			
			int pktNum = cond.getPacketNumber();
			int prevPacketNum = prevCond.getPacketNumber(); 
			if(pktNum < prevPacketNum)
				throw new ScriptReadWriteException("Deep Inspection Conditions cannot be ordered in ascending order by packet numbers.");
			else if(pktNum == prevPacketNum && getNumberOfBytesToSkip(prevCond,cond) < 0)
				throw new ScriptReadWriteException("Matching more than one string against the same packet requires that they won't overlap.");
			prevCond = cond;
		}
		return prevCond;
	}
	
	/**
	 * Returns 0 across packets or when either side has no string, so those pairs never fail the
	 * overlap check.
	 */
	private int getNumberOfBytesToSkip(DeepInspectionCond prevCond, DeepInspectionCond currCond) {
		if(prevCond.getPacketNumber() != currCond.getPacketNumber())
			return 0;
		StringMatchCond currStrCond =  currCond.getStringMatchCond();
		StringMatchCond prevStrCond = prevCond.getStringMatchCond();
		if(currStrCond.isNullCond() || prevStrCond.isNullCond())
			return 0;
		
		return currStrCond.getPosition() 
			- prevStrCond.getPosition() 
			- (prevStrCond.getString().length) ;
	}
	
	/**
	 * Linear scan of every signature's first index; also true for an index shared by a signature
	 * with no deep conditions.
	 */
	public boolean isFirstDeepCondOfSig(int condIdx) {
		for(Iterator iter = mapSigToDeepFirstIndex.values().iterator() ; iter.hasNext();)
			if(((Integer) iter.next()).intValue() == condIdx)
				return true;
		
		return false;
	}
	
	public Integer getFirstDeepIndexForSig(Signature signature) {
		return (Integer) mapSigToDeepFirstIndex.get(signature);
	}
	
	/**
	 * Count is last minus first of the half-open range. A signature not collected here has no
	 * entry, so unboxing throws NullPointerException.
	 */
	public Integer getDeepCountForSig(Signature signature) {
		int first = ((Integer) mapSigToDeepFirstIndex.get(signature)).intValue();
		int last = ((Integer) mapSigToDeepLastIndex.get(signature)).intValue();
		
		return new Integer(last - first);
	}
	
	public ArrayList getSignaturesByType(SignatureType type) {
		return getSignaturesByType(type.getName());
	}

	/**
	 * Matches type names case-insensitively and keeps collection order; returns an empty list when
	 * none match.
	 */
	public ArrayList getSignaturesByType(String typeName) {
		ArrayList sigs = new ArrayList();
		Iterator iter = signatures.iterator();
		while (iter.hasNext()) {
			Signature signature = (Signature)iter.next();
			if (signature.getType().getName().equalsIgnoreCase(typeName)) {
				sigs.add(signature);
			}
		}
		return sigs;
	}
	
	/**
	 * Only string-match and payload-length signatures are counted; other signature kinds never add
	 * to the total.
	 */
	public int countSigsPerDirection(List sigs, PacketDirection dir) {
		
		Iterator iter = sigs.iterator();
		int counter = 0;
		while(iter.hasNext()) {
			Signature signature = (Signature) iter.next();
			if(signature instanceof StringMatchBasedSignature 
					&& ((StringMatchBasedSignature)signature).getPacketDirection() == dir) {
				counter++;
			}
			else if(signature instanceof PayloadLengthBasedSignature
					&& ((PayloadLengthBasedSignature)signature).getPacketDirection() == dir) {
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * Throws NullPointerException for a condition that was never flattened by collectDeepConds.
	 */
	public boolean isCondLastInClause(DeepInspectionCond cond) {
		return ((Boolean)isCondLastInClause.get(cond)).booleanValue();
	}
	
	private Comparator getPacketNumberComperator() {
		
		return new Comparator() {

			public int compare(Object o1, Object o2) {
				
				// Lists are ordered by their first element, whether compared with a list or
				// with a condition.
				if(o1 instanceof ArrayList)
					return compare(((ArrayList)o1).get(0), o2);
				if(o2 instanceof ArrayList)
					return compare(o1, ((ArrayList)o2).get(0));
				
				DeepInspectionCond cond1 = (DeepInspectionCond) o1;
				DeepInspectionCond cond2 = (DeepInspectionCond) o2;
				
				// Conditions on the same packet are ordered by string position. A condition with
				// no string counts as position -1, so it sorts before any string match on that
				// packet.
				int diff = cond1.getPacketNumber() - cond2.getPacketNumber(); 
				if(diff == 0) {
					StringMatchCond strCond1 = cond1.getStringMatchCond();
					StringMatchCond strCond2 = cond2.getStringMatchCond();
					int val1 = strCond1.isNullCond() ? -1 : strCond1.getPosition();
					int val2 = strCond2.isNullCond() ? -1 : strCond2.getPosition();
					return val1 - val2; 
				}
				return diff;
			}

			// Two comparators are equal only when they are the same instance.
			public boolean equals(Object comp1) {

				if(comp1 == this)
					return true;
				else return false;
			}
			
		};
		
	}
	
	public String getSignatureReturnValue(Signature sig) {
		// Keeps only the low 8 bits of the id, written in decimal, so id 300 gives "44".
		return Integer.toString((sig.getId().getIntValue()&0xFF));
	}

	/**
	 * Each char becomes two hex digits, so {0x01, 0x0A} gives "010a" and returns 266. Chars above
	 * 0xFF throw IllegalArgumentException, and an empty array makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public long byteArrTo32UInt(char[] chars) {

		String s = "";
		for (int i = 0; i < chars.length; i++)
		{
			char currChar = chars[i];

			if (currChar > 0xFF)
				throw new IllegalArgumentException("Char value should not exceed 255");
			String zPadding = (currChar < 0x10) ? "0" : "";
			s = s + zPadding + Integer.toHexString((int) currChar);
		}

		String val = s;

		System.out.println(val + ", " + Long.parseLong(val,16));

		return Long.parseLong(val, 16);
	}
	
	public String byteArrToString(char[] bytes) {
		return new String(bytes);
	}

	public String byteArrToEncodedString(char[] bytes) {
		String string = new String(bytes);
		return TunableStringEncoder.encode(string);
	}
	
	public String formatByteArray(char[] bytes) {
		
		// The "encodestring" flag from the script's version info decides whether byte arrays and
		// strings are passed through TunableStringEncoder.
		boolean encodestring = script.getVersionInfo().getBooleanValue("encodestring");
		return encodestring ? byteArrToEncodedString(bytes) : byteArrToString(bytes);
	}
	
	public String formatString(String value) {
		
		boolean encodestring = script.getVersionInfo().getBooleanValue("encodestring");
		
		return encodestring ? TunableStringEncoder.encode(value) : value;
	}
	
	// Chars whose mask value is below 0xFF are zeroed; the rest are kept
	public char[] applyMask(char[] chars, char[] mask) {
		// Returns a new array and leaves the input unchanged; mask must be at least as long as
		// chars or indexing throws.
		char []copy = new char[chars.length]; 
		for(int i = 0 ;i < chars.length ; i++) {
			copy[i] =  mask[i] < 0xFF ? 0x00 : chars[i];
		}
		return copy;
	}
	
	/**
	 * Keeps the first signature for each name in protocol order and drops later ones with the same
	 * name.
	 */
	public List getProtocolDistinctSignature(Protocol protocol) {
		HashSet sigNames = new HashSet();
		ArrayList distinctSigs =  new ArrayList();
		for(Iterator iter = protocol.getSignatures().iterator(); iter.hasNext();) {
			Signature sig = (Signature) iter.next();
			if(!sigNames.contains(sig.getName())) {
				distinctSigs.add(sig);
				sigNames.add(sig.getName());
			}
		}
	
		return distinctSigs;
	}
	
	public Integer getSignatureSplitFlowState(Signature sig) {
		// Uses the first split-mode condition only; a signature without one makes the array access
		// throw. Modes 1 and 2 are returned as they are, and any other value maps to 3.
		Condition []sfModeConds = sig.getQuickInspectionCond().getByType(SplitModeSignatureCond.class);
		SplitModeSignatureCond sfModeCond = (SplitModeSignatureCond) sfModeConds[0];
		switch(sfModeCond.getSplitModeSignature()) {
		case 1 : return new Integer(1);
		case 2 : return new Integer(2);
		default : return new Integer(3);
		}
	}
	
	public Integer getFlowType(Signature sig) {
		Condition []flowTypeConds = sig.getQuickInspectionCond().getByType(FlowTypeCond.class);
		FlowTypeCond flowTypeCond = (FlowTypeCond)  flowTypeConds[0];
		int flowType = 0x00;
		// Each flow type sets one bit, so bidirectional plus client-only gives 0x04 | 0x01 = 5.
		flowType |= flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_UNKOWN_UDP) ? 0x08 : 0x00;
		flowType |= flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_BIDIRECTIONAL) ? 0x04 : 0x00;
		flowType |= flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_UNIDIRECTIONAL_SERVER) ? 0x02 : 0x00;
		flowType |= flowTypeCond.isFlowType(FlowTypeCond.FLOW_TYPE_UNIDIRECTIONAL_CLIENT) ? 0x01 : 0x00;
		return new Integer(flowType);
	}
}
