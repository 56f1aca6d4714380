/*
 * Holds one network access server's settings and live state: its identity, address and secret, the
 * ordered authentication and accounting radius targets with a current index for each, a
 * name-to-subscriber map, and the external data definitions. addExternalData stores each
 * definition once in validationVec and also files it under every packet type it lists.
 * removeExternalData takes it out of both places. isTheSubscriberValid checks a subscriber's
 * properties against validationVec and may add default values to that subscriber. toArguments and
 * createNasRecord convert to and from Arguments, but createNasRecord reads back only the scalar
 * settings, not the server lists.
 */
package com.lorsaza.management.radiusproxy.database;

import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.radiusproxy.theorem.radserver.NAS;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
	 * This object is a record for a single nas (Network Access Server).
	   The record for the NAS in the files.
 */
public class NasRecord {


	//humanReadable name
	protected String name = null;
	protected String nasId = null;
	protected String domain = null;
	protected IpAddress ipAddr = null;
	protected String secret = null;
	protected Vector authRadiusList = new Vector();
	protected int currentAuthRadiusTarget = 0;
	protected Vector accRadiusList = new Vector();
	protected int currentAcctRadiusTarget = 0;
	/**
	 * Maps a subscriber name to its SubscriberRecord; addSubscriber refuses a name that is already
	 * present, so each name maps to one record.
	 */
	protected java.util.HashMap subscribers = new java.util.HashMap();
	/**
	 * Maps an Integer packet type to a Vector of the definitions that may appear in that packet
	 * type; one definition can sit under several keys.
	 */
	protected java.util.HashMap externalData = new java.util.HashMap();
	/**
	 * Holds each registered definition once, unique by property key; it drives
	 * isTheSubscriberValid and getAllExternalData.
	 */
	protected Vector validationVec = new Vector();
	protected boolean waitForAccounting = true;

	public static final int DEFAULT_RETX_THRESHOLD = 10;

	public int retransmissionThreshold = DEFAULT_RETX_THRESHOLD;

	private String lineSeperator = System.getProperty("line.separator");


	public NasRecord(String _name,String nasIdentifier, String ipAddress,String _domain, String _secret) {
	    name = _name;
		nasId = nasIdentifier;
		// createNAS later resolves the host kept in this IpAddress.
		ipAddr = new IpAddress(ipAddress);
		secret = _secret;
		domain = _domain;
	}

	public NAS createNAS() throws UnknownHostException{
		// getByName may do a name lookup and throws UnknownHostException when the host cannot be
		// resolved.
		java.net.InetAddress inetAddr = java.net.InetAddress.getByName(ipAddr.getHost());
		return new NAS(inetAddr,nasId,secret,false);
	}

	public final String getId(){return nasId;}
	public final String getDomain(){return domain;}
	public final void setDomain(String newDomain){domain = newDomain;}

	public final IpAddress getIpAddress() {return ipAddr;}
	public final String getSecret(){return secret;}

	public Vector getExternalData(int packetId){
		// Gives null when no definition was ever filed under packetId, and otherwise the stored
		// Vector itself.
		return (Vector)externalData.get(new Integer(packetId));
	}

	public boolean addExternalData(ExternalData data){
		String propertyKey = data.getPropertyKey();
		// Refuses a second definition with a property key already in validationVec and changes
		// nothing, e.g. a second "TimeLeft" entry returns false.
		int validationVecSize = validationVec.size();
		for (int i=0; i<validationVecSize; i++){
			if (propertyKey.equals(
				((ExternalData)validationVec.elementAt(i)).
				getPropertyKey()
			)) return false;
		}

		validationVec.addElement(data);

		int[] packetId = data.getMsgTypes();
		// A definition with no packet types still stays in validationVec, so it is validated but
		// never filed under a packet type.
		if (packetId==null) return true;

		for (int i =0;i<packetId.length;i++){
			addExternalData(packetId[i],data);
		}

		return true;
	}

	private void addExternalData(int type, ExternalData data){
		Integer key = new Integer(type);
		Vector vec = (Vector)externalData.get(key);
		// Creates the per-type Vector the first time a packet type is seen.
		if (vec == null) {
			vec = new Vector();
			externalData.put(key,vec);
		}
		vec.addElement(data);
	}

	public void removeExternalData(String propertyKey){
		// Emptied per-type Vectors stay in the map, so after removal getExternalData can return an
		// empty Vector rather than null.
		Vector keys = com.lorsaza.management.common.VectorUtilities.collectionToVector(externalData.keySet());
		int keySize = keys.size();
		Vector vec = null;
		int vecSize = 0;
		int validationVecSize = 0;
		for (int i=0; i<keySize; i++){
		    vec = (Vector)externalData.get(keys.elementAt(i));
		    vecSize = vec.size();
		    for (int j=0; j<vecSize; j++){
		       if (propertyKey.equals(
			       ((ExternalData)vec.elementAt(j))
			       .getPropertyKey()
			       )) { vec.removeElementAt(j--); vecSize--; }
		    }
		}

		// Same removal in validationVec, which frees the key for a later addExternalData.
		validationVecSize = validationVec.size();
		for (int i=0; i<validationVecSize; i++){
			if (propertyKey.equals(
				((ExternalData)validationVec.elementAt(i)).
				getPropertyKey()
			)) { validationVec.removeElementAt(i--); validationVecSize--; }
		}
	}

	public final void setSecret(String newSecret){secret = newSecret;}

	public void addAuthenticationRadius(RadiusTargetRecord radius){
		authRadiusList.addElement(radius);
	}

	public void addAccountingRadius(RadiusTargetRecord radius){
		accRadiusList.addElement(radius);
	}

	public final Vector getAuthenticationRadiusTargets() {
		return authRadiusList;
	}

	public final Vector getAccountingRadiusTargets(){
		return accRadiusList;
	}

	public final int getCurrentAuthRadiusIndex(){return currentAuthRadiusTarget;}
	public final int getCurrentAcctRadiusIndex(){return currentAcctRadiusTarget;}

	/**
	 * Only the index is stored; it is not checked against the size of the authentication list.
	 */
	public final synchronized void setCurrentAuthRadiusIndex(int index){
		currentAuthRadiusTarget = index;
	}

	public final synchronized void setCurrentAcctRadiusIndex(int index){
		currentAcctRadiusTarget = index;
	}

	public void removeAuthenticationRadius(RadiusTargetRecord radius){
		authRadiusList.removeElement(radius);
	}

	public void removeAccountingRadius(RadiusTargetRecord radius){
		accRadiusList.removeElement(radius);
	}

	public void removeAllRadiuses(){
		accRadiusList.removeAllElements();
		authRadiusList.removeAllElements();
	}

	public boolean exists(String subscriberName){return subscribers.containsKey(subscriberName);}

	public boolean addSubscriber(SubscriberRecord subscriber){

		// Records without a name are refused, and for a duplicate name the existing record is kept
		// and false is returned.
		if (subscriber.getName()==null) return false;

		if (exists(subscriber.getName())) return false;

		subscribers.put(subscriber.getName(),subscriber);
		return true;
	}

	//auto replies with the value
	public SubscriberRecord getOrCreateSubscriber(String subscriberName){

		Object s = subscribers.get(subscriberName);
		// On a miss, an empty record is created and stored, so later calls with the same name get
		// this same instance.
		if (s == null){
			SubscriberRecord subscriber = new SubscriberRecord(subscriberName);
			subscribers.put(subscriberName,subscriber);
			return subscriber;
		}
		else return (SubscriberRecord)s;
	}

	//auto replies with the value
	public SubscriberRecord getSubscriber(String subscriberName){

		Object s = subscribers.get(subscriberName);
		if (s == null) return null;
		else return (SubscriberRecord)s;
	}


	public SubscriberRecord removeSubscriber(String subscriberName){

		return (SubscriberRecord)subscribers.remove(subscriberName);
	}



	  /**
	   * This method is used for identifying the object in the console.
	   **/
	  public final String toString(){
		  return nasId;
	  }
    public final String getName(){return name;}

	  //protected member access functions:
	  protected String debugToString(){
		  return name+" - id:"+nasId+",domain:"+domain+",ip:"+ipAddr+",secret:"+secret+",properties:"+externalData+",auth:"+authRadiusList+",acct:"+accRadiusList+",wait:"+waitForAccounting+",failoverThrshld:"+retransmissionThreshold;
	  }

	  public Vector getAllSubscribers(){
	  	// HashMap gives no fixed order, so the subscribers come back in no particular order.
	  	Collection vals = subscribers.values();
		  if (vals!=null && vals.size()>=0) {
			  return com.lorsaza.management.common.VectorUtilities.collectionToVector(vals);
		  }

		  return new Vector();
	  }

	  //checkes if this subscriber, for this nas, is valid
	  public boolean isTheSubscriberValid(SubscriberRecord subscriber){
		  // Properties map a property key to the ExternalData holding that subscriber's value.
		  HashMap properties = subscriber.getProperties();

		  int validationVecSize = validationVec.size();
		  ExternalData data = null;
		  ExternalData property = null;
		  // Stops at the first definition that fails, after printing that definition and the
		  // subscriber name to standard output.
		  for (int i=0;i<validationVecSize;i++){
			  data =  (ExternalData)validationVec.elementAt(i);

			  property = (ExternalData)properties.get(data.getPropertyKey());

			  if (!isPropertyOk(property,data,subscriber))
{
System.out.println(nasId+": failed validation for "+data.debugToString()+" for "+subscriber.getName());  
				return false;}
		  }

		  return true;
	  }

	  private boolean isPropertyOk(ExternalData property, ExternalData reference, SubscriberRecord subscriber){
		  			// This test comes before the enabled test, so a missing mandatory property
		  			// fails even if its definition is disabled.
		  			if (property == null && reference.isMandatoryProperty()) return false;

		  			//only if enabled can be checked
		  			if (!reference.isEnabled()) return true;

		   			//now check for mandatory and for not exists
		   			if (property == null){ //we need to check this property (and insert default value)
		   			    // Reached only for an enabled, non-mandatory property that is missing.
		   			    // With useDefault set, the default is turned into text, e.g. 30 becomes
		   			    // "30", which is then stored as the subscriber's value.
		   			    String value = reference.performManipulation(new String[0]);
		   			    if (value != null && !value.equals("")) {
                            // createExternalData trims the text and then uses the conversion table
                            // or converts it to the property type; an integer property can throw
                            // NumberFormatException here.
                            ExternalData data = reference.createExternalData(value);
                            if (data == null) return false;
                            // The new value is marked OP_SET_IF_DOES_NOT_EXIST before it is handed
                            // to the subscriber.
                            data.setBehavior(ExternalData.OP_SET_IF_DOES_NOT_EXIST);
                            subscriber.setProperty(data);
                        }
		   			}

		   			// A property that is present is accepted without its value being checked.
		   			return true;
	  }

	  public final void setWaitForAccounting(boolean wait){
		this.waitForAccounting = wait;
	  }

	  public final boolean waitForAccountingStart(){
		return waitForAccounting;
	  }

	  public final Vector getAllExternalData(){
	  	return validationVec;
	  }

	  //====================== CURRENT FAILOVER THRESHOLD ======================//

	  public final int getFailOverThreshold(){
	  	return retransmissionThreshold;
	  }

	  public final void setFailOverThreshold(int failOverThreshold){
	  	retransmissionThreshold = failOverThreshold;
	  }

	  //====================== TO & FROM ARGUMENTS ======================//

	public com.lorsaza.management.framework.functionality.Arguments toArguments(){
		com.lorsaza.management.framework.functionality.Arguments args = new com.lorsaza.management.framework.functionality.Arguments();
		args.putArgument("name",name);
		args.putArgument("nasId",nasId);
		args.putArgument("ip",ipAddr.toString());
		args.putArgument("secret",secret);
		args.putArgument("domain",domain);
		args.putArgument("failOverThreshold",new Integer(retransmissionThreshold));

		// Each target is stored as its toString text.
		String[] auths = new String[authRadiusList.size()];
		int authRadiusListSize = authRadiusList.size();
		for (int i = 0 ; i < authRadiusListSize ; i ++){
		  auths[i] = authRadiusList.elementAt(i).toString();
		}
		String[] accts = new String[accRadiusList.size()];
		int accRadiusListSize = accRadiusList.size();
		for (int i = 0 ; i < accRadiusListSize ; i ++){
		  accts[i] = accRadiusList.elementAt(i).toString();
		}

		args.putArgument("auth-servers",auths);
		args.putArgument("acct-servers",accts);

		args.putArgument("waitForAccounting", waitForAccounting ?  Boolean.TRUE : Boolean.FALSE);

		return args;

	}

    /**
     * Leaves out the radius server lists and the failover threshold.
     */
    public String toDisplayString() {
        String displayString =
		  "name         : " + name + lineSeperator +
		  "nasId        : " + nasId + lineSeperator +
		  "ip           : " + ipAddr.toString() + lineSeperator +
		  "secret       : " + secret + lineSeperator +
		  "domain       : " + domain + lineSeperator;
        return displayString;
    }

  public static NasRecord createNasRecord(com.lorsaza.management.framework.functionality.Arguments args){

	try{
		String name = args.getAsString("name");
		String nasId = args.getAsString("nasId");
		String ip = args.getAsString("ip");
		String secret = args.getAsString("secret");
		String domain = args.getAsString("domain");
		// A missing or malformed argument throws, which ends in the null return below.
		int failOverThreshold = args.getAsInteger("failOverThreshold");
		boolean waitForAccounting = args.getAsBoolean("waitForAccounting");

		// Only the scalar settings are restored; radius targets, subscribers and external data
		// start empty.
		NasRecord nas = new NasRecord(name,nasId,ip,domain,secret);

		nas.setFailOverThreshold(failOverThreshold);
		nas.setWaitForAccounting(waitForAccounting);

		return nas;


	}catch(Exception e){
		// Any failure while reading arguments gives null instead of a partly built record.
		return null;
	}
  }

}
