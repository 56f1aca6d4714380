package com.lorsaza.management.smm.ssu;

/**
 * This is thrown when there is no simple syntax or formatting error,
 * but when the problem with the configuration of parameters has 
 * to be taken under consideration. It is unlinke ParseException that 
 * can be easily solved by the user, here the MissConfigurationException
 * must be delt with.
 *
 */
public class MissConfigurationException extends UserException {

  private static final long serialVersionUID = 3987041126609096002L;

  /**
   * The arrays are stored as passed, without copying.
   */
  private String[] names; // mis-configured parameter names. may be null
  private String[] values; // mis-configured parameter values. may be null

  public MissConfigurationException(String parameterName, String value,
                             String message)
  {
    // This wraps a single name/value pair as one-element arrays.
    this(new String[] { parameterName }, new String[] { value }, message);
  }

  /**
   * Constructs a MissConfigurationException with the provided parmater set.
   * 
   * @param parameterNames the names of mis-configured parameters. may be null.
   * @param values the values of the mis-configured parameters. may be null.
   * @param message a message describing the error.
   */
  public MissConfigurationException(String parameterNames[], String[] values,
                                    String message)
  {
    super(message);
    this.names = parameterNames;
    this.values = values;
  }

  public String[] getParameterNames() { return names; }
  public String[] getParameterValues() { return values; }
}
