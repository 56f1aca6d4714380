package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.functionality.Arguments;

import org.apache.log4j.Category;

/** 
 * Inernal implementation class that creates and invokes SE type policy actions.
 */
public class SeInvoker {
    /** Category for logging*/
    private static final Category logcat = 
        Category.getInstance(SeInvoker.class);
    
    /** Method to create and invoke an action with given parameters
     * @param api The API Object - typically login session type
     * @param actionName Name of the action - has to be one of SE types
     * @param inArgs Arguments, already created depending on type of action.
     * @return the args that would be returned.
     * @throws WrapperException Exception in case anything goes wrong
     */
    public static Arguments wrappedFuncInvoke(Api api,String actionName,
            Arguments inArgs) throws WrapperException{
        //for debug
        logcat.debug("invoking: " + actionName +" " + inArgs);
        try{
            Object result = null;
            // The remote call may return null, an Object[] or an Arguments; each shape is handled
            // below.
            result = api.invoke(MBeanNames.FUNCTIONALITY, actionName,
                        new Object[] { inArgs }, new String[] { Arguments.class
                                .getName() });
            Arguments outArgs = null;
            if (result == null) {
                // A null result is passed on to the caller as null, not as an exception.
                return null;
            }
            else if(result instanceof Object[] ){
                // An array reply is wrapped into a new Arguments.
                Object[] tmp = (Object[]) result;
                outArgs = new Arguments(tmp);
            }
            else if(result instanceof Arguments){
                outArgs = (Arguments) result;
            }
            //for debug
            logcat.debug("result: " + outArgs);
            // Any other result type leaves outArgs null, so the caller sees null just as for no
            // result.
            return outArgs;
        } catch(ConnectionDownException ce) {
            // A dropped connection is logged and wrapped like any other failure; the separate
            // catch keeps it apart in case it needs its own handling.
            logcat.error(Exceptions.getExceptionDumpString(ce, false));
            // Throw exception back
            throw new WrapperException(ce);
        } catch(Exception e){
            // Every failure, including runtime ones, is logged once here and rethrown as
            // WrapperException, so callers catch a single type.
            logcat.error(Exceptions.getExceptionDumpString(e, false));
            throw new WrapperException(e);            
        }
    }
    /** Private default constructor - no instances needed of this type*/
    private SeInvoker(){
        super();
    }
}
