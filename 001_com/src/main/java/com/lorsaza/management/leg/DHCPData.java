/*
 * Holds one DHCP exchange as parsed values: the assigned, released and relay agent addresses, the
 * client MAC, and an array of parameters that lookups search with each element's own equals.
 * DHCPParam is the shared base, with DHCPOption for numbered options and sub-options and DHCPField
 * for fixed header fields. createOption turns configuration text into DHCPOption keys to look up.
 * setWbDHCPParam must run before isRelatedToWbInterface can return true, since it stores the
 * compiled pattern that findMatch reads.
 */
package com.lorsaza.management.leg;

import com.lorsaza.management.common.IpAddress;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

public class DHCPData
{
  /**
   * Addresses are kept in a long, but toString passes only the low 32 bits to IpAddress.toString.
   */
  public long assignedIp = 0;
  public long releasedIp = 0; 
  public long relayAgentIp = 0;
  public String seBoxIPAsString = null;
  public String cpeMac          = null;
  public DHCPParam [] options   = null;
  public DHCPParam cmWideBandOption = null;
  
  /**
   * Returns the first element whose equals accepts opt, or null when opt or the array is null or
   * nothing matches. The array is read into a local once, so the loop uses one array even if
   * options is reassigned meanwhile.
   */
  public DHCPParam findDHCPParam(DHCPParam opt){
    DHCPParam lclOptions [] = options;
    if (lclOptions != null)
      for (int i=0; i < lclOptions.length; i++)
        if (opt != null && lclOptions[i].equals(opt))
          return lclOptions[i];
    return null;
  }
  /**
   * Checks whether the given DHCP data carries the policy's wideband CM option
   * with a value that matches the wideband pattern configured on this object.
   * @param dhcpData the DHCP data to search for the option
   * @param policy the policy holding the wideband CM option
   * @return true if the option is present and its value matches the pattern
   */
  public boolean isRelatedToWbInterface(DHCPData dhcpData,DefaultDhcpPkgAssociation.PolicyInfo policy) {
      // The pattern comes from this object, but the option is looked up in dhcpData, which may be
      // a different instance.
      if (cmWideBandOption == null)
          return false;
      if (policy.wbCmOption ==  null) {
          return false;
      }
      DHCPParam param = dhcpData.findDHCPParam(policy.wbCmOption);
      if (param != null) {
          if (param.data == null)
              return false;
          // The option bytes are decoded with the platform default charset before matching.
          String response = new String(param.data);
          return findMatch(response);
      }
      return false;
  }
  /**
   * Checks if stringToMatch matches the pattern of the current wideband configuration
   * @param stringToMatch the text to check
   * @return true if the pattern matches
   */
  public boolean findMatch(String stringToMatch) {
      // The cast holds because setWbDHCPParam is the only code shown that assigns this field, and
      // it always stores a WbDHCPParam; a null field here would throw NullPointerException.
      REMatch match = ((WbDHCPParam)cmWideBandOption).cmWbPattern.getMatch(stringToMatch);
      if (match != null)
          return true;
      else
          return false;
  }
  public DHCPOption findDHCPParam(DHCPOption opt){
    // The cast back holds for DHCPOption and DHCPField elements, because each one's equals only
    // accepts an argument of its own class.
    return (DHCPOption)findDHCPParam((DHCPParam)opt);
  }
  public DHCPField findDHCPParam(DHCPField field){
    return (DHCPField)findDHCPParam((DHCPParam)field);
  }
  public String toString()
  {
    String lineSeparator = System.getProperty("line.separator");
    StringBuffer res = new StringBuffer();
    
    res.append("Assigned IP: "); res.append(IpAddress.toString((int)assignedIp) + lineSeparator);
    res.append("Released IP: "); res.append(IpAddress.toString((int)releasedIp) + lineSeparator);
    res.append("Relay Agent: "); res.append(IpAddress.toString((int)relayAgentIp) + lineSeparator);
    res.append("MAC:         "); res.append(cpeMac + lineSeparator);
    res.append("Options:");
    DHCPParam lclOptions [] = options;
    // Each option goes on its own tab-indented line; an empty or null array prints " none" after
    // "Options:".
    if (options != null && options.length > 0){
      for(int i = 0; i < options.length; i++){
        res.append(lineSeparator + '\t');
        res.append( lclOptions[i].toString() );
      }
    }else{
      res.append(" none");
    }
    return res.toString();
  }
  public void setWbDHCPParam(DHCPOption _option,String _cmWbPatternStr) {
      cmWideBandOption = new WbDHCPParam(_option,_cmWbPatternStr);
  }
  public static class WbDHCPParam extends DHCPOption {
      public String cmWbPatternStr = null;
      public RE cmWbPattern = null;
      public boolean isString = true;
      public String suffix = null;
      
      /**
       * Copies the four key fields and shares the same data array; the pattern is compiled once
       * here, and a bad pattern surfaces as IllegalArgumentException carrying the regex error
       * message.
       */
      public WbDHCPParam(DHCPOption option,String _cmWbPatternStr) {
          super (option);
          cmWbPatternStr = _cmWbPatternStr;
          try {
              cmWbPattern = new RE(cmWbPatternStr);
          } catch (REException e) {
              throw new IllegalArgumentException(e.getMessage());
          }
      }
      public String toString() {
          StringBuffer strBuff = new StringBuffer();
          strBuff.append("option=");
          strBuff.append(super.toString());
          strBuff.append(", pattern=");
          strBuff.append(cmWbPatternStr);
          return strBuff.toString();
      }
  }
  public static WbDHCPParam createWbOption(String option, String errMessageContext,String pattern)
      throws IllegalArgumentException {
      
      // The option text is parsed first, so an invalid option is reported before the pattern is
      // compiled.
      return new WbDHCPParam(createOption(option,errMessageContext),pattern);
  }
  public static abstract class DHCPParam  //subclasses provide:
                                          //a. Equals method
                                          //b. toString, and 
                                          //c. getTypeAsString methods
  {
    /**
     * Sentinel for "no sub-type"; a vendorSpecificType of 0 likewise means no vendor-specific
     * part.
     */
    public static final short NO_SUB_TYPE = -1;
    public short type;
    public short subType;
    public short vendorSpecificType;
    public short vendorSpecificSubType;
    public byte[] data;

    public DHCPParam(){
      type   = 0;
      subType = NO_SUB_TYPE;
      vendorSpecificType = 0;
      vendorSpecificSubType = NO_SUB_TYPE;
      data = null;
    }

    public String toString(){
      return "DHCPParam - type=" + type + ", subType" + subType;
    }

    public abstract String getTypeAsString();
  }
  public static class DHCPField extends DHCPParam{
    public static final short BOOT_FILE_NAME = 255;
    public static final short RELAY_AGENT_IP_ADDRESS  = 256;
    public static final short CURRENT_POLICY = 257;
        
    public static final String RELAY_AGENT_IP_ADDRESS_NAME = "giaddr";
    public static final String RELAY_BOOT_FILE_NAME        = "bootFileName";

    public DHCPField(short type){
      this(type, null);
    }
    public DHCPField(short type, byte[] data){
      this.type = type;
      this.data = data;
    }
    /**
     * Matches on type alone; data is ignored, so a key built without data finds the populated
     * entry.
     */
    public boolean equals(Object other){
      if (other instanceof DHCPField)
        return (((DHCPField)other).type == this.type);
      return false;
    }
    public int hashCode()
    {
      return super.hashCode();
    }

    /**
     * Only codes 255 and 256 have names; CURRENT_POLICY and all other codes print as plain
     * numbers.
     */
    public String getTypeAsString(){
      if ( type == RELAY_AGENT_IP_ADDRESS )
        return RELAY_AGENT_IP_ADDRESS_NAME;
      else if (type == BOOT_FILE_NAME)
        return RELAY_BOOT_FILE_NAME;
      return "" + this.type;
    }
    public String toString(){
      return new String(getTypeAsString() +
                        (data != null && data.length > 0 ?
                         " data: " + LegUtils.byteArrayToHexString(data) :
                         ""));
    }
  }
  public static DHCPOption createOption(String option, String errMessageContext)
            throws IllegalArgumentException{
    if (option == null)
      throw new IllegalArgumentException('(' + errMessageContext + ") Option cannot be null");
    // Three accepted forms: "N", "N:M" and "N:M(V:S)". For example "82:9(1:5)" gives colonPos 2
    // and a parenthesis at 4, subopt "9", inner colon at 6, vendor type "1", and vendor sub-type
    // "5" from index 7 up to the last character.
    int colonPos = option.indexOf(":");
    if (colonPos < 0) {
      try{
        // parseShort rejects text outside -32768..32767, which is reported as an invalid
        // definition.
        short opt    = Short.parseShort(option);
        if (opt < 0)
          throw new IllegalArgumentException('(' + errMessageContext + ") Option cannot be negative");
        return new DHCPOption(opt, DHCPOption.NO_SUB_TYPE);
        }catch (NumberFormatException nfe){
        throw new IllegalArgumentException('(' + errMessageContext + ") Invalid option defenition: " + option);
      }
    }
    else {
        int vendorSubTypecolonPos = option.indexOf("(");
      if (vendorSubTypecolonPos < 0) {
        try{
          short opt    = Short.parseShort(option.substring(0, colonPos));
          short subopt = Short.parseShort(option.substring(colonPos + 1));
          if (opt < 0 || subopt < 0)
            throw new IllegalArgumentException('(' + errMessageContext + ") Option cannot be negative");
          return new DHCPOption(opt, subopt);
          }catch (NumberFormatException nfe){
          throw new IllegalArgumentException('(' + errMessageContext + ") Invalid option defenition: " + option);
        }
      }
      else {
        // No catch here: a NumberFormatException propagates directly, and it is itself an
        // IllegalArgumentException.
        short opt    = Short.parseShort(option.substring(0, colonPos));
        short subopt = Short.parseShort(option.substring(colonPos + 1,vendorSubTypecolonPos));
        if (opt < 0)
          throw new IllegalArgumentException('(' + errMessageContext + ") Option cannot be negative");
        // The vendor form is only allowed with sub-option 9.
        if (subopt != DHCPOption.VENDOR_SPECIFIC_SUB_OPTION)
          throw new IllegalArgumentException('(' + errMessageContext + ") Vendor specific option can be only " + DHCPOption.VENDOR_SPECIFIC_SUB_OPTION);
        int colonPosVendorSpecific = option.indexOf(":", vendorSubTypecolonPos);
        short vendorSpecificOpt = Short.parseShort(option.substring(vendorSubTypecolonPos + 1,colonPosVendorSpecific));
        // The final character is dropped unchecked, on the assumption that it is the closing
        // parenthesis.
        short vendorSpecificSupOpt = Short.parseShort(option.substring(colonPosVendorSpecific + 1,option.length() - 1));       
        return new DHCPOption(opt, subopt,vendorSpecificOpt,vendorSpecificSupOpt);
      }  
    }
  }
  public static DHCPOption [] createOption (String optionsArr[], String errMessageContext)
            throws IllegalArgumentException{
      
    if (optionsArr == null)
      throw new IllegalArgumentException('(' + errMessageContext + ") Option cannot be null");
    DHCPOption [] dhcpOPtionsArr = new DHCPOption[optionsArr.length];
    // Parses the entries in order; the first bad or null entry aborts the whole call, and an empty
    // input array gives an empty result.
    for (int i=0; i < optionsArr.length; i++){
      String option = optionsArr[i];
      dhcpOPtionsArr[i] = createOption(option,errMessageContext);
    }
    return dhcpOPtionsArr;
  }
  public static class DHCPOption extends DHCPParam
  {
    public static final byte LEASE_TIME_OPTION = 51; //DHCPv4
    public static final byte MESSAGE_TYPE = 53;
    public static final byte RELAY_AGENT_INFORMATION_OPTION = 82;
    public static final byte CIRCUIT_ID_SUB_OPTION = 1;
    public static final byte REMOTE_ID_SUB_OPTION  = 2;
    /**
     * The only sub-option createOption accepts for the parenthesised vendor form.
     */
    public static final byte VENDOR_SPECIFIC_SUB_OPTION = 9;
    public static final byte CISCO_SPECIFIC_SUB_OPTION = 9;
    public static final byte CISCO_SPECIFIC_SUB_OPTION_TYPE = 1;
    

    public DHCPOption(short type, short subType){
      this (type, subType, null);
    }
    public DHCPOption(short type, byte [] data){
      this (type, NO_SUB_TYPE, data);
    }
    public DHCPOption(short type, short subType, byte[] data){
      this (type, subType,(short) 0, NO_SUB_TYPE,data);
    }
    public DHCPOption(short type, short subType, short vendorSpecificType, short vendorSpecificSubType){
      this (type, subType,vendorSpecificType, vendorSpecificSubType,null);
    }
    /**
     * Every other constructor ends here; the two-value and data-only forms get vendor type 0 and
     * vendor sub-type NO_SUB_TYPE.
     */
    public DHCPOption(short type, short subType, short vendorSpecificType, short vendorSpecificSubType, byte [] data){
      this.type    = type;
      this.subType = subType;
      this.data    = data;
      this.vendorSpecificType = vendorSpecificType;
      this.vendorSpecificSubType = vendorSpecificSubType;
    }
    public DHCPOption (DHCPOption option) {
        this (option.type,option.subType,option.vendorSpecificType,option.vendorSpecificSubType,option.data);
    }
    /**
     * Compares type, sub-type and both vendor fields but not data, so a parsed key finds the
     * received option.
     */
    public boolean equals(Object other){
      if (other instanceof DHCPOption)
      	return (((DHCPOption)other).type == this.type && ((DHCPOption)other).subType == this.subType &&
      	        ((DHCPOption)other).vendorSpecificType == this.vendorSpecificType && ((DHCPOption)other).vendorSpecificSubType == this.vendorSpecificSubType);
      return false;
    }
    public int hashCode()
    {
      return super.hashCode();
    }

    /**
     * The output uses the same syntax createOption parses, for example type 82, sub-type 9 and
     * vendor 1:5 give "82:9(1:5)". Vendor fields are not shown when the sub-type is NO_SUB_TYPE.
     */
    public String getTypeAsString(){
      if ( subType == NO_SUB_TYPE )
        return "" + type;
      else if (vendorSpecificType == 0)
          return (type + ":"+ subType );
      else
          return (type + ":"+ subType +'(' +  vendorSpecificType + ':' + vendorSpecificSubType + ')');  
    }
    public String toString(){
      StringBuffer vendorSpecificString = new StringBuffer();
      // The vendor suffix appears only when the vendor type is non-zero and the vendor sub-type is
      // set.
      if (vendorSpecificType != 0 && vendorSpecificSubType != NO_SUB_TYPE)
          vendorSpecificString = vendorSpecificString.append("(" +  vendorSpecificType + ':' + vendorSpecificSubType + ')');
          
      
      // Type 255 is printed as the boot file name label even for an option.
      String lclType = (type == DHCPField.BOOT_FILE_NAME ? DHCPField.RELAY_BOOT_FILE_NAME : Short.toString(type));
      return new String(lclType + (subType == NO_SUB_TYPE ? "" : ":" + subType) +
                        ( vendorSpecificString.length() > 0 ? vendorSpecificString.toString() : "" ) + 
                        (data != null && data.length > 0 ?
                         " data: " + LegUtils.byteArrayToHexString(data) :
                         ""));
    }
  }
}
