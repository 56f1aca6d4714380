package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ListItem;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 *
 * Represents a persistable port to be used in a list of ports.
 */
public class PortListItem
    extends ListItem implements Serializable, Formattable {

  /**
   * Initializes a new instance of the {@link PortListItem} class.
   */
    public PortListItem() {
    // -1 and the unknown transport mark an item not yet filled, for example before fromStream
    // reads it; this path skips the range check.
    portNumber_ = -1;
    transportType_ = TRANSPORT_TYPE_UNKNOWN;
  }

  /**
   * Initializes a new instance of the {@link PortListItem} class.
   * @param portNumber   the port number.
   * @param transportType the port transport type.
   */
  public PortListItem(long portNumber, int transportType) {
    // Accepts 0 through 65535 inclusive; 65536 or any negative value throws before any field is
    // assigned.
    if(portNumber < 0 || portNumber > MAX_PORT_VALUE){
        StringBuffer buffbf = new StringBuffer()
                .append("port value is incorrect [")
                .append(portNumber)
                .append("] - allowed values are between 0 and ")
                .append(MAX_PORT_VALUE);
        throw new IllegalArgumentException(buffbf.toString());
    }
    portNumber_ = portNumber;
    transportType_ = transportType;
  }

   /**
    * Goes through the checking constructor, so cloning an item whose port is still -1 throws
    * IllegalArgumentException.
    */
   public Object clone() {
    return new PortListItem(portNumber_,transportType_);
   }

   /**
    * Orders by port number only; two items with the same port but different transports compare as
    * equal. Passing an object that is not a PortListItem throws ClassCastException.
    */
   public int compareTo(Object o) {
     long objNumber = ((PortListItem)o).getPortNumber();
     return new Long(portNumber_).compareTo(new Long(objNumber));
   }

  /**
   * Parse PortListItem from steam
   * @param in - BufferReader to read from
   * @param f - Formatter to use
   * @throws ImportExportException
   */
  public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        // The port is read without the range check, so a stream value outside 0..65535 is kept as
        // it is. The "p" and "tr" keys must match the ones toStream writes, in the same order.
        portNumber_ = BasicObject.parseLongValue(in, f, "p");
        transportType_ = BasicObject.parseIntValue(in,f,"tr");
  }

  /**
   * @return this object's port number.
   */
  public long getPortNumber() {
      return portNumber_;
  }

  /**
   * @return the transport type for this object.
   */
  public int getTransportType() {
      return transportType_;
  }

 /**
   * Writes itself to the indicated PrintStream using the given format
   * @param out - PrintStream to write to
   * @param f - Formatter to use
   */
  public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);

        BasicObject.formatValue(out, portNumber_,"p");

        BasicObject.formatValue(out, transportType_,"tr");
  }

  /**
   * @return the printable representation of this object.
   */
  public String toString() {
        String str = new String();
        str = "Port: "+this.getPortNumber()+";Transport: "+this.getTransportType();

        return str;
  }

    /**
     * Copies the fields directly, so no range check runs; other must be a PortListItem or the cast
     * throws.
     */
    protected void set(ListItem other) {
      portNumber_ = ((PortListItem)other).getPortNumber();
      transportType_ = ((PortListItem)other).getTransportType();
    }

  protected void setPortNumber(long portNumber) {
      if(portNumber < 0 || portNumber > MAX_PORT_VALUE){
        StringBuffer buffbf = new StringBuffer()
                .append("port value is incorrect [")
                .append(portNumber)
                .append("] - allowed values are between 0 and ")
                .append(MAX_PORT_VALUE);
        throw new IllegalArgumentException(buffbf.toString());
      }
      this.portNumber_ = portNumber;
  }

 protected void setTransportType(int transportType) {
      this.transportType_ = transportType;
  }

 /**
  * Validate if the builder's current {@link PortListItem} is uniquified by checking
  * the values stored in the given map.
  *
  * @param itemValues the map of already stored lists item.
  * @throws DuplicateItemException if the builder's current list item exists in
  * the given itemValues list.
  */
    protected void validateObject(HashMap itemValues)
           throws DuplicateItemException{
      // The key has the form "Port: <n>;Transport: <t>", so two items are duplicates only when
      // both port and transport match.
      String value = toString();
      // Exact match: for example "Port: 80;Transport: 2011" already present throws; any transport
      // value outside the known types is reported as "TCP/UDP".
      if(itemValues.containsKey(value)){
        // in this case we reach 2 same names - fail
        String transportName = "TCP/UDP";
        if(this.getTransportType() == TRANSPORT_TYPE_TCP){
           transportName = "TCP";
        }else if(this.getTransportType() == TRANSPORT_TYPE_UDP){
           transportName = "UDP";
        }else if(this.getTransportType() == TRANSPORT_TYPE_IP){
           transportName = "IP";
        }
        throw new DuplicateItemException(
                      "port "+this.getPortNumber()+" "+transportName+" is duplicated.");
      }else{
        // proceed - check that no port defined with same port value and both TRANSPORT_TYPE_UDP/TCP value
        int transport = this.getTransportType();
        // in toString() the transport value follows the last colon
        int lastColonPos = value.lastIndexOf(":");
        // Cuts at the colon after "Transport", keeping "Port: 80;Transport" as the prefix to
        // compare against stored keys.
        String portNumStr = value.substring(0,lastColonPos);
        Collection values = itemValues.values();
        Iterator honts = values.iterator();
      while(honts.hasNext()) {
          String keyStr = (String)honts.next();
          // A prefix match also needs the ";Transport" text that follows the number, so port 8
          // does not match port 80.
          if (keyStr.startsWith(portNumStr)) {
              int lastSpacePos = keyStr.lastIndexOf(": ");// its 2 chars
              String transportToken = keyStr.substring(lastSpacePos+2); // that after the space
              // Reads the transport number after ": "; this only works while every stored value
              // was produced by toString.
              int transportVal = Integer.parseInt(transportToken);
              // Same port conflicts when either side is BOTH, unless either side is IP. For
              // example, 80/BOTH with 80/TCP fails, but 80/BOTH with 80/IP is allowed.
              if ((transport == TRANSPORT_TYPE_BOTH || transportVal == TRANSPORT_TYPE_BOTH) && !(transport == TRANSPORT_TYPE_IP || transportVal == TRANSPORT_TYPE_IP)) {
                  logcat.error("DuplicateItemException - cannot have two " +
                               " protocols with port "+this.getPortNumber()+
                               " and one of them having transport TRANSPORT_TYPE_BOTH");
                  throw new DuplicateItemException(
                      "DuplicateItemException - cannot have two " +
                      " protocols with port "+this.getPortNumber()+
                      " and one of them having transport TRANSPORT_TYPE_BOTH");
              }
          }
        }

        // now add to values
        itemValues.put(value,value);
      }
  }


static final int TRANSPORT_TYPE_UNKNOWN = 2010;
  public static final int TRANSPORT_TYPE_TCP = 2011;
  public static final int TRANSPORT_TYPE_UDP = 2012;
  public static final int TRANSPORT_TYPE_BOTH = 2013;
  public static final int TRANSPORT_TYPE_IP = 2014;
  private static Category logcat = Category.getInstance( PortListItem.class );
  private static final long MAX_PORT_VALUE = 65535; // max value is 2^16-1
 // port number read by fromStream()
 private long portNumber_;
 // transport type read by fromStream()
 private int transportType_;

}
