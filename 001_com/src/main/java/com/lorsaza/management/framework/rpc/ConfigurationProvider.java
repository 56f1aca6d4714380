/*
 * Supplies an RPCConfiguration object to whoever holds the provider.
 */
package com.lorsaza.management.framework.rpc;

interface ConfigurationProvider
{
    public RPCConfiguration getPRPCConfiguration();
}
