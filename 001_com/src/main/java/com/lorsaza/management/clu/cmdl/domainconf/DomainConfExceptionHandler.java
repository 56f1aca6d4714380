/*
 * Turns an exception raised during a domain query into a failure result on the owning
 * DomainConfOperation. handle logs the throwable and lets the inherited handler process it. It
 * then unwraps the root cause and sets 3001 with a message that names the domain for the domain
 * exceptions.
 */
package com.lorsaza.management.clu.cmdl.domainconf;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.umserver.networkmodel.NoSuchDomainException;

import org.apache.log4j.Logger;

public class DomainConfExceptionHandler extends OperationExceptionHandler {
  private static Logger logcat = Logger.getLogger(DomainConfExceptionHandler.class);

  /**
   * This must be set by the constructor or by setOperation before handle runs, or the setResult
   * calls throw NullPointerException.
   */
  private DomainConfOperation op = null;  
  
  String prefix = "";

  public DomainConfExceptionHandler(DomainConfOperation operation) { op = operation; }

  public DomainConfExceptionHandler() {
    op = null;
  }

  public void setOperation(DomainConfOperation oper) { op= oper; }
  /**
   * A newline is appended so the prefix sits on its own line above the message. The prefix is
   * empty by default.
   */
  public void setPrefix(String msg) { prefix=msg+"\n"; }
  
  public void handle(Throwable t) {
    logcat.error(t,t);

    super.handle(t);
    //get the cause of the exception...

    Throwable t1=Exceptions.getRoot(t);
    
    // The first matching instanceof wins, so this order decides the message for a root cause that
    // fits more than one type.
    if (t1 instanceof NoSuchDomainException ) {
      op.setResult(3001, prefix+"there is no domain called '"+((NoSuchDomainException)t1).getDomainName()+"'");
    }
    else if (t1 instanceof DomainNotFoundException) {
      op.setResult(3001, prefix+"there is no domain called '"+((DomainNotFoundException)t1).getDomain()+"'");
    }
    else if (t1 instanceof NotASubscriberDomainException) {
      op.setResult(3001, prefix+"domain '"+((NotASubscriberDomainException)t1).getDomain()+"' is not a subscriber domain");
    }
    else if (t1 instanceof SubscriberDomainException) {
      op.setResult(3001, prefix+t1.getMessage());
    }
    else if (t1 instanceof IllegalArgumentException) {
      op.setResult(3001, prefix+t1.getMessage());
    } else {
      op.setResult(3001, prefix+t1.getMessage());
    }
      
  }  
}
