/*
 * Declares a single remote operation that changes the superuser password.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

public interface AuthorizationApi
{
    Object changeSuperuserPassword( String oldPassword , String newPassword ) throws WrapperException;
}
