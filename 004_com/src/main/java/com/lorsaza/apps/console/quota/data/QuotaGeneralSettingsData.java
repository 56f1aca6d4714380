/*
 * Holds the general quota settings: which external interface is used, listener idle times, event
 * quota handling, grace periods for QM, Gy and Gx, and the action taken on a final-unit error.
 * Setters reject negative grace periods and a null or INVALID error action, and fromStream goes
 * through those same setters, so streamed values get the same checks. toStream and fromStream
 * handle only four values in one fixed order, so the two must be changed together. duplicate makes
 * a field-by-field clone, which is enough because every field is a primitive or an enum constant.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaGeneralSettingsData implements Cloneable, Formattable {

  public QuotaGeneralSettingsData() {
  }

  private QuotaExternalType myExternalType = QuotaExternalType.Gy;
  private static final int DEFAULT_HTTP_LISTENER_IDLE_TIME = 0;
  private static final int DEFAULT_OTHER_LISTENER_IDLE_TIME = 0;
  private static final int DEFAULT_GRACE_PERIOD = 0;

  private int myHttpListenerIdleTime = DEFAULT_HTTP_LISTENER_IDLE_TIME;
  private int myOtherListenerIdleTime = DEFAULT_OTHER_LISTENER_IDLE_TIME;
  private EventQuotaHandling myEventQuotaHandling = EventQuotaHandling.HttpTransaction;
  /**
   * Grace periods start at 5 for QM and Gy and at 2 for Gx; the stream carries only QM and Gy, so
   * after a read into a new object Gx, the idle times and event handling keep these defaults.
   */
  private long myQmGracePeriodTime = 5;
  private long myGYGracePeriodTime = 5;
  private long gxGracePeriodTime = 2;
  
  private ErrorFinalUnitAction myErrorFinalUnitAction = ErrorFinalUnitAction.TERMINATE;

  /**
   * @return Get the current (external) interface type
   */
  public QuotaExternalType getExternalType() {
    return myExternalType;
  }
  
  /**
   * @return Convert the external type to an actual interface type;
   *         QuotaInterfaceType.Internal if the external type has no mapping.
   */
  public QuotaInterfaceType getExternalTypeAsInterfaceType() {
    // Each of the three current constants has its own case, so the Internal fallback is reached
    // only if a constant is added without a case here.
    switch (myExternalType) {
      case Gy:
        return QuotaInterfaceType.Gy;
      case SubscriberSceApi:
        return QuotaInterfaceType.SceSubcriberAPI;
      case Gx:
        return QuotaInterfaceType.Gx;
      default:
        return QuotaInterfaceType.Internal;
    }
  }

  /**
   * Set the (external) interface type
   */
  public void setExternalType(QuotaExternalType externalType) {
    this.myExternalType = externalType;
  }

  public int getHttpListenerIdleTime() {
    return myHttpListenerIdleTime;
  }

  public void setHttpListenerIdleTime(int httpListenerIdleTime) {
    myHttpListenerIdleTime = httpListenerIdleTime;
  }

  public int getOtherListenerIdleTime() {
    return myOtherListenerIdleTime;
  }

  public void setOtherListenerIdleTime(int otherListenerIdleTime) {
    myOtherListenerIdleTime = otherListenerIdleTime;
  }

  public EventQuotaHandling getEventQuotaHandling() {
    return myEventQuotaHandling;
  }

  public void setEventQuotaHandling(EventQuotaHandling eventQuotaHandling) {
    myEventQuotaHandling = eventQuotaHandling;
  }

  public QuotaGeneralSettingsData duplicate() {
    QuotaGeneralSettingsData toRet = null;
    try {
      // The class implements Cloneable, so Object.clone succeeds, the catch is not reached and a
      // non-null copy is returned.
      toRet = (QuotaGeneralSettingsData)clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return toRet;
  }


  /**
   * @see com.lorsaza.apps.engage.common.Formattable
   */
  public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
    f.readChildSeparator(in);
    // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, not
    // ImportExportException.
    setExternalType(QuotaExternalType.values()[BasicObject.parseIntValue(in,f,"ExType")]);
    // Going through the setters means a negative grace time in the stream throws
    // IllegalArgumentException partway through the read.
    setQmGracePeriodTime(BasicObject.parseIntValue(in,f,"qmGraceTime"));
    setGyGracePeriodTime(BasicObject.parseIntValue(in,f,"gyGraceTime"));
    // A stored 0 maps to INVALID, which the setter rejects; 1 maps to TERMINATE.
    setErrorFinalUnitAction(ErrorFinalUnitAction.values()[BasicObject.parseIntValue(in,f,"errorFinaluntiAction")]);
  }
  public void toStream(PrintStream out, Formatter f) {
    f.writeChildSeparator(out);
    BasicObject.formatValue(out, myExternalType.ordinal(), "ExType");
    // The write order here must match the read order in fromStream exactly, since values are read
    // back in sequence.
    BasicObject.formatValue(out, myQmGracePeriodTime, "qmGraceTime");
    BasicObject.formatValue(out, myGYGracePeriodTime, "gyGraceTime");  
    BasicObject.formatValue(out, this.myErrorFinalUnitAction.ordinal(), "errorFinaluntiAction");
  }

  public long getQmGracePeriodTime() {
    return myQmGracePeriodTime;
  }

  /**
   * Takes an int although the field is a long; zero is accepted, and only negative values are
   * rejected.
   */
  public void setQmGracePeriodTime(int qmGracePeriodTime) {
    if (0 > qmGracePeriodTime) {
      throw new IllegalArgumentException("set with Illegal Qm Grace Time Period:" + qmGracePeriodTime);
    }
    myQmGracePeriodTime = qmGracePeriodTime;
  }

  public long getGyGracePeriodTime() {
    return myGYGracePeriodTime;
  }  
  
  public void setGyGracePeriodTime(int gracePeriodTime) {
    if (0 > gracePeriodTime) {
      throw new IllegalArgumentException("set with Illegal Gy Grace Time Period:" + gracePeriodTime);
    }
    myGYGracePeriodTime = gracePeriodTime;
  }
  
  public long getGxGracePeriodTime() {
    return gxGracePeriodTime;
  }

  public void setGxGracePeriodTime(int gracePeriodTime) {
    if (0 > gracePeriodTime) {
      throw new IllegalArgumentException("set with Illegal Gx Grace Time Period:" + gracePeriodTime);
    }
    gxGracePeriodTime = gracePeriodTime;
  }  
  
  public ErrorFinalUnitAction getErrorFinalUnitAction() {
    return myErrorFinalUnitAction;
  }

  public void setErrorFinalUnitAction(ErrorFinalUnitAction errorFinalUnitAction) {
    // The field is assigned only here and in its initializer, so it never holds null or INVALID.
    if ((null == errorFinalUnitAction) || (errorFinalUnitAction == ErrorFinalUnitAction.INVALID) ) {
      throw new IllegalArgumentException("Set error final unit action with " + errorFinalUnitAction);
    }
    this.myErrorFinalUnitAction = errorFinalUnitAction;
  }

  public enum EventQuotaHandling {
    SubscriberClicks, HttpTransaction
  } 
  
  public enum ErrorFinalUnitAction {
    /**
     * Each code is fetched from EngageSMLConfiguration when the enum is first loaded, but streams
     * store the ordinal, so reordering these constants changes the stored format.
     */
    INVALID(EngageSMLConfiguration.getErrorFinalUntiActionInvalidCode()),
    TERMINATE(EngageSMLConfiguration.getErrorFinalUntiActionTerminateCode()),
    GRANT(EngageSMLConfiguration.getErrorFinalUntiActionGrantCode()),
    DEFAULT_POST_BREACH_CONFIGURATION(EngageSMLConfiguration.getErrorFinalUntiActionPostBreahCode());

    int myCode;
    ErrorFinalUnitAction(int code) {
      myCode = code;
    } // ctor

    public int getCode() {
      return myCode;
    }

    public String toString() {
      switch (this) {
        case INVALID:
          return "Invalid";
        case TERMINATE:
          return "Terminate";
        case GRANT:
          return "Grant";
        case DEFAULT_POST_BREACH_CONFIGURATION:
          return "Post Breached";
        default:
          return "Unknown";
      }
    }
  }
} // end: class
