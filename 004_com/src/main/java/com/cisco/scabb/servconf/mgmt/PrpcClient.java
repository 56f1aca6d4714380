package com.cisco.scabb.servconf.mgmt;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import org.apache.log4j.Category;

/**
 * RPC client
 * 
 */
public class PrpcClient
{
    /**
     * Boxed once so the same Long fills the last parameter slot of every call.
     */
    private static final Long ZERO = 0L;
    private static final String HANDLER_NAME = "insertToHTTPContentFilteringCacheHandler";
    /** logger */
    private static Category logcat = Category.getInstance(PrpcClient.class);
    
    /** run global handler params */
    private static final String METHOD_NAME = "runGlobalHandler";

    /**
     * Must match createParamsProtoType and runGlobalHandler slot by slot: index, flag, PPC number,
     * key and category pair, trailing long. Changing either side alone breaks the invoke call.
     */
    private static final String METHOD_SIGNATURE[] = new String[]
    {
        Long.class.getName(),
        Boolean.class.getName(),
        Integer.class.getName(),
        String[].class.getName(),
        Long.class.getName(),
    };

    /** hostname */
    private String hostname;
    /** username */
    private String username;
    /** password */
    private String password;

    /** SE RPC api  */
    private SEApi sceApi;
    /** Rpc session object */
    private RpcSessionObjectImpl rpcSessionObjectImpl;
    
    /**
     * global handler index 
     */
    private Long HANDLER_INDEX;
    
    /**
     * C'tor
     * 
     * @param hostname
     * @param username
     * @param password
     */
    public PrpcClient(String hostname, String username, String password)
    {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }
    
    /**
     * Categorizes a cached entry by category id.
     * 
     * @param ppcNum PPC number passed to the global handler.
     * @param cacheKey cache key (URL).
     * @param categoryId non-negative category id, or -4 / -3 for the
     *          temporary special categories.
     * 
     * @throws ApplyException
     */
    public void categorize(int ppcNum, String cacheKey, int categoryId) 
        throws ApplyException
    {
        String strCategorizeId = this.categoryIdToString(categoryId);
        runGlobalHandler(ppcNum, cacheKey, strCategorizeId);
    }
    
    /**
     * login
     * @throws ApplyException 
     */
    public void login() throws ApplyException
    {
        logcat.debug("login");
        if (isConnectionReady())
        {
            throw new IllegalStateException("already connected");
        }
        
        try 
        {
            // Port 14374 is fixed here; the class name serves as the client identifier passed to
            // loginRpc.
            rpcSessionObjectImpl = LoginApiFactory.createLoginApi()
                .loginRpc(PrpcClient.class.getName(), hostname, 14374, true, username, password);
            sceApi = SEApiFactory.createSEApi(rpcSessionObjectImpl);
            logcat.debug("connection:" + rpcSessionObjectImpl);
            // Must run after sceApi is set, because the lookup goes through it; a failure here
            // surfaces as "login failed" though the session was opened.
            initHandlerIndex(HANDLER_NAME);
            
        } 
        catch (AuthenticationFailedException e) 
        {
            throw new ApplyException("authentication failed", e);
        }
        catch (Exception e)
        {
            throw new ApplyException("login failed", e);
        }
    }

    /**
     * logout
     */
    public void logout()
    {
        // Safe to call repeatedly; after the first call both fields are null and nothing happens.
        if (rpcSessionObjectImpl != null)
        {
            rpcSessionObjectImpl.logout();
            rpcSessionObjectImpl = null;
            sceApi = null;
        }
    }
    
    @Override
    public String toString()
    {
        return "PrpcClient ["
            + "hostname=" + hostname
            + "; username=" + username
            + "; connection=" + (rpcSessionObjectImpl == null ? null : rpcSessionObjectImpl.getInfo())
            + "]";
    }
    
    /**
     * Converts a category id to the string passed to the global handler.
     * 
     * @param categoryId 
     *          non-negative category value, or one of the special values
     *          -4 (mapped to 4294967292) and -3 (mapped to 4294967293).
     * 
     * @return the string value of category id
     * 
     * @throws ApplyException for any other negative value
     */
    private String categoryIdToString(int categoryId) 
        throws ApplyException
    {
        // Negative ids -4 and -3 become their unsigned 32-bit values: -4 gives 4294967292 (2^32 -
        // 4), -3 gives 4294967293. Any other negative id is rejected; zero and positive ids pass
        // through as decimal text.
        String strCategoryId;
        
        if (categoryId >= 0 ) 
        {
            strCategoryId = Integer.toString(categoryId);
        } 
        else 
        {
            if (categoryId == -4) 
            {
                strCategoryId = "4294967292";
                logcat.debug("set temporary category id to: " + strCategoryId);
            } 
            else if (categoryId == -3) 
            {
                strCategoryId = "4294967293";
                logcat.debug("set temporary category id to: " + strCategoryId);
            } 
            else
            {
                throw new ApplyException("Category id must be is a positive number, " +
                        "except from the following constants: NOT_AVALIABLE, TEMPORARY_NOT_AVALIABLE.");
            }
        }
       
        return strCategoryId;
    }
    
    /**
     * prototype method to create the paramObject
     * 
     * @return parameter array with the fixed entries filled in
     */
    private Object[] createParamsProtoType()
    {
        // Slots 2 and 3 stay null here; runGlobalHandler fills them for each call. HANDLER_INDEX
        // is read now, so it is null unless login has already succeeded.
        Object[] paramObject = new Object[5];
        paramObject[0] = HANDLER_INDEX;
        paramObject[1] = Boolean.FALSE;
        paramObject[4] = ZERO;
        
        return paramObject;
    }
    
    /**
     * Initializes handler index by name.
     * 
     * @param name Handler name. 
     * 
     * @throws WrapperException
     */
    private void initHandlerIndex(String name) 
        throws WrapperException
    {
        // The lookup always uses session id 0.
        final long sessionId = 0L;
        Object wrapperResult = sceApi.getHandlerId(sessionId, name);
        Arguments arguments = InvocationHelper.createArgumentsFromResult(wrapperResult);
        HANDLER_INDEX = arguments.getAsLong("handlerIndex");
    }

    /**
     * @return true if connection established
     */
    private boolean isConnectionReady()
    {
        // Ready only when a session exists and reports state 0; a non-null session in another
        // state still counts as not connected.
        if (rpcSessionObjectImpl != null && rpcSessionObjectImpl.getState() == 0) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * run global handler
     * 
     * @param ppcNum
     * @param cacheKey
     * @param strCategorizeId
     * @throws ApplyException 
     */
    private void runGlobalHandler(
            int ppcNum,
            String cacheKey,
            String strCategorizeId) 
        throws ApplyException
    {
        // Every failure, including a null session when login was never called, is logged and
        // rethrown as ApplyException.
        try 
        {
            Object[] paramObject = this.createParamsProtoType();
            paramObject[2] = new Integer(ppcNum);
            paramObject[3] = new String[]
                { 
                    cacheKey, 
                    strCategorizeId
                };
            
            
            Object invokeResult = rpcSessionObjectImpl.invoke(
                    MBeanNames.SE_ABSTRUCTION,
                    METHOD_NAME,
                    paramObject,
                    METHOD_SIGNATURE);

            if(logcat.isDebugEnabled())
                logcat.debug("invokeResult=" + invokeResult);
        }
        catch (Exception e) 
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException("categorize failed", e);
        }
    }
    
}
