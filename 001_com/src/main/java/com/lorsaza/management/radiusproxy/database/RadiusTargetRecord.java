/*
 * Holds one RADIUS target server's name, address, shared secret and authentication and accounting
 * ports. It converts that data to a ProxyTarget for the proxy engine, or to and from an Arguments
 * map. toArguments and createRadiusTargetRecord use the same five keys, so a record written by one
 * can be read back by the other. The ports keep their defaults until setPorts is called.
 */
package com.lorsaza.management.radiusproxy.database;

import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.theorem.radserver.ProxyTarget;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class RadiusTargetRecord {

    /***************************************************************
     * Methods
     **************************************************************/
    public RadiusTargetRecord( String name, String ipAddress, String _secret) {
      // new String creates a separate String object, and a null name or secret throws
      // NullPointerException here.
      radiusId = new String(name);
      ipAddr = new IpAddress(ipAddress);
      secret = new String(_secret);
    }
    
     public ProxyTarget createProxyTarget() throws UnknownHostException {
        ProxyTarget pt = new ProxyTarget();

        // getByName resolves the host, which may need a name lookup, and throws
        // UnknownHostException if it cannot. The ports are read from the current fields, so
        // setPorts must run before this call for new ports to reach the target.
        pt.targetAddr = InetAddress.getByName(ipAddr.getHost());
        pt.acctPort = accPort;
        pt.authPort = authPort;
        // Targets built here never enforce the NAS identifier.
        pt.NASIdEnforced = false;
        pt.secret = secret;
        pt.targetName = radiusId;
        return pt;
   }
     
    public String getId() { return radiusId; }
    public IpAddress getIpAddress() { return ipAddr; }
    public void setPorts(int _authPort,int _accPort) 
    { 
        authPort = _authPort;
        accPort = _accPort;
    }
    public void setSecret(String newSecret) { secret = new String(newSecret); }
    
    public int getAuthenticationPort() { return authPort; }
    public int getAccountingPort() { return accPort; }
    public String getSecret() { return secret; }
    
    @Override
    public String toString() {
        return getId();
    }
    
    protected String debugToString() {
        return new String(radiusId+" - ip:"+ipAddr+",secret:"+secret+",auth:"+authPort+",acct:"+accPort);
    }

    public Arguments toArguments(){
        Arguments args=new Arguments();
        args.putArgument("name", this.radiusId);
        args.putArgument("ip",this.ipAddr.toString());
        args.putArgument("secret",this.secret);
        // Ports are stored boxed as Integer and read back with getAsInteger in
        // createRadiusTargetRecord.
        args.putArgument("authPort",new Integer(this.authPort));
        args.putArgument("acctPort", new Integer(this.accPort));
        return args;

    }

    public String toDisplayString() {
        return new String(    "name:            "+radiusId+"\n"+
                              "ip:              "+ipAddr.toString()+"\n"+
                              "secret:          "+secret+"\n"+
                              "ports: \n"+
                              " authentication: "+new Integer(this.authPort)+"\n"+
                              " acctounting   : "+new Integer(this.accPort));
    }

    
  /**
   *
   * @param args
   * @return  new record or null if arguments cannot be de-serialized.
   */
  static public RadiusTargetRecord createRadiusTargetRecord(Arguments args) {
        // Any exception, whether from a missing or ill-typed key or from building the record, is
        // caught and turned into a null result, so callers must check for null.
        try{
            String name       =args.getAsString ("name");
            String ip          =args.getAsString ("ip");
            String secret      =args.getAsString ("secret");
            int authPort       = args.getAsInteger("authPort");
            int accPort        = args.getAsInteger("acctPort");
            RadiusTargetRecord rad = new RadiusTargetRecord( name,ip,secret);
            rad.setPorts(authPort, accPort);
            return rad;
        }catch(Exception e){
            return null;
        }
    }

  /***************************************************************
   * Members
   **************************************************************/
  protected String radiusId = null;
  protected IpAddress ipAddr = null;
  protected String secret = null;
  /**
   * 1812 and 1813 are the standard RADIUS authentication and accounting ports.
   */
  protected int authPort = 1812;
  protected int accPort = 1813;
  
  
}
