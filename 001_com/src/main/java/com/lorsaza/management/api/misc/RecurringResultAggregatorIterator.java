/*
 * Iterates over a file batch execution result, which the constructor opens through
 * ApplicationConfigurationApiImpl before taking its enumeration. Plain results are returned
 * unchanged. A RecurringResult is gathered, together with the entries that follow it, into a
 * RecurringResult array, so one call to next may consume several entries. remove is not supported.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.client.SingleResult;
import com.lorsaza.management.framework.client.filebatch.FileBatchExecutionResult;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

class RecurringResultAggregatorIterator
        implements Iterator {
    FileBatchExecutionResult result;
    Enumeration resultEnumeration;
    private static Logger logcat = Logger.getLogger(
            RecurringResultAggregatorIterator.class);

    RecurringResultAggregatorIterator(FileBatchExecutionResult result)
            throws WrapperException {
        this.result = result;
        // open the file
        ApplicationConfigurationApiImpl.openFileBatchResult(result);
        resultEnumeration = result.enumerate();
    }

    public boolean hasNext() {
        return resultEnumeration.hasMoreElements();
    }

    public Object next() {
        SingleResult singleResult = (SingleResult) resultEnumeration.nextElement();
        Object next = singleResult.getResult();
        // a recurring result is aggregated with the results that follow it
        if (next instanceof RecurringResult) {
            RecurringResult res = (RecurringResult) next;
            Vector v = new Vector();
            v.addElement(res);
            // The chain grows while the last collected result reports executeAgain; entries
            // A(again), B(again), C(not again) become [A, B, C] from one call to next.
            if (res.executeAgain()) {
                do {
                    // If the enumeration runs out before the chain ends, nextElement throws
                    // NoSuchElementException, as the Enumeration contract requires.
                    singleResult = (SingleResult) resultEnumeration.nextElement();
                    if (singleResult.getResult() instanceof Exception) {
                        Throwable t = Exceptions.getWrappedThrowable((Exception) singleResult.getResult());
                        logcat.debug("next:: Throwable=" + t);
                        throw new IllegalStateException("next:: error entry in recurring chain", t);
                    }
                    // An Exception entry is thrown above as an IllegalStateException carrying its
                    // cause, so this cast only sees recurring results.
                    res = (RecurringResult) singleResult.getResult();
                    v.addElement(res);
                } while (res.executeAgain());
            }
            // create an array
            RecurringResult[] resArr = new RecurringResult[v.size()];
            v.copyInto(resArr);
            return resArr;
        }
        return next;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
