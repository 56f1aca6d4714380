/*
 * Process-wide RMI socket factory that, when host-to-IP mappings are enabled, falls back to
 * alternate addresses registered for a host when a plain connection fails. The first getInstance
 * call creates the single instance and registers it with RMISocketFactory; later calls return that
 * instance and ignore any port passed. The mapping methods maintain a table where the host and
 * each of its addresses are keys to one shared Vector whose first element is the host itself.
 * createSocket copies that Vector under the instance lock and reorders the original after a
 * successful fallback.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.framework.rmi.UMRmiSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

class AgentRmiSocketFactory extends UMRmiSocketFactory{

	public synchronized static AgentRmiSocketFactory getInstance(int targetPort) { 
      if (factory==null)
         factory=new AgentRmiSocketFactory(targetPort);
      return factory;
   }

	public synchronized static AgentRmiSocketFactory getInstance() {
      if (factory==null)
         factory=new AgentRmiSocketFactory();
      return factory;
   }

  	private AgentRmiSocketFactory(int targetPort){
  		super(targetPort);
  		initialize();
  	}

  	private AgentRmiSocketFactory(){
  		initialize();
  	}
   
   private void initialize(){
		hostToIpMappings=new Hashtable();
      try{
         // If registration fails, for example because a factory is already set, the error is only
         // logged and the instance is still returned.
         RMISocketFactory.setSocketFactory(this);
      }
      catch(Exception e){
         logcat.error("Failed registering "+getClass()+" as rmi factory",e);
      } 
   }
   
  	public Socket createSocket(String host,int port) throws IOException{
    	if (USE_HOST_TO_IP_MAPPINGS){
    		try{
    			// The normal path is tried first; the registered addresses are used only after it
    			// throws.
    			return super.createSocket(host, port);
    		}
    		catch(Exception ex){
    			logcat.debug("createSocket "+host+":"+port+" failed regular creation",ex);
     			Vector ips = null;
     			Vector shared = null;
     			//lock for getting ips; connection attempts use a copy.
     			synchronized(this){
     			   // The list is cloned under the lock so connection attempts, which can block,
     			   // run without holding it; concurrent mapping changes touch only the shared
     			   // original.
     			   shared = (Vector)hostToIpMappings.get(host);
     			   if (shared!=null)
     			      ips = (Vector)shared.clone();
     			}
    			// Entries are tried in list order, and the first is usually the host name itself,
    			// so the host is tried again before the alternate addresses.
    			if (ips!=null){
                  int size=ips.size();
                  for(int i = 0; i < size; i++){
   					  String ip = (String)ips.elementAt(i);
    					try{
                        logcat.debug("Created socket for "+host+"("+ip+")"+":"+port);
                        Socket s = super.createSocket(ip,port);
                        // rotate the list so the working address is tried first next time
                        if(i != 0){
      					   // Rotates the shared list left until ip is at the front. Example: with
      					   // shared [h, a, b] and ip b, k=2 gives two rotations and [b, h, a]. If
      					   // ip was removed in the meantime, k is -1 and nothing moves.
      					   synchronized(this){
      					    int k = shared.indexOf(ip);
      					    for(int j = 0; j < k; j++){
        					  String first = (String)shared.elementAt(0);
        					  shared.removeElementAt(0);
        					  shared.addElement(first);
      					    }
      					   }
                        }
    						return s;
    					}catch(Exception e){
                        logcat.debug("Could not connect to host "+host+"("+ip+")"+":"+port,e);
    					}
    				}
                //continue on to the 'old' way
    			}
    		}
    	}
      // Reached when mappings are off, the host has no list, or every listed address failed; an
      // exception from this last attempt goes to the caller.
      return super.createSocket(host,port);
  	}

  	/**
  	 * Returns false if ip is already in the host's list. The new ip also becomes a key for the
  	 * same Vector. Example: adding (h, a) then (h, b) leaves keys h, a and b all mapping to [h, a,
  	 * b].
  	 */
  	synchronized boolean  addMapping(String host,String ip){
      mappingLogcat.debug("addMapping "+host+" -> "+ip);
  		if (ip==null || host==null)
  			throw new IllegalArgumentException("Null parameters entered");
     	if(hostToIpMappings.get(host) == null){
			Vector v = new Vector();
     		v.addElement(host);
     		hostToIpMappings.put(host,v);
     	}
      Vector v = (Vector)hostToIpMappings.get(host);
      int size = v.size();
      for(int i = 0; i < size; i++){
  		   if (v.elementAt(i).equals(ip))
  		   	return false;
      }
      v.addElement(ip);
     	hostToIpMappings.put(ip,v);
     	return true;
   }
  
   /**
    * Removes all mappings for host, including the keys of all
    * addresses that share its mapping list.
    */
    public boolean removeAllMappings(String host){
       if(host==null)
          throw new IllegalArgumentException("Null parameters entered");
       if(hostToIpMappings.get(host) == null)
         return false;
       // Removes the host's own key, then the key of every element of its list, which includes the
       // host again.
       Vector v = (Vector)hostToIpMappings.remove(host);
       if(v == null)
          return false; 
       for(int i=0; i<v.size(); i++)
          hostToIpMappings.remove(v.elementAt(i));
       return true;
    }
  
  	/**
  	 * Drops ip from the host's list and removes ip's own key; returns false if the host has no
  	 * list or ip is not in it.
  	 */
  	synchronized boolean removeMapping(String host,String ip){
  		if (ip==null || host==null)
  			throw new IllegalArgumentException("Null parameters entered");
     	Vector v = (Vector)hostToIpMappings.get(host);
  		if (v==null)
         return false;
     	int size = v.size();
     	for(int i = 0; i < size; i++){
  		 	if(v.elementAt(i).equals(ip)){
            v.removeElementAt(i);
            hostToIpMappings.remove(ip);
            return true;
  		 	}
  		}
      //remove last mapping ?
      if (v.size()==1 && v.elementAt(0).equals(host))
         hostToIpMappings.remove(host);
     	return false;
   }
  
	/**
	 * Returns one "key: list" string per table key, so a shared list appears once per member.
	 * Example: keys h and a give "h: [h, a]" and "a: [h, a]".
	 */
	public String[] getAllMappingStrings(){
		synchronized(this){
     	  int i = 0;
     	  String[] result = new String[hostToIpMappings.size()];
     	  for(Enumeration _enum = hostToIpMappings.keys(); _enum.hasMoreElements();){
     	  	result[i] = (String)_enum.nextElement();
     		  i++;
     	  }
     	  for(i = 0; i < result.length; i++)
     		  result[i] += ": " + hostToIpMappings.get(result[i]);
     	  return result;
  		}
	}
   
	/**
	 * Clears all mappings; the factory itself stays registered with RMI.
	 */
	public synchronized void reset(){
		hostToIpMappings.clear();
	}
   
   private Hashtable hostToIpMappings=null;
   private static AgentRmiSocketFactory factory = null;
   /**
    * Read once when the class loads, so changing the property later has no effect.
    */
   private final static boolean USE_HOST_TO_IP_MAPPINGS=SystemProperties.get("com.lorsaza.rmi.usehostipmappings",true);
   private static Logger logcat = Logger.getLogger(AgentRmiSocketFactory.class);
   private static Logger mappingLogcat = Logger.getLogger(AgentRmiSocketFactory.class.getName()+".mapping");
}
