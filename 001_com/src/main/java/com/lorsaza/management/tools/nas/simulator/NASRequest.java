package com.lorsaza.management.tools.nas.simulator;

import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;

import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;

/** This abstract class represents a NAS Request. */
public abstract class NASRequest
{
  /** Verbose level, no messages to be logged */
  public static final int VERBOSE_NONE = 0;

  /** Verbose level, log all available logs */
  public static final int VERBOSE_COMPLETE = 1;

  /** Verbose level, log all packets except attributes */
  public static final int VERBOSE_SEMI = 2;

  /**Verbose level, log only one line for request and response  */
  public static final int VERBOSE_LIGHT = 3;

  /**
   * Outgoing attributes, kept in insertion order and never de-duplicated.
   */
  AttributeList attributes = new AttributeList ();
  /**
   * Attributes of the server's reply. This stays null until a response has been stored.
   */
  AttributeList responseList;

  /**
   * Linked via setParentAttributeList. This class never reads it.
   */
  NASRequest parentRequest = null;
  String serverHost = null;
  String NASHost = null;
  String secret = null;

  /**
   * Milliseconds to wait for a server reply, so 10000 is 10 seconds.
   */
  int timeout = 10000;
  /**
   * 1812 and 1813 are the standard RADIUS authentication and accounting ports.
   */
  int auPort = 1812;
  int accPort = 1813;
  /**
   * Passed to the logger with each message, so it filters what log() actually writes.
   */
  int verboseLevel = VERBOSE_COMPLETE;

  /**
   * Maps attribute names to Integer type codes. It may be null, in which case only decimal names
   * are accepted by the add methods.
   */
  Hashtable knownAttributes;
  String requestID;
  Logger logger;

  /**
   * Constructs the NASRequest object.
   * @param requestID User specified ID for request
   * @param knownAttributes Hashtable containing mappings between attribute names and attribute types.
   */
  NASRequest (String requestID, Hashtable knownAttributes)
  {
    this.requestID = requestID;
    this.knownAttributes = knownAttributes;
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attributeID This is the ID for the particular attribute
   * @param value This is a string representation of the value
   */
  public void addAttribute(int attributeID, String value)
  {
    attributes.addAttribute (attributeID, value);
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attributeID This is the ID for the particular attribute
   * @param value This is an int representation of the value
   */
  public void addAttribute(int attributeID, int value)
  {
    attributes.addAttribute(attributeID, value);
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attributeID This is the ID for the particular attribute
   * @param value This is an IP representation of the value
   */
  public void addAttribute(int attributeID, InetAddress value)
  {
    attributes.addAttribute(attributeID, value);
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attributeID This is the ID for the particular attribute
   * @param value This is a time representation of the value
   */
  public void addAttribute(int attributeID, Date value)
  {
    attributes.addAttribute(attributeID, value);
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attributeID This is the ID for the particular attribute
   * @param data This is the <code>byte</code> representation of the value
   */
  public void addAttribute(int attributeID, byte[] data)
  {
    // The raw bytes are wrapped unchanged, with no type conversion.
    attributes.addAttribute (new Attribute (attributeID, data));
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attribute This is the name for the particular attribute. In the
   *                  extreme case it could be an irregular form, i.e. a decimal
   *                  string (like, "0")
   * @param value This is the string representation of the value. It should be in
   *              the format as allowed by the particular attribute
   */
  public void addKnownAttribute(String attribute, String value)
  {
    int attributeID;
    // Table lookups take precedence over numbers, so a name mapped in the table is never parsed as
    // an integer. A null table means only decimal strings are accepted. The lookup uses the name
    // exactly as given.
    if (knownAttributes == null || knownAttributes.get (attribute) == null)
    {
      try
      {
        attributeID = Integer.parseInt (attribute);
        // Parsing and adding share one try block, so only a NumberFormatException from parseInt is
        // expected here.
        addAttribute (attributeID, value);
      }
      catch (NumberFormatException e)
      {
        // Unknown non-numeric names are logged and dropped rather than thrown, so one bad entry
        // does not abort building the request. This requires the logger to be set first.
        logger.levelLog (requestID, 3, 3, "attribute:" + attribute + " unknown and is not an integer. Attribute ignored!");
      }
    }
    else
    {
      // Table values must be Integer objects; any other type stored under this name throws
      // ClassCastException here.
      attributeID = ((Integer) knownAttributes.get (attribute)).intValue ();
      addAttribute (attributeID, value);
    }
  }

  /**
   * This method allows for a particular VSA to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attribute This is the name for the particular attribute. In the
   *                  extreme case it could be an irregular form, i.e. a decimal
   *                  string, (i.e "26")
   * @param vs This is the VendorSpecific object that contains the VSA data
   */
  public void addKnownAttribute(String attribute, VendorSpecific vs)
  {
    // Starts at 0 so that a name that is neither known nor an integer fails the 26 check below and
    // throws after being logged.
    int attributeID = 0;
    if (knownAttributes == null || knownAttributes.get (attribute) == null)
    {
      try
      {
        // Parsing does not add anything by itself; the VSA check below decides whether the
        // attribute is added.
        attributeID = Integer.parseInt (attribute);
      }
      catch (NumberFormatException e)
      {
        logger.levelLog (requestID, 3, 3, "attribute:" + attribute + " unknown and is not an integer. Attribute ignored!");
      }
    }
    else
    {
      attributeID = ((Integer) knownAttributes.get (attribute)).intValue ();
    }
    // 26 is the RADIUS Vendor-Specific attribute type
    if(attributeID == 26)
      attributes.addAttribute (vs.getAttribute());
    else
      throw new IllegalArgumentException("attribute:" + attribute + " is not a VSA. Attribute ignored!");
  }

  String getStringAttributeValue(String attributeName)
  {
    // This reads from the outgoing request list, not the response list.
    return attributes.getStringAttribute(getKnowAttributeType(attributeName));
  }

  /**
   * This method returns an IP address response attribute.
   */
  public InetAddress getAsIpResponseAttribute(String attributeName)
  {
    // responseList is only assigned outside this class, so it is null until a response has been
    // stored.
    return responseList.getIPAttribute(getKnowAttributeType(attributeName));
  }

  /**
   * This method returns an integer response attribute.
   */
  public int getAsIntResponseAttribute(String attributeName)
  {
    return responseList.getInt(getKnowAttributeType(attributeName));
  }

  /**
   * This method returns a response attribute in String form.
   */
  public String getAsStringResponseAttribute(String attributeName)
  {
    return responseList.getStringAttribute(getKnowAttributeType(attributeName));
  }

  /**
   * This method checks and returns whether a response attribute exists.
   */
  public boolean responseAttributesExists(String attributeName)
  {
    // Unlike getKnowAttributeType, an unknown name has no -1 fallback here. The name must be
    // present in the table.
    Integer typeObj = (Integer) knownAttributes.get(attributeName);
    if (typeObj == null)
      typeObj = (Integer) knownAttributes.get(attributeName.toLowerCase());
    int type = typeObj.intValue();
    return responseList.exists(type);
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attribute This is the name for the particular attribute. It could
   *                  be a decimal string(i.e "0") or a name(i.e. User-Name)
   * @param value This is an int representation of the value
   */
  public void addKnownAttribute(String attribute, int value)
  {
    // Same name resolution as the String overload, but the value is added as an int.
    int attributeID;
    if (knownAttributes == null || knownAttributes.get (attribute) == null)
    {
      try
      {
        attributeID = Integer.parseInt (attribute);
        addAttribute (attributeID, value);
      }
      catch (NumberFormatException e)
      {
        logger.levelLog (requestID, 3, 3, "attribute:" + attribute + " unknown and is not an integer. Attribute ignored!");
      }
    }
    else
    {
      attributeID = ((Integer) knownAttributes.get (attribute)).intValue ();
      addAttribute (attributeID, value);
    }
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attribute This is the name for the particular attribute. It could
   *                  be a decimal string(i.e "0") or a name (i.e. User-Name)
   * @param value This is an IP representation of the value
   */
  public void addKnownAttribute(String attribute, InetAddress value)
  {
    // Same name resolution as the String overload, but the value is added as an IP address.
    int attributeID;
    if (knownAttributes == null || knownAttributes.get (attribute) == null)
    {
      try
      {
        attributeID = Integer.parseInt (attribute);
        addAttribute (attributeID, value);
      }
      catch (NumberFormatException e)
      {
        logger.levelLog (requestID, 3, 3, "attribute:" + attribute + " unknown and is not an integer. Attribute ignored!");
      }
    }
    else
    {
      attributeID = ((Integer) knownAttributes.get (attribute)).intValue ();
      addAttribute (attributeID, value);
    }
  }

  /**
   * This method allows for a particular attribute to be added to an
   * attribute list. Note: This function does not verify whether the
   * attribute has already been added or not. Adding duplicate
   * attributes may lead to a protocol specification violation.
   *
   * @param attribute This is the name for the particular attribute. It could
   *                  be a decimal string(i.e "0")
   * @param value This is a Time representation of the value
   */
  public void addKnownAttribute (String attribute, Date value)
  {
    // Same name resolution as the String overload, but the value is added as a Date.
    int attributeID;
    if (knownAttributes == null || knownAttributes.get (attribute) == null)
    {
      try
      {
        attributeID = Integer.parseInt (attribute);
        addAttribute(attributeID, value);
      }
      catch (NumberFormatException e)
      {
        logger.levelLog (requestID, 3, 3, "attribute:" + attribute + " unknown and is not an integer. Attribute ignored!");
      }
    }
    else
    {
      attributeID = ((Integer) knownAttributes.get (attribute)).intValue ();
      addAttribute(attributeID, value);
    }
  }

  /**
   * This method links this request to a parent request.
   *
   * @param parentRequest NASRequest object to be linked with
   */
  public void setParentAttributeList (NASRequest parentRequest)
  {
    this.parentRequest = parentRequest;
  }

  /**
   * This method sets the request's server host
   *
   * @param serverHost String representing the host to send request to
   */
  public void setServerHost(String serverHost)
  {
    this.serverHost = serverHost;
  }

  /**
   * This method returns the request's server host
   */
  public String getServerHost()
  {
    return serverHost;
  }

  /**
   * This method sets the request's NAS host
   *
   * @param NASHost String representing the NAS to claim to be from
   */
  public void setNASHost(String NASHost)
  {
    this.NASHost = NASHost;
  }

  /**
   * This method returns the request's NAS host
   */
  public String getNASHost()
  {
    return NASHost;
  }

  /**
   * This method sets the port number for authentication
   *
   * @param auPort integer value representing authentication port
   */
  public void setAuthenticationPort(int auPort)
  {
    this.auPort = auPort;
  }

  /**
   * This method returns the request's authentication port
   */
  public int getAuthenticationPort()
  {
    return auPort;
  }

  /**
   * This method sets the port number for accounting
   *
   * @param accPort integer value representing accounting port
   */
  public void setAccountingPort(int accPort)
  {
    this.accPort = accPort;
  }

  /**
   * This method returns the request's accounting port
   */
  public int getAccountingPort()
  {
    return accPort;
  }

  /**
   * This method sets the timeout upto which the request waits for a
   * response from the server. Optional method. Default is 10000ms
   *
   * @param timeout Timeout in milliseconds
   */
  public void setTimeout (int timeout)
  {
    this.timeout = timeout;
  }

  /**
   * This method returns the request's timeout
   */
  public int getTimeout()
  {
    return timeout;
  }

  /**
   * This method sets the shared secret for this RADIUS request
   */
  public void setSecret (String secret)
  {
    this.secret = secret;
  }

  /**
   * This method returns the request's shared secret
   */
  public String getSecret()
  {
    return secret;
  }

  /**
   * This method sets the verbose level for this RADIUS request
   * <br><br>
   * This level is used to determine how much to log based on how much has
   * been set up here.
   */
  public void setVerboseLevel (int verboseLevel)
  {
    this.verboseLevel = verboseLevel;
  }

  /**
   * This method returns the request's verbose level
   */
  public int getVerboseLevel ()
  {
    return verboseLevel;
  }

  /**
   * This method sets the logger for this RADIUS request
   */
  public void setLogger (Logger logger)
  {
    this.logger = logger;
  }

  /**
   * This method returns the request's logger
   */
  public Logger getLogger ()
  {
    return logger;
  }

  /**
   * This method logs a message for this request at the given level.
   */
  public void log (int level, String message)
  {
    // The logger must be set before calling this method, or any add method that hits an unknown
    // name, otherwise a NullPointerException results.
    logger.levelLog (requestID, level, verboseLevel, message);
  }

  /** This method transfers attributes to the <code>copyTo</code> object */
  public void copyAttributes(AttributeList copyTo)
  {
    // Appends to copyTo in insertion order and does not clear it first. Copying twice therefore
    // duplicates every attribute.
    for (int i = 0; i < attributes.size (); i++)
      copyTo.addAttribute (attributes.getAttributes ()[i]);
  }

  /**
   * This method performs the function that this request was designed to
   * do
   */
  public abstract boolean performRequest();

  /**
   * This method gets the id of a known attribute, or -1 if it is unknown
   */
  public int getKnowAttributeType(String attributeName)
  {
    int type = -1;
    // The name is looked up as given (the default table's keys, e.g. "Acct-Session-Id"), then
    // lowercased (the keys of a request file's KNOWN section, which ConfigFile lowercases).
    Integer typeObj = (Integer) knownAttributes.get(attributeName);
    if (typeObj == null)
      typeObj = (Integer) knownAttributes.get(attributeName.toLowerCase());

    // A missing name yields -1, which is then passed on as the attribute type. No exception is
    // thrown for an unknown name here.
    if (null != typeObj)
    {
    	type = typeObj.intValue();
    }
    
    return type;
  }
}
