/*
 * Forwards a superuser password change to the user manager MBean, sending the current and the new
 * password as two String arguments through the inherited invoke and returning the remote result
 * directly to the caller.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.AuthorizationApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Logger;

public class AuthorizationApiImpl extends BaseApi implements  AuthorizationApi{
	private static Logger logcat = Logger.getLogger(AuthorizationApiImpl.class);
 	
    public AuthorizationApiImpl(Api dispatcher) {
        super(dispatcher);
    }
    

   public Object changeSuperuserPassword(String currentPassword,String newPassword) throws WrapperException {
        return invoke(MBeanNames.USER_MANAGER,"changeSuperuserPassword",new Object[]{currentPassword,newPassword},new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME});
    }
}
