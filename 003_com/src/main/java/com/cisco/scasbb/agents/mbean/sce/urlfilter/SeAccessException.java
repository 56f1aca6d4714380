package com.cisco.scasbb.agents.mbean.sce.urlfilter;

/**
 *
 * <p>Title: SeAccessException</p>
 * <p>Description: Exception to use in case of problem accessing to the SE</p>
 */
public class SeAccessException extends Exception
{
  public SeAccessException()
  {
  }

  public SeAccessException(java.lang.String message)
  {
    super(message);
  }

  public SeAccessException(java.lang.String message, java.lang.Throwable cause)
  {
    super(message, cause);
  }

  public SeAccessException(java.lang.Throwable cause)
  {
    // Keeps only the cause's message, not the cause itself, so the original stack trace is lost.
    super(cause.getMessage());
  }
}
