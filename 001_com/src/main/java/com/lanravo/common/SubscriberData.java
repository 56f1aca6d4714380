/*
 * Carries one subscriber's record: an ID, an anonymous ID, network mappings with their types, an
 * additive flag, and policy, quota and quota-operation settings as string arrays, plus extended
 * attributes. The constructors accept the richer policy, quota and network objects but keep only
 * their string or array forms. The record has two wire forms: Java serialization through the
 * private readObject/writeObject pair, and a byte-buffer form through the public
 * readObject/writeObject taking buf and pos. In each pair the reader must consume fields in
 * exactly the order the writer produces them. checkSubscriberId is the shared validator for
 * subscriber IDs.
 */
package com.lanravo.common;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.rpc.GenericSerializable;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SubscriberData implements Serializable, GenericSerializable
{
	static final long serialVersionUID = 1L;

	String		name;
	String		anonymousName;

	/**
	 * Runs parallel to types. Alternatively, types may hold a single entry that applies to every
	 * mapping, and both addNetworkID and writeObject handle that case.
	 */
	String[]	mappings;
	short[]		types;
	/**
	 * When true, addNetworkID appends to the existing mappings; when false, it replaces them.
	 */
	boolean		additive;

	String[]	policy;
	/**
	 * Holds the lines produced by Quota.getAsStrings, or null when no quota was given.
	 */
	String[]	quota;
	String[]	quotaOperation;
	ExtendedAttributes  esa;

	public static final int MAX_SUBSCRIBER_NAME_LENGTH = 40;


	public SubscriberData(String subID, QuotaOperation quotaOperation)
	{
		this(subID, null, null, false, null, quotaOperation, null);
	}

	public SubscriberData(String subID)
	{
		this(subID, null, null, false, null, null, null);
	}

	private SubscriberData(String subID, String[] policyStrings, String[] quotaStrings)
	{
		this(subID, null, null, null, false, policyStrings, quotaStrings, null);
	}

	public SubscriberData(String subID, Quota quota)
	{
		this (subID, null, null, false, null, null, quota);
	}

	public SubscriberData(String subID, PolicyProfile policy)
	{
		this (subID, null, null, false, policy, null, null);
	}

	public SubscriberData(String subID, NetworkID netID, boolean isAdditive)
	{
		this(subID, null, netID, isAdditive, null, null, null);
	}

	public SubscriberData(String subID, NetworkID netID, boolean isAdditive, PolicyProfile policy, QuotaOperation quotaOperation)
	{
		this(subID, null, netID, isAdditive, policy, quotaOperation, null);
	}

	public SubscriberData(String subID, String anonID, NetworkID netID, boolean isAdditive, PolicyProfile policy, QuotaOperation quotaOperation)
	{
		this(subID, anonID, netID, isAdditive, policy, quotaOperation, null);
	}

	public SubscriberData(ExtendedAttributes esa, String subID, String anonID, NetworkID netID, boolean isAdditive, PolicyProfile policy, QuotaOperation quotaOperation)
	{
		this(esa, subID, anonID, netID, isAdditive, policy, quotaOperation, null);
	}

	public SubscriberData(ExtendedAttributes esa, String subID, NetworkID netID, boolean isAdditive, PolicyProfile policy, QuotaOperation quotaOperation)
	{
		this(esa, subID, null, netID, isAdditive, policy, quotaOperation, null);
	}
	
	/**
	 * This is the only constructor that stores esa, so constructors that chain to the next one
	 * leave it null. A null netID leaves mappings and types null. Each of policy, quota and
	 * quotaOperation stays null unless its object is given.
	 */
	public SubscriberData(ExtendedAttributes esa, String subID, String anonID, NetworkID netID, boolean isAdditive, PolicyProfile policy, QuotaOperation quotaOperation, Quota quota)
	{
		this.name          = subID;
		this.anonymousName = anonID;

		if (netID != null)
		{
			mappings = netID.getMappings();
			types    = netID.getTypes();
		}

		additive = isAdditive;

		if (policy != null)
			this.policy = policy.getAsStrings();

		if (quota != null)
			this.quota = quota.getAsStrings();

		if (quotaOperation != null)
			this.quotaOperation = quotaOperation.getAsStrings();
		this.esa = esa;
	}

	public SubscriberData(String subID, String anonID, NetworkID netID, boolean isAdditive, PolicyProfile policy, QuotaOperation quotaOperation, Quota quota)
	{
		this.name          = subID;
		this.anonymousName = anonID;

		if (netID != null)
		{
			mappings = netID.getMappings();
			types    = netID.getTypes();
		}

		additive = isAdditive;

		if (policy != null)
			this.policy = policy.getAsStrings();

		if (quota != null)
			this.quota = quota.getAsStrings();

		if (quotaOperation != null)
			this.quotaOperation = quotaOperation.getAsStrings();
	}

	private SubscriberData(String subID,
						   String anonID, 
						   String[] subMappings, 
						   short[]  subTypes, 
						   boolean isAdditive, 
						   String[] policyStrings, 
						   String[] quotaOperationStrings, 
						   String[] quotaStrings)
	{
		name		= subID;
		anonymousName	= anonID;
		mappings	= subMappings;
		types		= subTypes;
		additive	= isAdditive;
		policy		= policyStrings;
		quota		= quotaStrings;
		quotaOperation	= quotaOperationStrings;
	}

	/**
	 * Used by the buffer reader, which creates an empty record and then fills every field
	 * directly.
	 */
	private SubscriberData()
	{
		this (null, null, null, false, null, null, null);
	}

	public void addNetworkID(String mapping, short type)
	{
		// In additive mode the existing arrays grow.
		if (additive)
		{
			// One type given for all mappings stays the one type for the added mapping too.
			if (types == null || mappings == null || types.length == mappings.length)
				types    = ArrayUtilities.appendToArray(type    , types);
			mappings = ArrayUtilities.appendToArray(mapping , mappings);
		}
		else
		{
			// In non-additive mode the new mapping and type replace whatever was held, leaving
			// exactly one of each.
			mappings = ArrayUtilities.appendToArray(mapping , null);
			types    = new short[]{type};
		}
	}

	/**
	 * Reads the layout that writeObject produces, in this order: two strings, a counted run of
	 * mapping/type pairs followed by the additive flag, three counted string arrays, and the
	 * attributes object. A count of 0 leaves that field null, so an empty array that was written
	 * out comes back as null. additive stays false when there were no mappings.
	 */
	private void readObject(ObjectInputStream s) throws IOException
			,ClassNotFoundException, Exception
	{
		name = (String)s.readObject();
		anonymousName = (String)s.readObject();
		
		int mapSize = s.readInt();
		if (mapSize > 0) {
			mappings = new String[mapSize];
			types = new short[mapSize];
			for (int i=0; i < mapSize; i++) {
				mappings[i] = (String)s.readObject();
				types[i] = s.readShort();
			}
			additive = s.readBoolean();
		}
		
		int policySize = s.readInt();
		if (policySize > 0) {
			policy = new String[policySize];
			for(int i=0; i < policySize; i++) 
				policy[i] = (String)s.readObject();
		} 

		int quotaSize = s.readInt();
		if (quotaSize > 0) {
			quota = new String[quotaSize];
			for(int i=0; i < quotaSize; i++) 
				quota[i] = (String)s.readObject();
		}

		int quotaOpSize = s.readInt();
		if (quotaOpSize > 0) {
			quotaOperation = new String[quotaOpSize];
			for(int i=0; i < quotaOpSize; i++) 
				quotaOperation[i] = (String)s.readObject();
		}

		esa = (ExtendedAttributes)s.readObject();
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		s.writeObject(name);
		s.writeObject(anonymousName);

		if (mappings != null && mappings.length > 0) {
			s.writeInt(mappings.length);
			for(int i=0;i < mappings.length; i++) {
				s.writeObject(mappings[i]);
				// A single shared type is repeated for each mapping. With three mappings and one
				// type, types[0] is written three times, and the reader gets back three types.
				if (types.length != mappings.length)
				{
					s.writeShort(types[0]);
				}
				else
					s.writeShort(types[i]);
			}
			s.writeBoolean(additive);
		} else {
			s.writeInt(0);
		}

		if (policy != null && policy.length > 0) {
			s.writeInt(policy.length);
			for(int i=0;i < policy.length; i++) 
				s.writeObject(policy[i]);
		} else {
			s.writeInt(0);
		}

		if (quota != null && quota.length > 0) {
			s.writeInt(quota.length);
			for(int i=0; i < quota.length; i++) 
				s.writeObject(quota[i]);
		} else {
			s.writeInt(0);
		}

		if (quotaOperation != null && quotaOperation.length > 0) {
			s.writeInt(quotaOperation.length);
			for(int i=0; i < quotaOperation.length; i++) 
				s.writeObject(quotaOperation[i]);
		} else {
			s.writeInt(0);
		}

		s.writeObject(esa);
	}
	
	/**
	 * Parses one record starting at pos and returns it in result, together with newPos, the offset
	 * just past the record. This lets callers read consecutive records from one buffer.
	 */
	public static BufferUtils.GetResult readObject(byte[] buf, int pos)
	throws IllegalArgumentException  {
		BufferUtils.GetResult result = new BufferUtils.GetResult();

		SubscriberData s = new SubscriberData();
		
        result.newPos = pos;

		// The 8-byte version written by writeObject is read and then discarded; its value is not
		// checked.
		BufferUtils.getLong(buf, result.newPos); //version
		result.newPos += 8; //long length

		s.name = BufferUtils.getString(buf, result.newPos); 
		result.newPos = BufferUtils.calcStringNewPosition(s.name, result.newPos); 
		
		s.anonymousName = BufferUtils.getString(buf, result.newPos);
		result.newPos = BufferUtils.calcStringNewPosition(s.anonymousName, result.newPos);  

		BufferUtils.GetResult tmpResult = BufferUtils.getStringArray(buf, result.newPos);
		s.mappings = (String[])tmpResult.result;
		result.newPos = tmpResult.newPos;

		// Here the types are read as a separate short array, not paired with the mappings as in
		// the stream form.
		s.types = BufferUtils.getShortArray(buf, result.newPos);
		result.newPos = BufferUtils.calcShortArrayNewPosition(s.types, result.newPos);

		s.additive = BufferUtils.getBoolean(buf, result.newPos);
		result.newPos ++;

		tmpResult = BufferUtils.getStringArray(buf, result.newPos);
		s.policy = (String[])tmpResult.result;
		result.newPos = tmpResult.newPos;

		tmpResult = BufferUtils.getStringArray(buf, result.newPos); 
		s.quota = (String[])tmpResult.result;
		result.newPos = tmpResult.newPos;

		tmpResult = BufferUtils.getStringArray(buf, result.newPos); 
		s.quotaOperation = (String[])tmpResult.result;
		result.newPos = tmpResult.newPos;

		long[] esaCode = null;
		long[] esaVendorId = null;
		String[] esaData = null;
		byte[] esaDataType = null;
		
		// A null code array is the writer's marker for no attributes. Vendor IDs, data and data
		// types are read only when the code array is present.
		esaCode = BufferUtils.getLongArray (buf, result.newPos);
		result.newPos = BufferUtils.calcLongArrayNewPosition(esaCode, result.newPos);

		if (esaCode != null) {

			esaVendorId = BufferUtils.getLongArray (buf, result.newPos); 
			result.newPos = result.newPos = BufferUtils.calcLongArrayNewPosition(esaVendorId, result.newPos);
			
			tmpResult = BufferUtils.getStringArray (buf, result.newPos); 
			esaData = (String[])tmpResult.result;
			result.newPos = tmpResult.newPos;
			
			esaDataType = BufferUtils.getByteArray(buf, result.newPos);
			result.newPos = BufferUtils.calcByteArrayNewPosition(esaDataType, result.newPos);
			
			ExtendedAttributes tempEsa = null;
			// If the attributes cannot be built, the exception is dropped and esa stays null. The
			// position has already moved past all four arrays, so later reads stay aligned.
			try {
				tempEsa = new ExtendedAttributes(esaCode, esaVendorId, esaDataType, esaData);
				s.esa = tempEsa;
			} catch (Exception ex) {
			}
			
			
		}

		result.result = s;
		return result;
	}
	
	/**
	 * Writes the record into buf at pos and returns the offset just after it. The field order here
	 * is the one readObject(byte[], int) expects.
	 */
	public int writeObject(byte[] buf, int pos)
	throws IllegalArgumentException
	{
		int newPos = pos;
		long version = 1;

		newPos = BufferUtils.setLong	(buf, newPos, version);
		newPos = BufferUtils.setString  (buf, newPos, name);
		newPos = BufferUtils.setString	(buf, newPos, anonymousName);
		newPos = BufferUtils.setStringArray (buf, newPos, mappings);
		newPos = BufferUtils.setShortArray  (buf, newPos, types);
		newPos = BufferUtils.setBoolean (buf, newPos, additive);
		newPos = BufferUtils.setStringArray (buf, newPos, policy);
		newPos = BufferUtils.setStringArray (buf, newPos, quota);
		newPos = BufferUtils.setStringArray (buf, newPos, quotaOperation);

		// Without attributes, only a null long array is written, and the reader takes that as
		// meaning no attributes.
		if (esa != null)
		{
			newPos = BufferUtils.setLongArray (buf, newPos, esa.getEsaCode());
			newPos = BufferUtils.setLongArray (buf, newPos, esa.getVendorId());
			newPos = BufferUtils.setStringArray (buf, newPos, esa.getEsaData());
			newPos = BufferUtils.setByteArray (buf, newPos, esa.getEsaDataType());
		}
		else
			newPos = BufferUtils.setLongArray (buf, newPos, null); //esaCode not exist

		return newPos;
	}
	
	
	
	public String getSubscriberID()
	{
		return name;
	}

	public String getAnonymousID()
	{
		return anonymousName;
	}
	
	public String[] getMappings()
	{
		return mappings;
	}

	public short[] getTypes()
	{
		return types;
	}

	public boolean getAdditiveFlag()
	{
		return additive;
	}

	public String[] getPolicyStrings()
	{
		return policy;
	}

	public String[] getQuotaStrings()
	{
		return quota;
	}

	public String[] getQuotaOperationStrings()
	{
		return quotaOperation;
	}

	public ExtendedAttributes getExtendedAttributes() {
		return esa;
	}
	
	/**
	 * A null ID passes only when allowNull is true, and an empty ID always fails. Anything else
	 * must pass SubscriberName.checkValidity, whose SubscriberIllegalName is rethrown as
	 * IllegalArgumentException with the same message.
	 */
	public static void checkSubscriberId(String subscriberId, boolean allowNull) throws IllegalArgumentException
	{
		if (subscriberId == null)
		{
			if (allowNull)
				return;
			else
				throw new IllegalArgumentException("Subscriber ID cannot be null");
		}
		else if (subscriberId.length() == 0)
			throw new IllegalArgumentException("Subscriber ID cannot be empty");

		try
		{
			SubscriberName.checkValidity(subscriberId);
		}
		catch (SubscriberIllegalName e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Types and extended attributes are left out of this text.
		return 	"Id: " + name +
				", anonymous: " + anonymousName +
				", mapping: " + stringArrayToString(mappings) +
				", additive: " + additive +
				", policy: " + stringArrayToString(policy) +
				", quota: " + stringArrayToString(quota) +
				", quotaOperation: " + stringArrayToString(quotaOperation);
	}
	
	private String stringArrayToString(String[] array) {
		// Null and empty arrays both print as "N/A". Other arrays are joined through
		// ArrayUtilities with ";" as the separator.
		if (array == null || array.length == 0)
			return "N/A";
		
		return ArrayUtilities.stringArrayToString(array, ";");
	}
}
