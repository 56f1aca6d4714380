/*
 * Client wrapper for the user-log MBean. Clearing, extracting to a file and reading the log name
 * and file sizes all go through BaseApi's invoke or getAttribute on MBeanNames.USER_LOG. For the
 * two extraction calls, a failure whose root cause is a UserLogException is rethrown as that
 * exception, so callers can catch it directly. Any other failure propagates as the original
 * WrapperException.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.UserLogApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.UserLogException;

public class UserLogApiImpl extends BaseApi implements UserLogApi {

    public UserLogApiImpl (Api dispatcher) {
        super(dispatcher);
    }
    
    /**
     * Unlike the extraction methods, this does no unwrapping; failures arrive as thrown by invoke.
     */
    public void clearUserLog() throws WrapperException, UserLogException {
        invoke(MBeanNames.USER_LOG,
            "clearUserLog");
    }
    
    public void extractUserLog(String absoluteFileName) throws WrapperException, UserLogException {
        try {
            // STRING_CLASS_NAME is inherited and fills the signature entry for the single String
            // argument.
            invoke(MBeanNames.USER_LOG,
                "extractUserLog", new Object[] { absoluteFileName },
                new String[]{STRING_CLASS_NAME});
        } catch (WrapperException e) {
            // Must come before the rethrow. It throws the unwrapped UserLogException when there is
            // one and returns normally otherwise, letting the wrapper be rethrown.
            checkUserLogExtractionException(e);
            throw e;
        }
    }
    
    public void extractUserLogUnderAgentRoot(String fileName)
            throws WrapperException, UserLogException {
        try {
            // Uses the same unwrapping as extractUserLog, but the operation receives only a file
            // name.
            invoke(MBeanNames.USER_LOG,
                    "extractUserLogUnderAgentRoot",
                    new Object[]{fileName},
                    new String[]{STRING_CLASS_NAME});
        } catch (WrapperException e) {
            checkUserLogExtractionException(e);
            throw e;
        }
    }
    
    public Object getUserLogName() throws WrapperException {
        return getAttribute(MBeanNames.USER_LOG,
                "UserLogName");
    }

    public Object getUserLogFileSizes() throws WrapperException {
        return invoke(MBeanNames.USER_LOG,
                "getUserLogFileSizes");
    }

    /**
     * fillInStackTrace resets the trace to this point, so the rethrown exception shows the
     * client-side call path instead of where it was first created.
     */
    private void checkUserLogExtractionException(Exception e) throws UserLogException {
        if(Exceptions.getRoot(e) instanceof UserLogException) {
            UserLogException e1 = (UserLogException)Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
    }

}
